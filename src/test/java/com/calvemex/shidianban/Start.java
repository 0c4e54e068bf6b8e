/*
 * Follows the chain of started activities, beginning with the package's launch intent. Each
 * activity is built and resumed with the intent that opened it, and the main looper is idled. Its
 * content view tree is then printed with ids, bitmap sizes, animations and texts, followed by its
 * "update" and "game" log lines. The log is reset before the next started intent is taken, and the
 * loop ends when an activity starts nothing.
 */
package com.calvemex.shidianban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, run by the README's start command and kept out of the test run: does the device's part
 * under Robolectric (starts the manifest's launcher activity, then the one it opens) and prints what
 * each shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This is null when the manifest names no launcher activity, and then the loop never runs.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		while (intent != null) {
			System.out.println("Started " + intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			print(activity.findViewById(android.R.id.content), "  ");
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				if (item.tag.equals("update") || item.tag.equals("game")) {
					System.out.println("  native " + item.tag + ": " + item.msg);
				}
			}
			// Resetting the log means each activity prints only the native lines logged during its
			// own start.
			ShadowLog.reset();
			intent = shadowOf(activity).getNextStartedActivity();
			System.out.println(intent == null ? "It opens nothing." : "It opens " + intent.getComponent().getClassName());
		}
	}

	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Only ids above 0x7f000000 get a name; a view with no id (View.NO_ID is -1) never passes.
		if (view.getId() > 0x7f000000) {
			line.append(" @id/").append(view.getResources().getResourceEntryName(view.getId()));
		}
		line.append(picture(" background", view.getBackground()));
		if (view instanceof ImageView) {
			line.append(picture(" picture", ((ImageView) view).getDrawable()));
		}
		if (view.getAnimation() != null) {
			line.append(" turning (").append(view.getAnimation().getClass().getSimpleName()).append(")");
		}
		if (view instanceof TextView) {
			line.append(" text \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of children is printed two spaces further in.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String picture(String what, Drawable drawable) {
		// Anything that is not a BitmapDrawable, null included, adds nothing to the line.
		if (!(drawable instanceof BitmapDrawable)) {
			return "";
		}
		BitmapDrawable bitmap = (BitmapDrawable) drawable;
		// For example, a 12 by 8 background prints as " background 12x8".
		return what + " " + bitmap.getBitmap().getWidth() + "x" + bitmap.getBitmap().getHeight();
	}
}
