/*
 * Screen that starts and binds the download service, wires one button to enqueue a download and
 * another to cancel everything, and shows the service's log and progress. Service callbacks may
 * arrive off the main thread, so they append text to logBuilder and then post either a refresh
 * message or a Runnable to uiHandler, which changes the views on the main thread. The service
 * field stays null until the binding connects, and the listeners skip their work until then.
 */
package com.lanlaria.down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jiuqi.deyue.iodk.R;
import com.lanlaria.model.DownloadInfo;
import com.lanlaria.service.DownService;
import com.lanlaria.util.AppLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MainActivity extends Activity {

	static final int REFRESH_MESSAGE = 1;
	private Button startButton;
	private Button clearButton;
	EditText appNameInput = null;
	EditText appPrefixInput = null;
	DownService service = null;
	TextView logView = null;
	TextView progressText = null;
	ProgressBar progressBar = null;
	// Appended from the service's threads and read on the main thread, so a synchronized buffer.
	StringBuffer logBuilder = new StringBuffer();
	DownloadInfo currentTask = null;
	Handler uiHandler = new UiHandler(this);

	/**
	 * Scales a byte count to kilobytes, then to megabytes once it passes 1024 KB. For example,
	 * 3,145,728 bytes is 3072 KB, which is over 1024, so the result is "3.00M"; 2048 bytes gives
	 * "2.0K". Zero or negative sizes give an empty string.
	 */
	static public String formatSize(double size) {

		String result = "";
		if (size > 0) {
			DecimalFormat df = new DecimalFormat("#.0");
			double tmpSize = size / 1024;
			if (tmpSize > 1024) {
				df = new DecimalFormat("#.00");
				tmpSize = tmpSize / 1024;
				result = df.format(new BigDecimal(tmpSize)) + "M";
			} else {
				result = df.format(new BigDecimal(tmpSize)) + "K";
			}
		}

		return result;
	}

	/**
	 * 为下载服务添加下载监听
	 */
	final void attachListener() {

		// Installs a new UiDownloadListener on every call, replacing whatever callback the service
		// held. The caller must make sure service is non-null.
		service.setListener(new UiDownloadListener(this));
	}

	/**
	 * REFRESH_MESSAGE makes UiHandler redraw logView from logBuilder on the main thread.
	 */
	void sendUiMessage(int msgCode) {

		Message msg = uiHandler.obtainMessage();
		msg.what = msgCode;
		uiHandler.sendMessage(msg);
	}

	void logMessage(String msg) {

		AppLog.info(getClass().toString(), msg);
	}

	/**
	 * 启动下载服务
	 */
	private void startDownloadService() {
		Intent intent = new Intent(this, DownService.class);
		startService(intent);
		// startService keeps the service alive apart from the binding, and BIND_AUTO_CREATE lets
		// the bind create it if it is not running yet. DownServiceConnection fills in the service
		// field later, asynchronously.
		bindService(intent, new DownServiceConnection(this), Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar);

		startButton = (Button) findViewById(R.id.menu_vkey_B);
		appPrefixInput = (EditText) findViewById(R.id.menu_vkey_Y);
		appNameInput = (EditText) findViewById(R.id.menu_vkey_A);
		startButton = (Button) findViewById(R.id.menu_vkey_B);
		clearButton = (Button) findViewById(R.id.menu_vkey_MENU);
		progressBar = (ProgressBar) findViewById(R.id.menu_vkey_SELECT);
		logView = (TextView) findViewById(R.id.menu_options);
		progressText = (TextView) findViewById(R.id.menu_vkeys);

		// Binding completes after onCreate returns, so the click listeners set up next must cope
		// with a null service.
		startDownloadService();

		clearButton.setOnClickListener(new ClearQueueListener(MainActivity.this));
		startButton.setOnClickListener(new StartDownloadListener(MainActivity.this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.emu_back_color, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();

	}
}
