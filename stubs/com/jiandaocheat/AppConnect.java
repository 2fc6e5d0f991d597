/*
 * Stand-in for the third-party offer-wall SDK (com.jiandaocheat.AppConnect), which cannot be had here.
 * Points are virtual currency that unlock the game: this stand-in always answers 0 points (unpaid) and
 * serves no online parameters; only a test's own call to setPoints / setConfig changes that. The offer
 * wall and the pop ad open nothing real: a short toast names the call.
 */
package com.jiandaocheat;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class AppConnect {

	private static AppConnect instance = null;

	private static int points = 0;

	private static final Map<String, String> config = new HashMap<String, String>();

	public static AppConnect getInstance(String appId, String channel, Context context) {
		instance = new AppConnect();
		return instance;
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** For tests only: the points the offer wall holds. */
	public static void setPoints(int value) {
		points = value;
	}

	/** For tests only: an online parameter of the ad network. */
	public static void setConfig(String key, String value) {
		config.put(key, value);
	}

	public String getConfig(String key) {
		return config.get(key);
	}

	public void setAdViewClassName(String className) {
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("积分不足");
			return;
		}
		points -= amount;
		notifier.getUpdatePoints("积分", points);
	}

	public void initPopAd(Context context) {
	}

	public void showPopAd(Context context) {
		Toast.makeText(context, "showPopAd", Toast.LENGTH_SHORT).show();
	}

	public void showAppOffers(Context context) {
		Toast.makeText(context, "showAppOffers", Toast.LENGTH_SHORT).show();
	}
}
