/*
 * Tests the game's start activity Main. It covers the start screen, the start button locked behind
 * a score and the two ways to unlock it, the recommendation and quit buttons, and the helpers for
 * address and page text. Main's branch depends on the online parameter "kaiguan" set through
 * AppConnect.setConfig. Left unset, it gives the ad SDK path with GEList and an egg score; set to
 * "2", it gives the offer-wall path with AppConnect points. Buttons are reached by the ids 1111,
 * 2222 and 3333. tearDown resets the points and the parameter, so each test starts in the default
 * mode.
 */
package lee.bird.edition.leg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSupport.texts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jiandaocheat.AppConnect;
import com.jiandaocheat.UpdatePointsNotifier;
import com.seldato.seven.ad.AdIdNamePair;
import com.seldato.seven.adlist.GEList;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.GESoftInspector;
import com.seldato.seven.utils.UrlCheckTask;
import com.seleuco.mame4all.MAME4all;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() throws Exception {
		// The server is started before any Main is built, so its requests at startup get replies.
		StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		AppConnect.setPoints(0);
		// Setting the parameter to null restores the default mode for the next test.
		AppConnect.setConfig("kaiguan", null);
	}

	private static ActivityController<Main> controller() {
		return Robolectric.buildActivity(Main.class).setup();
	}

	private static Main start() {
		return controller().get();
	}

	private static void click(Main main, int id) {
		main.findViewById(id).performClick();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The last dialog shown with this message. */
	private static AlertDialog dialog(String message) {
		// The loop keeps overwriting found, so the last matching dialog wins; null comes back if
		// none matches.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the handlers the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String nextStarted(Main main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Returns null when nothing was started, or when the intent names no component, as with a
		// package-only launch.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void startShowsTheSplashAndPostsThePushAd() {
		Main main = start();
		String texts = texts(main.getWindow().getDecorView());
		assertTrue(texts, texts.contains("开始游戏|") && texts.contains("精品推荐|") && texts.contains("退出游戏|"));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// mode "1" (no online parameter, address on no list) loads the push ad
		TestSupport.await("push notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		assertNotNull(shadowOf(nm).getNotification(101));
	}

	@Test
	public void startGameIsLockedUntilInstallRewardsBringHundredEggs() {
		Main main = start();
		click(main, 1111);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("您当前的金蛋为0"));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(GEList.class.getName(), nextStarted(main));

		// earn eggs the way the SDK rewards them: download, install, success reported by the ad server
		TestSupport.bindDownService();
		String[][] ads = { { "101", "com.example.fruitfarm" }, { "102", "com.example.starpilot" } };
		for (String[] ad : ads) {
			int before = GEInstance.getInstance().getScore();
			new UrlCheckTask(main, null, "app", "recommend", "http://apkegg.example/apk/" + ad[1] + ".apk", ad[1],
					Integer.parseInt(ad[0])).execute();
			// Each ad goes through the same steps: wait until its download is a pending install,
			// install it, then wait for the score to rise above its earlier value.
			TestSupport.await("download of " + ad[1], () -> pendingHas(ad[1]));
			TestSupport.installApp(ad[1]);
			TestSupport.await("reward for " + ad[1], () -> GEInstance.getInstance().getScore() > before);
		}
		// The two install rewards together bring the score to 110.
		assertEquals(110, GEInstance.getInstance().getScore());
		// The empty loop drains the started-intent queue, so the next nextStarted sees only what
		// the start button launches.
		while (nextStarted(main) != null) {
			// drops the install and launch intents of the rewarded apps
		}

		click(main, 1111);
		assertEquals(MAME4all.class.getName(), nextStarted(main));
		// Starting the game costs 100 eggs, leaving 10 of the 110, and sets isAct before Main
		// finishes.
		assertEquals(10, GEInstance.getInstance().getScore());
		assertTrue(main.getSharedPreferences("data", 0).getBoolean("isAct", false));
		assertTrue(main.isFinishing());
	}

	private static boolean pendingHas(String packageName) {
		for (Object pair : GESoftInspector.pendingApps) {
			if (((AdIdNamePair) pair).getName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void modeTwoAsksForOfferWallPoints() {
		AppConnect.setConfig("kaiguan", "2");
		Main main = start();
		click(main, 1111);
		// In mode "2" the dialog shows the AppConnect points as a float, 0.0. Its positive button
		// opens the offer wall instead of starting an activity.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("你当前有0.0个积分"));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("showAppOffers", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(main));
	}

	@Test
	public void recommendedAppsOpenTheListOrTheOfferWall() {
		Main main = start();
		click(main, 2222);
		assertEquals(GEList.class.getName(), nextStarted(main));

		AppConnect.setConfig("kaiguan", "2");
		// A fresh Main is built so that it starts with the new parameter.
		main = start();
		click(main, 2222);
		assertEquals("showAppOffers", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(main));
	}

	@Test
	public void quitAndBackAskFirstAndShowThePopAd() {
		Main main = start();
		// The pop ad must be loaded first, so that quitting shows it beside the confirmation.
		TestSupport.await("pop ad", () -> GEInstance.listenerManager.getSingleInfo() != null);
		click(main, 3333);
		AlertDialog confirm = dialog("是否确定退出？");
		Dialog pop = ShadowDialog.getLatestDialog();
		// The pop ad is the latest dialog, not the confirmation, and both are showing at once.
		assertTrue(confirm.isShowing() && pop != confirm && pop.isShowing());
		assertTrue(texts(pop.getWindow().getDecorView()).contains("水果农场"));
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		// The back key is consumed and opens a new confirmation dialog instead of reusing the
		// first one.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog("是否确定退出？") != confirm);
		press(dialog("是否确定退出？"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void quitInModeTwoInstallsTheMarket() {
		AppConnect.setConfig("kaiguan", "2");
		Main main = start();
		click(main, 3333);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("安卓春天"));
		// The neutral button downloads the market app named in the dialog.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		// kept where no other app can replace it before it is installed
		File dir = new File(main.getFilesDir(), "wodeapkds");
		// Exactly one file of 98304 bytes must appear in files/wodeapkds before the install intent
		// is checked.
		TestSupport.await("market apk", () -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() == 98304);
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda hand the intent it polled back to the test.
		TestSupport.await("install intent", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(dir.listFiles()[0].getPath(), install[0].getData().getPath());
	}

	@Test
	public void offerWallPointsAreStoredOrUnlockTheGame() {
		AppConnect.setPoints(30);
		ActivityController<Main> controller = controller();
		SharedPreferences sp = controller.get().getSharedPreferences("data", 0);
		// At start, 30 points are stored as pu_coin, which is not enough to set pu_isAct.
		assertEquals(30f, sp.getFloat("pu_coin", 0), 0);
		assertFalse(sp.getBoolean("pu_isAct", false));

		AppConnect.setPoints(50);
		// Pausing and resuming makes Main read the points again; with 50 points it unlocks the
		// game.
		controller.pause().resume();
		assertTrue(sp.getBoolean("pu_isAct", false));
		int[] left = new int[1];
		AppConnect.getInstance(controller.get()).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePoints(String unit, int points) {
				left[0] = points;
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		// After the unlock, getPoints reports 5 of the 50 points left.
		assertEquals(5, left[0]);
	}

	@Test
	public void addressListsAndPageText() {
		Main main = start();
		assertTrue(main.checkIP("您的IP是：[202.96.1.7]来自：上海电信"));
		// Both checks return false for the loopback address reported as a local network.
		assertFalse(main.checkIP("您的IP是：[127.0.0.1]来自：本机局域网"));
		assertTrue(main.checkAdd("您的IP是：[10.1.1.1]来自：北京联通"));
		assertFalse(main.checkAdd("您的IP是：[127.0.0.1]来自：本机局域网"));
		// delHTMLTag removes style and script blocks together with their content, even when a tag
		// is in upper case. It also strips every other tag, so only the paragraph text is left.
		assertEquals("IP 1.2.3.4", main.delHTMLTag(
				"<html><style>p{color:red}</style><SCRIPT type=x>var a='<b>';</SCRIPT><p>IP 1.2.3.4</p></html>"));
	}
}
