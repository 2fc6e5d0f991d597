/*
 * Background task that requests one page of recommended apps and hands the body to parseAdList,
 * which sends items to ResultHandler as it goes. Around the fetch it sends 2 to show the progress
 * bar, then 1 to hide it and, on success, 0 to refresh the list.
 */
package com.seldato.seven.adlist;

import android.os.AsyncTask;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.utils.HttpUtils;

// 应用推荐类型
// 用于获得推荐的应用列表

class RecommendTask extends AsyncTask {
	final GEList owner;

	RecommendTask(GEList list) {
		super();
		owner = list;
	}

	protected Boolean fetch(Void args[]) {
		// With pageIndex 0 the URL is AdConfig.baseUrl, then adrecommend.php?page=0&, then
		// AdConfig.queryParams.
		String params = "page=" + owner.pageIndex;
		String url = (new StringBuilder()).append(AdConfig.baseUrl)
				.append("adrecommend.php?").append(params).append("&")
				.append(AdConfig.queryParams).toString();
		String content = HttpUtils.postForm(owner, url, null, null);
		return Boolean.valueOf(owner.parseAdList(content));
	}

	protected void onLoaded(Boolean result) {
		owner.isLoaded = true;
		owner.sendWhat(1);
		if (result.booleanValue())
			owner.sendWhat(0);
	}

	protected void onProgress(Void values[]) {
		super.onProgressUpdate(values);
	}

	@Override
	protected Object doInBackground(Object params[]) {
		return fetch((Void[]) params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoaded((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.sendWhat(2);
	}

	@Override
	protected void onProgressUpdate(Object values[]) {
		onProgress((Void[]) values);
	}
}
