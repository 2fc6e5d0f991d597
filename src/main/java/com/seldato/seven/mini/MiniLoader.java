/*
 * Parses the JSON in the owner's content on a worker thread and builds one centered single-line
 * row per entry. Each row shows the ad's logo at the left and its recommend text, and is tagged
 * with AdInfo. Rows are posted to the owner's handler with what=200 one by one as they are built.
 * Unlike the interstitial loader, an entry is not skipped when its image fails to load. Any
 * exception ends the run and is only logged.
 */
package com.seldato.seven.mini;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.seven.ad.AdInfo;
import com.seldato.seven.utils.ImageHelper;
import com.seldato.seven.utils.MobileLogger;

import org.json.JSONObject;

class MiniLoader implements Runnable{
	
	MiniAd owner;
	MiniLoader(MiniAd a){
		owner=a;
	}

	@Override
	public void run() {
		try{
			MobileLogger.debug("GEMini", "content:"+owner.content);
			// null, the literal "Null", or whitespace-only content all count as no data.
			if(owner.content==null||owner.content.equals("Null")||owner.content.trim().length()<=0){
				throw new Exception("服务器返回内容为空 content>"+owner.content);
			}else{
				
				//解析json
				JSONObject jObject=new JSONObject(owner.content);
				int status=jObject.getInt("status");
				MobileLogger.debug("GEMini", "status:"+status);
				if(status==1){
					DisplayMetrics dm=owner.context.getResources().getDisplayMetrics();
					int widthPixel=dm.widthPixels;	//屏幕宽度(分辨率)
					int heightPixel=dm.heightPixels;	//屏幕高度(分辨率)
					   
		    		MobileLogger.debug("GEMini", "widthPixel="+widthPixel+"\theightPixel="+heightPixel);
		    		float sysScaleWidth=0;
		    		
					// The scale is taken from the shorter screen side: 1080x1920 and 1920x1080
					// both give 1080/480 = 2.25.
					if(widthPixel<heightPixel){
						sysScaleWidth=(float)widthPixel/480;
					}else{
						sysScaleWidth=(float)heightPixel/480;
					}
					MobileLogger.debug("GEMini", "sysScaleWidth="+sysScaleWidth);
					// data is re-parsed from its string form; entries are looked up by keys "1" to
					// n, and a missing key throws and ends the loop.
					JSONObject dataMap=new JSONObject(jObject.getString("data"));
					int dataLength=dataMap.length();
					TextView[] miniTexts=new TextView[dataLength];
					// Rows are kept here only during this run; each is also posted right away.
					LinearLayout[] miniLinears=new LinearLayout[dataLength];
					for (int i = 0; i < dataLength; i++){
						JSONObject subMap=new JSONObject(dataMap.getString(String.valueOf(i+1)));
						
						String title=subMap.getString("title");
						int appid=subMap.getInt("appid");
						String logo=subMap.getString("logo");
						int linktype=subMap.getInt("linktype");
						String download =subMap.getString("download");
						String recommend=subMap.getString("recommend");
						Bitmap logoBm=ImageHelper.getInstance().loadBitmap(null, null, logo);
						String packagename=subMap.getString("packagename");
						
						//每个minisLinear放一个minisText
						LinearLayout minisLinear=new LinearLayout(owner.context);
						// Each row spans the full screen width, with wrap-content height.
						minisLinear.setLayoutParams(new ViewGroup.LayoutParams(widthPixel, ViewGroup.LayoutParams.WRAP_CONTENT));
						miniTexts[i]=new TextView(owner.context);
						//设置字体大小
						if(sysScaleWidth>1){
							// Text grows with the scale above 1, e.g. 2.25 * 14 = 31.5 sp; smaller
							// screens keep 14.
							miniTexts[i].setTextSize(sysScaleWidth*14);
						}else{
							miniTexts[i].setTextSize(14);
						}
						// Colors are read from the owner now, so setter calls made later don't
						// reach this row.
						miniTexts[i].setBackgroundColor(owner.backgroundColor);
						miniTexts[i].setTextColor(owner.textColor);
						miniTexts[i].setGravity(Gravity.CENTER);
						
						// The tag goes on the row, not the TextView, because the click listener
						// reads the tag of the flipper's current child, which is this row.
						minisLinear.setTag(new AdInfo(appid, linktype, download, title, recommend, logoBm, packagename));
						Drawable dw=ImageHelper.getInstance().loadDrawable(null, title, logo);
						miniTexts[i].setCompoundDrawablesWithIntrinsicBounds(ImageHelper.getInstance().scaleDrawable(owner.context,dw,40,40), null, null, null);
						// The leading space separates the text from the logo drawn to its left.
						miniTexts[i].setText(" "+recommend);
						//强制单行
						miniTexts[i].setSingleLine(true);
						//设置LinearLayout居中对齐
						minisLinear.setGravity(Gravity.CENTER);
						
						minisLinear.addView(miniTexts[i]);
						miniLinears[i]=minisLinear;
						//minisLinear.tag为广告信息,minisText.text=recommend
						
						Message msg=new Message();
						msg.obj=minisLinear;
						msg.what=200;
						owner.handler.sendMessage(msg);
						
					}
					}else{//status!=1
						 // Any status other than 1 aborts before a single row is built.
						 throw new Exception("当前mini广告已经下载过 status > "+status);
					}
				
			}
		}catch (Exception e) {
			// Failures are only logged; nothing is reported back to MiniAd.
			MobileLogger.debug("GEMini", "analysisJsonException > "+e.toString());
		}
	}

}
