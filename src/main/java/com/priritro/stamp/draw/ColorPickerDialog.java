package com.priritro.stamp.draw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Shows the current colour above the ColorPickerAdapter grid; a tap on a cell hands that colour
 * to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, int color, String title,
			final OnColorChangedListener listener) {
		super(context);
		setTitle(title);
		setContentView(R.layout.color_picker);
		findViewById(R.id.viewColorCurrent).setBackgroundColor(color);
		GridView grid = (GridView) findViewById(R.id.gridView1);
		grid.setAdapter(new ColorPickerAdapter(context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
				listener.colorChanged(Color.parseColor("#" + parent.getItemAtPosition(p)));
				dismiss();
			}
		});
	}
}
