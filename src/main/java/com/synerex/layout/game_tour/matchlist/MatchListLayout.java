/*
 * Builds a tournament match-list screen: a header bar with a back button and title, a
 * column-header strip, and a ListView of matches whose rows come from TourMatchListAdapter. Every
 * size and offset is computed from the given width against a 480-pixel design base, so at width
 * 480 the header is 80 px tall, the column strip sits at 80–140, and the list starts at 140. One
 * constructor loads the event's matches from DBManager on a background AsyncTask; the other takes
 * a ready list and attaches it at once. Back presses and row taps are forwarded to the
 * IChessHeader delegate.
 */
package com.synerex.layout.game_tour.matchlist;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.database.DBManager;
import com.synerex.delegate.IChessHeader;
import com.synerex.layout.game_tour.event.Event;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;

public class MatchListLayout extends RelativeLayout {

	private ListView matchLV;
	private Context mContext;
	private final int width;
	private final int height;
	private Event event;
	private IChessHeader delegate;

	/**
	 * Loads the list for an event and uses the event name as the title. The width fields must be
	 * assigned before setupUI, because setupUI reads them and creates matchLV, which
	 * setContentForListView then fills.
	 */
	public MatchListLayout(Context context, int width, int height, Event event, IChessHeader delegate) {
		super(context);
		mContext = context;

		this.width = width;
		this.height = height;
		this.event = event;
		this.delegate = delegate;
		setupUI(event.getName());
		setContentForListView(event);
	}
	
	/**
	 * Shows a list the caller already has, with an empty title; the adapter is attached
	 * immediately, with a row height of width*100/480 (100 px at width 480).
	 */
	public MatchListLayout(Context context, int width, int height, ArrayList<MatchData> matchList, IChessHeader delegate) {
		super(context);
		mContext = context;

		this.width = width;
		this.height = height;
		this.delegate = delegate;
		setupUI("");
		TourMatchListAdapter matchAdpt = new TourMatchListAdapter(mContext, matchList, width,
				width * 100 / 480);
		matchLV.setAdapter(matchAdpt);
	}

