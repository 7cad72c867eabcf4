/*
 * Builds the rows of a list of problem strings, each row a RelativeLayout made in code with a
 * status image on the left, the problem text, and an arrow drawable near the right edge. getView
 * creates a row only when no recycled view is passed in, and keeps the two children that change
 * per item in a ViewHolder stored as the row's tag. Every call then sets the text and picks the
 * solved or unsolved drawable. The solved state is read through Global.setup.getBoolean, so a row
 * shows whatever that store holds when it is bound.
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
import com.synerex.data.Global;

import java.util.List;

public class ProblemAdapter extends ArrayAdapter < String > {
	static class ViewHolder {
		TextView problem;
		View solved;
	}

	private Context mContext;
	private List < String > problem_List = null;
	private int rowWidth;
	private int rowHeight;
	private Typeface tf;

	public ProblemAdapter(Context _context, List < String > _problems, int _rowWidth, int _rowHeight, Typeface tf) {
		super(_context, 1, _problems);
		this.mContext = _context;
		this.rowWidth = _rowWidth;
		this.rowHeight = _rowHeight;
		this.problem_List = _problems;
		this.tf = tf;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		RelativeLayout rlRow;
		if (convertView == null) {
			rlRow = (RelativeLayout) convertView;
			rlRow = new RelativeLayout(mContext);
			AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowWidth, AbsListView.LayoutParams.WRAP_CONTENT);
			rlRow.setLayoutParams(lpRow);
			convertView = rlRow;

			ImageView solved = new ImageView(mContext);
			// The status image is sized from the row height. With rowHeight 120 it is 90 wide and
			// 100 tall, 15 from the left and 10 from the top.
			RelativeLayout.LayoutParams lp_Solved = new RelativeLayout.LayoutParams(rowHeight * 3 / 4, rowHeight * 5 / 6);
			lp_Solved.leftMargin = rowHeight / 8;
			lp_Solved.topMargin = rowHeight / 12;
			lp_Solved.bottomMargin = rowHeight / 12;
			rlRow.addView(solved, lp_Solved);

			// Create problem text.
			TextView problem = new TextView(mContext);

			problem.setTypeface(tf);
			// The text size is a third of the row height in pixels, so 40px for a row height of
			// 120.
			problem.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 4 / 12);
			problem.setTextColor(Color.BLACK);
			// The left padding of rowHeight+10 keeps the text clear of the status image, whose
			// right edge is at rowHeight*7/8. The right padding keeps the text off the arrow.
			problem.setPadding(rowHeight + 10, 0, rowHeight/2+20, 0);

			RelativeLayout.LayoutParams lp_problem = new RelativeLayout.LayoutParams(rowWidth, rowHeight);
			problem.setGravity(Gravity.CENTER_VERTICAL);
			rlRow.addView(problem, lp_problem);

			View arrow_view=new View(mContext);
			arrow_view.setBackgroundResource(R.drawable.arrow);
			RelativeLayout.LayoutParams lp_arrow = new RelativeLayout.LayoutParams(rowHeight/6, rowHeight/4);
			// The arrow's right edge sits 10px inside rowWidth. A top margin of 3/8 with a height
			// of 1/4 centres it vertically: with rowHeight 120 it is 20x30 at top 45.
			lp_arrow.leftMargin = rowWidth-rowHeight/6-10;
			lp_arrow.topMargin = rowHeight*3/8;
			rlRow.addView(arrow_view, lp_arrow);

			holder = new ViewHolder();
			holder.problem = problem;
			holder.solved = solved;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This binding runs for new and recycled rows alike, so both the text and the drawable are
		// reset each time. Otherwise a reused row would keep the previous item's icon.
		holder.problem.setText(problem_List.get(position));
		if (check_Solved(position)) {
			holder.solved.setBackgroundResource(R.drawable.postureboard_solved);
		} else
			holder.solved.setBackgroundResource(R.drawable.postureboard_unsolved);
		return convertView;
	}

	/**
	 * The key is String.valueOf(Global.Problem) followed by the index. If that value prints as 3
	 * and the index is 12, the key is "312". A missing key counts as unsolved.
	 */
	private boolean check_Solved(int index) {
		return Global.setup.getBoolean(String.valueOf(Global.Problem) + index, false);
	}

	/**
	 * Reads the same list the superclass was given, so an index outside its range throws
	 * IndexOutOfBoundsException.
	 */
	public String getProblem(int i) {
		return problem_List.get(i);
	}
}
