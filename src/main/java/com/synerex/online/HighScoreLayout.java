/*
 * Shows a top-player leaderboard: a header with back and refresh buttons, a four-column heading
 * row, and a list filled from a server JSON response. Construction builds the views and
 * immediately starts the first load; the refresh button repeats it. Each load shows a spinner,
 * fetches on a worker thread, then posts back to the UI thread to parse the TopPlayers array into
 * ServerRankData rows for a HighScoreAdapter. Tapping a row fetches that player's details on
 * another worker thread and opens a FriendInfoPopup with the result. The canupdate flag is checked
 * before a load starts, cleared on the worker thread and set again once the result is handled.
 */
package com.synerex.online;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.adapter.HighScoreAdapter;
import com.synerex.core.ChessCore;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.data.ServerRankData;
import com.synerex.delegate.IChessHeader;
import com.synerex.popup.FriendInfoPopup;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighScoreLayout extends RelativeLayout {
	private Context mContext;
	private int width;
	private int height;
	private ListView highScoreList;
	/**
	 * True when no load is pending; updateHighScoreList reads it, clears it and restores it.
	 */
	private boolean canupdate = true;
	private IChessHeader delegate;
	/**
	 * delegate only receives back presses; the layout itself is passed as a parameter to each
	 * FriendInfoPopup.
	 */
	public HighScoreLayout(Context c, int w, int h,IChessHeader delegate) {
		super(c);
		this.mContext = c;
		this.width = w;
		this.height = h;
		this.delegate = delegate;
		setupUI();
	}
	private void setupUI(){
		this.setBackgroundResource(R.drawable.foreground);
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.default_header);
		LayoutParams lpBgHeader = new LayoutParams(width, 64*width/480);
		addView(bgHeader,lpBgHeader);
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(com.synerex.util.Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		LayoutParams lpBtnBack= new LayoutParams(width * 64 / 480,width * 64 / 480);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		addView(btnBack,lpBtnBack);
		
		Button btnRefresh = new Button(mContext);
		btnRefresh.setBackgroundDrawable(com.synerex.util.Utils.getStateButton(mContext, R.drawable.btn_refresh_active, R.drawable.btn_refresh, 0));
		LayoutParams lpBtnRefresh = new LayoutParams(width * 64 / 480,width * 64 / 480);
		// A left margin of 416/480 puts the 64/480-wide refresh button flush against the right
		// edge, since 416 + 64 = 480.
		lpBtnRefresh.leftMargin = 416*width / 480;
		addView(btnRefresh,lpBtnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateHighScoreList();
			}
		});
		TextView title = new AutoScaleTextView(mContext, width / 12);
		title.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_ONLINE_XEPHANH"));
		title.setGravity(Gravity.CENTER);
		LayoutParams lpTitle= new LayoutParams(width/2,64*width/480);
		lpTitle.leftMargin=width/4;
		addView(title,lpTitle);
		highScoreList = new ListView(mContext);
		
		
		highScoreList.setDividerHeight(0);
		highScoreList.setDivider(null);
		highScoreList.setCacheColorHint(Color.TRANSPARENT);
		// The list starts below the header and the column row (124/480 of the width). Its height
		// subtracts the same 124/480, so it ends at the bottom of the layout.
		LayoutParams lpList = new LayoutParams(width,height - 124*width/480);	    			
		lpList.topMargin = 124 * width / 480;
		addView(highScoreList,lpList);


		View headBg = new View(mContext);
		headBg.setBackgroundResource(R.drawable.waitroom_setting_bg);
		LayoutParams lpHeadBg = new LayoutParams(width, 60*width/480);
		lpHeadBg.topMargin=64*width/480;
		addView(headBg,lpHeadBg);
	
		
		// Heading columns are laid out in tenths of the width: # from 0 to 1, nickname 1 to 5,
		// rank 5 to 8, score 8 to 10; the three 1 px lines added below sit on the boundaries at
		// 1/10, 5/10 and 8/10.
		TextView tvIndex = new TextView(mContext);
		tvIndex.setText("#");
		tvIndex.setSingleLine();
		tvIndex.setTypeface(Global.tf_Roboto);
		tvIndex.setTextColor(Color.BLACK);
		tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX,width / 20);
		tvIndex.setGravity(Gravity.CENTER);
		LayoutParams lpTvIndex = new LayoutParams(width/10,60*width/480);
		lpTvIndex.topMargin=64*width/480;
		addView(tvIndex,lpTvIndex);
		
		
		TextView tvNickName = new TextView(mContext);
		tvNickName.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME"));
		tvNickName.setTypeface(Global.tf_Roboto);						
		tvNickName.setTextColor(Color.BLACK);
		tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX,width / 20);
		tvNickName.setGravity(Gravity.CENTER);
		LayoutParams lpTvNickName = new LayoutParams(width*4/10,60*width/480);
		lpTvNickName.topMargin=64*width/480;
		lpTvNickName.leftMargin=width/10;
		addView(tvNickName,lpTvNickName);
		
		
		TextView tvRank = new TextView(mContext);
		tvRank.setTypeface(Global.tf_Roboto);						
		tvRank.setTextColor(Color.BLACK);
		tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX,width / 20);
		tvRank.setSingleLine();
		tvRank.setGravity(Gravity.CENTER);
		tvRank.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK"));
		LayoutParams lpTvRank = new LayoutParams(width*3/10,60*width/480);
		lpTvRank.leftMargin=width*5/10;
		lpTvRank.topMargin=64*width/480;
		addView(tvRank,lpTvRank);
		
		TextView tvScore = new TextView(mContext);
		tvScore.setGravity(Gravity.CENTER);
		tvScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE"));
		tvScore.setSingleLine();
		tvScore.setTypeface(Global.tf_Roboto);												    			
		tvScore.setTextColor(Color.BLACK);
		tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,width / 20);
		LayoutParams lpTvScore = new LayoutParams(width*2/10,60*width/480);
		lpTvScore.leftMargin=width*8/10;
		lpTvScore.topMargin=64*width/480;
		addView(tvScore,lpTvScore);
		
		View line2 = new View(mContext);
		line2.setBackgroundColor(Color.rgb(141, 141, 141));
		LayoutParams lpLine2= new LayoutParams(1, 60*width/480);
		lpLine2.leftMargin=width/10;
		lpLine2.topMargin=64*width/480;
		addView(line2,lpLine2);
		
		View line3= new View(mContext);
		line3.setBackgroundColor(Color.rgb(141, 141, 141));
		LayoutParams lpLine3= new LayoutParams(1, 60*width/480);
		lpLine3.leftMargin=width*5/10;
		lpLine3.topMargin=64*width/480;
		addView(line3,lpLine3);
		
		View	line4= new View(mContext);
		line4.setBackgroundColor(Color.rgb(141, 141, 141));
		LayoutParams lpLine4= new LayoutParams(1, 60*width/480);
		lpLine4.leftMargin=width*8/10;
		lpLine4.topMargin=64*width/480;
		addView(line4,lpLine4);
		// The first load starts as soon as the views exist, so constructing this layout already
		// shows a progress dialog and needs a context that can host one, such as an Activity.
		updateHighScoreList();
	}

	private void updateHighScoreList(){
		// A call while canupdate is false does nothing: no dialog and no request.
		if (canupdate) {
			final ProgressDialog progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(LanguageController.getValue("_T_ONLINE_GETSERVERDATA"));
			// The dialog is shown before the worker starts and dismissed in the posted callback on
			// both the failure and the success path.
			progressDialog.show();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					canupdate = false;
					// Blocking network request, kept off the UI thread; a null result is treated
					// as failure.
					final JSONObject json = Utils.getJSONObject(mContext, "http://api.example/gamecenter/get_top_players.php?GameId=2");
					// post runs this block on the view's UI thread, where changing views and
					// dismissing the dialog is allowed.
					post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							if(json==null)
							{
								// On failure the list keeps whatever adapter it had and only the
								// flag is restored, so refresh can retry.
								canupdate=true;
							}
							else
							{
								try {
									JSONArray JsonArray = json.getJSONArray("TopPlayers");
									// Each successful load replaces the adapter wholesale, with
									// rows 60/480 of the width tall to match the heading row.
									final HighScoreAdapter adpt = new HighScoreAdapter(mContext, width, width*60/480, convertJSONtoDataList(JsonArray));
									highScoreList.setAdapter(adpt);
									
									// The listener captures adpt, so each tap resolves its
									// position against the rows from this load.
									highScoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1,
												int position, long arg3) {
											final int index = position;
											Runnable r = new Runnable() {
												
												@Override
												public void run() {
													// The friend lookup runs on its own worker thread
													// and the popup is posted back; the popup is 5/6 of
													// the screen width wide and 540/480 of it tall, 400
													// by 540 px at width 480.
													final Friend friend = ChessCore.getFriendInfo(adpt.getItem(index).getiUserId());
													post(new Runnable() {
														
														@Override
														public void run() {
															FriendInfoPopup pop = new FriendInfoPopup(mContext, Global.screenWidth*5/6, Global.screenWidth*540/480, HighScoreLayout.this,friend);
															 pop.show();
														}
													});
												}
											};

											Thread t = new Thread(r, "FriendInfo Popup");
											t.start();
										}
									});
								} catch (JSONException e) {
									// A parse error leaves the earlier adapter in place; the flag
									// is still restored just below.
									e.printStackTrace();
								}
								canupdate=true;
							}
						}
					});
				}
			};
			Thread t = new Thread(r, "high_score");
			t.start();
		}
		
	}
	/**
	 * Keeps the server's order. Each element needs UserId and Score readable as ints and Nickname
	 * as a string; a missing or unconvertible field throws and aborts the whole list, and an empty
	 * array yields an empty list.
	 */
	private ArrayList<ServerRankData> convertJSONtoDataList(JSONArray jsonArray) throws JSONException{
		ArrayList<ServerRankData> dataList = new ArrayList<ServerRankData>();
		for (int i = 0; i< jsonArray.length(); i++){
			JSONObject jobj = jsonArray.getJSONObject(i);
			dataList.add(new ServerRankData(jobj.getInt("UserId"), jobj.getInt("Score"), jobj.getString("Nickname")));
		}
		return dataList;
	}
}
