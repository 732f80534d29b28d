/*
 * Holds app-wide static state shared across screens: the current Context, drawing and guessing
 * scale factors (MyView reads DrawFactor), quiz and account values, and one SoundPool.
 * PlayMusicInit loads a click sound and twenty tones once, and PlayMusic plays a loaded sound ID
 * at the current media volume. MakeSureDBisOpen checks the shared DataBaseHelper.dbn and opens a
 * new one when it is closed or the check throws. mCurrentContext must be set before any of these
 * methods run.
 */
package com.priritro.stamp.draw;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;

public class TWord {
	/**
	 * Used for sound loading, the audio service and database helpers, so it must be assigned
	 * first.
	 */
	public static Context mCurrentContext;
	public static boolean initialized=false; 
	public static int Return_Main_Menu_flg=0; 
	public static int layout_mode=0; 
	public static boolean Upgrade=false; 
	
	public static int zimgBkResourceId;
	
	/**
	 * SoundPool IDs for the twenty tones, indexes 0 to 19, filled by PlayMusicInit.
	 */
	public static int[] zToneTable=new int[20];


	public static int Music;
	public static SoundPool soundPool;
	public static int streamID;
	public static int MathWinID;
	public static int ClickID;
	public static int state;
	public static void PlayMusicInit(){
		// A null SoundsLoadedStr marks the sounds as not loaded. It is set at the end, so later calls
		// skip reloading. If anything else sets it first, loading never happens.
		if(SoundsLoadedStr==null){
			 
			// Up to 21 sounds can play at once on the music stream.
			soundPool=new SoundPool(21, AudioManager.STREAM_MUSIC, 0);
			ClickID=soundPool.load(mCurrentContext, R.raw.click, 1);
			// Slots 0 and 1 load a002 and a001 in that order; the rest follow file order.
			zToneTable[0]= soundPool.load(mCurrentContext, R.raw.a002, 1);
			zToneTable[1]= soundPool.load(mCurrentContext, R.raw.a001, 1);
			zToneTable[2]= soundPool.load(mCurrentContext, R.raw.a003, 1);
			zToneTable[3]= soundPool.load(mCurrentContext, R.raw.a004, 1);
			zToneTable[4]= soundPool.load(mCurrentContext, R.raw.a005, 1);
			zToneTable[5]= soundPool.load(mCurrentContext, R.raw.a006, 1);
			zToneTable[6]= soundPool.load(mCurrentContext, R.raw.a007, 1);
			zToneTable[7]= soundPool.load(mCurrentContext, R.raw.a008, 1);
			zToneTable[8]= soundPool.load(mCurrentContext, R.raw.a009, 1);
			zToneTable[9]= soundPool.load(mCurrentContext, R.raw.a010, 1);
			zToneTable[10]= soundPool.load(mCurrentContext, R.raw.a011, 1);
			zToneTable[11]= soundPool.load(mCurrentContext, R.raw.a012, 1);
			zToneTable[12]= soundPool.load(mCurrentContext, R.raw.a013, 1);
			zToneTable[13]= soundPool.load(mCurrentContext, R.raw.a014, 1);
			zToneTable[14]= soundPool.load(mCurrentContext, R.raw.a015, 1);
			zToneTable[15]= soundPool.load(mCurrentContext, R.raw.a016, 1);
			zToneTable[16]= soundPool.load(mCurrentContext, R.raw.a017, 1);
			zToneTable[17]= soundPool.load(mCurrentContext, R.raw.a018, 1);
			zToneTable[18]= soundPool.load(mCurrentContext, R.raw.a019, 1);
			zToneTable[19]= soundPool.load(mCurrentContext, R.raw.a020, 1);
			SoundsLoadedStr="Music";
			// The tone in slot 9 also serves as MathWinID.
			MathWinID=zToneTable[9];
		}
		
	}
	
	public static void PlayMusic(int MusicId){
	   // Only Music == 1 plays sound; any other value stays silent.
	   if(Music==1){
		 
		 AudioManager mgr=(AudioManager)mCurrentContext.getSystemService(Context.AUDIO_SERVICE);
		 float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		 float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		 // Both channels get the media volume as a fraction, e.g. 7 of 15 gives about 0.47. Play
		 // uses priority 0, no loop and normal rate, and returns 0 when playback fails.
		 float volume = streamVolumeCurrent / streamVolumeMax;
		 streamID=soundPool.play(MusicId,volume, volume,0, 0,1.0f);
	   }
	}
	/**
	 * Checks the database handle with a count query; the count is read and then discarded. Any
	 * exception, including a null dbn, leads to the catch, which opens a new handle. An exception
	 * thrown inside the catch reaches the caller.
	 */
	public static void MakeSureDBisOpen()
	{

		try{
			if(DataBaseHelper.dbn.isOpen())
			{
		        Cursor c= DataBaseHelper.dbn.rawQuery("SELECT COUNT(_id) FROM AppUID",null);
		        if(c.getCount()>0)
		        {
		            c.moveToFirst();
		            c.getInt(0);
		        }
		        c.close();
			}else{

				 DataBaseHelper myDbHelper=new DataBaseHelper(TWord.mCurrentContext);
				 
				 myDbHelper.openDataBase();
				 DataBaseHelper.dbn = myDbHelper.getWritableDatabase();
			}
		}
		catch(Exception ex)
		{
			 DataBaseHelper myDbHelper=new DataBaseHelper(TWord.mCurrentContext);
			 myDbHelper.openDataBase();
			 DataBaseHelper.dbn = myDbHelper.getWritableDatabase();
		
		}	
	}
	public static float DrawYOffset;
	/**
	 * Scale factor used by MyView for star size and outline width; until it is assigned it is 0,
	 * so stars have zero size.
	 */
	public static float DrawFactor;
	public static int ExamTypes=0;
	public static boolean Register=false;
	public static  boolean DrawHightFlg=false;
	public static  boolean GuessHightFlg=false;
	public static int PenIndex ;


    public static int zColorAutoFlag=0;
    public static int ReturnMode=0;
	
    public static String SoundsLoadedStr;
    public static int AccountMode;
    public static int coins;
    public static String GuessUserName;
    
    public static int QuestionID;
    public static String ans;
    public static String Question;
    public static float mDrawfactor;
	public static Cursor GuessCursor;
	public static int GuessPos;
    public static float GuessYOffset;
    public static int posmax;
	public static float GuessFactor;
	public static float mGuessfactor;
	public static int Language;


}
