/*
 * Drives the app through Robolectric as a user would. Each test saves drawings from the menu with
 * saveDrawing, then opens the album and the replay through AppRun's helpers. It checks the album
 * grid, the rows in AppUID and IconPOS, the files on external storage and the pixels the replay
 * draws. The names and counts the tests expect assume no drawing has been saved before the test
 * starts, so drawings are numbered from pic1 in the order they are saved, and album cell 0 holds
 * the newest.
 */
package com.priritro.stamp.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The album and the replay, on drawings that the app saved. */
public class AlbumReplayTest extends AppRun {
	/**
	 * The colour of the fifth stamp at the points the tests probe.
	 */
	private static final int STAMP = 0xFF8E24AA;
	private ActivityController<Menu1Activity> menu;

	@Before
	public void startApp() {
		// Every test begins at the menu with the splash already gone.
		menu = startMenu();
	}

	/**
	 * Saves a drawing: a red stroke, a dot and the fifth stamp in the middle, on a picture if asked.
	 * Returns the script it saved.
	 */
	private String saveDrawing(boolean photo) {
		ActivityController<FingerDrawActivity> draw = openDrawing(menu, photo ? R.id.btnPhotoDoodle : R.id.btnCanvasDraw);
		// The photo button first asks for a picture; answering with an image URI stands in for the
		// gallery's reply.
		if (photo)
			shadowOf(draw.get()).receiveResult(shadowOf(draw.get()).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The pen the tests later read back as red at (120, 100), a point on the drag from (40,
		// 100) to (200, 100).
		click(draw.get(), R.id.ImageButtonP1);
		drag(canvas(draw), 40, 100, 200, 100);
		tap(canvas(draw), 250, 300);
		click(draw.get(), R.id.imgbtnIcon);
		GridView grid = (GridView) draw.get().findViewById(R.id.IcongridView1);
		// Position 4 is the fifth stamp. No cell view is passed, because the click listener only
		// needs the position.
		grid.performItemClick(null, 4, grid.getAdapter().getItemId(4));
		idle(500);
		// Read before saving, so the caller gets the script exactly as it was drawn.
		String script = globalC.WriStr.toString();
		save(draw, R.id.imageButton8, menu);
		return script;
	}

	private static GridView grid(ActivityController<AlbumActivity> album) {
		return (GridView) album.get().findViewById(R.id.gridView1);
	}

	private static MyView replayView(ActivityController<GuessActivity> guess) {
		return (MyView) guess.get().findViewById(R.id.myView1);
	}

	@Test
	public void albumShowsTheSavedDrawingsNewestFirstAndCloses() {
		SQLiteDatabase database = DataBaseHelper.dbn;
		saveDrawing(false);
		saveDrawing(false);
		ActivityController<AlbumActivity> album = openAlbum(menu);
		// Opening the album reuses the same database object instead of reopening it.
		assertSame(database, DataBaseHelper.dbn);
		assertEquals(2, grid(album).getAdapter().getCount());
		ActivityController<GuessActivity> guess = openReplay(album, 0);
		// Cell 0 is the newest drawing, the second one saved.
		assertEquals("pic2", globalC.curFilename);
		click(guess.get(), R.id.btnBrowseFinish);
		assertTrue(guess.get().isFinishing());
		// The finished replay leaves the album with both cells still there.
		back(guess, album);
		assertEquals(2, grid(album).getAdapter().getCount());
		click(album.get(), R.id.imgbtnClose);
		assertTrue(album.get().isFinishing());
	}

	@Test
	public void withMode0InTheSettingsATapOffersTheShareDialog() throws Exception {
		saveDrawing(false);
		click(menu.get(), R.id.btnPhotoAlbum);
		// Written after the album button is clicked but before the album is built, so the album
		// reads Mode 0 when it is created. A tap then offers sharing instead of the replay.
		menu.get().getSharedPreferences("Config", 0).edit().putInt("globalC_Mode", 0).commit();
		ActivityController<AlbumActivity> album = follow(menu, AlbumActivity.class);
		tapCell(album, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answer(R.id.ShareSend3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The started activity is a chooser, with the send intent carried in EXTRA_INTENT.
		Intent send = shadowOf(album.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.facebook.katana", send.getPackage());
		File shared = new File(Environment.getExternalStorageDirectory(), "StampDraw2/myShare.jpg");
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The shared copy is scaled to 240 px wide.
		assertEquals(240, BitmapFactory.decodeFile(shared.getPath()).getWidth());
		tapCell(album, 0);
		View other = ShadowDialog.getLatestDialog().findViewById(R.id.ShareSend5);
		View panel = other.getRootView();
		int[] at = new int[2];
		other.getLocationInWindow(at);
		assertTrue(other.isShown());
		// The button keeps its drawable's natural width and fits inside the panel.
		assertEquals(((ImageButton) other).getDrawable().getIntrinsicWidth(), other.getWidth());
		assertTrue(at[0] >= 0 && at[0] + other.getWidth() <= panel.getWidth());
		answer(R.id.ShareSend5);
		send = shadowOf(album.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// This button names no package, so any app may take the picture.
		assertNull(send.getPackage());
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		tapCell(album, 0);
		answer(R.id.ShaerDialogCancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cancel starts nothing.
		assertNull(shadowOf(album.get()).getNextStartedActivity());
		// With a file in place of the folder, the picture cannot be written, so sharing starts
		// nothing.
		blockFolder("StampDraw2");
		tapCell(album, 0);
		answer(R.id.ShareSend1);
		assertNull(shadowOf(album.get()).getNextStartedActivity());
	}

	@Test
	public void replayDrawsTheDrawingWithItsItemsAndPictureAndPausesOnATap() {
		saveDrawing(true);
		ActivityController<GuessActivity> guess = openReplay(openAlbum(menu), 0);
		GuessActivity replay = guess.get();
		MyView view = replayView(guess);
		// openReplay waits for the unpacking threads and idles, so the replay has already run to
		// its end.
		assertTrue(replay.finishflg);
		assertEquals(Color.RED, view.mBitmap.getPixel(120, 100));
		// The stamp lands 25 px below the middle of the replay area.
		assertEquals(STAMP, view.mBitmap.getPixel(view.getWidth() / 2, globalC.rHeight / 2 + 25));
		assertTrue(view.getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, replay.findViewById(R.id.imgReplay).getVisibility());

		// The speed starts at 20, so two presses step through 10 to 3, "Speed Slow".
		click(replay, R.id.btnPlaySpDw);
		click(replay, R.id.btnPlaySpDw);
		assertEquals("Speed Slow", ShadowToast.getTextOfLatestToast());
		// The first tap starts a replay and hides the replay mark.
		tap(view, 160, 150);
		assertEquals(View.GONE, replay.findViewById(R.id.imgReplay).getVisibility());
		idle(150);
		int line = replay.ParserIndex;
		// After 150 ms at the slowest speed the parser is part way through the script.
		assertTrue(line > 0 && line < replay.parser.length);
		tap(view, 160, 150);
		// A second tap pauses, and the script index then holds still for 2 s.
		assertTrue(replay.pauseflg);
		assertEquals(View.VISIBLE, replay.findViewById(R.id.imgReplay).getVisibility());
		line = replay.ParserIndex;
		idle(2000);
		assertEquals(line, replay.ParserIndex);
		tap(view, 160, 150);
		// A third tap resumes, and 10 s is enough to finish even at speed 3.
		idle(10000);
		assertTrue(replay.finishflg);
		assertEquals(STAMP, view.mBitmap.getPixel(view.getWidth() / 2, globalC.rHeight / 2 + 25));

		replay.findViewById(R.id.btnPlay).performClick();
		// Play clears the bitmap first, so the stroke's pixel reads transparent.
		assertEquals(0, view.mBitmap.getPixel(120, 100));
		idle(150);
		assertFalse(replay.finishflg);
		// Quick replay draws the whole script at once.
		click(replay, R.id.btnQuickReplay1);
		assertTrue(replay.finishflg);
		assertEquals(Color.RED, view.mBitmap.getPixel(120, 100));
	}

	@Test
	public void aReplayWithNoDrawingSelectedOpensAndReplaysNothing() {
		// Built with no intent from the album, so no drawing is chosen; play has nothing to draw
		// and reports finished at once.
		try (ActivityController<GuessActivity> guess = Robolectric.buildActivity(GuessActivity.class).setup()) {
			guess.windowFocusChanged(true);
			click(guess.get(), R.id.btnPlay);
			assertTrue(guess.get().finishflg);
		}
	}

	@Test
	public void speedButtonsStepThroughTheSpeeds() {
		saveDrawing(false);
		GuessActivity replay = openReplay(openAlbum(menu), 0).get();
		// From 20, each press goes up one step, 30, 60 and then 120, and a fourth press stays at
		// 120. The texts must match the toasts exactly.
		String[] up = { "Speed Mid 3", "Speed fast 1", "Speed Fast 2", "Speed Fast 2" };
		int[] upSpeeds = { 30, 60, 120, 120 };
		for (int i = 0; i < up.length; i++) {
			click(replay, R.id.btnPlaySpUp);
			assertEquals(up[i], ShadowToast.getTextOfLatestToast());
			assertEquals(upSpeeds[i], replay.speed);
		}
		// Down from 120 the steps are 60, 30, 20, 10 and 3, and 3 is the floor.
		String[] down = { "Speed Fast 1", "Speed Mid 3", "Speed Mid 2", "Speed Mid 1", "Speed Slow", "Speed Slow" };
		int[] downSpeeds = { 60, 30, 20, 10, 3, 3 };
		for (int i = 0; i < down.length; i++) {
			click(replay, R.id.btnPlaySpDw);
			assertEquals(down[i], ShadowToast.getTextOfLatestToast());
			assertEquals(downSpeeds[i], replay.speed);
		}
		assertEquals(0, replay.delay_num);
	}

	@Test
	public void deleteAsksThenRemovesTheDrawingItsItemsAndFiles() {
		saveDrawing(true);
		saveDrawing(false);
		ActivityController<AlbumActivity> album = openAlbum(menu);
		// Cell 1 is the older drawing, pic1, the one on a photo.
		ActivityController<GuessActivity> guess = openReplay(album, 1);
		assertEquals("pic1", globalC.curFilename);
		// The photo drawing keeps its background as pic1.alm beside the jpg it exported.
		File background = new File(globalC.mImgPath, "pic1.alm");
		File picture = new File(Environment.getExternalStorageDirectory(), "StampDraw2/pic1.jpg");
		assertTrue(background.exists() && picture.exists());
		click(guess.get(), R.id.btnDelete1);
		assertEquals(guess.get().getString(R.string.strsure2delete),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogTitle)).getText().toString());
		answer(R.id.btnDailogCancel);
		// Cancel keeps both drawings.
		assertEquals(2, count("SELECT _id FROM AppUID"));
		click(guess.get(), R.id.btnDelete1);
		answer(R.id.btnDialogYes);
		assertTrue(guess.get().isFinishing());
		assertEquals(1, count("SELECT _id FROM AppUID"));
		assertEquals(0, count("SELECT _id FROM IconPOS WHERE Filename = 'pic1'"));
		// The one IconPOS row left is pic2's stamp, since each saved drawing holds one stamp item.
		assertEquals(1, count("SELECT _id FROM IconPOS"));
		assertFalse(background.exists());
		assertFalse(picture.exists());
		back(guess, album);
		assertEquals(1, grid(album).getAdapter().getCount());
	}

	@Test
	public void shareFromTheReplayWritesTheFinishedPictureAndOffersIt() throws Exception {
		saveDrawing(false);
		ActivityController<GuessActivity> guess = openReplay(openAlbum(menu), 0);
		File picture = new File(Environment.getExternalStorageDirectory(), "StampDraw2/pic1.jpg");
		// Deleting the jpg first shows that share writes it anew, at the replay view's width.
		assertTrue(picture.delete());
		click(guess.get(), R.id.btnShare1);
		assertEquals(replayView(guess).getWidth(), BitmapFactory.decodeFile(picture.getPath()).getWidth());
		Intent chooser = shadowOf(guess.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		blockFolder("StampDraw2");
		click(guess.get(), R.id.btnShare1);
		// With a file in place of the folder, the picture cannot be written again.
		assertFalse(picture.exists());
	}

	/** Edit from the replay of the first cell: confirm, and the drawing screen takes its place. */
	private ActivityController<FingerDrawActivity> edit(ActivityController<AlbumActivity> album) {
		ActivityController<GuessActivity> guess = openReplay(album, 0);
		click(guess.get(), R.id.btnReDraw1);
		answer(R.id.btnDialogYes);
		assertTrue(guess.get().isFinishing());
		ActivityController<FingerDrawActivity> draw = follow(guess, FingerDrawActivity.class);
		// The replay finished when edit was confirmed, so it is destroyed rather than left under
		// the drawing screen.
		gone(guess);
		return draw;
	}

	@Test
	public void editOpensTheDrawingAndSaveReplacesItWhileSaveAsNewKeepsIt() {
		String script = saveDrawing(false);
		ActivityController<AlbumActivity> album = openAlbum(menu);
		ActivityController<FingerDrawActivity> draw = edit(album);
		// The loaded script begins with what was saved; the drawing screen may add lines after it.
		assertTrue(globalC.WriStr.toString().startsWith(script));
		// The saved stamp comes back as the single item being edited.
		assertEquals(1, count("SELECT _id FROM IconPOS WHERE Filename = 'tmp'"));
		assertEquals(Color.RED, canvas(draw).mBitmap.getPixel(120, 100));
		assertEquals(STAMP, canvas(draw).mBitmap.getPixel(160, 245));
		// Save as new shows only when an existing drawing is being edited.
		assertEquals(View.VISIBLE, draw.get().findViewById(R.id.imgbtnSaveNew).getVisibility());
		click(draw.get(), R.id.imageButton8);
		assertEquals(draw.get().getString(R.string.str_save_over),
				((TextView) draw.get().findViewById(R.id.textView5)).getText().toString());
		click(draw.get(), R.id.btnDrawFinish);
		back(draw, album);
		assertEquals(1, count("SELECT _id FROM AppUID"));
		// Saving over keeps one drawing but under a new row, since the row with _id 1 is gone.
		assertEquals(0, count("SELECT _id FROM AppUID WHERE _id = 1"));
		assertEquals(1, count("SELECT _id FROM IconPOS"));

		draw = edit(album);
		click(draw.get(), R.id.imgbtnSaveNew);
		assertEquals(draw.get().getString(R.string.str_save_copy),
				((TextView) draw.get().findViewById(R.id.textView5)).getText().toString());
		click(draw.get(), R.id.btnDrawFinish);
		back(draw, album);
		// Save as new keeps the old drawing, so there are now two drawings and two stamp rows.
		assertEquals(2, count("SELECT _id FROM AppUID"));
		assertEquals(2, count("SELECT _id FROM IconPOS"));
		assertEquals(2, grid(album).getAdapter().getCount());
	}
}
