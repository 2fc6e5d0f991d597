/*
 * Loads a list of app entries from a server and shows them in a dialog, running as an AsyncTask
 * where each instance plays two roles: the task that runs the load, and a plain data holder for
 * one app's id, name, download URL, recommendation text, package name and icon. doInBackground
 * posts to a URL built from AdConfig and passes the reply to analysisInfoJson. That method fills
 * loadInfos with new holder instances and hands the list to GEInstance.listenerManager.
 * onPostExecute then reads the same loadInfos on the UI thread. useNormalScreen(true) must be
 * called before execute for the dialog to appear.
 */
package com.seldato.seven.adinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.HttpUtils;
import com.seldato.seven.utils.ImageHelper;
import com.seldato.seven.utils.MobileLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GEDumutipleInfo extends AsyncTask<Void, Void, Boolean> {

	// 将参数解析成该实体类
	private int softID;
	private String softName;
	private Bitmap softIcon;
	private String softDownUrl;
	private String softComment;
	private int softScore;
	private String softPackageName;
	private GEDumutipleInfo geSysInfo;

	Context context;

	private boolean useNormalScreen;
	private boolean isLoadInfoBegin;
	private int dateLength;
	private List loadInfos;

	ImageHelper imageUtil;

	/**
	 * A negative dateLength is clamped to 0 (for example -3 becomes 0). With 0 the parse loop
	 * never runs, so the load returns true with an empty list and nothing is dispatched.
	 */
	public GEDumutipleInfo(Context context, int dateLength) {
		super();
		this.context = context;
		this.geSysInfo = this;
		softID = 0;
		softName = null;
		softIcon = null;
		softDownUrl = null;
		softComment = null;
		softScore = 0;
		softPackageName = null;
		useNormalScreen = false;
		isLoadInfoBegin = false;
		if (dateLength <= 0) {
			this.dateLength = 0;
		} else {
			this.dateLength = dateLength;
		}
		loadInfos = new ArrayList();
		imageUtil = ImageHelper.getInstance();
	}

	/**
	 * Returns true only when status is 1. A non-1 status, a null, blank or "Null" body, or any
	 * JSON error is thrown, caught here and turned into false. "data" must be an object keyed by
	 * the strings "1", "2", and so on.
	 */
	private boolean analysisInfoJson(String objString) {
		try {
			log("content:" + objString);
			if (objString != null && !objString.equals("Null")
					&& objString.trim().length() > 0) {
				JSONObject json = new JSONObject(objString);
				int status = json.getInt("status");
				log("status:" + status);
				switch (status) {
				case 1:
					loadInfos.clear();
					String info = json.getString("data");
					json = new JSONObject(info);
					int count = json.length();

					// Caps the count at dateLength. For example, 8 entries with dateLength 5 reads
					// keys "1" to "5" only.
					if (count > dateLength) {
						count = dateLength;
					}
					for (int i = 1; i <= count; i++) {
						// Keys are looked up by index, so a missing key throws and returns false,
						// leaving the items already added in loadInfos.
						JSONObject item = new JSONObject(json.getString(String.valueOf(i)));
						// Each entry is a fresh instance built with the same context and
						// dateLength, and is only used to hold data.
						GEDumutipleInfo subGEDumutiple = new GEDumutipleInfo(
								context, dateLength);
						// 填充数据
						subGEDumutiple.setSoftID(item.getInt("appid"));
						subGEDumutiple.setSoftName(item.getString("title"));
						subGEDumutiple.setSoftDownUrl(item
								.getString("download"));
						subGEDumutiple
								.setSoftComment(item.getString("recommend"));
						subGEDumutiple.setSoftPackageName(item
								.getString("packagename"));
						// Receives the logo URL but stores the Bitmap that ImageHelper returns for
						// it.
						subGEDumutiple.setSoftIcon(item.getString("logo"));

						loadInfos.add(subGEDumutiple);

						// Dispatches once, after the last item. isLoadInfoBegin is cleared only on
						// this path.
						if (i == count) {
							GEInstance.listenerManager.dispatchLoadedInfos(loadInfos);
							isLoadInfoBegin = false;
						}
					}
					break;
				default:
					throw new Exception("这批应用都被下载完 status:"
							+ status);
				}
			} else {
				throw new Exception("服务器返回数据为空 content:" + objString);
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			log("analysisJsonException");
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;
		// Skips the request and returns false while a load already flagged on this instance has
		// not reached the dispatch.
		if (!isLoadInfoBegin) {
			isLoadInfoBegin = true;
			// Builds baseUrl + "adcustom.php?" + queryParams. String.valueOf turns a null baseUrl
			// into "null".
			String urlPara = new StringBuilder(String.valueOf(AdConfig.baseUrl))
					.append("adcustom.php?").append(AdConfig.queryParams)
					.toString();
			flag = analysisInfoJson(HttpUtils.postForm(context, urlPara, null,
					null));
		}
		return flag;
	}

	public String getSoftComment() {
		return softComment;
	}

	public String getSoftDownUrl() {
		return softDownUrl;
	}

	public int getSoftID() {
		return softID;
	}

	/**
	 * Returns null when no icon has been loaded.
	 */
	public Bitmap getSoftIcon() {
		if (softIcon != null) {
			return softIcon;
		} else {
			return null;
		}
	}

	public String getSoftName() {
		return softName;
	}

	public String getSoftPackageName() {
		return softPackageName;
	}

	public int getSoftScore() {
		return softScore;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is shown only if the parse succeeded and useNormalScreen(true) was set.
		// Exceptions thrown while building it are printed and swallowed.
		if (result && useNormalScreen) {
			try {
				showListScreen(loadInfos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Unlike the constructor, this setter does not clamp. A negative length makes the parse loop
	 * add nothing.
	 */
	public void setDateLength(int length) {
		dateLength = length;
	}

	public String setSoftComment(String softComment) {
		this.softComment = softComment;
		return this.softComment;
	}

	public String setSoftDownUrl(String softDownUrl) {
		this.softDownUrl = softDownUrl;
		return this.softDownUrl;
	}

	public int setSoftID(int softID) {
		this.softID = softID;
		return this.softID;
	}

	/**
	 * Returns the URL it was given, not the Bitmap it loaded.
	 */
	public String setSoftIcon(String softIconUrl) {
		this.softIcon = imageUtil.loadBitmap(null, null, softIconUrl);
		return softIconUrl;
	}

	public String setSoftName(String softName) {
		this.softName = softName;
		return this.softName;
	}

	public String setSoftPackageName(String softPackageName) {
		this.softPackageName = softPackageName;
		return this.softPackageName;
	}

	public int setSoftScore(int softScore) {
		this.softScore = softScore;
		return this.softScore;
	}

	/**
	 * The ListView gets a nine-patch background and full width. Only a non-empty list gets an
	 * adapter and a click listener bound to this instance. The dialog has no padding and ignores
	 * taps outside it.
	 */
	public void showListScreen(List obj) {
		Drawable bgDrawable = imageUtil.loadDrawable(context,
				"ge_info_bg.9.png", null);
		ListView listView = new ListView(context);
		listView.setBackgroundDrawable(bgDrawable);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		if (obj != null && obj.size() > 0) {
			listView.setAdapter(new GEDumutipleAdapter(geSysInfo, context, obj));
			listView.setOnItemClickListener(new GEDumutipleItemListener(
					geSysInfo, obj));
			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setView(listView, 0, 0, 0, 0);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		}

	}

	/**
	 * Returns this instance so calls can be chained, as in new GEDumutipleInfo(ctx,
	 * 5).useNormalScreen(true).execute().
	 */
	public GEDumutipleInfo useNormalScreen(boolean useNormalScreen) {
		this.useNormalScreen = useNormalScreen;
		return geSysInfo;
	}

	/**
	 * Logs only when GEInstance.isOpenTest is set.
	 */
	private void log(String info) {
		if (GEInstance.isOpenTest) {
			MobileLogger.debug("GEDumutiple", info);

		}
	}
}
