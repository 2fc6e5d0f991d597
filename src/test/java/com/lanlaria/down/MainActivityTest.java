package com.lanlaria.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jiuqi.deyue.iodk.R;
import com.lanlaria.service.DownService;
import com.lanlaria.util.DownConfig;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import standin.StandInServer;
import standin.TestSupport;

/** The demo screen: start a named download, follow it in the log and progress views; clear the queue. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private DownService service;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		service = TestSupport.bindDownService();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int count(String part) {
		return text(R.id.menu_options).split(part, -1).length - 1;
	}

	private void start(String name) {
		((EditText) activity.findViewById(R.id.menu_vkey_A)).setText(name);
		((EditText) activity.findViewById(R.id.menu_vkey_Y)).setText("demo");
		activity.findViewById(R.id.menu_vkey_B).performClick();
	}

	@Test
	public void startDownloadsTheNamedAppInSegmentsAndChecksIt() throws Exception {
		start("1001");
		TestSupport.await("下载完成", () -> text(R.id.menu_options).contains("demo1001 下载完成"));
		assertTrue(text(R.id.menu_options).contains("demo1001 成功加入下载队列\ndemo1001 被分配到到 0 下载空间"));
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.menu_vkey_SELECT);
		// 1572864 bytes is 1.5 MB, which the size view shows as 1.50M/1.50M.
		assertEquals(1572864, bar.getMax());
		assertEquals(1572864, bar.getProgress());
		assertTrue(text(R.id.menu_vkeys).endsWith("1.50M/1.50M"));
		// One ranged request per segment, so three recorded ranges mean three segments.
		assertEquals(3, StandInServer.ranges.size());
		byte[] served = new URL("http://apk.market.example/1001.apk").openStream().readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(new File(DownConfig.SAVE_DIR, "1001_demo1001demo1001").toPath()));
	}

	@Test
	public void clearQueueDropsQueuedTasksAndStopsRunningOnes() {
		// The nonzero slow value keeps the first three downloads running, so the fourth is still
		// queued when the queue is cleared.
		StandInServer.slow = 500;
		for (String name : new String[] { "1002", "2001", "1003", "1001" }) {
			start(name);
		}
		TestSupport.await("three slots busy", () -> count("被分配到到") == 3);
		activity.findViewById(R.id.menu_vkey_MENU).performClick();
		StandInServer.slow = 0;
		// Four pauses are expected: the three running downloads and the queued one, which reports
		// slot -1 because it never got a slot.
		TestSupport.await("four tasks stopped", () -> count("暂停下载元素") == 4 && !service.isBusy());
		assertTrue(text(R.id.menu_options).contains("-1 号下载空间，暂停下载元素：demo1001"));
		assertEquals(3, count("被分配到到"));
		assertFalse(text(R.id.menu_options).contains("下载完成"));
	}

	@Test
	public void clicksAreIgnoredOnceTheServiceIsLost() {
		// Simulates the system dropping the service; after that, both buttons must leave the log
		// empty.
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		activity.findViewById(R.id.menu_vkey_MENU).performClick();
		start("1001");
		assertEquals("", text(R.id.menu_options));
	}

	@Test
	public void theOptionsMenuIsBuilt() {
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}
}