	/**
	 * Adds the child views in a fixed order and positions each one with explicit margins, so every
	 * offset is measured from the top-left corner of this layout.
	 */
	private void setupUI(String txtTitle) {
		this.setBackgroundResource(R.drawable.foreground);
		// background header
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		LayoutParams lpBG = new LayoutParams(width, width * 80 / 480);
		addView(bgHeader, lpBG);
		// button back
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_back_active, R.drawable.btn_back, 0));
		// The back button is a square of width*64/480 (64 px at width 480), placed at the top-left
		// inside the 80-px header.
		LayoutParams lpBtnBack = new LayoutParams(width * 64 / 480, width * 64 / 480);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});

		addView(btnBack, lpBtnBack);
		// title
		AutoScaleTextView title = new AutoScaleTextView(mContext, width / 12);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(txtTitle);
		title.setGravity(Gravity.CENTER);
		// A left margin of width/8 plus a width of 3/4 leaves width/8 free on the right, which
		// centres the title (60 + 360 + 60 at width 480).
		LayoutParams lpTitle = new LayoutParams(width * 3 / 4, width * 64 / 480);
		lpTitle.leftMargin = width / 8;
		addView(title, lpTitle);

		matchLV = new ListView(mContext);
		matchLV.setDivider(mContext.getResources().getDrawable(
				R.drawable.menu_line));
		matchLV.setDividerHeight(0);
		matchLV.setDivider(null);
		matchLV.setCacheColorHint(Color.TRANSPARENT);
		LayoutParams lpList = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		// 140/480 equals the 80-px header plus the 60-px column strip, so the list starts directly
		// below both.
		lpList.topMargin = width * 140 / 480;
		addView(matchLV, lpList);
		matchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter holds MatchData items, so the tapped row's item is cast and passed
				// to the delegate to open that match.
				MatchData matchData = (MatchData) parent.getItemAtPosition(position);
				delegate.onClickPlay(matchData);
			}
		});
		
		// layout luoi theo doi du
		View headBg = new View(mContext);
		headBg.setBackgroundResource(R.drawable.waitroom_setting_bg);
		LayoutParams lpHeadBg = new LayoutParams(width, width * 60 / 480);
		lpHeadBg.topMargin = width * 80 / 480;
		addView(headBg, lpHeadBg);
		
		TextView tvIndex = new TextView(mContext);
		tvIndex.setText("#");
		tvIndex.setSingleLine();
		tvIndex.setTypeface(Global.tf_Roboto);
		tvIndex.setTextColor(Color.BLACK);
		tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		tvIndex.setGravity(Gravity.CENTER);
		// The column strip's divisions at width/10 and 7*width/10 match the vertical lines
		// TourMatchListAdapter draws in each row; if you change them in one file, change them in
		// the other too.
		LayoutParams lpTvIndex = new LayoutParams(width / 10, width * 60 / 480);
		lpTvIndex.topMargin = width * 80 / 480;
		
		addView(tvIndex, lpTvIndex);

		TextView tvPlayerName = new TextView(mContext);
		tvPlayerName.setText(LanguageController.getValue("_T_TOUR_PLAYERS"));
		tvPlayerName.setTypeface(Global.tf_Roboto);
		tvPlayerName.setTextColor(Color.BLACK);
		tvPlayerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		tvPlayerName.setGravity(Gravity.CENTER);
		// The players label spans 1/10 to 6/10 of the width and is centred within that span, not
		// across the full 1/10–7/10 column.
		LayoutParams lpTvPlayerName = new LayoutParams(width * 5 / 10,
				width * 60 / 480);
		lpTvPlayerName.topMargin = width * 80 / 480;
		lpTvPlayerName.leftMargin = width / 10;
		addView(tvPlayerName, lpTvPlayerName);
		
		TextView tvResult = new TextView(mContext);
		tvResult.setText(LanguageController.getValue("_T_TOUR_RESULT"));
		tvResult.setSingleLine();
		tvResult.setTypeface(Global.tf_Roboto);
		tvResult.setTextColor(Color.BLACK);
		tvResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		tvResult.setGravity(Gravity.CENTER);
		LayoutParams lpTvResult = new LayoutParams(width * 3 / 10, width * 60 / 480);
		lpTvResult.leftMargin = width * 7 / 10;
		lpTvResult.topMargin = width * 80 / 480;
		addView(tvResult, lpTvResult);

		View line2 = new View(mContext);
		line2.setBackgroundColor(Color.rgb(141, 141, 141));
		LayoutParams lpLine2 = new LayoutParams(1, width * 60 / 480);
		lpLine2.leftMargin = width / 10;
		lpLine2.topMargin = width * 80 / 480;
		addView(line2, lpLine2);

		View line3 = new View(mContext);
		line3.setBackgroundColor(Color.rgb(141, 141, 141));
		LayoutParams lpLine3 = new LayoutParams(1, width * 60 / 480);
		lpLine3.leftMargin = width * 7 / 10;
		lpLine3.topMargin = width * 80 / 480;
		addView(line3, lpLine3);
	}

	/**
	 * Runs the DBManager query for the event id on a worker thread and attaches the adapter in
	 * onPostExecute, on the UI thread. A null result means the query threw SQLiteException, and
	 * the user sees a toast.
	 */
	private void setContentForListView(final Event event) {
		final AsyncTask<Integer, Void, ArrayList<MatchData>> adptTask = new AsyncTask<Integer, Void, ArrayList<MatchData>>() {

			@Override
			protected ArrayList<MatchData> doInBackground(Integer... params) {
				ArrayList<MatchData> list = null;

				try {
					// An SQLiteException is swallowed here, which leaves list null; onPostExecute
					// treats null as the error case.
					list = DBManager.getMatchList(params[0]);
				} catch (SQLiteException e) {
	
				}
				return list;
			};

			@Override
			protected void onPostExecute(ArrayList<MatchData> result) {
				if (result != null) {
					TourMatchListAdapter matchAdpt = new TourMatchListAdapter(mContext,
							DBManager.getMatchList(event.getEventId()), width, width * 100 / 480);
					matchLV.setAdapter(matchAdpt);
				} else {
					Toast.makeText(mContext, "Error, file database corrupted!",
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};

		// From Honeycomb on, execute() uses a serial executor shared by the app's AsyncTasks, so
		// the thread-pool executor is chosen to let this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Integer[] { event.getEventId() });
		} else {
			adptTask.execute(new Integer[] { event.getEventId() });
		}
	}
}
