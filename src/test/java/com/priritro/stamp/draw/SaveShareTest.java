/*
 * Runs the save and share paths of the drawing screen against Robolectric's shadows: photo
 * doodle's gallery and camera requests, the confirm panel that saves, saves and shares, or shares
 * to a given app, and the outcome when a storage folder is a plain file. A saved drawing is
 * checked in its AppUID row (name, thumbnail blob, zipped script, photo flag) and as a JPEG in
 * StampDraw2 on external storage. A share is checked through the chooser intent the activity
 * started.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Photo doodle, save, save and share, share the canvas. */
public class SaveShareTest extends AppRun {
	private ActivityController<Menu1Activity> menu;

	@Before
	public void startApp() {
		menu = startMenu();
	}

	private static File picture(String name) {
		// Pictures are written to StampDraw2 under external storage.
		return new File(Environment.getExternalStorageDirectory(), "StampDraw2/" + name);
	}

	/** The share that left the app through a chooser. */
	private static Intent shared(ActivityController<?> screen) {
		// Consumes the next started intent, which must be a chooser wrapping an image/jpg
		// ACTION_SEND.
		Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		return send;
	}

	private static Intent pickRequest(ActivityController<FingerDrawActivity> draw) {
		// Returns the chooser rather than the inner pick intent, because receiveResult must get
		// the intent that was started for a result.
		Intent chooser = shadowOf(draw.get()).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		return chooser;
	}

	@Test
	public void photoDoodleTakesThePickedPictureAsBackgroundAndSavesItWithTheDrawing() {
		ActivityController<FingerDrawActivity> draw = openDrawing(menu, R.id.btnPhotoDoodle);
		Intent request = pickRequest(draw);
		// A picked picture sets imgFlg and becomes the canvas view's background bitmap, which is
		// globalC.bitmap.
		shadowOf(draw.get()).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(globalC.imgFlg);
		assertSame(globalC.bitmap, ((BitmapDrawable) canvas(draw).getBackground()).getBitmap());
		drag(canvas(draw), 40, 100, 200, 100);
		// Saving a photo doodle writes "true" into Comment and stores the background as
		// <Filename>.alm under globalC.mImgPath.
		save(draw, R.id.imageButton8, menu);
		Cursor row = DataBaseHelper.dbn.rawQuery("SELECT Filename, Comment FROM AppUID", null);
		row.moveToFirst();
		assertEquals("true", row.getString(1));
		File background = new File(globalC.mImgPath, row.getString(0) + ".alm");
		row.close();
		assertEquals(100, BitmapFactory.decodeFile(background.getPath()).getWidth());
	}

