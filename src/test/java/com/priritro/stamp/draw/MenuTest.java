/*
 * Runs the menu activity through Robolectric: the first-start database copy and splash, the music
 * switch and its stored setting, the exit and about dialogs, the rotating promotion button and the
 * more-apps list. Store links are checked by reading the next activity the screen started, which
 * storePage expects to be an ACTION_VIEW intent with a market URI. gone and launchMenu let a test
 * end one menu and start another, so state kept across starts can be observed.
 */
package com.priritro.stamp.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The menu: start, music, exit, about, the promotion slot and the more-apps list. */
public class MenuTest extends AppRun {
	/**
	 * Resource id the ImageButton's image was loaded from, which tells music_on from music_off.
	 */
	private static int imageOf(View button) {
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	private static String storePage(ActivityController<?> screen) {
		// Consumes the next started intent, so each call sees a later start.
		Intent intent = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData().toString();
	}

	@Test
	public void firstStartCopiesTheDatabaseThenShowsTheMenuAfterTheSplash() {
		File copy = RuntimeEnvironment.getApplication().getDatabasePath("zICEapp.db");
		// The database file only appears once the menu launches. The row inserted afterwards shows
		// whether a later launch copies the file again.
		assertFalse(copy.exists());
		ActivityController<Menu1Activity> menu = launchMenu();
		assertTrue(copy.exists());
		DataBaseHelper.dbn.execSQL("INSERT INTO AppUID (Filename) VALUES ('kept')");
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.imgSplash).getVisibility());
		assertEquals(View.GONE, menu.get().findViewById(R.id.layMainMenu).getVisibility());
		// The start sound a010 plays within the first second, and the splash gives way to the menu
		// after four seconds in all.
		idle(1000);
		assertTrue(shadowOf(TWord.soundPool).wasResourcePlayed(R.raw.a010));
		idle(3000);
		assertEquals(View.GONE, menu.get().findViewById(R.id.imgSplash).getVisibility());
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.layMainMenu).getVisibility());
		for (int id : new int[] { R.id.btnCanvasDraw, R.id.btnPhotoDoodle, R.id.btnPhotoAlbum, R.id.btnAbout,
				R.id.btnMoreGames, R.id.btnMusicOnOff })
			assertTrue(menu.get().findViewById(id).isShown());
		gone(menu);
		launchMenu();
		// The row survives the restart, so the second start does not copy the database over it.
		assertEquals(1, count("SELECT _id FROM AppUID WHERE Filename = 'kept'"));
	}

	@Test
	public void musicButtonTogglesTheSoundAndTheSettingSurvivesARestart() {
		ActivityController<Menu1Activity> menu = startMenu();
		View music = menu.get().findViewById(R.id.btnMusicOnOff);
		assertEquals(R.drawable.music_on, imageOf(music));
		click(menu.get(), R.id.btnMusicOnOff);
		// Turning music off sets TWord.Music to 0 and swaps the image, and no a002 sound plays
		// when the canvas button is pressed.
		assertEquals(0, TWord.Music);
		assertEquals(R.drawable.music_off, imageOf(music));
		shadowOf(TWord.soundPool).clearPlayed();
		click(menu.get(), R.id.btnCanvasDraw);
		assertFalse(shadowOf(TWord.soundPool).wasResourcePlayed(R.raw.a002));
		gone(menu);
		menu = launchMenu();
		// The off setting is read back at the next start, and turning music on plays the click
		// sound.
		assertEquals(0, TWord.Music);
		assertEquals(R.drawable.music_off, imageOf(menu.get().findViewById(R.id.btnMusicOnOff)));
		click(menu.get(), R.id.btnMusicOnOff);
		assertEquals(R.drawable.music_on, imageOf(menu.get().findViewById(R.id.btnMusicOnOff)));
		assertTrue(shadowOf(TWord.soundPool).wasResourcePlayed(R.raw.click));
	}

	@Test
	public void backAsksBeforeLeaving() {
		ActivityController<Menu1Activity> menu = startMenu();
		menu.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back shows the exitwarning dialog. Cancel closes it and keeps the menu, and Yes finishes
		// the menu.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(menu.get().getString(R.string.exitwarning),
				((TextView) dialog.findViewById(R.id.txtDialogTitle)).getText().toString());
		answer(R.id.btnDailogCancel);
		assertFalse(dialog.isShowing());
		assertFalse(menu.get().isFinishing());
		menu.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(R.id.btnDialogYes);
		assertTrue(menu.get().isFinishing());
	}

	@Test
	public void aboutOpensTheInformationAndADialogToRateOrClose() {
		ActivityController<Menu1Activity> menu = startMenu();
		// btnAbout both shows a dialog and starts InfoActivity, whose first text view holds the
		// info string.
		click(menu.get(), R.id.btnAbout);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		ActivityController<InfoActivity> info = follow(menu, InfoActivity.class);
		ViewGroup page = (ViewGroup) ((ViewGroup) info.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(info.get().getString(R.string.info), ((TextView) page.getChildAt(0)).getText().toString());
		info.get().onBackPressed();
		assertTrue(info.get().isFinishing());
		back(info, menu);
		// btnRate closes the dialog and opens this app's store page.
		answer(R.id.btnRate);
		assertFalse(about.isShowing());
		assertEquals("market://details?id=com.example.stamp.draw", storePage(menu));
		click(menu.get(), R.id.btnAbout);
		// Discards the InfoActivity start from the second about click, so the null check after
		// Close sees only what Close started.
		shadowOf(menu.get()).getNextStartedActivity();
		answer(R.id.btnClose);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(menu.get()).getNextStartedActivity());
	}

	@Test
	public void promotionSlotMovesOnAtEachStartAndOpensItsPage() {
		String[] pages = { null, "com.example.kid.rainbow", "com.example.draw.paintpad", "com.example.kid.paint",
				"com.example.kid.doodle" };
		int[] banners = { 0, R.drawable.rainbowdoodlekidseng, R.drawable.paintproeng, R.drawable.kidspainteng,
				R.drawable.kidneonadveng };
		// globalC.advindex is the start count modulo 5, so the fifth start lands on slot 0, where
		// the button is invisible. Slots 1 to 4 show their banner and open their page, and entry 0
		// of pages and banners is never read.
		for (int start = 1; start <= 5; start++) {
			ActivityController<Menu1Activity> menu = launchMenu();
			int slot = start % 5;
			View slotButton = menu.get().findViewById(R.id.imgbtnAdv);
			assertEquals(slot, globalC.advindex);
			if (slot == 0) {
				assertEquals(View.INVISIBLE, slotButton.getVisibility());
			} else {
				assertEquals(View.VISIBLE, slotButton.getVisibility());
				assertEquals(banners[slot], shadowOf(slotButton.getBackground()).getCreatedFromResId());
				slotButton.performClick();
				assertEquals("market://details?id=" + pages[slot], storePage(menu));
			}
			gone(menu);
		}
	}

	@Test
	public void moreAppsListsNineAppsEachOpeningItsPage() {
		ActivityController<Menu1Activity> menu = startMenu();
		// btnMoreGames opens AdvActivity with nine rows. Row 3 shows the rainbow app's name and
		// logo, and each row click opens its store page in list order.
		click(menu.get(), R.id.btnMoreGames);
		ActivityController<AdvActivity> more = follow(menu, AdvActivity.class);
		ListView list = (ListView) more.get().findViewById(R.id.listView1);
		assertEquals(9, list.getAdapter().getCount());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals(more.get().getString(R.string.zrainbow_appname),
				((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals(R.drawable.launcherkidrainbow,
				shadowOf(((ImageView) row.findViewById(R.id.imgLogo)).getDrawable()).getCreatedFromResId());
		String[] pages = { "com.priritro.kid.paint", "your.leellc.FingerDraw", "com.priritro.draw.paintpad",
				"com.priritro.kid.rainbow", "com.priritro.line.sticker", "com.priritro.stamp.draw",
				"com.priritro.kid.doodle", "com.priritro.mydrawuguesseng", "com.priritro.kiddrawuguesseng" };
		for (int i = 0; i < 9; i++) {
			list.performItemClick(null, i, i);
			assertEquals("market://details?id=" + pages[i], storePage(more));
		}
	}
}
