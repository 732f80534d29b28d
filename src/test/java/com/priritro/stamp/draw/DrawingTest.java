/*
 * Drives the drawing screen through Robolectric, opened fresh from the menu's canvas button before
 * each test, and checks three records of every action together: the pixels in the canvas bitmap,
 * the text script in globalC.WriStr, and the IconPOS rows with Filename 'tmp'. Script coordinates
 * are scaled so that the 320-pixel width and the 440-pixel height each span 3000 units, so
 * expected lines can be worked out from touch positions. The AppRun helpers (drag, tap, click,
 * follow, back, answer, idle, count) act as the user, and the private helpers here read the
 * script, count ink in a band, find a drawable's source resource and fetch one item row.
 */
package com.priritro.stamp.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The drawing screen, from Canvas drawing. */
public class DrawingTest extends AppRun {
	/**
	 * Script every new canvas starts with, unchanged until the first action. The f and C lines
	 * carry alpha, red, green and blue, so the pen starts green, which the Color.GREEN checks
	 * below rely on.
	 */
	private static final String HEADER = "V 3000\nf 255 255 255 255\nC 255 0 255 0\nW 6\nB 0\nD 1\n";
	private ActivityController<Menu1Activity> menu;
	private ActivityController<FingerDrawActivity> draw;
	private DrawMyView canvas;

	@Before
	public void openCanvas() {
		// Each test gets a new menu and drawing activity. canvas is the DrawMyView inside the
		// drawing activity, and drag and tap act on it.
		menu = startMenu();
		draw = openDrawing(menu, R.id.btnCanvasDraw);
		canvas = canvas(draw);
	}

	private String script() {
		return globalC.WriStr.toString();
	}

