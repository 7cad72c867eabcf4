/*
 * Builds and drives the automatch waiting screen: two player panels, a countdown, a start button
 * and a cancel/reject button, all sized from the given width. Server events arrive through
 * updateRoomInfo. That method may accept, re-queue or arm the countdown, then calls
 * updateUIAutomatchRoom to reload the match from ChessCore and fill the panels. The button
 * handlers, the timer callbacks and the event handler share matchRole, started and needCancel:
 * matchRole decides whether this client may start, started limits the start request to one
 * success, and needCancel picks which core call the cancel button makes. pMatch is set only by
 * updateUIAutomatchRoom, so that must run before anything reads it.
 */
package com.synerex.online;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.CustomTimer;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.Timer;

/**
 * A RelativeLayout whose children are all created in the constructor; width drives every size and
 * margin, scaled against a 480-unit design width.
 */
public class AutoMatchWaitingRoom extends RelativeLayout{
	private Context mContext;
	private int width, height;
	/**
	 * Receives the exit notice and the start request; the code treats a return of 0 from
	 * autoStartMatch as success.
	 */
	private AutoMatchDelegate delegate;
	
	/**
	 * Latest snapshot from ChessCore.GetMatchInfo; null until updateUIAutomatchRoom first runs,
	 * and the start paths, getMatchId, isSlotOccupied and startTimer all read it.
	 */
	private MatchInfo pMatch;
	private TextView title, btnStart;
	private ImageView ivChuPhong, ivPlayer, ivPoster;
	private TextView tvChuPhong, tvPlayer, tvTime;
	private ProgressBar progressBar;
	public TextView getTvInfo() {
		return tvInfo;
	}
	private TextView tvMasterScore, tvPlayerScore;
	private TextView tvMasterRanking, tvPlayerRanking;
	private TextView tvInfo;
	private Button btnReject;
	/**
	 * Callbacks to the host: onClickBackWaitAuto gets the needCancel value at exit (0, 1 or 2),
	 * and autoStartMatch gets the match id.
	 */
	public interface AutoMatchDelegate{
		void onClickBackWaitAuto(int cancelType);
		int autoStartMatch(int matchId);
	}
	/**
	 * Match role of the local user: 0 can start the match,
	 * -1 when not seated, 2 before any role is known.
	 */
	private int matchRole = 2;
	/**
	 * Set once autoStartMatch returns 0, so neither the start button nor the countdown asks again;
	 * rejectMatch clears it for the next match.
	 */
	private boolean started = false;
	/**
	 * Countdown driver; the cancel handler, the destroyed-match branch and rejectMatch cancel it,
	 * and startTimer replaces it each time a match is ready.
	 */
	private CustomTimer timer;
		
	public AutoMatchWaitingRoom(Context context, int width, int height, AutoMatchDelegate delegate){
		super(context);
		mContext = context;
		this.height = height;
		this.width = width;
		this.delegate = delegate;
		setupUI();
	}
	
