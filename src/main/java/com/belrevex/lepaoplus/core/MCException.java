package com.belrevex.lepaoplus.core;

/**
 * Checked exception for a failed server call. The code is the server's error code, and the
 * message is the user-facing text that MCMessage keeps for it.
 */
public class MCException extends Exception {

	private static final long serialVersionUID = -2136582017423306437L;

	private int code;

	public MCException(int code) {
		super();
		this.code = code;
	}

	@Override
	public String getMessage() {
		return MCMessage.getMessage(code);
	}
}
