/*
 * Binder returned to clients that bind the service; getService returns the instance it was built
 * with.
 */
package com.lanlaria.service;

import android.os.Binder;

/**
 * 绑定下载服务时返回，用来取得服务实例
 */
public class DownBinder extends Binder {

	private final DownService service;

	DownBinder(DownService service) {

		this.service = service;
	}

	public DownService getService() {

		return service;
	}
}