	/**
	 * Counts pixels with any alpha, across the whole width, in the 21 rows from y-10 to y+10, so a
	 * stroke at y is counted whatever its exact thickness. y must lie between 10 and the height
	 * minus 11, or getPixel goes out of range.
	 */
	private static int inked(Bitmap bitmap, int y) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int dy = -10; dy <= 10; dy++)
				if (Color.alpha(bitmap.getPixel(x, y + dy)) > 0)
					count++;
		return count;
	}

	private static int backgroundOf(View view) {
		// Resource id that Robolectric records for the view's background drawable, which tells a
		// selected button image from a plain one.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Columns of a 'tmp' item: IconID, MidX, MidY, SizeX, SizeY, Degree, TextColor, TextFont, Text. */
	private static float[] item(String num) {
		Cursor cur = DataBaseHelper.dbn.rawQuery("SELECT IconID, MidX, MidY, SizeX, SizeY, Degree, TextColor, TextFont"
				+ " FROM IconPOS WHERE Filename = 'tmp' AND IconNum = ?", new String[] { num });
		// Stays null when no 'tmp' row has that IconNum, for example "I6" after deletion, so
		// callers can check that an item is gone.
		float[] row = null;
		if (cur.moveToFirst()) {
			row = new float[8];
			for (int i = 0; i < 8; i++)
				row[i] = cur.getFloat(i);
		}
		cur.close();
		return row;
	}

	private static int items() {
		// Number of items on the drawing being edited.
		return count("SELECT _id FROM IconPOS WHERE Filename = 'tmp'");
	}

	private void pick(int cell) {
		// Palette dialogs keep their colours in gridView1, and clicking a cell picks that colour.
		// The 200 ms idle lets the dialog close and the pen update before any check.
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
		grid.performItemClick(null, cell, cell);
		idle(200);
	}

	@Test
	public void fingerStrokesAndTapsDrawAndAreLogged() {
		// Nothing is logged before the first touch.
		assertEquals(HEADER, script());
		drag(canvas, 40, 100, 200, 100);
		tap(canvas, 250, 300);
		// The drag from (40,100) logs S 375 682, because 40*3000/320 = 375 and 100*3000/440 =
		// 681.8 rounds to 682. The M lines keep y at 682 because the drag is level, and T closes
		// the stroke. The tap at (250,300) adds one P line: 250*3000/320 = 2343.75 rounds to 2344,
		// and 300*3000/440 = 2045.
		assertTrue(script().matches("(?s)" + HEADER + "S 375 682\n(M \\d+ 682\n)+T\nP 2344 2045\n"));
		assertEquals(Color.GREEN, canvas.mBitmap.getPixel(120, 100));
		assertEquals(Color.GREEN, canvas.mBitmap.getPixel(250, 300));
		// A pixel 100 rows below the stroke stays transparent, so only the drawn path is inked.
		assertEquals(0, canvas.mBitmap.getPixel(120, 200));
		// Appending E and calling redraw replays the script into the bitmap. The stroke pixel
		// turns transparent, so during replay an E line clears what came before it.
		globalC.WriStr.append("E\n");
		canvas.redraw();
		assertEquals(0, canvas.mBitmap.getPixel(120, 100));
	}

	@Test
	public void penColourFromThePresetsTheColourDialogAndThePicker() {
		// imageButton18 opens the pen panel. ImageButtonP1 is a preset that sets the paint,
		// appends a C line, stores pencolor in the Config preferences and shows the colour in
		// imgBackColor.
		click(draw.get(), R.id.imageButton18);
		assertEquals(View.VISIBLE, draw.get().findViewById(R.id.layPen).getVisibility());
		click(draw.get(), R.id.ImageButtonP1);
		assertEquals(Color.RED, canvas.mPaint.getColor());
		assertTrue(script().endsWith("C 255 255 0 0\n"));
		assertEquals(Color.RED, draw.get().getSharedPreferences("Config", 0).getInt("pencolor", 0));
		assertEquals(Color.RED, ((ColorDrawable) draw.get().findViewById(R.id.imgBackColor).getBackground()).getColor());

		// ImageButtonP13 opens the colour dialog titled str_pen_color. Cell 14 is blue, and
		// picking it closes the dialog.
		click(draw.get(), R.id.ImageButtonP13);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(draw.get().getString(R.string.str_pen_color), shadowOf(dialog).getTitle().toString());
		pick(14);
		assertFalse(dialog.isShowing());
		assertEquals(Color.BLUE, canvas.mPaint.getColor());
		assertTrue(script().endsWith("C 255 0 0 255\n"));

		// Draws a blue line so that the picker has a colour to read at (120,100).
		drag(canvas, 40, 100, 200, 100);
		// The picker takes the colour under the next tap: the empty spot at (100,300) gives white.
		// Each pick appends a C line, and the picker is clicked again before the second pick.
		click(draw.get(), R.id.imgbtnPicker);
		tap(canvas, 100, 300);
		assertEquals(Color.WHITE, canvas.mPaint.getColor());
		click(draw.get(), R.id.imgbtnPicker);
		tap(canvas, 120, 100);
		idle(200);
		assertEquals(Color.BLUE, canvas.mPaint.getColor());
		assertTrue(script().endsWith("C 255 255 255 255\nC 255 0 0 255\n"));
		assertEquals(Color.BLUE, ((ColorDrawable) draw.get().findViewById(R.id.imgBackColor).getBackground()).getColor());
	}

	@Test
	public void strokeWidthButtonsSetTheWidthAndMarkTheChosenOne() {
		// imageButton11 is the width marked as chosen when the canvas opens.
		assertEquals(R.drawable.point3_sel, backgroundOf(draw.get().findViewById(R.id.imageButton11)));
		click(draw.get(), R.id.imageButton14);
		assertEquals(View.VISIBLE, draw.get().findViewById(R.id.LayoutStroke).getVisibility());
		click(draw.get(), R.id.imageButton13);
		assertEquals(18, (int) canvas.mPaint.getStrokeWidth());
		assertTrue(script().endsWith("W 18\n"));
		assertEquals(R.drawable.point5_sel, backgroundOf(draw.get().findViewById(R.id.imageButton13)));
		assertEquals(R.drawable.point3, backgroundOf(draw.get().findViewById(R.id.imageButton11)));
		drag(canvas, 40, 100, 200, 100);
		// With width 18 the line at y=100 reaches y=107, which the header's width of 6 would not.
		assertEquals(Color.GREEN, canvas.mBitmap.getPixel(120, 107));
	}

	@Test
	public void everyBrushDrawsAndTheEraserClears() {
		int[] buttons = { R.id.imgBrush1, R.id.imgBrush2, R.id.imgBrush3, R.id.imgBrush4, R.id.imgBrush5, R.id.imgBrush6,
				R.id.imgBrush7, R.id.imgBrush8, R.id.imgBrush9, R.id.imgBrush10 };
		// Brush types set by the buttons in order. Type 7 is left out because the eraser button
		// sets it.
		int[] brushes = { 0, 1, 2, 3, 4, 5, 6, 8, 9, 10 };
		int[] selected = { R.drawable.brushsel00a, R.drawable.brushsel00b, R.drawable.brushsel00c,
				R.drawable.brushsel00d, R.drawable.brushsel00e, R.drawable.brushsel00f, R.drawable.brushsel00g,
				R.drawable.brushsel00h, R.drawable.brushsel00i, R.drawable.brushsel00j };
		click(draw.get(), R.id.imageButton19);
		assertEquals(View.VISIBLE, draw.get().findViewById(R.id.layBrush).getVisibility());
		for (int k = 0; k < buttons.length; k++) {
			click(draw.get(), buttons[k]);
			assertEquals(brushes[k], canvas.BrushType);
			// Each brush choice appends a B line with the type, followed by D 1.
			assertTrue(script().endsWith("B " + brushes[k] + "\nD 1\n"));
			assertEquals(selected[k], backgroundOf(draw.get().findViewById(buttons[k])));
			// Each brush draws on its own row, 40 pixels apart from y=30 to y=390, so the band
			// that inked checks starts empty and does not touch earlier strokes.
			int y = 30 + 40 * k;
			assertEquals(0, inked(canvas.mBitmap, y));
			drag(canvas, 40, y, 280, y);
			// More than 100 inked pixels in the band means the brush left a visible mark along the
			// 240-pixel drag.
			assertTrue("brush " + brushes[k], inked(canvas.mBitmap, y) > 100);
		}
		click(draw.get(), R.id.imgbtnEraser1);
		assertEquals(7, canvas.BrushType);
		assertTrue(script().endsWith("B 7\nD 1\n"));
		// Brush 0's stroke at y=30 is still there before erasing, and the eraser drag across it
		// clears that pixel to transparent.
		assertEquals(Color.GREEN, canvas.mBitmap.getPixel(160, 30));
		drag(canvas, 20, 30, 300, 30);
		assertEquals(0, canvas.mBitmap.getPixel(160, 30));
	}

	@Test
	public void shapesBecomeItemsThatMoveTurnCopyRecolourAndDelete() {
		int[] buttons = { R.id.imgbtnLine, R.id.imgbtnCircle, R.id.imgbtnRect, R.id.imgbtnCircleFill, R.id.imgbtnRectFill };
		// imageBtnFun opens the tool panel that holds the shape buttons.
		click(draw.get(), R.id.imageBtnFun);
		for (int k = 0; k < 5; k++) {
			click(draw.get(), buttons[k]);
			// Line, circle, rectangle and their filled forms set DrawType 2 to 6. Each drag adds a
			// 'tmp' item with IconID 1002 to 1006 and leaves that item selected.
			assertEquals(k + 2, canvas.DrawType);
			// The circle is dragged from the bottom right to the top left, so a reversed drag must
			// still give a positive size.
			if (k == 1)
				drag(canvas, 140, 170, 40, 120);
			else
				drag(canvas, 40, 40 + 80 * k, 140, 40 + 80 * k + 50);
			assertEquals(1002 + k, (int) item("I" + (k + 1))[0]);
			assertTrue(canvas.selectflg);
		}
		// Shapes become items, not strokes: no S line is logged, and the last line is I 5.
		assertFalse(script().contains("\nS "));
		assertTrue(script().endsWith("I 5\n"));
		// The line from (40,40) to (140,90) rises 50 pixels over 100, so Degree is atan(0.5) =
		// 26.57. Its SizeX is checked as 111 pixels in 3000-unit scale, about 1040.
		assertEquals(111 * 3000 / 320f, item("I1")[3], 1);
		assertEquals(26.57, item("I1")[5], 0.1);
		assertEquals(110 * 3000 / 320f, item("I2")[3], 0.1);
		// The filled rectangle spans (40,360) to (140,410), so its middle (90,385) is green.
		assertEquals(Color.GREEN, canvas.mBitmap.getPixel(90, 385));

		// Dragging from inside a selected item moves it. The middle goes to (200,300), stored as
		// 200*3000/320 = 1875 and 300*3000/440 = 2045, and the old spot is cleared.
		drag(canvas, 90, 385, 200, 300);
		assertEquals(1875, item("I5")[1], 1);
		assertEquals(2045, item("I5")[2], 1);
		assertEquals(Color.GREEN, canvas.mBitmap.getPixel(200, 300));
		assertEquals(0, canvas.mBitmap.getPixel(90, 385));

		// With an item selected, imgbtnTrash1 copies instead of clearing. I6 gets the same kind
		// and size, a MidX 150 units further right, and an I 6 line.
		click(draw.get(), R.id.imgbtnTrash1);
		float[] copy = item("I6");
		assertEquals(1006, (int) copy[0]);
		assertEquals(1875 + 150, copy[1], 1);
		assertEquals(item("I5")[3], copy[3], 0);
		assertTrue(script().endsWith("I 6\n"));
		// The colour and width buttons act on the selected copy only. ImageButtonP3 writes blue
		// into its TextColor column while I5 stays green, and imageButton12 writes 12 into its
		// TextFont column.
		click(draw.get(), R.id.ImageButtonP3);
		assertEquals(Color.BLUE, (int) item("I6")[6]);
		assertEquals(Color.GREEN, (int) item("I5")[6]);
		click(draw.get(), R.id.imageButton12);
		assertEquals(12, (int) item("I6")[7]);

		// Converts the copy's middle and size back to pixels. A tap at its top-left corner deletes
		// it, removing both its row and its I 6 line.
		float midX = copy[1] * 320 / 3000, midY = copy[2] * 440 / 3000;
		tap(canvas, midX - copy[3] * 320 / 3000 / 2, midY - copy[4] * 440 / 3000 / 2);
		assertEquals(null, item("I6"));
		assertFalse(script().contains("I 6\n"));

		// The tap selects I5 at its new middle. The drag then starts 55 pixels right of the
		// middle, half of a 110-pixel width. Turning the item changes Degree and stretches SizeX
		// past 1.5 times 1031, which is 110*3000/320, the width I2 shows a 100-pixel shape drag
		// gives.
		tap(canvas, 200, 300);
		drag(canvas, 255, 330, 200, 450);
		float[] turned = item("I5");
		assertNotEquals(0, turned[5], 1);
		assertTrue(turned[3] > 1031 * 1.5);
	}

	@Test
	public void textIsPlacedOnFinishAndNothingOnCancelOrEmpty() {
		// imgbtnText opens TextActivity. Grid cell 6 picks red, and row 13 of the 16 fonts picks
		// font 13.
		click(draw.get(), R.id.imageBtnFun);
		click(draw.get(), R.id.imgbtnText);
		ActivityController<TextActivity> text = follow(draw, TextActivity.class);
		((EditText) text.get().findViewById(R.id.edtTxt)).setText("Hi");
		((GridView) text.get().findViewById(R.id.gridView1)).performItemClick(null, 6, 6);
		ListView fonts = (ListView) text.get().findViewById(R.id.listView1);
		assertEquals(16, fonts.getAdapter().getCount());
		fonts.performItemClick(null, 13, 13);
		// Finishing returns to the canvas, which adds item I1 with IconID 1000 and the chosen
		// colour and font, logs I 1 and draws the text across y=220.
		click(text.get(), R.id.imgbtnTextFinish);
		assertTrue(text.get().isFinishing());
		back(text, draw);
		float[] row = item("I1");
		assertEquals(1000, (int) row[0]);
		assertEquals(Color.RED, (int) row[6]);
		assertEquals(13, (int) row[7]);
		assertTrue(script().endsWith("I 1\n"));
		assertTrue(inked(canvas.mBitmap, 220) > 100);
		// imageButton34 sets the selected text's font to 24, and the text is drawn again.
		click(draw.get(), R.id.imageButton34);
		assertEquals(24, (int) item("I1")[7]);
		assertTrue(inked(canvas.mBitmap, 220) > 100);

		// With the text item selected, imageButton19 reopens TextActivity filled with the item's
		// text, and Cancel leaves the item as it was.
		click(draw.get(), R.id.imageButton19);
		text = follow(draw, TextActivity.class);
		assertEquals("Hi", ((EditText) text.get().findViewById(R.id.edtTxt)).getText().toString());
		click(text.get(), R.id.imgbtnTextCancel);
		back(text, draw);
		click(draw.get(), R.id.imageButton19);
		text = follow(draw, TextActivity.class);
		((EditText) text.get().findViewById(R.id.edtTxt)).setText("  ");
		click(text.get(), R.id.imgbtnTextFinish);
		back(text, draw);
		assertEquals(1, items());
		assertFalse(script().contains("\nI 2"));
	}

	@Test
	public void stampGridPlacesTheTappedStampAsAnItem() {
		click(draw.get(), R.id.imageBtnFun);
		// imgbtnIcon shows the stamp page IconView1, whose grid has one cell for each entry of
		// globalC.IconArray.
		click(draw.get(), R.id.imgbtnIcon);
		View page = draw.get().findViewById(R.id.IconView1);
		assertEquals(View.VISIBLE, page.getVisibility());
		GridView grid = (GridView) draw.get().findViewById(R.id.IcongridView1);
		assertEquals(globalC.IconArray.length, grid.getAdapter().getCount());
		// Tapping cell 4 closes the page within the 500 ms idle. It adds item I1 whose IconID is
		// the cell position and draws the stamp so that (160,245) takes its colour.
		grid.performItemClick(null, 4, grid.getAdapter().getItemId(4));
		idle(500);
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(4, (int) item("I1")[0]);
		assertEquals(0xFF8E24AA, canvas.mBitmap.getPixel(160, 245));

		// Moving the middle by (-60,-100) carries the coloured pixel from (160,245) to (100,145)
		// and clears the old spot.
		drag(canvas, 160, 220, 100, 120);
		assertEquals(0xFF8E24AA, canvas.mBitmap.getPixel(100, 145));
		assertEquals(0, canvas.mBitmap.getPixel(160, 245));
		// A tap 48 pixels up and left of the new middle hits the corner that deletes the stamp,
		// together with its I 1 line.
		tap(canvas, 100 - 48, 120 - 48);
		assertEquals(0, items());
		assertFalse(script().contains("I 1"));

		// In this mode imageButton19 opens the stamp page again, and IconbtnClose hides it.
		click(draw.get(), R.id.imageButton19);
		assertEquals(View.VISIBLE, page.getVisibility());
		click(draw.get(), R.id.IconbtnClose);
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	public void undoTakesBackTheLastItemDotAndStrokeInTurn() {
		// Builds a stroke, a dot and a stamp, then undoes them newest first. imageButton16 removes
		// the stamp with its row and pixels, then the P line and its dot while the stroke stays,
		// then the S block. A fourth undo, with nothing left to remove, changes nothing.
		drag(canvas, 40, 100, 200, 100);
		tap(canvas, 250, 300);
		click(draw.get(), R.id.imageBtnFun);
		click(draw.get(), R.id.imgbtnIcon);
		GridView grid = (GridView) draw.get().findViewById(R.id.IcongridView1);
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		idle(500);
		assertEquals(1, items());
		click(draw.get(), R.id.imageButton16);
		assertEquals(0, items());
		assertEquals(0, canvas.mBitmap.getPixel(160, 245));
		assertTrue(script().contains("\nP "));
		click(draw.get(), R.id.imageButton16);
		assertFalse(script().contains("\nP "));
		assertEquals(0, canvas.mBitmap.getPixel(250, 300));
		assertEquals(Color.GREEN, canvas.mBitmap.getPixel(120, 100));
		click(draw.get(), R.id.imageButton16);
		assertFalse(script().contains("\nS "));
		assertEquals(0, canvas.mBitmap.getPixel(120, 100));
		String rest = script();
		click(draw.get(), R.id.imageButton16);
		assertEquals(rest, script());
	}

	@Test
	public void clearAsksThenEmptiesTheCanvasAndTheScript() {
		click(draw.get(), R.id.imageBtnFun);
		click(draw.get(), R.id.imgbtnIcon);
		GridView grid = (GridView) draw.get().findViewById(R.id.IcongridView1);
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		idle(500);
		// imgbtnFree leaves item mode, so imgbtnTrash1 clears instead of copying, and it first
		// asks with str_clear_all.
		click(draw.get(), R.id.imgbtnFree);
		drag(canvas, 40, 100, 200, 100);
		click(draw.get(), R.id.imgbtnTrash1);
		assertEquals(draw.get().getString(R.string.str_clear_all),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogTitle)).getText().toString());
		// Cancel keeps everything. Yes resets the script to HEADER, deletes the 'tmp' items and
		// clears the bitmap.
		answer(R.id.btnDailogCancel);
		assertTrue(script().contains("\nS "));
		click(draw.get(), R.id.imgbtnTrash1);
		answer(R.id.btnDialogYes);
		assertEquals(HEADER, script());
		assertEquals(0, items());
		assertEquals(0, canvas.mBitmap.getPixel(120, 100));
	}

	@Test
	public void backgroundColourReplacesTheScriptsBackgroundLine() {
		drag(canvas, 40, 100, 200, 100);
		click(draw.get(), R.id.imageBtnFun);
		// ImageButton07 opens the background colour dialog, in which cell 1 is 0xFF444444.
		click(draw.get(), R.id.ImageButton07);
		assertEquals(draw.get().getString(R.string.str_back_color),
				shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		pick(1);
		assertEquals(0xFF444444, canvas.BgColor);
		// The f line is replaced in place, not appended, so the C line still follows it directly.
		// 0x44 is 68 for each of red, green and blue.
		assertTrue(script().startsWith("V 3000\nf 255 68 68 68\nC 255 0 255 0\n"));
		assertEquals(0xFF444444, ((ColorDrawable) canvas.getBackground()).getColor());
		// The colour goes on the view's background, so the stroke already in the bitmap stays.
		assertEquals(Color.GREEN, canvas.mBitmap.getPixel(120, 100));
		assertEquals(0xFF444444, draw.get().getSharedPreferences("Config", 0).getInt("bgcolor", 0));
	}

	@Test
	public void backAsksBeforeLeavingWithoutSaving() {
		drag(canvas, 40, 100, 200, 100);
		// Back on a new, unsaved drawing asks with str_leave_new. Cancel keeps the activity, and
		// Yes finishes it without adding an AppUID row.
		draw.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(draw.get().getString(R.string.str_leave_new),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogTitle)).getText().toString());
		answer(R.id.btnDailogCancel);
		assertFalse(draw.get().isFinishing());
		draw.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(R.id.btnDialogYes);
		assertTrue(draw.get().isFinishing());
		assertEquals(0, count("SELECT _id FROM AppUID"));
	}
}
