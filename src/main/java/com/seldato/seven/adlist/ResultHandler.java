/*
 * Applies on the main thread every change that background work asks of GEList. Code 2 shows the
 * progress bar and 1 hides it. Codes 3 and 4 append or prepend a parsed AdItem to adList and start
 * an IconLoadThread for it. Code 5 copies a loaded icon onto every item with the same package,
 * then sends 0, which attaches the adapter on the first call and refreshes the rows each time.
 */
package com.seldato.seven.adlist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ResultHandler extends Handler {

	final GEList owner;

	ResultHandler(GEList list) {
		super();
		owner = list;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (owner.firstLoad) {
				owner.firstLoad = false;
				if (owner.listView != null && owner.adapter != null) {
					owner.listView.setAdapter(owner.adapter);
				}
			}
			if (owner.adapter != null) {
				owner.adapter.notifyDataSetChanged();
			}
			break;

		case 1:
			if (owner.progressBar != null) {
				owner.progressBar.setVisibility(View.GONE);
			}
			break;

		case 2:
			if (owner.progressBar != null) {
				owner.progressBar.setVisibility(View.VISIBLE);
			}
			break;

		case 3:
			if (owner.adList != null) {
				AdItem e = (AdItem) msg.obj;
				owner.adList.add(e);
				IconLoadThread t = new IconLoadThread(owner, e);
				t.start();
			}
			break;

		case 4:
			if (owner.adList != null) {
				AdItem e = (AdItem) msg.obj;
				// Prepending puts each offer that is not installed ahead of earlier ones, so these
				// show in reverse arrival order.
				owner.adList.add(0, e);
				IconLoadThread t = new IconLoadThread(owner, e);
				t.start();
			}
			break;

		case 5:
			if (owner.adList != null) {
				AdItem e = (AdItem) msg.obj;
				for (int i = 0; i < owner.adList.size(); i++) {
					if (((AdItem) owner.adList.get(i)).getPackageName().equals(
							e.getPackageName())) {
						((AdItem) owner.adList.get(i))
								.setIcon(e.getIconBitmap());
					}
				}
				owner.sendWhat(0);
			}
			break;

		default:
			break;
		}
	}
}
