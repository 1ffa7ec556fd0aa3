/*
 * Exception carrying error code -3 for MCException, whose message is always a fixed network-error
 * text.
 */
package com.belrevex.lepaoplus.core.exception;

import com.belrevex.lepaoplus.core.MCException;

public class MCJSONException extends MCException {

	private static final long serialVersionUID = 8464324927309260333L;

	public MCJSONException() {
		super(-3);
	}

	public String getMessage() {
		return "网络异常";
	}
}
