/*
 * Receives callbacks from the download service and turns them into log lines, notification
 * changes, toasts and the install step. Progress is not handled directly here: each progress
 * report is wrapped in a ProgressUpdater and posted to the task's main-thread handler. On
 * completion the listener clears the notification, removes the ad id from AdConfig.cachedList and
 * asks the task to install the file. On failure it only logs and clears the notification. The
 * queue and rejection callbacks choose their message by a status code.
 */
package com.seldato.seven.utils;

import android.widget.Toast;

import com.seldato.seven.ad.AdConfig;
import com.lanlaria.model.DownloadElement;
import com.lanlaria.model.DownloadInfo;
import com.lanlaria.callback.DownloadCallback;

import java.io.File;
import java.util.Queue;

class DownloadListener implements DownloadCallback
{
	/**
	 * Supplies the handler, context, directory and logging. The task stored as each DownloadInfo's
	 * tag is read separately where a specific task is needed.
	 */
	final  DownloadTask task;
	
	DownloadListener(DownloadTask downloadTask)
	{
		this.task = downloadTask;
	}
	
	/**
	 * 报告下载进度
	 */
    @Override
    public void onProgress(DownloadInfo downloadInfo, int downloadSpeed, int finished, int total) {
        // Posting to mainHandler moves the notification update onto the main looper, whatever
        // thread delivers this callback.
        task.mainHandler.post(new ProgressUpdater(this, downloadInfo, finished,total,downloadSpeed));
    }

    @Override
    public void onDownloadUpdate(DownloadInfo arg0) {
    	
    }

	/**
	 * 报告下载完成
	 */
    @Override
    public void onDownloadComplete(final DownloadInfo downloadInfo) {
    	// The notification is cleared through the task stored in the DownloadInfo tag. The same
    	// tag supplies the ad id removed from AdConfig.cachedList, and removing it lets
    	// DownloadServiceConnection start that ad again later.
    	task.log(downloadInfo.getName() + " 下载完成\n");
		//cancel iconnotification
    	task.cancelNotification(downloadInfo);
    	//document
		String doc = downloadInfo.getName() + downloadInfo.getFileName();
		// The path joins name and file name, the same way startDownload builds fullName, and is
		// resolved under task.downloadDir.
		task.log("finish--"+doc);
		//update adId in cachedList
		AdConfig.cachedList.remove(((DownloadTask) downloadInfo.getTag()).id);
		//安装apk
		File installDoc = new File(task.downloadDir, doc);
		// installApk opens the system installer and also adds the package to
		// GESoftInspector.pendingApps.
		task.installApk(installDoc, downloadInfo);
    }

	/**
	 * 报告下载错误
	 */
    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo, int errorType) {
    	// A failed download keeps its ad id in AdConfig.cachedList; only the completion callback
    	// removes it.
    	task.log(downloadInfo.getName() + " 下载失败，错误类型为: " + errorType + "\n");
    	task.cancelNotification(downloadInfo);
    }
    
    /**
     * 下载元素在下载空间中开始下载
     * 
     * @param queue 下载队列
     * @param de 下载的元素
     */
    @Override
    public void onElementStarted(Queue queue, DownloadElement de) {
    	DownloadInfo da = de.getDownloadInfo();
		task.log(de.getSlotId() + " 号下载空间，下载元素 : " + da.getName() + " 开始！\n");
    }

    /**
     * 添加任务时的回调<br>
     * 1: 任务正在下载，无须添加；2: 任务已在下载队列中
     *
     * @param queue 下载队列
     * @param downloadInfo DownloadInfo
     * @param doNext 状态值
     */
    @Override
    public void onEnqueueRejected(final Queue queue, final DownloadInfo downloadInfo, int doNext) {
    	// Code 1 means the item is already downloading and 2 means it is already queued; any other
    	// code is ignored without a message.
    	switch (doNext) {
		case 1:
			task.log(downloadInfo.getName() + "  正在下载，无须添加\n");
			Toast.makeText(task.context, downloadInfo.getName()+" 正在下载", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(task.context, downloadInfo.getName()+" 已加入下载队列", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
    }

    /**
     * 添加任务时的回调<br>
     * 1: 成功加入下载队列；2: 被分配到下载空间
     *
     * @param queue 下载队列
     * @param id 下载空间编号
     * @param doNext 状态值
     */
    @Override
    public void onQueueChanged(Queue queue, int id, DownloadInfo downloadInfo, int doNext) {
    	// Code 1 (queued) is where the download notification is first shown; code 2 (slot
    	// assigned) only logs.
    	switch (doNext) {
		case 1:
			task.log(downloadInfo.getName() + " 成功加入下载队列\n");
			task.showNotification();
			break;
		case 2:
			task.log(downloadInfo.getName() + " 被分配到到 " + id + " 下载空间\n");
			break;

		default:
			break;
		}
    }

    /**
     * 下载暂停回调函数
     */
    @Override
    public void onElementPaused(DownloadElement de, int downloadId) {
    	task.log(de.getSlotId() + " 号下载空间，暂停下载元素：" + de.getDownloadInfo().getName() + "\n");
    }

    @Override
    public void onElementChanged(DownloadElement de) {

    }

}
