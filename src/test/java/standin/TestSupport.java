package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaria.service.DownService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests do in the system's place: bind the download service, install an app, wait for work. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Creates DownService and hands its binder to the next bindService, as the system does. */
	public static DownService bindDownService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, DownService.class);
		DownService service = Robolectric.buildService(DownService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownService.class),
				service.onBind(intent));
		return service;
	}

	/** Installs an app with a launcher activity and broadcasts PACKAGE_ADDED for it. */
	public static void installApp(String packageName) {
		installApp(packageName, true);
	}

	/** Installs an app, with or without a launcher activity, and broadcasts PACKAGE_ADDED for it. */
	public static void installApp(String packageName, boolean launcher) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			try {
				shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		// Robolectric registers manifest receivers by action only, so an intent with data is handed over here
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
			receiver.onReceive(app, added);
		}
	}

	/** Texts of a view tree, each followed by '|'. */
	public static String texts(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
