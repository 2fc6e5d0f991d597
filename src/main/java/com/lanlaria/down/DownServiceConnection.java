/*
 * Receives the result of binding the download service and keeps the service on the activity so the
 * click listeners can reach it; when the connection is lost, the field goes back to null.
 */
package com.lanlaria.down;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanlaria.service.DownBinder;

class DownServiceConnection implements ServiceConnection {

	final MainActivity activity;

	DownServiceConnection(MainActivity activity) {

		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {

		activity.logMessage("服务绑定成功");
		// The binder is cast to DownBinder. The service it returns is what each click listener
		// checks for null before using it.
		activity.service = ((DownBinder) service).getService();
	}

	public void onServiceDisconnected(ComponentName name) {

		activity.logMessage("下载服务绑定失败");
		activity.service = null;
	}

}
