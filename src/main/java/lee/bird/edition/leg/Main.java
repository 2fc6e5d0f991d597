package lee.bird.edition.leg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.seven.main.GEInstance;
import com.jiandaocheat.AppConnect;
import com.jiandaocheat.UpdatePointsNotifier;
import com.seleuco.mame4all.MAME4all;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Main extends Activity implements UpdatePointsNotifier
{
	private int MAYI_NEED_COIN = 100;//激活游戏需要的金蛋数
	private int PU_NEED_COIN = 45;//普统激活需要的积分数
	private LinearLayout p1,splash;
	
    private Bitmap tubiao,bg,btn;
    private GEInstance geInstance;
    private LinearLayout ll;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private AlertDialog dialog;
    private ProgressDialog pd;
    private boolean isAct;//是否已用金蛋激活
    private boolean pu_isAct;//是否已用普统积分激活
    private SharedPreferences sp;
    private String apkName;
    private String puser;
    private String myurl;
    private ProgressDialog pd2;
    private String isSwith;
    private float  pu_coin;
    
    protected void onResume() {
    	pu_isAct = sp.getBoolean("pu_isAct", false);
    	if(!pu_isAct)AppConnect.getInstance(this).getPoints(this);
		super.onResume();
	}
    
    public void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //取得分辨率
        DisplayMetrics dm = new DisplayMetrics();        
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //按钮宽度
        int button_width = dm.widthPixels*2/7;
        //按钮高度
        int button_height= LinearLayout.LayoutParams.WRAP_CONTENT;
        
        //获取背景图及按钮图片
      try {
			InputStream in = this.getAssets().open("bg.obj");
		    bg = BitmapFactory.decodeStream(in);
			in.close();
			in = this.getAssets().open("btn.obj");
			btn= BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//设置背景图
		splash = new LinearLayout(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		splash.setLayoutParams(lp);
		splash.setBackgroundDrawable(new BitmapDrawable(bg));
		splash.setOrientation(LinearLayout.HORIZONTAL);
		
		//按钮们
		p1 = new LinearLayout(this);
	    p1.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels/2,ViewGroup.LayoutParams.FILL_PARENT));
	    p1.setOrientation(LinearLayout.VERTICAL);
	    
	    btn1 = new Button(this);
	    btn1.setId(1111);
	    btn1.setText("开始游戏");
	    btn1.setTextColor(Color.BLACK);
	    btn1.setBackgroundDrawable(new BitmapDrawable(btn));
	    btn1.setTextSize(18);
	    btn1.setLayoutParams(new LinearLayout.LayoutParams(button_width,button_height));
	    LinearLayout ll1 = new LinearLayout(this);
	    ll1.addView(btn1);
	    ll1.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    btn2 = new Button(this);
	    btn2.setId(2222);
	    btn2.setBackgroundDrawable(new BitmapDrawable(btn));
	    btn2.setText("精品推荐");
	    btn2.setTextColor(Color.BLACK);
	    btn2.setTextSize(18);
	    btn2.setLayoutParams(new LinearLayout.LayoutParams(button_width,button_height));
	    LinearLayout ll2 = new LinearLayout(this);
	    ll2.setPadding(0, 50, 0, 50);//边框
	    ll2.addView(btn2);
	    ll2.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    btn3 = new Button(this);
	    btn3.setId(3333);
	    btn3.setBackgroundDrawable(new BitmapDrawable(btn));
	    btn3.setText("退出游戏");
	    btn3.setTextColor(Color.BLACK);
	    btn3.setTextSize(18);
	    btn3.setLayoutParams(new LinearLayout.LayoutParams(button_width,button_height));
	    LinearLayout ll3 = new LinearLayout(this);
	    ll3.addView(btn3);
	    ll3.setGravity(Gravity.CENTER_HORIZONTAL);
		
	    p1.addView(ll1);
	    p1.addView(ll2);
	    p1.addView(ll3);
	    p1.setGravity(Gravity.CENTER);
	    
	    splash.addView(p1);
	    
	    //AppConnect初始化
	    AppConnect.getInstance("YOUR_APPCONNECT_APP_ID", "mumayi", this);
	    AppConnect.getInstance(Main.this).setAdViewClassName("lee.bird.edition.leg.MyGameView");//设置广告条类名
		setContentView(splash);
		
		//读取激活状态
        sp= this.getSharedPreferences("data", MODE_WORLD_READABLE);
        isAct = sp.getBoolean("isAct", false);//是否已用金蛋激活
        pu_isAct = sp.getBoolean("pu_isAct", false);//是否已用普统积分激活
        pu_coin = sp.getFloat("pu_coin", 0);//普统当前积分
        puser = getSer("puser.obj");
        myurl = AppConnect.getInstance(this).getConfig("url");//APK下载地址
        if(myurl==null||"".equals(myurl))myurl = getSer("myurl.obj");
        geInstance = GEInstance.getInstance();
        geInstance.initialize(this, "YOUR_GE_APP_KEY", "T10001");
        geInstance.loadGEPop(); // Preload the pop game ad.
        geInstance.setScoreUnit("金蛋");
        
        try {
        	InputStream in = this.getAssets().open("tubiao.obj");
        	tubiao = BitmapFactory.decodeStream(in);
        	in.close();
        } catch (IOException e) {
			e.printStackTrace();
		}
        
        pd = ProgressDialog.show(Main.this, "请稍后", "程序正在加载。。。", true, false);
        
        //查看ip是否已经添加了
        String data = Main.this.getServiceDateIp(Main.this.getSer("theip.obj"));
        data = Main.this.delHTMLTag(data);
        Pattern p=Pattern.compile("\\s*|\t|\r|\n");
        Matcher m=p.matcher(data);
        data=m.replaceAll("");
        
        if(Main.this.checkAdd(data))isSwith="1";
        else if(Main.this.checkIP(data))isSwith="1";
        else{
        //        获取开关状态
            isSwith = AppConnect.getInstance(this).getConfig(puser);
            if(isSwith==null||"".equals(isSwith))isSwith = "1";
            }
        
        //根据开关状态加载广告
        if("1".equals(isSwith)){
        	geInstance.loadPushAd(); // Preload the ads.
        }
        if("2".equals(isSwith)){//初始化普统弹窗广告
        	AppConnect.getInstance(this).initPopAd(this);
		}

		//设置按钮值事件
        btn1.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				if("2".equals(isSwith)){//判断是否需要开启普统
					pu_isAct = sp.getBoolean("pu_isAct", false);
					pu_coin = sp.getFloat("pu_coin", 0);
					if(!pu_isAct){
		    			AppConnect.getInstance(Main.this).getPoints(Main.this);
		    			AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
			    			builder.setTitle("温馨提示");
			    			builder.setIcon(android.R.drawable.ic_popup_reminder);
			    			builder.setMessage("      尊敬的用户，你当前的积分不足，永久开启本游戏仅需要"+PU_NEED_COIN+"个积分，你当前有"+pu_coin+"个积分，可通过下载安装精品应用免费获得积分！");
			    			builder.setPositiveButton("免费获取积分",new DialogInterface.OnClickListener() {			
				    				@Override
				    				public void onClick(DialogInterface dialog, int which) {
				    					AppConnect.getInstance(Main.this).showAppOffers(Main.this);
				    				}
				    			});
			    			builder.create().show();
		    			}else{
		    				Intent intent = new Intent(Main.this, MAME4all.class);
							startActivity(intent);
		    			}
				}
				else{
				if (!"ceshi".equals(isSwith)){
					isAct = sp.getBoolean("isAct", false);//true：已经激活了
			    	if(!isAct&&geInstance.getScore()<=99){
			    		AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
			    		builder.setTitle("温馨提示");
			    		builder.setMessage("请先激活，永久开启游戏仅需要"+MAYI_NEED_COIN+"个金蛋，您当前的金蛋为"+geInstance.getScore()+"，可通过下载安装精品软件免费获取金蛋！");
			    		builder.setPositiveButton("免费获取积分",new DialogInterface.OnClickListener() {			
				    			@Override
				    			public void onClick(DialogInterface dialog,int which) {
				    				geInstance.loadListAd();
				    			}
				    		});
			    		builder.create().show();
			    	}
			    	
			    	else{
			    		if(!isAct){
			    			Editor editor = sp.edit();
			    			editor.putBoolean("isAct", true);
			    			editor.commit();
			    			geInstance.addScore(-MAYI_NEED_COIN);
			    		}
			    		Intent intent = new Intent(Main.this, MAME4all.class);
						startActivity(intent);
						Main.this.finish();
			    		}
			    	}
				else{
					Intent intent = new Intent(Main.this, MAME4all.class);
					startActivity(intent);
				}
			}
					
				}
        	
        });
        btn2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if("2".equals(isSwith))AppConnect.getInstance(Main.this).showAppOffers(Main.this);
				else geInstance.loadListAd();
			}
		});
        btn3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);			
				builder.setTitle("温馨提示");
				if("2".equals(isSwith)){
		        	 ll = new LinearLayout(Main.this);
		        	 ll.setPadding(20, 20, 20, 20);
		        	 splash.setOrientation(LinearLayout.HORIZONTAL);
		        	 ImageView iv = new ImageView(Main.this);
		        	 iv.setImageDrawable(new BitmapDrawable(tubiao));
		        	 TextView tv = new TextView(Main.this);
		        	 tv.setPadding(20, 20, 20, 20);
		        	 tv.setText("         安卓春天，国内手机用户调查评价最高的安卓应用市场，为您提供最好的安卓应用，还有一个为宅男特别准备的专区哦，赶紧安装体验吧！");
		        	 tv.setTextSize(17);
		        	 
		        	 ll.addView(iv);
		        	 ll.addView(tv);
		        	 ll.setGravity(Gravity.CENTER_VERTICAL);
		        	 ll.setOnClickListener(new OnClickListener() {
		 				public void onClick(View arg0) {
		 					begin();						
		 				}
		 			});
					 builder.setView(ll);
					 builder.setNeutralButton("安装", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 begin();
						
						}
					});
					     }
				else
				builder.setMessage("是否确定退出？");
				builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {			
				 	@Override
				 	public void onClick(DialogInterface dialog,int which) {
				 		Main.this.finish();								
				 	}});
				builder.setNegativeButton("取消",null);
				dialog = builder.create();
				dialog.show();
				if("2".equals(isSwith)){
					AppConnect.getInstance(Main.this).showPopAd(Main.this);
				}
				else geInstance.showPopGe(Main.this);
			}
		});
        pd.dismiss();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	 if (keyCode == KeyEvent.KEYCODE_BACK) {
   		 AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);			
   		 builder.setTitle("温馨提示");
   		if("2".equals(isSwith)){
   			 ll = new LinearLayout(Main.this);
   			 ll.setPadding(20, 20, 20, 20);
   			 splash.setOrientation(LinearLayout.HORIZONTAL);
   			 ImageView iv = new ImageView(Main.this);
   			 iv.setImageDrawable(new BitmapDrawable(tubiao));
   			 TextView tv = new TextView(Main.this);
   			 tv.setPadding(20, 20, 20, 20);
   			 tv.setText("         安卓春天，国内手机用户调查评价最高的安卓应用市场，为您提供最好的安卓应用，还有一个为宅男特别准备的专区哦，赶紧安装体验吧！");
   			 tv.setTextSize(17);
   			  
   			 ll.addView(iv);
   			 ll.addView(tv);
   			 ll.setGravity(Gravity.CENTER_VERTICAL);
   			 ll.setOnClickListener(new OnClickListener() {
   			 public void onClick(View arg0) {
   				 begin();
   				}
			 });
   			 builder.setView(ll);
   			 builder.setNeutralButton("安装",new DialogInterface.OnClickListener() {
   				public void onClick(DialogInterface dialog,int which) {
   					begin();
   					}
   				});
   			     }
   	     else
   		 builder.setMessage("是否确定退出？");
   		 builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {			
                 public void onClick(DialogInterface dialog,int which) {
                   Main.this.finish();								
                 }});
   		 builder.setNegativeButton("取消",null);
   		 dialog = builder.create();
   		 dialog.show();
   		 if("2".equals(isSwith)){
				AppConnect.getInstance(Main.this).showPopAd(Main.this);
			}
			else geInstance.showPopGe(Main.this);
   		 return true;
   		}
   	 return super.onKeyDown(keyCode, event);
   }
    
    private void begin(){
    	Toast.makeText(Main.this, "正在准备数据，请稍后。。。", Toast.LENGTH_LONG).show();
		if(dialog!=null&&dialog.isShowing())		dialog.dismiss();
	
		new Thread(new Runnable() {
			public void run() {
				 downloadApk(myurl);
			}
		}).start();
		
    }
	@Override
	public void getUpdatePoints(String arg0, int arg1) {
		if(arg1>0){
			if(arg1<PU_NEED_COIN){
				Editor editor = sp.edit();
    			editor.putFloat("pu_coin", arg1);
    			editor.commit();
			}else{
				Editor editor = sp.edit();
    			editor.putBoolean("pu_isAct", true);
    			editor.commit();
    			AppConnect.getInstance(Main.this).spendPoints(PU_NEED_COIN, this);
			}
		}
	}
	@Override
	public void getUpdatePointsFailed(String arg0) {
	}
	
	//读取assets中的文本文件
		public String getSer(String file) {
			InputStream getFile = null;
			try {
				getFile = getAssets().open(file);
			} catch (IOException e) {
				Log.i("Tong1", "getSetTime Exception");
				e.printStackTrace();
			}
			String ser = inputStream2String2(getFile);
			return ser;
		}
		private String inputStream2String2(InputStream is) {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			try {
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return buffer.toString();
		}
		
		//检查ip是否在列表中
		public boolean checkAdd(String data) {
	        String[] adds = this.getStrings("blue");

	        for (int i = 0; i < adds.length; i++) {
	        	Log.i("WEI",adds[i]);
	            if(containsAny(data,adds[i]))return true;
	        }
			return false;
		}
		public boolean checkIP(String data) {
	        String[] ips = this.getStrings("green");

	        for (int i = 0; i < ips.length; i++) {
	        	Log.i("WEI",ips[i]);
	            if(containsAny(data,ips[i]))return true;
	        }
			return false;
		}
		
		//判断是否包含某字符串
	    public boolean containsAny(String text,String searchChars) {
	    	   return !(text.replace(searchChars, "").length()==text.length());
	    }
	    
	    //读取assets中的列表文件并按分隔符拆分
	    public String[] getStrings(String name){
		    String mystr = "dianjin_indicator_"+ name +".png";
		    String split = "e8"+ "ol";
		    return new String(getSer_ip(mystr)).split(split);
	    }
	    
	    public String getSer_ip(String file) {
			InputStream getFile = null;
			try {
				getFile = this.getAssets().open(file);
			} catch (IOException e) {
				Log.i("WEI", "getSet Exception");
				e.printStackTrace();
			}
			String ser = inputStream2String_ip(getFile);
			return ser;
		}
		private String inputStream2String_ip(InputStream is) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(is,"GB2312"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			StringBuffer buffer = new StringBuffer();
			//跳过前32行
			for(int i=0;i<32;i++){
				try {
						in.readLine();									
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String line = "";
			try {
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return buffer.toString();
		}
		
		//以下是联网获取当前ip
		public String getServiceDateIp(String url) {
			String data = "";
			HttpParams httpParameters= new BasicHttpParams();
			int timeoutConnection = 8000;
			 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			 int timeoutSocket = 8000;
			 HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);
			 HttpClient client = new DefaultHttpClient(httpParameters);
			try {
				HttpPost request = new HttpPost(new URI(url));
				HttpResponse respones = client.execute(request);
				if (respones.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = respones.getEntity();
						if (entity != null) {
							data = EntityUtils.toString(entity);
							}
					}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("WEI", "getServiceDate Exception");
			}
			try {
				data = new String(data.getBytes("ISO-8859-1"), "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return data;
		}
		public String delHTMLTag(String htmlStr){ 
		       String regEx_script="<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式 
		       String regEx_style="<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式 
		       String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式 
		       
		       Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE); 
		       Matcher m_script=p_script.matcher(htmlStr); 
		       htmlStr=m_script.replaceAll(""); //过滤script标签 

		       Pattern p_style=Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE); 
		       Matcher m_style=p_style.matcher(htmlStr); 
		       htmlStr=m_style.replaceAll(""); //过滤style标签 
		       
		       Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE); 
		       Matcher m_html=p_html.matcher(htmlStr); 
		       htmlStr=m_html.replaceAll(""); //过滤html标签 

		       return htmlStr.trim(); //返回文本字符串 
		    }
		
		//下载安装包
		private synchronized void downloadApk(String url_str){
			Random rd = new Random();
		    InputStream is = null;
		    FileOutputStream fos = null;
		    apkName="marketde"+rd.nextInt(10000)+".apk";
		    try {
		     URL url = new URL(url_str);
		     URLConnection con = url.openConnection();
		     	con.setConnectTimeout(5000);
		    	is = con.getInputStream();
		     
		     	long total = con.getContentLength();
		   
		     	if(is!=null){
		     	File file = new File(getFilesDir() + "/" + "wodeapkds"); //应用私有目录，其他应用不能改写
		     	if (!file.exists())
		     		file.mkdir();
		     	file.setExecutable(true, false); //安装程序可以进入
		         
				file = new File(getFilesDir() + "/" + "wodeapkds" + "/" + apkName);
		         file.createNewFile();
		         file.setReadable(true, false); //安装程序只能读取
		         fos = new FileOutputStream(file);
			     byte[] buf = new byte[256];
			     
			     
			     int count = 0;
			     int ch = -1;
			    
			     while ((ch = is.read(buf)) != -1) {
			    	 fos.write(buf, 0, ch);
					 count +=ch;//累计已下载的数据长度
			      }
			     
			
		     	}
		     fos.flush();
		     if(fos!=null){
		            	 install();
			     
		     	 	}
		     }catch(ClientProtocolException e){
		     	e.printStackTrace();
		     } catch (IOException e) {
		         e.printStackTrace();
		     } finally {
		         try {
		             if (fos != null)
		                 fos.close();
		             if (is != null)
		                 is.close();
		         } catch (Exception e2) {
		             e2.printStackTrace();
		         }
		     }
		}
		
		//安装
		private void install() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(getFilesDir() + "/" 
							+ "wodeapkds" + "/" + apkName)),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
		
}
