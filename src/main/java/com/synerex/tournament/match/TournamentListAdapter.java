/*
 * Turns each `Tournament` into a fixed-height row of four text lines: name, description, state and
 * game id. `getView` builds a row's `RelativeLayout` and its four `TextView`s only when no
 * recycled view is given. For a recycled row it finds the four views by child index, so both
 * branches depend on the order in which the children are added. Row and text sizes are fractions
 * of the screen width, computed once in the constructor.
 */
package com.synerex.tournament.match;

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

import com.synerex.data.Global;
import com.synerex.tournament.Tournament;

import java.util.ArrayList;

public class TournamentListAdapter extends ArrayAdapter<Tournament>
{

	Context mContext;
	/**
	 * Fixed at construction from `Global.screenWidth`: a 720 px screen gives rows of 720 x 240.
	 */
	int rowW, rowH;

	public TournamentListAdapter(Context context, ArrayList<Tournament> tournamentList)
	{
		// The resource id is never inflated, because `getView` is overridden and builds its own
		// rows without calling the superclass.
		super(context, 1, tournamentList);
		mContext = context;
		rowW = Global.screenWidth;
		rowH = Global.screenWidth / 3;
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		RelativeLayout rlRow = (RelativeLayout) convertView;

		TextView tvName;
		TextView tvDescription;
		TextView tvState;
		TextView tvGameId;

		// A new row is built only when the list has no view to recycle; recycled rows skip
		// straight to the text updates below.
		if (convertView == null)
		{
			rlRow = new RelativeLayout(mContext);
			AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowW, rowH);
			rlRow.setLayoutParams(lpRow);
			convertView = rlRow;

			tvName = new TextView(mContext);
			tvName.setSingleLine();
			tvName.setTypeface(Global.tf_Roboto);
			tvName.setTextColor(Color.parseColor("#000000"));
			// Text sizes are in raw pixels relative to row width: the name uses w/15 (48 px at
			// 720) and the other lines use w/20 (36 px).
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,rowW / 15);
			tvName.setPadding(rowW / 36, 0, 0, 0);
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			// The name width leaves w/6 + w/30 free on the right: 720 − 120 − 24 = 576 px.
			android.widget.RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams((rowW
					- Global.screenWidth / 6 - Global.screenWidth / 30), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlRow.addView(tvName, lpName);

			tvDescription = new TextView(mContext);
			tvDescription.setSingleLine();
			tvDescription.setTypeface(Global.tf_Roboto);
			tvDescription.setTextColor(Color.parseColor("#000000"));
			tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,rowW / 20);
			tvDescription.setGravity(Gravity.CENTER_VERTICAL);
			android.widget.RelativeLayout.LayoutParams lpDescription = new RelativeLayout.LayoutParams(rowW, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The three detail lines share a left margin of w/4 and step down by w/12: at 720 they
			// sit at x = 180 with tops at 60, 120 and 180.
			lpDescription.leftMargin = rowW / 4;
			lpDescription.topMargin = rowW / 12;
			rlRow.addView(tvDescription, lpDescription);

			tvState = new TextView(mContext);
			tvState.setSingleLine();
			tvState.setTypeface(Global.tf_Roboto);
			tvState.setTextColor(Color.parseColor("#000000"));
			tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX,rowW / 20);
			tvState.setGravity(Gravity.CENTER_VERTICAL);
			android.widget.RelativeLayout.LayoutParams lpState = new RelativeLayout.LayoutParams(rowW, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpState.leftMargin = rowW / 4;
			lpState.topMargin = rowW * 2 / 12;
			rlRow.addView(tvState, lpState);
			
			tvGameId = new TextView(mContext);
			tvGameId.setSingleLine();
			tvGameId.setTypeface(Global.tf_Roboto);
			tvGameId.setTextColor(Color.parseColor("#000000"));
			tvGameId.setTextSize(TypedValue.COMPLEX_UNIT_PX,rowW / 20);
			tvGameId.setGravity(Gravity.CENTER_VERTICAL);
			android.widget.RelativeLayout.LayoutParams lpGameId = new RelativeLayout.LayoutParams(rowW, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpGameId.leftMargin = rowW / 4;
			lpGameId.topMargin = rowW * 3 / 12;
			rlRow.addView(tvGameId, lpGameId);
		} else
		{
			// The indices follow the add order above: 0 name, 1 description, 2 state, 3 game id.
			// Changing that order would put text in the wrong lines.
			tvName = (TextView) rlRow.getChildAt(0);
			tvDescription = (TextView) rlRow.getChildAt(1);
			tvState = (TextView) rlRow.getChildAt(2);
			tvGameId = (TextView) rlRow.getChildAt(3);
		}

		// Texts are set on every call, so a recycled row always shows the item at its current
		// position.
		tvName.setText("Name: " + getItem(position).getName());
		tvDescription.setText("Description: " + getItem(position).getDescription());
		tvState.setText("State: " + getItem(position).getState());
		tvGameId.setText("GameId: " + getItem(position).getGameId());
		return convertView;
	}

}
