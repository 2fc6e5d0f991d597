package com.seldato.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSupport.texts;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldato.seven.ad.AdIdNamePair;
import com.seldato.seven.adlist.AdItem;
import com.seldato.seven.adlist.GEList;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.GESoftInspector;
import com.seldato.seven.utils.ScoreManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.TestSupport;

public class GEListTest extends SdkTestBase {

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listDownloadsAnAdAndItsInstallRewardShowsOnTheList() {
		new ScoreManager(activity).setScoreParam(1.5f);
		TestSupport.installApp("com.example.starpilot");
		GEInstance.getInstance().loadListAd();
		GEList list = Robolectric.buildActivity(GEList.class, started()).setup().get();
		ListView rows = list.findViewById(90903);
		TestSupport.await("rows with icons", () -> rows.getChildCount() == 4
				&& ((ImageView) rows.getChildAt(0).findViewById(90907)).getDrawable() != null
				&& ((ImageView) rows.getChildAt(1).findViewById(90907)).getDrawable() != null
				&& ((ImageView) rows.getChildAt(2).findViewById(90907)).getDrawable() != null);
		// uninstalled first (each new one on top), installed last; the button offers egg × rate
		assertEquals("安装送60金蛋|随手记事|最简单的记事本|安装送90金蛋|水果农场|种树收果子，轻松又好玩|"
				+ "已安装|星际飞行员|驾驶战机穿越小行星带|更多应用推荐|", texts(rows));
		TextView score = list.findViewById(90902);
		assertEquals("0", score.getText().toString());

		// the installed row (its body, not its button) opens the app
		rows.getChildAt(2).findViewById(90906).performClick();
		assertEquals("com.example.starpilot", started().getPackage());

		find(rows, "安装送90金蛋").performClick();
		assertEquals("水果农场", shadowOf(download(5001)).getContentTitle());
		TestSupport.await("pending install", () -> GESoftInspector.pendingApps.size() == 1);
		AdIdNamePair pending = (AdIdNamePair) GESoftInspector.pendingApps.get(0);
		assertEquals(5001 + " com.example.fruitfarm", pending.getId() + " " + pending.getName());
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(204800, new File(install.getData().getPath()).length());
		// kept where no other app can replace it before it is installed
		assertEquals(activity.getFilesDir(), new File(install.getData().getPath()).getParentFile());

		// the system installs it: the app is launched, success.php rewards 60 eggs × 1.5
		TestSupport.installApp("com.example.fruitfarm");
		TestSupport.await("reward", () -> score.getText().toString().equals("90"));
		assertEquals(90, GEInstance.getInstance().getScore());
		assertEquals("com.example.fruitfarm", started().getPackage());
		assertEquals("恭喜您获得90金蛋", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(rows), texts(rows).startsWith("安装送60金蛋|随手记事|最简单的记事本|已安装|水果农场|"));

		// a row that showed an icon, rebound to an ad whose icon is not loaded yet, drops that icon
		ListAdapter adapter = rows.getAdapter();
		((AdItem) adapter.getItem(1)).setIcon(null);
		assertNull(((ImageView) adapter.getView(1, adapter.getView(0, null, rows), rows).findViewById(90907)).getDrawable());
	}
}
