/*
 * Replays a stored drawing step by step inside a full-screen view. On creation it loads the
 * selected AppUID row and writes its zipped blob to disk. A worker thread unpacks it and splits
 * the unpacked command file into lines. timerRun then reads those lines one at a time on the main
 * thread, scaling recorded coordinates to the view and drawing strokes, dots and icons onto
 * drawView's canvas. The first pass runs in quick mode, so the whole picture appears at once;
 * touches and the bar buttons then replay it with delays set by speed, pause it, finish it, share
 * it as a JPEG, delete it or hand it to FingerDrawActivity. Sizes and scale factors are shared
 * through static fields of TWord and globalC, set in onWindowFocusChanged.
 */
package com.priritro.stamp.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Playback is driven by three flags. quickflg runs all remaining lines in one synchronous pass.
 * pauseflg stops after the current line and keeps ParserIndex so replay can resume. finishflg
 * marks that the last line was drawn, so the next touch restarts from the top.
 */
@SuppressLint("FloatMath")
public class GuessActivity extends Activity {
	Intent drawIntent;
	TableLayout ttt;
	TableRow tblrow;
	TextView txt;
	MyView drawView;
	Random r;
	RelativeLayout rlay;
	TableLayout tbl;
	ImageView img;
	ImageButton imgbtn;
	LinearLayout lay;
	AdRequest adRequest;
	Button btna;
	RatingBar bar;
	/**
	 * Last point of the stroke being replayed, in view pixels; M lines curve from it and P lines
	 * overwrite it.
	 */
	private float mX;
	private float mY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Cleared so that the next onWindowFocusChanged measures the view again and recomputes the
		// scale factors.
		TWord.GuessHightFlg = false;
		prefs = this.getSharedPreferences("Config", Context.MODE_PRIVATE);
		// Starting speed; with the delays in timerRun this gives 1 ms between plain lines, 25 ms
		// after a T and 15 ms after a P or I.
		speed = 20;
		prefEdit = prefs.edit();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.guess);
        TWord.mCurrentContext = this;
		TWord.PlayMusicInit();
		// Must run before the query below, because it sets globalC.mImgPath, which the background
		// file path is built from, and mScreenshotPath, which un_zip_pic unpacks into.
		zSDcardCheck();
		TWord.MakeSureDBisOpen();
		adView = new AdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);
		layout = (LinearLayout)findViewById(R.id.linearLayoutAdva);
		layout.addView(adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);	   		
		// readFile, called later on the worker thread, appends the command text into this buffer.
		globalC.WriStr = new StringBuilder();
		drawIntent = new Intent(this, FingerDrawActivity.class);
		// timerRun adds this offset to every recorded y value of S, M and P lines; zero leaves
		// them unshifted.
		TWord.GuessYOffset = 0;
		// All replay-bar buttons share one listener, which tells them apart by view id.
		imgbtn = (ImageButton)findViewById(R.id.btnQuickReplay1);
		imgbtn.setOnClickListener(btnReplayBarListener);	
		imgbtn = (ImageButton)findViewById(R.id.btnPlay);
		imgbtn.setOnClickListener(btnReplayBarListener);	
		imgbtn = (ImageButton)findViewById(R.id.btnPlaySpUp);
		imgbtn.setOnClickListener(btnReplayBarListener);	
		imgbtn = (ImageButton)findViewById(R.id.btnPlaySpDw);
		imgbtn.setOnClickListener(btnReplayBarListener);	
		imgbtn = (ImageButton)findViewById(R.id.btnDelete1);
		imgbtn.setOnClickListener(btnReplayBarListener);	
		imgbtn = (ImageButton)findViewById(R.id.btnReDraw1);
		imgbtn.setOnClickListener(btnReplayBarListener);	
		imgbtn = (ImageButton)findViewById(R.id.btnShare1);
		imgbtn.setOnClickListener(btnReplayBarListener);	
		imgbtn = (ImageButton)findViewById(R.id.btnBrowseFinish);
		imgbtn.setOnClickListener(btnReplayBarListener);			
		lay = (LinearLayout) findViewById(R.id.layGuess);
		lay.setOnTouchListener(layTouchListener);		
		img = (ImageView) findViewById(R.id.imgReplay);					
		drawView = (MyView)findViewById(R.id.myView1);		
		if(TWord.GuessCursor != null) TWord.GuessCursor.close();
		// If no row matches this _id, the else branch only closes the cursor and nothing is
		// replayed.
		cur_sel_pos = prefs.getInt("Alum_Sel_Pos", -1);	
		String query= "SELECT * FROM AppUID WHERE _id =" +cur_sel_pos;
		TWord.GuessCursor = DataBaseHelper.dbn.rawQuery(query, null);
		if(TWord.GuessCursor.getCount()>0){
			TWord.GuessCursor.moveToFirst();
		    // Columns by position: 0 is the row id, 1 the file name, 3 the zipped drawing blob,
		    // and 4 holds the text "true" when a background image goes with it.
		    globalC.curFilename = TWord.GuessCursor.getString(1);	
		    globalC.DrawFileId = TWord.GuessCursor.getInt(0);
			   fileContent = TWord.GuessCursor.getBlob(3); 
			   if(TWord.GuessCursor.getString(4).equals("true")){
				   // The background is looked up as <name>.alm in the background folder; when that
				   // file is missing, imgFlg stays false even though the row says true.
				   File imgFile = new File(globalC.mImgPath + "/" + globalC.curFilename + ".alm");
				   if(imgFile.exists()) {	
					   globalC.bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					   globalC.imgFlg = true;
				   }
				   else globalC.imgFlg = false;	
		        }
		        else{
		        	globalC.imgFlg = false;
		        }
		        // bgmode 1 means a background bitmap is loaded and 0 means none; the value is also
		        // saved in preferences under globalC_bgmode.
		        if(globalC.imgFlg == true) globalC.bgmode = 1;	    			
		        else globalC.bgmode = 0;		
				prefEdit.putInt("globalC_bgmode", globalC.bgmode);			
				prefEdit.commit();			
				// ReturnMode 2 shows the replay bar; 3 hides the guess layout and the arrow
				// overlay.
				if(TWord.ReturnMode == 2){	
					lay = (LinearLayout)findViewById(R.id.layReplay1);
					lay.setVisibility(View.VISIBLE);	
				}
				else if(TWord.ReturnMode == 3){
					lay = (LinearLayout)findViewById(R.id.layGuess);
					lay.setVisibility(View.GONE);	
					RelativeLayout rlay = (RelativeLayout)findViewById(R.id.rlayArrow);
					rlay.setVisibility(View.GONE);
				}	   
		        // Closed before un_zip_pic, since every value it needs has been copied into
		        // fields.
		        TWord.GuessCursor.close();	
				// Touch control of playback is attached only when a drawing row was found.
				drawView.setOnTouchListener(viewListener);
				un_zip_pic();	   
			   
		}else if(TWord.GuessCursor != null) TWord.GuessCursor.close();
	}	

	/**
	 * Unpacks the drawing and starts the first pass. The progress dialog is shown on the main
	 * thread and the file work runs on a new thread. In finally, handler dismisses the dialog
	 * whether or not unpacking succeeded; an exception before the post below means no playback
	 * starts.
	 */
	private void un_zip_pic() {
		prd = ProgressDialog.show(GuessActivity.this, "",	getResources().getString(R.string.strReading));
		  new Thread() {
			    public void run() {						      
  			      try {	 
  			    	// The blob becomes try.zip and is unpacked into the same folder, where the
  			    	// command file is read as ICEdrawfile.db.
  			    	writeToFile(fileContent, mScreenshotPath + "/try.zip");  				    	  
  		  	   		 Decompress decompressor = new Decompress(mScreenshotPath + "/try.zip", mScreenshotPath + "/");
  		  	   		 decompressor.unzip();	
		    	     readFile(mScreenshotPath + "/ICEdrawfile.db");
		    	     // One command per line. An empty or missing file still yields one empty line,
		    	     // which matches no command, so timerRun finishes at once.
		    	     parser = globalC.WriStr.toString().split("\n");	 
		    	     ParserIndex = 0;
		    	     drawView.zCirIndex = 0;
		    	     drawView.DrawType = 1;
		    	     // Default coordinate base until a V line replaces it.
		    	     TWord.mGuessfactor = 1000;  
		  	    	// mHandlerTime was created on the main thread, so timerRun runs there even
		  	    	// when posted from this worker. Removing first leaves only one chain of posts.
		  	    	mHandlerTime.removeCallbacks(timerRun);     	
		  	    	// The first pass is quick: timerRun loops over every line without waiting,
		  	    	// then shows the replay icon.
		  	    	quickflg = true;	    	     
		  	    	delay_skip = 0;	 
		  	    	delay_num = speed / 10;			
		  	    	mHandlerTime.postDelayed(timerRun, 350);
		    	       } catch (Exception e) {
		    	     e.printStackTrace();
		    	}finally{
		  	   		 handler.sendEmptyMessage(0);
		  	   	}
			    }
		 }.start();  
	}
	/**
	 * Overwrites any existing file at path; a file that can't be opened is logged and rethrown, so
	 * nothing older is unpacked in its place.
	 */
	public void writeToFile(byte[] data, String path) throws IOException {
	    FileOutputStream os;
	    try {
	        os = new FileOutputStream(path);
	        try { os.write(data); } finally { os.close(); }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        throw e;
	    }
	}
	private ProgressDialog prd;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        prd.dismiss();              
		    }
	}; 	
		
 

    
    /**
     * Tapping the drawing toggles animated playback. When finished or paused it calls replay;
     * otherwise it pauses and shows the pause icon. It does nothing during a quick pass, and
     * returns false so the view's own touch handling still runs.
     */
    private OnTouchListener viewListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
       	 TWord.PlayMusic(TWord.ClickID);
       		if(!quickflg){
	    		if(finishflg || pauseflg) replay();	
	    		else{
	    			pauseflg = true;
	    			img.setBackgroundResource(R.drawable.guesspause);
	    	        img.setVisibility(View.VISIBLE);
	    		}
       		}	
    		return false;
        }
    };
	private android.content.SharedPreferences.Editor prefEdit;
	private SharedPreferences prefs;	
	int cur_sel_pos;
	
    /**
     * Returning true marks each touch on layGuess as handled, so it is not passed back up to its
     * parent.
     */
    private OnTouchListener layTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
};	
    private Handler mHandlerTime = new Handler();
    /**
     * Playback rate, one of 3, 10, 20, 30, 60 or 120; timerRun divides its delays by it, so higher
     * is faster.
     */
    int speed;
    /**
     * delay_skip counts drawing events since the last invalidate; the view is redrawn once it
     * passes delay_num.
     */
    int delay_skip;
    int delay_num;
    boolean pnlflg = true;
    boolean pnlflg1 = true;
    ImageButton[] imgbtnplay = new ImageButton[5];
    boolean pauseflg = false;
    boolean finishflg = false;
    boolean quickflg = false;
    int [] ansflg = new int [8];
    String descrip;
    int judge;    
    int difficult = 1;
    int category = 0;
    boolean moveflg = false;
    /**
     * Set when share is pressed before playback ends; timerRun saves and shares when the last line
     * is drawn, then clears it.
     */
    boolean shareflg = false;
    /**
     * mSDCardPath holds the JPEG copies for sharing; mScreenshotPath holds the unpacked files and,
     * beneath it, the background folder.
     */
    private String mSDCardPath;
	private String mScreenshotPath;
    byte[] fileContent;
    /**
     * Empty until un_zip_pic fills it, so a timerRun before that ends at once.
     */
    String[] parser = {}; 
    private AdView adView;
    LinearLayout layout;
    @Override
	protected void onPause(){  
		adView.pause();
 	    super.onPause();
 	    // The screen is kept on only while the activity is in front.
 	    stopKeepingScreenOn();
 	}
     @Override
 	protected void onResume(){
     	super.onResume();
     	adView.resume();
 	   keepScreenOn();
  	   // Paths are rebuilt on each resume, in case storage was mounted or unmounted meanwhile.
  	   zSDcardCheck(); //check SDCARD !!	   
 	   TWord.mCurrentContext = this;  	  
 	   // Cleared so that onDestroy frees the background bitmap unless the redraw button sets this
 	   // flag again.
 	   globalC.ModifyFlg = false;
 	}
     /**
      * Uses external storage when it is mounted and the app's files directory otherwise, hiding
      * the share button in that case, then makes sure the three folders exist.
      */
     private void zSDcardCheck(){	  
			boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);	
			if(isSDPresent) {
				mScreenshotPath = Environment.getExternalStorageDirectory() + "/MyStampUsed";
				mSDCardPath = Environment.getExternalStorageDirectory() + "/StampDraw2";
			}
			else {
				mScreenshotPath = getFilesDir().toString() + "/" + "MyStampUsed";
				mSDCardPath = getFilesDir().toString() + "/" + "StampDraw2"; 
				imgbtn = (ImageButton)findViewById(R.id.btnShare1);	
				imgbtn.setVisibility(View.GONE);
				
			}	  
        	 globalC.mImgPathRoot = mScreenshotPath;
 		     globalC.mImgPath = globalC.mImgPathRoot + "/background";    		    
 		     File folder = new File(mScreenshotPath);	  
 		     if (!folder.exists())                  
 		    	 folder.mkdir();
 		     File folder1 = new File(mSDCardPath);	  
 		     if (!folder1.exists())                  
 		    	 folder1.mkdir(); 
 		     // mkdir makes one level only, so this background subfolder can be created only
 		     // because its parent folder was made above.
 		     File folder2 = new File(globalC.mImgPath);	  
 		     if (!folder2.exists())                  
 		    	 folder2.mkdir();     		     
 	     }  	
