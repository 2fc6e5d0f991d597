/*
 * Uses the app context for score and failure toasts and caches the last preloaded pop-up ad.
 * singleInfo is volatile, so an ad stored by a loading thread is visible to the thread that later
 * shows it. dispatchLoadedInfos only logs how many items there are.
 */
package com.seldato.seven.listener;

import android.content.Context;

import com.seldato.seven.adinfo.GESingleInfo;
import com.seldato.seven.utils.HttpUtils;
import com.seldato.seven.utils.MobileLogger;
import com.seldato.seven.utils.ScoreManager;

import java.util.List;

/**
 * 广告加载、积分变化的回调管理
 */
public class GEListenerManager {
	private Context context;
	/*** 预加载的弹窗广告，供showPopGe显示 ***/
	private volatile GESingleInfo singleInfo = null;

	public GEListenerManager(Context context) {
		this.context = context;
	}

	/**
	 * 安装奖励已计入积分，提示用户
	 */
	public void notifyScore(int amount) {
		HttpUtils.showToast(context, "恭喜您获得" + amount
				+ new ScoreManager(context).getButtonUnit());
	}

	/**
	 * 服务器拒绝奖励时显示其原因
	 */
	public void onFailure(String message) {
		HttpUtils.showToast(context, message);
	}

	/**
	 * Replaces any ad cached earlier; getSingleInfo returns null until the first call.
	 */
	public void onSingleInfoLoaded(GESingleInfo info) {
		singleInfo = info;
	}

	public GESingleInfo getSingleInfo() {
		return singleInfo;
	}

	public void dispatchLoadedInfos(List infos) {
		MobileLogger.debug("GEListenerManager", "loaded " + infos.size() + " apps");
	}
}
