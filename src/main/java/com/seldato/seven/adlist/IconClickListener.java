/*
 * Handles taps on a row's content area the same way as the download button: installed items are
 * launched by their launch intent, and others go with their details to a new UrlCheckTask.
 */
package com.seldato.seven.adlist;

import android.content.Intent;
import android.view.View;

import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.UrlCheckTask;

// 监听列表项点击

class IconClickListener implements android.view.View.OnClickListener {

	final AdListAdapter adapter;
	private final int position;

	IconClickListener(AdListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		if (adapter.getAdItem(position).isInstalled()) {
			// Failures such as a missing launch intent are caught and printed, and the tap then
			// does nothing.
			try {
				Intent mIntent = adapter.owner.getPackageManager()
						.getLaunchIntentForPackage(
								adapter.getAdItem(position).getPackageName());
				adapter.owner.startActivity(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			GEInstance.isIntegraWallOrNormalGE = false;
			new UrlCheckTask(adapter.owner, adapter.getAdItem(position).getIconBitmap(), adapter
					.getAdItem(position).getTitle(), adapter.getAdItem(position).getRecommend(),
					adapter.getAdItem(position).getDownloadUrl(), adapter.getAdItem(position)
							.getPackageName(), adapter.getAdItem(position).getAppId()).execute();
		}
	}
}
