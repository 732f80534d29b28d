/*
 * Starts the app's launcher activity under Robolectric, lets queued main-thread work run, then
 * lists the visible app-defined views and saves a PNG of the window. start drives the activity and
 * hands the window's decor view to print, which walks the view tree recursively.
 */
package com.priritro.stamp.draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a device would: the launcher activity that the manifest
 * names, window focus, the splash timer. Prints what the screen then shows and writes it to
 * target/start.png. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager resolves the launcher activity from the manifest; if none is
		// declared, the launch intent is null and the next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch)) {
			controller.setup().windowFocusChanged(true);
			// Runs main-looper tasks posted with delays of up to six seconds of simulated time, so
			// timed screen changes happen before the view tree is read.
			ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
			View screen = controller.get().getWindow().getDecorView();
			System.out.println("The screen of " + launcher.getSimpleName() + " shows:");
			print(screen, "  ");
			// Uses the size from layout during setup.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start.png");
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view also hides its whole subtree from the listing.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// App resource IDs carry package byte 0x7f in their top eight bits: 0x7f080012 >>> 24 is
		// 0x7f, while a framework ID such as 0x01020002 gives 0x01 and is skipped.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " ("
					+ view.getClass().getSimpleName() + ")" + text);
		}
		// Children keep the same indent, so the output is a flat list.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
