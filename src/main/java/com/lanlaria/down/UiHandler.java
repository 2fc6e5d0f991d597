package com.lanlaria.down;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {

	final MainActivity activity;

	UiHandler(MainActivity activity) {
		
		this.activity = activity;
	}

	/**
	 * Runs on the main thread, where views may be changed. Only REFRESH_MESSAGE (redraw the log) is
	 * acted on.
	 */
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case MainActivity.REFRESH_MESSAGE:
			activity.logView.setText(activity.logBuilder.toString());
			break;
		}
		super.handleMessage(msg);
	}
}
