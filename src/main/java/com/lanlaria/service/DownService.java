/*
 * Bound Android service that owns a pending queue of DownloadInfo, three download slots and a
 * thread pool. enqueue checks for duplicates, offers the task to the queue, and then either wakes
 * or starts a DownloadWorker thread. That worker moves queued tasks into idle slots and runs them
 * on the executor. Status changes reach the UI through the single DownloadCallback set with
 * setListener, and a text log of events is kept in memory alongside the Android log.
 */
package com.lanlaria.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanlaria.callback.DownloadCallback;
import com.lanlaria.callback.DownloadCallback2;
import com.lanlaria.model.DownloadElement;
import com.lanlaria.model.DownloadInfo;
import com.lanlaria.space.DownloadSpace;
import com.lanlaria.util.AppLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownService extends Service {

	/* package */static final String EOF_TAG = "\n";

	/**
	 * Values for downloadMode. The worker only hands a slot to the executor when the mode is
	 * MODE_AUTO_MD5, which onCreate sets.
	 */
	static final int MODE_AUTO_MD5 = 1;
	private final int MODE_DEFAULT = 2;
	private String[] allowedExtensions;

	/**
	 * 下载队列
	 */
	/* package */Queue pendingQueue = null;

	String[] mirrorHosts = { "http://apka.market.example",
			"http://apkb.market.example", "http://apkc.market.example",
			"http://apkd.market.example", "http://apk.market.example" };
	String fallbackHost = "http://apke.market.example";

	/**
	 * Created in onCreate as three slots, each tagged with its array index. A slot counts as free
	 * when it is not busy.
	 */
	DownloadElement[] slots = null;

	ThreadPoolExecutor executor = null;

	/* package */int downloadMode = MODE_AUTO_MD5;

	/* package */DownloadCallback listener = null;
	DownloadCallback2 callback = null;

	public DownloadSpace space = null;

	private ServiceHandler serviceHandler = null;

	private Object lock = null;

	private DownloadWorker worker = null;

	private StringBuilder logBuffer = new StringBuilder(" * * * * * 示例电子市场下载日志  * * * * * "
			+ EOF_TAG
			+ "下载过程遇到问题，可查看下载日志, 本功能记录相关"
			+ "下载的信息，主要解决不能成功下载的问题。如果您的下载还有问题的话，就截个异常"
			+ "信息图片告诉我们吧(*^__^*) ， " + " 世界因你精彩，示例点亮移动生活!" + EOF_TAG
			+ "主站: http://www.market.example  " + EOF_TAG
			+ "论坛 : http://bbs.market.example  " + EOF_TAG + "技术QQ: 100000000 "
			+ EOF_TAG
			+ "(注：下载日志是用来让我们帮助您解决问题的，不提倡经常查看.不然会卡死(*^__^*) 嘻嘻……)" + EOF_TAG);

	public DownService() {

	}

	/* package */void recordError(Throwable cause) {

		logBuffer.append(cause.getMessage() + EOF_TAG);
		AppLog.logException(getClass().toString(), cause);
	}

	/**
	 * 返回当前下载项目的状态，主要判断与加入下载队列的关系
	 * (1: 正在下载, 2: 已在队列中, 3: 未下载)
	 */
	private int checkStatus(DownloadInfo info) {

		int flag = 3;

		try {

			// Matching uses DownloadInfo.equals, so what counts as a duplicate depends on that
			// class.
			for (DownloadElement loader : slots) {

				DownloadInfo task = loader.getDownloadInfo();

				// An idle slot still holds its last task, which is no longer downloading.
				if (task != null && loader.isBusy()) {

					if (info.equals(task)) {

						flag = 1;
						break;
					}
				}
			}

			if (flag == 3) {

				Iterator iterator = pendingQueue.iterator();

				while (iterator.hasNext()) {

					DownloadInfo task = (DownloadInfo) iterator.next();
					if (task.equals(info)) {

						flag = 2;
						break;
					}
				}
			}

		} catch (Exception e) {

			// If the scan throws, the task is reported as not downloading, so enqueue still adds
			// it.
			recordError(e);
			flag = 3;

		}

		return flag;
	}

	void logInfo(String msg) {

		String tag = getClass().toString();
		logBuffer.append(msg + EOF_TAG);
		AppLog.info(tag, msg);
	}

	public boolean isAllowedExtension(String url) {

		boolean flag = false;

		// Takes the text after the last dot, in lower case: "a/b/app.APK" gives "apk". With no
		// dot, lastIndexOf returns -1 and the whole string is compared against the allowed list.
		String extension = url
				.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();

		for (int i = 0; i < allowedExtensions.length; i++) {

			if (extension.equals(allowedExtensions[i])) {

				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * 查看是否有下载空间繁忙
	 */
	private boolean hasBusySlot() {

		boolean result = false;

		for (DownloadElement slot : slots) {

			if (slot.isBusy()) {

				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 判断下载服务繁忙
	 */
	public boolean isBusy() {

		// The service is busy while anything waits in the queue or any slot is marked busy.
		return (!pendingQueue.isEmpty()) || hasBusySlot();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownBinder(this);
	}

	@Override
	public void onCreate() {

		logInfo("创建下载服务，资源开始初始化...");

		pendingQueue = new LinkedList();
		slots = new DownloadElement[3];

		for (int i = 0; i < slots.length; i++) {

			slots[i] = new DownloadElement(i);
		}

		downloadMode = MODE_AUTO_MD5;
		allowedExtensions = new String[] { "apk" };
		// Because the work queue is an unbounded LinkedBlockingQueue, the pool does not grow past
		// its 10 core threads, and extra tasks wait in the queue.
		executor = new ThreadPoolExecutor(10,
				20, 0, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());

		space = new DownloadSpace(this);
		space.init();
		serviceHandler = new ServiceHandler(this, getMainLooper());

		super.onCreate();

		logInfo("资源开始初始化成功，并发下载任务数为：3   线程池维护最小线程数：10   最大线程数: 20");
	}

	@Override
	public void onDestroy() {

		if (executor != null) {

			// shutdown accepts no new tasks but lets tasks already submitted finish.
			executor.shutdown();
			executor = null;
		}

		if (space != null) {

			space.release();
		}

		super.onDestroy();
	}

	/**
	 * 将下载项目加入下载队列
	 */
	public int enqueue(DownloadInfo info) {

		// Return codes: 1 and 2 come straight from checkStatus (already downloading, already
		// queued), 4 means the task was added, and 5 means the offer failed.
		int status = checkStatus(info);

		switch (status) {

		case 3:

			boolean result = pendingQueue.offer(info);

			if (result) {

				status = 4;

			} else {

				status = 5;
			}

			logInfo(info.getId() + "  " + info.getTitle() + "加入下载队列，结果为："
					+ result);

			if (result == true && listener != null) {

				listener.onQueueChanged(pendingQueue, -1, info, 1);
			}

			if (result == false) {

				listener.onEnqueueRejected(pendingQueue, info, 5);
			}

			// A running worker may be waiting on its own monitor, so notifyAll while holding that
			// monitor wakes it. Otherwise a new worker thread is started to drain the queue.
			if (worker != null && worker.running) {

				synchronized (worker) {

					worker.notifyAll();
				}

			} else {

				worker = new DownloadWorker(this);
				new Thread(worker).start();
			}

			break;
		case 1:

			logInfo(info.getId() + "  " + info.getTitle()
					+ "因为相同的元素正在下载！！ 加入下载队列失败！！");

			if (listener != null) {

				listener.onEnqueueRejected(pendingQueue, info, 1);
			}

			break;
		case 2:

			logInfo(info.getId() + "  " + info.getTitle()
					+ "因为相同的元素已存在队列中！！ 加入下载队列失败！！");

			if (listener != null) {

				listener.onEnqueueRejected(pendingQueue, info, 2);
			}

			break;
		}

		return status;
	}

	public void cancelAll() {

		try {

			// Removing through the iterator keeps the traversal valid while the list shrinks. Each
			// removed task is reported to the listener as paused with state 7, through a temporary
			// slot of index -1.
			Iterator iterator = pendingQueue.iterator();

			while (iterator.hasNext()) {

				DownloadInfo info = (DownloadInfo) iterator.next();

				if (info != null) {

					iterator.remove();

					if (listener != null) {

						DownloadElement loader = new DownloadElement(-1);
						loader.setDownloadInfo(info);
						listener.onElementPaused(loader, 7);
					}
				}
			}

		} catch (Exception e) {

			recordError(e);
		}

		// Slots holding a task only get their canceled flag set. This loop does not clear the
		// slot's busy state or its task.
		for (DownloadElement loader : slots) {

			if (loader.getDownloadInfo() != null) {

				loader.setCanceled(true);
			}
		}
	}

	public void setListener(DownloadCallback listener) {

		this.listener = listener;
	}
}
