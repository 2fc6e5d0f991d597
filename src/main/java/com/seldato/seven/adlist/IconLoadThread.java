/*
 * Worker thread that downloads one item's logo, stores it on the item and reports it to
 * ResultHandler with code 5.
 */
package com.seldato.seven.adlist;

import android.graphics.Bitmap;

// 用于加载广告的Logo
class IconLoadThread extends Thread {
	final GEList owner;
	private AdItem item = null;

	public IconLoadThread(GEList list, AdItem item) {
		owner = list;
		this.item = item;
	}

	@Override
	public void run() {
		if (owner.adList == null)
			return;
		for (int i = 0; i < owner.adList.size(); i++) {
			// The load runs only if the item's package is still in adList; the first match loads
			// the logo once and ends the thread.
			if (item != null
					&& ((AdItem) owner.adList.get(i)).getPackageName()
							.equalsIgnoreCase(item.getPackageName())) {
				Bitmap bitmap = owner.imageHelper.loadBitmap(null, null,
						item.getIconUrl());
				item.setIcon(bitmap);
				// 通知handler
				owner.sendMessage(5, item);
				return;
			}
		}
	}
}
