/*
 * Runnable that shows a short toast centred on the screen; HttpUtils.showToast posts it to the UI
 * handler.
 */
package com.seldato.seven.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

class ToastShower implements Runnable {
	private final Context context;
	private final String message;
	
	ToastShower(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
