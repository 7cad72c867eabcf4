/*
 * Shows an array of option strings as fixed-size rows, each with centred text and a green tick at
 * the right edge. The tick is visible only on the row whose position equals indexSelected. Each
 * row's views are built once and then bound through a ViewHolder kept in the row's tag.
 * setSelected only changes the stored index, so rows already on screen change only when getView
 * runs for them again, for example after the caller invokes notifyDataSetChanged.
 */
package com.synerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;

public class SelectAdapter extends ArrayAdapter < String > {
    static class ViewHolder {
		TextView level;
		ImageView iv_Check;
	}

	private Context mContext;
	/**
	 * This is the same array passed to the superclass, and getView reads its entries by position.
	 */
	public String arrSelect[];
	private int indexSelected;
	private int textSize;
	private Typeface tf;
	private int rowWidth;
	private int rowHeight;

	public SelectAdapter(Context _context, String[] _array_Level, Typeface tf, int rowWidth, int rowHeight, int text_Size, int indexSelected) {
		super(_context, 1, _array_Level);
		this.mContext = _context;
		this.arrSelect = _array_Level;
		this.tf = tf;
		this.rowWidth = rowWidth;
		this.rowHeight = rowHeight;
		this.indexSelected = indexSelected;
		this.textSize = text_Size;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		RelativeLayout rlRow;
		if (convertView == null) {
			rlRow = (RelativeLayout) convertView;
			rlRow = new RelativeLayout(mContext);
			AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowWidth, rowHeight);
			rlRow.setLayoutParams(lpRow);
			convertView = rlRow;

			// Create text level.
			TextView level = new TextView(mContext);
			level.setTextColor(Color.rgb(80, 43, 14));
			level.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Apply the typeface to the text level.
			level.setTypeface(tf);
			// The text spans the whole row and is centred in both directions, so the tick is drawn
			// over its right end.
			AbsListView.LayoutParams lpLevel = new AbsListView.LayoutParams(rowWidth, rowHeight);
			level.setGravity(Gravity.CENTER);
			rlRow.addView(level, lpLevel);

	        ImageView iv_Check  = new ImageView(mContext);
	        iv_Check.setImageResource(R.drawable.green_tick);
	        iv_Check.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// The tick is a square three quarters of the row height. The top margin of rowHeight/8
			// centres it, and the left margin puts its right edge on rowWidth. With rowWidth 400
			// and rowHeight 80, it is 60x60 at left 340 and top 10.
			RelativeLayout.LayoutParams lp_Check = new RelativeLayout.LayoutParams(rowHeight*3/4, rowHeight*3/4);
			lp_Check.topMargin = rowHeight/8;
			lp_Check.leftMargin = rowWidth - rowHeight*3/4;
			rlRow.addView(iv_Check, lp_Check);
			holder = new ViewHolder();
			holder.level = level;
			holder.iv_Check = iv_Check;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.level.setText(arrSelect[position]);

		// Visibility is set on every bind, so a recycled row that showed the tick hides it again.
		if(position == indexSelected)
			holder.iv_Check.setVisibility(View.VISIBLE);
		else
			holder.iv_Check.setVisibility(View.GONE);

		return convertView;
	}

	public void setSelected(int value) {
		indexSelected = value;
	}
}
