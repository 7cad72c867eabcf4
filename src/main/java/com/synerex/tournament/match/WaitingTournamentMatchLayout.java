/*
 * Builds a waiting-room screen for one tournament pairing and keeps its two player cards in step
 * with match events. The constructor looks at the tournament record's match id and at the core's
 * copy of that match. It then either creates a new match or joins the existing one, each on a
 * background task behind a non-cancelable spinner. setupUI builds the views, and
 * updateTournamentMatchInfo fills the card for the seat the signed-in user holds in the record.
 * The leave and joined handlers, and a successful joining request, all end in updateRoomInfo,
 * which redraws both cards from ChessCore; the Back and Play buttons report to the delegate.
 */
package com.synerex.tournament.match;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * A RelativeLayout whose fields are filled by the constructor and setupUI before any handler can
 * run, since the handlers write into the views that setupUI creates.
 */
public class WaitingTournamentMatchLayout extends RelativeLayout{
	private Context mContext;
	/**
	 * Callbacks the host supplies; every call site checks the delegate for null first, so passing
	 * null only disables the buttons.
	 */
	public interface IChessWaitingTournamentMatch{
		public void onClickBackWaitingTournamentMatchLayout();
		/**
		 * Receives mi's match id at click time, which is the id the creation task wrote into mi
		 * once that task ran.
		 */
		public void onStartTournamentMatch(int matchId);
	}
	private IChessWaitingTournamentMatch delegate;
	/**
	 * Set only by updateRoomInfo when the signed-in user appears in the match; it stays 0 until
	 * then, and becomes -1 if the user sits in a team other than 0 or 1.
	 */
	int matchRole;
	int matchTeam;
	/**
	 * Shared with the background tasks: createMatchForTournament overwrites its match id, and
	 * getMatchId and the Play button read it later.
	 */
	private TournamentMatchInfo mi;
	
	/**
	 * The ChuPhong and Master views form the upper card, filled for team 0 or the record's red
	 * user; the Player views form the lower card, filled for team 1 or the black user.
	 */
	private ImageView ivChuPhong;
	private ImageView ivPlayer;
	private TextView tvChuPhong;
	private TextView tvPlayer;
	private TextView tvMasterScore;
	private TextView tvPlayerScore;
	private TextView tvMasterRanking;
	private TextView tvPlayerRanking;
	
	public WaitingTournamentMatchLayout(Context context, final TournamentMatchInfo mi, IChessWaitingTournamentMatch delegate) {
		super(context);
		mContext = context;
		this.mi = mi;
		this.delegate = delegate;
		
		// A match id of 0 in the tournament record means no match exists yet, so one is created.
		if(mi.getMatchId() == 0)
			createMatchForTournament();
		else{
			MatchInfo pMatch = ChessCore.GetMatchInfo(mi.getMatchId());
			// The record points at a match, but the core reports a non-positive id or state 3 for
			// it, so a replacement is created instead of joining.
			if(pMatch.getMatchId() <= 0 || pMatch.getMatchState() == 3)
				createMatchForTournament();
			else
				joinMatchForTournament();
		}
		
		// Both tasks run asynchronously, so the views are built at once; setupUI must come before
		// updateTournamentMatchInfo because the latter writes into the views it creates.
		setupUI();
		updateTournamentMatchInfo(mi);
	}
	
