/*
 * Serves as the app's start screen: it shows a splash image, plays a sound, then reveals a main
 * menu whose buttons set shared mode flags and open the drawing, album, info or more-games
 * screens. onCreate prepares the bundled database through DataBaseHelper and keeps its writable
 * handle in a static field that onDestroy closes. It also initializes TWord audio and writes
 * default drawing settings to the "Config" preferences. onStart advances a promo image index kept
 * in those preferences, and onResume reloads the music setting into TWord and the toggle icon. A
 * Handler-driven Runnable fires twice to move from splash to menu.
 */
package com.priritro.stamp.draw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class Menu1Activity extends Activity 
{
	Button btn;
	ImageButton imgbtn;
	ImageButton imgbtnAdv;
	LinearLayout layout ;
	private SQLiteDatabase	db		= null;
	Intent drawIntent,AlbumIntent,InfoIntent,AdvIntent;
	private Handler mHandlerTime = new Handler();
	boolean music_flg=false;
	private DataBaseHelper			myDbHelper;
	private SharedPreferences		prefs;		// 參數檔
	private SharedPreferences.Editor prefEdit;	
	/**
	 * Parallel promo image tables where index 0 is the blank image that onStart hides. Both arrays
	 * must keep the same length, because the index is wrapped by the first array's length but also
	 * used to index the second.
	 */
	int [] imgbtnadvimg		={R.drawable.blankadv,R.drawable.rainbowdoodlekids,R.drawable.paintproch,R.drawable.kidspaintch,R.drawable.kidneonadv};
	int [] imgbtnengadvimg	={R.drawable.blankadv,R.drawable.rainbowdoodlekidseng,R.drawable.paintproeng,R.drawable.kidspainteng,R.drawable.kidneonadveng};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		// 取消標題列 和 通知列
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	
	    // Window features have to be requested before setContentView adds content, otherwise
	    // Android throws, so this order must stay.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_menu);
        
        db = openOrCreateDatabase("t1.db", Context.MODE_PRIVATE, null);
		
		// 建立DataBaseHelper物件
		myDbHelper = new DataBaseHelper(this);
		
		// A failure while copying or creating the database is turned into an Error, so the
		// activity stops instead of running without data.
		try {
 
			myDbHelper.createDataBase();
 
		} catch (IOException ioe) {
 
			throw new Error("Unable to create database");
 
		}
		
		// 開啟資料庫
		
		DataBaseHelper.dbn = myDbHelper.getWritableDatabase();
        
		// Resets the state shared through globalC and TWord for a fresh session; TWord needs its
		// context set before PlayMusicInit, and onResume sets it again when returning here.
		globalC.imgFlg = false;
		TWord.SoundsLoadedStr =null;
		TWord.mCurrentContext = Menu1Activity.this;
		TWord.PlayMusicInit();
 
        // The menu starts hidden behind the splash image until the second run of timerRun swaps
        // them.
        layout = (LinearLayout)findViewById(R.id.layMainMenu);
    	layout.setVisibility(View.GONE);
        ImageView img = (ImageView)findViewById(R.id.imgSplash);
        img.setVisibility(View.VISIBLE);
        globalC.WriStr =new StringBuilder();
	    drawIntent = new Intent(Menu1Activity.this,FingerDrawActivity.class);
	    AlbumIntent = new Intent(Menu1Activity.this,AlbumActivity.class);
	    AdvIntent = new Intent(Menu1Activity.this,AdvActivity.class);
	    InfoIntent = new Intent(Menu1Activity.this,InfoActivity.class);
	    
        btn = (Button)findViewById(R.id.btnCanvasDraw);
        btn.setOnClickListener(btnListener);
        btn = (Button)findViewById(R.id.btnPhotoDoodle);
        btn.setOnClickListener(btnListener);
        btn = (Button)findViewById(R.id.btnPhotoAlbum);
        btn.setOnClickListener(btnListener );
        imgbtn = (ImageButton)findViewById(R.id.btnAbout);
        imgbtn.setOnClickListener(btnListener );
        imgbtn = (ImageButton)findViewById(R.id.btnMoreGames);
        imgbtn.setOnClickListener(btnListener );
        imgbtn = (ImageButton)findViewById(R.id.btnMusicOnOff);
        imgbtn.setOnClickListener(btnListener );
        imgbtnAdv= (ImageButton)findViewById(R.id.imgbtnAdv);
        imgbtnAdv.setOnClickListener(imgbtnListener);
        
        prefs = getSharedPreferences("Config", Context.MODE_PRIVATE);
        prefEdit = prefs.edit();	
        
        globalC.advindex = prefs.getInt("adv", 0);
        
        // Music defaults to 1 (on) when the key is missing and is written back below so the key
        // always exists afterward.
        TWord.Music = prefs.getInt("Music", 1);

        // Every launch resets brush color, draw type, auto-color flag and background to defaults,
        // while the stored music choice is kept.
        TWord.zColorAutoFlag = 1;
        TWord.zimgBkResourceId = 0;
        prefEdit.putInt("Music", TWord.Music);
        prefEdit.putInt("brushcolor", 0);
        prefEdit.putInt("DrawType", 1);		
        prefEdit.putInt("BruchAutoFlag", TWord.zColorAutoFlag);
        prefEdit.putInt("BkResourceId", TWord.zimgBkResourceId);	
        prefEdit.commit();
		// Removing first leaves at most one pending timerRun; its first run comes 2000 ms later.
		mHandlerTime.removeCallbacks(timerRun);
		mHandlerTime.postDelayed(timerRun, 2000);
        db.close();  // 關閉資料庫 
    }// onCreate()
    @Override
	protected void onStart() 
	{
    	globalC.advindex = prefs.getInt("adv", 0);
    	// Advances the promo index on each start and wraps it by the table length of 5, for
    	// example stored 4 becomes (4+1)%5 = 0, the blank image, and stored 2 becomes 3. The new
    	// value is saved so the next start continues from it.
    	globalC.advindex = (globalC.advindex+1)%imgbtnadvimg.length;
        prefEdit.putInt("adv", globalC.advindex);
        prefEdit.commit();
        // The second image table is used only when the app name resource equals this exact title;
        // any other name falls to the first table.
        if( getResources().getString(R.string.app_name).equals("Stamp Draw 2"))   
        	imgbtnAdv.setBackgroundResource(imgbtnengadvimg[globalC.advindex]);
        else
        	imgbtnAdv.setBackgroundResource(imgbtnadvimg[globalC.advindex]);
        	
        
       // Index 0 hides the button with INVISIBLE, which keeps its layout space so the menu does
       // not shift.
       if (globalC.advindex==0) 
       {
    	   imgbtnAdv.setVisibility(View.INVISIBLE);
	   }
      else
      {
    	  imgbtnAdv.setVisibility(View.VISIBLE);
      }
		super.onStart();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = true;
		// Back opens a confirmation dialog that cannot be dismissed by touching outside it, and
		// the key is reported as handled; any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.mydialoglayout);
			dialog.setCancelable(false);
			TextView txt = (TextView) dialog.findViewById(R.id.txtDialogTitle);
			txt.setText(getResources().getString(R.string.exitwarning));
			Button btn = (Button) dialog.findViewById(R.id.btnDialogYes);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					TWord.PlayMusic(TWord.ClickID);
					// The activity closes only after the Yes button, after the click sound is
					// started.
					Menu1Activity.this.finish();
				}
			});
			btn = (Button) dialog.findViewById(R.id.btnDailogCancel);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TWord.PlayMusic(TWord.ClickID);
					dialog.dismiss();
				}
			});
			dialog.show();
		} else
			bl = super.onKeyDown(keyCode, event);

		return bl;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending timerRun so it cannot touch views after destruction, then closes the
		// static database handle opened in onCreate and recycles the shared bitmap.
		mHandlerTime.removeCallbacks(timerRun);
		DataBaseHelper.dbn.close();
		if (globalC.bitmap != null) {
			globalC.bitmap.recycle();
			globalC.bitmap = null;
		}
	}// onDestroy

	// ======================================
	// === onResume() ===
    @Override
    protected void onResume() 
    {
        super.onResume();
        TWord.mCurrentContext = Menu1Activity.this;
        // The music setting is re-read from preferences on every return so TWord.Music and the
        // toggle icon match the stored value.
        TWord.zimgBkResourceId = prefs.getInt("BkResourceId", 0);
        imgbtn = (ImageButton)findViewById(R.id.btnMusicOnOff);
        TWord.Music = prefs.getInt("Music", 1);
        if( TWord.Music ==0 )imgbtn.setImageResource(R.drawable.music_off);	
        else  imgbtn.setImageResource(R.drawable.music_on);

    }// onResume()
    private final String pkg_name = "com.example.stamp.draw";
    private View.OnClickListener imgbtnListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
			TWord.PlayMusic(TWord.ClickID); 
			Intent i;
			switch(v.getId())
		    {
				case R.id.imgbtnAdv:
				{				

					// Maps the promo index to a store listing: 1, 2 and 3 each have their own, and
					// any other value falls to the last listing.
					if(globalC.advindex ==3)i= new Intent(android.content.Intent.ACTION_VIEW,
					            Uri.parse( "market://details?id=com.example.kid.paint" ) );
					else if (globalC.advindex ==1)i= new Intent(android.content.Intent.ACTION_VIEW,
					            Uri.parse( "market://details?id=com.example.kid.rainbow" ) );
					else if (globalC.advindex ==2)i= new Intent(android.content.Intent.ACTION_VIEW,
				            Uri.parse( "market://details?id=com.example.draw.paintpad" ) );
					else
						i= new Intent(android.content.Intent.ACTION_VIEW,
					            Uri.parse( "market://details?id=com.example.kid.doodle" ) );
					 startActivity( i );
				}
				break;
		    }// switch
		}// onClick()
    };// View.OnClickListener
    
    private View.OnClickListener btnListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
		    {
				// Both drawing buttons start the same FingerDrawActivity intent; they differ only
				// in their tone and in globalC.bgmode, 0 here and 1 for the next button, and both
				// values are also stored in preferences.
				case R.id.btnCanvasDraw:
				{
					TWord.PlayMusic(TWord.zToneTable[0]);
					globalC.Mode =0;
					globalC.bgmode =0;
					prefEdit.putInt("globalC_Mode", globalC.Mode);
					prefEdit.putInt("globalC_bgmode", globalC.bgmode);
					prefEdit.commit();
					globalC.imgFlg =false;
					startActivity(drawIntent);
				}// case1
				break;
				case R.id.btnPhotoDoodle:
				{
					TWord.PlayMusic(TWord.zToneTable[5]);
					globalC.Mode =0;
					globalC.bgmode =1;
					prefEdit.putInt("globalC_Mode", globalC.Mode);
					prefEdit.putInt("globalC_bgmode", globalC.bgmode);
					prefEdit.commit();
					globalC.imgFlg =false;
					startActivity(drawIntent);
				}// case2
				break;
				// The album button sets Mode 1 and leaves globalC.imgFlg unchanged, unlike the
				// drawing buttons.
				case R.id.btnPhotoAlbum:
				{
					TWord.PlayMusic(TWord.zToneTable[7]);
					globalC.Mode =1;
					globalC.bgmode =0;
					prefEdit.putInt("globalC_bgmode", globalC.bgmode);
					prefEdit.putInt("globalC_Mode", globalC.Mode);
					prefEdit.commit();
					startActivity(AlbumIntent);
				}// case3
				break;
				case R.id.btnMoreGames:
				{      
					TWord.PlayMusic(TWord.ClickID);
					startActivity(AdvIntent);
				}// case R.id.btnMoreGames:
				break;
				case R.id.btnMusicOnOff:
				{
					
					imgbtn = (ImageButton)findViewById(R.id.btnMusicOnOff);
					// Flips TWord.Music between 0 and 1 and updates the icon, then saves it before
					// the click sound is played.
					if( TWord.Music ==0 )
					{
						TWord.Music=1;
						imgbtn.setImageResource(R.drawable.music_on);	
					}
					else 
					{ 	TWord.Music=0;
						imgbtn.setImageResource(R.drawable.music_off);
						
					}// else
					prefEdit.putInt("Music", TWord.Music);
					prefEdit.commit();
					TWord.PlayMusic(TWord.ClickID);
				}// case R.id.btnMusicOnOff:
				break;
				
				// Starts the info screen and also shows the about dialog, which is built with this
				// activity as its context.
				case R.id.btnAbout:
				{
					TWord.PlayMusic(TWord.ClickID);
					startActivity(InfoIntent);
					MyDialog  about =new MyDialog(Menu1Activity.this);
					about.setTitle(getResources().getString(R.string.about));
		 			about.show();
				}// case R.id.btnAbout:
				break;
				
		    }// switch
		}// onClick()
    };// View.OnClickListener
    
