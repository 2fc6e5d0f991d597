/*
 * Handler bound to the given Looper that keeps a reference to its owning DownService.
 */
package com.lanlaria.service;

import android.os.Handler;
import android.os.Looper;

/**
 * 下载服务主线程的 Handler
 */
final class ServiceHandler extends Handler {

	final DownService service;

	ServiceHandler(DownService service, Looper looper) {

		super(looper);
		this.service = service;
	}
}
