/*
 * Asks the server for one app to promote and posts a status bar notification for it.
 * doInBackground builds the adpush URL from AdConfig, posts it through HttpUtils and hands the
 * reply to parsePushJson. parsePushJson extracts the app details and, only when every field
 * parses, puts them into an intent that opens GELaunchNotify from the notification. The Boolean
 * result then reaches handleResult on the UI thread, which does nothing unless a subclass
 * overrides it.
 */
package com.seldato.seven.adpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.utils.HttpUtils;
import com.seldato.seven.utils.MobileLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新软推送,通过asyncTask进行异步网络访问
 */
public class PushTask extends AsyncTask {

	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;

	public PushTask(Context context) {
		super();
		this.context = context;
	}

	/*
	 * 此部分主要是解析此服务端网路访问回来的Json数据
	 */
	private boolean parsePushJson(String content, Notification currentNotification) {
		MobileLogger.debug("GEPush", "content:" + content);
		boolean showNotify = false;
		String packageName = "";
		String iconUrl = "";
		String softName = "";
		String softComment = "";
		String softUrl = "";
		String softVersion = "";
		String softSize = "";
		String softIntroduce = "";
		String imageType = "";
		String imageUrls[] = new String[2];
		JSONObject jsonObject, dataObject, bodyObject, appImageObject;
		int softId = 0;
		int retcode = 0;
		// A reply equal to the literal text Null counts as no data and yields false.
		if (!content.equals("Null")) {
			try {
				// Unparseable JSON or a missing status returns false at once; only status 1 goes
				// on to read the app.
				jsonObject = new JSONObject(content);
				/* status=1 为成功 */
				retcode = jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
				return showNotify;
			}
			MobileLogger.debug("GEPush", "status:" + retcode);

			if (retcode == 1) {
				try {
					dataObject = new JSONObject(jsonObject.getString("data"));
					// data is itself a JSON string, and only its entry under key "1" is read as
					// the app.
					bodyObject = new JSONObject(dataObject.getString(String
							.valueOf(1)));
					packageName = bodyObject.getString("packagename");
					softId = bodyObject.getInt("appid");
					iconUrl = bodyObject.getString("logo");
					softName = bodyObject.getString("title");
					MobileLogger.debug("GEPush", "softName=" + softName);
					softUrl = bodyObject.getString("download");
					softComment = bodyObject.getString("recommend");
					softVersion = bodyObject.getString("versionname");

					// Reading softsize with get and String.valueOf accepts either a number or a
					// string, so 12.5 becomes "12.5".
					softSize = String.valueOf(bodyObject.get("softsize"));
					softIntroduce = bodyObject.getString("content");
					imageType = bodyObject.getString("imgtype");
					appImageObject = new JSONObject(
							bodyObject.getString("appimage"));
					imageUrls[0] = appImageObject.getString("img1");
					imageUrls[1] = appImageObject.getString("img2");
					// Set only after every key has been read. Any missing key throws JSONException
					// and leaves the flag false, so no notification is posted with partial data.
					showNotify = true;
				} catch (JSONException e1) {
					e1.printStackTrace();
					MobileLogger.debug("GEPush", "analysisPushJson:JSONException");
				}
			}
		}
		if (showNotify == true) {
			/*
			 * Intent是一种运行时绑定(run-time binding)机制，它能在程序运行过程中连接两个不同的组件。
			 * Notification - 允许用户在状态栏里加入自定义的提示。
			 */
			Intent notificationIntent = new Intent(context,
					GELaunchNotify.class);
			notificationIntent.putExtra("iconUrl", iconUrl);
			notificationIntent.putExtra("softName", softName);
			notificationIntent.putExtra("softComm", softComment);
			notificationIntent.putExtra("softUrl", softUrl);
			notificationIntent.putExtra("packageName", packageName);
			// Stored as an int to match GELaunchNotify's getIntExtra read.
			notificationIntent.putExtra("softID", softId);
			notificationIntent.putExtra("softVersion", softVersion);
			notificationIntent.putExtra("softSize", softSize);
			notificationIntent.putExtra("softIntroduce", softIntroduce);
			notificationIntent.putExtra("imageType", imageType);
			notificationIntent.putExtra("softImageUrl1", imageUrls[0]);
			notificationIntent.putExtra("softImageUrl2", imageUrls[1]);
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = AdConfig.downloadIcon;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = softComment;

			// Every push uses request code 0, so FLAG_CANCEL_CURRENT cancels any earlier pending
			// intent for GELaunchNotify and only the newest one carries extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(context, softName, softComment,
					contentIntent);

			// softId serves as the notification id, so a later push for the same app replaces its
			// notification while different apps stack. FLAG_AUTO_CANCEL clears the notification
			// once it is tapped.
			notificationManager.notify(softId, notification);
		}

		return showNotify;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * AsyncTask计算结果返回类型为：boolean
	 */
	protected Boolean requestPushInfo(Void... params) {
		String pushUrl = AdConfig.baseUrl + "adpush.php?"
				+ AdConfig.queryParams;
		String content = HttpUtils.postForm(context, pushUrl, null, null);
		return parsePushJson(content, notification);
	}

	/**
	 * requestPushInfo的result将传回到这个函数
	 * 
	 * @param result
	 *            是否显示推送栏
	 */
	protected void handleResult(Boolean result) {
	}

	@Override
	protected void onPostExecute(Object result) {
		// The raw AsyncTask hands back an Object, so the Boolean from requestPushInfo is cast
		// here.
		handleResult((Boolean) result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs on a worker thread and ignores any execute arguments.
		return requestPushInfo();
	}
}
