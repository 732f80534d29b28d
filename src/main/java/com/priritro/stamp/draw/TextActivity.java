/*
 * Lets the user type text, pick a color from a grid and a typeface and style from a list, and
 * hands the result back through shared globalC fields before finishing. Each pick is written
 * straight into globalC and previewed on the EditText. Finish sets globalC.IconIndex to 1000 when
 * the trimmed text is non-empty and to -1 when it is empty. Cancel also sets -1. The color stored
 * under "pencolor" in the "Config" preferences is the default color. The typed text is saved to
 * globalC.LastTextStr on destroy, so it reappears the next time the activity opens.
 */
package com.priritro.stamp.draw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class TextActivity extends Activity {

	Button btn;
	EditText edt;
	ImageButton imgbtn;
	ListView lstPrefer;
	private SharedPreferences prefs;

	/**
	 * Labels are read by list position, which encodes typeface as position / 4 and style as
	 * position % 4. For example, position 9 gives typeface 2 and style 1, labelled "Sans_Serif-B".
	 */
	String[] TypeString = { "Default", "Default-B", "Default-B_I",
			"Default-I", "Monospace", "Monospace-B",
			"Monospace-B_I", "Monospace-I", "Sans_Serif",
			"Sans_Serif-B", "Sans_Serif-B_I", "Sans_Serif-I",
			"Serif", "Serif-B", "Serif-B_I", "Serif-I" };
	MyAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.text);

		//颜色选择框
		GridView gridViewColors = (GridView) findViewById(R.id.gridView1);
		gridViewColors.setAdapter(new ColorPickerAdapter(this));
		gridViewColors.setOnItemClickListener(gridViewColorsListener);
		//字体样式选择框
		lstPrefer = (ListView) findViewById(R.id.listView1);
		adapter = new MyAdapter(this);
		lstPrefer.setAdapter(adapter);
		lstPrefer.setOnItemClickListener(lstPreferListener);
		//完成按钮
		imgbtn = (ImageButton) findViewById(R.id.imgbtnTextFinish);
		imgbtn.setOnClickListener(imgbtnListener);
		//取消按钮
		imgbtn = (ImageButton) findViewById(R.id.imgbtnTextCancel);
		imgbtn.setOnClickListener(imgbtnListener);
		btn = (Button) findViewById(R.id.btnColorFont);
		btn.setOnClickListener(imgbtnListener);
		edt = (EditText) findViewById(R.id.edtTxt);

		prefs = getSharedPreferences("Config", Context.MODE_PRIVATE);
		// Starts from the saved pen color, or green if none is stored.
		globalC.textColor = prefs.getInt("pencolor", Color.GREEN);
		// Font index 1 is typeface 0 with style 1 (0 * 4 + 1), which matches the preview typeface
		// set below.
		globalC.textFont = 1;

		edt.setText(globalC.LastTextStr);
		edt.setTypeface(globalC.myTypeface[0], globalC.myTypestyle[1]);
		edt.setTextColor(globalC.textColor);
	}

	private AdapterView.OnItemClickListener lstPreferListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int p, long i) {
			// Same encoding as the labels. For example, p = 6 gives typeface 1 and style 2, and p
			// itself is stored as the chosen font.
			edt.setTypeface(globalC.myTypeface[p / 4], globalC.myTypestyle[p % 4]);
			globalC.textFont = p;
		}

	};

	/**
	 * Set once a grid color is tapped. If it stays false, Finish reloads the pen color from
	 * preferences and ignores any earlier value in globalC.textColor.
	 */
	boolean chColorFlg = false;
	private AdapterView.OnItemClickListener gridViewColorsListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int p, long i) {
			// The grid is read six per row: p = 8 gives row 1, column 2. The entry gets a "#"
			// prefix before Color.parseColor.
			edt.setTextColor(Color.parseColor("#" + ColorPickerAdapter.colors[p / 6][p % 6]));
			globalC.textColor = Color.parseColor("#" + ColorPickerAdapter.colors[p / 6][p % 6]);
			chColorFlg = true;
		}
	};

	private View.OnClickListener imgbtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnColorFont:
				// This button only hides the soft keyboard for the text field.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
				break;
			case R.id.imgbtnTextFinish:
				globalC.IconIndex = 1000;
				EditText inp = (EditText) findViewById(R.id.edtTxt);
				globalC.text = inp.getText().toString().trim();
				// Text that is empty after trimming is treated like Cancel, so IconIndex becomes
				// -1.
				if (globalC.text.equals("")) {
					globalC.IconIndex = -1;
				} else {
					globalC.IconIndex = 1000;
					if (!chColorFlg) {
						globalC.textColor = prefs.getInt("pencolor", Color.GREEN);
					}
				}
				finish();
				break;
			case R.id.imgbtnTextCancel:
				globalC.IconIndex = -1;
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Saves the untrimmed text, whichever button closed the activity.
		globalC.LastTextStr = edt.getText().toString();
		super.onDestroy();
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater myInflater;

		public MyAdapter(Context context) {
			myInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One row for every typeface and style pair.
			return globalC.myTypeface.length * globalC.myTypestyle.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in the tag, so only new rows are
			// inflated and looked up.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.mylayoutc, null);
				holder = new ViewHolder();
				holder.txt = (TextView) convertView.findViewById(R.id.txtSelectUserQus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setTypeface(globalC.myTypeface[position / 4], globalC.myTypestyle[position % 4]);
			holder.txt.setText(TypeString[position]);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txt;

	}
}
