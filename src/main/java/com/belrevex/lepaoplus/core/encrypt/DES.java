package com.belrevex.lepaoplus.core.encrypt;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a key made from the first 8 UTF-8 bytes of the given text. The
 * cipher text is returned in Base64 without line breaks.
 */
public class DES {

	private Key key;

	public DES(String keyStr) throws Exception {
		DESKeySpec spec = new DESKeySpec(keyStr.getBytes("UTF-8"));
		key = SecretKeyFactory.getInstance("DES").generateSecret(spec);
	}

	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
