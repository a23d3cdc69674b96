/*
 * Builds a six-digit one-time code: the UTF-8 key signs the count of 30-second steps with
 * HMAC-SHA1, and the hash is cut down to digits.
 */
package com.obvitec.juyantickets.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 时间戳与TOTP动态码（RFC 6238，HMAC-SHA1，30秒，6位）
 */
public class ToTpEncryption {

	/** Unix秒 */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static String totpEncode(String key) {
		return totpEncode(key, getTimestamp());
	}

	public static String totpEncode(String key, long timestamp) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			// The step goes in as an 8-byte big-endian long, so timestamps 30 to 59 share step 1
			// and give the same code.
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timestamp / 30).array());
			// The low four bits of the last byte choose where four bytes are read; masking the
			// first one with 0x7f keeps the result non-negative.
			int offset = hash[hash.length - 1] & 0xf;
			int code = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			// Adding 1000000 and dropping the first digit pads to six places: a code ending in 42
			// becomes "000042".
			return String.valueOf(1000000 + code % 1000000).substring(1);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
