/*
 * Listener the download service reports to as a task is queued or refused, given a slot, started,
 * paused, advanced, written and finally verified or failed. The Queue arguments are raw, so their
 * element type is not fixed by this interface.
 */
package com.lanlaria.callback;

import com.lanlaria.model.DownloadElement;
import com.lanlaria.model.DownloadInfo;

import java.util.Queue;

/**
 * 下载服务的监听 (DownService.setListener)
 */
public interface DownloadCallback {

	/**
	 * 1: 成功加入下载队列 (loaderIndex -1)；2: 被分配到下载空间 loaderIndex
	 */
	void onQueueChanged(Queue queue, int loaderIndex, DownloadInfo info, int statusCode);

	/**
	 * 1: 正在下载；2: 已在队列中；5: 加入队列失败
	 */
	void onEnqueueRejected(Queue queue, DownloadInfo info, int state);

	void onElementStarted(Queue queue, DownloadElement element);

	void onElementChanged(DownloadElement element);

	/**
	 * 下载暂停/取消 (state 7)
	 */
	void onElementPaused(DownloadElement element, int state);

	void onProgress(DownloadInfo info, int speed, int downloaded, int total);

	/**
	 * 文件下载完成，尚未验证
	 */
	void onDownloadUpdate(DownloadInfo info);

	/**
	 * 下载完成并验证成功
	 */
	void onDownloadComplete(DownloadInfo info);

	/**
	 * errorType uses the codes that DownloadInfo.getErrorType returns, for example 1 for a 404 and
	 * 2 for a failed md5 check.
	 */
	void onDownloadFailed(DownloadInfo info, int errorType);
}
