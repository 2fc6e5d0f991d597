/*
 * Keys in the private preferences file are the id plus "_state", or the id plus "_" and a segment
 * index from 0 to 4; for example, segment 2 of id 42 is stored under "42_2". init must run before
 * any other method, because prefs is null until then. Writes use apply, which returns at once,
 * while release() commits an empty edit, so the caller waits until the earlier writes are done.
 */
package com.lanlaria.space;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlaria.service.DownService;

/**
 * 下载记录：按下载id保存各分段线程的当前位置 (最多5段) 和下载状态 (1: 下载中, 2: 完成)，
 * 保存在 SharedPreferences 中，所以下载重新开始 (包括服务重启后) 会从保存的位置续传。
 */
public class DownloadSpace {

	private static final int MAX_SEGMENTS = 5;

	private final DownService service;

	private SharedPreferences prefs = null;

	public DownloadSpace(DownService service) {

		this.service = service;
	}

	public void init() {

		prefs = service.getSharedPreferences("download_space", Context.MODE_PRIVATE);
	}

	/**
	 * 等待尚未写入的记录写完 (commit 排在之前的 apply 之后)
	 */
	public void release() {

		prefs.edit().commit();
	}

	/**
	 * 删除该下载的记录，下次从头下载
	 */
	public void release(String id) {

		SharedPreferences.Editor editor = prefs.edit().remove(id + "_state");

		// Removes all five possible segment keys, because the number of segments a download
		// actually used is not stored.
		for (int i = 0; i < MAX_SEGMENTS; i++) {

			editor.remove(id + "_" + i);
		}

		editor.apply();
	}

	/**
	 * 该下载有未完成的记录
	 */
	public boolean isBusy(String id) {

		return prefs.getInt(id + "_state", 0) == 1;
	}

	/**
	 * 各分段线程保存的位置，没有记录为 0
	 */
	public long[] getPositions(String id) {

		long[] positions = new long[MAX_SEGMENTS];

		for (int i = 0; i < MAX_SEGMENTS; i++) {

			positions[i] = prefs.getLong(id + "_" + i, 0);
		}

		return positions;
	}

	public void setState(int state, String id) {

		prefs.edit().putInt(id + "_state", state).apply();
	}

	/**
	 * 保存分段线程 index 的当前位置，该下载标记为下载中
	 */
	public void setPosition(String id, int index, long position) {

		prefs.edit().putLong(id + "_" + index, position).putInt(id + "_state", 1).apply();
	}
}
