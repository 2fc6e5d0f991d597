/*
 * Holder, with no logic of its own, for the data used to watch one segment thread: the SegmentTask
 * running it, an error count, a check count and two byte positions. index is final while the task
 * can be swapped through setTask, so a segment keeps its number when its thread is replaced.
 */
package com.lanlaria.model;

import com.lanlaria.util.SegmentTask;

/**
 * 分段下载的记录：DownloadTask 用来检测每个线程的速度和错误次数
 */
public class DownloadSegment {

	private final int index;
	/** 检测次数（秒） */
	private int retryCount;
	private int errorCount = 0;
	/** 上次检测时的位置 */
	private long startBytes = 0;
	private long currentBytes = 0;
	private SegmentTask task;

	public DownloadSegment(int index, int retryCount, SegmentTask task) {
		this.index = index;
		this.retryCount = retryCount;
		this.task = task;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public long getStartBytes() {
		return startBytes;
	}

	public void setStartBytes(long startBytes) {
		this.startBytes = startBytes;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public SegmentTask getTask() {
		return task;
	}

	public void setTask(SegmentTask task) {
		this.task = task;
	}
}
