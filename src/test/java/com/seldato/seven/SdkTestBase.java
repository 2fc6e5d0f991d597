package com.seldato.seven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaria.service.DownService;
import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.GESoftInspector;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.TestSupport;


/** The SDK as an app joins it: stand-in server up, download service bound, GEInstance initialized on an Activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected Activity activity;
	protected NotificationManager nm;
	private DownService service;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		service = TestSupport.bindDownService();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GEInstance.getInstance().initialize(activity, "YOUR_GE_APP_KEY", "T10001");
		GEInstance.getInstance().setScoreUnit("金蛋");
		nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// a download left running would post to the next test's looper
		TestSupport.await("downloads ended", () -> !service.isBusy());
		StandInServer.stop();
		AdConfig.cachedList.clear();
		GESoftInspector.pendingApps.clear();
		GEInstance.isOpenList = false;
	}

	/** The first view in the tree showing this text. */
	protected static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the download notification that DownloadTask posts when DownService queues the task (id: the did). */
	protected Notification download(int did) {
		TestSupport.await("download notification " + did, () -> shadowOf(nm).getNotification(did) != null);
		return shadowOf(nm).getNotification(did);
	}
}
