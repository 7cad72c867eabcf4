/*
 * Shows ranking entries as a four-column table: position, nickname, rank name and score, with gray
 * separator lines. Columns are laid out by absolute left margins in tenths of rowWidth: 0–1, 1–5,
 * 5–8 and 8–10. Separators go at 1/10, 5/10 and 8/10, and a 1 px rule runs along the bottom. A new
 * row is built once with the four TextViews added first, so a recycled row can read them back as
 * children 0–3.
 */
package com.synerex.adapter;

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

import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.ServerRankData;
import com.synerex.util.LanguageController;

import java.util.ArrayList;

public class HighScoreAdapter extends ArrayAdapter<ServerRankData> {
	private Context mContext;
	private int rowHeight, rowWidth;

	public HighScoreAdapter(Context context, int rw, int rh, ArrayList<ServerRankData> dataList) {
		super(context, 1, dataList);
		this.mContext = context;
		this.rowWidth = rw;
		this.rowHeight = rh;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rlRow = (RelativeLayout) convertView;
		TextView tvIndex, tvNickName, tvRank, tvScore;
		if (convertView == null) {
			rlRow = new RelativeLayout(mContext);
			// Each row has a fixed height of rowHeight, which the vertical separators and the
			// bottom rule depend on.
			AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowWidth, rowHeight);
			rlRow.setLayoutParams(lpRow);
			convertView = rlRow;

			// **** tvIndex **** //
			tvIndex = new TextView(mContext);
			tvIndex.setSingleLine();
		    tvIndex.setTypeface(Global.tf_Roboto);
			tvIndex.setTextColor(Color.BLACK);
			// All columns share a text size of rowWidth/20 px, 24 px for a 480-wide row.
			tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowWidth / 20);
			tvIndex.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTvIndex = new RelativeLayout.LayoutParams(rowWidth / 10, rowHeight);
			rlRow.addView(tvIndex, lpTvIndex);

			// **** tvNickName **** //
			tvNickName = new TextView(mContext);
		    tvNickName.setTypeface(Global.tf_Roboto);
			tvNickName.setTextColor(Color.BLACK);
			tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowWidth / 20);
			tvNickName.setSingleLine();
			tvNickName.setEllipsize(TextUtils.TruncateAt.END);
			// Nickname and rank are single-line and cut with an ellipsis at the end, so long text
			// cannot spill into the next column.
			tvNickName.setPadding(rowWidth / 80, 0, rowWidth / 80, 0);
			tvNickName.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lpTvNickName = new RelativeLayout.LayoutParams(rowWidth * 4 / 10, rowHeight);
			lpTvNickName.leftMargin = rowWidth * 1 / 10;
			rlRow.addView(tvNickName, lpTvNickName);

			// **** tvRank **** //
			tvRank = new TextView(mContext);
			tvRank.setGravity(Gravity.CENTER);
			tvRank.setPadding(rowWidth / 80, 0, rowWidth / 80, 0);
		    tvRank.setTypeface(Global.tf_Roboto);
			tvRank.setTextColor(Color.BLACK);
			tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowWidth / 20);
			tvRank.setSingleLine();
			tvRank.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams lpTvRank = new RelativeLayout.LayoutParams(rowWidth * 3 / 10, rowHeight);
			lpTvRank.leftMargin = rowWidth * 5 / 10;
			rlRow.addView(tvRank, lpTvRank);

			// **** tvScore **** //
			tvScore = new TextView(mContext);
			tvScore.setPadding(rowWidth / 80, 0, rowWidth / 80, 0);
			tvScore.setSingleLine();
		    tvScore.setTypeface(Global.tf_Roboto);
			tvScore.setTextColor(Color.BLACK);
			tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowWidth / 20);
			tvScore.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTvScore = new RelativeLayout.LayoutParams(rowWidth * 2 / 10, rowHeight);
			lpTvScore.leftMargin = rowWidth * 8 / 10;
			rlRow.addView(tvScore, lpTvScore);

			// *** LINE ***
			View line1 = new View(mContext);
			line1.setBackgroundColor(Color.rgb(141, 141, 141));
			// The separators are 1 px wide and placed at the same left margins where the nickname,
			// rank and score columns begin.
			RelativeLayout.LayoutParams lpLine1 = new RelativeLayout.LayoutParams(1, rowHeight);
			lpLine1.leftMargin = rowWidth * 1 / 10;
			rlRow.addView(line1, lpLine1);
			View line2 = new View(mContext);
			line2.setBackgroundColor(Color.rgb(141, 141, 141));
			RelativeLayout.LayoutParams lpLine2 = new RelativeLayout.LayoutParams(1, rowHeight);
			lpLine2.leftMargin = rowWidth * 5 / 10;
			rlRow.addView(line2, lpLine2);
			View line3 = new View(mContext);
			line3.setBackgroundColor(Color.rgb(141, 141, 141));
			RelativeLayout.LayoutParams lpLine3 = new RelativeLayout.LayoutParams(1, rowHeight);
			lpLine3.leftMargin = rowWidth * 8 / 10;
			rlRow.addView(line3, lpLine3);
			View line5 = new View(mContext);
			line5.setBackgroundColor(Color.rgb(141, 141, 141));
			RelativeLayout.LayoutParams lpLine5 = new RelativeLayout.LayoutParams(rowWidth, 1);
			// A top margin of rowHeight − 1 draws the horizontal rule on the row's last pixel
			// line.
			lpLine5.topMargin = rowHeight - 1;
			rlRow.addView(line5, lpLine5);
		} else {
			// This depends on the add order above; the separator lines come after index 3 and are
			// never read back.
			tvIndex = (TextView) rlRow.getChildAt(0);
			tvNickName = (TextView) rlRow.getChildAt(1);
			tvRank = (TextView) rlRow.getChildAt(2);
			tvScore = (TextView) rlRow.getChildAt(3);
		}
		// The position is zero-based, so 1 is added to show ranks starting at 1.
		tvIndex.setText(position + 1 + "");
		tvNickName.setText(getItem(position).getNickName());
		// The rank text is looked up under a key ending in one less than the score's level, so
		// level 3 reads "_T_NEWGAME_LEVEL2".
		tvRank.setText(LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(getItem(position).getScore()) - 1)));
		tvScore.setText(getItem(position).getScore() + "");
		return convertView;
	}
}
