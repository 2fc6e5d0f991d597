/*
 * Reacts to a tap on the ad screen's download button. It raises the shared
 * GEInstance.isIntegraWallOrNormalGE flag, then starts a UrlCheckTask with the icon bitmap and the
 * app details held by the owning GELaunchNotify.
 */
package com.seldato.seven.adpush;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.UrlCheckTask;

/**
 * GELaunchNotify界面下载按钮的点击监听，通过它可以访问 GELaunchNotify的内容
 */
class DownloadClickListener implements View.OnClickListener {

	private final Bitmap bitmap;
	private final Context context;
	final GELaunchNotify activity;

	DownloadClickListener(final GELaunchNotify activity,
			final Context context, final Bitmap bitmap) {
		this.activity = activity;
		this.context = context;
		this.bitmap = bitmap;
	}

	@Override
	public void onClick(View v) {
		GEInstance.isIntegraWallOrNormalGE = true;
		// The app fields are read from the screen when the button is tapped, not when the listener
		// is built.
		UrlCheckTask urlCheckTask = new UrlCheckTask(context, bitmap,
				activity.softName, activity.softComment, activity.softUrl,
				activity.packageName, activity.softId);
		urlCheckTask.execute(new Void[0]);
	}
}
