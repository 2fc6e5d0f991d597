/*
 * Runs in the background before an app download. It asks the server for a download ID (`did`) for
 * `appId`, and when the ID is non-zero it starts a `DownloadTask` with the stored app details.
 * `doInBackground` calls `runCheck`, which calls `fetchDid`, which calls `parseDid`. The task's
 * Boolean result is always true.
 */
package com.seldato.seven.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.seldato.seven.ad.AdConfig;

import org.json.JSONObject;

public class UrlCheckTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private Bitmap bitmap = null;
    private String packageName, appName, appVersion, iconUrl;
    private int appId;

    public UrlCheckTask(Context context, Bitmap bitmap, String packageName,
                        String appName, String appVersion, String iconUrl, int appId) {
        super();
        this.context = context;
        this.bitmap = bitmap;
        this.packageName = packageName;
        this.appName = appName;
        this.appVersion = appVersion;
        this.iconUrl = iconUrl;
        this.appId = appId;
    }

    private int fetchDid(int appId) {
        // The request carries the app ID and the shared `AdConfig.queryParams`.
        String urlAddition = "down.php?" + "appid=" + appId + "&" + AdConfig.queryParams;

        String assetData = HttpUtils.postForm(this.context,
                AdConfig.baseUrl + urlAddition, null, null);

        return parseDid(assetData);
    }

    private int parseDid(String assetData) {
        int did = 0;
        try {
            if (assetData.equals("Null")) {
                throw new Exception("\u670d\u52a1\u5668\u8fd4\u56de\u7684\u5b57\u7b26\u4e32\u4e3a\u7a7a >content:"
                        + assetData);
            } else {

                JSONObject jsonObject = new JSONObject(assetData);
                int status = jsonObject.getInt("status");
                // Any status other than 1 shows a toast and leaves `did` at 0. A parse error is
                // logged and also gives 0.
                if (status != 1) {
                    HttpUtils.showToast(this.context, "\u6b64\u8bbe\u5907\u5df2\u5b89\u88c5\u8fc7\u6b64\u5e94\u7528");
                } else {
                    did = jsonObject.getInt("did");
                }
            }
        } catch (Exception e) {
            MobileLogger.debug("GEAsyncUrlChecker", e.toString());
        }
        return did;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return runCheck(voids);
    }

    @Override
    protected void onPostExecute(Boolean t) {
        finishCheck(t);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Boolean runCheck(Void... vs) {
        int did = fetchDid(appId);
        // A `did` of 0 means the check failed, so no download starts. The background result is
        // still true.
        if (did != 0) {
            DownloadTask task = new DownloadTask(context, packageName,
                    appName, appVersion, bitmap, iconUrl, did);
            task.start();
        }
        return true;
    }

    protected void finishCheck(Boolean result) {
        super.onPostExecute(result);
    }
}
