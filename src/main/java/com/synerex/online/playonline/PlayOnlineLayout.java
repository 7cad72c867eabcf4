/*
 * Drives one online match screen. It lays out the scaled board, the player header, the clock
 * labels, the score strip, a chat preview and a sliding footer of actions. It relays local board
 * events to the server through the delegate and ChessCore, and applies incoming packets for moves,
 * draws, undos, resignations, rematches and resumed matches. The board calls back through the
 * IChessBoard methods, and onFinishGame is the common end path that stops the timers, saves the
 * result, updates scores and opens the result popup. A per-turn 120-second countdown runs on
 * limitTimer, with timeResume carrying time already spent whenever that countdown is frozen and
 * restarted. When the opponent's countdown runs out, a chain of timers waits, pings, then treats
 * the opponent as disconnected and gives a 30-second resume window before the match is decided.
 */
package com.synerex.online.playonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.adapter.ChatAdapter;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.core.ChessCore;
import com.synerex.data.ChatObject;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.delegate.PlayOnlineDelegate;
import com.synerex.dialog.SaveGameDialog;
import com.synerex.layout.Play_Timer;
import com.synerex.popup.ChatPopUp;
import com.synerex.popup.CongratulationPopUp;
import com.synerex.popup.FriendInfoPopup;
import com.synerex.popup.OnlineCongratulationPopUp;
import com.synerex.popup.VsPopUp;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.CustomTimer;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the board's callbacks (game start, move start and finish, game finish, send errors) and
 * the footer clicks. The ids handled in onClick are the ones assigned to the footer buttons in
 * setupUI.
 */
public class PlayOnlineLayout extends RelativeLayout implements View.OnClickListener, ChessBoard.IChessBoard{
	private Context mContext;
	private RelativeLayout contentBg;
	private ImageView redAvatar;
	private ImageView blackAvatar;
	private TextView tvRedName;
	private TextView tvBlackName;
	private TextView tvYourScore;
	private TextView tvYourRank;
	private TextView tvTimeLimit;
	/**
	 * Screen size in pixels. Layout values are written as fractions of a 480-unit-wide design, so
	 * width*80/480 means 80 design units.
	 */
	private int width;
	private int height;
	/**
	 * Width of the board panel after fitting it to the screen. setupUI may shrink it below width
	 * so the 480:587 panel fits vertically.
	 */
	private int contentW;
	private int contentTopMargin;
	/**
	 * Id of this match. Incoming packet handlers compare it to skip data for other matches.
	 */
	private int iMatchId;
	/**
	 * Chat history shared by reference between the chat popup and the bottom preview list, so one
	 * add shows in both once their adapters are notified.
	 */
	private ArrayList<ChatObject> messList;
	private ChessController chessController;
	private ChessBoard mChessBoard;
	/**
	 * Board grid handed to ChessBoard on creation. Later positions go through
	 * mChessBoard.setgSetQuanCo instead.
	 */
	private int[][] g_setQuanCo;
	private boolean isGameFinished;
	private Play_Timer mTimer;
	private Button home;
	private ListView chatLV;
	private ChatAdapter chatAdp;
	private ChatPopUp chatPopUp;
	private VsPopUp vs;
	/**
	 * Runs the delayed hiding of the chat preview; startChatTimer keeps one pending task on it at
	 * a time.
	 */
	private Timer chatTimer;
	private TimerTask chatTask;
	/**
	 * Per-turn countdown. It is replaced by a new CustomTimer on each start and set to null when
	 * stopped or frozen.
	 */
	private CustomTimer limitTimer;
	/**
	 * Set true at each turn start and cleared after the first low-time warning, so that warning
	 * toast appears once per turn.
	 */
	private boolean limitFlag = true;
	/**
	 * Checked inside each posted countdown tick; while it is true the tick does nothing, which
	 * also halts ticks already queued when the timer is cancelled.
	 */
	private boolean isLimitTimerCancel = false;
	private int screenType = 0;
	private CustomTimer waitResponseTimer; // Waits for the opponent's response before pinging
	private CustomTimer waitPingTimer; // Waits 10s after a ping before marking the opponent disconnected
	private ProgressDialog waitResumeDialog; // Waiting for time (30s) for opponent resume the match
	private CustomTimer waitResumeTimer;
	/**
	 * Milliseconds of the current turn already used before the countdown last restarted. It is
	 * added to the live elapsed time when computing the seconds left.
	 */
	private long timeResume = 0;
	/**
	 * One-shot guards against repeated requests. Each is cleared on use and set again by a
	 * finished move, a reply, or restartMatch.
	 */
	private boolean enableRequestDraw  = true;
	private boolean enableRequestUndo  = true;
	private boolean enableResign       = true;
	private boolean enableRematch      = true;    // Enable click 1 time when requesting 
	
	/**
	 * True after a finished game and passed to the delegate when leaving. It is cleared when a
	 * rematch request is sent, a rematch starts, or a seated player leaves or disconnects.
	 */
	private boolean askRematch = false;
	/**
	 * Local user's role as read from the match's player list; a role of 0 makes onFinishGame
	 * report the score to the server.
	 */
	private int matchRole = 1;
	/**
	 * Passed to the delegate on every home press. It is cleared when a player with role 0 leaves
	 * the match.
	 */
	private boolean isRequestLeave = true;
	
	/**
	 * Event codes for updateMatchInfo. The first two start the board, and StartGamePopUp also
	 * shows the versus popup; Normal only refreshes player data.
	 */
	public static final int StartGame = 0;
	public static final int StartGamePopUp = 1;
	public static final int Normal = 2;
	/**
	 * Cleared by the first home press so the delegate is called once; only updateHomeFlag sets it
	 * back.
	 */
	private boolean btnHomeFlag = true; // enables the home button
	private PlayOnlineDelegate onlineDelegate;
	/**
	 * Local user's team: 0 red, 1 black, 2 viewer. It stays 2 until updateMatchInfo finds the
	 * local user among the players.
	 */
	private int matchTeam = 2;
	private String password = "";
	
	/**
	 * Cached players used for avatar taps, ping targets and scoring; a slot becomes null when that
	 * side leaves.
	 */
	private Player redPlayer; 
	private Player blackPlayer;
	/**
	 * Score and name taken from friend info when it was loaded, and passed to the result popup.
	 */
	private int redScore;
	private int blackScore;
	private String redName;
	private String blackName;
	
	/**
	 * Builds the view tree first and reads the match info last. startPopUp picks StartGamePopUp
	 * over StartGame, so the versus popup appears.
	 */
	public PlayOnlineLayout(Context context,int width, int height, PlayOnlineDelegate onlineDelegate, int iMatchId,boolean startPopUp, 
			ChessController chessController, int[][] g_setQuanCo, boolean isGameFinished){
		super(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.onlineDelegate = onlineDelegate;
		this.iMatchId = iMatchId;
		messList = new ArrayList<ChatObject>();

		this.chessController = chessController;
		this.g_setQuanCo = g_setQuanCo;
		this.isGameFinished = isGameFinished;
		
		// Must run before the time-limit label below, because it creates contentBg and mChessBoard
		// and computes contentW.
		setupUI();
		
		tvTimeLimit = new TextView(mContext);
		tvTimeLimit.setText("120");
		tvTimeLimit.setTypeface(Global.tf_miriad);
		tvTimeLimit.setGravity(Gravity.CENTER);
		// The label is a square of contentW*19/90 with text half that size. For contentW 480 the
		// square is 101 px and the text about 50 px.
		tvTimeLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentW*19/180);
		tvTimeLimit.setTextColor(Color.RED);
		tvTimeLimit.setBackgroundColor(Color.argb(100, 255, 255, 255));
		LayoutParams lpTimeLimit = new LayoutParams(contentW*19/90,contentW*19/90);
		lpTimeLimit.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Puts the countdown near the half of the board that belongs to the side to move. When the
		// turn flag equals the rotation flag it goes low, at contentW*247/360 (329 px for 480);
		// otherwise it goes high, at contentW*57/360 (76 px). changeTurnTimeLimit repeats the same
		// rule each turn.
		if(mChessBoard.getChessController().isRedTurn()==mChessBoard.isRotate()){
			lpTimeLimit.topMargin = contentW*247/360;
		}else{
			lpTimeLimit.topMargin = contentW*57/360;
		}
		contentBg.addView(tvTimeLimit,lpTimeLimit);
		tvTimeLimit.setVisibility(View.GONE);
		
		// Initiate new timer for waiting time limit
		limitTimer = new CustomTimer(0, 10000, "Intialize WaitResponse Timer"){
			@Override
			public void onUpdateTimer(Timer timer, long totalTime) {
				
			}
		};
		
		// Initialize new timer for waiting response
		waitResponseTimer = new CustomTimer(0, 1000,"Intialize waitResponse Timer") {
			
			@Override
			public void onUpdateTimer(Timer timer, long totalTime) {
				
			}
		};
		
		// Like the two timers above, this is a placeholder with an empty callback and no start()
		// call here. startLimitTimer and processOpponentSeemDisconnect build the working
		// instances, and the stop methods may cancel these first.
		waitPingTimer = new CustomTimer(0, 1000, "Intialize wait ping timer"){
			@Override
			public void onUpdateTimer(Timer timer, long totalTime) {
				
			}
		};
		
		// Runs last because it fills the header views, sets player names on the controller and
		// updates chatPopUp, all created in setupUI.
		updateMatchInfo(iMatchId, startPopUp?StartGamePopUp:StartGame);
	}
	
