/*
 * Builds a statistics screen for one player. It shows a header with a back button and title, the
 * player's name, and a scrolling table with one row per opponent giving won and lost counts from
 * Statistics.getPlayerVs. Everything is built once in setupUI from the constructor arguments, so
 * labels and figures stay fixed afterwards. The only interaction is the back button, which calls
 * the delegate. Sizes scale with the screen width, mostly against a 480-pixel design.
 */
package com.synerex.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.data.MatchResult;
import com.synerex.data.Statistics;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;

public class StatisticsLayout extends RelativeLayout
{

	private Context mContext;
	private int width;
	private int height;
	private IChessHeader delegate;
	private Statistics mStatistics;
	/**
	 * Index into mStatistics.getPlayerList(). It selects both the name shown and the match list,
	 * so it must be in range.
	 */
	private int playerIndex;

	public StatisticsLayout(Context context, int width, int height,
			Statistics mStatistics, int playerIndex,
			IChessHeader delegate)
	{
		super(context);

		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		this.mStatistics = mStatistics;
		this.playerIndex = playerIndex;
		setupUI();
	}

	private void setupUI()
	{
		this.setBackgroundResource(R.drawable.foreground);

		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		this.addView(bgHeader, new LayoutParams(width, width * 80 / 480));

		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_back_active, R.drawable.btn_back,
				0));
		// A 64/480-wide square at the top-left, added after the header so it draws above it.
		LayoutParams lpBtnBack = new LayoutParams(64 * width / 480, 64 * width / 480);

		btnBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				delegate.onClickBack();
			}
		});

		this.addView(btnBack, lpBtnBack);

		TextView txtTitle = new AutoScaleTextView(mContext, 48 * width / 480);
		txtTitle.setShadowLayer(1.0f, 0, 1, Color.parseColor("#000000"));
		txtTitle.setTextColor(Color.rgb(254, 219, 101));
		txtTitle.setTypeface(Global.tf_miriad_bold);
		txtTitle.setText(LanguageController.getValue("_T_STATISTIC_TITLE"));
		txtTitle.setGravity(Gravity.CENTER);
		// Half the width, offset by a quarter, centres the title.
		LayoutParams lpTitle = new LayoutParams(width/2, 64 * width / 480);
		lpTitle.leftMargin = width/4;
		this.addView(txtTitle, lpTitle);

		TableLayout table = new TableLayout(mContext);
		// Stretching and shrinking every column makes the three columns share the full table
		// width, wrapping long text instead of overflowing.
		table.setStretchAllColumns(true);
		table.setShrinkAllColumns(true);

		TextView lb_Player = new TextView(mContext);
		lb_Player.setTypeface(Global.tf_Roboto);
		lb_Player.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3*width/40);
		lb_Player.setTextColor(Color.BLACK);
		lb_Player.setGravity(Gravity.CENTER);
		lb_Player.setSingleLine();
		lb_Player.setEllipsize(TextUtils.TruncateAt.END);
		lb_Player.setText(mStatistics.getPlayerList().get(playerIndex));

		// At width 480 this label is 48 tall at top 96 with 36-px text. It ends at 144, just above
		// the table's top of 156.
		LayoutParams lpPlayer = new LayoutParams(width, width/10);
		lpPlayer.topMargin = width / 5;
		lpPlayer.leftMargin = width/10;
		lpPlayer.rightMargin = width/10;
		this.addView(lb_Player, lpPlayer);

		View line0 = new View(mContext);
		line0.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));
		line0.setBackgroundColor(Color.rgb(51, 51, 51));
		table.addView(line0);

		TableRow title = new TableRow(mContext);
		// Borders come from the row's black background showing through. The row's 1-px side
		// padding and each cell's 1-px right margin leave black gaps between white cells, while
		// the 1-px grey views added between rows form the horizontal lines.
		title.setBackgroundColor(Color.argb(255, 0, 0, 0));
		title.setPadding(1, 0, 1, 0);

		// add a column to the table row
		TextView nameLabel = new TextView(mContext);
		nameLabel.setBackgroundColor(Color.rgb(255, 255, 255));
		nameLabel.setPadding(1, 0, 1, 0);
		nameLabel.setTypeface(Global.tf_miriad);
		nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
		nameLabel.setTextColor(Color.BLACK);
		nameLabel.setGravity(Gravity.CENTER);
		// The first header cell is the fixed text vs; the other two come from LanguageController.
		nameLabel.setText("vs");
		TableRow.LayoutParams t_params1 = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		t_params1.rightMargin = 1;
		title.addView(nameLabel, t_params1);

		TextView lb_Win = new TextView(mContext);
		lb_Win.setBackgroundColor(Color.rgb(255, 255, 255));
		lb_Win.setPadding(1, 0, 1, 0);
		lb_Win.setTypeface(Global.tf_miriad);
		lb_Win.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
		lb_Win.setTextColor(Color.BLACK);
		lb_Win.setGravity(Gravity.CENTER);
		lb_Win.setText(LanguageController.getValue("_T_STATISTIC_WON"));
		TableRow.LayoutParams t_params2 = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		t_params2.rightMargin = 1;
		title.addView(lb_Win, t_params2);

		TextView lb_Lose = new TextView(mContext);
		lb_Lose.setBackgroundColor(Color.rgb(255, 255, 255));
		lb_Lose.setPadding(1, 0, 1, 0);
		lb_Lose.setTypeface(Global.tf_miriad);
		lb_Lose.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
		lb_Lose.setTextColor(Color.BLACK);
		lb_Lose.setGravity(Gravity.CENTER);
		lb_Lose.setText(LanguageController.getValue("_T_STATISTIC_LOST"));
		// This cell has no right margin; the row's right padding supplies its border.
		title.addView(lb_Lose);
		table.addView(title);

		View line1 = new View(mContext);
		line1.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));
		line1.setBackgroundColor(Color.rgb(51, 51, 51));
		table.addView(line1);

		// With an empty list, the table holds only the header row between two lines.
		ArrayList<MatchResult> matchList = mStatistics.getPlayerVs(playerIndex);
		for (int i=0; i < matchList.size();i++) {
			MatchResult match = matchList.get(i);
			TableRow row = new TableRow(mContext);
			row.setPadding(1, 0, 1, 0);
			row.setBackgroundColor(Color.argb(255, 0, 0, 0));

			// add a column to the table row
			TextView name = new TextView(mContext);
			name.setPadding(1, 0, 1, 0);
			name.setTypeface(Global.tf_miriad);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
			name.setTextColor(Color.BLACK);
			name.setBackgroundColor(Color.rgb(255, 255, 255));
			// The opponent's name is taken from the player list at the match's black index, which
			// must be valid.
			name.setText(mStatistics.getPlayerList().get(match.getBlack_Index()));
			name.setGravity(Gravity.CENTER);
			TableRow.LayoutParams params1 = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.rightMargin = 1;
			row.addView(name, params1);

			TextView win = new TextView(mContext);
			win.setPadding(1, 0, 1, 0);
			win.setTypeface(Global.tf_miriad);
			win.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
			win.setTextColor(Color.BLACK);
			win.setBackgroundColor(Color.rgb(255, 255, 255));
			win.setGravity(Gravity.CENTER);
			win.setText(new StringBuilder(String.valueOf(match.getWin()))
					.toString());
			TableRow.LayoutParams params2 = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.rightMargin = 1;
			row.addView(win, params2);

			TextView lose = new TextView(mContext);
			lose.setPadding(1, 0, 1, 0);
			lose.setTypeface(Global.tf_miriad);
			lose.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
			lose.setTextColor(Color.BLACK);
			lose.setBackgroundColor(Color.rgb(255, 255, 255));
			lose.setGravity(Gravity.CENTER);
			lose.setText(new StringBuilder(String.valueOf(match.getLose()))
					.toString());
			row.addView(lose);
			table.addView(row);

			View line = new View(mContext);
			line.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundColor(Color.rgb(51, 51, 51));
			table.addView(line);
		}

		// A ScrollView takes a single child, so the whole table goes in and scrolls vertically
		// once its rows exceed the box.
		ScrollView scrollView = new ScrollView(mContext);
		scrollView.addView(table);
		// Example at 480x800: the box is 440 wide with a 20 left margin, so it is centred. Its top
		// is 144 + 12 = 156 and its height is 800 - 192 = 608, so it ends 36 px above the bottom.
		LayoutParams lpTB = new LayoutParams(11 * width / 12,
				height - 8* width / 20);
		lpTB.leftMargin = width / 24;
		lpTB.topMargin = width * 3 / 10 + width / 40;
		this.addView(scrollView, lpTB);
	}
}
