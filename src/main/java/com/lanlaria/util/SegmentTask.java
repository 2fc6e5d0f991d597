/*
 * Each run opens a ranged GET from currentPos to endPos, seeks the file to currentPos and copies
 * the response in 8192-byte chunks, saving the position to DownService.space after every chunk.
 * The loop ends on cancel, on pause or at the end of the stream. Reaching endPos sets finished,
 * while stopping short of it or throwing sets paused. The flags and currentPos are volatile, so
 * other threads can poll them while run is in progress.
 */
package com.lanlaria.util;

import com.lanlaria.model.DownloadInfo;
import com.lanlaria.service.DownService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分段下载线程：用 HTTP Range 下载文件的 [startPos, endPos] 一段，写入文件的对应位置，
 * 并通过 DownService.space 保存当前位置，下载重新开始时从此位置续传。
 * 出错时标记为暂停 (DownloadTask 会换一个地址重新开启)，下载到段尾时标记为完成。
 */
public class SegmentTask implements Runnable {

	private final DownService service;
	private final DownloadInfo info;
	private final int index;
	private final URL url;
	private final File file;
	private final long startPos;
	private final long endPos;
	private volatile long currentPos;
	private volatile boolean finished = false;
	private volatile boolean paused = false;
	private volatile boolean cancelled = false;

	public SegmentTask(DownService service, DownloadInfo info, int index,
			URL url, File file, long startPos, long endPos, long currentPos) {

		this.service = service;
		this.info = info;
		this.index = index;
		this.url = url;
		this.file = file;
		this.startPos = startPos;
		this.endPos = endPos;
		this.currentPos = currentPos;
	}

	public void run() {

		RandomAccessFile out = null;

		try {

			HttpURLConnection conn = NetworkUtils.openConnection(url.toString());
			// HTTP ranges include both ends, so bytes=0-524288 asks for 524289 bytes. Starting
			// from a saved currentPos skips the bytes already on disk.
			conn.setRequestProperty("Range", "bytes=" + currentPos + "-" + endPos);
			InputStream in = conn.getInputStream();
			out = new RandomAccessFile(file, "rw");
			out.seek(currentPos);

			byte[] buffer = new byte[8192];
			int len;

			while (!cancelled && !paused && (len = in.read(buffer)) != -1) {

				out.write(buffer, 0, len);
				currentPos += len;
				// The position is saved after the write, so the stored value never runs ahead of
				// the bytes actually in the file.
				service.space.setPosition(info.getId(), index, currentPos);
			}

			in.close();

			// Because endPos is inclusive, a fully served segment ends with currentPos at endPos +
			// 1, which still passes this test.
			if (currentPos >= endPos) {

				finished = true;

			} else {

				paused = true;
			}

		} catch (Exception e) {

			paused = true;
			AppLog.logException(getClass().toString(), e);

		} finally {

			try {

				if (out != null) {

					out.close();
				}

			} catch (Exception e) {

				AppLog.logException(getClass().toString(), e);
			}
		}
	}

	public int getIndex() {
		return index;
	}

	public URL getUrl() {
		return url;
	}

	public long getStartPos() {
		return startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public long getCurrentPos() {
		return currentPos;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
