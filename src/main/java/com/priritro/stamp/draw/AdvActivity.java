/*
 * Shows a full-screen list of nine app entries and opens a store details page for the tapped row.
 * Each row has an icon, a localized title, a localized description and a download badge. onCreate
 * fills three parallel arrays that are indexed by row, and MyAdapter reads them by position, so
 * the arrays must stay the same length and in the same order. The click listener maps the row
 * position to a package name and fires an ACTION_VIEW intent with a market: URI.
 */
package com.priritro.stamp.draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class AdvActivity extends Activity {
	MyAdapter adapter = null; // MyAdapter宣告
	ListView lstPrefer;
	/**
	 * Icon for each row. Entry i pairs with Title[i] and subTitle[i], so adding an app means
	 * adding one entry to each of the three arrays at the same index.
	 */
	int[] resIds;
	String Title[];
	String subTitle[];
	int[] resCoin;
	// onCreat 產生 在程式啟動時執行
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.album_menu);
		// 宣告會用到的List Components
		// 初始化 Adapter
		adapter = new MyAdapter(this);
		lstPrefer = (ListView) findViewById(R.id.listView1);
		lstPrefer.setOnItemClickListener(lstPreferListener);//宣告監聽器setOnItemClickListener
		resIds = new int[] { 
				  R.drawable.launcherkidpaint,
						R.drawable.launcherguess,
						R.drawable.launcherpaintpro,
						R.drawable.launcherkidrainbow,
						R.drawable.linesticker,
						R.drawable.launcherstamp2,
						R.drawable.launcherkidneon,
						R.drawable.launcherguessword,
						R.drawable.launcherkidguessword };		
		// Titles come from string resources, so each row follows the device language. The length
		// of this array, nine, is the row count that the adapter reports.
		Title = new String[] { 
				getResources().getString(
							R.string.launcher_appname),       
						getResources().getString(
								R.string.zadventure_appname),//抓各國語言中的字串
						getResources().getString(
								R.string.zpaintpro_appname),
						getResources().getString(R.string.zrainbow_appname),
						getResources().getString(R.string.zLinesticker_appname),
						getResources().getString(R.string.zstamp_appname),
						getResources().getString(R.string.zdoodle_appname),
						getResources().getString(R.string.zguessegame_appname),
						getResources().getString(R.string.zguess_appname) };
		subTitle = new String[] { 
						getResources().getString(
								R.string.launcher_content),       
								getResources().getString(
										R.string.zadventure_content),
								getResources().getString(
										R.string.zpaintpro_content)  ,
								getResources().getString(R.string.zrainbow_content),
								getResources().getString(R.string.zlinestick_content),
								getResources().getString(R.string.zstamp_content),
								getResources().getString(R. string.zdoodle_content),
								getResources().getString(R. string.zguessegame_content),
								getResources().getString(R.string.zguess_content) };
		
		// Attaching the adapter must stay after the array assignments. From here on the list calls
		// getCount and getView, which read Title, subTitle and resIds, and those are null until
		// they are filled above.
		lstPrefer.setAdapter(adapter);//List 加入adapte
	}
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater myInflater;
		public MyAdapter(Context context) {
			myInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			// The row count is taken from Title alone. getView indexes resIds and subTitle with
			// the same position, so a shorter array there throws ArrayIndexOutOfBoundsException.
			return Title.length;
		}

		public Object getItem(int position) {
			return Title[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = myInflater.inflate(R.layout.mylayout, null);
			ImageView imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
			TextView txtName = (TextView) v.findViewById(R.id.txtName);
			TextView txtengName = (TextView) v.findViewById(R.id.txtengName);
			ImageView imgCoin = (ImageView) v.findViewById(R.id.imgCoine);

			// All three arrays are read at the same position: position 2 shows the third icon,
			// title and description. The badge image is the same on every row.
			imgLogo.setImageResource(resIds[position]);
			txtName.setText(Title[position]);
			txtengName.setText(subTitle[position]);
			imgCoin.setImageResource(R.drawable.download);
			return v;
		}
	}
	
	/**
	 * Positions 0 to 7 have their own branch, and every other position falls through to the last
	 * package. A new row therefore needs its own branch, or it opens the last entry's page.
	 */
	private OnItemClickListener lstPreferListener = new OnItemClickListener() {//監聽器

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every branch assigns i, so it is set before startActivity. Only the package name
			// differs: tapping row 3 opens the details page of the fourth package.
			Intent i;
			if (position == 0) {
			i = new Intent(Intent.ACTION_VIEW, Uri
			.parse("market://details?id="
			+ "com.priritro.kid.paint"));			
			} else if (position == 1) {
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "your.leellc.FingerDraw"));
			} else if (position == 2) {
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.priritro.draw.paintpad"));
			} else if (position == 3) {
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.priritro.kid.rainbow"));
			} else if (position == 4) {
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.priritro.line.sticker"));
			} else if (position == 5) {
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.priritro.stamp.draw"));
			} else if (position == 6) {
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.priritro.kid.doodle"));
			} else if (position == 7) {
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.priritro.mydrawuguesseng"));
			} else {
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.priritro.kiddrawuguesseng"));
			}
			startActivity(i);
		}
	};
    
	
}
