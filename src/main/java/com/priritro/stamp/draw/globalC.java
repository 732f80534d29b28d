package com.priritro.stamp.draw;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.ImageView;

/**
 * State shared between the screens, like TWord, and the helpers that turn stored items (text,
 * shapes, stamps) into pictures. Item rows live in IconPOS; the ones being edited are filed under
 * 'tmp' and each is named in the drawing script WriStr by an "I n" line.
 */
public class globalC {
	// Menu1Activity: canvas 0/0, photo doodle 0/1, album 1/0.
	public static int Mode, bgmode;
	public static int advindex;
	public static int aWidth, aHeight;
	// Drawing area of FingerDrawActivity (v) and of the replay in GuessActivity (r), in pixels.
	public static int vWidth, vHeight, rWidth, rHeight;
	public static int DrawFileId;
	public static String curFilename;
	// A background picture is loaded in bitmap.
	public static boolean imgFlg;
	public static Bitmap bitmap;
	public static boolean ModifyFlg;
	public static StringBuilder WriStr = new StringBuilder();
	public static String mImgPath, mImgPathRoot, mDBFilePath;
	// Set while TextActivity is open for a new text item.
	public static boolean IconIntentFlg;
	// 1000 for a finished text, -1 for nothing to place.
	public static int IconIndex = -1;
	public static int IconId;
	public static String text, LastTextStr;
	public static int textColor, textFont;
	// The selected item: its IconID, its IconNum ("I" + number) and its Text, TextColor, TextFont.
	public static int MoveIndex;
	public static String MoveNumStr;
	public static String Movetext;
	public static int MovetextColor, MovetextFont;
	// IconNum of the item that the next redraw selects; "" selects none.
	public static String SelectedStr = "";
	public static int pencolor;
	public static ImageView imgBackColor;
	public static SharedPreferences.Editor prefEdit;

	// Font index p is face p / 4 and style p % 4, in the order of TextActivity.TypeString.
	public static Typeface[] myTypeface = { Typeface.DEFAULT, Typeface.MONOSPACE,
			Typeface.SANS_SERIF, Typeface.SERIF };
	public static int[] myTypestyle = { Typeface.NORMAL, Typeface.BOLD, Typeface.BOLD_ITALIC,
			Typeface.ITALIC };

