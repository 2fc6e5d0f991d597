/*
 * Drives one APK download from start to install. start() starts and binds the download service.
 * DownloadServiceConnection then stores the service and calls startDownload, which builds a
 * DownloadInfo tagged with this task, registers a DownloadListener and enqueues the download. The
 * listener calls back into showNotification, cancelNotification, installApk and log, and
 * ProgressUpdater redraws the notification on the main thread. taskId serves as the notification
 * id, as the download id and as the saved file-name prefix.
 */
package com.seldato.seven.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.ad.AdIdNamePair;
import com.seldato.seven.main.GEInstance;
import com.lanlaria.model.DownloadInfo;
import com.lanlaria.service.DownService;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * @Description: apk下载类
 */
public class DownloadTask {
	Context context = null;
	NotificationManager notificationManager = null;
	Notification notification = null;
	
	String title = null;
	private String tickerText = null;
	private Bitmap icon = null; //图标bitmap对象
	private String url = null; //下载链接
	String id = null;
	/**
	 * Two tasks with the same value would post to the same notification slot, so the later notify
	 * replaces the earlier one.
	 */
	int taskId = 0; //notification id
	
	Handler mainHandler = null;
	
	DownService service = null;
	
	String downloadDir = null; //应用私有目录，其他应用不能改写

	LinearLayout layout = null;
	
	public DownloadTask(Context activity, String title, String tickerText, String url, Bitmap icon, String id, int notiId){
		this.context = activity;
		this.title = title;
		this.tickerText = tickerText;
		this.url = url;
		this.icon = icon;
		this.id = id;
		this.taskId = notiId;
		// Ends with a slash so file names can be appended directly.
		this.downloadDir = activity.getFilesDir() + "/";
		this.mainHandler = new Handler(activity.getMainLooper());
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void start(){
		bindDownService(); //开始服务下载
	}
	
	/**
	 * 转换文件大小
	 * 
	 * @param s 字节数
	 * @return
	 */
	public static String formatSize(double s) {
		// Zero or negative sizes give an empty string. 1536 bytes gives 1.5, shown as "1.5K".
		// 1048576 gives exactly 1024, which is not above 1024, so it shows as "1024.0K". 3145728
		// gives 3072 K, which is converted to "3.00M". Below 1 K the "#.0" pattern drops the
		// leading zero, so 512 bytes gives ".5K".
		String retStr = "";
		if (s > 0) {
			DecimalFormat df = new DecimalFormat("#.0");
			// 大于KB
			double size = s / 1024;
			if (size > 1024) {
				DecimalFormat df2 = new DecimalFormat("#.00");
				// 大于M
				double sizeMB = size / 1024;
				retStr = df2.format(new BigDecimal(sizeMB)) + "M";
			} else {
				// 小于M
				retStr = df.format(new BigDecimal(size)) + "K";
			}
		}
		return retStr;
	}
	
	/**
	 * 取消下载对应的notification
	 */
	void cancelNotification(DownloadInfo downloadInfo){
		// The id comes from the task stored in the info's tag, not from this instance, so the
		// notification of the task the event belongs to is cleared.
		DownloadTask task = (DownloadTask)downloadInfo.getTag();
		int notiId = task.taskId;
		notificationManager.cancel(notiId);
	}
	
	/**
	 * 安装apk
	 */
	final void installApk(File file, DownloadInfo downloadInfo){
		// Passing ownerOnly false makes the file world-readable, so the installer process can open
		// a file kept in this app's private files directory.
		file.setReadable(true, false); //安装程序只能读取
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(intent);
		
		//update current apps to pending apps
		AdIdNamePair apair = new AdIdNamePair(Integer.valueOf(downloadInfo.getDownloadId()), downloadInfo.getPackageName());
		GESoftInspector.pendingApps.add(apair);
	}
	
	/**
	 * 打印log
	 */
	void log(String log){
		if(GEInstance.isOpenTest){
			// The log tag is the simple class name, taken after the last dot of the Class.toString
			// text. Logging happens only while GEInstance.isOpenTest is set.
			Log.e((getClass().toString().substring(getClass().toString().lastIndexOf(".") + 1, getClass().toString().length())), log);
		}
	}
	
	/**
	 * 绑定下载service
	 */
	private void bindDownService(){
		Intent intent = new Intent(context, DownService.class);
		// startService keeps the service running after DownloadServiceConnection unbinds;
		// bindService is used only to obtain the binder.
		context.startService(intent);
		ServiceConnection sc = new DownloadServiceConnection(this);
		context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * @Description: 开始服务下载
	 */
	final void startDownload() {
		// Without a bound service nothing is enqueued and no error is reported.
		if (service != null) {
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.setDownloadId(String.valueOf(this.taskId));
			log("softDID="+downloadInfo.getDownloadId());
			downloadInfo.setAdId(id);
			downloadInfo.setExtension(".apk");
			downloadInfo.setDirectory(downloadDir);
			downloadInfo.setFileName(this.taskId+"_"+title);
			downloadInfo.setUrl(url);
			log(url + "\t" + downloadInfo.getDownloadId());
			downloadInfo.setFullName(downloadInfo.getName() + downloadInfo.getFileName());
			// The tag is how DownloadListener, ProgressUpdater and cancelNotification find the
			// owning task from a DownloadInfo.
			downloadInfo.setTag(DownloadTask.this); // 保存da实体到类中
			// 添加监听事件
			registerListener();
			// 下载中。。
			service.enqueue(downloadInfo);
		}
	}
	
	/**
	 * @Description: 设置监听事件，监听服务下载状态
	 */
	private void registerListener(){
		service.setListener(new DownloadListener(this));
	}
	
	/**
	 * @Description: 状态栏显示下载通知
	 */
	final void showNotification() {
			notification = new Notification();
			notification.icon = AdConfig.downloadIcon; //下载图标
			notification.when = System.currentTimeMillis();
			notification.tickerText = this.tickerText;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// DOWN_STYLE 0 uses the built-in layout with the title and ticker text. Any other
			// value uses the custom RemoteViews layout, found by name through
			// HttpUtils.getResourceId, which starts at 0% with an indeterminate bar.
			// ProgressUpdater redraws only styles 0 and 1.
			if (GEInstance.DOWN_STYLE == 0) {
				PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), 0); //点击notification没有反应
				notification.setLatestEventInfo(context, this.title,this.tickerText, pi);
				notificationManager.notify(this.taskId, notification);
			} else {
				// 基于RemoteViews的notification
				notification.contentView = new RemoteViews(context.getPackageName(), HttpUtils.getResourceId(context, "layout", "mobile7_ge_notidown"));
				if (icon != null) {
					notification.contentView.setImageViewBitmap(HttpUtils.getResourceId(context, "id", "genotidownIcon"), icon);
				}
				notification.contentView.setTextViewText(HttpUtils.getResourceId(context, "id", "genotidownTitle"), this.title + " " + 0
						+ "%");
				notification.contentView.setProgressBar(HttpUtils.getResourceId(context, "id", "genotidownProgress"), 100, 0, true);
				notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);//点击notification没有反应
				
				notificationManager.notify(this.taskId, notification);
			}
	}
}
