/*
 * Listens for package installs and credits the user when the installed app matches one registered
 * in `pendingApps`. `onReceive` finds the match, stores its package name and `did` in fields, and
 * starts a thread on this same object. `run` then launches the app and reports the install to the
 * server. `handleResponse` converts the returned count into score, or reports failure to the
 * listener.
 */
package com.seldato.seven.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.ad.AdIdNamePair;
import com.seldato.seven.main.GEInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 安装下载广播监听类
 *
 */
public class GESoftInspector extends BroadcastReceiver implements Runnable {
    private Context context = null;
    /**
     * Raw list of `AdIdNamePair` entries shared across receivers. Entries are matched by package
     * name, ignoring case, and each match is removed so an install is credited once.
     */
    public static List pendingApps = new ArrayList();
    String packageName = null;
    private int pendingDid;
    private ScoreManager eggStore = null;

    private int handleResponse(String content) {
        JSONObject jsonObject;
        try {
            if (content.equals("Null") || content.trim().length() <= 0
                    || content == null)
                throw new Exception("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a content:" + content);
            jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                int egg = jsonObject.getInt("egg");
                // The server count is multiplied by the score rate and truncated: 7 with a rate of
                // 1.5 gives 10.
                int totalGold = (int) (egg * getEggRate());
                eggStore.addScore(totalGold);
                /* 清除缓存中已安装的软件条目 */
                AdConfig.cachedList.remove(packageName);
                // The listener is notified on the main thread through a `Handler` on the main
                // looper, because `run` executes on a worker thread.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new ListenerNotifier(this, egg));

            } else {
                String message = jsonObject.getString("message");
                if (null != GEInstance.listenerManager) {
                    GEInstance.listenerManager.onFailure(message);
                }
                GEFileUtil.getInstance().recordData(GEFileUtil.MOBILED);
            }
            /* 安装条目全部处理完毕 重置通知 ID为 49999 */
            if (pendingApps.size() == 0) {
                // Once no installs are pending, the stored notification ID goes back to its base
                // value of 49999.
                resetNotifyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("analysisJsonException");
        }
        return 0;
    }

    private void resetNotifyId() {
        context.getSharedPreferences("spname", Context.MODE_PRIVATE).edit().putInt("geNotifyID", 49999).commit();
    }

    final float getEggRate() {
        return eggStore.getScoreParam();
    }

    private void logMessage(String msg) {
        if (GEInstance.isOpenTest)
            MobileLogger.debug("GESoftInspector", msg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        eggStore = new ScoreManager(context);
        String action = intent.getAction();
        if (action.equals("android.intent.action.PACKAGE_ADDED")) { // 接收安装广播
            // The data string has the form "package:<name>". `substring(8)` removes the
            // 8-character prefix.
            packageName = intent.getDataString();
            /* 去掉 "package:" 前缀 */
            this.packageName = packageName.substring(8);

            /* 检索待处理列表中与该包名匹配的条目 */
            for (int i = 0; i < pendingApps.size(); i++) {
                AdIdNamePair pair = (AdIdNamePair) pendingApps.get(i);
                if (pair.getName().equalsIgnoreCase(this.packageName)) {
                    // `pendingDid` and `packageName` are set here, before the thread starts,
                    // because `run` reads them from this same instance.
                    this.pendingDid = pair.getId();
                    pendingApps.remove(i);
                    new Thread(this).start();
                    break;
                }
            }
        }
    }

    @Override
    public void run() {
        // 启动已安装的应用
        new Intent();
        // Apps with no launcher activity return null and are not started. The report to the server
        // still happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) // 没有启动界面的应用不启动
            context.startActivity(intent);

        logMessage("did=" + this.pendingDid);
        // The request carries the pending `did`, `do=1` and the shared `AdConfig.queryParams`.
        String urlAddition = "success.php?" + "did=" + this.pendingDid + "&do=1&" + AdConfig.queryParams;
        String status = HttpUtils.postForm(this.context, AdConfig.baseUrl + urlAddition, "", "");
        handleResponse(status);
        /* 记录安装成功的次数 */
        GEFileUtil.getInstance().recordData(GEFileUtil.MOBILEB);
        /* 清除缓存中已下载的软件条目 */
        AdConfig.cachedList.remove(packageName);
    }
}
