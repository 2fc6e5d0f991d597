/*
 * Logs each list item click when test logging is on and does nothing else.
 */
package com.seldato.seven.adlist;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final GEList owner;

	ItemClickListener(GEList list) {
		super();
		owner = list;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		owner.log("moreButton--itemClick");
	}
}
