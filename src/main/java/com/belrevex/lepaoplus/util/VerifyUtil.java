/*
 * Validates typed phone numbers, emails, passwords, nicknames and signatures against precompiled
 * patterns and public length limits. Every check treats null as invalid except the signature one,
 * where null passes.
 */
package com.belrevex.lepaoplus.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types.
 */
public class VerifyUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static final int PASSWORD_MIN = 8;
	public static final int PASSWORD_MAX = 12;
	public static final int NICK_MIN = 2;
	public static final int NICK_MAX = 12;
	public static final int SIGNATURE_MAX = 30;

	/**
	 * null, blank text and the text "null" (how a missing server value arrives) count as empty.
	 */
	public static boolean isEmptyStr(String str) {
		// Trimming happens before the comparison, so " null " also counts as empty, while "NULL"
		// does not.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 8 to 12 characters, as at registration.
	 */
	public static boolean checkPassword(String password) {
		// The length is taken untrimmed, so spaces count toward the 8 to 12 limit.
		return password != null && password.length() >= PASSWORD_MIN && password.length() <= PASSWORD_MAX;
	}

	/**
	 * 2 to 12 characters.
	 */
	public static boolean checkNick(String nick) {
		// The length is taken after trimming, so a single letter padded with spaces still fails.
		return nick != null && nick.trim().length() >= NICK_MIN && nick.trim().length() <= NICK_MAX;
	}

	/**
	 * Up to 30 characters; an empty signature is allowed.
	 */
	public static boolean checkSignature(String signature) {
		return signature == null || signature.length() <= SIGNATURE_MAX;
	}
}
