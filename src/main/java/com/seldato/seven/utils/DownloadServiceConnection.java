/*
 * Finishes DownloadTask.start once the download service binds. It stores the service on the task,
 * then starts the download only when the task's ad id is not yet in AdConfig.cachedList, adding
 * the id first so a repeated request for the same ad only gets a toast. The binding is released at
 * the end, and the service stays alive through startService.
 */
package com.seldato.seven.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.main.GEInstance;
import com.lanlaria.service.DownBinder;

/**
 * service已绑定
 *
 */
class DownloadServiceConnection implements ServiceConnection {
	final DownloadTask task;

	DownloadServiceConnection(DownloadTask downloadTask) {
		this.task = downloadTask;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder service) {
		task.log("服务绑定成功");
		DownBinder binder = (DownBinder) service;
		// service must be set before startDownload, which does nothing while it is null.
		task.service = binder.getService();
		//add a new tag to judge if adId cached
		if (!AdConfig.cachedList.contains(task.id)) {
			if (GEInstance.isShowRemindScore) {
				HttpUtils.showToast(task.context, "恭喜你此次下载可以获得积分");
			}
			GEFileUtil.getInstance().recordData(GEFileUtil.MOBILEA);
			AdConfig.cachedList.add(task.id);
			task.startDownload();
		}else {
			HttpUtils.showToast(task.context, task.title+"正在下载中。。");
		}
		// 已取得服务（由startService保持运行），解除绑定
		task.context.unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		task.log("下载服务绑定失败");
		// With the reference cleared, a later startDownload call enqueues nothing.
		task.service = null;
	}
}
