/*
 * Lazy singleton entry point. initialize must be called first: it stores the activity, fills
 * AdConfig with the device ids, the encoded request query and the score directory, and creates the
 * listener manager and the score manager that the other methods use. After that, loadGEPop
 * preloads a pop-up ad for showPopGe to show, loadListAd opens the list screen, loadPushAd runs a
 * push task, and the score methods delegate to ScoreManager.
 */
package com.seldato.seven.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.adinfo.GESingleInfo;
import com.seldato.seven.adlist.GEList;
import com.seldato.seven.adpush.PushTask;
import com.seldato.seven.animation.AnimationPresets;
import com.seldato.seven.listener.GEListenerManager;
import com.seldato.seven.utils.MayiKeyManager;
import com.seldato.seven.utils.ScoreManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 广告SDK入口
 */
public class GEInstance {
	/*** 打印调试日志 ***/
	public static boolean isOpenTest = false;
	/*** 点击插屏、文字、推送广告时打开广告列表 ***/
	public static boolean isOpenList = false;
	/*** 当前下载来自积分墙以外的广告 ***/
	public static boolean isIntegraWallOrNormalGE = false;
	/*** 开启积分（金蛋） ***/
	public static boolean isOpenIntegralWallScore = true;
	/*** 下载时提示可获得积分 ***/
	public static boolean isShowRemindScore = false;
	/*** 下载通知样式 0:普通通知 ***/
	public static int DOWN_STYLE = 0;
	public static Handler uiHandler = new Handler(Looper.getMainLooper());
	public static GEListenerManager listenerManager = null;

	private static GEInstance instance = null;
	private Activity activity = null;
	private ScoreManager scoreManager = null;

	private GEInstance() {
	}

	public static GEInstance getInstance() {
		if (instance == null) {
			instance = new GEInstance();
		}
		return instance;
	}

	/**
	 * 初始化：设备信息、请求参数、积分、密钥、动画
	 */
	public void initialize(Activity activity, String appKey, String channel) {
		this.activity = activity;
		final Context context = activity.getApplicationContext();
		// 设备不给出（无权限等）时为空
		try {
			AdConfig.imei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			AdConfig.imei = "";
		}
		try {
			AdConfig.macAddress = ((WifiManager) context
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
					.getMacAddress();
		} catch (Exception e) {
			AdConfig.macAddress = "";
		}
		// getDeviceId and getMacAddress can return null without throwing, so null is also replaced
		// by an empty string before the value is encoded.
		if (AdConfig.imei == null)
			AdConfig.imei = "";
		if (AdConfig.macAddress == null)
			AdConfig.macAddress = "";
		// Every value is URL-encoded, so a model name that contains a space becomes '+' in the
		// query.
		AdConfig.queryParams = "appkey=" + encode(appKey) + "&channel="
				+ encode(channel) + "&imei=" + encode(AdConfig.imei) + "&mac="
				+ encode(AdConfig.macAddress) + "&model=" + encode(Build.MODEL)
				+ "&sdkversion=" + encode(AdConfig.sdkVersion);
		AdConfig.systemDataDir = Environment.getExternalStorageDirectory()
				+ "/system/android/data";
		listenerManager = new GEListenerManager(context);
		scoreManager = new ScoreManager(context);
		AnimationPresets.getInstance().initAll();
		// The key refresh runs on its own thread, so initialize returns without waiting for it.
		new Thread(new Runnable() {
			public void run() {
				MayiKeyManager.getInstance(context, "").refreshKey();
			}
		}).start();
	}

	/**
	 * Java guarantees UTF-8 support, so the empty-string fallback is not reached in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * 预加载弹窗广告
	 */
	public void loadGEPop() {
		new GESingleInfo(activity).openImageLoader(true).execute();
	}

	/**
	 * 显示预加载的弹窗广告
	 */
	public void showPopGe(Activity activity) {
		// Shows nothing while no ad is cached, for example when loadGEPop has not finished yet.
		GESingleInfo info = listenerManager.getSingleInfo();
		if (info != null) {
			new GESingleInfo(activity).showSingleScreen(info);
		}
	}

	public void loadListAd() {
		activity.startActivity(new Intent(activity, GEList.class));
	}

	public void loadPushAd() {
		new PushTask(activity).execute(new Void[0]);
	}

	public int getScore() {
		return scoreManager.getScore();
	}

	public void addScore(int amount) {
		scoreManager.addScore(amount);
	}

	/**
	 * 设置积分单位，广告列表显示
	 */
	public void setScoreUnit(String unit) {
		scoreManager.setButtonUnit(unit);
	}
}
