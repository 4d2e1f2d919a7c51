/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. Both directions build the
 * key from the seed the same way, so decrypt reverses encrypt only with the same seed.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key taken from the SHA-256 hash of the seed; text goes out as upper-case hex.
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		// The text is encoded as UTF-8 and padded to whole 16-byte blocks, so 5 bytes become one
		// block, which is 32 hex digits.
		return toHex(cipher.doFinal(cleartext.getBytes("UTF-8")));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		return new String(cipher.doFinal(toByte(encrypted)), "UTF-8");
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		byte[] key = new byte[16];
		// Only the first 16 of the 32 hash bytes are kept.
		System.arraycopy(hash, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			// b & 0xff turns a negative byte into 0–255, so every byte prints as exactly two
			// digits.
			result.append(String.format("%02X", b & 0xff));
		}
		return result.toString();
	}

	private static byte[] toByte(String hex) {
		// Reads pairs of hex digits; an odd last digit is dropped, and a pair that isn't hex
		// throws NumberFormatException.
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
