/*
 * Shared mutable settings for the ad code, held as static fields. GEInstance.initialize fills
 * imei, macAddress, queryParams and systemDataDir, and the other fields keep these defaults until
 * something assigns them.
 */
package com.seldato.seven.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置，由GEInstance.initialize填写
 */
public class AdConfig {
	/*** 广告服务器 ***/
	public static String baseUrl = "http://api.example/v4/";
	/*** 请求附带的参数：应用key、渠道、设备信息 ***/
	public static String queryParams = "";
	/*** 正在下载的广告id ***/
	public static List cachedList = new ArrayList();
	/*** 通知栏下载图标 ***/
	public static int downloadIcon = android.R.drawable.stat_sys_download;
	/*** 积分在存储卡上的目录 ***/
	public static String systemDataDir = null;
	/*** 默认积分 ***/
	public static int counter = 0;
	public static String sdkVersion = "4.0";
	public static String imei = "";
	public static String macAddress = "";
}
