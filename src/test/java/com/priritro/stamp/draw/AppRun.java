package com.priritro.stamp.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the app started from Menu1Activity as a device starts it, the screens it
 * asks for started in turn, and a finger on the views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public abstract class AppRun {
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	private final Set<ActivityController<?>> covered = new HashSet<>();

	@After
	public void closeScreens() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			if (covered.contains(controllers.get(i)))
				shown(controllers.get(i), true);
			controllers.get(i).close();
		}
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The app as it starts, with its splash up. */
	protected ActivityController<Menu1Activity> launchMenu() {
		return show(Robolectric.buildActivity(Menu1Activity.class));
	}

	/** The menu, once its splash is gone. */
	protected ActivityController<Menu1Activity> startMenu() {
		ActivityController<Menu1Activity> menu = launchMenu();
		idle(5000);
		return menu;
	}

	/** Canvas drawing or photo doodle from the menu. */
	protected ActivityController<FingerDrawActivity> openDrawing(ActivityController<Menu1Activity> menu, int button) {
		click(menu.get(), button);
		return follow(menu, FingerDrawActivity.class);
	}

	protected static DrawMyView canvas(ActivityController<FingerDrawActivity> draw) {
		return (DrawMyView) draw.get().findViewById(R.id.drawMyView1);
	}

	/** Saves through the save button and its confirm table, back to the screen below. */
	protected void save(ActivityController<FingerDrawActivity> draw, int saveButton, ActivityController<?> below) {
		click(draw.get(), saveButton);
		click(draw.get(), R.id.btnDrawFinish);
		back(draw, below);
	}

	/** The album from the menu. */
	protected ActivityController<AlbumActivity> openAlbum(ActivityController<Menu1Activity> menu) {
		click(menu.get(), R.id.btnPhotoAlbum);
		return follow(menu, AlbumActivity.class);
	}

	/** A finger on an album cell, held as long as the grid takes to see a click. */
	protected static void tapCell(ActivityController<AlbumActivity> album, int cell) {
		GridView grid = (GridView) album.get().findViewById(R.id.gridView1);
		View view = grid.getChildAt(cell);
		tap(grid, view.getLeft() + 10, view.getTop() + 10);
		idle(200);
	}

	/** Taps an album cell and lets the replay unpack and draw the whole drawing. */
	protected ActivityController<GuessActivity> openReplay(ActivityController<AlbumActivity> album, int cell) {
		tapCell(album, cell);
		ActivityController<GuessActivity> guess = follow(album, GuessActivity.class);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(GuessActivity.class.getName()))
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
		idle(1000);
		return guess;
	}

	/**
	 * Starts the screen that from asked for last, as the system would: from pauses, the new one
	 * comes up, from stops.
	 */
	protected <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		from.pause();
		shown(from, false);
		ActivityController<T> next = show(Robolectric.buildActivity(type, intent));
		from.stop();
		return next;
	}

	/** Leaves a screen that has finished, back to the one below it. */
	protected void back(ActivityController<?> from, ActivityController<?> to) {
		from.pause();
		shown(to, true);
		to.restart().resume();
		gone(from);
		idle(500);
	}

	/** A screen that has finished and is no longer seen. */
	protected void gone(ActivityController<?> finished) {
		if (covered.contains(finished))
			shown(finished, true);
		finished.stop().destroy();
		controllers.remove(finished);
	}

	/**
	 * A covered screen's window leaves the window manager until it shows again, so that, as on a
	 * device, the window on top does not lay it out anew.
	 */
	private void shown(ActivityController<?> controller, boolean shown) {
		if (shown)
			covered.remove(controller);
		else
			covered.add(controller);
		Activity activity = controller.get();
		View decor = activity.getWindow().getDecorView();
		if (shown)
			activity.getWindowManager().addView(decor, activity.getWindow().getAttributes());
		else
			activity.getWindowManager().removeViewImmediate(decor);
	}

	private <T extends Activity> ActivityController<T> show(ActivityController<T> controller) {
		controllers.add(controller);
		controller.setup();
		idle(0);
		controller.windowFocusChanged(true);
		idle(1000);
		return controller;
	}

	/** A file where the app keeps the folder name, so that nothing can be written in it. */
	protected static void blockFolder(String name) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		assertTrue(folder.createNewFile());
	}

	/** How many rows the query finds. */
	protected static int count(String sql, String... args) {
		Cursor cursor = DataBaseHelper.dbn.rawQuery(sql, args);
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	protected static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(500);
	}

	/** Presses a button of the dialog on top. */
	protected static void answer(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		idle(500);
	}

	protected static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger from the first point through the others, in steps of 10 px. */
	protected static void drag(View view, float... xy) {
		touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			float x0 = xy[i - 2], y0 = xy[i - 1];
			int steps = (int) Math.max(1, Math.hypot(xy[i] - x0, xy[i + 1] - y0) / 10);
			for (int s = 1; s <= steps; s++)
				touch(view, MotionEvent.ACTION_MOVE, x0 + (xy[i] - x0) * s / steps, y0 + (xy[i + 1] - y0) * s / steps);
		}
		touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** A finger at (x, y) of the view, delivered through its window as a device delivers it. */
	private static void touch(View view, int action, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
		idle(20);
		// A device draws a frame after each touch; Robolectric's window has no surface to draw on.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
