/*
 * Writes debug and error logs under one tag as "context\n - > message", and only when
 * `GEInstance.isOpenTest` is set.
 */
package com.seldato.seven.utils;

import android.util.Log;

import com.seldato.seven.main.GEInstance;

public class MobileLogger {
	private static String TAG = "acme";

	/**
	 * 记录调试信息
	 * 
	 * @param context
	 * @param message
	 */
	public static void debug(String context, String message) {
		if (GEInstance.isOpenTest)
			Log.d(TAG, context + "\n - > " + message);
	}

	/**
	 * 记录错误信息
	 * 
	 * @param context
	 * @param message
	 */
	public static void error(String context, String message) {
		if (GEInstance.isOpenTest)
			Log.e(TAG, context + "\n - > " + message);
	}

}
