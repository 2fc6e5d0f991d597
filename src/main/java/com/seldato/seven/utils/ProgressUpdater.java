/*
 * Runnable, posted by DownloadListener to the main looper, that turns one progress report into a
 * log line and a notification update. It finds the owning task through the DownloadInfo tag. It
 * copies that task's notification onto the listener's task before redrawing it, so the
 * notification built by showNotification is reused and re-posted under the task's id.
 */
package com.seldato.seven.utils;

import android.app.PendingIntent;
import android.content.Intent;

import com.seldato.seven.main.GEInstance;
import com.lanlaria.model.DownloadInfo;

class ProgressUpdater implements Runnable{
	  final  DownloadListener callback;
      private final DownloadInfo info;
      private final int downloaded;
      private final int total;
      private final int speed;

      ProgressUpdater(DownloadListener callback, DownloadInfo info, int downloaded, int total, int speed) {
          this.callback = callback;
          this.info = info;
          this.downloaded = downloaded;
          this.total = total;
          this.speed = speed;
      }

      @Override
      public void run() {
          DownloadTask task = (DownloadTask) info.getTag();
          // The cast comes before the division so the ratio keeps its fraction: 256 of 1024 gives
          // 0.25, shown as 25%.
          float progress = (float) downloaded / total;
          //download speed
          String downSpeed = (speed/1024)+"KB/S";
          String downInfo = DownloadTask.formatSize(downloaded)+"/"+DownloadTask.formatSize(total);
          callback.task.log(task.title+"\t"+progress+"\t"+downSpeed+"\t"+downInfo+"\t"+info.getDownloadId());

          callback.task.notification = task.notification;
  		// A notification that is still null, because showNotification has not run, skips the
  		// redraw. DOWN_STYLE values other than 0 and 1 also skip it.
  		if (callback.task.notification != null && GEInstance.DOWN_STYLE == 0) {
  			PendingIntent pi = PendingIntent.getActivity(callback.task.context, 0,
  					new Intent(), 0); // 点击notification没有反应
  			callback.task.notification.setLatestEventInfo(callback.task.context,
  					task.title, "正在下载，已完成"
  							+ (int) (progress * 100) + "%", pi);
  			callback.task.notificationManager.notify(task.taskId, callback.task.notification);
  		} else if (callback.task.notification != null && GEInstance.DOWN_STYLE == 1) {
  			callback.task.notification.contentView.setTextViewText(
  					HttpUtils.getResourceId(callback.task.context, "id", "genotidownTitle"), task.title
  							+ " " + (int) (progress * 100) + "%");
  			// Passing false makes the bar determinate, replacing the indeterminate bar set in
  			// showNotification.
  			callback.task.notification.contentView.setProgressBar(
  					HttpUtils.getResourceId(callback.task.context, "id", "genotidownProgress"),
  					100, (int) (progress * 100), false);
  			callback.task.notificationManager.notify(task.taskId, callback.task.notification);
  		}
  	}
  }
