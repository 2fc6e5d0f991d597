/*
 * Row data for the ad list. The constructor turns the int install flag into a boolean, and
 * afterwards only installed and icon can change. According to the field comments, egg holds the
 * server's sendtype text and ratio holds the server's egg count, so these two field names do not
 * match the server's names.
 */
package com.seldato.seven.adlist;

import android.graphics.Bitmap;

/**
 * 广告列表中的一项
 */
public class AdItem {
	private boolean installed;
	private int appId;
	private String downloadUrl;
	private Bitmap icon;
	private String title;
	private String recommend;
	/*** 按钮上的赠送说明（服务器的sendtype） ***/
	private String egg;
	private String unit;
	/*** 赠送的金蛋数（服务器的egg） ***/
	private int ratio;
	private String packageName;
	private String iconUrl;

	public AdItem(int install, int appId, String downloadUrl, Bitmap icon,
			String title, String recommend, String egg, String unit,
			int ratio, String packageName, String iconUrl) {
		// Any nonzero value counts as installed: install 2 gives true, and 0 gives false.
		this.installed = install != 0;
		this.appId = appId;
		this.downloadUrl = downloadUrl;
		this.icon = icon;
		this.title = title;
		this.recommend = recommend;
		this.egg = egg;
		this.unit = unit;
		this.ratio = ratio;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public int getAppId() {
		return appId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public Bitmap getIconBitmap() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getEgg() {
		return egg;
	}

	public String getUnit() {
		return unit;
	}

	public int getRatio() {
		return ratio;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
