/*
 * Calls the drawing logic directly, outside touch handling: undo on the script in globalC.WriStr,
 * the next item number and the item-kind check over IconPOS rows, the zip round trip, and the
 * rotate and resize used for picked photos. item inserts a bare IconPOS row, giving the queries
 * rows of a chosen drawing and kind to find.
 */
package com.priritro.stamp.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The rules that drawing rests on: undo, item numbers, selection, the saved zip, the photo fit. */
public class RulesTest extends AppRun {
	private FingerDrawActivity draw;

	@Before
	public void openCanvas() {
		// Opening the canvas sets up the drawing state and provides the activity that owns
		// RotateBitmap and resizeBitmap.
		draw = openDrawing(startMenu(), R.id.btnCanvasDraw).get();
	}

	private static void item(String file, int iconId, String num) {
		DataBaseHelper.dbn.execSQL("INSERT INTO IconPOS (Filename, IconID, IconNum) VALUES (?, ?, ?)",
				new Object[] { file, iconId, num });
	}

	@Test
	public void undoTakesBackTheLastItemDotOrStrokeAndKeepsTheStateLines() {
		// Each undo removes the newest I, P or stroke entry and leaves the V, f, C, W and B lines
		// where they stand. The first removes I 1 and its IconPOS row, the second P 5 5, the third
		// the whole block from S 1 1 to T. A fourth finds nothing and changes nothing.
		globalC.WriStr = new StringBuilder("V 3000\nf 1 2 3 4\nS 1 1\nM 2 2\nT\nC 255 0 0 0\nP 5 5\nW 3\nI 1\nB 2\n");
		item("tmp", 4, "I1");
		globalC.UndoDrawCommand();
		assertEquals("V 3000\nf 1 2 3 4\nS 1 1\nM 2 2\nT\nC 255 0 0 0\nP 5 5\nW 3\nB 2\n", globalC.WriStr.toString());
		assertEquals(0, count("SELECT _id FROM IconPOS WHERE IconNum = 'I1'"));
		globalC.UndoDrawCommand();
		assertEquals("V 3000\nf 1 2 3 4\nS 1 1\nM 2 2\nT\nC 255 0 0 0\nW 3\nB 2\n", globalC.WriStr.toString());
		globalC.UndoDrawCommand();
		assertEquals("V 3000\nf 1 2 3 4\nC 255 0 0 0\nW 3\nB 2\n", globalC.WriStr.toString());
		globalC.UndoDrawCommand();
		assertEquals("V 3000\nf 1 2 3 4\nC 255 0 0 0\nW 3\nB 2\n", globalC.WriStr.toString());
	}

	@Test
	public void theNextItemNumberFollowsTheHighestEditedOne() {
		// Numbering counts only 'tmp' rows and follows the highest number, not the row count: with
		// I1 and I5 the next is 6, and pic1's I9 is ignored.
		assertEquals(1, globalC.get_ip());
		item("tmp", 4, "I1");
		item("tmp", 1000, "I5");
		item("pic1", 4, "I9");
		assertEquals(6, globalC.get_ip());
	}

	@Test
	public void eachDrawTypeSelectsOnlyItsOwnKindOfEditedItem() {
		item("tmp", 3, "I1");
		item("tmp", 1003, "I2");
		item("pic1", 1000, "I3");
		item("pic1", 1004, "I4");
		// Draw type t finds 'tmp' items with IconID 1000 + t: 3 finds 1003, and 7 needs a 'tmp'
		// row with 1000, which pic1's row does not supply. Type 8 finds the stamp with IconID 3,
		// and types 4 and 2 find nothing.
		assertTrue(globalC.CheckTmpDrawTypeExist(8));
		assertTrue(globalC.CheckTmpDrawTypeExist(3));
		assertFalse(globalC.CheckTmpDrawTypeExist(7));
		assertFalse(globalC.CheckTmpDrawTypeExist(4));
		assertFalse(globalC.CheckTmpDrawTypeExist(2));
		item("tmp", 1000, "I5");
		assertTrue(globalC.CheckTmpDrawTypeExist(7));
	}

	@Test
	public void theScriptZipsUnderItsOwnNameAndComesBackWithItsBytes() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File script = new File(dir, "ICEdrawfile.db");
		File other = new File(dir, "other.bin");
		Files.write(script.toPath(), "V 3000\nT\n".getBytes());
		Files.write(other.toPath(), new byte[] { 0, 1, 2, (byte) 255 });
		// Compress stores each file under its bare name. Decompress writes each entry under the
		// output folder, whose path is given with a trailing slash. The 0 and 255 bytes check that
		// binary content survives.
		new Compress(new String[] { script.getPath(), other.getPath() }, dir + "/try.zip").zip();
		File out = new File(dir, "out");
		out.mkdir();
		new Decompress(dir + "/try.zip", out + "/").unzip();
		assertArrayEquals(Files.readAllBytes(script.toPath()), Files.readAllBytes(new File(out, "ICEdrawfile.db").toPath()));
		assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(new File(out, "other.bin").toPath()));
	}

	@Test
	public void aPickedPictureIsTurnedUprightAndFittedToTheCanvas() {
		Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// A 90-degree turn swaps 400x300 to 300x400.
		Bitmap upright = draw.RotateBitmap(wide, 90);
		assertEquals(300, upright.getWidth());
		assertEquals(400, upright.getHeight());
		Bitmap small = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// A picture that already fits comes back as the same object.
		assertSame(small, draw.resizeBitmap(small, 480, 640));
		// Each case gives the source width and height, then the expected result. 960x400 halves to
		// 480x200 and is not enlarged to fill the height.
		int[][] cases = { { 1200, 1600, 480, 640 }, { 600, 1000, 480, 640 }, { 1000, 1230, 480, 640 }, { 960, 400, 480, 200 } };
		for (int[] c : cases) {
			Bitmap fitted = draw.resizeBitmap(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888), 480, 640);
			assertEquals(c[2], fitted.getWidth());
			assertEquals(c[3], fitted.getHeight());
		}
		Bitmap tall = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(tall).drawRect(0, 800, 600, 1000, red);
		// Scaling 600x1000 by 480/600 = 0.8 moves the red band's top from row 800 to row 640, just
		// past the last row 639. A clear pixel there shows the extra height is cropped, not
		// squeezed.
		assertEquals(0, draw.resizeBitmap(tall, 480, 640).getPixel(240, 639));
	}
}
