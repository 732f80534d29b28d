/*
 * Shows saved drawings from the AppUID table as a grid of thumbnails under a banner ad. A tap
 * either opens the drawing in the guess screen or shares it, depending on the saved mode. The
 * cursor, screen size and selection live in static fields of TWord and globalC. The first query
 * runs in onWindowFocusChanged, once the ad row has a measured height to take off the usable
 * height, and later returns to this screen re-run it in onStart. onResume sets the folders that
 * the share path writes into.
 */
package com.priritro.stamp.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlbumActivity  extends Activity {
	// 宣告區
	ImageButton imgbtn;
	LinearLayout layout;
	/**
	 * Row count of the current cursor, returned by getCount. Both query sites refresh it after
	 * re-querying GuessCursor.
	 */
	int AlbumNum;
	private AdView adView;
	AdRequest adRequest;
	private String mScreenshotPath;
	private String mSDCardPath;
	GridView lstPrefer;
	Intent drawIntent;
	Intent guessIntent;
	MyAdapterd adapterd = null; // 宣告你的MyAdapter
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefEdit;
	Dialog dialog;
	ImageButton imgbtnSend1,imgbtnSend2,imgbtnSend3,imgbtnSend4,imgbtnSend5;
	Button cancelBtn;
	private ProgressDialog prd = null;
	/**
	 * Decoded image of the tapped drawing while the share dialog is open. The share listener
	 * recycles it after any button, and onDestroy recycles it if it is still held.
	 */
	Bitmap ShareImage = null;
	
	
    /**
     * The editor is created here and kept for the activity's life. It is committed only in the
     * item click handler, which is what the suppressed lint check flags.
     */
    @SuppressLint("CommitPrefEdits") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.album);
		//ad code
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);
		layout = (LinearLayout)  findViewById(R.id.linearLayoutAdvc);
		layout.addView(adView);
		adRequest = new AdRequest.Builder().build();
		 adView.loadAd(adRequest);//adView載入AdRequest
		//init
         TWord.DrawHightFlg = false;
		// 取得解析度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		globalC.aWidth = dm.widthPixels;
		globalC.aHeight = dm.heightPixels;
		
		//data

		prefs = getSharedPreferences("Config", Context.MODE_PRIVATE);
		prefEdit = prefs.edit();
 		// Mode decides what a tap does: 0 shares the image, and any other value opens the guess
 		// screen.
 		globalC.Mode = prefs.getInt("globalC_Mode", 0);	

		// 宣告Global context
		TWord.mCurrentContext = this;

		TWord.PlayMusicInit();
		TWord.MakeSureDBisOpen();
		// 宣告會用到的List Components
		// 初始化 Adapter
		lstPrefer = (GridView) findViewById(R.id.gridView1);

		adapterd = new MyAdapterd(this);
		lstPrefer.setOnItemClickListener(lstPreferListener);
		// 關閉
		imgbtn = (ImageButton) findViewById(R.id.imgbtnClose);
		imgbtn.setOnClickListener(imgbtnListener);
		drawIntent = new Intent(this, FingerDrawActivity.class);
		guessIntent = new Intent(this, GuessActivity.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Skipped on first launch, because the flag is still false and the first query waits for
		// window focus. Later, returning from the guess screen re-queries here, because the click
		// handler closed the old cursor.
		if (TWord.DrawHightFlg) {
			if (TWord.GuessCursor != null)
				TWord.GuessCursor.close();

			// Newest rows come first. Column 0 is read as the drawing id, 1 as its file name and 2
			// as the image bytes.
			TWord.GuessCursor = DataBaseHelper.dbn
					.rawQuery("SELECT * FROM AppUID ORDER BY _id DESC", null);
			AlbumNum = TWord.GuessCursor.getCount();
			lstPrefer.setAdapter(adapterd);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		// Runs on every resume, so mSDCardPath and the globalC paths are set before any share
		// writes to them.
		zSDcardCheck();// zSDcardCheck(); :要不要SD卡
		TWord.mCurrentContext = this;
	}
	@Override
	  public void onPause() {
	    adView.pause();
	    super.onPause();  }
  
	private void zSDcardCheck() {
		// 要不要SD卡，建立存檔資料夾
		boolean isSDPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);

		if (isSDPresent) {
			mScreenshotPath = android.os.Environment
					.getExternalStorageDirectory() + "/MyStampUsed";
			mSDCardPath = android.os.Environment.getExternalStorageDirectory()
					+ "/StampDraw2";
		} else {
			mScreenshotPath = getFilesDir().toString() + "/" + "MyStampUsed";
			mSDCardPath = getFilesDir().toString() + "/" + "StampDraw2";
		}
		globalC.mImgPathRoot = mScreenshotPath;
		globalC.mImgPath = mScreenshotPath+"/background";
		// check save directory
		File folder = new File(mScreenshotPath);
		if (!folder.exists()) {
			folder.mkdir();
		}
		folder = new File(mSDCardPath);
		if (!folder.exists()) {
			folder.mkdir();
		}	
		folder = new File(globalC.mImgPath);	
		if (!folder.exists()) {
			folder.mkdir();
		}	
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LinearLayout lay = (LinearLayout) findViewById(R.id.linearLayoutAdvc);
		super.onWindowFocusChanged(hasFocus);
		// Runs once per launch, because measuring the ad row needs a laid-out window. For example,
		// a 1920-pixel display with a 150-pixel ad row leaves aHeight at 1770. Setting the flag
		// stops later focus changes from subtracting again.
		if (!TWord.DrawHightFlg) {
			// 判斷AD Layout
			globalC.aHeight -= lay.getHeight();
			if (TWord.GuessCursor != null)
				TWord.GuessCursor.close();
			TWord.GuessCursor = DataBaseHelper.dbn
					.rawQuery("SELECT * FROM AppUID ORDER BY _id DESC", null);
			AlbumNum = TWord.GuessCursor.getCount();
			
			lstPrefer.setAdapter(adapterd);
			TWord.DrawHightFlg = true;
		}
	}
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
		if (TWord.GuessCursor != null)
			TWord.GuessCursor.close();

		if (ShareImage != null) {
			ShareImage.recycle();
			ShareImage = null;
		}
		if (prd != null)
			prd.dismiss();
	}

	// 各種Adapted
	public class MyAdapterd extends BaseAdapter {
		private Context mContext;

		public MyAdapterd(Context c) {
			mContext = c;
		}

		public int getCount() {
			return AlbumNum;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Only new cells are sized; a recycled view keeps its params. A cell is a third of the
			// width less 12 pixels by a third of the usable height, so 1080 by 1770 gives 348 by
			// 590.
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new GridView.LayoutParams(globalC.aWidth/3-12, globalC.aHeight/3));
			} else {
				imageView = (ImageView) convertView;
			}
							
			//抓入資料 
			TWord.GuessCursor.moveToPosition(position);					
			byte[] photo = TWord.GuessCursor.getBlob(2);
			ByteArrayInputStream imageStream = new ByteArrayInputStream(photo);
			Bitmap theImage = BitmapFactory.decodeStream(imageStream);						
			imageView.setImageBitmap(theImage);
			
			return imageView;
		}
	}

	// 各種監聽器
	private OnItemClickListener lstPreferListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				TWord.PlayMusic(TWord.ClickID);
				TWord.GuessCursor.moveToPosition(position);
				globalC.curFilename = TWord.GuessCursor.getString(1);
				globalC.DrawFileId = TWord.GuessCursor.getInt(0);
				if (globalC.Mode != 0) {// Free/guess
					// The id is saved under Alum_Sel_Pos and committed synchronously. The cursor
					// is closed before leaving, and onStart opens a new one on return.
					prefEdit.putInt("Alum_Sel_Pos", globalC.DrawFileId);
					prefEdit.commit();
					TWord.GuessCursor.close();
					startActivity(guessIntent);
				} else {// Share 
					byte[] photo = TWord.GuessCursor.getBlob(2);
					ByteArrayInputStream imageStream = new ByteArrayInputStream(photo);
					ShareImage = BitmapFactory.decodeStream(imageStream);
					dialog = new Dialog(AlbumActivity.this);//告知要不要分享
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_share);//對話視窗用xml產生畫面
					// The dialog is not cancellable, so it closes only through one of its six
					// buttons, and all of them use the same listener.
					dialog.setCancelable(false);//按返回鍵不會關掉Dialog
					
					imgbtnSend1 = (ImageButton) dialog.findViewById(R.id.ShareSend1);
					imgbtnSend1.setOnClickListener(ShareimgbtnListener);
					imgbtnSend2 = (ImageButton) dialog.findViewById(R.id.ShareSend2);
					imgbtnSend2.setOnClickListener(ShareimgbtnListener);
					imgbtnSend3 = (ImageButton) dialog.findViewById(R.id.ShareSend3);
					imgbtnSend3.setOnClickListener(ShareimgbtnListener);
					imgbtnSend4 = (ImageButton) dialog.findViewById(R.id.ShareSend4);
					imgbtnSend4.setOnClickListener(ShareimgbtnListener);
					imgbtnSend5 = (ImageButton) dialog.findViewById(R.id.ShareSend5);
					imgbtnSend5.setOnClickListener(ShareimgbtnListener);
					cancelBtn = (Button) dialog.findViewById(R.id.ShaerDialogCancel);
					cancelBtn.setOnClickListener(ShareimgbtnListener);
					
					dialog.show();
				}
			
				
			
		}
	};

	private OnClickListener imgbtnListener = new OnClickListener() {
		public void onClick(View v) {
			TWord.PlayMusic(TWord.ClickID);
			finish();
		}
	};

	private OnClickListener ShareimgbtnListener = new OnClickListener() {
		public void onClick(View v) {
			TWord.PlayMusic(TWord.ClickID);
			// The dialog is dismissed before the switch. The cancel button matches no case, so it
			// only closes the dialog and frees the image.
			dialog.dismiss();
			switch (v.getId()) {
			case R.id.ShareSend1:
				ShareFile("jp.naver.line.android");
				break;
			case R.id.ShareSend2:
				ShareFile("com.tencent.mm");
				break;
			case R.id.ShareSend3:
				ShareFile("com.facebook.katana");
				break;
			case R.id.ShareSend4:
				ShareFile("com.sina.weibo");
				break;
			case R.id.ShareSend5:
				// A single space has length 1, below the length check in ShareFile, so no target
				// package is set.
				ShareFile(" ");
				break;

			}
			if (ShareImage != null) {
				ShareImage.recycle();
				ShareImage = null;
			}
		}
	};	
	private void ShareFile(String PackageName){
		// Every share overwrites this same file, and a failure to open it returns without sharing.
		File filePath = new File(mSDCardPath + "/" + "myShare.jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		 ShareImage.compress(CompressFormat.JPEG, 100, fos);
		 try {
		        fos.close();}
		 catch (IOException e1) {
		e1.printStackTrace();
			 }
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		 // The intent passes a file: URI to the written JPEG as EXTRA_STREAM, and createChooser
		 // lets the user pick from the apps that match it.
		 Uri screenshotUri = Uri.fromFile(filePath);
		 sharingIntent.setType("image/jpg");
		 // a blank package name leaves the choice of app to the chooser
		 if (PackageName.length() > 3)
		        sharingIntent.setPackage(PackageName);
		 sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
		 startActivity(Intent.createChooser(sharingIntent, "Share image using"));		
	}

}
