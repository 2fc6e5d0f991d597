/*
 * Fetches a batch of text ads from admini.php on an AsyncTask's background thread and shows them
 * as single-line rows in a ViewFlipper that flips every 10 seconds. doInBackground stores the raw
 * response in content. onPostExecute calls onLoaded, which starts MiniLoader on a separate thread
 * and attaches the flipper to the container. MiniLoader builds one row per entry using the current
 * text and background colors, and posts each row to MiniHandler, which adds it to the flipper. The
 * helper classes read this object's package-private fields directly.
 */
package com.seldato.seven.mini;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.seldato.seven.animation.AnimationPresets;
import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.listener.ContextLongClickListener;
import com.seldato.seven.utils.HttpUtils;

public class MiniAd extends AsyncTask<Void,Void,Boolean>{
	
	Context context;
	/**
	 * textColor and backgroundColor are read by MiniLoader when it builds each row, so later
	 * changes affect only rows built afterwards.
	 */
	int textColor;
	int backgroundColor;
	private int offset;
	private int animationType;
	private AnimationPresets animations = null;
	LinearLayout container;
	ViewFlipper flipper;
	String content="";
	/**
	 * Bound at construction to the constructing thread's Looper; MiniLoader's rows are added to
	 * the flipper on that thread.
	 */
	Handler handler=new MiniHandler(this);
	private Runnable loader=new MiniLoader(this);
	
	
	public MiniAd(Context context,int offset,int animationType,LinearLayout container,int backgroundColor,int textColor) {
		this.context=context;
		this.backgroundColor=backgroundColor;
		this.textColor=textColor;
		
		// Negative offsets are clamped to 0 before being sent as the offset query parameter.
		if(offset<0){
			this.offset=0;
		}else{
			this.offset=offset;
		}
		animations=AnimationPresets.getInstance();
		
		this.container=container;
	    flipper = new ViewFlipper(context);
	    flipper.setBackgroundColor(backgroundColor);
	    flipper.setOnClickListener(new MiniClickListener(this));
	    flipper.setOnLongClickListener(new ContextLongClickListener(context));
	    flipper.setLayoutParams(new ViewGroup.LayoutParams(  
	                ViewGroup.LayoutParams.WRAP_CONTENT,   
	                ViewGroup.LayoutParams.WRAP_CONTENT));  
	    flipper.setFlipInterval(10000);
	    this.animationType=animationType;
	    
	    // Types 0 to 3 pick preset pairs; any other value, 4 included, falls back to type 0, as
	    // there is no rotation type here.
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
	    default:
	    	flipper.setInAnimation(animations.enterFromBottom);
	    	flipper.setOutAnimation(animations.exitToTop);
	    	break;
	    }
	    flipper.startFlipping();
	    
	}
	

	/**
	 * 服务器取广告
	 */
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		// For offset 3 this yields baseUrl + "admini.php?offset=3&" + queryParams.
		String url=AdConfig.baseUrl+"admini.php?"+"offset="+offset+"&"+AdConfig.queryParams;
		content=HttpUtils.postForm(context, url, null, null);
		// Always true, so loading always proceeds; an empty or bad response is handled by
		// MiniLoader.
		return true;
	}
	
	
	/**
	 * Same mapping as the constructor; no other flipper state is reset.
	 */
	public void setAnimationType(int type){
		animationType=type;
		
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
	
	protected void onLoaded(Boolean result) {
		if(result){
			Thread th=new Thread(loader);
			th.start();
			// When the handler runs on the main thread, as onPostExecute does, its messages run
			// only after this method returns, so this addView comes before the handler's
			// remove-and-re-add.
			container.addView(flipper);
		}
	}
	
	/**
	 * Only rows built after this call use the new color; existing rows keep theirs.
	 */
	public void setTextColor(int color){
		textColor=color;
	}
	
	public void setBackgroundColor(int color){
		// Recolors the flipper and container immediately, and rows the loader builds later; rows
		// already built keep the background they were given.
		backgroundColor=color;
		flipper.setBackgroundColor(color);
		if(container!=null){
			container.setBackgroundColor(color);
		}
	}

	
	
	/**
	 * container comes straight from the constructor and is not null-checked here, unlike in
	 * setBackgroundColor.
	 */
	public void setContainerVisibility(int visibility){
		container.setVisibility(visibility);
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

}
