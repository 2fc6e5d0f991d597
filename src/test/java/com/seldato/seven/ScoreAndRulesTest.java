/*
 * Checks SDK rules that lie outside its views: where the score is stored, that failed or
 * status-zero replies change nothing, and where the reward key file lives. It also checks that an
 * empty counter file or an app without a launcher still earns a reward, and that a download in
 * progress is not started twice. fetch starts a UrlCheckTask the way an ad click does. finish
 * waits for the chained AsyncTasks and the work they post before any assertion reads the views.
 * Server behaviour is switched per test through StandInServer.failing and StandInServer.slow.
 */
package com.seldato.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.ad.AdIdNamePair;
import com.seldato.seven.adinfo.GEDumutipleInfo;
import com.seldato.seven.adinfo.GESingleInfo;
import com.seldato.seven.adlist.GEList;
import com.seldato.seven.interstitial.InterstitialAd;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.mini.MiniAd;
import com.seldato.seven.utils.GEFileUtil;
import com.seldato.seven.utils.GESoftInspector;
import com.seldato.seven.utils.MayiKeyManager;
import com.seldato.seven.utils.UrlCheckTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.TestSupport;

public class ScoreAndRulesTest extends SdkTestBase {

	private UrlCheckTask fetch(int appid, String packageName, String title) {
		UrlCheckTask task = new UrlCheckTask(activity, null, title, "", "http://apkegg.example/apk/" + packageName + ".apk",
				packageName, appid);
		task.execute();
		return task;
	}

	/** Waits for the last of the AsyncTasks (they run one after another), then for the threads they start. */
	private static void finish(AsyncTask<?, ?, ?> last) throws InterruptedException {
		TestSupport.await("replies", () -> last.getStatus() == AsyncTask.Status.FINISHED);
		// After the sleep, idling the main looper runs whatever those threads posted, so the views
		// are updated before the assertions.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scoreIsKeptInPreferencesAndOnExternalStorage() throws Exception {
		File copy = new File(Environment.getExternalStorageDirectory(), "system/android/data/bird.edition.leg/gescore.mobile7");
		GEInstance.getInstance().addScore(30);
		assertEquals(30, activity.getSharedPreferences("spname", 0).getInt("score", -1));
		// The external copy holds the score as plain decimal text.
		assertEquals("30", new String(Files.readAllBytes(copy.toPath())));
		// preferences lost: the copy brings the score back
		activity.getSharedPreferences("spname", 0).edit().putInt("score", 0).commit();
		// The preference now reads 0 but getScore still returns 30, so the score is recovered from
		// the external copy.
		assertEquals(30, GEInstance.getInstance().getScore());
		// never below zero
		GEInstance.getInstance().addScore(-100);
		// Adding -100 to 30 would give -70. The score is stored as 0 instead, both in the
		// preferences and in the copy.
		assertEquals(0, GEInstance.getInstance().getScore());
		assertEquals("0", new String(Files.readAllBytes(copy.toPath())));
	}

