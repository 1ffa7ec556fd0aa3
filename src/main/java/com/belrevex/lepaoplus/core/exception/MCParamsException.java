/*
 * Parameter-error exception that passes code -2 to MCException and always reports a fixed
 * parameter-error message.
 */
package com.belrevex.lepaoplus.core.exception;

import com.belrevex.lepaoplus.core.MCException;

public class MCParamsException extends MCException {

	private static final long serialVersionUID = 5520343320238675114L;

	public MCParamsException() {
		super(-2);
	}

	public String getMessage() {
		return "参数异常";
	}
}
