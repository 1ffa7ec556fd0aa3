package com.belrevex.lepaoplus.model.setting;

import java.io.Serializable;

/**
 * One line of a new version's change notes.
 */
public class UpdateDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String desc;

	public String getDesc() {
		return desc;
	}
}
