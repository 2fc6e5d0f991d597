/*
 * Parses the JSON in the owner's content on a worker thread and turns each entry whose picture
 * loads into a sized ImageView tagged with AdInfo. Each view is posted to the owner's handler with
 * what=100 as soon as it is built, so the flipper fills incrementally. Any failure (empty content,
 * a status other than 1, a missing key, bad JSON) is logged and ends the run; views already posted
 * stay.
 */
package com.seldato.seven.interstitial;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldato.seven.ad.AdInfo;
import com.seldato.seven.utils.ImageHelper;
import com.seldato.seven.utils.MobileLogger;

import org.json.JSONObject;

class InterstitialLoader implements Runnable{
	
	InterstitialAd owner;
	InterstitialLoader(InterstitialAd a){
		owner=a;
	}
	@Override
	public void run() {
		try{
			MobileLogger.debug("GEInter", "content:"+owner.content);
			// null, the literal "Null", or whitespace-only content all count as no data.
			if(owner.content==null||owner.content.equals("Null")||owner.content.trim().length()<=0){
				throw new Exception("服务器返回数据为空 content>"+owner.content);
			}
			//解析json
			JSONObject jObject=new JSONObject(owner.content);
			int status=jObject.getInt("status");
			MobileLogger.debug("GEInter", "status:"+status);
			if(status==1){
				DisplayMetrics dm=owner.context.getResources().getDisplayMetrics();
			    int widthPixel=dm.widthPixels;
			    int heightPixel=dm.heightPixels;	//屏幕高度(分辨率)
			    
				//480*60
				MobileLogger.debug("GEInter", "widthPixel="+widthPixel+"\theightPixel="+heightPixel);
				final double SCALE_WIDTH=0.9; 
				// data is read as a string and re-parsed, so it may arrive as a nested object or
				// as a JSON string. Entries are looked up by keys "1" to n; a missing key throws
				// and drops the rest.
				JSONObject dataMap=new JSONObject(jObject.getString("data"));
				int imageViewLength=dataMap.length();
				// Slots for entries whose picture fails stay null; the array only holds views
				// during this loop.
				ImageView[] imageViews=new ImageView[imageViewLength];
				for (int i = 0; i < imageViews.length; i++){
					JSONObject innerMap=new JSONObject(dataMap.getString(String.valueOf(i+1)));
					String adpic=innerMap.getString("adpic");
					//加载广告图片，加载失败则跳过该条广告
					Bitmap bitmap=ImageHelper.getInstance().loadBitmap(null, null, adpic);
					// An entry whose picture doesn't load is skipped, and the loop continues with
					// the next one.
					if(bitmap!=null){
						
						String title=innerMap.getString("title");
						String recommend=innerMap.getString("recommend");
						String logo=innerMap.getString("logo");
						int appid=innerMap.getInt("appid");
						int linktype=innerMap.getInt("linktype");
						String download=innerMap.getString("download");
						String packagename=innerMap.getString("packagename");
						Bitmap logoBm=ImageHelper.getInstance().loadBitmap(null, null, logo);
						imageViews[i]=new ImageView(owner.context);
						
							
						//屏幕为竖屏
						if(widthPixel<heightPixel){
							//设置imageView宽度为屏幕宽度,高度按480*60比例缩放
							double SCALE_WIDTH2=widthPixel/480.00;
							// Portrait: a 720 px wide screen gives 720/480 = 1.5, so the view is
							// 720 x 90. Screens narrower than 480 px keep full width and a fixed
							// 60 px height.
							if(widthPixel>=480){
								imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, (int)(SCALE_WIDTH2*60)));
							}else{
								imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, 60));
							}
						}else{	//屏幕为横屏
							//设置imageView宽度为屏幕宽度*SCALE_WIDTH
							double SCALE_WIDTH2=SCALE_WIDTH*widthPixel/480.00;
							// Landscape uses 90% of the width: at 1280 px, 0.9*1280/480 = 2.4,
							// giving 1152 x 144.
							if(widthPixel>=480){
								imageViews[i].setLayoutParams(new ViewGroup.LayoutParams((int) (SCALE_WIDTH2*480), (int)(SCALE_WIDTH2*60)));
							}else{
								imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, 60));
							}
						}
						
						imageViews[i].setPadding(2, 2, 2, 2);
						imageViews[i].setImageBitmap(bitmap);
						imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
						
						AdInfo ci=new AdInfo(appid,linktype,download,title,recommend, logoBm, packagename);
						imageViews[i].setTag(ci);
						
						Message msg=new Message();
						msg.what=100;
						msg.obj=imageViews[i];
						owner.handler.sendMessage(msg);
					}
				}
				
			}else{//status!=1
				 // Any status other than 1 aborts before a single view is built.
				 throw new Exception("这批互动广告都被下载完 status>"+status);
			}
		}catch(Exception e){
			// Exceptions stop here; nothing reports the failure back to InterstitialAd.
			e.printStackTrace();
			MobileLogger.debug("GEInter", "analysisJsonException");
		}
		
		
	
	}

}
