/*
 * Handles taps on the interstitial flipper: either opens the ad list through GEInstance, or opens
 * the AdInfo tagged on the view currently shown.
 */
package com.seldato.seven.interstitial;

import android.view.View;

import com.seldato.seven.ad.AdInfo;
import com.seldato.seven.main.GEInstance;

class InterstitialClickListener implements View.OnClickListener{
	
	InterstitialAd owner;
	InterstitialClickListener(InterstitialAd a){
		owner=a;
	}
	
	//打开列表广告,或打开当前显示的广告
	@Override
	public void onClick(View v) {
		if(GEInstance.isOpenList){
			GEInstance.getInstance().loadListAd();
		}else{
			GEInstance.isIntegraWallOrNormalGE=true; 
			((AdInfo) owner.flipper.getCurrentView().getTag()).open(owner.context);
		}
	}

}
