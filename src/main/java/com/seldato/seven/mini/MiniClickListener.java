/*
 * Handles taps on the mini flipper: either opens the ad list through GEInstance when isOpenList is
 * set, or opens the AdInfo tagged on the row currently shown.
 */
package com.seldato.seven.mini;

import android.view.View;

import com.seldato.seven.ad.AdInfo;
import com.seldato.seven.main.GEInstance;

class MiniClickListener implements View.OnClickListener{
	
	MiniAd owner;
	MiniClickListener(MiniAd a){
		owner=a;
	}

	@Override
	public void onClick(View view) {
		
		if(GEInstance.isOpenList){
			GEInstance.getInstance().loadListAd();
		}else{
			GEInstance.isIntegraWallOrNormalGE=true; 
			((AdInfo) owner.flipper.getCurrentView().getTag()).open(owner.context);
		}
		
	}

}
