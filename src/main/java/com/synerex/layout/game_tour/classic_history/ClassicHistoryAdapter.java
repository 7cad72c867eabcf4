/*
 * Lays out each ClassicHistory as a row with three columns: move number, red move and black move.
 * A small tick marks the move at the current turn. Rows are built in code and reused by child
 * position (index, red, black, indicator), so the order in which views are added must not change.
 * Turn n maps to row n/2, and its parity picks the red or the black column for the tick.
 */
package com.synerex.layout.game_tour.classic_history;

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

import java.util.List;

public class ClassicHistoryAdapter extends ArrayAdapter<ClassicHistory> {

	private Context mContext;
	private int rowW;
	private int rowH;
	private int currentTurn;

	public ClassicHistoryAdapter(Context context, List<ClassicHistory> hisList,
			int turn, int rowWidth, int rowHeight) {
		// Because getView is overridden and never calls super, this resource id is never inflated.
		super(context, 1, hisList);
		mContext = context;
		currentTurn = turn;
		rowW = rowWidth;
		rowH = rowHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout rlRow = (RelativeLayout) convertView;
		TextView tvIndex;
		TextView tvRed;
		TextView tvBlack;
		View indicator;

		if (convertView == null) {
			rlRow = new RelativeLayout(mContext);
			AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowW, rowH);
			rlRow.setLayoutParams(lpRow);
			convertView = rlRow;

			tvIndex = new TextView(mContext);
			tvIndex.setSingleLine();
			tvIndex.setTypeface(Global.tf_miriad);
			tvIndex.setTextColor(Color.BLACK);
			// All three texts are a twentieth of the row width in pixels; a row 480 wide gives
			// 24px text.
			tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 20);
			tvIndex.setGravity(Gravity.CENTER);
			// The columns take 0–20%, 20–60% and 60–100% of the row width, set by these widths and
			// the left margins below.
			RelativeLayout.LayoutParams lpTvIndex = new RelativeLayout.LayoutParams(rowW * 2 / 10, rowH);
			rlRow.addView(tvIndex, lpTvIndex);

			tvRed = new TextView(mContext);
			tvRed.setTypeface(Global.tf_miriad_bold);
			tvRed.setTextColor(Color.RED);
			tvRed.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 20);
			tvRed.setSingleLine();
			tvRed.setPadding(rowW / 25, 0, 0, 0);
			tvRed.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lpTvRed = new RelativeLayout.LayoutParams(rowW * 4 / 10, rowH);
			lpTvRed.leftMargin = rowW * 2 / 10;
			rlRow.addView(tvRed, lpTvRed);

			tvBlack = new TextView(mContext);
			tvBlack.setTypeface(Global.tf_miriad_bold);
			tvBlack.setTextColor(Color.BLACK);
			tvBlack.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 20);
			tvBlack.setSingleLine();
			tvBlack.setPadding(rowW / 25, 0, 0, 0);
			tvBlack.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lpTvBlack = new RelativeLayout.LayoutParams(rowW * 4 / 10, rowH);
			lpTvBlack.leftMargin = rowW * 6 / 10;
			rlRow.addView(tvBlack, lpTvBlack);

			indicator = new View(mContext);
			indicator.setBackgroundResource(R.drawable.green_tick);
			// The indicator is added without layout params here; they are set only on the row for
			// the current turn.
			rlRow.addView(indicator);
		} else {
			tvIndex = (TextView) rlRow.getChildAt(0);
			tvRed = (TextView) rlRow.getChildAt(1);
			tvBlack = (TextView) rlRow.getChildAt(2);
			indicator = rlRow.getChildAt(3);

		}

		// The move number shown is 1-based.
		tvIndex.setText(position + 1 + "");
		tvRed.setText(getItem(position).getRedMove());
		tvBlack.setText(getItem(position).getBlackMove());
		// For example, turn 5 falls on row 2, and being odd it ticks the black column at rowW*9/10
		// + rowW/40; with rowW 480 that is 444, a 24px square ending at 468. Even turns tick near
		// the right edge of the red column instead.
		if (position == currentTurn / 2) {

			indicator.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lpIndicator = new RelativeLayout.LayoutParams(
					rowW / 20, rowW / 20);
			lpIndicator.addRule(RelativeLayout.CENTER_VERTICAL);
			if (currentTurn % 2 == 0) {
				lpIndicator.leftMargin = rowW * 5 / 10 + rowW / 40;
			} else {
				lpIndicator.leftMargin = rowW * 9 / 10 + rowW / 40;
			}
			indicator.setLayoutParams(lpIndicator);

		} else {
			// The tick is hidden explicitly because a recycled row may have shown it.
			indicator.setVisibility(View.GONE);
		}

		return convertView;
	}

}
