package com.lanlaria.util;

import java.text.DecimalFormat;

/**
 * 下载速度格式化
 */
public class SpeedFormat {

	/**
	 * Under 1024 in bytes ("512B/S"), under 1024 KB in kilobytes ("1.5KB/S"), else in megabytes.
	 */
	public static String format(int bytesPerSecond) {

		DecimalFormat df = new DecimalFormat("0.0");

		if (bytesPerSecond < 1024) {

			return bytesPerSecond + "B/S";

		} else if (bytesPerSecond < 1024 * 1024) {

			return df.format(bytesPerSecond / 1024.0) + "KB/S";
		}

		return df.format(bytesPerSecond / 1024.0 / 1024.0) + "MB/S";
	}
}
