/*
 * Drives each ad surface of the SDK against the server that SdkTestBase starts: the push
 * notification, the pop dialog, the multi-app dialog, the interstitial banner and the mini text
 * bar. For each one it checks what is shown and that clicking the download control ends in a
 * download notification. Loading is asynchronous, so every test waits with TestSupport.await
 * before it reads views through texts. Each test finds the control by its text and then waits for
 * notification 5001 through the base class's download helper.
 */
package com.seldato.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSupport.texts;

import android.app.Dialog;
import android.app.Notification;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.seldato.seven.adinfo.GEDumutipleInfo;
import com.seldato.seven.adlist.GEList;
import com.seldato.seven.adpush.GELaunchNotify;
import com.seldato.seven.adpush.PushTask;
import com.seldato.seven.interstitial.InterstitialAd;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.mini.MiniAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.TestSupport;

public class AdViewsTest extends SdkTestBase {

	/**
	 * Waits until a dialog has been shown and returns the most recent one. Tests that open a
	 * second dialog read ShadowDialog directly, because this wait would already pass on the first
	 * dialog.
	 */
	private static Dialog dialog() {
		TestSupport.await("dialog", () -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void pushAdNotificationOpensItsDetailsWhoseButtonDownloads() {
		new PushTask(activity).execute();
		// PushTask posts its notification under id 101, so the wait and the lookup both use that
		// id.
		TestSupport.await("push notification", () -> shadowOf(nm).getNotification(101) != null);
		Notification push = shadowOf(nm).getNotification(101);
		assertEquals("水果农场", shadowOf(push).getContentTitle());
		// Rebuilds the activity the notification would launch, from the intent saved in its
		// PendingIntent; that activity opens the details dialog.
		Robolectric.buildActivity(GELaunchNotify.class, shadowOf(push.contentIntent).getSavedIntent()).setup();
		View details = dialog().getWindow().getDecorView();
		String shown = texts(details);
		assertTrue(shown, shown.contains("|免费下载|水果农场 V1.2.0|大小：|") && shown.contains("|种树收果子，轻松又好玩|内容简介|经营一座自己的水果农场"));
		// The download notification uses the did as its id, which is 5001 for the first download
		// in a test.
		find(details, "免费下载").performClick();
		assertEquals("水果农场", shadowOf(download(5001)).getContentTitle());

		// an image type other than 1 or 2 shows the details without screenshots
		Robolectric.buildActivity(GELaunchNotify.class, shadowOf(push.contentIntent).getSavedIntent().putExtra("imageType", "3")).setup();
		// The plain != details check proves a new dialog was built, rather than the first one
		// still being the latest.
		View plain = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(plain), plain != details && texts(plain).contains("|免费下载|水果农场 V1.2.0|"));
	}

	@Test
	public void popDialogButtonDownloads() {
		GEInstance.getInstance().loadGEPop();
		TestSupport.await("pop ad", () -> GEInstance.listenerManager.getSingleInfo() != null);
		// showPopGe is called only after listenerManager holds the loaded info, because the dialog
		// is built from that info.
		GEInstance.getInstance().showPopGe(activity);
		View pop = dialog().getWindow().getDecorView();
		assertTrue(texts(pop), texts(pop).contains("|免费下载|水果农场 V1.2.0|"));
		find(pop, "免费下载").performClick();
		assertEquals("水果农场", shadowOf(download(5001)).getContentTitle());

		// an image type other than 1 or 2 shows the dialog without screenshots
		GEInstance.listenerManager.getSingleInfo().setImageType("3");
		// The info object was changed in place, so this second dialog is built with imageType "3".
		GEInstance.getInstance().showPopGe(activity);
		View plain = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(plain), plain != pop && texts(plain).contains("|免费下载|水果农场 V1.2.0|"));
	}

	@Test
	public void multiAppDialogRowDownloads() {
		new GEDumutipleInfo(activity, 2).useNormalScreen(true).execute();
		// The list is the first child of the dialog's custom frame. Its rows arrive
		// asynchronously, hence the wait for two children.
		ListView rows = (ListView) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
		TestSupport.await("rows", () -> rows.getChildCount() == 2);
		assertEquals("水果农场|种树收果子，轻松又好玩|星际飞行员|驾驶战机穿越小行星带|", texts(rows));
		((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		// The click was on the second row, so the download is for 星际飞行员, yet it still gets did
		// 5001 as this test's first download.
		assertEquals("星际飞行员", shadowOf(download(5001)).getContentTitle());
	}

	@Test
	public void interstitialFillsAndOpensTheShownAdOrTheList() {
		LinearLayout banner = new LinearLayout(activity);
		new InterstitialAd(activity, 0, 1, banner).execute();
		// The banner holds one ViewFlipper whose three children are the loaded ads.
		TestSupport.await("banners", () -> banner.getChildCount() == 1 && ((ViewFlipper) banner.getChildAt(0)).getChildCount() == 3);
		// isOpenList decides what a click does: true starts GEList, false downloads the ad
		// currently shown, which is the first one, 水果农场.
		GEInstance.isOpenList = true;
		banner.getChildAt(0).performClick();
		assertEquals(GEList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		GEInstance.isOpenList = false;
		banner.getChildAt(0).performClick();
		assertEquals("水果农场", shadowOf(download(5001)).getContentTitle());
	}

	@Test
	public void miniFillsWithTextRowsAndOpensTheShownAd() {
		LinearLayout bar = new LinearLayout(activity);
		new MiniAd(activity, 0, 1, bar, Color.WHITE, Color.BLACK).execute();
		TestSupport.await("text rows", () -> bar.getChildCount() == 1 && ((ViewFlipper) bar.getChildAt(0)).getChildCount() == 3);
		// Each row's text starts with a space, and the rows follow the server's ad order.
		assertEquals(" 种树收果子，轻松又好玩| 驾驶战机穿越小行星带| 最简单的记事本|", texts(bar));
		bar.getChildAt(0).performClick();
		assertEquals("水果农场", shadowOf(download(5001)).getContentTitle());
	}
}