	@Test
	public void aPhotoFromTheCameraBecomesTheBackground() {
		click(menu.get(), R.id.btnPhotoDoodle);
		// The mode is written after the click but before the activity is created, so the new
		// activity reads 2 and asks the camera for a picture. An empty result intent still counts
		// as success.
		menu.get().getSharedPreferences("Config", 0).edit().putInt("globalC_bgmode", 2).commit();
		ActivityController<FingerDrawActivity> draw = follow(menu, FingerDrawActivity.class);
		Intent capture = shadowOf(draw.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(draw.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertTrue(globalC.imgFlg);
		assertFalse(draw.get().isFinishing());
	}

	@Test
	public void aFailedPickSaysSoAndCloses() {
		ActivityController<FingerDrawActivity> draw = openDrawing(menu, R.id.btnPhotoDoodle);
		// A cancelled pick shows str_no_picture, finishes the activity and leaves imgFlg false.
		shadowOf(draw.get()).receiveResult(pickRequest(draw), Activity.RESULT_CANCELED, null);
		assertEquals(draw.get().getString(R.string.str_no_picture), ShadowToast.getTextOfLatestToast());
		assertTrue(draw.get().isFinishing());
		assertFalse(globalC.imgFlg);
	}

	@Test
	public void saveStoresTheZippedScriptAThumbnailAndThePicture() throws Exception {
		ActivityController<FingerDrawActivity> draw = openDrawing(menu, R.id.btnCanvasDraw);
		drag(canvas(draw), 40, 100, 200, 100);
		String script = globalC.WriStr.toString();
		// imageButton8 shows the tblConfirm panel with str_save_new, and btnDrawFinish saves and
		// finishes without starting another activity.
		click(draw.get(), R.id.imageButton8);
		assertEquals(View.VISIBLE, draw.get().findViewById(R.id.tblConfirm).getVisibility());
		assertEquals(draw.get().getString(R.string.str_save_new),
				((TextView) draw.get().findViewById(R.id.textView5)).getText().toString());
		click(draw.get(), R.id.btnDrawFinish);
		assertTrue(draw.get().isFinishing());
		assertNull(shadowOf(draw.get()).getNextStartedActivity());

		// The save gives one AppUID row named pic1 with a 240x240 thumbnail and "false" in
		// Comment, since no photo was used. Its zip's first entry, ICEdrawfile.db, holds the
		// script exactly. It is read as ISO-8859-1 so that each byte maps to one char.
		Cursor row = DataBaseHelper.dbn.rawQuery("SELECT Filename, Photo, DrawingFile, Comment FROM AppUID", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("pic1", row.getString(0));
		Bitmap thumbnail = BitmapFactory.decodeByteArray(row.getBlob(1), 0, row.getBlob(1).length);
		assertEquals(240, thumbnail.getWidth());
		assertEquals(240, thumbnail.getHeight());
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(row.getBlob(2)));
		ZipEntry entry = zip.getNextEntry();
		assertEquals("ICEdrawfile.db", entry.getName());
		assertEquals(script, new String(FingerDrawActivity.toByteArray(zip), "ISO-8859-1"));
		assertEquals("false", row.getString(3));
		row.close();

		// The same picture goes to StampDraw2/pic1.jpg at 240 pixels wide, and a media scanner
		// broadcast names that file.
		File jpg = picture("pic1.jpg");
		assertTrue(BitmapFactory.decodeFile(jpg.getPath()).getWidth() == 240);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(jpg), scan.getData());
	}

	@Test
	public void saveAndShareOffersTheSavedPicture() {
		ActivityController<FingerDrawActivity> draw = openDrawing(menu, R.id.btnCanvasDraw);
		drag(canvas(draw), 40, 100, 200, 100);
		click(draw.get(), R.id.imageButton8);
		// btnDrawShare saves, finishes and offers pic1.jpg in a chooser with no target app.
		click(draw.get(), R.id.btnDrawShare);
		assertTrue(draw.get().isFinishing());
		Intent send = shared(draw);
		assertNull(send.getPackage());
		assertEquals(Uri.fromFile(picture("pic1.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareButtonsSendTheCanvasToEachTarget() {
		ActivityController<FingerDrawActivity> draw = openDrawing(menu, R.id.btnCanvasDraw);
		drag(canvas(draw), 40, 100, 200, 100);
		int[] buttons = { R.id.btnSend1, R.id.btnSend2, R.id.btnSend3, R.id.btnSend4, R.id.btnSend5 };
		String[] targets = { "jp.naver.line.android", "com.tencent.mm", "com.facebook.katana", "com.sina.weibo", null };
		// Each send button rewrites myShare.jpg at 240 pixels high and shares it through a chooser
		// aimed at its package; the fifth button names no package. Sharing adds no AppUID row.
		for (int k = 0; k < buttons.length; k++) {
			click(draw.get(), R.id.imageButton8);
			assertTrue(draw.get().findViewById(buttons[k]).isShown());
			click(draw.get(), buttons[k]);
			Intent send = shared(draw);
			assertEquals(targets[k], send.getPackage());
			assertEquals(Uri.fromFile(picture("myShare.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals(240, BitmapFactory.decodeFile(picture("myShare.jpg").getPath()).getHeight());
		}
		click(draw.get(), R.id.imageButton8);
		// btnDrawRet hides the panel and returns to drawing.
		click(draw.get(), R.id.btnDrawRet);
		assertEquals(View.INVISIBLE, draw.get().findViewById(R.id.tblConfirm).getVisibility());
		assertFalse(draw.get().isFinishing());
		assertEquals(0, count("SELECT _id FROM AppUID"));
	}

	@Test
	public void whereAFolderIsAFileNothingIsWrittenThereAndTheDrawingGoesOn() throws Exception {
		ActivityController<FingerDrawActivity> draw = openDrawing(menu, R.id.btnCanvasDraw);
		drag(canvas(draw), 40, 100, 200, 100);
		// With MyStampUsed blocked the save stops: the activity stays open and no row is added.
		blockFolder("MyStampUsed");
		click(draw.get(), R.id.imageButton8);
		click(draw.get(), R.id.btnDrawFinish);
		assertFalse(draw.get().isFinishing());
		assertEquals(0, count("SELECT _id FROM AppUID"));
		// With StampDraw2 blocked, a send starts nothing.
		blockFolder("StampDraw2");
		click(draw.get(), R.id.imageButton8);
		click(draw.get(), R.id.btnSend1);
		assertNull(shadowOf(draw.get()).getNextStartedActivity());
		File backgrounds = new File(globalC.mImgPath);
		// Deletes the parent of mImgPath and creates mImgPath again as a folder. The save then
		// finishes and adds its row, even though pic1.jpg cannot be written into StampDraw2, which
		// is still blocked.
		assertTrue(backgrounds.getParentFile().delete() && backgrounds.mkdirs());
		click(draw.get(), R.id.imageButton8);
		click(draw.get(), R.id.btnDrawFinish);
		assertTrue(draw.get().isFinishing());
		assertEquals(1, count("SELECT _id FROM AppUID"));
		assertFalse(picture("pic1.jpg").exists());
	}
}
