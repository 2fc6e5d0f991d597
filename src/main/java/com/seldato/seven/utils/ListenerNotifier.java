/*
 * Runnable that reacts when an inspected app becomes active. It sends the package name to
 * GEList.dispatcher and, if a listener manager exists, notifies a score of amount times the
 * inspector's rate, truncated to an int. It then calls GEFileUtil.recordData with MOBILEC. For
 * example, amount 100 with rate 1.5 notifies 150.
 */
package com.seldato.seven.utils;

import com.seldato.seven.adlist.GEList;
import com.seldato.seven.main.GEInstance;

/**
 * 
 * @Description: 监听通知类，通知监听者
 */
class ListenerNotifier implements Runnable {
	final  GESoftInspector inspector;
	private final int amount;

	ListenerNotifier(GESoftInspector inspector, int amount) {
		this.inspector = inspector;
		this.amount = amount;
	}

	@Override
	public void run() {
		// 激活状态发生改变时的一系列行为
		//notify that the ad from the shell is activated
		if (GEList.dispatcher != null) {
			GEList.dispatcher.dispatch(inspector.packageName);
		}
		if (GEInstance.listenerManager != null) {
			
			//update point
			GEInstance.listenerManager.notifyScore((int)(amount*inspector.getEggRate()));
			GEFileUtil.getInstance().recordData(GEFileUtil.MOBILEC);
		}
	}
}
