/*
 * Handles the download button of the single-app dialog. It sets
 * GEInstance.isIntegraWallOrNormalGE, then starts a UrlCheckTask from the owner's context and the
 * shown entry's fields.
 */
package com.seldato.seven.adinfo;

import android.graphics.Bitmap;
import android.view.View;

import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.UrlCheckTask;

class GESingleButtonClickListener implements View.OnClickListener {

	 final GESingleInfo owner;
	private final Bitmap icon;
	private final GESingleInfo info;

	GESingleButtonClickListener(GESingleInfo owner, Bitmap icon, GESingleInfo info) {
		this.owner=owner;
		this.icon=icon;
		this.info=info;
	}

	   public void onClick(View view) {
		 
		   GEInstance.isIntegraWallOrNormalGE = true;
           // The icon is the bitmap captured when the dialog was built, which may be null, rather
           // than a fresh read from info.
           new UrlCheckTask(owner.context,
                           icon,
                           info.getSoftName(),
                           info.getSoftComment(),
                           info.getSoftDownUrl(),
                           info.getSoftPackageName(),
                           info.getSoftID()).execute();
	}
}