	private void joinMatchForTournament(){
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		
		// The spinner is shown in onPreExecute and dismissed in onPostExecute, both on the UI
		// thread; the result code is only logged.
		new AsyncTask<Object,Void,Integer>(){
			@Override
			protected void onPreExecute() {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setMessage("Request join match for the tournament...");
		        progressDialog.setCancelable(false); 
		        progressDialog.show();
			}
			@Override
			protected Integer doInBackground(Object... params) {
				MatchInfo pMatch = ChessCore.GetMatchInfo(mi.getMatchId());
				Log.i("Waiting Tournament Match Layout","Join Match For Tournament: " + pMatch.getMatchId());
				
				// Join through the match master, falling back to user 1
				int iUserId = 1;
				// Keeps the last player with match role 0. For example, players [user 7 role 1,
				// user 12 role 0] give 12; with no role-0 player the id stays 1.
				for(int i = 0;i < pMatch.getAlPlayer().size();i++){
					if(pMatch.getAlPlayer().get(i).getMatchRole() == 0)
						iUserId = pMatch.getAlPlayer().get(i).getUserId();
				}
				
				short teamId;
				// Maps the user's seat in the tournament record to a team id: the red user asks
				// for 1, the black user for 2, and anyone else for 3.
				if(mi.getRedUserId() == ChessCore.GetClientContextIUserID())
					teamId = 1;
				else if(mi.getBlackUserId() == ChessCore.GetClientContextIUserID())
					teamId = 2;
				else
					teamId = 3;
				// The join result code is handed to onPostExecute, where 0 is logged as success.
				return ChessCore.RequestJoiningMatch(iUserId, pMatch.getMatchId(), teamId, "");
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();
				if (result == 0) {
					Log.i("Waiting Tournament Match Layout", "Request join tournament match success: "+ mi.getMatchId() +"!");
				} else {
					Log.i("Waiting Tournament Match Layout", "Request join tournament match failed!" + mi.getMatchId());
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	private void createMatchForTournament(){
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		
		new AsyncTask<Object,Void,Integer>(){
			@Override
			protected void onPreExecute() {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setMessage("Create Match for the tournament...");
		        progressDialog.setCancelable(false); 
		        progressDialog.show();
			}
			@Override
			protected Integer doInBackground(Object... params) {
				MatchInfo matchInfo = new MatchInfo();
				// matchInfo is filled in by the call, and mi takes its id whether or not ret
				// reports success.
				int ret = ChessCore.RequestCreateMatch("Tournament", ChessCore.NORMAL, "Team A", 1, matchInfo);
				mi.setMatchId(matchInfo.getMatchId());
				
				// Update Match Id
				String url = "http://tournament.example/gamecenter/ChineseChess/Tournament/update_tournament_match_match_id.php?TournamentMatchId=" + mi.getTournamentMatchId() + "&MatchId=" + matchInfo.getMatchId();
				// Reports the new match id to the tournament server with a GET, with spaces in the
				// URL replaced by %20; the reply is read byte by byte and only logged.
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url.replaceAll(" ", "%20"));
				try {
					HttpResponse response = httpclient.execute(httpget);
					InputStream is = response.getEntity().getContent();
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(20);
			 
					int current = 0;
			        while ((current = bis.read()) != -1) {
			        	baf.append((byte) current);
			        }
			        String text = new String(baf.toByteArray());
			        Log.i("Get Tournament Match List Layout", "Message: " + text);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result reflects only RequestCreateMatch, not whether the server update
				// worked.
				return ret;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();
				if (result == 0) {
					Log.i("Waiting Tournament Match Layout", "Create a match for tournament success: "+ mi.getMatchId() +"!");
				} else {
					Log.i("Waiting Tournament Match Layout", "Create a match for tournament failed!");
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	private void setupUI(){
		this.setBackgroundResource(R.drawable.wait_bg);
		
		View header = new View(mContext);
		header.setBackgroundResource(R.drawable.default_header);
		// Sizes scale from a 480-unit-wide design. With screenWidth 720, the header is 720*64/480
		// = 96 pixels tall.
		LayoutParams lp = new LayoutParams(Global.screenWidth, Global.screenWidth*64/480);
		addView(header,lp);
		
		AutoScaleTextView tvHeader = new AutoScaleTextView(mContext,Global.screenWidth/12);
		tvHeader.setTextColor(Color.rgb(254, 219, 101));
		tvHeader.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		tvHeader.setTypeface(Global.tf_miriad_bold);
		tvHeader.setText("Waiting Tournament Match Room");
		tvHeader.setGravity(Gravity.CENTER);
		lp = new LayoutParams(Global.screenWidth/2, Global.screenWidth*64/480);
		// A half-width title with a quarter-width left margin sits centered in the header.
		lp.leftMargin = Global.screenWidth/4;
		addView(tvHeader,lp);
		
		AutoScaleTextView btnStart = new AutoScaleTextView(mContext , Global.screenWidth * 32 / 480);
		btnStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickButtonStart();
			}
		});
		btnStart.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal,0));
		btnStart.setText(LanguageController.getValue("_T_COMMON_BTN_PLAY"));
		btnStart.setTextColor(Color.rgb(254, 219, 101));
		btnStart.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnStart.setTypeface(Global.tf_miriad_bold);
		btnStart.setGravity(Gravity.CENTER);
		// Both buttons take their width from screenWidth and their height from screenHeight.
		lp = new LayoutParams(Global.screenWidth / 5, Global.screenHeight * 48 / 480);
		// Right-aligns Play with the same gap Back has on the left. With width 480, 480 - 96 - 12
		// = 372, leaving 12 pixels on the right, matching Back's 12-pixel left margin.
		lp.leftMargin = Global.screenWidth - Global.screenWidth / 5 - Global.screenWidth / 40;
		lp.topMargin = Global.screenWidth * 8 / 480;
		addView(btnStart, lp);
		
		AutoScaleTextView btnBack = new AutoScaleTextView(mContext , Global.screenWidth * 32 / 480);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal,0));
		btnBack.setText("Back");
		btnBack.setTextColor(Color.rgb(254, 219, 101));
		btnBack.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnBack.setTypeface(Global.tf_miriad_bold);
		btnBack.setGravity(Gravity.CENTER);
		lp = new LayoutParams(Global.screenWidth / 5, Global.screenHeight * 48 / 480);
		lp.leftMargin = Global.screenWidth / 40;
		lp.topMargin = Global.screenWidth * 8 / 480;
		addView(btnBack, lp);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delegate!=null)
					delegate.onClickBackWaitingTournamentMatchLayout();
			}
		});
		
		RelativeLayout rlRedPlayer = new RelativeLayout(mContext);
		rlRedPlayer.setBackgroundResource(R.drawable.wait_vs_bg);
		// The cards are 440 design units wide and 140 tall, placed at tops 84 and 314. This leaves
		// a gap from 224 to 314 for the center widgets.
		lp = new LayoutParams(Global.screenWidth * 440 / 480, Global.screenWidth * 140 / 480);
		lp.leftMargin = Global.screenWidth * 20 / 480;
		lp.topMargin = Global.screenWidth * 84 / 480;
		addView(rlRedPlayer,lp);
		
		ImageView ivPoster = new ImageView(mContext);
		ivPoster.setBackgroundResource(R.drawable.vs_wait);
		lp = new LayoutParams(Global.screenWidth * 90 / 480, Global.screenWidth * 60/480);
		lp.addRule(CENTER_HORIZONTAL);
		lp.topMargin = Global.screenWidth * 239 / 480;
		addView(ivPoster, lp);
		// The poster is added but starts hidden, leaving the progress bar visible in the gap.
		ivPoster.setVisibility(GONE);
		
		RelativeLayout rlBlackPlayer = new RelativeLayout(mContext);
		rlBlackPlayer.setBackgroundResource(R.drawable.wait_vs_bg);
		lp = new LayoutParams(Global.screenWidth * 440 / 480, Global.screenWidth * 140 / 480);
		lp.leftMargin = Global.screenWidth * 20 / 480;
		lp.topMargin = Global.screenWidth * 314 / 480;
		addView(rlBlackPlayer,lp);
		
		final ProgressBar progressbar = new ProgressBar(mContext);
		progressbar.setBackgroundResource(R.xml.progress);
		lp = new LayoutParams(Global.screenWidth * 90 / 480,Global.screenWidth * 90 / 480);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// A 90-unit square starting at 224 exactly fills the 224–314 gap between the two cards.
		lp.topMargin = Global.screenWidth * 224 / 480;
		addView(progressbar,lp);
		progressbar.setVisibility(View.VISIBLE);
		
		ivChuPhong = new ImageView(mContext);
		ivChuPhong.setBackgroundResource(R.drawable.default_bg_avatar);
		ivChuPhong.setPadding(Global.screenWidth * 5 / 480, Global.screenWidth * 5 / 480, Global.screenWidth * 5 / 480, Global.screenWidth * 5 / 480);
		lp = new LayoutParams(Global.screenWidth * 100 / 480, Global.screenWidth * 100 / 480);
		lp.leftMargin = Global.screenWidth * 20 / 480;
		lp.topMargin = Global.screenWidth * 15 / 480;
		// Upper card: avatar on the left, with text columns at a 140-unit left margin.
		rlRedPlayer.addView(ivChuPhong,lp);
		
		ivPlayer = new ImageView(mContext);
		ivPlayer.setBackgroundResource(R.drawable.default_bg_avatar);
		ivPlayer.setPadding(Global.screenWidth * 5 / 480, Global.screenWidth * 5 / 480, Global.screenWidth * 5 / 480, Global.screenWidth * 5 / 480);
		lp = new LayoutParams(Global.screenWidth * 100 / 480, Global.screenWidth * 100 / 480);
		// Lower card mirrors the upper one: avatar and text columns are aligned to the right edge,
		// with matching margins.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = Global.screenWidth * 20 / 480;
		lp.topMargin = Global.screenWidth * 15 / 480;
		rlBlackPlayer.addView(ivPlayer,lp);
		
		tvChuPhong = new TextView(mContext);
		tvChuPhong.setSingleLine();
		tvChuPhong.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.screenWidth * 20 / 480);
		tvChuPhong.setTypeface(Global.tf_Roboto);
		tvChuPhong.setEllipsize(TextUtils.TruncateAt.END);
		tvChuPhong.setTextColor(Color.BLACK);
		lp = new LayoutParams(Global.screenWidth * 250 / 480,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Global.screenWidth * 140 / 480;
		lp.topMargin = Global.screenWidth * 15 / 480;
		rlRedPlayer.addView(tvChuPhong,lp);
		
		tvPlayer = new TextView(mContext);
		tvPlayer.setSingleLine();
		// A placeholder shown until a second player is drawn into the lower card.
		tvPlayer.setText(LanguageController.getValue("_T_AUTOMATCH_WAIT")+"...");
		tvPlayer.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.screenWidth * 20 / 480);
		tvPlayer.setTypeface(Global.tf_Roboto);
		tvPlayer.setEllipsize(TextUtils.TruncateAt.END);
		tvPlayer.setTextColor(Color.BLACK);
		lp = new LayoutParams(Global.screenWidth * 250 / 480,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = Global.screenWidth * 140 / 480;
		lp.topMargin = Global.screenWidth * 15 / 480;
		rlBlackPlayer.addView(tvPlayer,lp);	
		
		tvMasterRanking = new TextView(mContext);
		tvMasterRanking.setTypeface(Global.tf_miriad);
		tvMasterRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.screenWidth * 20 / 480);
		tvMasterRanking.setTextColor(Color.BLACK);
		lp = new LayoutParams(Global.screenWidth * 250 / 480,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Global.screenWidth * 140 / 480;
		lp.topMargin = Global.screenWidth * 45 / 480;
		rlRedPlayer.addView(tvMasterRanking,lp);
		
		tvPlayerRanking = new TextView(mContext);
		tvPlayerRanking.setTypeface(Global.tf_miriad);
		tvPlayerRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.screenWidth * 20 / 480);
		tvPlayerRanking.setTextColor(Color.BLACK);
		lp = new LayoutParams(Global.screenWidth * 250 / 480,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = Global.screenWidth * 140 / 480;
		lp.topMargin = Global.screenWidth * 45 / 480;
		rlBlackPlayer.addView(tvPlayerRanking,lp);
		
		tvMasterScore = new TextView(mContext);
		tvMasterScore.setTypeface(Global.tf_miriad);
		tvMasterScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.screenWidth * 20 / 480);
		tvMasterScore.setTextColor(Color.BLACK);
		lp = new LayoutParams(Global.screenWidth * 250 / 480,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Global.screenWidth * 140 / 480;
		lp.topMargin = Global.screenWidth * 75 / 480;
		rlRedPlayer.addView(tvMasterScore,lp);
		
		tvPlayerScore = new TextView(mContext);
		tvPlayerScore.setTypeface(Global.tf_miriad);
		tvPlayerScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.screenWidth * 20 / 480);
		tvPlayerScore.setTextColor(Color.BLACK);
		lp = new LayoutParams(Global.screenWidth * 250 / 480,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = Global.screenWidth * 140 / 480;
		lp.topMargin = Global.screenWidth * 75 / 480;
		rlBlackPlayer.addView(tvPlayerScore,lp);
		
		// Occupies the same 90-unit square as the progress bar, so any text here sits over the
		// spinner.
		final TextView tvTime = new TextView(mContext);
		tvTime.setTypeface(Global.tf_miriad_bold);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.screenWidth * 40 / 480);
		tvTime.setTextColor(Color.BLACK);
		tvTime.setGravity(Gravity.CENTER);
		lp = new LayoutParams(Global.screenWidth * 90 / 480,Global.screenWidth * 90 / 480);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = Global.screenWidth * 224 / 480;
		addView(tvTime,lp);
	}
	
	/**
	 * Draws only the signed-in user, from the core's client context, into the card matching their
	 * seat in the tournament record. Red is checked first, so a user listed as both fills only the
	 * upper card.
	 */
	private void updateTournamentMatchInfo(TournamentMatchInfo mi) {
		if(mi.getRedUserId() == ChessCore.GetClientContextIUserID()){
			// Account type 1 uses a profile-picture URL built from the client id; other types use
			// the stored avatar URL. The score-based default avatar is the fallback image.
			UrlImageViewHelper.setUrlDrawable(ivChuPhong, (ChessCore.GetClientContextAccountType() == 1 ? "http://graph.facebook.com/" + ChessCore.GetClientContextSzId() + "/picture?type=large" : ChessCore.GetClientContextSzAvatar()), ChessCommon.getDefaultAvatar(ChessCore.GetClientContextScore()));
			tvChuPhong.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME")+": "+ChessCore.GetClientContextNickName());
			// The rank key is built from the level minus one; for example, getLevel returning 3
			// looks up "_T_NEWGAME_LEVEL2".
			tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")+": "+LanguageController.getValue("_T_NEWGAME_LEVEL"+(ChessCommon.getLevel(ChessCore.GetClientContextScore())-1)));
			tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+": "+ChessCore.GetClientContextScore());
			
			Log.i("Waiting Tournament Match Layout", "Update Tournament Match Info: red player!");
		} else if(mi.getBlackUserId() == ChessCore.GetClientContextIUserID()){
			UrlImageViewHelper.setUrlDrawable(ivPlayer, (ChessCore.GetClientContextAccountType() == 1 ? "http://graph.facebook.com/" + ChessCore.GetClientContextSzId() + "/picture?type=large" : ChessCore.GetClientContextSzAvatar()), ChessCommon.getDefaultAvatar(ChessCore.GetClientContextScore()));
			tvPlayer.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME")+": "+ChessCore.GetClientContextNickName());
			tvPlayerRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")+": "+LanguageController.getValue("_T_NEWGAME_LEVEL"+(ChessCommon.getLevel(ChessCore.GetClientContextScore())-1)));
			tvPlayerScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+": "+ChessCore.GetClientContextScore());
			
			Log.i("Waiting Tournament Match Layout", "Update Tournament Match Info: black player!");
		} else
			Log.i("Waiting Tournament Match Layout", "Update Tournament Match Info: not a competitor!");
 	}

	/**
	 * Shows a debug toast, then redraws both cards from the core's current copy of the match.
	 */
	public void handleLeaveMatch(MatchInfo pMatch, Player pPlayer, String szReason){
		Toast.makeText(mContext, "Waiting Tournament Match Layout: handle leave match", Toast.LENGTH_LONG).show();
		updateRoomInfo(pMatch);
	}
	
	/**
	 * Another user asks to join. The request is confirmed to the core on a background task, and
	 * the room is redrawn only when the core returns 0.
	 */
	public void handleJoiningMatch(final int iUserId, final MatchInfo pMatch,
			final String szNickName, final String szMessage,
			final short iTeamId) {
		
		Toast.makeText(mContext, "Waiting Tournament Match Layout: Handle Joining Match", Toast.LENGTH_LONG).show();
		
		new AsyncTask<Object, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Object... params) {
				// Passes the joining user's own id, team and nickname back to the core.
				return ChessCore.RequestJoinedMatch(iUserId,pMatch.getMatchId(), iTeamId, szNickName);
			}

			@Override
			protected void onPostExecute(Integer ret) {

				if (ret == 0) {

					Toast.makeText(
							mContext,
							szNickName+ " "+ LanguageController.getValue("_T_ONLINE_JOINMATCH"),
							Toast.LENGTH_SHORT).show();
					updateRoomInfo(pMatch);
				}
				super.onPostExecute(ret);
			}

		}.execute();
	}
	public void handleJoinedMatch(MatchInfo pMatch, Player pPlayer) {
		Toast.makeText(mContext, "Waiting Tournament Match Layout: Handle Joined Match", Toast.LENGTH_LONG).show();
		updateRoomInfo(pMatch);
	}
	/**
	 * Does nothing for a null match. Otherwise it re-reads the match from ChessCore by id instead
	 * of trusting the passed object.
	 */
	public void updateRoomInfo(MatchInfo pMatch) {
		if(pMatch != null){
			MatchInfo match = ChessCore.GetMatchInfo(pMatch.getMatchId());
			Iterator<Player> iter = match.getAlPlayer().iterator();
			Player player;
			while (iter.hasNext()) {
				player = iter.next();
				// Team 0 draws into the upper card and team 1 into the lower. Only match roles 0
				// and 1 are drawn, so other roles on those teams leave the cards as they were.
				switch (player.getTeamId()) {
				case 0:// Red
					if (player.getMatchRole() == 0
							|| player.getMatchRole() == 1) {
						
						// Records the signed-in user's role and team whenever they sit on team 0
						// or 1 with role 0 or 1.
						if (player.getUserId() == ChessCore.GetClientContextIUserID()) {
							matchRole = player.getMatchRole();
							matchTeam = player.getTeamId();
						}
						// Friend data, when present, supplies the avatar URL, nickname and score.
						// Otherwise the player's own nickname and score are shown with a fixed
						// avatar resource.
						if (player.getFriend() != null) {
							
							UrlImageViewHelper.setUrlDrawable(ivChuPhong,(player.getFriend().getAccountType() == 1 ? "http://graph.facebook.com/"+ player.getFriend().getFacebookId()+ "/picture?type=large": player.getFriend().getSzAvatar()),ChessCommon.getDefaultAvatar(player.getFriend().getScore()));
							tvChuPhong.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME")+ ": "+ player.getFriend().getNickname());
							tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+ ": "+ player.getFriend().getScore());
							tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")+ ": "+ LanguageController.getValue("_T_NEWGAME_LEVEL"+ (ChessCommon.getLevel(player.getFriend().getScore())- 1)));
						}else {
							
							ivChuPhong.setImageResource(R.drawable.av_tapsu);
							tvChuPhong.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME")+ ": "+ player.getNickname());
							tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+ ": "+ player.getScore());
							tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")+ ": "+ LanguageController.getValue("_T_NEWGAME_LEVEL"+ (ChessCommon.getLevel(player.getScore()) - 1)));
						}
					}
					break;
				case 1:// Black
					if (player.getMatchRole() == 0
							|| player.getMatchRole() == 1) {
						
						if (player.getUserId() == ChessCore.GetClientContextIUserID()) {
							matchRole = player.getMatchRole();
							matchTeam = player.getTeamId();
						}
						if (player.getFriend() != null) {
							
							UrlImageViewHelper.setUrlDrawable(ivPlayer,(player.getFriend().getAccountType() == 1 ? "http://graph.facebook.com/"+ player.getFriend().getFacebookId()+ "/picture?type=large": player.getFriend().getSzAvatar()),ChessCommon.getDefaultAvatar(player.getFriend().getScore()));
							tvPlayer.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME")+ ": "+ player.getFriend().getNickname());
							tvPlayerScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+ ": "+ player.getFriend().getScore());
							tvPlayerRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")+ ": "+ LanguageController.getValue("_T_NEWGAME_LEVEL"+ (ChessCommon.getLevel(player.getFriend().getScore())- 1)));

						} else {
							
							ivPlayer.setImageResource(R.drawable.av_tapsu);
							tvPlayer.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME")+ ": "+ player.getNickname());
							tvPlayerScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+ ": "	+ player.getScore());
							tvPlayerRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")+ ": "+ LanguageController.getValue("_T_NEWGAME_LEVEL"+ (ChessCommon.getLevel(player.getScore())- 1)));
						}
					}
					break;

				// Any other team only matters for the signed-in user, who is marked with role -1.
				default:
					if (player.getUserId() == ChessCore.GetClientContextIUserID()) {
						matchRole = -1;
					}
					break;

				}
			}
		}
		
	}
	
	public void handleStartMatch(){
	}
	
	/**
	 * Returns the tournament record's id, which reflects the created match only after the creation
	 * task has written it.
	 */
	public int getMatchId(){
		return mi.getMatchId();
	}
	
	public TournamentMatchInfo getTournamentMatchInfo(){
		return mi;
	}
	
	/**
	 * Does nothing without a delegate.
	 */
	private void onClickButtonStart() {
		if(delegate!=null)
			delegate.onStartTournamentMatch(mi.getMatchId());
	}
	
}
