/*
 * Encrypts text with a key and IV fixed at construction. Each encrypt call builds its own Cipher,
 * so calls share no cipher state.
 */
package com.ralneno.theapp.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with PKCS#5 padding. The key and the IV are each 16 characters; the result
 * is Base64 without line breaks.
 */
public class DataEncryptor {

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public DataEncryptor(String key, String iv) {
		// The key and IV bytes come from the platform default charset. An IV that is not 16 bytes,
		// or a key length AES does not accept, makes encrypt throw.
		this.key = new SecretKeySpec(key.getBytes(), "AES");
		this.iv = new IvParameterSpec(iv.getBytes());
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		// The text is encoded as UTF-8 before it is encrypted.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
