package com.evvolia.bounceballking1.common;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	// AES of the text under a key made from the SHA-256 of the given key, in Base64
	public static String encrypt(String text, String key) throws Exception {
		// The 32-byte SHA-256 digest makes this AES-256 for a key of any length.
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// ECB: equal text under one key gives equal output.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
