/*
 * Starts a UrlCheckTask for the single entry bound when its row was built, using the adapter's
 * context. Unlike the list item listener, it leaves GEInstance.isIntegraWallOrNormalGE unchanged.
 */
package com.seldato.seven.adinfo;

import android.view.View;

import com.seldato.seven.utils.UrlCheckTask;

class GEDumutipleRowClickListener implements View.OnClickListener {
	final GEDumutipleAdapter adapter;
	private final GEDumutipleInfo info;
	
	GEDumutipleRowClickListener(GEDumutipleAdapter adapter, GEDumutipleInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View view) {
		new UrlCheckTask(adapter.context, info.getSoftIcon(),
				info.getSoftName(),
                info.getSoftComment(),
                info.getSoftDownUrl(),
                info.getSoftPackageName(),
                info.getSoftID()).execute();
	}
}
