/*
 * Static wrappers over android.util.Log that write every message under one fixed log tag. The
 * caller's tag goes on its own line ahead of the message text.
 */
package com.lanlaria.util;

import android.util.Log;

public class AppLog {
	
	public static void debug(String tag, String msg) {
			Log.d("sdk_down", tag + "\n - > " + msg);
	}

	/**
	 * Passing the Throwable to Log.e makes it append the stack trace to the entry.
	 */
	public static void logException(String tag, Throwable ex) {
			Log.e("sdk_down", tag + "\n -> " + ex.getMessage(), ex);
	}

	public static void logError(String tag, String ex) {
			Log.e("sdk_down", tag + "\n - > " + ex);
	}

	public static void info(String tag, String msg) {
			Log.i("sdk_down", tag + "\n - > " + msg);
	}

	public static void verbose(String tag, String msg) {
			Log.v("sdk_down", tag + "\n - > " + msg);
	}

	public static void warn(String tag, String msg) {
			Log.w("sdk_down", tag + "\n - > " + msg);
		
	}
}
