/*
 * Feeds a grid view with one square view per entry of the colour table, painting each square with
 * its hex string parsed after a '#' prefix. A view the grid hands back is reused, so only its
 * background is set again.
 */
package com.priritro.stamp.draw;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Colour grid: one cell a colour, rows of six. Cell p is colors[p / 6][p % 6], hex without '#'.
 */
public class ColorPickerAdapter extends BaseAdapter {
	public static String[][] colors = {
			{ "000000", "444444", "888888", "BBBBBB", "DDDDDD", "FFFFFF" },
			{ "FF0000", "FF8000", "FFFF00", "80FF00", "00FF00", "00FF80" },
			{ "00FFFF", "0080FF", "0000FF", "8000FF", "FF00FF", "FF0080" },
			{ "800000", "804000", "808000", "408000", "008000", "008040" },
			{ "008080", "004080", "000080", "400080", "800080", "800040" },
			{ "FF9999", "FFCC99", "FFFF99", "99FF99", "99FFFF", "CC99FF" } };
	private Context context;

	public ColorPickerAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// Assumes every row holds exactly six entries; six rows of six give 36 cells.
		return colors.length * 6;
	}

	public Object getItem(int position) {
		return colors[position / 6][position % 6];
	}

	public long getItemId(int position) {
		// The position doubles as a stable id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = new View(context);
			// 40 dp in pixels, so on a density of 2 each cell is 80 by 80 px.
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// Runs for reused views too, because a recycled cell still shows the colour of its old
		// position.
		cell.setBackgroundColor(Color.parseColor("#" + getItem(position)));
		return cell;
	}
}
