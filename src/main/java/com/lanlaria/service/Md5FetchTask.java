/*
 * Runnable that, on whichever thread runs it, asks the given DownloadTask to check info's md5
 * against the server at url.
 */
package com.lanlaria.service;

import com.lanlaria.model.DownloadInfo;

/**
 * 在线程池中向服务端请求文件的md5值
 */
final class Md5FetchTask implements Runnable {

	final DownloadTask task;
	private final DownloadInfo info;
	private final String url;

	Md5FetchTask(DownloadTask task, DownloadInfo info, String url) {

		this.task = task;
		this.info = info;
		this.url = url;
	}

	public void run() {

		task.checkMd5FromServer(info, url);
	}
}
