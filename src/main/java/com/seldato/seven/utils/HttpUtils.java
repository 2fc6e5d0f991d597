/*
 * Helpers shared by the download and ad code. They look up resource ids by name, make two
 * form-encoded POST calls with Apache HttpClient, and post toasts to the UI handler. Both POST
 * helpers send a token from MayiKeyManager. postForm reports every failure as the string "Null",
 * while postWithHeaders lets IOException propagate.
 */
package com.seldato.seven.utils;

import android.content.Context;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.main.GEInstance;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

/**
 * http post 交互
 *
 */
public class HttpUtils {

	/**
	 * 使用反射机制
	 * @param context
	 * @param className
	 * @param res_name
	 * @return
	 */
	public static int getResourceId(Context context, String className, String res_name){
		int tmp_id = 0;
		try {
			// Loads the app's generated R inner class by reflection, for example R$layout, so no
			// compile-time R reference is needed. For a static field, field.get ignores its
			// argument. A missing class or field leaves the result at 0.
			Class mClass = Class.forName(context.getPackageName()+ ".R$" + className);
			Field field = mClass.getField(res_name);
			tmp_id = Integer.parseInt(field.get(field.getName()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp_id;
	}
	

	/**
	 * post
	 * 
	 * @param postUrl
	 * @return
	 */
	public static String postForm(final Context context, final String postUrl, final String paramName, final String param) {
		String result = "";
		String key = "";
		String getParamName = "";
		String getParam = "";
		// A null or blank name becomes an empty name, and the value is then also set to empty. The
		// request still carries one pair plus the token.
		getParamName = paramName != null && !paramName.trim().equals("") ? paramName : "";
		getParam = param != null && !getParamName.trim().equals("") ? param : "";
		key = MayiKeyManager.getInstance(context, "").getKey();
		// 创建httpPost
		HttpPost httpPost = new HttpPost(postUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(getParamName, getParam));
		params.add(new BasicNameValuePair("token", key));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			MobileLogger.error("GEInstance:", "postJson:UnsupportedEncodingException");
			return "Null";
		}
		
		HttpResponse httpResponse = null;
		DefaultHttpClient client = new DefaultHttpClient();
		// post请求
		try {
			httpResponse = client.execute(httpPost);
			
		} catch (Exception e) {
			e.printStackTrace();
			MobileLogger.error("GEInstance:", "postJson:ClientProtocolException");
			return "Null";
		}
		// Only status 200 counts as success. Any other status shuts down the connection manager
		// and returns "Null".
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		MobileLogger.debug("GEUtils", postUrl + "      statusCode = "+statusCode);
		if (statusCode == 200) {
			String entitys = "";
			try {
				entitys = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				MobileLogger.error("GEInstance:", "postJson:ParseException");
				return "Null";
			} finally {
				// The client is shut down whether or not reading the body failed.
				client.getConnectionManager().shutdown();
			}
			MobileLogger.error("GEInstance:", entitys);
			result = entitys;
		}
		else {
			MobileLogger.error("GEInstance", postUrl + "      statusCode = "+statusCode);
			client.getConnectionManager().shutdown();
			return "Null";
		}
		return result;
	}
	
	public static void showToast(final Context c, final String msg) {
		// The toast is built later, when GEInstance.uiHandler runs the ToastShower, not on the
		// calling thread.
		GEInstance.uiHandler.post(new ToastShower(c, msg));
	}
	
	public static String postWithHeaders(Context context, String url, String name, String value) throws IOException {
		HttpPost post = null;
        
        	HttpClient client = new DefaultHttpClient();
            post = new HttpPost(url);
            
            // This empty parameter set is applied to the request with setParams further down.
            BasicHttpParams httpParams = new BasicHttpParams();
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String spKey = MayiKeyManager.getInstance(context, "").getKey();
            String spAppId = AdConfig.sdkVersion;
            String spAppSid = AdConfig.imei;
            String macAddress = AdConfig.macAddress;
            
            // The token, version code, IMEI and Wi-Fi MAC from AdConfig are sent as form fields in
            // the body, not as HTTP headers.
            params.add(new BasicNameValuePair("token", spKey));
            params.add(new BasicNameValuePair("xversioncode", spAppId));
            params.add(new BasicNameValuePair("ximei", spAppSid));
            params.add(new BasicNameValuePair("xwifimac", macAddress));
            
            UrlEncodedFormEntity uefEntity;
			uefEntity = new UrlEncodedFormEntity(params,"UTF-8");
			post.setEntity(uefEntity);  
            
        	post.setParams(httpParams);
        	
            HttpResponse response = client.execute(post);
            
          // The body is returned as text. Network or encoding failures surface as IOException to
          // the caller.
          if (response != null ) {  
            String returnInfo = EntityUtils.toString(response.getEntity());
            client.getConnectionManager().shutdown();
            return returnInfo;
          } else {
              return null;
          } 
	}
}
