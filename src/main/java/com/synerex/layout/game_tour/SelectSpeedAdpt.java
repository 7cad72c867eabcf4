/*
 * Draws each speed label as a row of fixed width and height, with a tick shown only on the row at
 * the selected index. Rows are built in code the first time and reused after that. A reused row
 * gives up its label and tick by child position (0 and 1), so the order of the views added in
 * getView must not change.
 */
package com.synerex.layout.game_tour;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;

public class SelectSpeedAdpt extends ArrayAdapter<String> {

	private Context mContext;
	private int indexSelected;
	private int rowW;
	private int rowH;

	public SelectSpeedAdpt(Context context, String[] array_Select, int rowW,
			int rowH, int indexSelected) {
		// Because getView is overridden and never calls super, the resource id passed here is
		// never inflated.
		super(context, 1, array_Select);
		mContext = context;
		this.rowW = rowW;
		this.rowH = rowH;
		this.indexSelected = indexSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast assumes that any recycled view is a RelativeLayout row made by this adapter.
		RelativeLayout rlRow = (RelativeLayout) convertView;
		TextView tvSpeed;
		View ivCheck;
		if (convertView == null) {
			rlRow = new RelativeLayout(mContext);
			AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowW, rowH);
			rlRow.setLayoutParams(lpRow);
			convertView = rlRow;
			rlRow.setBackgroundColor(Color.parseColor("#F8383231"));

			tvSpeed = new TextView(mContext);
			tvSpeed.setTextColor(Color.rgb(207, 166, 76));
			// The text size is half the row height in pixels; for example, a row 60 high gives
			// 30px text.
			tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH / 2);
			tvSpeed.setTypeface(Global.tf_miriad_bold);
			tvSpeed.setGravity(Gravity.CENTER_VERTICAL);
			tvSpeed.setPadding(rowW / 10, 0, rowW / 10, 0);
			AbsListView.LayoutParams lpTvSpeed = new AbsListView.LayoutParams(rowW, rowH);
			rlRow.addView(tvSpeed, lpTvSpeed);

			ivCheck = new View(mContext);
			ivCheck.setBackgroundResource(R.drawable.yellow_tick);
			RelativeLayout.LayoutParams lpCheck = new RelativeLayout.LayoutParams(
					rowH / 2, rowH / 2);
			lpCheck.topMargin = rowH / 4;
			// The tick is a square half the row height, centred vertically by a top margin of
			// rowH/4, and it ends rowH/4 from the right edge. For example, rowW 400 and rowH 60
			// give a 30px square from x 355 to 385.
			lpCheck.leftMargin = rowW - rowH * 3 / 4;
			rlRow.addView(ivCheck, lpCheck);
		} else {
			tvSpeed = (TextView) rlRow.getChildAt(0);
			ivCheck = rlRow.getChildAt(1);
		}

		tvSpeed.setText(getItem(position));
		// Visibility is set in both branches because a recycled row keeps the tick state from its
		// last position.
		if (position == indexSelected) {
			ivCheck.setVisibility(View.VISIBLE);
		} else {
			ivCheck.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * This only stores the index; the tick moves once the list redraws its rows.
	 */
	public void setSelected(int index) {
		indexSelected = index;
	}
}
