/*
 * Fetches a batch of image ads over HTTP on an AsyncTask's background thread and shows them in a
 * ViewFlipper that flips every 30 seconds. The constructor builds the flipper and sets its
 * transition. doInBackground stores the raw response in content, and onPostExecute hands off to
 * onLoaded. onLoaded starts InterstitialLoader on a separate thread to parse content and post each
 * built ImageView to InterstitialHandler, which adds it to the flipper. The loader, handler and
 * click listener all read this object's package-private fields (flipper, container, context,
 * content) directly.
 */
package com.seldato.seven.interstitial;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.seldato.seven.animation.AnimationPresets;
import com.seldato.seven.animation.Rotate3dAnimation;
import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.listener.ContextLongClickListener;
import com.seldato.seven.utils.HttpUtils;

public class InterstitialAd extends AsyncTask<Void,Void,Boolean>{

	Context context=null;
	
	ViewFlipper flipper=null;
	LinearLayout container=null;
	private AnimationPresets animations = null;
	private int animationType;
	private int offset;
	/**
	 * Raw response body: written by doInBackground, then read by the loader thread. It starts
	 * empty, so a loader run before any fetch takes the no-data path.
	 */
	String content="";
	/**
	 * Created during field initialization, so the handler binds to the Looper of the thread that
	 * constructs this object, and the loader's messages are handled on that thread.
	 */
	Handler handler=new InterstitialHandler(this);
	private Runnable loader=new InterstitialLoader(this);
			
	
	public InterstitialAd(Context context,int offset,int animationType,LinearLayout container) {
		this.context=context;
		
		animations=AnimationPresets.getInstance();
		// Negative offsets are clamped to 0 before being sent as the offset query parameter.
		if(offset<0){
			this.offset=0;
		}else{
			this.offset=offset;
		}
	    
		flipper=new ViewFlipper(context);
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		flipper.setOnClickListener(new InterstitialClickListener(this));
		flipper.setOnLongClickListener(new ContextLongClickListener(context));
		// 30000 ms between flips.
		flipper.setFlipInterval(30000);
		
		this.container=container;
		this.animationType=animationType;
		
		// Types 0 to 3 pick preset in/out pairs, and 4 uses a 3D rotation; any other value falls
		// back to type 0's pair.
		switch (animationType) {
		case 0:
			flipper.setInAnimation(animations.enterFromBottom);
			flipper.setOutAnimation(animations.exitToTop);
			break;
		case 1:
			flipper.setInAnimation(animations.enterFromRight);
			flipper.setOutAnimation(animations.exitToLeft);
			break;
		case 2:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));  
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
			break;
		case 3:
			flipper.setInAnimation(animations.fadeIn);
			flipper.setOutAnimation(animations.scaleRotate);
			break;
		case 4:
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			// Type 4 turns the flipper itself instead of animating the flip: the 28 s start offset
			// plus the 2 s duration add up to the 30 s flip interval, and the rotation reverses
			// and repeats indefinitely.
			Rotate3dAnimation rotation = new Rotate3dAnimation(0, 360, 20, true, flipper);
			rotation.setDuration(2000);
			rotation.setStartOffset(28000);
			rotation.setRepeatMode(Animation.REVERSE);
			rotation.setRepeatCount(Animation.INFINITE);
			rotation.setInterpolator(new DecelerateInterpolator());
			flipper.startAnimation(rotation);  
			break;
		default:
			flipper.setInAnimation(animations.enterFromBottom);
			flipper.setOutAnimation(animations.exitToTop);
			break;
		}
		// The handler calls startFlipping again each time a view arrives.
		flipper.startFlipping();
		
	}
	
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}


	
	/**
	 * 服务器取广告
	 */
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		// For offset 0 this yields baseUrl + "adinteractive.php?offset=0&" + queryParams.
		String url=AdConfig.baseUrl+"adinteractive.php?"+"offset="+offset+"&"+AdConfig.queryParams;
		content=HttpUtils.postForm(context, url, null, null);
		// Returns true whatever the response, so onLoaded always starts the loader; an empty or
		// bad response is detected there instead.
		return true;
	}	
	
	/**
	 * Applies the constructor's type mapping at runtime; here type 4 sets no interpolator, so its
	 * rotation uses the default one.
	 */
	public void setAnimationType(int type){
		animationType=type;
		flipper.setAnimationCacheEnabled(false);
		// 停掉类型4启动的无限旋转
		flipper.clearAnimation();
		
		switch (animationType) {
		case 0:
			flipper.setInAnimation(animations.enterFromBottom);
			flipper.setOutAnimation(animations.exitToTop);
			break;
		case 1:
			flipper.setInAnimation(animations.enterFromRight);
			flipper.setOutAnimation(animations.exitToLeft);
			break;
		case 2:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));  
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
			break;
		case 3:
			flipper.setInAnimation(animations.fadeIn);
			flipper.setOutAnimation(animations.scaleRotate);
			break;
		case 4:
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			Rotate3dAnimation rotation = new Rotate3dAnimation(0, 360, 20, true, flipper);
			rotation.setDuration(2000);
			rotation.setStartOffset(28000);
			rotation.setRepeatMode(Animation.REVERSE);
			rotation.setRepeatCount(Animation.INFINITE);
			flipper.startAnimation(rotation);  
			break;
		default:
			flipper.setInAnimation(animations.enterFromBottom);
			flipper.setOutAnimation(animations.exitToTop);
			break;
		}
		
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onLoaded(result);
	}


	/**
	 * Unless type 4's rotation is meant to keep running, any animation on the flipper is cleared
	 * before loading starts.
	 */
	protected void onLoaded(Boolean result) {
		if(result){
			if(animationType != 4){
				flipper.clearAnimation();
			}
			// Parsing and image loading run on this separate thread, and the results come back one
			// view at a time through handler.
			Thread th=new Thread(loader);
			th.start();
		}
	}



	/**
	 * Toggles the host container rather than the flipper; container comes straight from the
	 * constructor and is not null-checked.
	 */
	public void setContainerVisibility(int visibility) {
		container.setVisibility(visibility);
		
	}



	
}
