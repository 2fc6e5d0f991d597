package com.lanlaria.service;

import com.lanlaria.model.DownloadElement;
import com.lanlaria.model.DownloadInfo;

/**
 * Scans every 2 s while tasks are queued, and waits on itself while the queue is empty until
 * enqueue calls notifyAll. It only leaves the loop once running is false.
 */
final class DownloadWorker implements Runnable {

	final DownService service;

	boolean running;

	DownloadWorker(DownService service) {
		
		this.service = service;
		// Running from its creation, so enqueue starts no second worker before this thread runs.
		running = true;
	}

	/**
	 * Moves the head of the queue into the free slot, marks it busy and not canceled, and returns
	 * false if the queue was empty. Only MODE_AUTO_MD5 hands the slot to a DownloadTask on the
	 * executor.
	 */
	private boolean dispatchTask(DownloadElement loader) {

		boolean dlStatus = false;
		DownloadInfo task = (DownloadInfo) service.pendingQueue.poll();

		if (task != null) {

			loader.setDownloadInfo(task);
			loader.setBusy(true);
			loader.setCanceled(false);

			switch (service.downloadMode) {

				case DownService.MODE_AUTO_MD5 :

					service.logInfo(loader.getIndex()
							+ " 号下载空间，下载为，AOUT_MD5_VERIFY  自动验证md5模式");

					DownloadTask loadTask = new DownloadTask(service, loader);
					service.executor.execute(loadTask);

					break;
			}

			dlStatus = true;
		}

		return dlStatus;
	}

	public void run() {

		running = true;

		while (running) {

			if (!service.pendingQueue.isEmpty()) {

				for (int i = 0; i < service.slots.length; i++) {

					DownloadElement loader = service.slots[i];

					if (!loader.isBusy()) {

						boolean isEnable = dispatchTask(loader);

						if (service.listener != null && isEnable) {

							DownloadInfo task = loader.getDownloadInfo();

							service.logInfo(i
									+ " 号下载空间，开始下载，下载元素为："
									+ task.getId() + "  " + task.getTitle());

							// Order matters to listeners: the slot assignment (code 2) is reported
							// before onElementStarted.
							service.listener.onQueueChanged(service.pendingQueue, i, task, 2);

							service.listener.onElementStarted(service.pendingQueue, loader);
						}
					}
				}

				try {

					// Waits before the next scan so running tasks can free their slots.
					Thread.sleep(2000L);

				} catch (InterruptedException e) {

					service.recordError(e);
				}

			} else {

				try {

					synchronized (this) {

						// Woken by enqueue's notifyAll on this same worker object. The queue is checked
						// again under the lock, so a task enqueued since the check above is not missed.
						if (service.pendingQueue.isEmpty()) {
							this.wait();
						}
					}

				} catch (Exception e) {

					service.recordError(e);
				}
			}
		}

		running = false;
	}
}
