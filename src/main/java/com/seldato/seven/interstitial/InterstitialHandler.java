/*
 * Takes each ImageView built by InterstitialLoader, adds it to the flipper on the handler's
 * thread, and re-attaches the flipper as the container's only child.
 */
package com.seldato.seven.interstitial;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.seldato.seven.ad.AdInfo;
import com.seldato.seven.utils.MobileLogger;

class InterstitialHandler extends Handler{
	InterstitialAd owner;
	InterstitialHandler(InterstitialAd a){
		owner=a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		
		// Code 100 is what InterstitialLoader sends; obj is an ImageView whose tag is an AdInfo.
		case 100:
			
			ImageView imageView=(ImageView)msg.obj;
			owner.flipper.addView(imageView);
			// Clearing first detaches the flipper from an earlier pass, since adding a view that
			// still has a parent throws.
			owner.container.removeAllViews();
			owner.flipper.startFlipping();
			owner.container.addView(owner.flipper);
			MobileLogger.debug("GEInter", "interViewFlipper.getChildCount()="+owner.flipper.getChildCount()+"\t"+((AdInfo) imageView.getTag()).getTitle());
			break;
		default:
			break;
		}
	}
	

}
