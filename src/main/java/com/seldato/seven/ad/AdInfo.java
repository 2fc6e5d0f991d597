/*
 * Holds one ad's fields exactly as given. Its only behavior, open, passes the logo, title,
 * recommend text, download address, package name and appid to a new UrlCheckTask and executes it.
 */
package com.seldato.seven.ad;

import android.content.Context;
import android.graphics.Bitmap;

import com.seldato.seven.utils.UrlCheckTask;

/**
 * 插屏、文字广告中的一条广告
 */
public class AdInfo {
	private int appid;
	private int linktype;
	private String download;
	private String title;
	private String recommend;
	private Bitmap logo;
	private String packagename;

	public AdInfo(int appid, int linktype, String download, String title,
			String recommend, Bitmap logo, String packagename) {
		this.appid = appid;
		this.linktype = linktype;
		this.download = download;
		this.title = title;
		this.recommend = recommend;
		this.logo = logo;
		this.packagename = packagename;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 下载此广告的应用
	 */
	public void open(Context context) {
		// A new task is created on every call, so each open starts its own check.
		new UrlCheckTask(context, logo, title, recommend, download,
				packagename, appid).execute();
	}
}
