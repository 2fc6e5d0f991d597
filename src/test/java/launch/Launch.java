/*
 * Opens a chosen activity under Robolectric for inspection, not as an assertion. It prints what
 * the activity shows and saves a screenshot. The server runs for the whole call and is stopped in
 * finally, even if the activity fails to start.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.TestSupport;

/**
 * The start command (see README): starts the activity named by -Dactivity under Robolectric, with the
 * stand-in server running, prints what it shows (texts of its views and of an open dialog, and the
 * notifications posted) and saves a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Without -Dactivity this launches lee.bird.edition.leg.Main.
		String name = System.getProperty("activity", "lee.bird.edition.leg.Main");
		StandInServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The download service is bound before the activity starts, so any download it
			// triggers has a service to run on.
			TestSupport.bindDownService();
			Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Twenty-five rounds of 200 ms give background work about five seconds. The main
			// looper is idled each round so results posted to it reach the views.
			for (int i = 0; i < 25; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(200);
			}
			System.out.println("== " + name);
			print(activity.getWindow().getDecorView(), "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the latest dialog is printed, and only while it is still showing.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView(), "");
			}
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
			View root = activity.getWindow().getDecorView();
			// Drawing needs a laid-out view with a non-zero size, and NATIVE graphics mode makes
			// draw produce real pixels.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			// The file is named after the simple class name: lee.bird.edition.leg.Main becomes
			// target/Main.png. The target directory must already exist.
			File file = new File("target", name.substring(name.lastIndexOf('.') + 1) + ".png");
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screenshot: " + file);
		} finally {
			StandInServer.stop();
		}
	}

	private static void print(View view, String indent) {
		// Only TextViews with non-empty text are printed, indented two spaces for each level of
		// depth.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
