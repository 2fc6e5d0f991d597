/*
 * Computes the MD5 digest of a file's contents and renders digest bytes as uppercase hexadecimal
 * text.
 */
package com.lanlaria.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * md5校验工具类
 */
public class Md5Utils {

	private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 获取文件的md5校验值
	 */
	public static String md5File(String filePath) {
		try {
			int numRead = 0;
			InputStream fis = new FileInputStream(filePath);
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];
			// Reads in 1024-byte chunks until read signals the end of the file with -1.
			while ((numRead = fis.read(buffer)) > 0) {
				md5Digest.update(buffer, 0, numRead);
			}
			fis.close();
			return toHex(md5Digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Each byte becomes two characters, high nibble first: 0x3C gives "3C". Masking before
			// the shift stops a negative byte from sign-extending into an out-of-range index.
			sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
			sb.append(hexDigits[b[i] & 0x0f]);
		}
		return sb.toString();
	}

}
