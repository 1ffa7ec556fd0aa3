/*
 * Signals a network failure. It passes code -3 to MCException, and getMessage always returns the
 * fixed network-error text.
 */
package com.belrevex.lepaoplus.core.exception;

import com.belrevex.lepaoplus.core.MCException;

public class MCNetworkException extends MCException {

	private static final long serialVersionUID = -5832635163042803262L;

	public MCNetworkException() {
		super(-3);
	}

	public String getMessage() {
		return "网络异常";
	}
}
