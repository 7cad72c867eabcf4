/*
 * Shows the events of one game list as a full-screen screen: a header with a back button and the
 * list's name as the title, and below it a list of events loaded from the database on a background
 * task. Every size is scaled from the given width against a 480-pixel reference. The back button
 * and each row tap go to the IChessHeader delegate, which gets the tapped Event. If loading fails,
 * a toast is shown instead of filling the list.
 */
package com.synerex.layout.game_tour.event;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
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
import com.synerex.layout.game_tour.gamelist.GameList;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.Utils;

import java.util.ArrayList;

public class EventLayout extends RelativeLayout {
	private Context mContext;
	private final int width, height;
	private GameList gameList;
	private IChessHeader delegate;
	/**
	 * Fields are assigned before setupUI runs, because setupUI reads width, gameList and delegate
	 * while it builds the views.
	 */
	public EventLayout(Context context, int Width, int Height, GameList gLst, IChessHeader delegate) {
		super(context);
		mContext = context;
		width = Width;
		height = Height;
		gameList = gLst;
		this.delegate = delegate;
		setupUI();
	}
	private void setupUI(){
		setBackgroundResource(R.drawable.foreground);
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		// The header keeps an 80:480 ratio, e.g. 80 px tall at width 480; the list's top margin
		// below uses the same value so the list starts just under it.
		RelativeLayout.LayoutParams lpBgHeader = new RelativeLayout.LayoutParams(width, width*80/480);
		addView(bgHeader, lpBgHeader);
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		// Added after the header so it draws on top of it, in the top-left corner, 64 px square at
		// width 480.
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(width*64/480,width*64/480);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		addView(btnBack,lpBtnBack);
		TextView title = new AutoScaleTextView(mContext, width/12);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(gameList.getName());
		title.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width/2, width*64/480);
		// A quarter-width left margin with a half-width box centers the title, e.g. pixels 120 to
		// 360 at width 480.
		lpTitle.leftMargin = width/4;
		addView(title, lpTitle);
		ListView eventLV = new ListView(mContext);
		eventLV.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
		eventLV.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lpList = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT); 
		lpList.topMargin = width*80/480;
		addView(eventLV,lpList);
		eventLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is an EventListAdapter over Event objects, so the item at the tapped
				// position can be cast to Event.
				delegate.onClickPlay((Event)parent.getItemAtPosition(position));
			}
		});
		AsyncTask<Integer, Void, ArrayList<Event>> adptTask = new AsyncTask<Integer, Void, ArrayList<Event>>() {
			@Override
			protected ArrayList<Event> doInBackground(Integer... params) {
				ArrayList<Event> list = null;
				try{
					// Runs off the UI thread; params[0] is the list id passed to execute below. On
					// SQLiteException, list stays null and is returned as null.
					list = DBManager.getEventList(params[0]);
				}catch(SQLiteException se){
				}
				return list;
			}
			@Override
			protected void onPostExecute(ArrayList<Event> result) {
				// Runs on the UI thread, so touching the ListView is allowed here; a null result
				// means the query failed.
				if (result != null){
					// Rows get the full width and a 72:480 height, e.g. 72 px at width 480.
					EventListAdapter eventListAdapter = new EventListAdapter(mContext,result,width,width*72/480);
					eventLV.setAdapter(eventListAdapter);
				}else{
					Toast.makeText(mContext, "Error, file database corrupted!", Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};
		// From Honeycomb on, a plain execute would use the serial executor, so the thread pool
		// lets this load run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gameList.getListId());
		}else{
			adptTask.execute(gameList.getListId());
		}
	}
}
