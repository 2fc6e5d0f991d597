/*
 * Timer task that, when it fires, cancels the task's request if no connection has been made yet.
 * It then cancels its own timer in both cases, so it runs only once.
 */
package com.lanlaria.service;

import com.lanlaria.model.DownloadElement;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 请求连接超时检查：时间到时请求还没有应答 (没有得到连接)，取消本次请求
 */
final class TimeoutTask extends TimerTask {

	final DownloadTask task;
	private final DownloadElement element;
	private final Timer timer;

	TimeoutTask(DownloadTask task, DownloadElement element, Timer timer) {

		this.task = task;
		this.element = element;
		this.timer = timer;
	}

	public void run() {

		if (task.connection == null) {

			task.downService.logInfo(element.getId() + " 号下载空间，请求连接超时");
			task.cancelled(true);
		}

		timer.cancel();
	}
}
