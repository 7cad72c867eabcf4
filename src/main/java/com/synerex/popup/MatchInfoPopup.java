/*
 * Shows a dimmed popup that fills its window, with a centered card describing one match: avatar,
 * name, rank and score for the red and black players, a small board preview and a text
 * description. The constructor builds every view in initUI and then fills player data in updateUI,
 * which needs those views to exist; show() must be called separately to display the window. The
 * board and description come from the match visibility and its JSON metadata. Player data comes
 * either from a cached Friend or from a background query whose result is applied on the UI thread,
 * possibly after the popup is already showing.
 */
package com.synerex.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.online.playonline.BoardView;
import com.synerex.util.LanguageController;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MatchInfoPopup {
	/**
	 * Size of the popup window; the card inside is sized from width alone, so height only affects
	 * the dimmed area.
	 */
	private int width, height;
	private MatchInfo pMatch;

	private Context mContext;
	private PopupWindow mPopup;
	private RelativeLayout rlContent;
	private ImageView ivRedAvatar, ivBlackAvatar;
	private TextView tvBlackName, tvBlackRank, tvBlackScore;
	private TextView tvRedName, tvRedRank, tvRedScore;
	/**
	 * Checked before each player and again on the worker thread before querying, so once it is
	 * true no further query starts.
	 */
	private boolean stopUpdate = false;
	/**
	 * Anchor view that show() passes to showAtLocation.
	 */
	private View parent;

	public MatchInfoPopup(Context mContext, int width, int height, View parent, MatchInfo pMatch) {
		this.mContext = mContext;
		this.width = width;
		this.height = height;
		this.pMatch = pMatch;
		this.parent = parent;
		initUI();
		updateUI();
	}

	/**
	 * Every card dimension is width * n / 480, so at width 480 the numbers are pixels and at width
	 * 720 the 410 by 540 card becomes 615 by 810. Integer division truncates, so width 500 gives
	 * 427 by 562.
	 */
	private void initUI() {
		RelativeLayout rlPopup = new RelativeLayout(mContext);
		// Half-transparent black covering the whole window, so a tap anywhere outside the card
		// closes the popup.
		rlPopup.setBackgroundColor(Color.argb(128, 0, 0, 0));
		rlPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});

		mPopup = new PopupWindow(mContext);
		mPopup.setContentView(rlPopup);
		mPopup.setFocusable(true);
		// PopupWindow needs a background drawable to react to outside touches and the back key; an
		// empty BitmapDrawable provides one without drawing anything.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setWidth(width);
		mPopup.setHeight(height);
		mPopup.setAnimationStyle(R.style.Fade);

		rlContent = new RelativeLayout(mContext);
		// The card is 410 by 540 units and stays centered whatever the popup height is.
		LayoutParams lpContent = new LayoutParams(width * 410 / 480, width * 540 / 480);
		lpContent.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlContent.setBackgroundResource(R.drawable.bg_match_info);
		rlPopup.addView(rlContent, lpContent);
		
		// consume clicks so they don't reach the dismissing background
		rlContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		TextView tvTitle = new TextView(mContext);
		tvTitle.setBackgroundResource(R.drawable.default_header);
		tvTitle.setText(LanguageController.getValue("_T_MATCH_INFO"));
		LayoutParams lpTvTitle = new LayoutParams(width * 410 / 480, width * 64 / 480);
		lpTvTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(229, 229, 229));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 24 / 480);
		rlContent.addView(tvTitle, lpTvTitle);

		// The red block starts at 80 units and the black block at 200. Each player's rows keep the
		// same offsets 120 units apart: names at 88 and 208, ranks at 110 and 230, scores at 130
		// and 250.
		ivRedAvatar = new ImageView(mContext);
		LayoutParams lpRedAvatar = new LayoutParams(width * 75 / 480, width * 75 / 480);
		lpRedAvatar.leftMargin = width * 15 / 480;
		lpRedAvatar.topMargin = width * 80 / 480;
		rlContent.addView(ivRedAvatar, lpRedAvatar);

		ivBlackAvatar = new ImageView(mContext);
		LayoutParams lpBlackAvatar = new LayoutParams(width * 75 / 480, width * 75 / 480);
		lpBlackAvatar.leftMargin = width * 15 / 480;
		lpBlackAvatar.topMargin = width * 200 / 480;
		rlContent.addView(ivBlackAvatar, lpBlackAvatar);

		tvRedName = new TextView(mContext);
		tvRedName.setTypeface(Global.tf_Roboto);
		tvRedName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 18 / 480);
		tvRedName.setTextColor(Color.rgb(128, 128, 128));
		tvRedName.setSingleLine();
		tvRedName.setEllipsize(TruncateAt.END);
		tvRedName.setShadowLayer(1, 0, 1, Color.rgb(215, 215, 215));
		// Text starts 110 units in and spans 300, so it ends at the card's 410-unit width. Longer
		// names stay on one line and end in an ellipsis.
		LayoutParams lpTvRedName = new LayoutParams(width * 300 / 480, LayoutParams.WRAP_CONTENT);
		lpTvRedName.leftMargin = width * 110 / 480;
		lpTvRedName.topMargin = width * 88 / 480;
		rlContent.addView(tvRedName, lpTvRedName);

		tvBlackName = new TextView(mContext);
		tvBlackName.setTypeface(Global.tf_Roboto);
		tvBlackName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 18 / 480);
		tvBlackName.setTextColor(Color.rgb(128, 128, 128));
		tvBlackName.setSingleLine();
		tvBlackName.setEllipsize(TruncateAt.END);
		tvBlackName.setShadowLayer(1, 0, 1, Color.rgb(215, 215, 215));
		LayoutParams lpTvBlackName = new LayoutParams(width * 300 / 480, LayoutParams.WRAP_CONTENT);
		lpTvBlackName.leftMargin = width * 110 / 480;
		lpTvBlackName.topMargin = width * 208 / 480;
		rlContent.addView(tvBlackName, lpTvBlackName);

		tvRedRank = new TextView(mContext);
		tvRedRank.setTypeface(Global.tf_Roboto);
		tvRedRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
		tvRedRank.setTextColor(Color.rgb(137, 137, 137));
		tvRedRank.setSingleLine();
		tvRedRank.setEllipsize(TruncateAt.END);
		LayoutParams lpTvRedRank = new LayoutParams(width * 300 / 480, LayoutParams.WRAP_CONTENT);
		lpTvRedRank.leftMargin = width * 110 / 480;
		lpTvRedRank.topMargin = width * 110 / 480;
		rlContent.addView(tvRedRank, lpTvRedRank);

		tvBlackRank = new TextView(mContext);
		tvBlackRank.setTypeface(Global.tf_Roboto);
		tvBlackRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
		tvBlackRank.setTextColor(Color.rgb(137, 137, 137));
		tvBlackRank.setSingleLine();
		tvBlackRank.setEllipsize(TruncateAt.END);
		LayoutParams lpTvBlackRank = new LayoutParams(width * 300 / 480, LayoutParams.WRAP_CONTENT);
		lpTvBlackRank.leftMargin = width * 110 / 480;
		lpTvBlackRank.topMargin = width * 230 / 480;
		rlContent.addView(tvBlackRank, lpTvBlackRank);

		tvRedScore = new TextView(mContext);
		tvRedScore.setTypeface(Global.tf_Roboto);
		tvRedScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
		tvRedScore.setTextColor(Color.rgb(137, 137, 137));
		tvRedScore.setSingleLine();
		tvRedScore.setEllipsize(TruncateAt.END);
		LayoutParams lpTvRedScore = new LayoutParams(width * 300 / 480, LayoutParams.WRAP_CONTENT);
		lpTvRedScore.leftMargin = width * 110 / 480;
		lpTvRedScore.topMargin = width * 130 / 480;
		rlContent.addView(tvRedScore, lpTvRedScore);

		tvBlackScore = new TextView(mContext);
		tvBlackScore.setTypeface(Global.tf_Roboto);
		tvBlackScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
		tvBlackScore.setTextColor(Color.rgb(137, 137, 137));
		tvBlackScore.setSingleLine();
		tvBlackScore.setEllipsize(TruncateAt.END);
		LayoutParams lpTvBlackScore = new LayoutParams(width * 300 / 480, LayoutParams.WRAP_CONTENT);
		lpTvBlackScore.leftMargin = width * 110 / 480;
		lpTvBlackScore.topMargin = width * 250 / 480;
		rlContent.addView(tvBlackScore, lpTvBlackScore);

		// khung sits behind the strip starting near 307 units, which holds the board preview on
		// the left and the description on the right.
		View khung = new View(mContext);
		khung.setBackgroundResource(R.drawable.match_info_rounded_rec);
		LayoutParams lpKhung = new LayoutParams(width * 380 / 480, width * 220 / 480);
		lpKhung.leftMargin = width * 15 / 480;
		lpKhung.topMargin = width * 307 / 480;
		rlContent.addView(khung, lpKhung);

		// default starting position
		int board[][] = new int[10][9];
		// Ten rows of nine columns, shown when the metadata supplies no board.
		board[0] = new int[] { 4, 6, 3, 2, 1, 2, 3, 6, 4 };
		board[1] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		board[2] = new int[] { 0, 5, 0, 0, 0, 0, 0, 5, 0 };
		board[3] = new int[] { 7, 0, 7, 0, 7, 0, 7, 0, 7 };
		board[4] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		board[5] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		board[6] = new int[] { 14, 0, 14, 0, 14, 0, 14, 0, 14 };
		board[7] = new int[] { 0, 12, 0, 0, 0, 0, 0, 12, 0 };
		board[8] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		board[9] = new int[] { 11, 13, 10, 9, 8, 9, 10, 13, 11 };

		// information
		String des = "";
		// Each visibility selects a description. Any other value leaves des empty.
		switch (pMatch.getVisibility()) {
		// These set the default description; MatchType 1 metadata replaces it below.
		case ChessCore.MATCH_VISIBILITY_PUBLIC:
			des = LanguageController.getValue("_T_DES_PUBLIC");
			break;
		case ChessCore.MATCH_VISIBILITY_FRIEND:
			des = LanguageController.getValue("_T_DES_FRIEND");
			break;
		case ChessCore.MATCH_VISIBILITY_PRIVATE:
			des = LanguageController.getValue("_T_DES_PRIVATE");
			break;
		case ChessCore.MATCH_VISIBILITY_AUTOMATCH:
			des = LanguageController.getValue("_T_DES_AUTO");
			break;
		default:
			break;
		}
		// Uses the same rectangle as the board view, so this fill shows behind the board drawing.
		View boardBg = new View(mContext);
		boardBg.setBackgroundColor(Color.rgb(240, 220, 167));
		LayoutParams lpBoardBg = new LayoutParams(width * 189 / 480, width * 210 / 480);
		lpBoardBg.leftMargin = width * 20 / 480;
		lpBoardBg.topMargin = width * 312 / 480;
		rlContent.addView(boardBg, lpBoardBg);

		// add chessboard
		final BoardView boardView = new BoardView(mContext, width * 189 / 480);
		LayoutParams lpBoardView = new LayoutParams(width * 189 / 480, width * 210 / 480);
		lpBoardView.leftMargin = width * 20 / 480;
		lpBoardView.topMargin = width * 312 / 480;
		rlContent.addView(boardView, lpBoardView);

		// add meta data for board.

		try {
			// The parse and each get throw JSONException on bad or missing data, and the catch
			// leaves board and des as they stood at that point. If MatchType is 1 but MatchDes is
			// missing, the board is already replaced while the description stays the visibility
			// text.
			JSONObject jsData = new JSONObject(pMatch.getMetaData());
			// Type 1 replaces both the board and the description, adding the host message; type 2
			// replaces only the board; any other type keeps the defaults.
			if (jsData.getInt("MatchType") == 1) {
				board = ChessCommon.convertStringtoDesk(jsData.getString("MatchBoard"));
				des = LanguageController.getValue("_T_POSTURE_INFO_DES") + "\n" + LanguageController.getValue("_T_POSTURE_HOST_MESS") + ": " + "\n  -" + jsData.getString("MatchDes");
			} else if (jsData.getInt("MatchType") == 2) {
				board = ChessCommon.convertStringtoDesk(jsData.getString("MatchBoard"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs whatever happened in the try block, with either the default board or the parsed
		// one.
		boardView.display(board);

		// description text
		ScrollView scrlDes = new ScrollView(mContext);
		// Starts at 220 units, just right of the board slot, which ends at 20 + 189 = 209. It
		// scrolls when the description is taller than 210 units.
		LayoutParams lpScrlDes = new LayoutParams(width * 170 / 480, width * 210 / 480);
		lpScrlDes.leftMargin = width * 220 / 480;
		lpScrlDes.topMargin = width * 312 / 480;
		rlContent.addView(scrlDes, lpScrlDes);

		TextView tvDes = new TextView(mContext);
		tvDes.setTextColor(Color.rgb(153, 153, 153));
		tvDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 14 / 480);
		tvDes.setText(des);
		scrlDes.addView(tvDes);
	}

	/**
	 * Fills each player's block by team id: 0 is red, 1 is black, and any other id is ignored. A
	 * player with a cached Friend is shown at once. Otherwise a background task queries by user
	 * id, and onPostExecute passes the result to updatePlayer on the UI thread. If two players
	 * share a team, whichever is applied last fills the block.
	 */
	@SuppressLint("NewApi")
	private void updateUI() {
		// fill in player info, querying the server when not cached
		for (Player player : pMatch.getAlPlayer()) {
			if (stopUpdate)
				break;

			switch (player.getTeamId()) {
			case 0:// redside
				if (player.getFriend() != null) {
					updatePlayer(player.getFriend(), 0);
				} else {
					AsyncTask<Integer, Void, Friend> task = new AsyncTask<Integer, Void, Friend>() {
						@Override
						protected Friend doInBackground(Integer... p) {
							if (stopUpdate)
								return null;
							return ChessCore.QueryFriendInfo(p[0]);
						}

						@Override
						protected void onPostExecute(Friend friend) {
							updatePlayer(friend, 0);
						};
					};
					// From Honeycomb on, plain execute uses a serial executor, so the thread pool
					// lets both players' queries run at the same time.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, player.getUserId());
					} else {
						task.execute(player.getUserId());
					}
				}
				break;
			case 1:// blackside
				if (player.getFriend() != null) {
					updatePlayer(player.getFriend(), 1);
				} else {
					AsyncTask<Integer, Void, Friend> task = new AsyncTask<Integer, Void, Friend>() {
						@Override
						protected Friend doInBackground(Integer... p) {
							if (stopUpdate)
								return null;
							return ChessCore.QueryFriendInfo(p[0]);
						}

						@Override
						protected void onPostExecute(Friend friend) {
							updatePlayer(friend, 1);
						};
					};
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, player.getUserId());
					} else {
						task.execute(player.getUserId());
					}
				}
				break;
			}
		}
	}

	/**
	 * Writes one Friend into the red (0) or black (1) views. A null friend, as when stopUpdate cut
	 * the query short, leaves the block unchanged, and other team values do nothing.
	 */
	private void updatePlayer(final Friend friend, int team) {
		if (friend == null)
			return;
		switch (team) {
		case 0:// redside
			// Account type 1 builds the picture URL from getFacebookId, while other accounts use
			// getSzAvatar. The score-based default avatar is passed as the helper's default
			// drawable.
			UrlImageViewHelper.setUrlDrawable(ivRedAvatar, friend.getAccountType() == 1 ? "http://graph.facebook.com/" + friend.getFacebookId() + "/picture?type=large" : friend.getSzAvatar(), ChessCommon.getDefaultAvatar(friend.getScore()));
			tvRedName.setText(friend.getNickname());
			tvRedScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + friend.getScore());
			// The rank key is one below the level, so a getLevel result of 3 looks up
			// _T_NEWGAME_LEVEL2.
			tvRedRank.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": " + LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(friend.getScore()) - 1)));
			break;
		case 1:// blackside
			UrlImageViewHelper.setUrlDrawable(ivBlackAvatar, friend.getAccountType() == 1 ? "http://graph.facebook.com/" + friend.getFacebookId() + "/picture?type=large" : friend.getSzAvatar(), ChessCommon.getDefaultAvatar(friend.getScore()));
			tvBlackName.setText(friend.getNickname());
			tvBlackScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + friend.getScore());
			tvBlackRank.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": " + LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(friend.getScore()) - 1)));
			break;
		}
	}

	/**
	 * Centers the popup over the parent's window; player blocks still waiting on queries fill in
	 * after it appears.
	 */
	public void show() {
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
