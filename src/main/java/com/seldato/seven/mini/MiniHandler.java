/*
 * Takes each row built by MiniLoader, appends it to the flipper on the handler's thread, and
 * re-attaches the flipper as the container's only child.
 */
package com.seldato.seven.mini;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.seldato.seven.ad.AdInfo;
import com.seldato.seven.utils.MobileLogger;

class MiniHandler extends Handler{
	
	MiniAd owner;
	MiniHandler(MiniAd a){
		owner=a;
	}
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		// Code 200 is what MiniLoader sends; obj is a LinearLayout row whose tag is an AdInfo.
		case 200:
			LinearLayout parent=(LinearLayout)msg.obj;
			
			owner.flipper.addView(parent);
			// Clearing first detaches the flipper added in onLoaded, since adding a view that
			// still has a parent throws.
			owner.container.removeAllViews();
			owner.flipper.startFlipping();
			owner.container.addView(owner.flipper);
			MobileLogger.debug("GEMini", "miniViewFlipper.getChildCount()="+owner.flipper.getChildCount()+"\t"+((AdInfo) parent.getTag()).getTitle());
			break;
		
		default:
			break;
		}
	}

}
