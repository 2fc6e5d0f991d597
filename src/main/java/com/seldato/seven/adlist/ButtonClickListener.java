/*
 * Handles a row's download button. An installed item is launched through the package manager's
 * launch intent. Any other item is handed, with its icon, title, text, download URL, package name
 * and app id, to a new UrlCheckTask.
 */
package com.seldato.seven.adlist;

import android.content.Intent;
import android.view.View;

import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.UrlCheckTask;

class ButtonClickListener implements View.OnClickListener {

	final AdListAdapter adapter;
	private final int position;

	ButtonClickListener(AdListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		if (adapter.getAdItem(position).isInstalled()) {
			// Any failure, such as a package without a launch intent, is caught and only printed,
			// so the tap then does nothing.
			try {
				Intent mIntent = adapter.owner.getPackageManager()
						.getLaunchIntentForPackage(adapter.getAdItem(position).getPackageName());
				adapter.owner.startActivity(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			GEInstance.isIntegraWallOrNormalGE = false;
			new UrlCheckTask(adapter.owner, adapter.getAdItem(position).getIconBitmap(),
					adapter.getAdItem(position).getTitle(), adapter.getAdItem(position)
							.getRecommend(), adapter.getAdItem(position).getDownloadUrl(),
					adapter.getAdItem(position).getPackageName(),
					adapter.getAdItem(position).getAppId()).execute();
		}
	}
}
