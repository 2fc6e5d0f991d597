/*
 * Lazily created singleton. Its post method URL-encodes the names[i]=values[i] pairs as UTF-8,
 * joins them with '&', sends them as a form body and returns the whole response decoded as UTF-8.
 */
package com.lanlaria.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * http请求工具类
 */
public class HttpHelper {

	private static HttpHelper instance = null;

	public static synchronized HttpHelper getInstance() {

		if (instance == null) {

			instance = new HttpHelper();
		}

		return instance;
	}

	/**
	 * 以表单方式 POST 参数 (names[i]=values[i])，返回服务器的应答内容
	 */
	public String post(String url, String[] names, String[] values) throws IOException {

		StringBuilder form = new StringBuilder();

		// Pairs are matched by index, so values needs at least as many entries as names. For names
		// {a, b} and values {1, 2}, the body is a=1&b=2.
		for (int i = 0; i < names.length; i++) {

			if (i > 0) {

				form.append('&');
			}

			form.append(URLEncoder.encode(names[i], "UTF-8") + "="
					+ URLEncoder.encode(values[i], "UTF-8"));
		}

		HttpURLConnection conn = NetworkUtils.openConnection(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();

		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;

		while ((len = in.read(buffer)) != -1) {

			body.write(buffer, 0, len);
		}

		in.close();
		return body.toString("UTF-8");
	}
}
