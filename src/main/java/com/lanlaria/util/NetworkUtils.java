/*
 * Two static helpers. The first returns true only when an active network reports that it is
 * connected. The second returns an HTTP connection that is not yet connected and follows
 * redirects.
 */
package com.lanlaria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case gives false
		// here.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Not yet connected, so request headers can still be set; redirects are followed.
	 */
	public static HttpURLConnection openConnection(String url) throws IOException {

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(true);
		return conn;
	}
}