	public static int[] IconArray = { R.drawable.stamp01, R.drawable.stamp02, R.drawable.stamp03,
			R.drawable.stamp04, R.drawable.stamp05, R.drawable.stamp06, R.drawable.stamp07,
			R.drawable.stamp08, R.drawable.stamp09, R.drawable.stamp10, R.drawable.stamp11,
			R.drawable.stamp12 };
	// Grid position to one-based IconArray index.
	public static int[] IconRelocationArray = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	/**
	 * The text on a transparent bitmap just large enough for it. A selected text's stroke width
	 * is written into its font, so any font number is folded into the four faces.
	 */
	public static Bitmap textAsBitmap(String text, float textSize, int textColor, int font) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(Typeface.create(myTypeface[font / 4 % myTypeface.length],
				myTypestyle[font % myTypestyle.length]));
		float baseline = -paint.ascent();
		int width = (int) (paint.measureText(text) + 0.5f);
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap image = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
				Bitmap.Config.ARGB_8888);
		new Canvas(image).drawText(text, 0, baseline, paint);
		return image;
	}

	/**
	 * A horizontal line as long as the rect's diagonal, in the paint's colour, width and dash;
	 * the callers turn it by the stored angle.
	 */
	public static Bitmap lineAsBitmap(Paint paint, RectF rect, int index) {
		float width = paint.getStrokeWidth();
		int length = Math.max((int) Math.hypot(rect.width(), rect.height()), 1);
		int height = (int) width + 10;
		Bitmap image = Bitmap.createBitmap(length, height, Bitmap.Config.ARGB_8888);
		Paint linePaint = new Paint(paint);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setMaskFilter(null);
		new Canvas(image).drawLine(width / 2, height / 2f, length - width / 2, height / 2f,
				linePaint);
		return image;
	}

	/**
	 * 1003 oval, 1004 rectangle, 1005 filled oval, 1006 filled rectangle, of the rect's size,
	 * drawn 5 px inside a bitmap 10 px wider and higher. A rect dragged up or left is turned
	 * round.
	 */
	public static Bitmap drawAsBitmap(Paint paint, RectF rect, int index) {
		float w = Math.abs(rect.width());
		float h = Math.abs(rect.height());
		Bitmap image = Bitmap.createBitmap((int) w + 10, (int) h + 10, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		Paint shapePaint = new Paint(paint);
		shapePaint.setStyle(index >= 1005 ? Paint.Style.FILL : Paint.Style.STROKE);
		shapePaint.setMaskFilter(null);
		RectF box = new RectF(5, 5, 5 + w, 5 + h);
		if (index == 1003 || index == 1005)
			canvas.drawOval(box, shapePaint);
		else
			canvas.drawRect(box, shapePaint);
		return image;
	}

	public static Bitmap iconAsBitmap(int index) {
		return BitmapFactory.decodeResource(TWord.mCurrentContext.getResources(), IconArray[index]);
	}

	/** A copy of the paint with the dash of that type: "0" solid, n a dash n times as long. */
	public static Paint dashTypeSetting(Paint paint, String type) {
		Paint dashed = new Paint(paint);
		int dash = Integer.parseInt(type);
		dashed.setPathEffect(dash == 0 ? null : new DashPathEffect(new float[] { 10f * dash, 5f * dash }, 0));
		return dashed;
	}

	/**
	 * Whether a 'tmp' item exists that this draw type can select: stamps (8) IconID up to 999,
	 * text (7) 1000, shapes (2 to 6) DrawType + 1000.
	 */
	public static boolean CheckTmpDrawTypeExist(int drawType) {
		String where = "IconID = ?";
		int id = drawType + 1000;
		if (drawType == 8) {
			where = "IconID <= ?";
			id = 999;
		} else if (drawType == 7)
			id = 1000;
		Cursor cur = DataBaseHelper.dbn.rawQuery("SELECT _id FROM IconPOS WHERE Filename = 'tmp' AND "
				+ where, new String[] { String.valueOf(id) });
		boolean exist = cur.getCount() > 0;
		cur.close();
		return exist;
	}

	/** The next free item number: one more than the highest 'tmp' IconNum, 1 when there is none. */
	public static int get_ip() {
		Cursor cur = DataBaseHelper.dbn.rawQuery(
				"SELECT MAX(CAST(SUBSTR(IconNum, 2) AS INTEGER)) FROM IconPOS WHERE Filename = 'tmp'", null);
		cur.moveToFirst();
		// MAX over no rows is NULL, which reads as 0.
		int ip = cur.getInt(0) + 1;
		cur.close();
		return ip;
	}

	/**
	 * Copies the 'tmp' item numStr to a new number, a twentieth of the grid lower and further
	 * right, logs it and makes the copy the one the next redraw selects.
	 */
	public static void DuplicateIcon(String numStr) {
		int ip = get_ip();
		int offset = (int) (TWord.mDrawfactor / 20);
		DataBaseHelper.dbn.execSQL("INSERT INTO IconPOS"
				+ "(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,TextColor,TextFont)"
				+ " SELECT Filename,IconID,SizeX,SizeY,MidX + ?,MidY + ?,Radius,Degree,?,Text,TextColor,TextFont"
				+ " FROM IconPOS WHERE Filename = 'tmp' AND IconNum = ?",
				new Object[] { offset, offset, "I" + ip, numStr });
		WriStr.append("I " + ip + "\n");
		SelectedStr = "I" + ip;
	}

	/**
	 * Takes the last drawing action out of WriStr: a stroke (its S line to its T line), a dot (P)
	 * or an item (I, with its 'tmp' row). The state lines V f C W B D stay.
	 */
	public static void UndoDrawCommand() {
		String[] lines = WriStr.toString().split("\n");
		int last = lines.length - 1;
		while (last >= 0 && !lines[last].startsWith("T") && !lines[last].startsWith("P ")
				&& !lines[last].startsWith("I "))
			last--;
		if (last < 0)
			return;
		int first = last;
		if (lines[last].startsWith("T")) {
			int start = last;
			while (start > 0 && !lines[start].startsWith("S "))
				start--;
			if (lines[start].startsWith("S "))
				first = start;
		} else if (lines[last].startsWith("I "))
			DataBaseHelper.dbn.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp' AND IconNum = ?",
					new Object[] { "I" + lines[last].substring(2) });
		WriStr.setLength(0);
		for (int i = 0; i < lines.length; i++) {
			boolean action = lines[i].startsWith("S ") || lines[i].startsWith("M ")
					|| lines[i].startsWith("T") || lines[i].startsWith("P ") || lines[i].startsWith("I ");
			if (i < first || i > last || !action)
				WriStr.append(lines[i]).append("\n");
		}
	}
}