	private void setupUI(){
		setBackgroundResource(R.drawable.wait_bg);
		
		View viewTitleHeader = new View(mContext);
		viewTitleHeader.setBackgroundResource(R.drawable.default_header);
		// Header height keeps the 480:64 ratio, e.g. width 720 gives 720 * 64 / 480 = 96 px.
		LayoutParams lpTitleHeader = new LayoutParams(width, width * 64 / 480);
		addView(viewTitleHeader, lpTitleHeader);
		
		title = new AutoScaleTextView(mContext, width / 12);
		title.setTextColor(Color.rgb(254, 219, 101));
        title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
        title.setTypeface(Global.tf_miriad_bold);
        title.setText("AutoMatch Waiting Room");
        title.setGravity(Gravity.CENTER);
        LayoutParams lpTitle = new LayoutParams(width / 2, width * 64 / 480);
        lpTitle.leftMargin = width / 4;
        addView(title, lpTitle);
        
        btnStart = new AutoScaleTextView(mContext, width * 32 / 480);
		btnStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the role-0 player may start, and only while no start has succeeded; a
				// non-zero delegate result leaves started false, so a later click or the countdown
				// can retry.
				if (matchRole == 0 && !started)
					if (delegate.autoStartMatch(pMatch.getMatchId()) == 0)
						started = true;
			}
		});
		btnStart.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
		btnStart.setText(LanguageController.getValue("_T_COMMON_BTN_PLAY"));
		btnStart.setTextColor(Color.rgb(254, 219, 101));
		btnStart.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnStart.setTypeface(Global.tf_miriad_bold);
		btnStart.setGravity(Gravity.CENTER);
		LayoutParams lpBtnStart = new LayoutParams(width / 5, width * 48 / 480);
		// Right-aligns the button with a gap of width/40; at width 480 that is 480 - 96 - 12 =
		// 372.
		lpBtnStart.leftMargin = width - width / 5 - width / 40;
		lpBtnStart.topMargin = width * 8 / 480;
		addView(btnStart, lpBtnStart);
		// Hidden until updateUIAutomatchRoom finds that the local user has matchRole 0.
		btnStart.setVisibility(View.GONE);
		
		RelativeLayout redBg = new RelativeLayout(mContext);
		redBg.setBackgroundResource(R.drawable.wait_vs_bg);
		LayoutParams lpRedBg = new LayoutParams(width * 440 / 480, width * 140 / 480);
		lpRedBg.leftMargin = width * 20 / 480;
		lpRedBg.topMargin = width * 84 / 480;
		addView(redBg, lpRedBg);
		
		ivPoster = new ImageView(mContext);
		ivPoster.setBackgroundResource(R.drawable.vs_wait);
		LayoutParams lpPoster = new LayoutParams(width * 90 / 480, width * 60 / 480);
		lpPoster.addRule(CENTER_HORIZONTAL);
		lpPoster.topMargin = width * 239 / 480;
		addView(ivPoster, lpPoster);
		// Shown in place of the spinner and the countdown once the countdown passes zero.
		ivPoster.setVisibility(View.GONE);
		
		RelativeLayout blackBg = new RelativeLayout(mContext);
		blackBg.setBackgroundResource(R.drawable.wait_vs_bg);
		LayoutParams lpBlackBg = new LayoutParams(width * 440 / 480, width * 140 / 480);
		lpBlackBg.leftMargin = width * 20 / 480;
		lpBlackBg.topMargin = width * 314 / 480;
		addView(blackBg, lpBlackBg);
		
		progressBar = new ProgressBar(mContext);
		progressBar.setBackgroundResource(R.xml.progress);
		LayoutParams lpProgressBar = new LayoutParams(width * 90 / 480, width * 90 / 480);
		lpProgressBar.addRule(CENTER_HORIZONTAL);
		// Same 90-unit box and top margin as tvTime below, so the countdown number sits over the
		// spinner.
		lpProgressBar.topMargin = width * 224 / 480;
		addView(progressBar, lpProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		ivChuPhong = new ImageView(mContext);
		ivChuPhong.setBackgroundResource(R.drawable.default_bg_avatar);
		ivChuPhong.setPadding(width * 5 / 480, width * 5 / 480, width * 5 / 480, width * 5 / 480);
		// Starts with the local account's own avatar: account type 1 builds a profile-picture URL
		// from the account id, any other type uses the stored avatar address, and a score-based
		// default is the fallback image.
		UrlImageViewHelper.setUrlDrawable(ivChuPhong, ChessCore.GetClientContextAccountType() == 1 ?
				"http://graph.facebook.com/" + ChessCore.GetClientContextSzId() + "/picture?type=large":
				ChessCore.GetClientContextSzAvatar(), ChessCommon.getDefaultAvatar(ChessCore.GetClientContextScore()));
		LayoutParams lpIvChuPhong = new LayoutParams(width * 100 / 480, width * 100 / 480);
		lpIvChuPhong.leftMargin = width * 20 / 480;
		lpIvChuPhong.topMargin = width * 15 / 480;
		redBg.addView(ivChuPhong, lpIvChuPhong);
		
		ivPlayer = new ImageView(mContext);
		ivPlayer.setBackgroundResource(R.drawable.default_bg_avatar);
		ivPlayer.setPadding(width * 5 / 480, width * 5 / 480, width * 5 / 480, width * 5 / 480);
		LayoutParams lpIvPlayer = new LayoutParams(width * 100 / 480, width * 100 / 480);
		lpIvPlayer.addRule(ALIGN_PARENT_RIGHT);
		lpIvPlayer.rightMargin = width * 20 / 480;
		lpIvPlayer.topMargin = width * 15 / 480;
		blackBg.addView(ivPlayer, lpIvPlayer);
		
		tvChuPhong = new TextView(mContext);
		tvChuPhong.setSingleLine();
		tvChuPhong.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME") + ": " + ChessCore.GetClientContextNickName());
		tvChuPhong.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvChuPhong.setTypeface(Global.tf_Roboto);
		tvChuPhong.setEllipsize(TextUtils.TruncateAt.END);
		tvChuPhong.setTextColor(Color.BLACK);
		LayoutParams lpTvChuPhong = new LayoutParams(width * 250 / 480, LayoutParams.WRAP_CONTENT);
		lpTvChuPhong.leftMargin = width * 140 / 480;
		lpTvChuPhong.topMargin = width * 15 / 480;
		redBg.addView(tvChuPhong, lpTvChuPhong);
		
		tvPlayer = new TextView(mContext);
		tvPlayer.setSingleLine();
		tvPlayer.setText(LanguageController.getValue("_T_AUTOMATCH_WAIT") + "...");
		tvPlayer.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvPlayer.setTypeface(Global.tf_Roboto);
		tvPlayer.setEllipsize(TextUtils.TruncateAt.END);
		tvPlayer.setTextColor(Color.BLACK);
		LayoutParams lpTvPlayer = new LayoutParams(width * 250 / 480, LayoutParams.WRAP_CONTENT);
		lpTvPlayer.addRule(ALIGN_PARENT_RIGHT);
		lpTvPlayer.rightMargin = width * 140 / 480;
		lpTvPlayer.topMargin = width * 15 / 480;
		blackBg.addView(tvPlayer, lpTvPlayer);
		
		tvMasterRanking = new TextView(mContext);
		tvMasterRanking.setTypeface(Global.tf_miriad);
		tvMasterRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvMasterRanking.setTextColor(Color.BLACK);
		// The level text key uses the level minus one, so a score at level 3 reads the key ending
		// in 2.
		tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": " + LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(ChessCore.GetClientContextScore()) - 1)));
		LayoutParams lpMasterRanking = new LayoutParams(width * 250 / 480, LayoutParams.WRAP_CONTENT);
		lpMasterRanking.leftMargin = width * 140 / 480;
		lpMasterRanking.topMargin = width * 45 / 480;
		redBg.addView(tvMasterRanking, lpMasterRanking);
		
		tvPlayerRanking = new TextView(mContext);
		tvPlayerRanking.setTypeface(Global.tf_miriad);
		tvPlayerRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvPlayerRanking.setTextColor(Color.BLACK);
		LayoutParams lpTvPlayerRanking = new LayoutParams(width * 250 / 480, LayoutParams.WRAP_CONTENT);
		lpTvPlayerRanking.addRule(ALIGN_PARENT_RIGHT);
		lpTvPlayerRanking.rightMargin = width * 140 / 480;
		lpTvPlayerRanking.topMargin = width * 45 / 480;
		blackBg.addView(tvPlayerRanking, lpTvPlayerRanking);
		
		tvMasterScore = new TextView(mContext);
		tvMasterScore.setTypeface(Global.tf_miriad);
		tvMasterScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvMasterScore.setTextColor(Color.BLACK);
		tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + ChessCore.GetClientContextScore());
		LayoutParams lpTvMasterScore = new LayoutParams(width * 250 / 480, LayoutParams.WRAP_CONTENT);
		lpTvMasterScore.leftMargin = width * 140 / 480;
		lpTvMasterScore.topMargin = width * 75 / 480;
		redBg.addView(tvMasterScore, lpTvMasterScore);
		
		tvPlayerScore = new TextView(mContext);
		tvPlayerScore.setTypeface(Global.tf_miriad);
		tvPlayerScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvPlayerScore.setTextColor(Color.BLACK);
		LayoutParams lpTvPlayerScore = new LayoutParams(width * 250 / 480, LayoutParams.WRAP_CONTENT);
		lpTvPlayerScore.addRule(ALIGN_PARENT_RIGHT);
		lpTvPlayerScore.rightMargin = width * 140 / 480;
		lpTvPlayerScore.topMargin = width * 75 / 480;
		blackBg.addView(tvPlayerScore, lpTvPlayerScore);
		
		btnReject = new AutoScaleTextView(mContext, width * 32 / 480);
		btnReject.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
		btnReject.setText(LanguageController.getValue("_T_COMMON_BTN_CANCEL"));
		btnReject.setTextColor(Color.rgb(254, 219, 101));
		btnReject.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnReject.setTypeface(Global.tf_miriad_bold);
		btnReject.setGravity(Gravity.CENTER);
		LayoutParams lpBtnReject = new LayoutParams(width / 5, width * 48 / 480);
		lpBtnReject.addRule(CENTER_HORIZONTAL);
		// Top margin equals width, e.g. 480 at width 480, which puts the button below the lower
		// panel ending at 314 + 140 = 454.
		lpBtnReject.topMargin = width * 480 / 480;
		addView(btnReject, lpBtnReject);
		btnReject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the countdown first so its callback cannot auto-start a match the user is
				// leaving.
				timer.cancel();
				int ret = 0;
				// needCancel chooses the core call: 0 withdraws the search, 1 rejects a found
				// match, and 2 makes no call and leaves ret at 0.
				switch (needCancel) {
				case 0:
					ret = ChessCore.CancelAutomatch();
					break;
				case 1:
					ret = ChessCore.RejectAutoMatch(); 
					break;
				default:
					break;
				}
				// On success nothing remains to cancel; on failure needCancel keeps 0 or 1, and
				// that value is what the delegate receives.
				if (ret == 0) {
					needCancel = 2;
				}
				delegate.onClickBackWaitAuto(needCancel);
			}
		});
		
		tvTime = new TextView(mContext);
		tvTime.setTypeface(Global.tf_miriad_bold);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 40 / 480);
		tvTime.setTextColor(Color.BLACK);
		tvTime.setGravity(Gravity.CENTER);
		LayoutParams lpTvTime = new LayoutParams(width * 90 / 480, width * 90 / 480);
		lpTvTime.addRule(CENTER_HORIZONTAL);
		lpTvTime.topMargin = width * 224 / 480;
		addView(tvTime, lpTvTime);
		
		// Same countdown as startTimer builds; no start() call follows here, and startTimer
		// cancels and replaces this instance when a match is ready.
		timer = new CustomTimer(0, 1000, "AutoMatch Timer") {
			
			@Override
			public void onUpdateTimer(Timer runningTimer, long totalTime) {
				// post runs the body on the view's UI thread, since views may only be changed
				// there.
				post(new Runnable() {
					public void run() {
						// totalTime is a long, so the division truncates: 3500 shows 7, and
						// anything from 10000 up shows 0.
						tvTime.setText(10 - totalTime / 1000 > 0? "" + (10 - totalTime / 1000): "0");
						// True only once totalTime/1000 reaches 11, i.e. totalTime of 11000 or
						// more, so 0 stays on screen for a full second before the switch.
						if (10 - totalTime / 1000 < 0){
							if (matchRole == 0 && !started){
								if (delegate.autoStartMatch(pMatch.getMatchId()) == 0)
									started = true;
							}
							progressBar.setVisibility(View.GONE);
							tvTime.setVisibility(View.GONE);
							ivPoster.setVisibility(View.VISIBLE);
							// Cancels on the first expiry so the auto-start attempt and the view
							// switch happen once.
							runningTimer.cancel();
						}
					}
				});
			}
		};
	}
	
	/**
	 * Handles server event iType and then, unless a branch returns early or the accept call fails,
	 * refreshes the screen from the core's copy of the match; the pMatch parameter is only read
	 * here for its mode, while the field is set by the refresh.
	 */
	public void updateRoomInfo(MatchInfo pMatch, int iType){
		int ret = 0;
		Log.i("Auto Match Waiting Room", "Update Room Info:"+pMatch.getbMode());
		switch(iType){
		case 2:
			Toast.makeText(mContext, "Receive automatch accept!", Toast.LENGTH_SHORT).show();
			break;
		case 5: //match destroyed
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_AUTOMATCHDESTROYED"), Toast.LENGTH_SHORT).show();
			// Re-queues in the same mode; on 0 the screen goes back to a fresh wait with
			// needCancel 0, so cancel withdraws the new search, otherwise needCancel becomes 2 and
			// the host is told to leave.
			if (ChessCore.AutoMatch(2, pMatch.getbMode()) == 0){
				needCancel = 0;
				rejectMatch();
			} else{
				needCancel = 2;
				delegate.onClickBackWaitAuto(2);
			}
			// Returns before the refresh below, so the panels keep whatever rejectMatch set or the
			// host does next.
			timer.cancel();
			return;
		case 1:
			// Accepts only while still searching; once a match is ready or nothing is left to
			// cancel, the event is dropped with no refresh, and a non-zero accept result also
			// skips the refresh.
			if (needCancel == 0)
				ret = ChessCore.AcceptAutoMatch();
			else
				return;
			break;
		case 3:
			Toast.makeText(mContext, "Receive automatch reject!", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(mContext, LanguageController.getValue("_T_AUTOMATCH_READY"), Toast.LENGTH_SHORT).show();
			// From here the cancel button rejects the found match instead of withdrawing the
			// search, and its label changes to match.
			needCancel = 1;
			btnReject.setText(LanguageController.getValue("_T_COMMON_BTN_REJECT"));
			// startTimer names its timer from the pMatch field, which at this point holds whatever
			// the last refresh loaded, since the refresh for this event runs after it.
			startTimer();
			Global.PlaySound_Move(R.raw.notify, mContext);
			break;
		default:
			break;
		}
		
		// ret is non-zero only when AcceptAutoMatch failed in case 1; all other surviving branches
		// refresh.
		if(ret == 0)
			updateUIAutomatchRoom(pMatch.getMatchId());
		
	}
	/**
	 * Reads the field, so it needs a prior updateUIAutomatchRoom.
	 */
	public int getMatchId(){
		return pMatch.getMatchId();
	}
	public int getMatchRole() {
		return matchRole;
	}
	/**
	 * True when some other user already sits in team iTeamId; the caller's own entry is skipped.
	 * E.g. with team 1 holding only user 7, (1, 7) gives false and (1, 8) gives true; an empty
	 * player list gives false.
	 */
	public boolean isSlotOccupied(int iTeamId, int iUserId){
		for (int i = 0; i < pMatch.getAlPlayer().size(); i++)
			if (pMatch.getAlPlayer().get(i).getTeamId() == iTeamId && pMatch.getAlPlayer().get(i).getUserId() != iUserId){
				return true;
			}
		return false;
	}
	public int getNeedCancel() {
		return needCancel;
	}
	/**
	 * 0: cancel the automatch
	 * 1: reject the found match
	 * 2: nothing left to cancel
	 */
	private int needCancel = 0;
	
	/**
	 * Puts the screen back into the searching state with only the local user shown: role unknown,
	 * start cleared, countdown stopped and the lower panel emptied.
	 */
	private void rejectMatch(){
		matchRole = 2;
		started = false;
		tvTime.setVisibility(View.GONE);
		timer.cancel();
		UrlImageViewHelper.setUrlDrawable(ivChuPhong, ChessCore.GetClientContextAccountType() == 1 ?
				"http://graph.facebook.com/" + ChessCore.GetClientContextSzId() + "/picture?type=large":
				ChessCore.GetClientContextSzAvatar(), ChessCommon.getDefaultAvatar(ChessCore.GetClientContextScore()));
		// Clears the opponent's avatar image; the panel background set in setupUI stays.
		ivPlayer.setImageDrawable(null);
		tvChuPhong.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME") + ": " + ChessCore.GetClientContextNickName());
		tvPlayer.setText(LanguageController.getValue("_T_AUTOMATCH_WAIT") + "...");
		tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + ChessCore.GetClientContextScore());
		tvPlayerScore.setText("");
		tvPlayerRanking.setText("");
		tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": " + LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(ChessCore.GetClientContextScore()) - 1)));
		btnStart.setVisibility(View.GONE);
		btnReject.setText(LanguageController.getValue("_T_COMMON_BTN_CANCEL"));
	}
	
	/**
	 * Restarts the 10-second countdown for the current match; cancelling the old timer first keeps
	 * two timers from ticking against the same views.
	 */
	private void startTimer(){
		if (timer != null) timer.cancel();
		timer = new CustomTimer(0, 1000, "AutoMatch Timer: " + pMatch.getMatchId()) {
			
			@Override
			public void onUpdateTimer(Timer runningTimer, long totalTime) {
				post(new Runnable() {
					public void run() {
						// Same display rule as the setupUI timer: 10 minus the whole seconds,
						// floored at 0.
						tvTime.setText(10 - totalTime / 1000 > 0? "" + (10 - totalTime / 1000): "0");
						if (10 - totalTime / 1000 < 0){
							if (matchRole == 0 && !started){
								if (delegate.autoStartMatch(pMatch.getMatchId()) == 0)
									started = true;
							}
							progressBar.setVisibility(View.GONE);
							tvTime.setVisibility(View.GONE);
							ivPoster.setVisibility(View.VISIBLE);
							runningTimer.cancel();
						}
					}
				});
			}
		};
		// Unlike the instance built in setupUI, this one is started explicitly.
		timer.start();
	}
	
	/**
	 * Reloads the match by id and redraws both panels: team 0 fills the upper panel, team 1 the
	 * lower, and players in any other team only affect matchRole and the info fetch.
	 */
	public void updateUIAutomatchRoom(final int iMatchId){
		pMatch = ChessCore.GetMatchInfo(iMatchId);
		boolean red = false, black = false;
		boolean willGetInfo = false;
		
		// The title follows the match mode; any other mode keeps the previous title.
		switch (pMatch.getbMode()) {
		case ChessCore.NORMAL:
			title.setText("AutoMatch Waiting Room");
			break;
		case ChessCore.COUP:
			title.setText("AutoMatch Cờ Úp Waiting Room");
			break;

		default:
			break;
		}
		
		// matchRole changes only when the local user appears in the list, so otherwise it keeps
		// its earlier value.
		for (Player player:pMatch.getAlPlayer()){
			switch (player.getTeamId()) {
			case 0:
				red = true;

				// Only roles 0 and 1 fill the panel, but a team-0 player with any role still marks
				// the upper side as present.
				if (player.getMatchRole() == 0 || player.getMatchRole() == 1){
					if (player.getUserId() == ChessCore.GetClientContextIUserID()){
						matchRole = player.getMatchRole();
					}
					
					// With friend details the panel shows avatar, nickname, score and level;
					// without them it shows the real nickname with ? placeholders and asks for a
					// background fetch.
					if (player.getFriend() != null) {
						UrlImageViewHelper.setUrlDrawable(ivChuPhong, player.getFriend().getAccountType() == 1 ?
								"http://graph.facebook.com/" + player.getFriend().getFacebookId() + "/picture?type=large":
								player.getFriend().getSzAvatar(), ChessCommon.getDefaultAvatar(player.getFriend().getScore()));
						tvChuPhong.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME") + ": " + player.getFriend().getNickname());
						tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + player.getFriend().getScore());
						tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": " + LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(player.getFriend().getScore()) - 1)));
					} else {
						ivChuPhong.setImageDrawable(null);
						tvChuPhong.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME") + ": " + player.getRealNickName());
						tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": ?");
						tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": ?");
						willGetInfo = true;
					}
				}
				break;
				
			case 1:
				black = true;
				// Mirror of the team-0 branch for the lower panel, again marking the side present
				// whatever the role.
				if (player.getMatchRole() == 0 || player.getMatchRole() == 1){
					if (player.getUserId() == ChessCore.GetClientContextIUserID()){
						matchRole = player.getMatchRole();
					}
					
					if (player.getFriend() != null) {
						UrlImageViewHelper.setUrlDrawable(ivPlayer, player.getFriend().getAccountType() == 1 ?
								"http://graph.facebook.com/" + player.getFriend().getFacebookId() + "/picture?type=large":
								player.getFriend().getSzAvatar(), ChessCommon.getDefaultAvatar(player.getFriend().getScore()));
						tvPlayer.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME") + ": " + player.getFriend().getNickname());
						tvPlayerScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + player.getFriend().getScore());
						tvPlayerRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": " + LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(player.getFriend().getScore()) - 1)));
					} else {
						ivPlayer.setImageDrawable(null);
						tvPlayer.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME") + ": " + player.getRealNickName());
						tvPlayerScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": ?");
						tvPlayerRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": ?");
						willGetInfo = true;
					}
					
				}
				
				break;			
			default:
				// A local user outside teams 0 and 1 gets role -1, which hides the start button
				// and blocks both start paths.
				if (player.getUserId() == ChessCore.GetClientContextIUserID()){
					matchRole = -1;
				}
				if (player.getFriend() == null)
					willGetInfo = true;
				break;
			}
		}
		
		// Any role other than 0, including the unknown value 2, hides the start button.
		if (matchRole == 0){
			btnStart.setVisibility(View.VISIBLE);
		} else 
			btnStart.setVisibility(View.GONE);
		
		// The countdown number shows only when both teams are present; the spinner stays visible
		// either way and the poster stays hidden until the countdown expires.
		if (red && black){
			progressBar.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.VISIBLE);
			ivPoster.setVisibility(View.GONE);
		}
		else {
			progressBar.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.GONE);
			ivPoster.setVisibility(View.GONE);
		}
		
		// The fetch runs on its own thread, off the UI thread; each refresh that finds missing
		// details starts a new one.
		if (willGetInfo)
			new Thread(new Runnable() {
				@Override
				public void run() {
					ChessCore.UpdateFriendInfoForMatch(iMatchId);
				}
			}, "AutoMatchWaitRoom Update FriendInfo").start();
	}
	
	/**
	 * Routes through the cancel button's handler, so this path stops the timer and cancels,
	 * rejects or just leaves under the same needCancel rules.
	 */
	public void back(){
		btnReject.performClick();
	}
}
