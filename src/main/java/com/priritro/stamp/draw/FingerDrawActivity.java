/*
 * Runs a full-screen finger-drawing screen around a DrawMyView canvas, with a 64-slot toolbar,
 * popup panels, an icon grid and an ad banner. Each pen, width, brush or draw-type change is
 * applied to the canvas and also appended as a text command ("V", "f", "C", "W", "B", "D" lines)
 * to the shared globalC.WriStr. On finish, Draw_Finish writes that text to ICEdrawfile.db, zips
 * it, and stores the zip with a 240x240 JPEG thumbnail in the AppUID table; the image is also
 * saved as a JPEG in the picture folder. State is shared through static fields of globalC and
 * TWord and the private "Config" preferences. onCreate loads those preferences before init_picstr
 * builds the command header, and onWindowFocusChanged measures the canvas once before any
 * background image is resized to it.
 */
package com.priritro.stamp.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FingerDrawActivity extends Activity
{

	private Intent intent1;
	/**
	 * Toolbar buttons indexed by position; imgbtnListener finds the clicked view's index and
	 * branches on it. 0-12 are preset colours, 13 opens the colour picker, 14 asks to save and
	 * exit, 15-21 are stroke widths, 26-30 are shape types, 32-41 are brushes, 56-60 share. Every
	 * slot must be filled before the listener loop in onCreate, or setOnClickListener hits a null
	 * entry.
	 */
	private ImageButton[] imgbtn = new ImageButton[64];

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	/**
	 * Number of colour buttons (indices 0-13); index 14 is the save button. It is also the offset
	 * in the stroke (i - 15) and brush (i - 32) index maths.
	 */
	private final static int Pen_Num=14;
	
	LinearLayout lay;
	TableLayout tbl;
	
	ScrollView sv;
	TextView txt;
	Button btn;
	float tblh;
	RelativeLayout rlay;
	FrameLayout    flay;

	private DrawMyView drawView;
	private SharedPreferences	prefs;
	private SharedPreferences.Editor	prefEdit;

	/**
	 * Folder for the saved JPEG of each drawing and for myShare.jpg; set by zSDcardCheck.
	 */
	private String mSDCardPath;
	/**
	 * Working folder that holds ICEdrawfile.db, try.zip and the background subfolder; set by
	 * zSDcardCheck.
	 */
	private String mScreenshotPath;
	
	Intent TextIntent;
	
	/**
	 * Table that gets one row per finished drawing; the last row's _id gives the next "picN" name
	 * in insertPicItem.
	 */
	private static String DATABASE_TABLE = "AppUID";
	/**
	 * Passed to Draw_Finish as savemode. In Mode 1, true replaces the loaded record and false
	 * keeps it and adds a new one.
	 */
	private boolean saveflg;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// DrawHightFlg is cleared so onWindowFocusChanged measures the canvas again for this
		// instance.
		globalC.IconIntentFlg = false;
		TWord.DrawHightFlg = false;
		
	
		// Full display size; MyAdapterd sizes each icon cell from aWidth.
		DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		   globalC.aWidth = dm.widthPixels;
		   globalC.aHeight = dm.heightPixels;
		   
		   builder = new AlertDialog.Builder(this);
		   
		   // requestWindowFeature must run before setContentView, or the platform throws.
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
		   
		   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		   setContentView(R.layout.main);
		   
		   TWord.mCurrentContext=this;
			
		   TWord.PlayMusicInit();
			

			 // Sets both storage paths and creates their folders before readFile or any save uses
			 // them.
			 zSDcardCheck();
			
	        // The database must be open before the IconPOS delete below and before later inserts.
	        TWord.MakeSureDBisOpen();
			


 // Create an ad.
		    
		    adView =  new AdView(this);
		    // The banner is built in code and placed into linearLayoutAdv1; its ad request is
		    // posted one second later at the end of onCreate.
		    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		    
		    adView.setAdSize(AdSize.SMART_BANNER);
		    
		    layout = (LinearLayout) findViewById(R.id.linearLayoutAdv1);
		    
		    layout.addView(adView);
		
		// The same field is reused for three buttons; btnClickListener tells them apart by view
		// id.
		btn = (Button) findViewById(R.id.btnDrawFinish);
		btn.setOnClickListener(btnClickListener);

		btn = (Button) findViewById(R.id.btnDrawShare);
		btn.setOnClickListener(btnClickListener);
		
		btn = (Button) findViewById(R.id.btnDrawRet);
		btn.setOnClickListener(btnClickListener);
		
		// This swatch shows the pen colour; DispColor also reads its visibility.
		imgBackColor=(ImageView) findViewById(R.id.imgBackColor);
		globalC.imgBackColor=imgBackColor;
		
		imgbtn[0] = (ImageButton) findViewById(R.id.ImageButtonP0);

		imgbtn[1] = (ImageButton) findViewById(R.id.ImageButtonP1);

		imgbtn[2] = (ImageButton) findViewById(R.id.ImageButtonP2);

		imgbtn[3] = (ImageButton) findViewById(R.id.ImageButtonP3);

		imgbtn[4] = (ImageButton) findViewById(R.id.ImageButtonP4);

		imgbtn[5] = (ImageButton) findViewById(R.id.ImageButtonP5);

		imgbtn[6] = (ImageButton) findViewById(R.id.ImageButtonP6);

		imgbtn[7] = (ImageButton) findViewById(R.id.ImageButtonP7);

		imgbtn[8] = (ImageButton) findViewById(R.id.ImageButtonP8);

		imgbtn[9] = (ImageButton) findViewById(R.id.ImageButtonP9);

		imgbtn[10] = (ImageButton) findViewById(R.id.ImageButtonP10);

		imgbtn[11] = (ImageButton) findViewById(R.id.ImageButtonP11);

		imgbtn[12] = (ImageButton) findViewById(R.id.ImageButtonP12);

		imgbtn[13] = (ImageButton) findViewById(R.id.ImageButtonP13);

		imgbtn[14] = (ImageButton) findViewById(R.id.imageButton8);
		
		imgbtn[15] = (ImageButton) findViewById(R.id.imageButton9);

		imgbtn[16] = (ImageButton) findViewById(R.id.ImageButton08);

		imgbtn[17] = (ImageButton) findViewById(R.id.imageButton10);
		
		imgbtn[18] = (ImageButton) findViewById(R.id.imageButton11);
		
		imgbtn[19] = (ImageButton) findViewById(R.id.imageButton12);

		imgbtn[20] = (ImageButton) findViewById(R.id.imageButton13);

		imgbtn[21] = (ImageButton) findViewById(R.id.imageButton34);
		
		// Stroke buttons 15-21 get their normal images. Button 18, whose width in imgbtnListener's
		// stroke table is 6, is then shown as selected.
		for (int i=15;i<=21;i++)
		  imgbtn[i].setBackgroundResource(imgbtnnormal[i-15]);
		 imgbtn[18].setBackgroundResource(imgbtnsel[3]);

		imgbtn[22] = (ImageButton) findViewById(R.id.imageButton14);
		
		imgbtn[23] = (ImageButton) findViewById(R.id.imageButton15);
		
		imgbtn[24] = (ImageButton) findViewById(R.id.imageButton16);
		
		imgbtn[25] = (ImageButton) findViewById(R.id.imageButton18);
		
		imgbtn[26] = (ImageButton) findViewById(R.id.imgbtnLine);
		
		imgbtn[27] = (ImageButton) findViewById(R.id.imgbtnCircle);

		imgbtn[28] = (ImageButton) findViewById(R.id.imgbtnRect);
		
		imgbtn[29] = (ImageButton) findViewById(R.id.imgbtnCircleFill);

		imgbtn[30] = (ImageButton) findViewById(R.id.imgbtnRectFill);
		
		imgbtn[31] = (ImageButton) findViewById(R.id.imageButton19);
		
		imgbtn[32] = (ImageButton) findViewById(R.id.imgBrush1);
		imgbtn[33] = (ImageButton) findViewById(R.id.imgBrush2);
		imgbtn[34] = (ImageButton) findViewById(R.id.imgBrush3);
		imgbtn[35] = (ImageButton) findViewById(R.id.imgBrush4);
		imgbtn[36] = (ImageButton) findViewById(R.id.imgBrush5);
		
		imgbtn[37] = (ImageButton) findViewById(R.id.imgBrush6);
		imgbtn[38] = (ImageButton) findViewById(R.id.imgBrush7);
		imgbtn[39] = (ImageButton) findViewById(R.id.imgBrush8);
		imgbtn[40] = (ImageButton) findViewById(R.id.imgBrush9);
		imgbtn[41] = (ImageButton) findViewById(R.id.imgBrush10);
		
		imgbtn[42] = (ImageButton) findViewById(R.id.imgbtnEraser1);
		imgbtn[43] = (ImageButton) findViewById(R.id.ImageButton07);
		
		// Index 48 is a second background button; imgbtnListener treats it like 43.
		imgbtn[48] = (ImageButton) findViewById(R.id.ImageButton27);
		
		imgbtn[44] = (ImageButton) findViewById(R.id.imgbtnTrash1);
		
		imgbtn[45] = (ImageButton) findViewById(R.id.imgbtnFree);
		
		imgbtn[46] =(ImageButton) findViewById(R.id.imageBtnFun);

		imgbtn[47] =(ImageButton) findViewById(R.id.imgbtnText);
		
		imgbtn[49] = (ImageButton) findViewById(R.id.imgbtnSaveNew);
		
		imgbtn[50] = (ImageButton) findViewById(R.id.ImageButton11);
		imgbtn[51] = (ImageButton) findViewById(R.id.ImageButton12);
		imgbtn[52] = (ImageButton) findViewById(R.id.ImageButton13);
		imgbtn[53] = (ImageButton) findViewById(R.id.ImageButton14);
		imgbtn[54] = (ImageButton) findViewById(R.id.ImageButton15);

		imgbtn[55] = (ImageButton) findViewById(R.id.ImageButton16);

		imgbtn[56] =(ImageButton) findViewById(R.id.btnSend1);
		imgbtn[57] =(ImageButton) findViewById(R.id.btnSend2);
		imgbtn[58] =(ImageButton) findViewById(R.id.btnSend3);
		imgbtn[59] =(ImageButton) findViewById(R.id.btnSend4);
		imgbtn[60] =(ImageButton) findViewById(R.id.btnSend5);
		
		imgbtn[61] = (ImageButton) findViewById(R.id.imgbtnIcon);
		
	    imgbtn[62] =(ImageButton) findViewById(R.id.IconbtnClose);
		
		imgbtn[63] =(ImageButton) findViewById(R.id.imgbtnPicker);
		
		// Launched for text entry when the draw type is 7; onRestart inserts the result.
		TextIntent = new Intent(this, TextActivity.class);
		
		rlay = (RelativeLayout) findViewById(R.id.layFuns);

		
		// The icon grid's adapter is attached in onWindowFocusChanged; clicks go to
		// lstPreferListener.
		lstPrefer = (GridView) findViewById(R.id.IcongridView1);
	    adapterd =new MyAdapterd(this);
		
	    lstPrefer.setOnItemClickListener(lstPreferListener);
	    
		Iconlay = (RelativeLayout) findViewById(R.id.IconView1);
		Iconlay.setVisibility(View.GONE);
		
		
		lay = (LinearLayout) findViewById(R.id.LayoutStroke);

		// panelTouchListener returns true, so touches on a panel are consumed and do not reach the
		// canvas below.
		lay.setOnTouchListener(panelTouchListener);
		
		lay = (LinearLayout) findViewById(R.id.layFunction);

		lay.setOnTouchListener(panelTouchListener);
		
		lay = (LinearLayout) findViewById(R.id.layBrush);

		lay.setOnTouchListener(panelTouchListener);
		
		lay = (LinearLayout) findViewById(R.id.layPen);

		lay.setOnTouchListener(panelTouchListener);

		tbl = (TableLayout) findViewById(R.id.tblConfirm);

		tbl.setOnTouchListener(panelTouchListener);

		
		flay=(FrameLayout) findViewById(R.id.layFrame);
		// frameTouchListener clears any selection on touch but returns false, so the touch still
		// goes on to the views inside.
		flay.setOnTouchListener(frameTouchListener);
		
		
		row = (TableRow) findViewById(R.id.tableRow5);

		row.setOnTouchListener(panelTouchListener);

		// Every one of the 64 buttons shares imgbtnListener.
		for (int j = 0; j < imgbtn.length; j++)

		{

			imgbtn[j].setOnClickListener(imgbtnListener);

		}

		sv = (ScrollView) findViewById(R.id.svPen);
		drawView = (DrawMyView) findViewById(R.id.drawMyView1);
	
		// viewListener closes all popup panels on any canvas touch and returns false, so
		// DrawMyView still handles the stroke.
		drawView.setOnTouchListener(viewListener);

	    // Preferences are private to the app; the editor is also published through globalC for
	    // code that shares it.
	    prefs = getSharedPreferences("Config", Context.MODE_PRIVATE);
	    prefEdit = prefs.edit();
	    globalC.prefEdit=prefEdit;
	    globalC.WriStr = new StringBuilder();
		
		
		// Loads BrushType and DrawType; the icon and selection setup below depends on them.
		get_global_data();
		
		// brush buttons start at index 32; brush type 7 (eraser) has no button
		int t;
		// This is the inverse of the mapping in imgbtnListener. Brush types 0-6 sit on buttons
		// 32-38, type 7 is skipped, and 8-10 sit on 39-41. Example: BrushType 9 gives 9+32-1 = 40.
		t=drawView.BrushType+Pen_Num+18;
		if (drawView.BrushType>=8)
		 t -=1;
		// All brush buttons are reset to their normal images before the current one is marked.
		for (int i=32;i<=41;i++)
			imgbtn[i].setBackgroundResource(imgbtnbrush[i-32]);

		imgbtn[t].setBackgroundResource(imgbtnbrushsel[t-32]);
		
		// imgbtnFunIcon is indexed by DrawType - 1 and imgbtnDrawTypeIcon by DrawType, so a stored
		// DrawType must be 1-8 here or the lookup throws.
		imgbtn[46].setImageResource(imgbtnFunIcon[drawView.DrawType-1]);
		imgbtn[31].setVisibility(View.VISIBLE);
		imgbtn[31].setImageResource(imgbtnDrawTypeIcon[drawView.DrawType]);
		
		// A non-zero MoveTimeDrawType puts the canvas in move mode for temporary items of that
		// type. Shapes (2-6) enter it only when such items exist; text and icons (7, 8) always do.
		drawView.MoveTimeDrawType=0;
		imgbtn[14].setImageResource(R.drawable.disk_eixt);
		if (drawView.DrawType>1)
		{			
			 if (globalC.CheckTmpDrawTypeExist(drawView.DrawType))
			   drawView.MoveTimeDrawType=drawView.DrawType;
			
			// Button 44 shows "duplicate" for shape, text and icon modes and "trash" for free
			// drawing, matching how imgbtnListener handles it.
			imgbtn[44].setImageResource(R.drawable.duplicate);
			if (drawView.DrawType>=7)
			{   
				drawView.MoveTimeDrawType=drawView.DrawType;
			}
		}
		else
		    imgbtn[44].setImageResource(R.drawable.edit_trash);	
		
		// bgmode 0 means a colour background and 1 a picture; other values leave the layout's
		// images.
		if (globalC.bgmode==0)
		{
			imgbtn[43].setImageResource(R.drawable.brush);
			imgbtn[48].setImageResource(R.drawable.brush);
		}
		else if (globalC.bgmode==1)
				 {		 
					 imgbtn[43].setImageResource(R.drawable.image_pngs);
					 imgbtn[48].setImageResource(R.drawable.image_pngs);
				 }
	

		// Mode 1 edits an existing drawing: its command text is read from ICEdrawfile.db, and
		// save-as-new (49) is offered.
		if (globalC.Mode==1)
		{
			readFile(mScreenshotPath+"/ICEdrawfile.db");
			imgbtn[49].setVisibility(View.VISIBLE);
		}
		else
		{
			// A new drawing starts by removing temporary icon rows left under the name 'tmp'.
			DataBaseHelper.dbn.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");	
			imgbtn[49].setVisibility(View.GONE);
		}
				
		// Runs after readFile, so in Mode 1 it only checks the loaded header instead of writing a
		// new one.
		init_picstr();
		
		// The ad request runs on the main thread one second after creation.
		Handler handler=new Handler();
			handler.postDelayed(new Runnable(){
				public void run() {
					adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
					
				}
			}, 1*1000);
		
	}

	AlertDialog.Builder builder;

	MyAdapterd adapterd = null;
	private Uri mImageCaptureUri;
	
	private ImageView imgBackColor;
	private boolean chgBkFlg;


	private AdView	adView;
	AdRequest adRequest;
	private LinearLayout layout;



	private TableRow row;

	/**
	 * Stroke button images; entry k belongs to button k + 15, and both arrays have 7 entries, like
	 * imgbtnListener's stroke table.
	 */
	private int[] imgbtnnormal = new int[] { R.drawable.point0, R.drawable.point0_5,
			R.drawable.point1, R.drawable.point3, R.drawable.point4,
			R.drawable.point5, R.drawable.point6 };

	private int[] imgbtnsel = new int[] { R.drawable.point0_sel, R.drawable.point0_5_sel,
			R.drawable.point1_sel, R.drawable.point3_sel, R.drawable.point4_sel,
			R.drawable.point5_sel, R.drawable.point6_sel };

	/**
	 * Brush button images for buttons 32-41, indexed by button - 32.
	 */
	private int[] imgbtnbrush = new int[] { R.drawable.brush00a, R.drawable.brush00b,
			R.drawable.brush00c, R.drawable.brush00d, R.drawable.brush00e, R.drawable.brush00f,
			R.drawable.brush00g,R.drawable.brush00h,R.drawable.brush00i,R.drawable.brush00j };
	
	
	private int[] imgbtnbrushsel = new int[] { R.drawable.brushsel00a, R.drawable.brushsel00b,
			R.drawable.brushsel00c, R.drawable.brushsel00d, R.drawable.brushsel00e, R.drawable.brushsel00f,
			R.drawable.brushsel00g,R.drawable.brushsel00h,R.drawable.brushsel00i,R.drawable.brushsel00j };
	
	
	/**
	 * Function panel icon indexed by DrawType - 1 (1 free, 2 line, 3 oval, 4 rectangle, 5 filled
	 * oval, 6 filled rectangle, 7 text, 8 stamp).
	 */
	private int[] imgbtnFunIcon = new int[] { R.drawable.free_icon, R.drawable.line_icon, R.drawable.circle_icon, R.drawable.rect_icon,
			                                  R.drawable.circlefill_icon, R.drawable.rectfill_icon, R.drawable.text_icon,R.drawable.stamp_icon };

	/**
	 * Action button (31) icon indexed directly by DrawType; entries 0 and 1 are the same brush
	 * image.
	 */
	private int[] imgbtnDrawTypeIcon = new int[] { R.drawable.brusha, R.drawable.brusha, R.drawable.lineadd_icon, R.drawable.ovaladd_icon, R.drawable.rectadd_icon,
			                                       R.drawable.ovalfilladd_icon, R.drawable.rectfilladd_icon, R.drawable.textadd_icon,R.drawable.iconadd_icon };
	
	private int[] imgbtnDashTypeIcon =new int[] { R.drawable.dashline1_icon, R.drawable.dashline2_icon, R.drawable.dashline3_icon, R.drawable.dashline4_icon,
			                                      R.drawable.dashline5_icon,R.drawable.dashline6_icon };
	
	
	private OnTouchListener panelTouchListener = new OnTouchListener()

	{

		public boolean onTouch(View v, MotionEvent event)

		{
			return true;
		}

	};

	private OnTouchListener frameTouchListener = new OnTouchListener()

	{

		public boolean onTouch(View v, MotionEvent event)

		{
			if (drawView.selectflg)
			{				
			   drawView.redraw();
			   drawView.selectflg = false;
			}
			return false;
		}

	};

	/**
	 * Every one of these buttons first hides the confirm table, so "return" does nothing more than
	 * that.
	 */
	private OnClickListener btnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			
			TWord.PlayMusic(TWord.ClickID);
			
			tbl = (TableLayout) findViewById(R.id.tblConfirm);
			tbl.setVisibility(View.INVISIBLE);

			switch (v.getId())
			{
			
			case R.id.btnDrawRet:
				 
				break;

			case R.id.btnDrawFinish:
				Toast toast = Toast.makeText(getApplicationContext(), "Prepare to save file !!!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
		        toast.show();
		        
		        Handler handler=new Handler();
				// The 300 ms delay lets this click return and the toast appear before Draw_Finish
				// does its file and database work on the main thread.
				handler.postDelayed(new Runnable(){
					public void run() {
						Draw_Finish(saveflg,false); 
					}
				}, 300);
				
				break;

			// Same save path as finish, but the saved JPEG is also offered to a share chooser.
			case R.id.btnDrawShare:
				Toast toast1 = Toast.makeText(getApplicationContext(), "Prepare to save file and share !!!", Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
		        toast1.show();
			    
		        Handler handler1=new Handler();
				handler1.postDelayed(new Runnable(){
					public void run() {
						Draw_Finish(saveflg,true); 
					}
				}, 300);
								
				break;
			}
		}
	};

	private OnTouchListener viewListener = new OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent event)
		{

			tbl = (TableLayout) findViewById(R.id.tblConfirm);
			tbl.setVisibility(View.INVISIBLE);

			lay = (LinearLayout) findViewById(R.id.LayoutStroke);
			lay.setVisibility(View.INVISIBLE);
			lay = (LinearLayout) findViewById(R.id.layBrush);
			lay.setVisibility(View.INVISIBLE);
			lay = (LinearLayout) findViewById(R.id.layClear);
			lay.setVisibility(View.INVISIBLE);
			lay = (LinearLayout) findViewById(R.id.layPen);
			lay.setVisibility(View.GONE);
			
			lay = (LinearLayout) findViewById(R.id.layFunction);
			lay.setVisibility(View.INVISIBLE);	
			
			lay = (LinearLayout) findViewById(R.id.layDashLine);
			lay.setVisibility(View.INVISIBLE);	
			
			
			sv.setVisibility(View.GONE);
			rlay.setVisibility(View.GONE);
			
			return false;
		}
	};

	private GridView lstPrefer;
	RelativeLayout Iconlay;

	/**
	 * Dispatches a toolbar click by the button's index in imgbtn, after closing every popup panel.
	 */
	private OnClickListener imgbtnListener = new OnClickListener()
	{
		@SuppressLint("ParserError")
		public void onClick(View v)
		{
			TWord.PlayMusic(TWord.ClickID);
			
			// Preset pen colours indexed by button 0-12; slot 13 is never read because button 13
			// opens the picker.
			int[] color = {Color.BLACK,Color.RED,

	  					-327927,Color.BLUE,Color.GREEN,-6750004,

	  					-39424,-16737997,-6724045,Color.CYAN,

	  					Color.MAGENTA,-5592406,Color.WHITE,-13159}; 

			// Stroke widths in pixels for buttons 15-21, indexed by i - 15.
			int[] stroke = {1,2,3,6,12,18,24};
			
			int j;
			boolean VisClear=false,VisFun=false,VisStroke=false,VisBrush=false,
					VisPen=false,VisDashline=false;

			int t=-1;
			
			
			// t stays -1 when the view is not in imgbtn.
			for (int i = 0; i <imgbtn.length; i++)
			{
				if  (imgbtn[i].getId() == v.getId())
				{
					t=i;
					break;
				}				
			}	
			
			// Each panel's visibility is noted before it is hidden. A toggle button then reopens
			// its panel only if it was closed, so a second tap closes it. Example: tapping 22
			// while the stroke panel is open leaves it closed.
			lay = (LinearLayout) findViewById(R.id.layClear);
			if (lay.getVisibility() == View.VISIBLE)
			   VisClear = true;
			lay.setVisibility(View.INVISIBLE);
			
			lay = (LinearLayout) findViewById(R.id.layFunction);
			if (lay.getVisibility() == View.VISIBLE)
				VisFun = true;
			lay.setVisibility(View.INVISIBLE);	
			
			
			lay = (LinearLayout) findViewById(R.id.LayoutStroke);
			if (lay.getVisibility() == View.VISIBLE)
			     VisStroke = true;

			lay.setVisibility(View.INVISIBLE);
			lay = (LinearLayout) findViewById(R.id.layBrush);

			if (lay.getVisibility() == View.VISIBLE)

				VisBrush = true;
			
			lay.setVisibility(View.INVISIBLE);
			
			lay = (LinearLayout) findViewById(R.id.layDashLine);

			if (lay.getVisibility() == View.VISIBLE)
				VisDashline = true;
				
			lay.setVisibility(View.INVISIBLE);
			
			if (sv.getVisibility() == View.VISIBLE)

				VisPen = true;

			sv.setVisibility(View.GONE);
			
			lay = (LinearLayout) findViewById(R.id.layPen);

			if (lay.getVisibility() == View.VISIBLE)

				VisPen = true;

			lay.setVisibility(View.GONE);
			rlay.setVisibility(View.GONE);

			// search up to and including the clicked button
			j=(t<imgbtn.length?t+1:imgbtn.length);
			
			for (int i = 0; i < j; i++)

			{

				if (imgbtn[i].getId() == v.getId())
				{					

					tbl = (TableLayout) findViewById(R.id.tblConfirm);

					tbl.setVisibility(View.INVISIBLE);
					
					if (i <= Pen_Num)

					{

						// Clears the highlight of colour buttons 0-13 for any click in 0-14.
						for (int k = 0; k < Pen_Num; k++)

							imgbtn[k].setBackgroundColor(Color.TRANSPARENT);

						// Save-and-exit: the confirm table's message is a string resource chosen
						// by Mode, and saveflg is set so a Mode 1 save replaces the loaded record.
						if (i ==Pen_Num)
						{
							txt = (TextView) findViewById(R.id.textView5);
							
							saveflg=true;
							
							if (globalC.Mode==0)
							{			
								txt.setText(getResources().getString(2131099696));
							}
							else
							{
								txt.setText(getResources().getString(2131099697));
								
							}

							tbl = (TableLayout) findViewById(R.id.tblConfirm);
							tbl.setVisibility(View.VISIBLE);
							drawView.redraw();
						}
						else if (i ==Pen_Num - 1)
								setpencolor(getResources().getString(2131099739));
						else
							{
							    // Stores the preset index, shows the colour in the swatch, applies
							    // it (logging a "C" command if it changed) and persists it as
							    // "pencolor".
							    TWord.PenIndex=i;
							    imgBackColor.setBackgroundColor(color[i]);
							    drawViewSetColor(color[i]);
							    prefEdit.putInt("pencolor", color[i]);
							    prefEdit.commit();
							}

					}
					else if (i == 49)
					{ // save
						
						
						txt = (TextView) findViewById(R.id.textView5);
					
						
						if (globalC.Mode==0)
						{			
							txt.setText(getResources().getString(2131099696));
							saveflg=true;
						}
						else
						{
							txt.setText(getResources().getString(2131099698));
							saveflg=false;
						}

						tbl = (TableLayout) findViewById(R.id.tblConfirm);
						tbl.setVisibility(View.VISIBLE);
						drawView.redraw();
							
					}
					else if (i == 63)
					{ // PicPicker
						// Only raises PickMoveflg on the canvas; the canvas handles what follows.
						drawView.PickMoveflg=true;
						break;
					}
					else if (i == 22)
					{ // paint Width

						lay = (LinearLayout) findViewById(R.id.LayoutStroke);
						if (!VisStroke)
						{
						  rlay.setVisibility(View.VISIBLE);
						  lay.setVisibility(View.VISIBLE);
						}
						
					}					
					else
					{
						// Example: button 19 gives stroke[4] = 12 and marks imgbtnsel[4]; the
						// break skips the trailing break, which has the same effect.
						if (i > Pen_Num && i < 22)
						{

							for (int k = Pen_Num+1; k <= 21 ; k++)

								imgbtn[k].setBackgroundResource(imgbtnnormal[k-Pen_Num-1]);

							drawViewSetStroke(stroke[i - Pen_Num - 1]);
							imgbtn[i].setBackgroundResource(imgbtnsel[i - Pen_Num - 1]);
							break;
						}						
						else if (i>=26 && i<=30)
						{
                       		imgBackColor.setVisibility(View.VISIBLE);
						    drawView.redraw();
						    drawView.DrawType=i-25+1;
						    globalC.WriStr.append("D " + drawView.DrawType + "\n");
							
						    imgbtn[31].setImageResource(imgbtnDrawTypeIcon[drawView.DrawType]);
						    
						    drawView.BrushType = 0;
						    if (globalC.CheckTmpDrawTypeExist(drawView.DrawType))
						    {
							    drawView.MoveTimeDrawType = drawView.DrawType;								    
							    String tmpstr="";
							    switch (drawView.DrawType)
							    {					    
								    case 2:
								    	 tmpstr="Prepare to move line !!!";
									     break;
								    case 3:
								    	 tmpstr="Prepare to move oval !!!";
									     break;
								    case 4:
								    	 tmpstr="Prepare to move rectange !!!";
									     break;
								    case 5:
								    	 tmpstr="Prepare to move full oval !!!";
									     break;
								    case 6:
								    	 tmpstr="Prepare to move full rectange !!!";
									     break;
							    }
							    Toast toast = Toast.makeText(getApplicationContext(), tmpstr, Toast.LENGTH_SHORT);
							    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
						        toast.show();
						    }
						    else
						       toastDrawtype();
						    
						    globalC.WriStr.append("B " + drawView.BrushType + "\n");
						    prefEdit.putInt("brushcolor",drawView.BrushType);	
						    prefEdit.putInt("DrawType",drawView.DrawType);
						    prefEdit.commit();
						    
						    // Resets the brush buttons and marks brush 0, matching the reset of
						    // BrushType above.
						    for (int k=32;k<=41;k++)
								imgbtn[k].setBackgroundResource(imgbtnbrush[k-32]);

							imgbtn[32].setBackgroundResource(imgbtnbrushsel[0]);
							imgbtn[46].setImageResource(imgbtnFunIcon[drawView.DrawType-1]);
							
							imgbtn[44].setImageResource(R.drawable.duplicate);
							
							break;
						}
						else if (i == 31)
						{
						   drawView.redraw();
						   if (drawView.DrawType==7)
						   {
								 // Tells onRestart to insert the chosen text item when this
								 // activity comes back.
								 globalC.IconIntentFlg=true;
								 startActivity(TextIntent);	
						   }
						   else if (drawView.DrawType==8)
						        Iconlay.setVisibility(View.VISIBLE); 
						   else
						     if (drawView.DrawType>1)
						      toastDrawtype();
						     else
						     {
						        DispColor();
							    
							    if (!VisBrush)
								{
								       rlay.setVisibility(View.VISIBLE);
									   lay = (LinearLayout) findViewById(R.id.layBrush);
									   lay.setVisibility(View.VISIBLE);
								}
						      }
						}
						else
						{
							// Choosing a brush also switches to free drawing and leaves move mode;
							// the brush goes to prefs, while DrawType is only logged.
							if (i >= 32 && i <= 41)
							{
								if (i==39)
								drawView.BrushType=8;
								else if (i==40)
								  drawView.BrushType=9;
								else 
								  if (i==41)
								   drawView.BrushType=10;
							    else
						          drawView.BrushType = i - Pen_Num - 18;
								globalC.WriStr.append("B " + drawView.BrushType + "\n");
								prefEdit.putInt("brushcolor",drawView.BrushType);								
								drawView.redraw();
							    drawView.DrawType=1;
							    drawView.MoveTimeDrawType=0;
								globalC.WriStr.append("D " + drawView.DrawType + "\n");
								prefEdit.commit();								
								for (int k=32;k<=41;k++)
									  imgbtn[k].setBackgroundResource(imgbtnbrush[k-32]);

								imgbtn[i].setBackgroundResource(imgbtnbrushsel[i-32]);
								imgbtn[46].setImageResource(imgbtnFunIcon[drawView.DrawType-1]);
							
								break;
							}
							else if (i == 42)
							{									
								// oldBrushType keeps the previous brush for DispColor to restore.
								// The eraser state is not written to prefs.
								if (drawView.BrushType!=7)     // 7 is the eraser
								{       			
									drawView.oldBrushType=drawView.BrushType;								
									drawView.BrushType=7;
									globalC.WriStr.append("B " + drawView.BrushType + "\n");
									
									imgbtn[46].setImageResource(R.drawable.eraser);
									imgbtn[44].setImageResource(R.drawable.edit_trash);
									drawView.MoveTimeDrawType=0;
									drawView.DrawType=1;
						            globalC.WriStr.append("D " + drawView.DrawType + "\n");
						            imgbtn[31].setImageResource(R.drawable.brusha);
						            
							        drawView.redraw();
								}
								
								break;
							}
							else if (i==43)
							{ // background change
								chgBkFlg=true;
								chg_background();
								break;
							}
							else if (i==48)
							{ // background change
								chgBkFlg=true;
								chg_background();
								break;
							}
							else if (i==44)
							{ // duplicate the selection, or clear the drawing
								if (drawView.DrawType>1)
								{
									boolean toastflg=true;
									if ((drawView.MoveTimeDrawType>1) && (drawView.selectflg == true))
									{
										globalC.DuplicateIcon(globalC.MoveNumStr);	
										drawView.redraw();
										toastflg=false;
									}	
									
									if (toastflg)
									{
										Toast toast = Toast.makeText(getApplicationContext(), "Nothing to duplicate", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
								        toast.show();
									}
								   
								}
								else
								{
									final Dialog dialog = new Dialog(FingerDrawActivity.this);
								    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								    dialog.setContentView(R.layout.mydialoglayout);
								    // Not cancelable, so the user must pick yes or no.
								    dialog.setCancelable(false);
								    
								    TextView txt=(TextView)dialog.findViewById(R.id.txtDialogTitle);
								    txt.setText(getResources().getString(2131099702));
								        
								    Button button = (Button) dialog.findViewById(R.id.btnDialogYes);
								    button.setOnClickListener(new OnClickListener() {
					                     @Override
										 public void onClick(View v)
										 {
											 TWord.PlayMusic(TWord.ClickID);
											 // Clearing empties the command log and temporary
											 // icons; init_picstr then rebuilds a header from the
											 // empty log, and the canvas is wiped.
											 globalC.WriStr.delete(0, globalC.WriStr.length());
											 DataBaseHelper.dbn.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");
											 init_picstr();														 
											 drawView.clearscreen();
			
				                            dialog.dismiss();
						                  }
							            });
								
							           Button button1 = (Button) dialog.findViewById(R.id.btnDailogCancel);
							           // if decline button is clicked, close the custom dialog
							           button1.setOnClickListener(new OnClickListener() {
					                     @Override
					                     public void onClick(View v) {
											 TWord.PlayMusic(TWord.ClickID);									                     
					                      dialog.dismiss();
					                     }
				                       });
				
					                dialog.show();
								
								}
				               break;
							} 
							else if (i==45)
							{ 
								imgBackColor.setVisibility(View.VISIBLE);
								
								if (drawView.BrushType==7)
								{
									drawView.BrushType=0;
									globalC.WriStr.append("B " + drawView.BrushType + "\n");
								}
						        drawView.redraw();
							    drawView.DrawType=1;
							    globalC.WriStr.append("D " + drawView.DrawType + "\n");
							    imgbtn[31].setImageResource(R.drawable.brusha);
							    imgbtn[31].setVisibility(View.VISIBLE);
							    
							    prefEdit.putInt("brushcolor",drawView.BrushType);	
							    prefEdit.putInt("DrawType",drawView.DrawType);
							    prefEdit.commit();	
							    
							    for (int k=32;k<=41;k++)
									imgbtn[k].setBackgroundResource(imgbtnbrush[k-32]);
			
								imgbtn[32].setBackgroundResource(imgbtnbrushsel[0]);	
							    
							   	imgbtn[46].setImageResource(imgbtnFunIcon[drawView.DrawType-1]);											    
							    imgbtn[44].setImageResource(R.drawable.edit_trash);
							    											    
							    toastDrawtype();
								
							}
							else if (i==47)
							{ // Text

								// Tapping text again while in text mode does nothing. Otherwise
								// existing temporary text enters move mode; with none,
								// TextActivity is opened.
								if (drawView.DrawType!=7)
								{
									imgBackColor.setVisibility(View.VISIBLE);
									drawView.DrawType=7;
									drawView.MoveTimeDrawType=7;
									
									globalC.WriStr.append("D " + drawView.DrawType + "\n");
									imgbtn[31].setVisibility(View.VISIBLE);
									imgbtn[31].setImageResource(R.drawable.textadd_icon);
									
									imgbtn[44].setImageResource(R.drawable.duplicate);
									
							        prefEdit.putInt("DrawType",drawView.DrawType);
							        prefEdit.commit();	
							        
									imgbtn[46].setImageResource(imgbtnFunIcon[drawView.DrawType-1]);
									
									if (globalC.CheckTmpDrawTypeExist(drawView.DrawType))
									{
						                drawView.redraw(); 
						                Toast toast = Toast.makeText(getApplicationContext(), "Prepare to move text !!!", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
								        toast.show();
									}
									else 
									{
										globalC.IconIntentFlg=true;
									     startActivity(TextIntent);												
									}												
								}
								break;
							}
							else if (i==61)
							{ // "Icon"
								// Same pattern as text, for DrawType 8: existing icons enter move
								// mode, otherwise the icon grid opens.
								if (drawView.DrawType!=8)
								{
									imgBackColor.setVisibility(View.VISIBLE);
									drawView.DrawType=8;
									drawView.MoveTimeDrawType=8;
									globalC.WriStr.append("D " + drawView.DrawType + "\n");
									imgbtn[31].setVisibility(View.VISIBLE);
									imgbtn[31].setImageResource(R.drawable.iconadd_icon);
							        
									imgbtn[44].setImageResource(R.drawable.duplicate);
									
							        prefEdit.putInt("DrawType",drawView.DrawType);
							        prefEdit.commit();	
							        
							       	imgbtn[46].setImageResource(R.drawable.stamp_icon);										
									
							        if (globalC.CheckTmpDrawTypeExist(drawView.DrawType))
									{
						                drawView.redraw(); 
						                Toast toast = Toast.makeText(getApplicationContext(), "Prepare to move icon !!!", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
								        toast.show();
									}
									else 
									{
										Iconlay.setVisibility(View.VISIBLE); 
									}
								}
								break;
							}
							else if (i==62)
							{// close icon_page
								Iconlay.setVisibility(View.GONE);
								break;
							}
							else if (i==46)
							{
								lay = (LinearLayout) findViewById(R.id.layFunction);
								if (!VisFun)
								{
									rlay.setVisibility(View.VISIBLE);
									lay.setVisibility(View.VISIBLE);
								}
								
								break;
							}
							else if (i==23)
							{
							   // Unlike the other panels, this one is shown without the layFuns
							   // container.
							   lay = (LinearLayout) findViewById(R.id.layClear);
							   if (!VisClear)
							      lay.setVisibility(View.VISIBLE);
							 	break;
						    }	
						    else if (i==25)
							{  // Set Pen
								DispColor();
								
							    // VisPen is set if either the scroll view or layPen was open, so a
							    // tap closes the pen panel in both cases.
							    if (!VisPen)
								{
								     sv.setVisibility(View.VISIBLE);
									 lay = (LinearLayout) findViewById(R.id.layPen);
									 lay.setVisibility(View.VISIBLE);
									 rlay.setVisibility(View.VISIBLE);
								}												  	 
								break;
						    }
						    else if (i==24)
							{ // undo 
								// Undo is done by globalC on the shared command state; the canvas
								// is then redrawn from it.
								globalC.UndoDrawCommand();			
								drawView.redraw();  
								
								break;
							}
						    else if (i==56) 	//Line	
						    {					    	  
								// Each share button passes a fixed app package so the send intent
								// goes only to that app.
								ShareFile("jp.naver.line.android");												
								break;												
						    }
						    else if (i==57)	// WeChat											
						    {
								ShareFile("com.tencent.mm");
								break;
						    }					 
						    else if (i==58)	// Facebook								    	
						    {						 
								ShareFile("com.facebook.katana");	
								break;
						    }
						    else if (i==59)	// Weibo
							{						 
					   	       	ShareFile("com.sina.weibo");	
								break;
							}
						    else if (i==60)
							{
							   // A one-character name fails ShareFile's length check, so no
							   // package is set and the chooser lists every app that can receive
							   // an image.
							   ShareFile(" ");																
							   break;
						    }
						}								
					}
					break;		
				}

			}

		}

	};

	private OnItemClickListener lstPreferListener=new OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> parent, View view, int pos,


	              long id)
		{
			TWord.PlayMusic(TWord.ClickID);
			
			Iconlay.setVisibility(View.GONE);
			
			// The id comes from MyAdapterd.getItemId, a zero-based index into globalC.IconArray.
			globalC.IconId=(int)id;
			
			Handler handler=new Handler();
				// The grid is hidden first; 150 ms later the icon is inserted at (0, 0) as a
				// temporary item and the canvas redrawn.
				handler.postDelayed(new Runnable(){
					public void run() {
						try {
							drawView.DrawBitmap_InsertDB(0, 0, globalC.IconId,true);
						} catch (IOException e) {
							e.printStackTrace();
						}
						drawView.redraw();  
					}
				}, 150);
				
			  
		}
	  };

	/**
	 * Defaults apply on first run: white background, green pen, brush 0, free drawing, Mode 0,
	 * bgmode 0. This class only reads the Mode and bgmode keys.
	 */
	private void get_global_data()
	{	
		 drawView.BgColor = prefs.getInt("bgcolor", Color.WHITE);	        		
   		 int pencolor=prefs.getInt("pencolor", Color.GREEN);	
   		 drawView.mPaint.setColor(pencolor);	 
   		 imgBackColor.setBackgroundColor(pencolor);
   		 drawView.BrushType = prefs.getInt("brushcolor", 0);
   		 drawView.DrawType = prefs.getInt("DrawType", 1);
   		 // Called after the paint colour and types are loaded, so the canvas starts from the
   		 // stored values.
   		 drawView.SetInitParameters();   		
   		 globalC.Mode=prefs.getInt("globalC_Mode",0);
   		 globalC.bgmode=prefs.getInt("globalC_bgmode",0);	   
	}
    
	/**
	 * Replaces the command log with the file's contents. A missing file leaves it empty, so
	 * init_picstr then writes a fresh header.
	 */
	public void readFile(String filePathName)
	{
	   globalC.WriStr=new StringBuilder("");
		
	   File inputFile = new File(filePathName);

	     if (!inputFile.exists()) {
	         System.out.println("[FILE READ ERROR] FILE NOT EXIST");
	         return;
	     }

	     FileInputStream fis = null;

	     try {
	         // read file
	         fis = new FileInputStream(inputFile);
	        
	         
	         int c;
			
			 // Each byte becomes one char, the reverse of Draw_Finish's writeBytes, so text made
			 // of single-byte characters round-trips.
			 while((c= fis.read()) != -1){				 					
				  globalC.WriStr.append((char)c);					
			 }			 
	     } catch (FileNotFoundException e) {
	         e.printStackTrace();
	         System.out.println(e.getMessage());
	     } catch (IOException e) {
	         e.printStackTrace();
	         System.out.println(e.getMessage());
	     } finally {
	         try {
	             if (fis != null)
	                 fis.close();
	         } catch (IOException e) {
	        	 e.printStackTrace();
	         }
	     }
	} 
	
    /**
     * Back does not leave at once. A non-cancelable dialog asks first, and "yes" finishes without
     * saving; returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {         	
         	
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	
        	final Dialog dialog = new Dialog(this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.mydialoglayout);
		    dialog.setCancelable(false);
		    
		    TextView txt=(TextView)dialog.findViewById(R.id.txtDialogTitle);
		    
		    if (globalC.Mode==0)
		    {			
				txt.setText(getResources().getString(2131099700));
			}
			else
			{
				txt.setText(getResources().getString(2131099701));
			}
			
		    Button button   = (Button) dialog.findViewById(R.id.btnDialogYes);
		    // if confirm button is clicked, close the dialog and leave
		    button.setOnClickListener(new OnClickListener() {
                 @Override
			     public void onClick(View v) 
			     {
            	    	 TWord.PlayMusic(TWord.ClickID);
        	    	    dialog.dismiss();
        	    	 
                        finish();
	                  }
                    });
		    
            Button button1 = (Button) dialog.findViewById(R.id.btnDailogCancel);
            // if decline button is clicked, close the custom dialog
            button1.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 TWord.PlayMusic(TWord.ClickID);
                dialog.dismiss();
             }
          });

           dialog.show();      
            
        }
        else
         return super.onKeyDown(keyCode, event);
        
        return true;
    }
	     
	/**
	 * Prepares the command log's header and current settings. With an empty log or in Mode 0, "V
	 * 3000" goes first and an "f" background line follows; this keeps "f" as the second line, as
	 * setbackcolor expects.
	 */
	public void init_picstr()
	{
		int[] fbs=intToByteArray(drawView.BgColor);
		int[] cbs=intToByteArray(drawView.mPaint.getColor());
		
		
		if (globalC.Mode == 0||	globalC.WriStr.length()==0)
		{   				
			// Example: a white background (0xFFFFFFFF) writes "f 255 255 255 255".
			globalC.WriStr.insert(0,"V 3000\n");
			globalC.WriStr.append("f " + fbs[0] + " " + fbs[1] + " "+ fbs[2] + " " + fbs[3] + "\n");
			
			TWord.mDrawfactor=3000;
		}
		else
		{
			// An existing log keeps its "V" factor; a log whose first line is not "V" gets "V
			// 1000" prepended and factor 1000.
			int i=globalC.WriStr.indexOf("\n",0);	
		    
			String[] parser=globalC.WriStr.substring(0, i).split(" ");

			if (parser[0].equals("V"))
			    TWord.mDrawfactor=Float.parseFloat(parser[1]);
			else
			{
			   globalC.WriStr.insert(0,"V 1000\n");
			   TWord.mDrawfactor=1000;
			}
		}	
		
					
		// Current colour, stroke width, brush and draw type are appended after any loaded text, so
		// the following commands start from the live settings.
		globalC.WriStr.append("C "
							+ cbs[0] + " " + cbs[1] + " "+ cbs[2] + " " + cbs[3] + "\n");

		globalC.WriStr.append("W " + (int) drawView.mPaint.getStrokeWidth() + "\n");
		globalC.WriStr.append("B " + drawView.BrushType + "\n");
		globalC.WriStr.append("D " + drawView.DrawType + "\n");

	}
	
	/**
	 * Splits a packed ARGB int into alpha, red, green and blue in that order. Example: 0xFF00FF00
	 * gives {255, 0, 255, 0}.
	 */
	public static int[] intToByteArray(int a)
	{
	    return new int[] {
	        (a >> 24) & 0xFF,
	        (a >> 16) & 0xFF,   
	        (a >> 8) & 0xFF,   
	        a & 0xFF
	    };
	} 
	
	
	 
	public static byte[] toByteArray(InputStream in) throws IOException
	{

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/**
	 * Copies in 35000-byte chunks until read returns -1 and returns the total byte count; neither
	 * stream is closed here.
	 */
	public static long copy(InputStream from, OutputStream to)
			throws IOException
	{
		byte[] buf = new byte[35000];
		long total = 0;
		while (true) {
			int r = from.read(buf);
			if (r == -1) {
				break;
			}
			to.write(buf, 0, r);
			total += r;
		}
		return total;
	}
	 
	/**
	 * Names the drawing "picN", where N is the _id of the cursor's last row plus 1, or "pic1" when
	 * the table is empty. The zip and thumbnail go into one row; any temporary icons are moved to
	 * that name.
	 */
	public void insertPicItem(byte[] photobinary, byte[] picbinary,Bitmap myBitmap,boolean shareFlg) {
		int i;
		String fn;
		
		Cursor cur = DataBaseHelper.dbn.rawQuery("SELECT _id FROM " + DATABASE_TABLE, null);					
		if(cur.getCount()==0)
		{
			i=1;
			fn="pic" + i;
		}
		else
		{
			cur.moveToLast();	
		    i=cur.getInt(0)+1;		    
		    fn="pic" + i;
		}	
		
		cur.close();
		
		String bgimg;
		
		// With a picture background, the bitmap is kept as <name>.alm in the background folder,
		// and Comment records "true".
		if (globalC.imgFlg)
		{
			bgimg="true";
			BitmapToFile(fn+".alm");
		}
		else
			bgimg="false";
		
		String sqlstr = "INSERT INTO " + DATABASE_TABLE + " (Filename ,Photo, DrawingFile,Comment) values (?,?,?,?);";
		Object[] args = new Object[] { fn,photobinary, picbinary,bgimg };
		
		try{
		     DataBaseHelper.dbn.execSQL(sqlstr, args);				
		   }
		catch(SQLException e){
			
		}
		
		// move the temporary icons to the new file
		sqlstr="UPDATE IconPOS SET Filename = '"+fn+"' WHERE Filename = 'tmp'";
		
		DataBaseHelper.dbn.execSQL(sqlstr);
		
		// Also writes the full snapshot as <name>.jpg in the picture folder and optionally shares
		// it.
		BitmapToSDCardFile(fn+".jpg",myBitmap,shareFlg);
		
	}

	private void BitmapToFile(String filename) {
		
		String tmpImg = globalC.mImgPath + "/" + filename;
		
       try {
           OutputStream os = new FileOutputStream(tmpImg);
           // Stored as JPEG at quality 90 even though the extension is .alm.
           globalC.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
           os.close();
       } catch (IOException e) {
           Log.e("combineImages", "problem combining images", e);
       }
	}

	
	/**
	 * Shares a 240x240 JPEG snapshot of the canvas through myShare.jpg, using a send intent with a
	 * file URI.
	 */
	private void ShareFile(String PackageName) {
		
        File file = new File(mSDCardPath+"/"+"myShare.jpg");

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		
		// Turning the cache off, destroying it and turning it on again forces a fresh capture of
		// the current canvas. The copy is made before the cache is disabled again.
		drawView.setDrawingCacheEnabled(false);	
		drawView.destroyDrawingCache();
		drawView.setDrawingCacheEnabled(true);  //--- 開啟快取        			
  			 
    Bitmap bitmap = Bitmap.createBitmap(drawView.getDrawingCache());
		
		drawView.setDrawingCacheEnabled(false);  //--- 關閉快取     	
		
		bitmap = Bitmap.createScaledBitmap(bitmap, 240, 240, true);

		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
 
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri screenshotUri = Uri.fromFile(file);
		sharingIntent.setType("image/jpg");
		
		// Names of three characters or fewer mean "any app".
		if (PackageName.length()>3)
		  sharingIntent.setPackage(PackageName);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		startActivity(Intent.createChooser(sharingIntent, "Share image using"));
		
	}

	/**
	 * Writes the bitmap as a quality-90 JPEG, asks the media scanner to index it, and reports the
	 * path in a toast. The share step runs only if the file could be opened.
	 */
	private void BitmapToSDCardFile(String filename,Bitmap mybitmap,boolean shareFlg) {
		
		File file = new File(mSDCardPath+"/"+filename);		
    
		FileOutputStream fos = null;

		try 
		{
			fos = new FileOutputStream(file);
		} 
		catch (FileNotFoundException e) 
		{
		   e.printStackTrace();
		   return;
		}
	
		mybitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		galleryAddPic(mSDCardPath+"/"+filename);
		
		Toast toast = Toast.makeText(getApplicationContext(), "Save to "+mSDCardPath+"/"+filename, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
        toast.show();
        
		if (shareFlg)
		{   Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    Uri screenshotUri = Uri.fromFile(file);
		    sharingIntent.setType("image/jpg");
		    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		    startActivity(Intent.createChooser(sharingIntent, "Share image using"));
		}
	}

	 
	
	/**
	 * Broadcasts a media-scan request so the gallery picks up the new file.
	 */
	private void galleryAddPic(String filename) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	   
		File f = new File(filename);
	   
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
	   
		this.sendBroadcast(mediaScanIntent);
	   
	}
	 
	/**
	 * Logs a "C" command only when the colour actually changes, so repeated taps add nothing.
	 */
	private void drawViewSetColor(int mycolor)
	{
		if (drawView.mPaint.getColor() != mycolor)
		{
			drawView.mPaint.setColor(mycolor);
			int[] cbs = intToByteArray(drawView.mPaint.getColor());
			
			globalC.WriStr.append("C " + cbs[0] + " " + cbs[1] + " "
					+ cbs[2] + " " + cbs[3] + "\n");

		}
		
		// In move mode with a selection, the selected temporary item (globalC.MoveNumStr) also
		// takes the colour through its TextColor column.
		if (drawView.MoveTimeDrawType > 1)
	    {
          if (drawView.selectflg)
          {
			String sqlstr = "UPDATE IconPOS SET TextColor = ? WHERE Filename = 'tmp' AND IconNum = ?";
			DataBaseHelper.dbn.execSQL(sqlstr, new Object[] { String.valueOf(mycolor), String.valueOf(globalC.MoveNumStr) });   
			globalC.MovetextColor=mycolor;
			globalC.SelectedStr=globalC.MoveNumStr;
			
			drawView.redraw();	
          }
	    }	
		
		return;
	}
	
	
	/**
	 * Same pattern as drawViewSetColor: a "W" command is logged only on change. A selected
	 * temporary item gets the width in its TextFont column.
	 */
	private void drawViewSetStroke(int mystroke)
	{
		if (drawView.mPaint.getStrokeWidth() != mystroke)
		{
			drawView.mPaint.setStrokeWidth(mystroke);

			globalC.WriStr.append("W "+(int) drawView.mPaint.getStrokeWidth() + "\n");

		}
		
		if (drawView.MoveTimeDrawType >1)
       {
			
            if (drawView.selectflg)
            {        		 
		       String sqlstr = "UPDATE IconPOS SET TextFont = ? WHERE Filename = 'tmp' AND IconNum = ?";		
			   DataBaseHelper.dbn.execSQL(sqlstr, new Object[] { String.valueOf(mystroke), String.valueOf(globalC.MoveNumStr) });   
			   
				globalC.MovetextFont=mystroke;
				globalC.SelectedStr=globalC.MoveNumStr;
				
			   drawView.redraw();	
            }
		}
	}
	
	/**
	 * Saves in order: command text to ICEdrawfile.db, that file zipped to try.zip, a 240x240
	 * thumbnail, and the zip bytes. In Mode 1 with savemode, the old record and its files go
	 * before insertPicItem.
	 */
	private void Draw_Finish(boolean savemode, boolean shareflg)
	{
		String[] filesArray = new String[1];
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(mScreenshotPath + "/ICEdrawfile.db");
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return;
		}
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		DataOutputStream dos = new DataOutputStream(bos);
		try
		{
			// writeBytes keeps only the low byte of each char, matching readFile's
			// one-char-per-byte read.
			dos.writeBytes(globalC.WriStr.toString());
			dos.close();
			
			filesArray[0] = mScreenshotPath + "/ICEdrawfile.db";
			
			Compress mcompact = new Compress(filesArray, mScreenshotPath
					+ "/try.zip");
			mcompact.zip();
			
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return;
		}
		
		try
		{
			
			drawView.setDrawingCacheEnabled(false);
			drawView.destroyDrawingCache();
			drawView.setDrawingCacheEnabled(true); // --- 開啟快取

			Bitmap bitmap = Bitmap.createBitmap(drawView.getDrawingCache());

			drawView.setDrawingCacheEnabled(false); // --- 關閉快取
			
			bitmap = Bitmap.createScaledBitmap(bitmap, 240, 240, true);

			// A separate copy of the scaled snapshot becomes the saved JPEG, while the original is
			// compressed into the thumbnail bytes.
			Bitmap myBitmap = Bitmap.createBitmap(bitmap);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] photo = baos.toByteArray();
			
			FileInputStream fin = new FileInputStream(mScreenshotPath + "/try.zip");
			BufferedInputStream bis = new BufferedInputStream(fin);
			DataInputStream dis = new DataInputStream(bis);
			byte[] fileContent = toByteArray(dis);
			dis.close();
			
			if ((globalC.Mode == 1) && (savemode == true))
			{
				// Removes the loaded drawing's row, its IconPOS rows, its .alm background and its
				// .jpg before the replacement is inserted.
				DataBaseHelper.dbn.delete(DATABASE_TABLE, "_id=" + globalC.DrawFileId, null);
				
				DataBaseHelper.dbn.execSQL("DELETE FROM IconPOS WHERE Filename = ?", new Object[] { String.valueOf(globalC.curFilename) });
				
				File file = new File(globalC.mImgPath + "/" + globalC.curFilename + ".alm");
				
				if (file.exists())
				{
					file.delete();
				}
				
				File file1 = new File(mSDCardPath + "/" + globalC.curFilename + ".jpg");
				
				if (file1.exists())
				{
					file1.delete();
				}
			}
			
			insertPicItem(photo, fileContent, myBitmap, shareflg);
			
		}
		catch (Exception e)
		{
			// On any failure after the command file is written, the activity stays open with the
			// drawing intact.
			return;
		}
		
		// After a successful save, the log is reset to a header, the canvas cleared, and the
		// screen closed.
		init_picstr();
		
		drawView.clearscreen();
		finish();
		
	}

	/**
	 * Restores oldBrushType and logs it only while imgBackColor is hidden.
	 */
	private void DispColor() 
	{
		if (imgBackColor.getVisibility() != View.VISIBLE)
		{
			drawView.BrushType=drawView.oldBrushType;
			globalC.WriStr.append("B " + drawView.BrushType + "\n");						
			imgBackColor.setVisibility(View.VISIBLE);
		}
		
		// Shows the function icon for the current DrawType, which must be 1-8.
		imgbtn[46].setImageResource(imgbtnFunIcon[drawView.DrawType-1]);
		
	}

	/**
	 * Starts a background change for globalC.bgmode: 0 opens a colour picker, 1 a gallery pick, 2
	 * a camera capture; results come back in onActivityResult.
	 */
	private void chg_background() 
	{
		switch (globalC.bgmode)
		{		
		case 0:		
		    setbackcolor(getResources().getString(2131099707));
			break;
		case 1:
			// An existing picture is kept unless the change came from a background button.
			// onResume clears chgBkFlg, so the automatic call from onWindowFocusChanged skips the
			// picker.
			if ((globalC.imgFlg) && (!(chgBkFlg)))
	              break;
			
			intent1 = new Intent();
			intent1.setType("image/*");
			intent1.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent1, "Select Picture"), PICK_FROM_FILE);			
		 break;
		case 2:
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory(),
					"tmp_avatar_"
							+ String.valueOf(System.currentTimeMillis())
							+ ".jpg");
			
			// The camera writes to this URI, and onActivityResult reads the bitmap back from it.
			mImageCaptureUri = Uri.fromFile(file);			
			try
			{
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PICK_FROM_CAMERA);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			break;
		    
		default:
		    	   break;
		}
	}

	private void setpencolor(String title)
	{
	   
		  // Starts from the current pen colour. A chosen colour is shown, applied and logged
		  // through drawViewSetColor, and persisted.
		  ColorPickerDialog dialog = new ColorPickerDialog(this, drawView.mPaint.getColor(),title,
	        new ColorPickerDialog.OnColorChangedListener() {

	            public void colorChanged(int color)
	            {				    
	            	TWord.PlayMusic(TWord.ClickID);	  
	            	
	            	imgBackColor.setBackgroundColor(color);
	                drawViewSetColor(color);
	                prefEdit.putInt("pencolor", color);
	                prefEdit.commit();
	            }
	        });
		      dialog.show();
	}

	private void setbackcolor(String title) 
	{
		 ColorPickerDialog dialog = new ColorPickerDialog(this, drawView.BgColor,title,
			      new ColorPickerDialog.OnColorChangedListener() {

			          public void colorChanged(int color)
			          {
			        	  TWord.PlayMusic(TWord.ClickID);
			        	  
			        	  drawView.BgColor = color;
					      prefEdit.putInt("bgcolor", color);
					      prefEdit.commit();					             

			              // Replaces the log's second line. Example: for "V 3000\nf ...\nC ...", i
			              // is the first newline and j the end of the "f" line; "f ...\n" is
			              // deleted and rewritten there.
			              int[] fbs = intToByteArray(drawView.BgColor);

							// replace the second line ("f ...") of the drawing commands
							int i = globalC.WriStr.indexOf("\n", 0);
							int j = globalC.WriStr.indexOf("\n", i + 1);
							globalC.WriStr.delete(i + 1, j + 1);

							globalC.WriStr.insert(i + 1, "f " + fbs[0] + " "
									+ fbs[1] + " " + fbs[2] + " " + fbs[3]
									+ "\n");

							drawView.clearscreen();
	    					drawView.redraw();
			          }
			      });
			    dialog.show();
				
	}
	
    /**
     * Ends move mode and announces the current draw type; types without a case give an empty
     * message.
     */
    private void toastDrawtype()
    {
    	drawView.MoveTimeDrawType=0;
    	
	    String tmpstr="";
	    switch (drawView.DrawType)
	    {
	    	case 1:
			    	 tmpstr="Prepare to draw free !!!";
				     break;
			case 2:
					 tmpstr="Prepare to draw line !!!";
					 break;
			case 3:
					 tmpstr="Prepare to draw oval !!!";
					 break;
			case 4:
					 tmpstr="Prepare to draw rectange !!!";
					 break;
			case 5:
					 tmpstr="Prepare to draw full oval !!!";
					 break;
			case 6:
					 tmpstr="Prepare to draw full rectange !!!";
					 break;
	    }
	    
	    Toast toast = Toast.makeText(getApplicationContext(), tmpstr, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
        toast.show();
    }
    
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		boolean getimageErrflag=false;
		
		// A cancelled or failed pick clears imgFlg and ends in the error toast and finish below.
		if (resultCode != RESULT_OK)
		{
			globalC.imgFlg=false;
			getimageErrflag=true;
		}
		else
		{
			// The previous background is recycled before a new one is loaded into the shared
			// field.
			if (globalC.bitmap!=null)
			{
			   globalC.bitmap.recycle();
			   globalC.bitmap =null;
			}
						
			switch (requestCode)
			{
				// The camera writes its picture to mImageCaptureUri (EXTRA_OUTPUT); a picked
				// file comes back as the result's data.
				case PICK_FROM_CAMERA:
				case PICK_FROM_FILE:
				{
					try
					{
						if (requestCode == PICK_FROM_FILE)
							mImageCaptureUri = data.getData();
						globalC.bitmap = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), mImageCaptureUri);
					
					    // Landscape images are turned 90 degrees so they fit the portrait canvas;
					    // the result is then scaled or cropped to the size measured in
					    // onWindowFocusChanged.
					    if (globalC.bitmap.getWidth() >  globalC.bitmap.getHeight())
					    	globalC.bitmap =RotateBitmap(globalC.bitmap,90);
					
					    globalC.bitmap =resizeBitmap(globalC.bitmap,globalC.vWidth,globalC.vHeight);
					    globalC.imgFlg=true;
					    
						drawView.clearscreen();
				
						// After a background button, the existing drawing is redrawn over the new
						// image; on the first load, a fresh command log is started.
						if (chgBkFlg)
						 drawView.redraw();  
						else 
						{
							globalC.WriStr=new StringBuilder("");
							init_picstr();				
						}
				  	   
					    File file = new File(Environment.getExternalStorageDirectory(),
				               "tmp_avatar.jpg");
				 
				       if (file.exists())
				           file.delete(); 			       		
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						getimageErrflag=true;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						getimageErrflag=true;
					}		    
				
				    catch (Exception e)
					{
						e.printStackTrace();	
						
						getimageErrflag=true;
					}
		        	
					break;
				}

			}

		}
		
		// Any failure, or a result code other than the two picks, leaves no bitmap; the activity
		// then shows an error string and closes.
		if ((getimageErrflag) || (globalC.bitmap==null))
		{  globalC.imgFlg=false;
		   String tmpStr=getResources().getString(2131099740);
		   Toast toast = Toast.makeText(getApplicationContext(), tmpStr, Toast.LENGTH_LONG);
		   toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 90);
           toast.show();          
           finish();
		}
	}
	
	
	
    /**
     * Returns a new rotated and filtered bitmap; the input is not recycled here.
     */
    public Bitmap RotateBitmap(Bitmap bitmap, int degree)
     {
         int w = bitmap.getWidth();
         int h = bitmap.getHeight();

         Matrix mtx = new Matrix();
         mtx.postRotate(degree);
         
         return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
     }
    
   /**
    * Fits a bitmap to maxWidth by scaling, then crops any extra height from the bottom. Example:
    * 1200x1800 into 600x800 scales by 2 to 600x900, then keeps the top 600x800.
    */
   public Bitmap resizeBitmap(Bitmap bitmap, int maxWidth ,int maxHeight){
  	        	
   int originWidth = bitmap.getWidth();
   int originHeight = bitmap.getHeight();
  	   
  	// Both sides strictly smaller means the input is returned unchanged.
  	if (originWidth < maxWidth && originHeight < maxHeight)
  	   return bitmap;
  	   
  	int width = originWidth;
  	int height = originHeight;
  	   
  	// compute the fit size
  	if (originWidth > maxWidth)
  	 {
  	   width = maxWidth;
  	   double i = (originWidth * 1.0) / (maxWidth * 1.0) ;
  	   height = (int)Math.floor(originHeight / i);
  	   
  	   // A height below maxHeight but within about 10 % of it is stretched to fill it. Example:
  	   // 590 * 1.1 = 649, which is at least 640, so 590 becomes 640.
  	   if (height < maxHeight && (height * 1.1 )>= maxHeight)
  	    height = maxHeight;
  	   
  	   bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
  	 }
  	   
  	// Also reached without scaling, when the width already fits but the height does not.
  	if (height > maxHeight)
  	  {
  	    height = maxHeight;
  	    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
  	  }
  	
	 return bitmap;
   }
   
   /**
    * Measures the canvas only once per onCreate, because DrawHightFlg blocks later calls; the
    * earliest such call comes after layout, when sizes are known.
    */
   @SuppressLint("FloatMath")
   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
           super.onWindowFocusChanged(hasFocus);
                        // make sure it happens only ONCE!
    if (!TWord.DrawHightFlg) {
           globalC.vHeight = drawView.getHeight();
           globalC.vWidth = drawView.getWidth();        
           
           TWord.DrawYOffset = 0;
           
           
           TableRow row = (TableRow) findViewById(R.id.tableRow5);
           
           tblh = row.getHeight();
                       
           
           // The usable height excludes the tableRow5 toolbar.
           globalC.vHeight-=(tblh+TWord.DrawYOffset);
           
           // Scale from the canvas diagonal. Example: 1080x1600 gives sqrt(1166400 + 2560000) ≈
           // 1930.4, and 1930.4 / 576 ≈ 3.35.
           TWord.DrawFactor =(float)Math.sqrt(globalC.vWidth*globalC.vWidth + globalC.vHeight*globalC.vHeight)/576.f;
                      
           
           TWord.DrawHightFlg = true;     
           
           lstPrefer.setAdapter(adapterd);       
           
           // A picture or camera background is requested only now, because its bitmap is resized
           // to vWidth and vHeight.
           if (globalC.bgmode!=0)
      		   chg_background();  

           // A loaded drawing is painted once the size is known.
           if (globalC.Mode==1)
              drawView.redraw();
       }
   }
   
    
    @Override
	public void onPause()
	{
      adView.pause();
	  super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		 // The ad banner follows the activity's pause and resume.
		 adView.resume();
		 
		zSDcardCheck();	
		
		TWord.mCurrentContext=this;
							    
	  // Cleared so later automatic background requests count as not user-initiated.
	  chgBkFlg=false;
	  
	}

	/**
	 * Picks external storage when mounted, else the app's files directory, and creates the
	 * working, picture and background folders. Without external storage, the share-on-finish and
	 * last share buttons are hidden.
	 */
	private void zSDcardCheck() 
	{
		boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		
		if (isSDPresent) {
			mScreenshotPath = Environment.getExternalStorageDirectory()
					+ "/MyStampUsed";
			mSDCardPath = Environment.getExternalStorageDirectory()+ "/StampDraw2";
		} else {
// no SD card: use the app's files directory
			mScreenshotPath = getFilesDir().toString() + "/"
					+ "MyStampUsed";
			mSDCardPath = getFilesDir().toString() + "/" + "StampDraw2";
			
			btn=(Button) findViewById(R.id.btnDrawShare);
			btn.setVisibility(View.GONE);
			
			imgbtn[60] =(ImageButton) findViewById(R.id.btnSend5);
			imgbtn[60].setVisibility(View.GONE);
		}
		
		globalC.mImgPathRoot=mScreenshotPath;
		globalC.mImgPath=globalC.mImgPathRoot+"/background";
		
		File folder = new File(mScreenshotPath);
		if (!folder.exists()) {
			// mkdir creates one level only, so each parent here is made before the background
			// subfolder inside it.
			folder.mkdir();
		}
		
		File folder1 = new File(mSDCardPath);
		if (!folder1.exists()) {
			folder1.mkdir();
		}
		
		File folder2 = new File(globalC.mImgPath);
		if (!folder2.exists()) {
			folder2.mkdir();
		}
	}
	
    @Override
	protected void onRestart()
	{
		super.onRestart();
		// Returning from text entry inserts the chosen item once, at (0, 0); IconIndex is reset to
		// -1 so it is not inserted again.
		if (globalC.IconIntentFlg)
		{
		  globalC.IconIntentFlg=false;
		  if (globalC.IconIndex != -1)
		  {
			  try {
					drawView.DrawBitmap_InsertDB(0, 0, globalC.IconIndex,true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			  globalC.IconIndex = -1;
		  }
		 				
		 drawView.redraw();
		}
	}
    
    @Override
    protected void onDestroy()
    {
    	 adView.destroy();
         super.onDestroy();
         
         // The log and background bitmap are static and outlive this activity, so they are cleared
         // here.
         globalC.WriStr.delete(0, globalC.WriStr.length());
         globalC.imgFlg=false;
         if (globalC.bitmap!=null)
         {
         	globalC.bitmap.recycle();
         	globalC.bitmap=null;
         }
    }
    	    
    
    /**
     * Feeds the icon grid from the shared arrays. IconRelocationArray gives each grid position a
     * one-based index into IconArray, so getItemId and getView subtract 1.
     */
    public class MyAdapterd extends BaseAdapter
	{

		private Context mContext;


    	public MyAdapterd(Context c)
    	{
    		mContext = c;	    		
    	}
    	

		public int getCount()
    	{
			return globalC.IconArray.length;

    	}

    	public Object getItem(int position)
    	{
    		return position;
    	}
    	    	    	
    	public long getItemId(int position)
    	{
    		return globalC.IconRelocationArray[position]-1;
    	}

    	public View getView(int position, View convertView, ViewGroup parent)

    	{

    		ImageView imageView;

    		if (convertView == null) {
    			imageView = new ImageView(mContext);
    			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    			// Cells are a quarter of the screen width less a margin. Example: aWidth 1080
    			// gives 260 by 265 pixels.
    			imageView.setLayoutParams(new GridView.LayoutParams(globalC.aWidth/4 - 10, globalC.aWidth/4 - 5));
    			
                
    		} else {
    			// Recycled views are reused and only given a new image.
    			imageView = (ImageView) convertView;
    		}
    		int i=globalC.IconRelocationArray[position]-1;
    		imageView.setImageResource(globalC.IconArray[i]);
    		imageView.setBackgroundColor(Color.WHITE);
    		return imageView;

    	}
    }

}
