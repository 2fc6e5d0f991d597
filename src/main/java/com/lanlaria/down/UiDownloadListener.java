/*
 * Turns download-service callbacks into lines appended to the activity's log buffer. Each line is
 * followed by a refresh message, so the main thread redraws the log. Progress takes a different
 * route, through a posted ProgressUpdater. Some callbacks come from the service's worker thread,
 * so nothing here touches views directly.
 */
package com.lanlaria.down;

import com.lanlaria.callback.DownloadCallback;
import com.lanlaria.model.DownloadElement;
import com.lanlaria.model.DownloadInfo;

import java.util.Queue;

class UiDownloadListener implements DownloadCallback {

    final MainActivity activity;

    UiDownloadListener(MainActivity activity) {

	this.activity = activity;
    }

    public void onQueueChanged(Queue queue, int loaderIndex, DownloadInfo taskConfig,
	    int statusCode) {

	// Status 1 is sent by enqueue after a successful offer. Status 2 is sent by the worker when it
	// moves a task into a slot, and loaderIndex is that slot's index. Other codes are ignored.
	switch (statusCode) {

	case 1:
	    activity.logBuilder.append(taskConfig.getTitle()
		    + " 成功加入下载队列\n");
	    activity.sendUiMessage(MainActivity.REFRESH_MESSAGE);
	    break;
	case 2:
	    activity.logBuilder.append(taskConfig.getTitle() + " 被分配到到 "
		    + loaderIndex + " 下载空间\n");
	    activity.sendUiMessage(MainActivity.REFRESH_MESSAGE);
	    break;
	default:
	    break;
	}
    }

    public void onProgress(DownloadInfo task, int speed, int downloaded,
	    int total) {

	// speed is in bytes per second.
	activity.uiHandler.post(new ProgressUpdater(this, speed, downloaded, total));
    }

    public void onElementChanged(DownloadElement loader) {

    }

    public void onDownloadComplete(DownloadInfo taskConfig) {

	activity.logBuilder.append(taskConfig.getTitle() + " 下载完成\n");
	activity.sendUiMessage(MainActivity.REFRESH_MESSAGE);
    }

    public void onDownloadFailed(DownloadInfo taskConfig, int statusCode) {

	activity.logBuilder.append(taskConfig.getTitle() + " 下失败，错误类型为: "
		+ statusCode + "\n");
	activity.sendUiMessage(MainActivity.REFRESH_MESSAGE);
    }

    public void onElementPaused(DownloadElement loader, int state) {

	// cancelAll also calls this, with a temporary slot of index -1 and state 7 for each pending
	// task it removes, so the slot number shown may be -1.
	activity.logBuilder.append(loader.getIndex()
		+ " 号下载空间，暂停下载元素：" + loader.getDownloadInfo().getTitle()
		+ "\n   下载服务还有下载任务：" + activity.service.isBusy()
		+ "\n");

	activity.sendUiMessage(MainActivity.REFRESH_MESSAGE);
    }

    public void onElementStarted(Queue queue, DownloadElement loader) {

	DownloadInfo info = loader.getDownloadInfo();
	activity.logBuilder.append(loader.getIndex() + " 号下载空间，下载元素 : "
		+ info.getTitle() + " 开始！\n");
	activity.sendUiMessage(MainActivity.REFRESH_MESSAGE);
    }

    @Override
    public void onDownloadUpdate(DownloadInfo info) {

    }

    @Override
    public void onEnqueueRejected(Queue queue, DownloadInfo info,
	    int state) {

	// Only state 1 (the same task is already downloading) is logged. The already-queued state 2
	// and the failed-offer state 5 produce no log line here.
	switch (state) {

	case 1:

	    activity.logBuilder.append(info.getTitle()
		    + "  正在下载，无须添加\n");

	    activity.sendUiMessage(MainActivity.REFRESH_MESSAGE);

	    break;

	}
    }
}
