package com.lanlaria.down;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {

	final MainActivity activity;

	UiHandler(MainActivity activity) {
		
		this.activity = activity;
	}

	/**
	 * Runs on the main thread, where views may be changed. Only code 1 (redraw the log) is acted
	 * on.
	 */
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 1:
			activity.logView.setText(activity.logBuilder.toString());
			break;
		}
		super.handleMessage(msg);
	}
}