	@Test
	public void failedRepliesLeaveEveryViewAsItWas() throws Exception {
		GEInstance.getInstance().loadGEPop();
		TestSupport.await("pop ad", () -> GEInstance.listenerManager.getSingleInfo() != null);
		// The pop info loaded before the failure is kept, so the later loadGEPop can be shown not
		// to replace it.
		GESingleInfo pop = GEInstance.listenerManager.getSingleInfo();
		StandInServer.failing.add("api.example"); // every reply is "Null" now
		GEInstance.getInstance().loadListAd();
		// The list opens from the intent that loadListAd started.
		GEList list = Robolectric.buildActivity(GEList.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		GEInstance.getInstance().loadPushAd();
		GEInstance.getInstance().loadGEPop();
		LinearLayout banner = new LinearLayout(activity);
		new InterstitialAd(activity, 0, 1, banner).execute();
		LinearLayout bar = new LinearLayout(activity);
		new MiniAd(activity, 0, 1, bar, Color.WHITE, Color.BLACK).execute();
		new GEDumutipleInfo(activity, 3).useNormalScreen(true).execute();
		// This fetch is started last. Because the tasks run one after another, its finishing means
		// every earlier request has been answered.
		finish(fetch(101, "com.example.fruitfarm", "水果农场"));

		// The view with id 90904 is hidden and the list stays empty after the "Null" reply.
		assertEquals(View.GONE, list.findViewById(90904).getVisibility());
		assertEquals(0, ((ListView) list.findViewById(90903)).getChildCount());
		assertSame(pop, GEInstance.listenerManager.getSingleInfo());
		assertEquals(0, banner.getChildCount());
		// MiniAd adds its flipper before the reply arrives, so the bar has one child whose own
		// children are none.
		assertEquals(0, ((ViewFlipper) bar.getChildAt(0)).getChildCount());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void statusZeroRepliesChangeNothing() throws Exception {
		LinearLayout banner = new LinearLayout(activity);
		new InterstitialAd(activity, 3, 1, banner).execute();
		LinearLayout bar = new LinearLayout(activity);
		new MiniAd(activity, 3, 1, bar, Color.WHITE, Color.BLACK).execute();
		// The reply for appid 999 refuses the download with a toast and posts no notification.
		finish(fetch(999, "com.example.unknown", "未知"));
		assertEquals(0, banner.getChildCount());
		assertEquals(0, ((ViewFlipper) bar.getChildAt(0)).getChildCount());
		assertEquals("此设备已安装过此应用", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// an install whose did the server never issued (or already rewarded) earns nothing
		GESoftInspector.pendingApps.add(new AdIdNamePair(5001, "com.example.notepad"));
		TestSupport.installApp("com.example.notepad");
		// The reward request is answered with a refusal toast, and the score stays at 0.
		TestSupport.await("refusal", () -> "此下载已领取过奖励".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, GEInstance.getInstance().getScore());
	}

	@Test
	public void rewardKeyIsKeptInTheAppsOwnFolder() throws Exception {
		// Clears the static singleton through reflection, so getInstance builds a new one and has
		// to write the key file again.
		Field instance = MayiKeyManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // as on the app's first start
		MayiKeyManager keys = MayiKeyManager.getInstance(activity.getApplicationContext(), "");
		keys.refreshKey();
		assertEquals(keys.getKey(), new String(Files.readAllBytes(new File(activity.getFilesDir(), "ini.dat").toPath())));
		// Nothing is written to the matching path on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "system/android/data/acme/ini.dat").exists());
	}

	@Test
	public void emptyCounterFileAndAppWithoutLauncherStillDownloadAndReward() throws Exception {
		File counter = new File(GEFileUtil.MOBILE_CACHE_PATH, GEFileUtil.MOBILEA);
		counter.getParentFile().mkdirs();
		Files.write(counter.toPath(), new byte[0]); // a failed write left it empty
		fetch(103, "com.example.notepad", "随手记事");
		// Only the download notification is awaited here; the test does not check its title.
		download(5001);
		TestSupport.await("pending install", () -> GESoftInspector.pendingApps.size() == 1);
		// an app with no launcher activity: nothing to open, the install is still reported and rewarded
		TestSupport.installApp("com.example.notepad", false);
		TestSupport.await("reward", () -> GEInstance.getInstance().getScore() > 0);
		// Removes the file this test created.
		counter.delete();
	}

	@Test
	public void downloadInProgressIsNotStartedTwice() {
		// Slowed replies keep the first downloads running while the repeated fetch arrives.
		StandInServer.slow = 200;
		fetch(101, "com.example.fruitfarm", "水果农场");
		download(5001);
		// a second app at the same time (DownService keeps only the last task's listener)
		fetch(103, "com.example.notepad", "随手记事");
		download(5002);
		// A repeat fetch for 水果农场 while it is still downloading. It must be refused, so no
		// notification with the next did, 5003, appears.
		fetch(101, "com.example.fruitfarm", "水果农场");
		TestSupport.await("refusal", () -> "水果农场正在下载中。。".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(nm).getNotification(5003));

		// once both are downloaded, neither counts as in progress
		StandInServer.slow = 0;
		TestSupport.await("both downloaded", () -> GESoftInspector.pendingApps.size() == 2);
		// Once both downloads are pending installs, AdConfig.cachedList is empty, which means
		// neither one is still marked as in progress.
		assertTrue(AdConfig.cachedList.toString(), AdConfig.cachedList.isEmpty());
	}
}