/*
 * 先播放音效，之後隱藏啟動畫面並顯示主選單
 */
	private Runnable timerRun = new Runnable() 
	{
		// Works in two phases keyed on music_flg: the first call plays a sound and schedules
		// itself 3000 ms later, the second hides the splash and shows the menu, so the menu
		// appears about 5 seconds after onCreate.
		public void run() {
			if(!music_flg)
			{
				TWord.PlayMusic(TWord.MathWinID);
				mHandlerTime.postDelayed(timerRun, 3000);
				music_flg = true;
			}// if(!music_flg)
			else 
			{
				ImageView img = (ImageView)findViewById(R.id.imgSplash);
				img.setVisibility(View.GONE);
		    	layout = (LinearLayout)findViewById(R.id.layMainMenu);
				layout.setVisibility(View.VISIBLE);	
				mHandlerTime.removeCallbacks(timerRun);
			}// else
		}// run()
	};// Runnable
	
	 /**
	  * About dialog with two buttons that both use this listener; only btnClose just closes it,
	  * and any other click opens a store listing through the outer activity before closing.
	  */
	 class MyDialog extends Dialog implements android.view.View.OnClickListener {

			 Button btn;
			 TextView txt;
			 String str;

			 public MyDialog(Context context) {
			  super(context);	  
			  setContentView(R.layout.dialog);
			  btn = (Button) findViewById(R.id.btnRate);
			  btn.setOnClickListener(this);
			  btn = (Button) findViewById(R.id.btnClose);
			  btn.setOnClickListener(this);
			 }

			 @Override
			 public void onClick(View v) {
			  switch (v.getId()) {
			  case R.id.btnClose:
				  TWord.PlayMusic(TWord.ClickID);
				  dismiss();
			   break;
			  default:
			   str = "market://details?id=com.example.stamp.draw";			   
			   TWord.PlayMusic(TWord.ClickID);
			   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
				startActivity(i);
			   dismiss();
			  }// switch
			 }// onClick()
		}// class MyDialog

}// class Menu1Activity
