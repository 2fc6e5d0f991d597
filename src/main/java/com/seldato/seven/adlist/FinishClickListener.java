/*
 * Closes the owning GEList when the title bar's back image is tapped.
 */
package com.seldato.seven.adlist;

import android.view.View;

// 完结广告列表

class FinishClickListener implements View.OnClickListener {
	final GEList owner;

	FinishClickListener(GEList list) {
		super();
		owner = list;
	}

	@Override
	public void onClick(View view) {
		owner.finish();
	}

}