private OnClickListener btnReplayBarListener = new OnClickListener(){    
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
  	    	TWord.PlayMusic(TWord.ClickID);
  	    	switch(v.getId()){
  	         	case R.id.btnQuickReplay1:
  	    			quick_draw();
  	         		break;  	
  	         	case R.id.btnPlay:
  	         		replay();
  	         		break;  
  	         	case R.id.btnPlaySpUp:
  	         		SpeedUp();
  	         		break;  	
  	         	case R.id.btnPlaySpDw:
  	         		SpeedDw();
  	         		break;      
  	         	// quick_draw completes a running playback before the confirm dialog appears; once
  	         	// playback has finished it does nothing.
  	         	case R.id.btnDelete1:
  	    			quick_draw();
  					final Dialog dialog = new Dialog(GuessActivity.this);
  					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  					dialog.setContentView(R.layout.mydialoglayout);
  					dialog.setCancelable(false);
  					TextView text = (TextView) dialog.findViewById(R.id.txtDialogTitle);						
  					text.setText(getResources().getString(R.string.strsure2delete));						
  					Button button = (Button) dialog.findViewById(R.id.btnDialogYes);
				 button.setOnClickListener(new OnClickListener() {
  						@Override
  						public void onClick(View v) {
  							TWord.PlayMusic(TWord.ClickID);
  							dialog.dismiss();
							  // Removes the drawing row, its icon placements, its background image
							  // and any shared JPEG, then closes the screen; files that are absent
							  // are skipped.
							  DataBaseHelper.dbn.delete("AppUID", "_id=" + globalC.DrawFileId, null);
  							DataBaseHelper.dbn.execSQL("DELETE FROM IconPOS WHERE Filename = ?", new Object[]{String.valueOf(globalC.curFilename)});	
  							File deletable = new File(globalC.mImgPath + "/" + globalC.curFilename + ".alm");
  							if (deletable.exists()){
  								deletable.delete();
  							}
  							deletable = new File(mSDCardPath + "/" + globalC.curFilename + ".jpg");
  							if (deletable.exists()){
  								deletable.delete();
  							}
  							finish();
  						}
  					});
					Button button1 = (Button) dialog.findViewById(R.id.btnDailogCancel);
  					button1.setOnClickListener(new OnClickListener() {						
  						@Override
  						public void onClick(View v) {
  							TWord.PlayMusic(TWord.ClickID);
  							dialog.dismiss();			     
  						}
  					});
  					dialog.show();	
 	         		break;  
  	         	case R.id.btnReDraw1:
  	    			quick_draw();
  					final Dialog dialoga = new Dialog(GuessActivity.this);
  					dialoga.requestWindowFeature(Window.FEATURE_NO_TITLE);
  					dialoga.setContentView(R.layout.mydialoglayout);
  					dialoga.setCancelable(false);
  					TextView texta = (TextView) dialoga.findViewById(R.id.txtDialogTitle);						
  					texta.setText(getResources().getString(R.string.str_redrawcheck));				
  					Button button1a = (Button) dialoga.findViewById(R.id.btnDialogYes);
  					button1a.setOnClickListener(new OnClickListener() {
  						@Override
  						public void onClick(View v) {
  							TWord.PlayMusic(TWord.ClickID);
  							dialoga.dismiss();	
							startActivity(drawIntent);
							// Set before finish so that onDestroy keeps globalC.bitmap for the
							// drawing screen.
							globalC.ModifyFlg = true;
  							finish();							
  						}
  					});
  					Button button2 = (Button) dialoga.findViewById(R.id.btnDailogCancel);
  					button2.setOnClickListener(new OnClickListener() {						
  						@Override
  						public void onClick(View v) {
  							TWord.PlayMusic(TWord.ClickID);
  							dialoga.dismiss();			     
  						}
  					});
  					dialoga.show();		
  			        break;		
  	         	// When finished, the image is saved and offered now. Otherwise shareflg makes
  	         	// timerRun save and offer it once quick playback ends.
  	         	case R.id.btnShare1:
  	         		if(finishflg) {
  	         			BitmapToFile();
  	         			ShareFile();
  	         		}
  	         		else {
  	         			shareflg = true;
  	    				quick_draw();
  	         		}	
	         		break;  
  	         	case R.id.btnBrowseFinish:
  	         		finish();
  	        	    break;       		
  	    	}									
  		}
  	};
	/**
	 * Reads parser lines from ParserIndex. In quick mode it loops to the end in one call;
	 * otherwise it handles one line, posts itself again with a delay chosen by line type and
	 * returns. A pause stops it after the current line. After the last line it shares if asked,
	 * marks playback finished and shows the replay icon.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private final Runnable timerRun = new Runnable() {
 	    public void run() {  	    	
    		// Coordinates are scaled by view size over the coordinate base: with a 432 x 576
    		// drawing area and base 1000, factorX is 0.432 and factorY 0.576, so S 500 500 starts
    		// at (216, 288).
    		float factorX = globalC.rWidth / TWord.mGuessfactor;
    		float factorY = globalC.rHeight / TWord.mGuessfactor;
 	      while(ParserIndex < parser.length){
 	    	  String[] temp = parser[ParserIndex++].split(" ");
 	    	  
 	    	  if(temp[0].equals("V")){
 	    		  // V resets the base; V 480 with a 432 px wide area gives factorX 0.9.
 	    		  TWord.mGuessfactor = Float.parseFloat(temp[1]);
 	   	   	   	  factorX = globalC.rWidth / TWord.mGuessfactor;
  	   	   	      factorY = globalC.rHeight / TWord.mGuessfactor;
 	    	  }
 	    	  else if(temp[0].equals("f")) {
	   	   	    	// f and C carry four values after the letter, packed by byteArrayToInt into
	   	   	    	// the ARGB int that Paint.setColor takes, the first value being alpha; f also
	   	   	    	// clears the screen to the new background.
	   	   	    	drawView.BgColor = byteArrayToInt(temp);	   	   	    	
	   	   	    	drawView.clearscreen();	                      	
    	          }
    	          else if(temp[0].equals("C")){
	   	   	    	drawView.mPaint.setColor(byteArrayToInt(temp));
    	          }
    	          else if(temp[0].equals("W")){
    	        	  // Width is scaled by the diagonal factor, so W 8 with GuessFactor 1.25 gives
    	        	  // a 10 px stroke.
    	        	  drawView.mPaint.setStrokeWidth(Integer.valueOf(temp[1]) * TWord.GuessFactor);
     	          }
    	          else if(temp[0].equals("B")){
    	        	  drawView.BrushType = Integer.valueOf(temp[1]);
    	        	  
     	          }
    	          else if(temp[0].equals("D")){
    	        	  drawView.DrawType = Integer.valueOf(temp[1]);
    	          }
    	          else if(temp[0].equals("S"))
    	          {
    	        	  // S begins a stroke: the rainbow colour index restarts and the path moves to
    	        	  // the scaled start point.
    	        	  drawView.Cindex = 0;	    	        	
    	        	  drawView.mPath.reset();
    	        	  float x = Integer.valueOf(temp[1]) * factorX;
    	        	  float y = Integer.valueOf(temp[2]) * factorY + TWord.GuessYOffset;
    	        	  drawView.mPath.moveTo(x, y);	
     	   	   	      mX = x;
        	          mY = y;         	          
    	        	  drawView.sX = x;
    	        	  drawView.sY = y;      	      
	        		  // The view is redrawn only on every (delay_num + 1)th event. speed 20 gives
	        		  // delay_num 2, so every third event redraws; at speed 3 delay_num is 0 and
	        		  // every event redraws.
	        		  if (!quickflg) {
		        			delay_skip++;
							if(delay_skip > delay_num){
								drawView.invalidate();
								delay_skip = 0;
							}
						}
     	          }
    	          else if(temp[0].equals("M")){
    	        	  float x = Integer.valueOf(temp[1]) * factorX;
    	        	  float y = Integer.valueOf(temp[2]) * factorY + TWord.GuessYOffset; 	
    	        	  
    	        	  // Each M adds a quadratic curve with the last point as control and the
    	        	  // midpoint toward the new point as end, smoothing the recorded polyline;
    	        	  // last (0,0) and new (10,20) end the curve at (5,10).
    	        	  drawView.mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);        	  
							// Brush 7 with DrawType 0 or 1 erases: the segment is drawn at once in
							// CLEAR mode, then the path restarts at the midpoint and the mode is
							// removed so later strokes paint normally. Other draw types only track
							// the point.
							if(drawView.BrushType == 7) {
								if(drawView.DrawType <= 1){
									drawView.rPaint.setMaskFilter(null);
									drawView.rPaint.setColor(Color.TRANSPARENT);
									drawView.rPaint.setStrokeWidth(drawView.mPaint.getStrokeWidth());
									drawView.rPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
									drawView.mCanvas.drawPath(drawView.mPath, drawView.rPaint);
        	        				mX = (mX + x)/2;
        	        				mY = (mY + y)/2;  
									drawView.mPath.close();
									drawView.mPath = new Path();
									drawView.mPath.reset();
		        	        		drawView.mPath.moveTo(mX, mY);
		        	        		drawView.rPaint.setXfermode(null);   
    	        				}
								else {
    	        			        mX = x;
    	        			        mY = y;
									drawView.mX = mX;
									drawView.mY = mY;								
								}
							}	
							else if(drawView.BrushType == 6){
									// Brush 6 draws each segment at once in the next rainbow
									// colour, wrapping through drawView.rainbow, then starts a new
									// path at the midpoint.
									drawView.rPaint.setStrokeWidth(drawView.mPaint.getStrokeWidth());
									drawView.rPaint.setColor(drawView.rainbow[drawView.Cindex]);	
									drawView.mX = mX;
									drawView.mY = mY;
									drawView.AdjBrush(drawView.mCanvas, drawView.mPath, drawView.BrushType, drawView.rPaint, drawView.DrawType);
									drawView.Cindex = (drawView.Cindex + 1)%drawView.rainbow.length;
        	        				mX = (mX + x)/2;
        	        				mY = (mY + y)/2;  
									drawView.mPath.close();
									drawView.mPath = new Path();
									drawView.mPath.reset();
									drawView.mPath.moveTo(mX, mY);
							}
							else if(drawView.BrushType == 8 || drawView.BrushType == 9){
								drawView.rPaint.setStrokeWidth(drawView.mPaint.getStrokeWidth());
								drawView.draw_rainbow_type(drawView.BrushType, x, y, drawView.mPath, drawView.rPaint, drawView.Cindex);	
        						drawView.Cindex = (drawView.Cindex + 1)%drawView.rainbow.length;
							}
        	        		else {
        	        			mX = x;
        	        			mY = y;
								drawView.mX = mX;
								drawView.mY = mY;								
							}
    	        			if(drawView.DrawType > 1) drawView.ovalflg = true;
    	        			else drawView.ovalflg = false;
    	  	        		if (!quickflg) {
    	      	        			delay_skip++;
    							if(delay_skip > delay_num){
    								drawView.invalidate();
    								delay_skip = 0;
    							}
    						}    	
     	          }
    	          else if(temp[0].equals("T")){
    	        	  // T ends a stroke: a non-empty path is drawn onto the canvas with AdjBrush,
    	        	  // in the current rainbow colour for brush 6 and with mPaint otherwise, then
    	        	  // cleared. A T with no path does nothing.
    	        	  if(!drawView.mPath.isEmpty()){
    	        		  drawView.mPath.moveTo(mX, mY);
						  drawView.mX = mX;
						  drawView.mY = mY;
						  if(drawView.BrushType == 6){
							  drawView.rPaint.setStrokeWidth(drawView.mPaint.getStrokeWidth());
							  drawView.rPaint.setColor(drawView.rainbow[drawView.Cindex]);
						  	  drawView.AdjBrush(drawView.mCanvas, drawView.mPath, drawView.BrushType, drawView.rPaint, drawView.DrawType);
						  }
						  else drawView.AdjBrush(drawView.mCanvas, drawView.mPath, drawView.BrushType, drawView.mPaint, drawView.DrawType);
						  drawView.mPath.reset();
						  drawView.ovalflg = false;
			        		if (!quickflg) {
			        			delay_skip++;
								if(delay_skip > delay_num){
									drawView.invalidate();
									delay_skip = 0;
								}
							}								
						}
    	        	
     	          }
    	          else if(temp[0].equals("P")){  
    				  // P draws a single dot at the scaled point. Brushes 8 and 9 take their
    				  // colour from zCirIndex, which is kept apart from Cindex and reset only when
    				  // playback restarts.
    				  mX = Integer.valueOf(temp[1]) * factorX;
    				  mY = Integer.valueOf(temp[2]) * factorY + TWord.GuessYOffset;
					  if(drawView.BrushType == 6) {
						drawView.rPaint.setStrokeWidth(drawView.mPaint.getStrokeWidth());
						drawView.AdjCircle(drawView.mCanvas, mX, mY, drawView.BrushType, drawView.rPaint, drawView.BgColor); 
						}
					  else if (drawView.BrushType == 8 || drawView.BrushType == 9){
						  drawView.rPaint.setStrokeWidth(drawView.mPaint.getStrokeWidth());
						  drawView.draw_rainbow_type(drawView.BrushType, mX, mY, null, drawView.rPaint, drawView.zCirIndex);	
						  drawView.zCirIndex = (drawView.zCirIndex + 1)%drawView.rainbow.length;
					  }
					  else drawView.AdjCircle(drawView.mCanvas, mX, mY, drawView.BrushType, drawView.mPaint, drawView.BgColor); 
					  drawView.mPath.reset();   
					  drawView.ovalflg = false;
	        		  if (!quickflg) {
	        			delay_skip++;
						if(delay_skip > delay_num){
							drawView.invalidate();
							delay_skip = 0;
						}
					  }    								
    	          }
	   	   	    if(temp[0].equals("I")){  				
					Cursor cur = DataBaseHelper.dbn.rawQuery("SELECT * FROM IconPOS WHERE Filename = ? AND IconNum = ?", new String[]{String.valueOf(globalC.curFilename), temp[0] + temp[1]});
					if(cur.getCount() > 0){
						cur.moveToFirst();
						int index = cur.getInt(2);
						Bitmap mBitmap;
						switch (index){
							case 1000: //string
								mBitmap = globalC.textAsBitmap(cur.getString(14), 135, cur.getInt(15), cur.getInt(16));
								break;				  			  
							case 1002: //line
							case 1003:
							case 1004:
							case 1005:
				   			case 1006:
								Paint myPaint = new Paint(drawView.mPaint);
								myPaint.setColor(cur.getInt(15));
								myPaint.setStrokeWidth(cur.getInt(16));	
								myPaint = globalC.dashTypeSetting(myPaint, cur.getString(14));
								RectF rtF = new RectF(cur.getInt(9) * factorX - cur.getFloat(7) * factorX/2, cur.getInt(10) * factorY - cur.getFloat(13) * factorY/2, cur.getInt(9) * factorX + cur.getFloat(7) * factorX / 2, cur.getInt(10) * factorY + cur.getFloat(13) * factorY / 2);
								if(index == 1002) mBitmap = globalC.lineAsBitmap(myPaint, rtF, index); //draw							  
								else mBitmap = globalC.drawAsBitmap(myPaint, rtF, index); //draw
								break;	
							default:
								mBitmap = globalC.iconAsBitmap(index);
								break;
						}	
						// save and restore keep the rotation to this one item.
						drawView.mCanvas.save(); 			  
					    mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(cur.getFloat(7) * factorX), (int)(cur.getFloat(13) * factorY), true);
						drawView.mCanvas.rotate(cur.getFloat(12), cur.getInt(9) * factorX, cur.getInt(10) * factorY);
						drawView.mCanvas.drawBitmap(mBitmap, cur.getInt(9) * factorX - cur.getFloat(7) * factorX/2, cur.getInt(10) * factorY - cur.getFloat(13) * factorY/2, drawView.mBitmapPaint);								
						drawView.mCanvas.restore();
						mBitmap.recycle();
						drawView.mPath.reset();	
		        		if (!quickflg) {						
		       				drawView.invalidate();
		       			}		
					}
					cur.close(); 
    	          }      
	        		// A pause returns before posting, leaving ParserIndex at the next line for
	        		// replay to resume from.
	        		if (pauseflg) {
	        			return;}
	        			if (!quickflg) {
	   	   	    	       if(temp[0].equals("T")){	
	   	   	    	    		mHandlerTime.postDelayed(this, 500/speed);
	   	   	    	       }
	   	   	    	       else if(temp[0].equals("P") || temp[0].equals("I")){
	   	   	    	    		mHandlerTime.postDelayed(this, 300/speed);
	   	   	    	       }
	   	   	    	       else mHandlerTime.postDelayed(this, 30/speed);	   	   	    	       
	        			   return;
	        		}  	   	    	  
 	       }    
 	       // Reached only after every line has been handled, in quick mode or at the end of an
 	       // animated run.
 	       if(shareflg) {
 	    	   BitmapToFile();   	
 	    	   ShareFile();
 	    	   shareflg = false;
 	       }
	       finishflg = true;	
	       quickflg = false; 
			img.setBackgroundResource(R.drawable.guessreplay);
	        img.setVisibility(View.VISIBLE);
   	    	drawView.invalidate(); 
 	    	
 	    }
 	};
 	
 	int ParserIndex;
    /**
     * Switches a running or paused playback to quick mode so the rest is drawn at once. A running
     * chain sees quickflg on its next post; a paused one is reposted after 100 ms. When finished
     * or already quick, only the redraw counters change.
     */
    void quick_draw(){
     	 delay_skip = 0;
    	 delay_num = speed / 10;
    	 if (!finishflg && !quickflg){
    		 quickflg = true; 
    		 if(pauseflg){
    			 pauseflg = false;
    			    	mHandlerTime.removeCallbacks(timerRun);         		
    			    	mHandlerTime.postDelayed(timerRun, 100);			
    		 }
         }
     	 
     }
    /**
     * Offers the JPEG written by BitmapToFile through a chooser, as a file URI under mSDCardPath.
     */
    private void ShareFile() {
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);        
        Uri screenshotUri = Uri.parse("file://" + mSDCardPath +"/" + globalC.curFilename + ".jpg");   
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
       startActivity(Intent.createChooser(sharingIntent, "Share image using"));
	}

	/**
	 * Saves what drawView shows as <name>.jpg at quality 90. The drawing cache is dropped and
	 * rebuilt so the capture is current, and copied with createBitmap so the copy outlives the
	 * cache being switched off. If the file cannot be opened, nothing is written.
	 */
	private void BitmapToFile(){ //Share
    	 FileOutputStream fos = null;
		  File file = new File(mSDCardPath + "/" + globalC.curFilename + ".jpg");
		  try {
		   fos = new FileOutputStream(file);
		  } catch (FileNotFoundException e) {
		   e.printStackTrace();
		   return;
		  }
		  drawView.setDrawingCacheEnabled(false);
		  drawView.destroyDrawingCache();
		  drawView.setDrawingCacheEnabled(true);
		  Bitmap bitmap = Bitmap.createBitmap(drawView.getDrawingCache());
		  drawView.setDrawingCacheEnabled(false);
		  bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		  try {
		   fos.close();
		  } catch (IOException e) {
		   e.printStackTrace();
		  }
    }
	/**
	 * Restarts from the first line on a cleared canvas unless paused, in which case it resumes at
	 * ParserIndex with the canvas kept. Any pending timerRun is removed before posting, so only
	 * one chain runs.
	 */
	private void replay(){
 		 if(!pauseflg){	
	    	   drawView.clearscreen();	
	    	   ParserIndex = 0;   
	    	   drawView.zCirIndex = 0;
	     	  drawView.DrawType = 1;
	    	  delay_skip = 0;
	    	  delay_num = speed / 10;
	            }
 		   pauseflg = false;
	       finishflg = false;
           img.setVisibility(View.GONE);
	       mHandlerTime.removeCallbacks(timerRun);       	
	       mHandlerTime.postDelayed(timerRun, 100);   
		   
     }
	       
	/**
	 * Speeds step through 3, 10, 20, 30, 60, 120, and delay_num follows as speed / 10 (0, 1, 2, 3,
	 * 6, 12). An unknown speed jumps to 120 here and to 3 in SpeedDw.
	 */
	private void SpeedUp(){
        String tmpstr;
 		switch(speed){
         case 3: 
             this.speed = 10;  
     		 delay_num = speed / 10;
             tmpstr = "Speed Mid 1"; 
			 break;
		case 10:
             this.speed = 20;  
     		 delay_num = speed / 10;
             tmpstr = "Speed Mid 2"; 
			 break;
		case 20:
             this.speed = 30; 
     		 delay_num = speed / 10;
             tmpstr = "Speed Mid 3";
			 break;
		case 30: 
             this.speed = 60;  
    		 delay_num = speed / 10;
             tmpstr = "Speed fast 1";  
			 break;
		case 60: 
             this.speed = 120;  
    		 delay_num = speed / 10;
             tmpstr = "Speed Fast 2";  
			 break;
		default: 
			 this.speed = 120;  
    		 delay_num = speed / 10;
			tmpstr = "Speed Fast 2";  
			 break;
		}
     	Toast toast=Toast.makeText(getApplicationContext(), tmpstr, Toast.LENGTH_SHORT ); 
      	toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
     	toast.show();	    
     }
	 /**
	  * Steps down the same ladder SpeedUp climbs; the new speed takes effect at timerRun's next
	  * post.
	  */
	 private void SpeedDw(){
	        String tmpstr;
	 		switch(speed){
	         case 10: 
	             this.speed = 3; 
	     		 delay_num = speed / 10;
	             tmpstr = "Speed Slow"; 
				 break;
			case 20:
	             this.speed = 10; 
	     		 delay_num = speed / 10;
	             tmpstr = "Speed Mid 1"; 
				 break;
			case 30:
	             this.speed = 20;   
	     		 delay_num = speed / 10;
	             tmpstr = "Speed Mid 2"; 
				 break;
			case 60:
	             this.speed = 30;  
	     		 delay_num = speed / 10;
	             tmpstr = "Speed Mid 3";   
				 break;
			case 120: 
	             this.speed = 60;  
	     		 delay_num = speed / 10;
	             tmpstr = "Speed Fast 1";  
				 break;
			default: 
				 this.speed = 3;  
	    		 delay_num = speed / 10;
				tmpstr = "Speed Slow";  
				 break;
			}
	     	Toast toast=Toast.makeText(getApplicationContext(), tmpstr, Toast.LENGTH_SHORT ); 
	      	toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 90);
	     	toast.show();	    
	     }
	 @Override
	 public void onWindowFocusChanged(boolean hasFocus) {           
       super.onWindowFocusChanged(hasFocus);      
       // Runs only while GuessHightFlg is false, which onCreate ensures for the first focus. The
       // drawing area is the view height minus the replay bar and 3 px, and GuessFactor is its
       // diagonal over 576: a 432 x 656 view with a 77 px bar leaves 432 x 576, diagonal 720,
       // factor 1.25.
       if(!TWord.GuessHightFlg){
           globalC.rHeight = drawView.getHeight();
           globalC.rWidth = drawView.getWidth();
           lay = (LinearLayout)findViewById(R.id.layReplay1);
           tblh = lay.getHeight() + 3;
           globalC.rHeight = globalC.rHeight -  tblh;
           TWord.GuessFactor = (float)Math.sqrt(globalC.rWidth * globalC.rWidth + globalC.rHeight * globalC.rHeight)/576;
           TWord.DrawFactor = TWord.GuessFactor;
           TWord.GuessHightFlg = true;	  		       	
      	} 
	  }	 	
 	 int tblh;
    void keepScreenOn() {
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
     void stopKeepingScreenOn() {
 	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     }   	  
 	 @Override
 	 public boolean onKeyDown(int keyCode, KeyEvent event){	    	  	 	
	        return super.onKeyDown(keyCode, event);	        
	  }

 	@Override
 	public void onDestroy(){ 		
		// Pending playback is cancelled. Unless the redraw button set ModifyFlg, the background
		// bitmap is recycled and imgFlg cleared.
		adView.destroy();
 		super.onDestroy();
 	    mHandlerTime.removeCallbacks(timerRun);
 	    if(!globalC.ModifyFlg){
 	    	globalC.imgFlg = false;
 	    	if(globalC.bitmap != null){
 	    		globalC.bitmap.recycle();
 	    		globalC.bitmap = null;
 	    	}	
 	    }
 	}  
	/**
	 * Uses elements 1 to 4, element 0 being the command letter. Each should be 0 to 255, or its
	 * bits run into the next byte. For f 255 0 128 255 the result is 0xFF0080FF.
	 */
	public static int byteArrayToInt(String[] b) {
		return Integer.valueOf(b[4]) | 
				Integer.valueOf(b[3]) << 8 | Integer.valueOf(b[2]) << 16 | 
				Integer.valueOf(b[1]) << 24;
	}	
	/**
	 * Replaces globalC.WriStr with the file's bytes, each byte becoming the char of the same
	 * value, 0 to 255. A missing or unreadable file is only logged and leaves the buffer empty or
	 * partly filled.
	 */
	public void readFile(String filePathName) {
		globalC.WriStr.delete(0, globalC.WriStr.length());
		File inputFile = new File(filePathName);
		FileInputStream fis = null;
		int ch;
		if (!inputFile.exists()) {
			System.out.println("[FILE READ ERROR] FILE NOT EXIST");
		} 
		else {
			try {
				fis = new FileInputStream(inputFile);
				while ((ch = fis.read()) != -1) {
					globalC.WriStr.append((char) ch);
				}
			} catch (FileNotFoundException fne) {
				fne.printStackTrace();
				System.out.println(fne.getMessage());
			} catch (IOException ioe) {
				ioe.printStackTrace();
				System.out.println(ioe.getMessage());
			} finally {
				if (fis != null) {
					try { fis.close(); }
					catch (IOException ioe) { ioe.printStackTrace(); }
				}
			}
		}
	}
}
