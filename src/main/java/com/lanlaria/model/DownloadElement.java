/*
 * One numbered download slot: a fixed index plus the task it currently holds, a cancel flag, a
 * phase where 0 means idle, a timer and a failed flag. getId and getSlotId both return the index.
 * setBusy maps true to phase 1, and any nonzero phase set through setPhase also counts as busy.
 */
package com.lanlaria.model;

import java.util.Timer;

/**
 * 下载空间：DownService 的一个下载槽位及其当前的下载元素
 */
public class DownloadElement {

	private final int index;
	private DownloadInfo info = null;
	/**
	 * volatile, so a value written on one thread is seen by other threads that read it without a
	 * lock.
	 */
	private volatile boolean cancelled = false;
	/** 0: 空闲 */
	private volatile int phase = 0;
	private Timer timer = null;
	private boolean failed = false;

	public DownloadElement(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public int getId() {
		return getIndex();
	}

	public int getSlotId() {
		return getIndex();
	}

	public DownloadInfo getDownloadInfo() {
		return info;
	}

	public DownloadInfo getInfo() {
		return getDownloadInfo();
	}

	public void setDownloadInfo(DownloadInfo info) {
		this.info = info;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setCanceled(boolean canceled) {
		setCancelled(canceled);
	}

	public boolean isBusy() {
		return phase != 0;
	}

	public void setBusy(boolean busy) {
		setPhase(busy ? 1 : 0);
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}
}
