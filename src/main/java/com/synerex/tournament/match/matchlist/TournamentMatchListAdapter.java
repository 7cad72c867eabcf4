/*
 * Turns a list of match records into list rows, each built in code as a RelativeLayout holding
 * four single-line black text lines: match name, the two player ids joined by " VS ", start time
 * and end time. All sizes come from the width passed to the constructor, so rows scale with that
 * width. When the list hands back a recycled row, the adapter finds the four text views by child
 * index instead of building them again, and it refills the text for every position.
 */
package com.synerex.tournament.match.matchlist;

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

import com.synerex.data.Global;
import com.synerex.tournament.match.TournamentMatchInfo;

import java.util.ArrayList;

public class TournamentMatchListAdapter extends ArrayAdapter<TournamentMatchInfo> {
	private Context mContext;
	private int mScreenWidth;
	private int rowW;
	private int rowH;
	
	/**
	 * Only w sets the geometry: the row width equals w and the base height rowH is w / 5. For w =
	 * 480, rowH is 96. The h argument is stored nowhere.
	 */
	public TournamentMatchListAdapter(Context context, ArrayList<TournamentMatchInfo> matchList, int w, int h) {
		super(context, 1, matchList);
		mContext = context;
		mScreenWidth = w;
		rowW = mScreenWidth;
		rowH = mScreenWidth / 5;
	}
 
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {
    	TextView tvMatchName, tvVs, tvTimeStart, tvTimeEnd;
    	
    	RelativeLayout rlRow;
    	if(convertView == null) {
    		rlRow = new RelativeLayout(mContext);
    		// The row is rowH * 4/3 high so that four text lines of rowH / 3 each fit. With rowH =
    		// 96, the row is 128 px and each line is 32 px, placed at top margins 0, 32, 64 and
    		// 96.
    		AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowW, rowH * 4/3);
    		rlRow.setLayoutParams(lpRow);
    		convertView = rlRow;
    		
        	tvMatchName = new TextView(mContext);
        	tvMatchName.setSingleLine();
        	tvMatchName.setTypeface(Global.tf_Roboto);
        	tvMatchName.setTextColor(Color.parseColor("#000000"));
        	// Text size is in raw pixels, rowW / 24 (20 px when the width is 480), and the left
        	// padding is width / 36 (13 px), shared by all four lines.
        	tvMatchName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 24);
        	tvMatchName.setPadding(mScreenWidth / 36, 0, 0, 0);
        	tvMatchName.setGravity(Gravity.CENTER_VERTICAL);
        	// The name line is narrower than the row by width / 6 + width / 30; for 480 that is
        	// 480 - 80 - 16 = 384 px. Longer names are cut with an ellipsis at the end.
        	RelativeLayout.LayoutParams lpMatchName = new RelativeLayout.LayoutParams(rowW - mScreenWidth / 6 - mScreenWidth/30, rowH / 3);
        	lpMatchName.leftMargin = 0;
        	rlRow.addView(tvMatchName, lpMatchName);
        	tvMatchName.setEllipsize(TextUtils.TruncateAt.END);
        	
        	tvVs = new TextView(mContext);
        	tvVs.setSingleLine();
        	tvVs.setTypeface(Global.tf_Roboto);
        	tvVs.setTextColor(Color.parseColor("#000000"));
        	tvVs.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 24);
        	tvVs.setPadding(mScreenWidth / 36, 0, 0, 0);
        	tvVs.setGravity(Gravity.CENTER_VERTICAL);
        	RelativeLayout.LayoutParams lpTvVs = new RelativeLayout.LayoutParams(rowW, rowH / 3);
        	lpTvVs.leftMargin = 0;
        	lpTvVs.topMargin = rowH / 3;
        	rlRow.addView(tvVs, lpTvVs);
        	
        	tvTimeStart = new TextView(mContext);
        	tvTimeStart.setSingleLine();
        	tvTimeStart.setTypeface(Global.tf_Roboto);
        	tvTimeStart.setTextColor(Color.parseColor("#000000"));
        	tvTimeStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 24);
        	tvTimeStart.setPadding(mScreenWidth / 36, 0, 0, 0);
        	tvTimeStart.setGravity(Gravity.CENTER_VERTICAL);
        	RelativeLayout.LayoutParams lpTvTimeStart = new RelativeLayout.LayoutParams(rowW, rowH / 3);
        	lpTvTimeStart.leftMargin = 0;
        	lpTvTimeStart.topMargin = rowH * 2/ 3;
        	rlRow.addView(tvTimeStart, lpTvTimeStart);
        	
        	tvTimeEnd = new TextView(mContext);
        	tvTimeEnd.setSingleLine();
        	tvTimeEnd.setTypeface(Global.tf_Roboto);
        	tvTimeEnd.setTextColor(Color.parseColor("#000000"));
        	tvTimeEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 24);
        	tvTimeEnd.setPadding(mScreenWidth / 36, 0, 0, 0);
        	tvTimeEnd.setGravity(Gravity.CENTER_VERTICAL);
        	RelativeLayout.LayoutParams lpTvTimeEnd = new RelativeLayout.LayoutParams(rowW, rowH / 3);
        	lpTvTimeEnd.leftMargin = 0;
        	// rowH * 3/3 is simply rowH, so the last line starts where the first three lines end.
        	lpTvTimeEnd.topMargin = rowH * 3/ 3;
        	rlRow.addView(tvTimeEnd, lpTvTimeEnd);
    	}else {
    		// Reuse relies on the children having been added in the order name, vs, start, end.
    		// Changing the addView order above would put the wrong text in each slot.
    		rlRow = (RelativeLayout) convertView;
    		tvMatchName = (TextView) rlRow.getChildAt(0);
    		tvVs = (TextView) rlRow.getChildAt(1);
    		tvTimeStart = (TextView) rlRow.getChildAt(2);
    		tvTimeEnd = (TextView) rlRow.getChildAt(3);
    	}
    	
    	tvMatchName.setText(getItem(position).getMatchName());
    	// The player ids are ints, so they appear as numbers, not names.
    	tvVs.setText(getItem(position).getRedUserId() + " VS " + getItem(position).getBlackUserId());
    	tvTimeStart.setText("Time Start: " + getItem(position).getTimeStart());
    	tvTimeEnd.setText("Time End: " + getItem(position).getTimeEnd());
    	
    	return convertView;
    }
}
