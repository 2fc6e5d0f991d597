/*
 * Handles a tap on a list item. It sets the shared GEInstance.isIntegraWallOrNormalGE flag, then
 * starts a UrlCheckTask with the icon, name, comment, download URL, package name and id of the
 * entry at the tapped position.
 */
package com.seldato.seven.adinfo;

import android.view.View;
import android.widget.AdapterView;

import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.UrlCheckTask;

import java.util.List;

class GEDumutipleItemListener implements AdapterView.OnItemClickListener {
	final GEDumutipleInfo owner;
	private final List items;
	
	GEDumutipleItemListener(GEDumutipleInfo owner, List items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		GEInstance.isIntegraWallOrNormalGE = true;
		// The position indexes the list given at construction, so that list must match the rows
		// the adapter shows.
		new UrlCheckTask(owner.context,
				((GEDumutipleInfo) items.get(position)).getSoftIcon(),
                ((GEDumutipleInfo) items.get(position)).getSoftName(),
                ((GEDumutipleInfo) items.get(position)).getSoftComment(),
                ((GEDumutipleInfo) items.get(position)).getSoftDownUrl(),
                ((GEDumutipleInfo) items.get(position)).getSoftPackageName(),
                ((GEDumutipleInfo) items.get(position)).getSoftID()).execute();
	}
}