	/**
	 * Builds every view with sizes scaled from width. It picks one of three layouts by how much
	 * height is left for the 480:587 board panel below the header and above the score strip, the
	 * menu bar and the ad space.
	 */
	private void setupUI(){
		contentW = width;
		// Starts with a full-width panel placed 80 design units below the top.
		contentTopMargin = width * 80 / 480;
		
		// Example with width 480, height 800 and a 75 px ad: 800-80-14-42-75 = 589 is not below
		// 587, so contentW stays 480 and screenType stays 0. With height 700 the space is 489, so
		// contentW becomes 489*480/587 = 399 and the next checks decide.
		if(height - width * 80 / 480 - width*14/480 - width*42/480 - Global.adv_height < width*587/480){
			contentW = (height - width * 80 / 480 - width*14/480 - width*42/480 - Global.adv_height)*480/587;
			screenType = 0;
		}			
		
		// A panel shrunk by less than a fifth switches to layout 2 and is re-fitted there. In the
		// height-700 example, 399 lies in [384, 480), so screenType becomes 2. The & evaluates
		// both sides but gives the same result as && on booleans.
		if(contentW < width & contentW >= width*4/5 ){
			screenType = 2;
			contentW = width;
		}
		
		// A panel that would shrink by a fifth or more is reset to full width for layout 1, which
		// drops the 80-unit top space.
		if(contentW < width*4/5){
			contentW = width;
			screenType = 1;
		}
		
		switch(screenType){
		case 0: // Small screen for normal
			// Centres the panel in the spare height. In the height-800 example this gives 80 +
			// (589-587)/2 = 81.
			contentTopMargin = contentTopMargin + (height - width * 80 / 480 - width*14/480 - width*42/480 - Global.adv_height - contentW * 587/480)/2;
			break;
		case 1: // Small screen no space
			// Layout 1 keeps only 20 design units on top. If even that space is too short for 517
			// units, it shrinks the panel and centres it in what remains.
			contentTopMargin = width*20/480;
			if(height - width*20/480 - width*14/480 - Global.adv_height < width*517/480 ){
				contentW = (height - width*20/480 - width*14/480 - Global.adv_height)*480/517;
				contentTopMargin = contentTopMargin + (height - width*20/480 - width*14/480 - Global.adv_height - contentW*517/480)/2;
			}			
			break;
		case 2: // Bigger screen exists load button of android in bottom
			// Layout 2 checks against 547 units. Height-700 example: 700-80-14-75 = 531 < 547, so
			// contentW = 531*480/547 = 465, and the margin is 80 + (531 - 465*547/480)/2 = 80 +
			// (531-529)/2 = 81.
			contentTopMargin = width*80/480;
			if(height - width*80/480 - width*14/480 - Global.adv_height < width*547/480 ){
				contentW = (height - width*80/480 - width*14/480 - Global.adv_height)*480/547;
				contentTopMargin = contentTopMargin + (height - width*80/480 - width*14/480 - Global.adv_height - contentW*547/480)/2;
			}			
			break;
		}
		
		this.setBackgroundResource(R.drawable.background);
		
		//la truc
		if(screenType == 0){
			// Decorative image shown only in layout 0, anchored 88 design units above the bottom.
			View laTruc = new View(mContext);
			laTruc.setBackgroundResource(R.drawable.la_truc);
			LayoutParams lpLaTruc = new LayoutParams(width*109/480, width*73/480);
			lpLaTruc.leftMargin = width * 350/480;
			lpLaTruc.topMargin = height - width*88/480;
			this.addView(laTruc,lpLaTruc);
		}
		
		contentBg = new RelativeLayout(mContext);
		// Vertical padding of 40/480 of the panel keeps the board clear of the panel frame.
		contentBg.setPadding(0, contentW*40/480, 0, contentW*40/480);
		contentBg.setBackgroundResource(R.drawable.board_background);
		LayoutParams lpContentBg = new LayoutParams(contentW,contentW * 587/480);
		lpContentBg.topMargin = contentTopMargin;
		lpContentBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(contentBg,lpContentBg);
		
		// The board is 19/20 of the panel wide and 19/18 tall; for contentW 480 that is 456 by 506
		// px. The cast requires mContext to be an Activity.
		mChessBoard = new ChessBoard((Activity)mContext, contentW*19/20, contentW*19/18, this,g_setQuanCo, chessController,isGameFinished);
		
		LayoutParams lpChessBoard = new LayoutParams(contentW*19/20, contentW*19/18);
		lpChessBoard.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentBg.addView(mChessBoard, lpChessBoard);
		// Hands each touch straight to the board's own handler, whose return value decides whether
		// the event is consumed.
		mChessBoard.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return mChessBoard.onTouch(v, event);
			}
		});
		
		//thanh treo
		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		// The bar is 100 design units wider than the panel and tall enough to reach 20 units below
		// the panel's top.
		LayoutParams lpThanhTreo = new LayoutParams(contentW+width*100/480,contentTopMargin + width*20/480);
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpThanhTreo.leftMargin = width/2 - contentW/2 - width*50/480;
		this.addView(thanhTreo,lpThanhTreo);
		
		//menu
		final Button btnMenu = new Button(mContext);
		// Toggles the menu drawer, which holds the footer of match actions set up further down.
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.mainAct.getMenuDrawer().toggleMenu();
			}
		});
		btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.up_active,R.drawable.up_normal, 0));
		LayoutParams lpBtnMenu = new LayoutParams(width*52/480, width*42/480);
		lpBtnMenu.leftMargin = width*418/480;
		lpBtnMenu.topMargin = height - width*56/480;
		this.addView(btnMenu,lpBtnMenu);
		
		//play info header
		RelativeLayout mPlayInfoHeader = new RelativeLayout(mContext);
		mPlayInfoHeader.setBackgroundResource(R.drawable.play_online_time_header);
		mPlayInfoHeader.setPadding(0, 0, 0, 0);
		LayoutParams lpPlayHeader = new LayoutParams(width*400/480,width*60/480);
		lpPlayHeader.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(mPlayInfoHeader,lpPlayHeader);
		
		// Two-pixel divider at the horizontal centre, splitting the red and black halves of the
		// header.
		View line = new View(mContext);
		line.setBackgroundColor(Color.rgb(134, 115, 98));
		LayoutParams lpLine = new LayoutParams(2, width*60/480-3);
		lpLine.leftMargin = width/2 - 1;
		this.addView(line,lpLine);
		
		redAvatar = new ImageView(mContext);
		redAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
		redAvatar.setPadding(width*3/480, width*3/480, width*3/480, width*3/480);
		LayoutParams lpRedAvatar = new LayoutParams(width*50/480,width*50/480);
		lpRedAvatar.leftMargin = width*5/480;
		lpRedAvatar.topMargin = width*5/480;
		mPlayInfoHeader.addView(redAvatar,lpRedAvatar);
		// Opens the friend popup only while a red player is seated and their friend info is
		// loaded; otherwise the tap does nothing. The black avatar below follows the same rule.
		redAvatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(redPlayer!=null){
					if(redPlayer.getFriend()!=null){
						new FriendInfoPopup(mContext, Global.screenWidth*5/6, Global.screenWidth*540/480, PlayOnlineLayout.this, redPlayer.getFriend()).show();
					}
				}
			}
		});
		
		blackAvatar = new ImageView(mContext);
		blackAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
		blackAvatar.setPadding(width*3/480, width*3/480, width*3/480, width*3/480);
		LayoutParams lpBlackAvatar = new LayoutParams(width*50/480,width*50/480);
		lpBlackAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpBlackAvatar.rightMargin = width*5/480;
		lpBlackAvatar.topMargin = width*5/480;
		mPlayInfoHeader.addView(blackAvatar,lpBlackAvatar);
		blackAvatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(blackPlayer!=null){
					if(blackPlayer.getFriend()!=null){
						new FriendInfoPopup(mContext, Global.screenWidth*5/6, Global.screenWidth*540/480, PlayOnlineLayout.this, blackPlayer.getFriend()).show();
					}
				}
			}
		});
		
		tvRedName = new TextView(mContext);
		tvRedName.setTypeface(Global.tf_Roboto);
		tvRedName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*16/480);
		tvRedName.setTextColor(Color.rgb(207, 166, 76));
		tvRedName.setSingleLine();
		tvRedName.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams lpTvRedName = new LayoutParams(width*120/480,LayoutParams.WRAP_CONTENT);
		lpTvRedName.leftMargin = width*60/480;
		lpTvRedName.topMargin = width*8/480;
		mPlayInfoHeader.addView(tvRedName,lpTvRedName);
		
		tvBlackName = new TextView(mContext);
		tvBlackName.setTypeface(Global.tf_Roboto);
		tvBlackName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*16/480);
		tvBlackName.setSingleLine();
		tvBlackName.setEllipsize(TextUtils.TruncateAt.END);
		tvBlackName.setTextColor(Color.rgb(207, 166, 76));
		tvBlackName.setGravity(Gravity.RIGHT);
		LayoutParams lpTvBlackName = new LayoutParams(width*120/480,LayoutParams.WRAP_CONTENT);
		lpTvBlackName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpTvBlackName.rightMargin = width*60/480;
		lpTvBlackName.topMargin = width*8/480;
		mPlayInfoHeader.addView(tvBlackName,lpTvBlackName);
		
		TextView tvRedTime = new TextView(mContext);
		tvRedTime.setTypeface(Global.tf_Roboto);
		tvRedTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*16/480);
		tvRedTime.setSingleLine();
		tvRedTime.setTextColor(Color.rgb(225, 205, 144));
		LayoutParams lpTvRedTime = new LayoutParams(width*120/480,LayoutParams.WRAP_CONTENT);
		lpTvRedTime.leftMargin = width*60/480;
		lpTvRedTime.topMargin = width*34/480;
		mPlayInfoHeader.addView(tvRedTime,lpTvRedTime);
		
		TextView tvBlackTime = new TextView(mContext);
		tvBlackTime.setTypeface(Global.tf_Roboto);
		tvBlackTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*16/480);
		tvBlackTime.setSingleLine();
		tvBlackTime.setTextColor(Color.rgb(225, 205, 144));
		tvBlackTime.setGravity(Gravity.RIGHT);
		LayoutParams lpTvBlackTime = new LayoutParams(width*120/480,LayoutParams.WRAP_CONTENT);
		lpTvBlackTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpTvBlackTime.rightMargin = width*60/480;
		lpTvBlackTime.topMargin = width*34/480;
		mPlayInfoHeader.addView(tvBlackTime,lpTvBlackTime);
		
		// Binds the two clock labels to starting times read from the controller. The clock does
		// not run until onStartGame or restartMatch starts it.
		mTimer = new Play_Timer(tvRedTime, tvBlackTime, 
				mChessBoard.getChessController().getRed_Start_Time(), mChessBoard.getChessController().getBlack_Start_Time(), mChessBoard.getChessController().isRedTurn());
		
		tvYourScore = new TextView(mContext);
		tvYourScore.setTypeface(Global.tf_Roboto);
		tvYourScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*18/480);
		tvYourScore.setSingleLine();
		tvYourScore.setTextColor(Color.rgb(226, 204, 144));
		tvYourScore.setBackgroundResource(R.drawable.board_score);
		tvYourScore.setGravity(Gravity.CENTER);
		LayoutParams lpTvYourScore = new LayoutParams(width*180/480,width*36/480);
		lpTvYourScore.leftMargin = width*5/480;
		lpTvYourScore.topMargin = height - width*51/480;
		this.addView(tvYourScore,lpTvYourScore);
		// Shows the local user's score; setScore refreshes this label after a game.
		tvYourScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+": "+ChessCore.GetClientContextScore());
		
		tvYourRank = new TextView(mContext);
		tvYourRank.setPadding(width*10/480, 0, width*10/480, 0);
		tvYourRank.setTypeface(Global.tf_Roboto);
		tvYourRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*18/480);
		tvYourRank.setSingleLine();
		tvYourRank.setEllipsize(TextUtils.TruncateAt.END);
		tvYourRank.setTextColor(Color.rgb(226, 204, 144));
		tvYourRank.setBackgroundResource(R.drawable.board_score);
		tvYourRank.setGravity(Gravity.CENTER);
		LayoutParams lpTvYourRank = new LayoutParams(width*180/480,width*36/480);
		lpTvYourRank.leftMargin = width*200/480;
		lpTvYourRank.topMargin = height - width*51/480;
		this.addView(tvYourRank,lpTvYourRank);
		// The level key is built from ChessCommon.getLevel minus one, so a level of 3 reads the
		// key _T_NEWGAME_LEVEL2.
		tvYourRank.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")+": "+LanguageController.getValue("_T_NEWGAME_LEVEL"+(ChessCommon.getLevel(ChessCore.GetClientContextScore())-1)));
		
		View thanhTruc = new View(mContext);
		thanhTruc.setBackgroundResource(R.drawable.thanh_truc);
		LayoutParams lpThanhTruc = new LayoutParams(width,width*14/480);
		lpThanhTruc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(thanhTruc,lpThanhTruc);
		
		RelativeLayout footerLayout = new RelativeLayout(mContext);
		footerLayout.setBackgroundResource(R.drawable.footer_bg);
		LayoutParams lpFooterLayout = new LayoutParams(width, width*96/480);
		footerLayout.setLayoutParams(lpFooterLayout);
		
		// The footer scrolls sideways because its seven buttons sit every 90 design units (9, 99,
		// ..., 549) while the visible strip is only 450 wide.
		final HorizontalScrollView scrlFooter = new HorizontalScrollView(mContext);
		LayoutParams lpScrlFooter = new LayoutParams(width*450/480,width*96/480);
		footerLayout.addView(scrlFooter,lpScrlFooter);		
		
		RelativeLayout mPlayFooter = new RelativeLayout(mContext);
		LayoutParams lpPlayFooter = new LayoutParams(width*450/480,width*96/480);
		scrlFooter.addView(mPlayFooter,lpPlayFooter);
		
		View clickArea = new View(mContext);
		clickArea.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the arrow area scrolls by one button slot, which is 90 px for width 480.
				scrlFooter.scrollBy(width*90/480, 0);
			}
		});
		LayoutParams lpClickArea = new LayoutParams(width*30/480, width*96/480);
		lpClickArea.leftMargin = width*450/480;
		footerLayout.addView(clickArea, lpClickArea);
		
		
		View arrow = new View(mContext);
		arrow.setBackgroundResource(R.drawable.more_arrow);
		LayoutParams lpArrow = new LayoutParams(width*20/480,width*48/480);
		lpArrow.leftMargin = width*465/480;
		lpArrow.addRule(RelativeLayout.CENTER_VERTICAL);
		footerLayout.addView(arrow,lpArrow);
		
		// The footer becomes the drawer's menu. It opens by a full-screen swipe or the menu button
		// and is sized to exactly the footer height.
		Global.mainAct.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		Global.mainAct.getMenuDrawer().setMenuView(footerLayout);
		Global.mainAct.getMenuDrawer().setMenuSize(width*96/480);
		Global.mainAct.getMenuDrawer().setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// Swaps the menu button between down and up arrows. Opening and open share the
				// down icon; closing and closed share the up icon.
				switch(newState){
					case MenuDrawer.STATE_OPENING:
					case MenuDrawer.STATE_OPEN:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.down_active,R.drawable.down_normal, 0));
						break;
					case MenuDrawer.STATE_CLOSING:
					case MenuDrawer.STATE_CLOSED:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.up_active,R.drawable.up_normal, 0));
						break;
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});
		
		// back
		home = new Button(mContext);
		// Each footer button carries a resource id so the single onClick switch can tell them
		// apart.
		home.setId(R.id.playonline_btn_home);
		home.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_home_focus,R.drawable.paper_home, 0));
		LayoutParams lpHome = new LayoutParams(width*72/480,width*72/480);
		lpHome.leftMargin = width*9/480;
		mPlayFooter.addView(home,lpHome);
		
		TextView txtHome = new AutoScaleTextView(mContext, width*3/72);
		txtHome.setTextColor(Color.rgb(145,131, 104));
		txtHome.setText(LanguageController.getValue("_T_FOOTER_HOME"));
		txtHome.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtHome = new LayoutParams(width*80/480, width*32/480);
		lpTxtHome.leftMargin = width*5/480;
		lpTxtHome.topMargin = width*64/480;
		txtHome.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtHome, lpTxtHome);
		
		home.setOnClickListener(this);
		
		
		// Resign
		Button btnResign = new Button(mContext);
		btnResign.setId(R.id.playonline_btn_resign);
		btnResign.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.playonline_resign_active, R.drawable.playonline_resign, 0));
		btnResign.setOnClickListener(this);
		LayoutParams lpBtnResign = new LayoutParams(width*72/480,width*72/480);
		lpBtnResign.leftMargin = width*99/480;
		mPlayFooter.addView(btnResign,lpBtnResign);
		
		TextView txtResign = new AutoScaleTextView(mContext, width*3/72);
		txtResign.setTextColor(Color.rgb(145,131, 104));
		txtResign.setText(LanguageController.getValue("_T_FOOTER_RESIGN"));
		txtResign.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtResign = new LayoutParams(width*80/480, width*32/480);
		lpTxtResign.leftMargin = width*95/480;
		lpTxtResign.topMargin = width*64/480;
		txtResign.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtResign, lpTxtResign);
		
		// rematch
		Button btnRematch = new Button(mContext);
		btnRematch.setId(R.id.playonline_btn_rematch);
		btnRematch.setOnClickListener(this);
		btnRematch.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.playonline_rematch_active, R.drawable.playonline_rematch, 0));
		LayoutParams lpBtnRematch = new LayoutParams(width*72/480,width*72/480);
		lpBtnRematch.leftMargin = width*189/480;
		mPlayFooter.addView(btnRematch,lpBtnRematch);
		
		TextView txtRematch = new AutoScaleTextView(mContext, width*3/72);
		txtRematch.setTextColor(Color.rgb(145,131, 104));
		txtRematch.setText(LanguageController.getValue("_T_FOOTER_REMATCH"));
		txtRematch.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtRematch = new LayoutParams(width*80/480, width*32/480);
		lpTxtRematch.leftMargin = width*185/480;
		lpTxtRematch.topMargin = width*64/480;
		txtRematch.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtRematch, lpTxtRematch);
		
		// chat
		Button btnChat = new Button(mContext);
		btnChat.setId(R.id.playonline_btn_chat);
		btnChat.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_talk_focus,R.drawable.paper_talk, 0));
		LayoutParams lpBtnChat = new LayoutParams(width*72/480,width*72/480);
		lpBtnChat.leftMargin = width*279/480;
		mPlayFooter.addView(btnChat,lpBtnChat);
		
		TextView txtChat = new AutoScaleTextView(mContext, width*3/72);
		txtChat.setTextColor(Color.rgb(145,131, 104));
		txtChat.setText(LanguageController.getValue("_T_FOOTER_CHAT"));
		txtChat.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtChat = new LayoutParams(width*80/480, width*32/480);
		lpTxtChat.leftMargin = width*275/480;
		lpTxtChat.topMargin = width*64/480;
		txtChat.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtChat, lpTxtChat);
		
		btnChat.setOnClickListener(this);
		
		//save
		Button save = new Button(mContext);
		save.setId(R.id.playonline_btn_save);
		save.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_loadsave_focus,R.drawable.paper_loadsave, 0));
		LayoutParams lpSave = new LayoutParams(width*72/480, width*72/480);
		lpSave.leftMargin = width*369/480;
		mPlayFooter.addView(save, lpSave);
		
		TextView txtSave = new AutoScaleTextView(mContext, width*3/72);
		txtSave.setTextColor(Color.rgb(145,131, 104));
		txtSave.setText(LanguageController.getValue("_T_FOOTER_SAVE"));
		txtSave.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtSave = new LayoutParams(width*80/480, width*32/480);
		lpTxtSave.leftMargin = width*365/480;
		lpTxtSave.topMargin = width*64/480;
		txtSave.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtSave, lpTxtSave);
		
		save.setOnClickListener(this);
		
		//undo
		Button undo = new Button(mContext);
		undo.setId(R.id.playonline_btn_undo);
		undo.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_undo_focus,R.drawable.paper_undo, 0));
		LayoutParams lpUndo = new LayoutParams(width*72/480, width*72/480);
		lpUndo.leftMargin = width*459/480;
		mPlayFooter.addView(undo,lpUndo);
		
		TextView txtBack = new AutoScaleTextView(mContext, width*3/72);
		txtBack.setTextColor(Color.rgb(145,131, 104));
		txtBack.setText(LanguageController.getValue("_T_FOOTER_BACK"));
		txtBack.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtBack = new LayoutParams(width*80/480, width*32/480);
		lpTxtBack.leftMargin = width*455/480;
		lpTxtBack.topMargin = width*64/480;
		txtBack.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtBack, lpTxtBack);
		
		undo.setOnClickListener(this);
		
		//Request draw
		Button btnRequestDraw = new Button(mContext);
		btnRequestDraw.setId(R.id.playonline_btn_requestdraw);
		btnRequestDraw.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.peace_active,R.drawable.peace, 0));
		LayoutParams lpBtnRequestDraw = new LayoutParams(width*72/480,width*72/480);
		lpBtnRequestDraw.leftMargin = width*549/480;
		mPlayFooter.addView(btnRequestDraw,lpBtnRequestDraw);
		
		TextView txtRequestDraw = new AutoScaleTextView(mContext, width*3/72);
		txtRequestDraw.setTextColor(Color.rgb(145,131, 104));
		txtRequestDraw.setText(LanguageController.getValue("_T_FOOTER_REQUEST_DRAW"));
		txtRequestDraw.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtRequestDraw = new LayoutParams(width*80/480, width*32/480);
		lpTxtRequestDraw.leftMargin = width*545/480;
		lpTxtRequestDraw.topMargin = width*64/480;
		txtRequestDraw.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtRequestDraw, lpTxtRequestDraw);
		
		btnRequestDraw.setOnClickListener(this);
		
		//Chat Popup
		chatPopUp = new ChatPopUp(mContext, iMatchId, width, width*200/480, messList, this){
			
			@Override
			public void onClickPlayerList(Player player) {
				
			}
			
			@Override
			public void onClickButtonSend(String sendValue) {
				// Empty text is ignored. A send result of 0 means success, and only then is the
				// message added to the shared history as the local user's. Otherwise a not-sent
				// toast shows and nothing is stored.
				if(!sendValue.equals("")){
					if(onlineDelegate.sendMatchData(0, 3, PlayOnlineLayout.this.iMatchId, sendValue)==0){
						updateChat(ChessCore.GetClientContextIUserID(), ChessCore.GetClientContextNickName(), sendValue);
						chatAdp.notifyDataSetChanged();
					}else{
						Toast.makeText(PlayOnlineLayout.this.mContext, LanguageController.getValue("_T_ONLINE_MESSAGENOTSENT")+"!", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onClickButtonFullScreen() {
				
			}
		};
		
		//Chat List View
		chatLV = new ListView(mContext);
		// Short preview of incoming chat above the score strip. Transcript mode keeps the newest
		// line in view, and updateChat shows the preview only while the popup is closed.
		chatLV.setBackgroundResource(R.drawable.bg_notification); 
		chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatLV.setCacheColorHint(Color.TRANSPARENT);		
		chatLV.setItemsCanFocus(true);
		chatLV.setDivider(null);
		chatLV.setDividerHeight(0);
		chatLV.setVisibility(View.GONE);
		chatLV.setPadding(0, 0, 0, width*7/480);
		LayoutParams lpChatLV = new LayoutParams(width*400/480, width*50/480);
		lpChatLV.topMargin = height - width*57/480;
		this.addView(chatLV, lpChatLV);
		
		chatAdp = new ChatAdapter(mContext, width*400/480, width*25/480, messList);
		chatLV.setAdapter(chatAdp);

		// Timer used only for hiding the chat preview; stopChatTimer cancels and discards it when
		// the match ends.
		chatTimer = new Timer("chat");
		
	}
	
	/**
	 * Dispatches footer clicks by view id. Most actions check the board's effect flag first, since
	 * it stays set while a request to the opponent is pending or the board is busy.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.playonline_btn_home:
				onclickButtonHome(askRematch);
				break;
			case R.id.playonline_btn_undo:
				// The flag is cleared on the first press and set again only by a finished move, an
				// accepted undo or restartMatch. A second press in the same turn therefore gets
				// the one-request toast.
				if(enableRequestUndo){
					enableRequestUndo = false;
					// Needs an idle board, a seated local player and an unfinished game. The else
					// branch reports the first failing condition in the order viewer, finished,
					// busy.
					if(!mChessBoard.isEffect() && matchTeam != 2 && !mChessBoard.isgGameFinished()){
						// Stops when no move can be taken back. With history turn -1 it returns;
						// with turn 0 it returns only when it is the human's turn; with turn 0 on
						// the other side's turn the request goes ahead.
						if(mChessBoard.getChessController().getHistory().getTurn()<1 && (mChessBoard.getChessController().getHistory().getTurn()!=0 || mChessBoard.getChessController().isHumanTurn())){
							return;//Not have first move
						}
						// On a successful send, the board shows the spinner and stays locked until
						// the reply arrives in processUndoRequest. The countdown is frozen, with
						// its elapsed time kept in timeResume.
						if(onlineDelegate.sendMatchData(0, 1, iMatchId, 0)==0){
							mChessBoard.getProgressBar().setVisibility(View.VISIBLE);
							mChessBoard.getProgressBar().bringToFront();
							mChessBoard.setEffect(true);
							cancelTimeLimit();
						}
					}else{
						if(matchTeam == 2){
							Toast.makeText(mContext, LanguageController.getValue("_T_RESIGN_NOT_PLAYER"), Toast.LENGTH_SHORT).show();
						}else if(mChessBoard.isgGameFinished()){
							Toast.makeText(mContext, LanguageController.getValue("_T_GAMEFINISHED"), Toast.LENGTH_SHORT).show();
						}else{
							Global.PlaySound_Move(R.raw.denial, mContext);
						}
					}
				}else{
					Toast.makeText(mContext, LanguageController.getValue("_T_UNDOREQUESTONE"), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.playonline_btn_save:
				// Saving is allowed on an idle board or after the game. The current clock values
				// are stored on the controller before the dialog reads the board.
				if(!mChessBoard.isEffect() || mChessBoard.isgGameFinished()){
					mChessBoard.getChessController().setSaveTime(mTimer.getRedTime(), mTimer.getBlackTime());
					SaveGameDialog mSaveGameChess = new SaveGameDialog(mContext, Global.screenWidth, Global.screenHeight, mChessBoard);
		    		mSaveGameChess.show();
				}else{
					Global.PlaySound_Move(R.raw.denial, mContext);
				}
				break;
			case R.id.playonline_btn_chat:
				// Hides the preview so it does not overlap the popup, which is shown 120 design
				// units above the bottom.
				chatLV.setVisibility(View.GONE);
				chatPopUp.show(PlayOnlineLayout.this, Gravity.TOP, 0, height-width*120/480);
				break;
			
			// Request draw
			case R.id.playonline_btn_requestdraw:
				if(enableRequestDraw){
					if(!mChessBoard.isgGameFinished()){
						// The guard is cleared only after the finished-game check, so pressing
						// draw after the game ends leaves it set.
						enableRequestDraw = false;
						if(!mChessBoard.isEffect() && matchTeam != 2){							
							JSONObject jobj;
							try {
								jobj = new JSONObject();
								jobj.put("PACKET_TYPE", 7);
								// DrawType 0 is the request. On the other device,
								// processRequestDraw shows the accept/reject dialog, which answers
								// with DrawType 1 or 2.
								jobj.put("DrawType", 0);
								int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
								if(ret ==0){
									// The spinner and lock stay until the DrawType 1 or 2 reply
									// clears them, and the countdown is frozen meanwhile.
									mChessBoard.getProgressBar().setVisibility(View.VISIBLE); //Show waiting icon
									mChessBoard.getProgressBar().bringToFront();
									mChessBoard.setEffect(true);
									Toast.makeText(getContext(), LanguageController.getValue("_T_REQUESTDRAWSENT"), Toast.LENGTH_SHORT).show();
									cancelTimeLimit();
								}else{
									Toast.makeText(getContext(), LanguageController.getValue("_T_REQUESTDRAWNOTSENT"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}							
						}else{
							if(matchTeam == 2){
								Toast.makeText(mContext, LanguageController.getValue("_T_RESIGN_NOT_PLAYER"), Toast.LENGTH_SHORT).show();
							}else{
								Global.PlaySound_Move(R.raw.denial, mContext);
							}
						}
					}else{
						Toast.makeText(mContext, LanguageController.getValue("_T_GAMEFINISHED"), Toast.LENGTH_SHORT).show();
					}		
				}else{
					Toast.makeText(mContext, LanguageController.getValue("_T_DRAWREQUESTONE"), Toast.LENGTH_SHORT).show();
				}
				
				break;
			
			//Resign
			case R.id.playonline_btn_resign:				
				if(!mChessBoard.isEffect()){
					if(!mChessBoard.isgGameFinished()){
						// Only teams 0 and 1 may resign; viewers get a toast and nothing is sent.
						if(matchTeam!=0 && matchTeam!=1){
							Toast.makeText(mContext, LanguageController.getValue("_T_RESIGN_NOT_PLAYER"), Toast.LENGTH_SHORT).show();
							return;
						}
						// Resigning is refused before history turn 10, with the same toast used
						// for that turn rule.
						if(mChessBoard.getChessController().getHistory().getTurn()<10){
							Toast.makeText(mContext, LanguageController.getValue("_T_REMATCH_ENABLE_TURN"), Toast.LENGTH_SHORT).show();
							
						}else{				
							if(enableResign){
								enableResign = false;
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
						        builder.setIcon(R.drawable.ic_launcher);
						        builder.setTitle(LanguageController.getValue("_T_FOOTER_RESIGN"));
						        builder.setMessage(LanguageController.getValue("_T_ASK_RESIGN"));
						        builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {

						            @Override
						            public void onClick(DialogInterface dialog, int which) {
						            	
						            	JSONObject jsRequest = new JSONObject();
						            	try{
									    	jsRequest.put("PACKET_TYPE", 13);
										}
										catch (JSONException e){
											e.printStackTrace();
										}
									    
						            	// The resign packet is sent first. Only when it is
						            	// accepted does the local side lose (team 0 sets redWin
						            	// false, team 1 sets it true) and the common finish path
						            	// run.
						            	int ret = ChessCore.SendMatchData(0, iMatchId, jsRequest.toString());
									    if(ret == 0){
									    	if(matchTeam == 0){
									    		mChessBoard.setRedWin(false);
									    	}else if(matchTeam == 1){
									    		mChessBoard.setRedWin(true);
									    	}
									    	onFinishGame();
									    }else{
									    	Toast.makeText(getContext(), "Error, cannot send data!", Toast.LENGTH_SHORT).show();
									    }
						            }
						        });
						        builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {

						            @Override
						            public void onClick(DialogInterface dialog, int which) {

						            }
						        });

						        AlertDialog alert = builder.create();
						        alert.show();
						        enableResign = true;
							}
						}
					}else{
						Toast.makeText(mContext, LanguageController.getValue("_T_GAMEFINISHED"), Toast.LENGTH_SHORT).show();
					}		
				}else{					
					Global.PlaySound_Move(R.raw.denial, mContext);
				}
				break;
				
			case R.id.playonline_btn_rematch:
				onClickButtonRematch();
				break;			
		}
	}
	
	/**
	 * Stores both clock values on the controller and hands control to the delegate. The delegate
	 * receives team 2 for any finished game and the real team otherwise. A repeat press before
	 * updateHomeFlag re-enables the button only plays the denial sound.
	 */
	private void onclickButtonHome(boolean askRematch){
		if(btnHomeFlag){
			btnHomeFlag = false;
			mChessBoard.getChessController().setSaveTime(mTimer.getRedTime(), mTimer.getBlackTime());
			onlineDelegate.onClickButtonHomeOnline(isRequestLeave, mChessBoard.isgGameFinished()?2:matchTeam, askRematch);
		}else{
			Global.PlaySound_Move(R.raw.denial, mContext);
		}
	}
	
	/**
	 * Rematch readiness per side. When both are true, restartMatch runs and clears them.
	 */
	private boolean redReady = false;
	private boolean blackReady = false;
	/**
	 * Sends this side's rematch request after the game and marks this side ready at once. If the
	 * opponent is already ready, updateRematch restarts the match immediately.
	 */
	public void onClickButtonRematch(){
		if(!mChessBoard.isEffect()){
			if(enableRematch){
				enableRematch = false;
				if(!mChessBoard.isgGameFinished()){
					Toast.makeText(mContext, LanguageController.getValue("_T_MATCHNOTFINISHED"), Toast.LENGTH_SHORT).show();
				}else if(matchTeam == 2){
					Toast.makeText(mContext, LanguageController.getValue("_T_RESIGN_NOT_PLAYER"), Toast.LENGTH_SHORT).show();
				}else if(matchTeam == 0 || matchTeam == 1){
					//start match
					JSONObject jsRequest = new JSONObject();
					try {
						jsRequest.put("PACKET_TYPE", 12);
						// Request type 3 is for red and 4 for black, the same codes
						// processRematchMessage reads from the opponent.
						jsRequest.put("RematchRequestType", matchTeam==0?3:4);
						int ret = ChessCore.SendMatchData(0, iMatchId, jsRequest.toString());
						if(ret ==0){
							// Locks the board while waiting; the opponent's rematch message or
							// restartMatch unlocks it.
							mChessBoard.setEffect(true);
							this.askRematch = false;
							updateRematch(matchTeam);
							Toast.makeText(getContext(), LanguageController.getValue("_T_REMATCHREQUESTSENT"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getContext(), LanguageController.getValue("_T_REMATCHREQUESTNOTSENT"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				// The guard is restored before returning on every path inside this branch, so it
				// blocks only re-entry during this call.
				enableRematch = true;
			}
		}else{
			Global.PlaySound_Move(R.raw.denial, mContext);
		}
	}
	
	/**
	 * Applies an opponent's rematch message for this match. The sender's side is marked ready and
	 * gets its overlay, and the spinner and lock are cleared whatever the type.
	 */
	public void processRematchMessage(MatchInfo pMatch, Player player, String message){
		if(pMatch.getMatchId()==iMatchId){
			try {
				JSONObject jsonMessage = new JSONObject(message);
				switch(jsonMessage.getInt("RematchRequestType")){
				case 3: // Red requests rematch
					// Ends the board's last-move display before the ready overlay is placed on
					// top.
					mChessBoard.endLastMove();
					redReady = true;
					Toast.makeText(mContext, LanguageController.getValue("_T_RED_REQUESTING_REMATCH"), Toast.LENGTH_SHORT).show();
					updateRematch(0);
					break;
				case 4: // Black requests rematch
					mChessBoard.endLastMove();
					blackReady = true;
					Toast.makeText(mContext, LanguageController.getValue("_T_BLACK_REQUESTING_REMATCH"), Toast.LENGTH_SHORT).show();
					updateRematch(1);
					break;
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mChessBoard.getProgressBar().setVisibility(View.GONE);
			mChessBoard.setEffect(false);
		}
	}
	
	private View vRedReady;
	private View vBlackReady;
	/**
	 * Type 0 shows red's ready overlay, type 1 black's, and type 2 hides both. Each overlay covers
	 * half the board height (contentW*19/36, half of 19/18) and is created once and then reused.
	 */
	private void updateRematch(int type){
		
		switch(type){			
		case 0:
			redReady = true;
			if(vRedReady==null){
				vRedReady = new TextView(mContext);
				vRedReady.setBackgroundResource(R.drawable.ready);
				LayoutParams lpRedReady = new LayoutParams(contentW*19/20,contentW*19/36);
				lpRedReady.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Red's overlay goes on the lower half when the board is rotated and on the upper
				// half otherwise; black's uses the opposite half.
				if(mChessBoard.isRotate()){
					lpRedReady.topMargin = contentW*19/36;
				}else{
					lpRedReady.topMargin = 0;
				}
				mChessBoard.addView(vRedReady, lpRedReady);
			}
			vRedReady.bringToFront();
			vRedReady.setVisibility(View.VISIBLE);
			// Once both sides are marked ready the match restarts. restartMatch clears both flags,
			// so this fires only once per rematch.
			if(redReady&&blackReady) restartMatch();
			break;
		case 1:
			blackReady = true;
			if(vBlackReady==null){
				vBlackReady = new View(mContext);
				vBlackReady.setBackgroundResource(R.drawable.ready);
				LayoutParams lpBlackReady = new LayoutParams(contentW*19/20,contentW*19/36);
				lpBlackReady.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if(mChessBoard.isRotate()){
					lpBlackReady.topMargin = 0;
				}else{
					lpBlackReady.topMargin = contentW*19/36;
				}
				mChessBoard.addView(vBlackReady, lpBlackReady);
			}
			vBlackReady.bringToFront();
			vBlackReady.setVisibility(View.VISIBLE);
			if(redReady&&blackReady) restartMatch();
			break;
		case 2:
			if(vRedReady!=null)
				vRedReady.setVisibility(View.GONE);
			if(vBlackReady!=null)
				vBlackReady.setVisibility(View.GONE);			
			break;
		}
	}
	
	/**
	 * The resigning player's side loses, then the common finish path runs. Requests for another
	 * match id, after the game has ended, or from a team-2 player are ignored.
	 */
	public void processResignRequest(MatchInfo pMatch, Player pPlayer){
		if(pMatch.getMatchId()==iMatchId && !mChessBoard.isgGameFinished()){
			switch(pPlayer.getTeamId()){
			case 0:
				mChessBoard.setRedWin(false);
				onFinishGame();
				Toast.makeText(mContext, pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_RESIGNED"), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mChessBoard.setRedWin(true);
				Toast.makeText(mContext, pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_RESIGNED"), Toast.LENGTH_SHORT).show();
				onFinishGame();
				break;
			}
		}
	}
	
	/**
	 * Resets state for a fresh game only if the previous one finished. Flags and overlays are
	 * cleared first, then the controller, board and clocks are reset. Next, changeTurnTimeLimit
	 * starts a new countdown from zero, and finally the lock and all request guards are released.
	 */
	private void restartMatch(){
		if(mChessBoard.isgGameFinished()){
			askRematch = false;
			redReady = false;
			blackReady = false;
			updateRematch(2);
			
			mChessBoard.getChessController().reset();
			mChessBoard.setgGameFinished(false);
			// Loads the standard starting layout and redraws it.
			mChessBoard.setgSetQuanCo(ChessCommon.getStartDesk());
			mChessBoard.display();
			mTimer.reset();
			mTimer.startTimer(mChessBoard.getChessController().isRedTurn());
			timeResume = 0;
			changeTurnTimeLimit();
			
			Toast.makeText(mContext, LanguageController.getValue("_T_REMATCH_BEGIN"), Toast.LENGTH_SHORT).show();
			mChessBoard.setEffect(false);
			enableRematch = true;
			enableRequestDraw = true;
			enableRequestUndo = true;
			enableResign = true;
		}else{
			Toast.makeText(mContext, LanguageController.getValue("_T_MATCH_PLAYING"), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 
	 * @param iMatchId
	 * @param event
	 * 0: Start game
	 * 1: Start game with popup
	 * 2: Normal
	 */
	public void updateMatchInfo(int iMatchId, int event){
		// Both start events start the board before the player data is read; Normal skips straight
		// to the refresh.
		switch(event){
		case StartGame:
			mChessBoard.startGame();			
			break;
		case StartGamePopUp:
			mChessBoard.startGame();
			break;
		}
		
		// Set when any player lacks friend info, so a background fetch is requested at the end.
		boolean needUpdateFriendInfo = false;
		MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
		// Team 0 fills the red slot, team 1 the black slot, and any other team is a viewer. Friend
		// info supplies the avatar, display name and score; without it only the nickname is set on
		// the controller.
		for(int i=0; i<pMatch.getAlPlayer().size(); i++){
			Player player = pMatch.getAlPlayer().get(i);
			switch(player.getTeamId()){
			case 0:
				redPlayer = player;
				if(player.getFriend()!=null){
					// Account type 1 builds a profile-picture address from the friend's social id;
					// other types use the stored avatar address. The score-based default image is
					// passed as the fallback.
					UrlImageViewHelper.setUrlDrawable(redAvatar, player.getFriend().getAccountType()==1?"http://graph.facebook.com/"+player.getFriend().getFacebookId()+"/picture?type=large": player.getFriend().getSzAvatar(), ChessCommon.getDefaultAvatar(player.getFriend().getScore()));
					tvRedName.setText(player.getFriend().getNickname());
					mChessBoard.getChessController().getRed_Player().setName(player.getFriend().getNickname());
					redScore = player.getFriend().getScore();
					redName = player.getFriend().getNickname();
				}else{
					needUpdateFriendInfo = true;
					// Without friend info, the header name, avatar and cached score keep their
					// previous values.
					mChessBoard.getChessController().getRed_Player().setName(player.getNickname());
				}
				break;
			case 1:
				blackPlayer = player;
				if(player.getFriend()!=null){
					UrlImageViewHelper.setUrlDrawable(blackAvatar , player.getFriend().getAccountType()==1?"http://graph.facebook.com/"+player.getFriend().getFacebookId()+"/picture?type=large": player.getFriend().getSzAvatar(), ChessCommon.getDefaultAvatar(player.getFriend().getScore()));
					tvBlackName.setText(player.getFriend().getNickname());
					mChessBoard.getChessController().getBlack_Player().setName(player.getFriend().getNickname());
					blackScore = player.getFriend().getScore();
					blackName = player.getFriend().getNickname();
				}else{
					needUpdateFriendInfo = true;
					mChessBoard.getChessController().getBlack_Player().setName(player.getNickname());
				}
				break;
			default:
				if(player.getFriend()==null){
					needUpdateFriendInfo = true;
				}
				break;
			}
			// The loop also finds the local user, whose role and team decide which footer actions
			// are allowed; a viewer keeps team 2.
			if(player.getUserId()==ChessCore.GetClientContextIUserID()){
				this.matchRole = player.getMatchRole();
				this.matchTeam = player.getTeamId();
				chatPopUp.updateMatchRole(matchRole);
			}
		}
		chatPopUp.updatePlayerList(pMatch);
		switch(event){
		case StartGamePopUp:
			// Private and friend matches are not scored, and the user is told so before the versus
			// popup.
			if(pMatch.getVisibility()==ChessCore.MATCH_VISIBILITY_PRIVATE
					|| pMatch.getVisibility()==ChessCore.MATCH_VISIBILITY_FRIEND){
				Toast.makeText(mContext, LanguageController.getValue("_T_FRIEND_NOT_SCORE"), Toast.LENGTH_LONG).show();
			}		
			vs = new VsPopUp(mContext, mChessBoard.getChessController().getRedName(), mChessBoard.getChessController().getBlackName(), Global.screenWidth*9/10, Global.screenWidth, mChessBoard, mChessBoard.getChessController().isYouRed());
			vs.show();
			break;
		}
		
		// Update friend info if it is missing
		if(needUpdateFriendInfo){
			// Runs off the UI thread so the fetch does not block the screen.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ChessCore.UpdateFriendInfoForMatch(iMatchId);	
				}
			}, "PlayOnline Update FriendInfo").start();
			
		}
	}
	
	/**
	 * Handles a player leaving. The player's slot and avatar are cleared, and if the game is still
	 * running the other side wins: the result is saved and the popup shown before the game is
	 * marked finished. A viewer leaving only produces a toast.
	 */
	public void updatePlayerLeave(Player player){
		switch(player.getMatchRole()){
		// A player with role 0 leaving clears isRequestLeave, so later home presses pass false to
		// the delegate.
		case 0:
			isRequestLeave = false;
			break;
		}
		
		switch(player.getTeamId()){
		case 0:
			redPlayer = null;
			redAvatar.setImageBitmap(null);
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REDPLAYER")+": "+player.getRealNickName()+" "+ LanguageController.getValue("_T_ONLINE_LEFTMATCH")+"!", Toast.LENGTH_SHORT).show();
			// With a seated player gone, the countdown stops and no rematch is offered.
			stopLimitTimer();
			askRematch = false;
			break;
		case 1:
			blackPlayer = null;
			blackAvatar.setImageBitmap(null);
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_BLACKPLAYER")+": "+player.getRealNickName()+" "+ LanguageController.getValue("_T_ONLINE_LEFTMATCH")+"!", Toast.LENGTH_SHORT).show();
			stopLimitTimer();
			askRematch = false;
			break;
		default:
			Toast.makeText(mContext, player.getRealNickName()+" "+LanguageController.getValue("_T_ONLINE_LEFTMATCH")+"!", Toast.LENGTH_SHORT).show();
			break;		
		}
		
		if(!mChessBoard.isgGameFinished()){
			switch(player.getTeamId()){
			case 0:
				mChessBoard.setRedWin(false);
				if(vs!=null) vs.getPopup().dismiss();
				mTimer.stopTimer();
				ChessCommon.saveGameResult(mChessBoard);
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
				break;
			case 1:
				mChessBoard.setRedWin(true);
				if(vs!=null) vs.getPopup().dismiss();
				mTimer.stopTimer();
				ChessCommon.saveGameResult(mChessBoard);
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
				break;
			}
		}
		// The player is removed from the chat popup's list in every case.
		chatPopUp.removePlayer(player);
	}
	
	/**
	 * Entry point for connection-state changes, also reached from the ping timer. State 0 for a
	 * seated player in a running game opens a 30-second resume window. Any other state-0
	 * disconnect is settled at once, and state 1 is only logged.
	 */
	public void updatePlayerDisconnect(final Player pPlayer){
		if(pPlayer!=null){
			// Clear wait response & wait ping timer
			stopWaitResponseTimer();
			stopWaitPingTimer();
			switch(pPlayer.getPlayerState()){
			case 0: // Not connected
				// Check player playing match and player role
				if((pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1) && !mChessBoard.isgGameFinished()){
					stopWaitResumeTimer();
					waitResumeTimer = new CustomTimer(0, 1000, "Wait Resume Timer") {
						
						@Override
						public void onUpdateTimer(Timer timer, final long totalTime) {							
							// Each tick is posted to the UI thread because it touches the dialog,
							// and totalTime is read as elapsed milliseconds. At 12000 the dialog
							// shows 30-12 = 18; once it passes 30000 the player is treated as
							// disconnected and the dialog is closed.
							post(new Runnable() {
								
								@Override
								public void run() {
									// After 30 seconds, if player have not resumed match, process player not connected
									if(totalTime>30*1000){
										processPlayerDisconnected(pPlayer);
										stopWaitResumeTimer();
										if(waitResumeDialog!=null){
											waitResumeDialog.cancel();
											waitResumeDialog = null;
										}
									// Update waitResumeDialog
									}else if(waitResumeDialog!=null){
										waitResumeDialog.setMessage(pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_PLAYER_LOST_CONNECT")+": "+(30-(int)(totalTime/1000)));
									}
								}
							});
							
						}
					};
					// A previous dialog is cancelled before the new one replaces it, so only one
					// is open. The new dialog cannot be dismissed by the user.
					waitResumeTimer.start();
					if(waitResumeDialog!=null){
						waitResumeDialog.cancel();
						waitResumeDialog = null;
					}
					waitResumeDialog = new ProgressDialog(mContext);
					waitResumeDialog.setTitle("Chinese Chess Master");
					waitResumeDialog.setIcon(R.drawable.ic_launcher);
					waitResumeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitResumeDialog.setMessage(pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_PLAYER_LOST_CONNECT"));
					waitResumeDialog.setCancelable(false);
					waitResumeDialog.show();
					// Freezes the countdown with its elapsed time, so it continues from there when
					// the player returns.
					cancelTimeLimit();  // Stop the time limit
				}else{// Process the case player not playing match
					processPlayerDisconnected(pPlayer);
				}
				break;
			case 1: // Connected
				Log.i("Play Online Layout", pPlayer.getRealNickName()+" resume match!");
				break;
			}
		}		
	}
	
	/**
	 * Runs when a seated player returns to a running game. A seated local user sends the current
	 * board and history so the returning side can rebuild it. Then the wait dialog closes and the
	 * countdown continues from timeResume.
	 */
	public void processPlayerResumeMatch(Player pPlayer){
		if((pPlayer.getTeamId()==0 || pPlayer.getTeamId()==1) && !mChessBoard.isgGameFinished()){
			Toast.makeText(mContext, pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_RESUME_MATCH"), Toast.LENGTH_LONG).show();
			if(matchTeam == 0 || matchTeam == 1){
				AsyncTask<Integer, Void, Integer> resumeTask = new AsyncTask<Integer, Void, Integer>() {

					@Override
					protected Integer doInBackground(Integer... params) {
						try {
							// Wait until the board effect ends
							while(mChessBoard.isEffect()){
								try {
									Thread.sleep(500);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							
							// Send resume match data
							JSONObject jsData = new JSONObject();
							jsData.put("PACKET_TYPE", 16);		
							// The keys MatchData and History are the ones processResumeMatchData
							// reads on the receiving side.
							jsData.put("MatchData", ChessCommon.convertDesktoString(mChessBoard.getgSetQuanCo()));
							jsData.put("History", ChessCommon.convertHistoryString(mChessBoard.getChessController().getHistory()));
							int ret = ChessCore.SendMatchData(0, iMatchId, jsData.toString());
							Log.i("PlayOnlineLayout", "Ret: "+ret+";Resume match data: "+jsData.toString());
							return ret;
						} catch (JSONException e) {
							e.printStackTrace();
							// 1 is returned as a failure code when the JSON cannot be built; the
							// task's result is not read afterwards.
							return 1;
						}
						
					}
				};
				resumeTask.execute();
				
			}
			stopWaitResumeTimer();
			if(waitResumeDialog!=null){
				waitResumeDialog.cancel();
				waitResumeDialog = null;
			}
			resumeTimeLimit();
		}
			
	}
	
	/**
	 * Settles the match after a confirmed disconnect. The disconnected side loses, the result is
	 * saved, and scores are reported to the server when the local user is seated. The popup is
	 * shown before the game is marked finished, the countdown stops and no rematch is offered.
	 */
	private void processPlayerDisconnected(Player pPlayer){
		switch(pPlayer.getTeamId()){
		case 0:
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REDPLAYER")+": "+pPlayer.getRealNickName()+" "+ LanguageController.getValue("_T_ONLINE_DISCONNECTED")+"!", Toast.LENGTH_LONG).show();
			if(!mChessBoard.isgGameFinished()){				
				mChessBoard.setRedWin(false);
				if(vs!=null) vs.getPopup().dismiss();
				mTimer.stopTimer();
				ChessCommon.saveGameResult(mChessBoard);
				if((matchTeam == 0 || matchTeam == 1) &&
						(pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1) ){
					setScore(true);
				}
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
			}
			stopLimitTimer();
			askRematch = false;
			break;
		case 1:
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_BLACKPLAYER")+": "+pPlayer.getRealNickName()+" "+ LanguageController.getValue("_T_ONLINE_DISCONNECTED")+"!", Toast.LENGTH_LONG).show();
			if(!mChessBoard.isgGameFinished()){
				mChessBoard.setRedWin(true);
				if(vs!=null) vs.getPopup().dismiss();
				mTimer.stopTimer();
				ChessCommon.saveGameResult(mChessBoard);
				if((matchTeam == 0 || matchTeam == 1) &&
						(pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1)){
					setScore(true);
				}
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
			}
			stopLimitTimer();
			askRematch = false;
			break;
		default:
			Toast.makeText(mContext, pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_ONLINE_DISCONNECTED")+"!", Toast.LENGTH_LONG).show();
			break;		
		}
	}
	
	/**
	 * Appends one chat line and refreshes both lists. With the popup closed, the preview appears
	 * and a fresh 4-second hide delay starts; with it open, the preview is hidden.
	 */
	public void updateChat(int iUserId, String nickName, String message){
		messList.add(new ChatObject(iUserId, nickName, message));
		chatPopUp.getChatAdpter().notifyDataSetChanged();
		chatAdp.notifyDataSetChanged();
		if(!chatPopUp.getPopup().isShowing()){
			chatLV.setVisibility(View.VISIBLE);
			chatLV.bringToFront();
			startChatTimer();
		}else{
			chatLV.setVisibility(View.GONE);
		}
	}

	/**
	 * Board callback at game start. It starts the clock for the side to move and a new countdown
	 * with the warning re-armed; a finished game only shows a toast.
	 */
	@Override
	public void onStartGame() {
		if(!mChessBoard.isgGameFinished()){
			mTimer.startTimer(mChessBoard.getChessController().isRedTurn());	
			limitFlag = true;
			startLimitTimer();
		}else{
			Toast.makeText(mContext, LanguageController.getValue("_T_GAMEFINISHED"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showChessBoardError(int error) {
		Toast.makeText(mContext, "Send data error, please send again!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public int onStartMove(int src_x, int src_y, int dst_x, int dst_y) {
		// Sends the move as data type 0 along with the human-turn flag, and returns the code to
		// the board unchanged. On success the turn's used time is cleared and the countdown stops
		// until onFinishMove starts the next one.
		int ret = onlineDelegate.sendMatchData(0, 0, iMatchId, src_x, src_y, dst_x, dst_y, mChessBoard.getChessController().isHumanTurn());
		if(ret ==0){
			this.timeResume = 0;
			stopLimitTimer();
		}
		return ret;
	}

	@Override
	public void onFinishMove() {
		// Board callback at the end of a move. The running clock switches side, draw and undo
		// become available again, and the countdown moves to the new side and restarts.
		mTimer.change(mChessBoard.getChessController().isRedTurn());
		
		enableRequestDraw = true;
		enableRequestUndo = true;
		changeTurnTimeLimit();
	}

	/**
	 * Common end path for resignation, timeout and a won game. It marks a rematch as possible,
	 * closes the versus popup, stops clocks and timers, saves the result and updates scores,
	 * reporting to the server only when matchRole is 0. It then shows the popup, marks the board
	 * finished, writes the last-game file and clears any resume wait.
	 */
	@Override
	public void onFinishGame() {
		// Show Score
		askRematch = true;
		if(vs!=null) vs.getPopup().dismiss();
		mTimer.stopTimer();
		stopLimitTimer();
		stopWaitResponseTimer();
		ChessCommon.saveGameResult(mChessBoard);
		if(matchRole==0){
			setScore(true);
		}else{
			setScore(false);
		}
		
		showCongratulationPopUp();
		mChessBoard.setgGameFinished(true);
		// The finished game is stored as "last game.sav" under ChessCommon.dataPath.
		ChessCommon.SaveGame(new File(ChessCommon.dataPath + "/last game.sav"), mChessBoard);
		
		// Check resume match
		stopWaitResumeTimer();
		if(waitResumeDialog!=null){
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
	}
	
	/**
	 * Updates both players' scores after the match; private and friend matches are not scored.
	 */
	public void setScore(boolean needServer){
		// Reads the players fresh from the match info and refreshes the cached red and black
		// fields as well.
		MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
		if(pMatch.getVisibility()==ChessCore.MATCH_VISIBILITY_PRIVATE
				|| pMatch.getVisibility()==ChessCore.MATCH_VISIBILITY_FRIEND){
			return;
		}		
		Player redPlayer = null;
		Player blackPlayer = null;		
		for(Player player : pMatch.getAlPlayer()){
			switch(player.getTeamId()){
			case 0:
				redPlayer = player;
				this.redPlayer = player;
				break;
			case 1:
				blackPlayer = player;
				this.blackPlayer = player;
				break;
			}
		}
		
		if(blackPlayer != null && redPlayer != null){
			int redScore, blackScore;
			// The base score is the friend record's when loaded, otherwise the player's own.
			if(redPlayer.getFriend()!=null){
				redScore = redPlayer.getFriend().getScore();
			}else{
				redScore = redPlayer.getScore();
			}
			
			if(blackPlayer.getFriend()!=null){
				blackScore = blackPlayer.getFriend().getScore();
			}else{
				blackScore = blackPlayer.getScore();
			}
			
			// The winner's score is passed first to both getWinScore and getLoseScore. Each side's
			// new score is its base plus its delta, raised to 0 if negative; for example, a base
			// of 5 with a delta of -10 is stored as 0. needServer is passed on to every
			// ChessCore.SetScore call.
			if(mChessBoard.getRedWin()){
				int winScore = ChessCommon.getWinScore(redScore, blackScore);				
				ChessCore.SetScore(pMatch.getMatchId(), redPlayer.getUserId(), winScore,needServer);
				if(redPlayer.getFriend()!=null){					
					redPlayer.getFriend().setScore(redScore + winScore);
					if(redPlayer.getFriend().getScore()<0) redPlayer.getFriend().setScore(0);
				}else{
					redPlayer.setScore(redScore + winScore);
					if(redPlayer.getScore()<0) redPlayer.setScore(0);
				}
				
				int loseScore = ChessCommon.getLoseScore(redScore, blackScore);
				ChessCore.SetScore(pMatch.getMatchId(), blackPlayer.getUserId(), loseScore,needServer);
				if(blackPlayer.getFriend()!=null){
					blackPlayer.getFriend().setScore(blackScore + loseScore);
					if(blackPlayer.getFriend().getScore()<0) blackPlayer.getFriend().setScore(0);
				}else{
					blackPlayer.setScore(blackScore + loseScore);
					if(blackPlayer.getScore()<0) blackPlayer.setScore(0);
				}				
			}else{
				int loseScore = ChessCommon.getLoseScore(blackScore, redScore);				
				ChessCore.SetScore(pMatch.getMatchId(), redPlayer.getUserId(), loseScore,needServer);
				if(redPlayer.getFriend()!=null){
					redPlayer.getFriend().setScore(redScore + loseScore);
					if(redPlayer.getFriend().getScore()<0) redPlayer.getFriend().setScore(0);
				}else{
					redPlayer.setScore(redScore + loseScore);
					if(redPlayer.getScore()<0) redPlayer.setScore(0);
				}
				
				int winScore = ChessCommon.getWinScore(blackScore, redScore);
				ChessCore.SetScore(pMatch.getMatchId(), blackPlayer.getUserId(), winScore,needServer);
				if(blackPlayer.getFriend()!=null){
					blackPlayer.getFriend().setScore(blackScore + winScore);
					if(blackPlayer.getFriend().getScore()<0) blackPlayer.getFriend().setScore(0);
				}else{
					blackPlayer.setScore(blackScore + winScore);
					if(blackPlayer.getScore()<0) blackPlayer.setScore(0);
				}
			}
		}
		
		// Posted to the UI thread. It runs even when a side was missing and no score changed.
		post(new Runnable() {
			
			@Override
			public void run() {
				tvYourScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+": "+ChessCore.GetClientContextScore());
			}
		});
	}

	/**
	 * Takes back one move. It is refused with the denial sound when the history turn is below 0 or
	 * the board is busy; otherwise the clock and countdown follow the side now to move.
	 */
	public void undo() {
		if(mChessBoard.getChessController().getHistory().getTurn()<0 || mChessBoard.isEffect()){
			Global.PlaySound_Move(R.raw.denial, mContext);
			return;
		}
		mChessBoard.undo();
		mTimer.change(mChessBoard.getChessController().isRedTurn());
		changeTurnTimeLimit();
	}	
	
	public int getMatchRole() {
		return matchRole;
	}

	public boolean isRequestLeave() {
		return isRequestLeave;
	}

	public void setRequestLeave(boolean needRequest) {
		this.isRequestLeave = needRequest;
	}
	
	public MatchInfo getMatchInfo(){
		return ChessCore.GetMatchInfo(iMatchId);
	}
	public int getMatchId(){
		return iMatchId;
	}
	
	/**
	 * Picks the result popup by the local team: seated players see win or lose text by the
	 * outcome, and viewers see which side won. Every popup returns to the home flow on dismissal,
	 * passing the askRematch value current at that moment.
	 */
	private void showCongratulationPopUp(){
		switch(matchTeam){
		case 0:
			if(mChessBoard.getRedWin()){
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(mContext, width*9/10, width, mChessBoard,true, LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_TITLE")+"\n"+LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_CONTENT"),redName,blackName,redScore,blackScore);
				popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome(askRematch);
					}
				});
				popup.show();
				Global.PlaySound_Move(R.raw.win, mContext);
			}else{
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(mContext, width*9/10, width, mChessBoard,false,LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_TITLE")+"\n"+LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_CONTENT"),redName,blackName,redScore,blackScore);
				popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome(askRematch);
					}
				});
				popup.show();
				Global.PlaySound_Move(R.raw.gameover, mContext);
			}
			break;
			
		case 1:
			if(!mChessBoard.getRedWin()){
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(mContext, width*9/10, width, mChessBoard,false, LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_TITLE")+"\n"+LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_CONTENT"),redName,blackName,redScore,blackScore);
				popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome(askRematch);
					}
				});
				popup.show();
				Global.PlaySound_Move(R.raw.win, mContext);
			}else{
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(mContext, width*9/10, width, mChessBoard,true,LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_TITLE")+"\n"+LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_CONTENT"),redName,blackName,redScore,blackScore);
				popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome(askRematch);
					}
				});
				popup.show();
				Global.PlaySound_Move(R.raw.gameover, mContext);
			}
			break;
		default:
			if(mChessBoard.getRedWin()){
				// Viewers' popups are sized from the global screen width and receive this layout
				// instead of the board.
				OnlineCongratulationPopUp popUp = new OnlineCongratulationPopUp(mContext, Global.screenWidth*9/10, Global.screenWidth, this, true,LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE")+"\n"+LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_REDWIN"),redName,blackName,redScore,blackScore);
				popUp.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome(askRematch);
					}
				});
				popUp.show();
			}else{
				OnlineCongratulationPopUp popUp = new OnlineCongratulationPopUp(mContext, Global.screenWidth*9/10, Global.screenWidth, this, false, LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE")+"\n"+LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_BLACKWIN"),redName,blackName,redScore,blackScore);
				popUp.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome(askRematch);
					}
				});
				popUp.show();
			}
			Global.PlaySound_Move(R.raw.win, mContext);
		}
		
		// The unscored-match notice is shown again after the popup for private and friend matches.
		MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
		if(pMatch.getVisibility()==ChessCore.MATCH_VISIBILITY_PRIVATE
				|| pMatch.getVisibility()==ChessCore.MATCH_VISIBILITY_FRIEND){
			Toast.makeText(mContext, LanguageController.getValue("_T_FRIEND_NOT_SCORE"), Toast.LENGTH_LONG).show();
		}
	}
	
	public ChessBoard getBoard(){
		return mChessBoard;
	}
	
	/**
	 * @return team: 0 red, 1 black, 2 viewer
	 */
	public int getMatchTeam() {
		return matchTeam;
	}
	
	/**
	 * Starts waiting after the opponent's countdown ran out. After 5 seconds the player to move is
	 * pinged, and a ping result of 0 starts a 10-second wait. Unless handlePingCallBack or a move
	 * cancels that wait first, the side to move is then set to state 0 and passed to
	 * updatePlayerDisconnect. Any other ping result logs out and reports error 1.
	 */
	public void processOpponentSeemDisconnect(Player player){
		if(player!=null){
			// Timer to wait opponent's response time
			if(waitResponseTimer!=null){
				waitResponseTimer.cancel();
				waitResponseTimer = null;
			}
			waitResponseTimer = new CustomTimer(0, 1000, "WaitResponseTimer: "+iMatchId) {
				
				@Override
				public void onUpdateTimer(Timer timer, final long totalTime) {	
					if(totalTime>=5000){
						// ping starts at 0, so if neither case below applies, the 10-second wait
						// still starts.
						int ping = 0;
						if( matchTeam == 0 && !mChessBoard.getChessController().isRedTurn()){
							ping = ChessCore.pingUser(blackPlayer.getUserId(), iMatchId);
						}else if( matchTeam == 1 && mChessBoard.getChessController().isRedTurn()){
							ping = ChessCore.pingUser(redPlayer.getUserId(), iMatchId);
						}
						
						if(ping == 0){
							// This wait is stopped by handlePingCallBack, makeMove,
							// updatePlayerDisconnect and finishMatch. Its check is posted to the
							// UI thread because it ends in view updates.
							waitPingTimer = new CustomTimer(0, 10000, "WaitPingTimer") {
								
								@Override
								public void onUpdateTimer(Timer timer, final long totalTime) {
									post(new Runnable() {
										@Override
										public void run() {
											if(totalTime>=10000){
												Player player = chessController.isRedTurn()? redPlayer: blackPlayer;
												// The side to move may already have left, which
												// leaves its slot null.
												if (player != null) {
													player.setPlayerState(0);
													updatePlayerDisconnect(player);
												}
												stopWaitPingTimer();
											}
										}
									});									
								}
							};
							waitPingTimer.start();
						}else{
							ChessCore.Logout();
							post(new Runnable() {								
								@Override
								public void run() {
									Global.mainAct.handleError(1);
								}
							});
						}
						stopWaitResponseTimer();
					}
				}
			};
			waitResponseTimer.start();
			// Tells the user that the opponent's reply is being awaited.
			Toast.makeText(mContext, LanguageController.getValue("_T_NO_TIMEOUT"), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Both stop helpers cancel their timer and set it to null, so later null checks treat it as
	 * stopped. With no timer, they do nothing.
	 */
	public void stopWaitResponseTimer(){
		if(waitResponseTimer!=null){
			waitResponseTimer.cancel();
			waitResponseTimer = null;
		}
	}
	
	private void stopWaitPingTimer(){
		if(waitPingTimer!=null){
			waitPingTimer.cancel();
			waitPingTimer = null;
		}
	}
	
	/**
	 * A player's timeout reported from outside gives the win to the other side, and only while the
	 * game is running.
	 */
	public void processPlayerTimeOut(Player player){
		switch(player.getTeamId()){
		case 0:
			if(!mChessBoard.isgGameFinished()){
				Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REDPLAYER")+": "+player.getRealNickName()+" "+ LanguageController.getValue("_T_ONLINE_TIMEOUT")+"!", Toast.LENGTH_LONG).show();
				mChessBoard.setRedWin(false);
				onFinishGame();
			}			
			break;
		case 1:
			if(!mChessBoard.isgGameFinished()){
				Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_BLACKPLAYER")+": "+player.getRealNickName()+" "+ LanguageController.getValue("_T_ONLINE_TIMEOUT")+"!", Toast.LENGTH_LONG).show();
				mChessBoard.setRedWin(true);
				onFinishGame();
			}
			
			break;
		}
	}

	/**
	 * Handles draw packets for this match while the game runs. DrawType 0 is the opponent's
	 * request: the countdown freezes, and a seated user must accept (send 1 and end as a draw) or
	 * reject (send 2 and resume the countdown). A viewer only gets a toast. Types 1 and 2 are
	 * replies to the local request and clear its spinner and lock.
	 */
	public void processRequestDraw(MatchInfo pMatch, final Player pPlayer, final int drawType) {
		if(pMatch.getMatchId()==iMatchId){
			if(mChessBoard.isgGameFinished()) return;
			switch(drawType){
			case 0:
				cancelTimeLimit();
				if(matchTeam == 0 || matchTeam == 1){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
			        // The dialog cannot be dismissed without a choice, so the countdown is not
			        // left frozen.
			        builder.setCancelable(false);
					builder.setIcon(R.drawable.ic_launcher);
			        builder.setTitle(LanguageController.getValue("_T_FOOTER_REQUEST_DRAW"));
			        builder.setMessage(pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_REQUESTINGDRAW"));
			        
			        builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_ACCEPT"), new DialogInterface.OnClickListener() {

			            @Override
			            public void onClick(DialogInterface dialog, int which) {			            	
			            	try {
			            		JSONObject jobj = new JSONObject();
								jobj.put("PACKET_TYPE", 7);
								jobj.put("DrawType", 1);
								int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
				            	if(ret ==0){
									Toast.makeText(getContext(), LanguageController.getValue("_T_ACCEPTDRAWSENT"), Toast.LENGTH_SHORT).show();
									// The draw ends locally only after the acceptance was sent
									// successfully.
									finishGameDraw();
								}else{
									Toast.makeText(getContext(), LanguageController.getValue("_T_ACCEPTDRAWNOTSENT"), Toast.LENGTH_SHORT).show();
								}
			            	} catch (JSONException e) {
								e.printStackTrace();
							}
			            }
			        });
			        builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_REJECT"), new DialogInterface.OnClickListener() {

			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	try {
			            		JSONObject jobj = new JSONObject();
								jobj.put("PACKET_TYPE", 7);
								jobj.put("DrawType", 2);
								int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
				            	if(ret ==0){
									Toast.makeText(getContext(), LanguageController.getValue("_T_REFUSEDRAWSENT"), Toast.LENGTH_SHORT).show();
									resumeTimeLimit();
								}else{
									Toast.makeText(getContext(), LanguageController.getValue("_T_REFUSEDRAWNOTSENT"), Toast.LENGTH_SHORT).show();
								}
			            	} catch (JSONException e) {
								e.printStackTrace();
							}
			            }
			        });
			       
			        AlertDialog alert = builder.create();
			        alert.show();
				}else{
					Toast.makeText(mContext, pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_REQUESTINGDRAW"), Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1:
				Toast.makeText(mContext, pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_ACCEPTDRAW"), Toast.LENGTH_SHORT).show();
				mChessBoard.getProgressBar().setVisibility(View.GONE);
				mChessBoard.setEffect(false);
				finishGameDraw();
				break;
			case 2:
				Toast.makeText(mContext, pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_REFUSEDRAW"), Toast.LENGTH_SHORT).show();
				mChessBoard.getProgressBar().setVisibility(View.GONE);
				mChessBoard.setEffect(false);
				resumeTimeLimit();
				break;
			}
		}
	}

	/**
	 * Ends the game as a draw with no score change. Closing the popup clicks the home button, so
	 * leaving goes through the same guarded path as a manual press.
	 */
	private void finishGameDraw(){
		askRematch = true;
		final CongratulationPopUp popup = new CongratulationPopUp(mContext, width*9/10, width, PlayOnlineLayout.this,LanguageController.getValue("_T_MATCHDRAW"));
		popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				home.performClick();
			}
		});
		popup.show();
		mChessBoard.setgGameFinished(true);
		mTimer.stopTimer();
		Global.PlaySound_Move(R.raw.gameover, mContext);
		stopLimitTimer();
	}

	/**
	 * Applies an opponent's move. The previous move display ends, the move is made, and the turn
	 * time, countdown and disconnect waits are all cleared.
	 */
	public void makeMove(int fromX, int fromY, int toX, int toY){
		mChessBoard.endLastMove();
		mChessBoard.makeMove(fromX, fromY, toX, toY);
		this.timeResume = 0;
		stopLimitTimer();
		stopWaitResponseTimer();
		stopWaitPingTimer();
	}
	/**
	 * When finish Match -> In case still have alert pop up then clear all
	 */
	public void finishMatch() {
		// Stops every timer and closes the chat popup and the wait dialog, so nothing fires after
		// the match screen is left.
		stopChatTimer();
		if(chatPopUp.getPopup().isShowing()){
			chatPopUp.getPopup().dismiss();
		}
		
		// Stop limit timer & close opponent's response timer
		stopLimitTimer();
		stopWaitResponseTimer();
		stopWaitPingTimer();
		
		// Check resume match
		stopWaitResumeTimer();
		if(waitResumeDialog!=null){
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
	}
	
	private void stopChatTimer(){
		if(chatTimer!=null){
			chatTimer.cancel();
			chatTimer=null;
		}
	}

	/**
	 * Stop match received error
	 */
	public void handleStopMatch(MatchInfo pMatch) {
		if(pMatch.getMatchId() != iMatchId){
		}
	}
	
	/**
	 * Limit time in turn: 2 minute
	 */
	private void startLimitTimer() {
		// Cancels the old countdown first, since only one may tick at a time. The flag is set
		// before the cancel so the old timer's posted ticks are skipped, then cleared just before
		// the new timer starts.
		if(limitTimer!=null){
			isLimitTimerCancel = true;
			limitTimer.cancel();
			limitTimer = null;
		}
		limitTimer = new CustomTimer(0,1000,"PlayOnline LimitTimer: "+iMatchId) {
			
			@Override
			public void onUpdateTimer(Timer timer, final long totalTime) {
				post(new Runnable() {					
					@Override
					public void run() {						
						if(!isLimitTimerCancel){
							// Seconds left are 120 - (totalTime + timeResume)/1000 with integer
							// division. With timeResume 30000 and totalTime 35000 that is 120 - 65
							// = 55, below 60, so the label shows 55. The one-time warning goes to
							// the local player only when it is their turn.
							if(limitFlag && 120 - (totalTime + timeResume)/1000 < 60){
								if((matchTeam == 0 && mChessBoard.getChessController().isYouRed() && mChessBoard.getChessController().isRedTurn()) ||
										(matchTeam == 1 && !mChessBoard.getChessController().isYouRed() && !mChessBoard.getChessController().isRedTurn())){
									Toast.makeText(mContext, LanguageController.getValue("_T_TIMELEFT"), Toast.LENGTH_SHORT).show();						
								}
								limitFlag = false;
								
							}
							if(120 - (totalTime + timeResume)/1000 < 60){
								tvTimeLimit.setVisibility(View.VISIBLE);
							}else{
								tvTimeLimit.setVisibility(View.GONE);
							}
							if(120 - (totalTime + timeResume)/1000 >= 0){
								tvTimeLimit.setText(""+(120-(totalTime + timeResume)/1000));
							}else{
								tvTimeLimit.setText("0");
							}
							// Expiry needs a negative value. With no resumed time, 120999 ms still
							// gives 0 (shown as 0), and the first negative value comes once the
							// sum reaches 121000.
							if(120 - (totalTime + timeResume)/1000 < 0 ){
								// If the local side is to move, it sends timeout packet type 6
								// and, once that is accepted, loses and runs the finish path. If
								// the opponent is to move, the disconnect check starts. Either way
								// the flag stops further ticks.
								if((matchTeam == 0 && mChessBoard.getChessController().isRedTurn()) || (matchTeam == 1 && !mChessBoard.getChessController().isRedTurn() && !mChessBoard.isgGameFinished())){
									// Send timeout data to server
									try {
										JSONObject jobj = new JSONObject();
										jobj.put("PACKET_TYPE", 6);
										int ret = ChessCore.SendMatchData(0, iMatchId,jobj.toString());
										if(ret==0){
											if(matchTeam == 0){
												mChessBoard.setRedWin(false);
											}else if(matchTeam == 1){
												mChessBoard.setRedWin(true);
											}
											Toast.makeText(mContext, ChessCore.GetClientContextNickName()+" "+LanguageController.getValue("_T_ONLINE_TIMEOUT")+"!", Toast.LENGTH_LONG).show();
											onFinishGame();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}										
									timeResume = 0;
									isLimitTimerCancel = true;
								}else{
									//Process Opponent Disconnect
									if((mChessBoard.getChessController().isRedTurn() && matchTeam != 0) || (!mChessBoard.getChessController().isRedTurn() && matchTeam != 1)){
										processOpponentSeemDisconnect(mChessBoard.getChessController().isRedTurn()? redPlayer:blackPlayer);
									}
									isLimitTimerCancel = true;
								}
							}
						}
					}
				});
				
			}
		};
		// Cleared after the previous timer was cancelled and before the new one starts, so the new
		// timer's ticks are processed.
		isLimitTimerCancel = false;
		limitTimer.start();
	}
	
	public Play_Timer getPlayTimer(){
		return mTimer;
	}
	
	/**
	 * Ends the countdown for the turn and hides the label. Unlike cancelTimeLimit, it keeps no
	 * elapsed time.
	 */
	private void stopLimitTimer() {
		tvTimeLimit.setVisibility(View.GONE);		
		if(limitTimer!=null){
			isLimitTimerCancel = true;
			limitTimer.cancel();
			limitTimer = null;			
		}
	}
	
	/**
	 * Freezes the countdown while a request or a wait is open, and stores the time used so far.
	 */
	public void cancelTimeLimit(){
		if(limitTimer!=null){
			isLimitTimerCancel = true;
			limitTimer.cancel();
			limitTimer = null;
			
		}
		// Derived from the last shown seconds: a label of 55 gives (120-55)*1000 = 65000.
		// resumeTimeLimit then starts a new timer that adds this, so the countdown continues from
		// 55. The label starts as 120 and is only ever set to whole numbers here, so the parse
		// succeeds.
		timeResume = (120-Integer.parseInt(tvTimeLimit.getText().toString()))*1000;
	}
	
	/**
	 * Restarts the countdown without clearing timeResume, unlike changeTurnTimeLimit.
	 */
	public void resumeTimeLimit(){
		startLimitTimer();
	}

	/**
	 * Handles undo packets for this match while the game runs, hiding the spinner first. UNDO_TYPE
	 * 0 is a request, 1 an acceptance and 2 a refusal.
	 */
	public void processUndoRequest(MatchInfo pMatch, final Player pPlayer, final int undoType) {
		if(pMatch.getMatchId()==iMatchId){
			if(mChessBoard.isgGameFinished()) return;
			mChessBoard.getProgressBar().setVisibility(View.GONE);
			switch(undoType){
			case 0: // Ask undo
				if(matchTeam == 2){
					Toast.makeText(mContext, pPlayer.getRealNickName()+" "+LanguageController.getValue("_T_ONLINE_DIALOGTOASTREQUESTUNDO")+"!", Toast.LENGTH_SHORT).show();
					cancelTimeLimit();
				}else if(mChessBoard.isEffect()){
					JSONObject jobj;
					try {
						jobj = new JSONObject();
						jobj.put("PACKET_TYPE", 1);
						jobj.put("UNDO_TYPE", 2);
						int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
						if(ret !=0){
							Toast.makeText(mContext, "Error, cannot send accept!", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}					
				}else{
					// The countdown stays frozen until the dialog is answered, and the dialog
					// cannot be cancelled.
					cancelTimeLimit();
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
			        builder.setTitle(LanguageController.getValue("_T_ONLINE_UNDO")+"?");
			        builder.setIcon(R.drawable.ic_launcher);
			        builder.setMessage(LanguageController.getValue("_T_ONLINE_ASKUNDO")+"?");
			        builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_ACCEPT"), new DialogInterface.OnClickListener() {

			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {

			            	JSONObject jobj;
			    			try {
			    				jobj = new JSONObject();
			    				jobj.put("PACKET_TYPE", 1);
			    				jobj.put("UNDO_TYPE", 1);
			    				int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
			    				if(ret ==0){
			    					// After accepting, one move is undone when it is the human's
			    					// turn and two otherwise.
			    					if(mChessBoard.getChessController().isHumanTurn()){
										undo();
									}else{
										undo();
										undo();
									}
									Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_UNDOACCEPTSENT"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTNOTSENT")+"!", Toast.LENGTH_SHORT).show();
								}
			    			} catch (JSONException e) {
			    				e.printStackTrace();
			    			}
			            }
			        });
			        builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_REJECT"), new DialogInterface.OnClickListener() {

			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {
			            	JSONObject jobj;
			    			try {
			    				jobj = new JSONObject();
			    				jobj.put("PACKET_TYPE", 1);
				    			jobj.put("UNDO_TYPE", 2);
				    			int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
			            		if(ret !=0){
									Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTNOTSENT")+"!", Toast.LENGTH_SHORT).show();
								}else{
									resumeTimeLimit();
								}
			    			} catch (JSONException e) {
			    				e.printStackTrace();
			    			}			            	
			            }
			        });			        
			        AlertDialog alert = builder.create();
			        alert.setCancelable(false);
			        alert.show();
				}
				break;
			case 1:
				this.mChessBoard.setEffect(false);
				this.enableRequestUndo = true;
				Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_ACCEPTUNDO"), Toast.LENGTH_SHORT).show();
				// When the opponent accepted the local request, two moves are undone if it is the
				// human's turn and one otherwise, the reverse of the accepting side's count. A
				// viewer goes by the sending player's team: one move if that team is to move, two
				// if not.
				if(matchTeam == 0 || matchTeam == 1){
					if(mChessBoard.getChessController().isHumanTurn()){
						undo();
						undo();
					}else{
						undo();
					}
				}else{
					if((pPlayer.getTeamId()==0 && mChessBoard.getChessController().isRedTurn()) ||
							(pPlayer.getTeamId()==1 && !mChessBoard.getChessController().isRedTurn())){
						undo();
					}else{
						undo();
						undo();
					}
				}
				// The countdown resumes with its stored elapsed time.
				resumeTimeLimit();
				break;
			case 2:
				Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_DIALOGREFUSEREQUESTUNDO")+"!", Toast.LENGTH_SHORT).show();
				mChessBoard.setEffect(false);
				resumeTimeLimit();
				break;
			}
		}
	}

	/**
	 * Posted so it runs on the UI thread. It starts a new turn's countdown: used time goes back to
	 * 0, and the label moves next to the side to move by the constructor's rule. The label stays
	 * hidden until under 60 seconds, and the warning is re-armed.
	 */
	private void changeTurnTimeLimit(){
		post(new Runnable() {

			@Override
			public void run() {
				timeResume = 0;
				LayoutParams lpTimeLimit = new LayoutParams(contentW*19/90,contentW*19/90);
				lpTimeLimit.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if(mChessBoard.getChessController().isRedTurn()==mChessBoard.isRotate()){
					lpTimeLimit.topMargin = contentW*247/360;
				}else{
					lpTimeLimit.topMargin = contentW*57/360;
				}
				tvTimeLimit.setLayoutParams(lpTimeLimit);
				tvTimeLimit.setVisibility(View.GONE);
				
				limitFlag = true;
				startLimitTimer();
			}
		});
		
	}

	private void startChatTimer(){
		// Cancels the pending hide, so a newer message keeps the preview visible for a full 4
		// seconds.
		if(chatTask!=null){
			chatTask.cancel();
		}
		chatTask = new TimerTask(){

			@Override
			public void run() {
				post(new Runnable() {
					
					@Override
					public void run() {
						// The hide is posted because a TimerTask runs on the timer's own thread.
						chatLV.setVisibility(View.GONE);
					}
				});
				
			}			
		};

		// Hide the chat preview after 4 seconds; a newer message restarts the delay
		chatTimer.schedule(chatTask, 4000);
	}
	
	/**
	 * Milliseconds used in the current turn, from timeResume plus the running timer's elapsed
	 * time. It is 0 when no countdown exists, for example after stopLimitTimer.
	 */
	public long getTimeResume(){
		// Get current Timer
		return limitTimer!=null?timeResume+limitTimer.getTotalTime():0;		
	}
	
	public void setTimeResume(long timeResume){
		// Sets the used time that the next countdown start adds on.
		this.timeResume = timeResume;
		Log.i("SetTimeResume", ""+timeResume);
	}

	/**
	 * Places the ad view above the bottom bar according to the layout. If that leaves a gap below
	 * the board panel, the ad moves to the middle of the gap; for example, a top of 700 and a
	 * panel bottom of 600 give (700+600)/2 = 650.
	 */
	public void addAds(View rlAds){
		LayoutParams lpRlAds = new LayoutParams(Global.adv_width, Global.adv_height);
		switch(screenType){
		case 0:
			lpRlAds.topMargin = Global.screenHeight- Global.screenWidth*14/480- Global.screenWidth*40/480-Global.adv_height;
			break;
		case 1:
			lpRlAds.topMargin = Global.screenHeight- Global.screenWidth*14/480-Global.adv_height;
			break;
		case 2:
			lpRlAds.topMargin = Global.screenHeight- Global.screenWidth*14/480-Global.adv_height;
			break;
		}
		int contentBottom = contentTopMargin + contentW*587/480;
		if(lpRlAds.topMargin > contentBottom){
			lpRlAds.topMargin = (lpRlAds.topMargin+contentBottom)/2;
		}
		
		lpRlAds.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(rlAds, lpRlAds);
	}
	
	public Player getRedPlayer(){
		return redPlayer;
	}
	
	public Player getBlackPlayer(){
		return blackPlayer;
	}
	
	public int getRedScore(){
		return redScore;
	}
	
	public int getBlackScore(){
		return blackScore;
	}
	
	public void updateHomeFlag(boolean btnHomeFlag){
		this.btnHomeFlag = btnHomeFlag;
	}

	public boolean isAskRematch() {
		return askRematch;
	}

	/**
	 * Marks the local side ready without showing its overlay or checking for a restart. The next
	 * updateRematch call does those.
	 */
	public void setReadyRematch(){
		switch(matchTeam){
			case 0:
				redReady = true;
				break;
			case 1:
				blackReady = true;
				break;
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Any ping reply ends the ping and resume waits. If the resume dialog was open, it closes and
	 * the frozen countdown continues.
	 */
	public void handlePingCallBack(int iUserId, int iMatchId){
		// Clear wait ping time
		stopWaitPingTimer();
		stopWaitResumeTimer();
		if(waitResumeDialog!=null){
			waitResumeDialog.cancel();
			waitResumeDialog = null;
			resumeTimeLimit();
		}
	}

	public void stopWaitResumeTimer() {
		if(waitResumeTimer != null){
			waitResumeTimer.cancel();
			waitResumeTimer = null;
		}
	}

	/**
	 * Rebuilds the game from the board and history sent by a returning player. The history is
	 * parsed into the controller's existing history object and the board is redrawn. A sender from
	 * team 2 is ignored for the data, but the wait still ends and the countdown resumes.
	 */
	public void processResumeMatchData(final Player pPlayer, final JSONObject jsData) {
		if(waitResumeDialog!=null){
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
		stopWaitResumeTimer();
		Log.i("Process Resume MatchData", "Player: "+pPlayer.getUserId()+"; Data: "+jsData.toString());
		if(pPlayer.getTeamId() == 0 || pPlayer.getTeamId()==1){
			try {
				// Restore match data
				String boardData = jsData.getString("MatchData");
				String historyData = jsData.getString("History");
				int[][] g_setQuanCo = ChessCommon.convertStringtoDesk(boardData);
				ChessCommon.convertStringHistory(historyData, mChessBoard.getChessController().getHistory());
				mChessBoard.setgSetQuanCo(g_setQuanCo);
				mChessBoard.display();	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		
		// Show notification
		Toast.makeText(mContext, LanguageController.getValue("_T_MATCH_RESUMED"), Toast.LENGTH_LONG).show();
		
		// Start time limit timer
		resumeTimeLimit();
	}
}
