/*
 * Builds match rows in code for the match-list ListView, drawing each MatchData as an index
 * column, red and black player names, a date, and a result cell that toggles between the score and
 * a "show" label. All geometry is derived from the row width and height given to the constructor.
 * Recycled rows are reused by looking up their first five children by position, and a tap on the
 * result cell flips the item's show flag and redraws the list.
 */
package com.synerex.layout.game_tour.matchlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;

import java.util.List;

public class TourMatchListAdapter extends ArrayAdapter<MatchData>{

	private Context mContext;
	private int rowW;
	private int rowH;

	/**
	 * The resource id passed to the superclass is not used by this getView, which builds rows
	 * entirely in code.
	 */
	public TourMatchListAdapter(Context context, List<MatchData> matchList,
			int rowWidth, int rowHeight) {
		super(context, 1, matchList);
		mContext = context;
		rowW = rowWidth;
		rowH = rowHeight;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is either null or a row created by this method, so the cast to
		// RelativeLayout holds.
		RelativeLayout rlRow = (RelativeLayout) convertView;
		TextView tvIndex, tvRed, tvBlack, tvDate, tvResult;
		
		if (convertView == null) {
			rlRow = new RelativeLayout(mContext);
			AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowW, rowH);
			rlRow.setLayoutParams(lpRow);
			
			convertView = rlRow;
			
			// The text views are added first and in this order because the recycling branch below
			// fetches them by child index 0–4; the divider lines added afterwards fall at indexes
			// 5–7.
			tvIndex = new AutoScaleTextView(mContext, rowW / 20);
			tvIndex.setSingleLine();
			tvIndex.setTypeface(Global.tf_Roboto);
			tvIndex.setTextColor(Color.BLACK);
			tvIndex.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTvIndex = new RelativeLayout.LayoutParams(rowW / 10, rowH);
			rlRow.addView(tvIndex, lpTvIndex);
			
			tvRed = new TextView(mContext);
			tvRed.setTypeface(Global.tf_Roboto);
			tvRed.setTextColor(Color.BLACK);
			tvRed.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 20);
			tvRed.setSingleLine();
			tvRed.setPadding(rowW / 50, 0, rowW / 50, 0);
			tvRed.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams lpTvRed = new RelativeLayout.LayoutParams(rowW * 6 / 10, rowH);
			lpTvRed.leftMargin = rowW / 10;
			// The red name starts one-eighth of the way down the row and the black name at the
			// halfway point, so the two names stack in the left-middle column.
			lpTvRed.topMargin = rowH / 8;
			rlRow.addView(tvRed, lpTvRed);
			
			tvBlack = new TextView(mContext);
			tvBlack.setTypeface(Global.tf_Roboto);
			tvBlack.setTextColor(Color.BLACK);
			tvBlack.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 20);
			tvBlack.setSingleLine();
			tvBlack.setEllipsize(TextUtils.TruncateAt.END);
			tvBlack.setPadding(rowW / 50, 0, rowW / 50, 0);
			RelativeLayout.LayoutParams lpTvBlack = new RelativeLayout.LayoutParams(rowW * 6 / 10, rowH);
			lpTvBlack.leftMargin = rowW / 10;
			lpTvBlack.topMargin = rowH * 4 / 8;
			rlRow.addView(tvBlack, lpTvBlack);
			
			tvDate = new TextView(mContext);
			tvDate.setSingleLine();
			tvDate.setTypeface(Global.tf_Roboto);
			tvDate.setTextColor(Color.GRAY);
			tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 30);
			tvDate.setGravity(Gravity.RIGHT);
			tvDate.setPadding(rowW / 50, 0, rowW / 50, 0);
			RelativeLayout.LayoutParams lpTvDate = new RelativeLayout.LayoutParams(rowW * 3 / 10, rowH);
			lpTvDate.leftMargin = rowW * 7 / 10;
			lpTvDate.topMargin = rowH * 6 / 8;
			rlRow.addView(tvDate, lpTvDate);
			
			tvResult = new AutoScaleTextView(mContext, rowW / 20);
			tvResult.setSingleLine();
			tvResult.setTypeface(Global.tf_Roboto);
			tvResult.setTextColor(Color.BLACK);
			tvResult.setGravity(Gravity.CENTER);
			tvResult.setPadding(rowW / 100, 0, rowW / 100, 0);
			// At rowW 480 the cell is 144 − 19 = 125 px wide, and its left edge is 336 + 9 = 345,
			// leaving about 9–10 px of gap on each side inside the result column; at rowH/4 with
			// half the row's height, it is vertically centred.
			RelativeLayout.LayoutParams lpTvResult = new RelativeLayout.LayoutParams(rowW * 3 / 10 - rowW / 25, rowH / 2);
			lpTvResult.leftMargin = rowW * 7 / 10 + rowW / 50;
			lpTvResult.topMargin = rowH / 4;
			rlRow.addView(tvResult, lpTvResult);
			
			// duong ke doc cot 1
			View line1 = new View(mContext);
			line1.setBackgroundColor(Color.rgb(141, 141, 141));
			RelativeLayout.LayoutParams lpLine1 = new RelativeLayout.LayoutParams(1, rowH);
			lpLine1.leftMargin = rowW / 10;
			rlRow.addView(line1, lpLine1);
			
			// duong ke doc cot 2
			View line2 = new View(mContext);
			line2.setBackgroundColor(Color.rgb(141, 141, 141));
			RelativeLayout.LayoutParams lpLine2 = new RelativeLayout.LayoutParams(1, rowH);
			lpLine2.leftMargin = rowW * 7 / 10;
			rlRow.addView(line2, lpLine2);
			
			// duong ke ngang
			View line3 = new View(mContext);
			line3.setBackgroundColor(Color.rgb(141, 141, 141));
			RelativeLayout.LayoutParams lpLine3 = new RelativeLayout.LayoutParams(rowW, 1);
			// The bottom rule is placed on the row's last pixel row, so it draws the divider
			// between rows.
			lpLine3.topMargin = rowH - 1;
			rlRow.addView(line3, lpLine3);
			
		}else{
			tvIndex = (TextView) rlRow.getChildAt(0);
			tvRed = (TextView) rlRow.getChildAt(1);
			tvBlack = (TextView) rlRow.getChildAt(2);
			tvDate = (TextView) rlRow.getChildAt(3);
			tvResult = (TextView) rlRow.getChildAt(4);
		}
		
		// Positions are 0-based, so the shown index is position + 1.
		tvIndex.setText("" +(position + 1));
		tvRed.setText(getItem(position).getRedName());
		tvBlack.setText(getItem(position).getBlackName());
		tvDate.setText(getItem(position).getDate());
		// When the item's show flag is set, the result text appears on the normal background;
		// otherwise the cell shows the localised show label on the active background, inviting a
		// tap.
		if (getItem(position).isShow()) {
			tvResult.setText(getItem(position).getResult());
			tvResult.setBackgroundResource(R.drawable.hienthiso_normal);
		} else {
			tvResult.setText(LanguageController.getValue("_T_TOUR_SHOW"));
			tvResult.setBackgroundResource(R.drawable.hienthiso_active);
		}
		
		// The listener is set again on every bind, so a recycled row acts on its current position
		// rather than the one it was built for. notifyDataSetChanged makes the list call getView
		// again, which redraws the cell in its new state.
		tvResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getItem(position).changeShow();
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
}
