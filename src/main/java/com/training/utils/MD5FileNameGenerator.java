package com.training.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the image cache files by the MD5 of the image URI, as 32 lower-case hex digits, so a
 * name is the same on every run and safe on any file system.
 */
public class MD5FileNameGenerator implements FileNameGenerator {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	@Override
	public String generate(String imageUri) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(String.valueOf(imageUri).getBytes("UTF-8"));
			char[] name = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				name[2 * i] = HEX[(hash[i] >> 4) & 0x0f];
				name[2 * i + 1] = HEX[hash[i] & 0x0f];
			}
			return new String(name);
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// every Java platform has UTF-8
			throw new IllegalStateException(e);
		}
	}
}
