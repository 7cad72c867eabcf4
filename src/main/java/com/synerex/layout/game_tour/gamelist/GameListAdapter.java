/*
 * Adapts GameList objects to ListView rows built in code, each showing the list's name with an
 * arrow icon near the right edge. It matches the event list adapter's layout, and recycled rows
 * only get new text.
 */
package com.synerex.layout.game_tour.gamelist;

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

public class GameListAdapter extends ArrayAdapter<GameList> {
	private Context mContext;
	private int rowW,rowH;
	public GameListAdapter(Context context,List<GameList> gameList,int rowWidth, int rowHeight) {
		// The resource id 1 is never inflated here, because getView builds every row itself
		// without calling super.
		super(context, 1, gameList);
		mContext = context;
		rowW = rowWidth;
		rowH = rowHeight;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the same two children, name first, so index 0 below is the
		// TextView.
		RelativeLayout rlRow = (RelativeLayout)convertView;
		TextView tvName;
		if (convertView == null){
			rlRow = new RelativeLayout(mContext);
			AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowW, rowH);
			rlRow.setLayoutParams(lpRow);
			convertView = rlRow;
			
			tvName = new TextView(mContext);
			tvName.setTypeface(Global.tf_miriad);
			// Text height is a third of the row, e.g. 24 px for a 72 px row.
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH*4/12);//size of text on listview item
			tvName.setTextColor(Color.BLACK);
			tvName.setPadding(rowW*10/480, 0,rowH/2 + rowW*20/480, 0);
			RelativeLayout.LayoutParams lpTvName = new RelativeLayout.LayoutParams(rowW,rowH);
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			rlRow.addView(tvName,lpTvName);
			
			View arrow = new View(mContext);
			arrow.setBackgroundResource(R.drawable.arrow);
			RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(rowH/6,rowH/4);
			// With rowW 480 and rowH 72, the 12 by 18 arrow sits at x 458 and y 27, which centers
			// it vertically and leaves 10 px on the right.
			lpArrow.leftMargin = rowW - rowH/6 - rowW*10/480;
			lpArrow.topMargin = 3*rowH/8;
			rlRow.addView(arrow, lpArrow);
		}
		else {
			tvName = (TextView)rlRow.getChildAt(0);
		}
		tvName.setText(getItem(position).getName());
		return convertView;
	}
}
