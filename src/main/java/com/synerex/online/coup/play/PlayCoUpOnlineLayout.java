/*
 * Builds and runs the on-screen table for one online two-player match: a header with avatars,
 * names and clocks, the board, a score and rank bar, a footer menu placed in the app's MenuDrawer,
 * and a short-lived chat overlay. Local actions become JSON packets sent through
 * ChessCore.SendMatchData, keyed by PACKET_TYPE (0 move, 1 undo, 3 chat, 6 timeout, 7 draw, 12
 * rematch, 13 resign, 16 resume data). The match layer feeds incoming events back through the
 * public process and update methods. A 120-second per-turn limit is kept by limitTimer, timeResume
 * and tvTimeLimit, and a silent opponent is followed through waitResponseTimer, a ping,
 * waitPingTimer and waitResumeTimer with a blocking dialog. Every game end passes through
 * onFinishGame or finishGameDraw, and a rematch restarts the board only once both redReady and
 * blackReady are set.
 */
package com.synerex.online.coup.play;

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
import android.widget.LinearLayout;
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
import com.synerex.delegate.IChessHeader;
import com.synerex.layout.Play_Timer;
import com.synerex.online.coup.core.CoUpCore;
import com.synerex.popup.ChatPopUp;
import com.synerex.popup.CongratulationPopUp;
import com.synerex.popup.FriendInfoPopup;
import com.synerex.popup.OnlineCongratulationPopUp;
import com.synerex.popup.VsPopUp;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.CustomTimer;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ChessBoard's callback target, through onStartGame, onStartMove, onFinishMove,
 * onFinishGame and showChessBoardError, and as the click listener for the footer buttons, which
 * onClick tells apart by view id. matchTeam 0 is red, 1 is black, and any other value is handled
 * as a non-player who may watch and chat but whose undo, draw, resign and rematch requests are
 * refused.
 */
public class PlayCoUpOnlineLayout extends RelativeLayout implements ChessBoard.IChessBoard, View.OnClickListener {
	private RelativeLayout contentBg;
	private TextView tvRedName, tvBlackName, tvYourScore, tvYourRank;
	private ImageView redAvatar, blackAvatar;
	private ChessBoard mChessBoard;
	/**
	 * Drives the two clock TextViews in the header. It is switched to the side to move with
	 * change(isRedTurn) after each move or undo, and it is stopped at every game end.
	 */
	private Play_Timer mTimer;
	private Button home;
	
	/**
	 * Shows the seconds left of the 120-second move limit, over the half of the board whose side
	 * is to move. cancelTimeLimit parses its text back into timeResume, so the text must always be
	 * a whole number; startLimitTimer writes "0" rather than a negative value for that reason.
	 */
	private TextView tvTimeLimit;
	/**
	 * Lets the "time left" toast fire at most once per turn. changeTurnTimeLimit and onStartGame
	 * set it back to true, and resumeTimeLimit leaves it untouched so a paused turn does not warn
	 * twice.
	 */
	private boolean limitFlag = true;
	/**
	 * Read inside the runnables that limitTimer posts to the UI thread. A tick already queued can
	 * still run after cancel(), and setting this to true makes such stale ticks do nothing. Once
	 * the limit has run out the flag also stops further ticks from acting while the timer keeps
	 * running.
	 */
	private boolean isLimitTimerCancel = false;
	private CustomTimer limitTimer;
	/**
	 * Replaced in processOpponentSeemDisconnect by a timer that pings the opponent after 5 seconds
	 * without a reply; stopWaitResponseTimer cancels it and sets it to null.
	 */
	private CustomTimer waitResponseTimer;
	/**
	 * Counts the 30 seconds a dropped player is given to resume. It is created in
	 * updatePlayerDisconnect and stopped by a resume, resume data, a ping reply, a game end or
	 * finishMatch.
	 */
	private CustomTimer waitResumeTimer;
	/**
	 * Started only when a ping was sent, or not needed. If no ping reply cancels it within 10
	 * seconds, the player to move is marked disconnected.
	 */
	private CustomTimer waitPingTimer;
	/**
	 * Spinner dialog that stays up during the 30-second resume wait. Every path that ends the wait
	 * cancels it and sets it to null, so a non-null value means the wait is still open.
	 */
	private ProgressDialog waitResumeDialog;
	
	// Screen Type
	// 0: Board được đặt giữa. Banner ẩn dưới Board
	// 1: Board được đặt ở lề trên. Banner ẩn phía dưới màn hình
	// 2: Banner ẩn dưới màn hình. Board được căn giữa giữa header và banner
	private int screenType = 0;
	/**
	 * Set by setupUI. contentW is the width of the board background and scales the board, the
	 * ready overlays and the limit label, while header and footer sizes scale with the view width
	 * instead.
	 */
	int contentTopMargin, contentW;
	/**
	 * Milliseconds of the current turn's limit already used before the running limitTimer started.
	 * Each tick adds it to the timer's own total, so a pause and resume continues the countdown: a
	 * label showing 85 when paused gives (120 - 85) * 1000 = 35000, and the next run counts down
	 * from 85.
	 */
	private long timeResume = 0;
	
	private int width, height;
	/**
	 * Guards against sending the same request twice. Draw and undo are allowed again after each
	 * finished move, undo also after the opponent accepts one, and restartMatch sets all four back
	 * to true.
	 */
	private boolean enableRequestDraw = true, enableRequestUndo = true, enableResign = true, enableRematch = true;
	
	/**
	 * Shared by chatAdp, which feeds the small overlay list, and by chatPopUp. updateChat appends
	 * to it and tells both adapters to redraw.
	 */
	private ArrayList<ChatObject> messList;
	private ChatAdapter chatAdp;
	private ListView chatLV;
	private ChatPopUp chatPopUp;
	/**
	 * Incoming draw, undo, resign and rematch events are compared with this id and ignored when
	 * they belong to another match.
	 */
	private int iMatchId;
	/**
	 * Filled by updateMatchInfo and setScore and set to null when that side leaves. The avatar
	 * click, ping and disconnect paths read these and check them for null only in some places.
	 */
	private Player redPlayer;
	private Player blackPlayer;
	/**
	 * Set to true by each game end and draw. While true and this client is red or black, the exit
	 * dialog offers a rematch button; it is cleared when a rematch is sent, a game restarts, or a
	 * player leaves or drops.
	 */
	private boolean askRematch = false;
	
	/**
	 * One ready flag per side. restartMatch runs only when updateRematch finds both true, and
	 * restartMatch clears both again.
	 */
	private boolean redReady = false, blackReady = false;
	/**
	 * Ready overlays placed on the board. updateRematch creates them the first time and after that
	 * only shows or hides them.
	 */
	private View vRedReady;
	private View vBlackReady;
	private VsPopUp vs;
	
	/**
	 * This client's role in the match, copied in updateMatchInfo. Role 0 stops the match when
	 * leaving, creates and sends the board for a rematch, and reports scores to the server from
	 * onFinishGame.
	 */
	private int matchRole = 1;
	/**
	 * This client's team: 0 red, 1 black. It starts at 2, the non-player case, until
	 * updateMatchInfo finds the local user among the match players.
	 */
	private int matchTeam = 2;
	
	private Context mContext;
	
	/**
	 * Passed to the leave task in onclickButtonHome. When false, no leave request is sent, the
	 * result stays 0, and the screen still closes. It becomes false once a role-0 player leaves.
	 */
	private boolean isRequestLeave = true;
	
	/**
	 * The piece layout handed to the ChessBoard at creation. On a rematch it is replaced by
	 * reMatchDesk.
	 */
	private int[][] g_setQuanCo;
	/**
	 * Names and scores taken from the players' friend info in updateMatchInfo and passed to the
	 * game-end popups. They stay null or 0 for a side whose friend info is not known yet.
	 */
	private String redName;
	private int redScore;
	private String blackName;
	private int blackScore;
	
	/**
	 * Keeps a second exit dialog from opening. It is set back to true on cancel, on the negative
	 * button, on the rematch button and when the leave request fails.
	 */
	private boolean btnHomeFlag = true;
	
	private String password = "";
	
	private ChessController chessController;
	private boolean isGameFinished;
	/**
	 * Hides the chat overlay 4 seconds after the newest message; startChatTimer cancels the
	 * previous chatTask so each message restarts the delay.
	 */
	private TimerTask chatTask;
	private Timer chatTimer;
	
	/**
	 * Event codes for updateMatchInfo. StartGame and StartGamePopUp both start the board, only
	 * StartGamePopUp also shows the VS popup, and Normal only refreshes the player data.
	 */
	public static final int StartGame = 0;
	public static final int StartGamePopUp = 1;
	public static final int Normal = 2;
	
	/**
	 * Told through onClickBack once the leave request succeeds, so the hosting screen can close
	 * this layout.
	 */
	private IChessHeader delegate;
	
	/**
	 * The fields are set before setupUI because it reads width, height, g_setQuanCo,
	 * chessController and isGameFinished. reMatchDesk starts as the opening layout, so a rematch
	 * that receives no new board reuses it. updateMatchInfo runs last because it needs the
	 * avatars, name views and chatPopUp that setupUI creates.
	 */
	public PlayCoUpOnlineLayout(Context context, int width, int height, int iMatchID, boolean startPopUp, ChessController chessController, int[][] g_setQuanCo, boolean isGameFinished, IChessHeader delegate) {
		super(context);
		mContext = context;
		this.width = width;
		this.height = height;
		this.iMatchId = iMatchID;
		messList = new ArrayList<ChatObject>();
		this.chessController = chessController;
		this.g_setQuanCo = g_setQuanCo;
		this.reMatchDesk = g_setQuanCo;
		this.isGameFinished = isGameFinished;
		this.delegate = delegate;
		setupUI();
		// Built after setupUI because it needs contentW and contentBg. With contentW 480 the box
		// is 480 * 19 / 90 = 101 px square and the text 480 * 19 / 180 = 50 px.
		tvTimeLimit = new TextView(mContext);
		tvTimeLimit.setText("120");
		tvTimeLimit.setTypeface(Global.tf_miriad);
		tvTimeLimit.setGravity(Gravity.CENTER);
		tvTimeLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentW * 19 / 180);
		tvTimeLimit.setTextColor(Color.RED);
		tvTimeLimit.setBackgroundColor(Color.argb(100, 255, 255, 255));
		LayoutParams lpTimeLimit = new LayoutParams(contentW * 19 / 90, contentW * 19 / 90 );
		lpTimeLimit.addRule(CENTER_HORIZONTAL, TRUE);
		// When isRedTurn equals isRotate the label sits in the lower half (247/360 of contentW
		// down), otherwise in the upper half (57/360). With contentW 480 that is 329 px or 76 px
		// below the padding.
		if ((mChessBoard.getChessController().isRedTurn() == mChessBoard.isRotate())) {
			lpTimeLimit.topMargin = contentW * 247 / 360;
		} else {
			lpTimeLimit.topMargin = contentW * 57 / 360;
		}
		contentBg.addView(tvTimeLimit, lpTimeLimit);
		tvTimeLimit.setVisibility(View.GONE);
		
		// These two timers have empty callbacks and are not started here; startLimitTimer and
		// processOpponentSeemDisconnect cancel them and put working timers in their place.
		limitTimer = new CustomTimer(0, 1000 * 10, "Intialize WaitResponse Timer") {

			@Override
			public void onUpdateTimer(Timer timer, long totalTime) {
				
			}
		};
		
		waitResponseTimer = new CustomTimer(0, 1000, "Intialize waitResponse Timer") {
			
			@Override
			public void onUpdateTimer(Timer timer, long totalTime) {
				
			}
		};
		// A true startPopUp picks StartGamePopUp, which also opens the VS popup after the player
		// data is loaded.
		updateMatchInfo(iMatchID, startPopUp ? StartGamePopUp : StartGame);
	}
	
	/**
	 * Works out contentW and contentTopMargin from the view size, then builds every view. Heights
	 * are counted in units of width/480: 80 for the header, 14 for the bottom bar, 42 for the
	 * score bar, plus Global.adv_height, and the board background is 587/480 as tall as it is
	 * wide. It also installs the footer as the global MenuDrawer's menu view and replaces that
	 * drawer's state listener.
	 */
	@SuppressWarnings("deprecation")
	private void setupUI(){
			contentW = width;
			contentTopMargin = width*80/480;
			// Shrinks contentW when the board background does not fit its full height. Example
			// with width 480, height 800 and adv_height 75: 800 - 80 - 14 - 42 - 75 = 589 is not
			// below 587, so contentW stays 480. Because the shrunk value is always below width,
			// screenType 0 is kept only when no shrinking was needed.
			if((this.height - width*80/480 - width*14/480 - width*42/480 - Global.adv_height) < (width*587/480)){
				contentW = (this.height - width*80/480 - width*14/480 - width*42/480 - Global.adv_height)*480/587;
				screenType = 0;
			}
			
			// A shrink of at most one fifth picks type 2 and a larger one type 1; in both cases
			// contentW goes back to width and is shrunk again below with that type's own layout.
			// Example: height 700 gives 489 * 480 / 587 = 399, which is at least 384, so type 2
			// applies.
			if (contentW < width && contentW >= width*4/5) {
				screenType = 2;
				contentW = width;
			}
			
			if (contentW < width*4/5) {
				contentW = width;
				screenType = 1;
			}
			
			switch (screenType) {
			case 0:
				// Centers the board background in the space left over. In the 800-pixel example
				// this is 80 + (589 - 587) / 2 = 81.
				contentTopMargin += (this.height - width*80/480 - width*14/480 - width*42/480 - Global.adv_height - contentW*587/480)/2;
				break;
			case 1:
				// Type 1 drops the 80/480 header gap down to 20/480 and checks a 517/480 height.
				// With height 600 and adv_height 75: 491 < 517, so contentW = 491 * 480 / 517 =
				// 455 and the margin stays 20 + (491 - 490) / 2 = 20.
				contentTopMargin = width*20/480;
				if ((this.height - width*20/480 - width*14/480 - Global.adv_height) < (width*517/480)) {
					contentW = (this.height - width*20/480 - width*14/480 - Global.adv_height)*480/517;
					contentTopMargin += (this.height - width*20/480 - width*14/480 - Global.adv_height - contentW*517/480)/2;
				}
				break;
			case 2:
				contentTopMargin = width*80/480;
				// Type 2 keeps the header gap but drops the 42/480 score bar from the sum and
				// checks 547/480. With height 700: 531 < 547, so contentW = 531 * 480 / 547 = 465
				// and the margin is 80 + (531 - 529) / 2 = 81.
				if ((this.height - width*80/480 - width*14/480 - Global.adv_height) < (width*547/480)) {
					contentW = (this.height - width*80/480 - width*14/480 - Global.adv_height)*480/547;
					contentTopMargin += (this.height - width*80/480 - width*14/480 - Global.adv_height - contentW*547/480)/2;
				}
				break;
			default:
				break;
			}
			
			
			setBackgroundResource(R.drawable.background);
			
			// This decoration sits near the bottom right, in the space that only type 0 leaves
			// free.
			if (screenType == 0) {
				View laTruc = new View(mContext);
				laTruc.setBackgroundResource(R.drawable.la_truc);
				LayoutParams lpLaTruc = new LayoutParams(width*109/480, width*73/480);
				lpLaTruc.leftMargin = width*350/480;
				lpLaTruc.topMargin = height - width*88/480;
				addView(laTruc, lpLaTruc);
			}
			
			contentBg = new RelativeLayout(mContext);
			// The 40/480 padding at top and bottom leaves 507/480 of contentW for the board, close
			// to the board's 19/18 height. With contentW 480 the board is 456 by 506 px inside 507
			// px.
			contentBg.setPadding(0, contentW*40/480, 0, contentW*40/480);
			contentBg.setBackgroundResource(R.drawable.board_background);
			LayoutParams lpContentBg = new LayoutParams(contentW, contentW*587/480);
			lpContentBg.topMargin = contentTopMargin;
			lpContentBg.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
			addView(contentBg, lpContentBg);
			
			mChessBoard = new ChessBoard((Activity)mContext, contentW*19/20, contentW*19/18, this, g_setQuanCo, chessController, isGameFinished);
			LayoutParams lpChessBoard = new LayoutParams(contentW*19/20, contentW*19/18);
			lpChessBoard.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
			contentBg.addView(mChessBoard, lpChessBoard);
			// Passes touches on to the board's own handler; its return value decides whether the
			// event is consumed.
			mChessBoard.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mChessBoard.onTouch(v, event);
				}
			});
			
			// The hanging bar is 100/480 wider than the board background and reaches 20/480 below
			// contentTopMargin, so it frames the top edge of the board.
			View thanhTreo = new View(mContext);
			thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
			LayoutParams lpThanhTreo = new LayoutParams(contentW + width*100/480, contentTopMargin + width*20/480);
			lpThanhTreo.addRule(CENTER_HORIZONTAL, TRUE);
			lpThanhTreo.leftMargin = width/2 - contentW/2 - width*50/480;
			addView(thanhTreo, lpThanhTreo);
			
			// Opens and closes the footer drawer. Its icon is changed to the up or down pair by
			// the drawer state listener installed below.
			final Button btnMenu = new Button(mContext);
			btnMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Global.mainAct.getMenuDrawer().toggleMenu();
				}
			});
			btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.up_active, R.drawable.up_normal, 0));
			LayoutParams lpBtnMenu = new LayoutParams(width*52/480, width*42/480);
			lpBtnMenu.leftMargin = width*418/480;
			lpBtnMenu.topMargin = height - width*56/480;
			addView(btnMenu, lpBtnMenu);
			
			//HEADER
			RelativeLayout mPlayInfoHeader = new RelativeLayout(mContext);
			// The header is 400/480 of the width and centered. The line below splits it at (width
			// - 2) / 2, with red on the left half and black on the right.
			mPlayInfoHeader.setBackgroundResource(R.drawable.play_online_time_header);
			mPlayInfoHeader.setPadding(0, 0, 0, 0);
			LayoutParams lpPlayHeader = new LayoutParams(width*400/480, width*60/480);
			lpPlayHeader.addRule(CENTER_HORIZONTAL, TRUE);
			addView(mPlayInfoHeader, lpPlayHeader); 
			
			View line = new View(mContext);
			line.setBackgroundColor(Color.rgb(134, 115, 98));
			LayoutParams lpLine = new LayoutParams(2, width*60/480 - 3);
			lpLine.leftMargin = (width - 2)/2;
			addView(line, lpLine);
			
			redAvatar = new ImageView(mContext);
			redAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
			redAvatar.setPadding(width*3/480, width*3/480, width*3/480, width*3/480);
			LayoutParams lpRedAvatar = new LayoutParams(width*50/480, width*50/480);
			lpRedAvatar.leftMargin = width*5/480;
			lpRedAvatar.topMargin = width*5/480;
			mPlayInfoHeader.addView(redAvatar, lpRedAvatar);
			// The profile popup opens only once a red player and that player's friend info are
			// known; before that a tap does nothing.
			redAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (redPlayer != null) {
						if (redPlayer.getFriend() != null) {
							FriendInfoPopup dialog = new FriendInfoPopup(mContext, Global.screenWidth*5/6, Global.screenWidth*540/480, PlayCoUpOnlineLayout.this, redPlayer.getFriend());
							dialog.show();
						}
					}
				}
			});
			
			blackAvatar = new ImageView(mContext);
			blackAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
			blackAvatar.setPadding(width*3/480, width*3/480, width*3/480, width*3/480);
			LayoutParams lpBlackAvatar = new LayoutParams(width*50/480, width*50/480);
			lpBlackAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
			lpBlackAvatar.rightMargin = width*5/480;
			lpBlackAvatar.topMargin = width*5/480;
			mPlayInfoHeader.addView(blackAvatar, lpBlackAvatar);
			blackAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (blackPlayer != null) {
						if (blackPlayer.getFriend() != null) {
							FriendInfoPopup dialog = new FriendInfoPopup(mContext, Global.screenWidth*5/6, Global.screenWidth*540/480, PlayCoUpOnlineLayout.this, blackPlayer.getFriend());
							dialog.show();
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
			LayoutParams lpTvRedName = new LayoutParams(width*120/480, LayoutParams.WRAP_CONTENT);
			lpTvRedName.leftMargin = width*60/480;
			lpTvRedName.topMargin = width*8/480;
			mPlayInfoHeader.addView(tvRedName, lpTvRedName);
			
			tvBlackName = new TextView(mContext);
			tvBlackName.setTypeface(Global.tf_Roboto);
			tvBlackName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*16/480);
			tvBlackName.setSingleLine();
			tvBlackName.setEllipsize(TextUtils.TruncateAt.END);
			tvBlackName.setTextColor(Color.rgb(207, 166, 76));
			tvBlackName.setGravity(Gravity.RIGHT);
			LayoutParams lpTvBlackName = new LayoutParams(width*120/480, LayoutParams.WRAP_CONTENT);
			lpTvBlackName.addRule(ALIGN_PARENT_RIGHT, TRUE);
			lpTvBlackName.rightMargin = width*60/480;
			lpTvBlackName.topMargin = width*8/480;
			mPlayInfoHeader.addView(tvBlackName, lpTvBlackName);
			
			// The clock TextViews are not kept as fields; mTimer owns them from here on.
			TextView tvRedTime = new TextView(mContext);
			tvRedTime.setTypeface(Global.tf_Roboto);
			tvRedTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*16/480);
			tvRedTime.setSingleLine();
			tvRedTime.setTextColor(Color.rgb(225, 205, 144));
			LayoutParams lpTvRedTime = new LayoutParams(width*120/480, LayoutParams.WRAP_CONTENT);
			lpTvRedTime.leftMargin = width*60/480;
			lpTvRedTime.topMargin = width*34/480;
			mPlayInfoHeader.addView(tvRedTime, lpTvRedTime);
			
			TextView tvBlackTime = new TextView(mContext);
			tvBlackTime.setTypeface(Global.tf_Roboto);
			tvBlackTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*16/480);
			tvBlackTime.setSingleLine();
			tvBlackTime.setTextColor(Color.rgb(225, 205, 144));
			tvBlackTime.setGravity(Gravity.RIGHT);
			LayoutParams lpTvBlackTime = new LayoutParams(width*120/480, LayoutParams.WRAP_CONTENT);
			lpTvBlackTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
			lpTvBlackTime.rightMargin = width*60/480;
			lpTvBlackTime.topMargin = width*34/480;
			mPlayInfoHeader.addView(tvBlackTime, lpTvBlackTime);
			
			// The clocks start from the controller's saved start times and the side to move, but
			// they do not tick until onStartGame calls startTimer.
			mTimer = new Play_Timer(tvRedTime, tvBlackTime, mChessBoard.getChessController().getRed_Start_Time(), mChessBoard.getChessController().getBlack_Start_Time(), mChessBoard.getChessController().isRedTurn());
			
			// Tỉ số
			tvYourScore = new TextView(mContext);
			// Shows the local user's score from ChessCore's client context. setScore refreshes it
			// after each scored game.
			tvYourScore.setTypeface(Global.tf_Roboto);
			tvYourScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*18/480);
			tvYourScore.setSingleLine();
			tvYourScore.setTextColor(Color.rgb(226, 204, 144));
			tvYourScore.setBackgroundResource(R.drawable.board_score);
			tvYourScore.setGravity(Gravity.CENTER);
			LayoutParams lpTvYourScore = new LayoutParams(width*180/480, width*36/480);
			lpTvYourScore.leftMargin = width*5/480;
			lpTvYourScore.topMargin = height - width*51/480;
			addView(tvYourScore, lpTvYourScore);
			tvYourScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + ChessCore.GetClientContextScore());
			
			// Danh hiệu
			tvYourRank = new TextView(mContext);
			tvYourRank.setPadding(width*10/480, 0, width*10/480, 0);
			tvYourRank.setTypeface(Global.tf_Roboto);
			tvYourRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*18/480);
			tvYourRank.setSingleLine();
			tvYourRank.setEllipsize(TextUtils.TruncateAt.END);
			tvYourRank.setTextColor(Color.rgb(226, 204, 144));
			tvYourRank.setBackgroundResource(R.drawable.board_score);
			tvYourRank.setGravity(Gravity.CENTER);
			LayoutParams lpTvYourRank = new LayoutParams(width*180/480, width*36/480);
			lpTvYourRank.leftMargin = width*200/480;
			lpTvYourRank.topMargin = height - width*51/480;
			addView(tvYourRank, lpTvYourRank);
			// The rank label key is "_T_NEWGAME_LEVEL" followed by ChessCommon.getLevel of the
			// score minus 1.
			tvYourRank.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": " + LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(ChessCore.GetClientContextScore()) - 1)));
			
			View thanhTruc = new View(mContext);
			thanhTruc.setBackgroundResource(R.drawable.thanh_truc);
			LayoutParams lpThanhTruc = new LayoutParams(width, width*14/480);
			lpThanhTruc.addRule(ALIGN_PARENT_BOTTOM, TRUE);
			addView(thanhTruc, lpThanhTruc);
		
			// The footer is not added to this layout. It becomes the MenuDrawer's menu view below
			// and is 96/480 of the width tall.
			RelativeLayout footerLayout = new RelativeLayout(mContext);
			footerLayout.setBackgroundResource(R.drawable.footer_bg);
			LayoutParams lpFooterLayout = new LayoutParams(width, width*96/480);
			footerLayout.setLayoutParams(lpFooterLayout);
			
			// The footer buttons sit every 90/480 from 9/480 to 549/480, past the 450/480 scroll
			// width. The 30/480 area at the right edge scrolls the strip by one 90/480 step per
			// tap.
			final HorizontalScrollView scrlFooter = new HorizontalScrollView(mContext);
			LayoutParams lpScrlFooter = new LayoutParams(width*450/480, width*96/480);
			footerLayout.addView(scrlFooter, lpScrlFooter);
			
			RelativeLayout mPlayFooter = new RelativeLayout(mContext);
			LayoutParams lpPlayFooter = new LayoutParams(width*450/480, width*96/480);
			scrlFooter.addView(mPlayFooter, lpPlayFooter);
			
			View clickArea = new View(mContext);
			clickArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					scrlFooter.scrollBy(width*90/480, 0);
				}
			});
			LayoutParams lpClickArea = new LayoutParams(width*30/480, width*96/480);
			lpClickArea.leftMargin = width*450/480;
			footerLayout.addView(clickArea, lpClickArea);
			
			View arrow = new View(mContext);
			arrow.setBackgroundResource(R.drawable.more_arrow);
			LayoutParams lpArrow = new LayoutParams(width*20/480, width*48/480);
			lpArrow.leftMargin = width*465/480;
			lpArrow.addRule(CENTER_VERTICAL, TRUE);
			footerLayout.addView(arrow, lpArrow);
			
			// These calls change the activity-wide drawer, so whichever screen sets it up last
			// owns its menu view, size and listener.
			Global.mainAct.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
			Global.mainAct.getMenuDrawer().setMenuView(footerLayout);
			Global.mainAct.getMenuDrawer().setMenuSize(width*96/480);
			
			Global.mainAct.getMenuDrawer().setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
				
				@Override
				public void onDrawerStateChange(int oldState, int newState) {
					switch (newState) {
					case MenuDrawer.STATE_CLOSED:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.up_active, R.drawable.up_normal, 0));
						break;
					case MenuDrawer.STATE_CLOSING:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.up_active, R.drawable.up_normal, 0));
						break;
					case MenuDrawer.STATE_DRAGGING:
						break;
					case MenuDrawer.STATE_OPEN:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.down_active, R.drawable.down_normal, 0));
						break;
					case MenuDrawer.STATE_OPENING:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.down_active, R.drawable.down_normal, 0));
						break;
					default:
						break;
					}
				}

				@Override
				public void onDrawerSlide(float openRatio, int offsetPixels) {
				}
			});
			
			// Each footer button gets a resource id, which onClick switches on. Its label is a
			// separate AutoScaleTextView 64/480 below the button's top.
			home = new Button(mContext);
			home.setId(R.id.coup_online_btn_home);
			home.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_home_focus, R.drawable.paper_home, 0));
			LayoutParams lpHome = new LayoutParams(width*72/480, width*72/480);
			lpHome.leftMargin = width*9/480;
			mPlayFooter.addView(home, lpHome);
			
			TextView txtHome = new AutoScaleTextView(mContext, width*3/72);
			txtHome.setTextColor(Color.rgb(145, 131, 104));
			txtHome.setText(LanguageController.getValue("_T_FOOTER_HOME"));
			txtHome.setTypeface(Global.tf_miriad);
			LayoutParams lpTxtHome = new LayoutParams(width*80/480, width*32/480);
			lpTxtHome.leftMargin = width*5/480;
			lpTxtHome.topMargin = width*64/480;
			txtHome.setGravity(Gravity.CENTER);
			mPlayFooter.addView(txtHome, lpTxtHome);
			
			home.setOnClickListener(this);
			
			Button btnResign = new Button(mContext);
			btnResign.setId(R.id.coup_online_btn_resign);
			btnResign.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.playonline_resign_active, R.drawable.playonline_resign, 0));
			btnResign.setOnClickListener(this);
			LayoutParams lpBtnResign = new LayoutParams(width*72/480, width*72/480);
			lpBtnResign.leftMargin = width*99/480;
			mPlayFooter.addView(btnResign, lpBtnResign);
			TextView txtResign = new AutoScaleTextView(mContext, width*3/72);
			txtResign.setTextColor(Color.rgb(145, 131, 104));
			txtResign.setText(LanguageController.getValue("_T_FOOTER_RESIGN"));
			txtResign.setTypeface(Global.tf_miriad);
			LayoutParams lpTxtResign = new LayoutParams(width*80/480, width*32/480);
			lpTxtResign.leftMargin = width*95/480;
			lpTxtResign.topMargin = width*64/480;
			txtResign.setGravity(Gravity.CENTER);
			mPlayFooter.addView(txtResign, lpTxtResign);
			
			final Button btnRematch = new Button(mContext);
			btnRematch.setId(R.id.coup_online_btn_rematch);
			btnRematch.setOnClickListener(this);
			btnRematch.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.playonline_rematch_active, R.drawable.playonline_rematch, 0));
			LayoutParams lpBtnRematch = new LayoutParams(width*72/480, width*72/480);
			lpBtnRematch.leftMargin = width*189/480;
			mPlayFooter.addView(btnRematch, lpBtnRematch);
			
			TextView txtRematch = new AutoScaleTextView(mContext, width*3/72);
			txtRematch.setTextColor(Color.rgb(145, 131, 104));
			txtRematch.setText(LanguageController.getValue("_T_FOOTER_REMATCH"));
			txtRematch.setTypeface(Global.tf_miriad);
			LayoutParams lpTxtRematch = new LayoutParams(width*80/480, width*32/480);
			lpTxtRematch.leftMargin = width*185/480;
			lpTxtRematch.topMargin = width*64/480;
			txtRematch.setGravity(Gravity.CENTER);
			mPlayFooter.addView(txtRematch, lpTxtRematch);
			
			Button btnChat = new Button(mContext);
			btnChat.setId(R.id.coup_online_btn_chat);
			btnChat.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_talk_focus, R.drawable.paper_talk, 0));
			LayoutParams lpBtnChat = new LayoutParams(width*72/480, width*72/480);
			lpBtnChat.leftMargin = width*279/480;
			mPlayFooter.addView(btnChat, lpBtnChat);
			TextView txtChat = new AutoScaleTextView(mContext, width*3/72);
			txtChat.setTextColor(Color.rgb(145, 131, 104));
			txtChat.setText(LanguageController.getValue("_T_FOOTER_CHAT"));
			txtChat.setTypeface(Global.tf_miriad);
			LayoutParams lpTxtChat = new LayoutParams(width*80/480, width*32/480);
			lpTxtChat.leftMargin = width*275/480;
			lpTxtChat.topMargin = width*64/480;
			txtChat.setGravity(Gravity.CENTER);
			mPlayFooter.addView(txtChat, lpTxtChat);
			
			btnChat.setOnClickListener(this);
			
			Button btnLost = new Button(mContext);
			btnLost.setId(R.id.coup_online_btn_lost);
			btnLost.setOnClickListener(this);
			btnLost.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_lost_active, R.drawable.btn_lost, 0));
			LayoutParams lpBtnLost = new LayoutParams(width*72/480, width*72/480);
			lpBtnLost.leftMargin = width*369/480;
			mPlayFooter.addView(btnLost, lpBtnLost);
			
			TextView txtLost = new AutoScaleTextView(mContext, width*3/72);
			txtLost.setTextColor(Color.rgb(145, 131, 104));
			txtLost.setText(LanguageController.getValue("_T_PIECES"));
			txtLost.setTypeface(Global.tf_miriad);
			LayoutParams lpTxtLost = new LayoutParams(width*80/480, width*32/480);
			lpTxtLost.leftMargin = width*365/480;
			lpTxtLost.topMargin = width*64/480;
			txtLost.setGravity(Gravity.CENTER);
			mPlayFooter.addView(txtLost, lpTxtLost);
			
			Button undo = new Button(mContext);
			undo.setId(R.id.coup_online_btn_undo);
			undo.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_undo_focus, R.drawable.paper_undo, 0));
			LayoutParams lpUndo = new LayoutParams(width*72/480, width*72/480);
			lpUndo.leftMargin = width*459/480;
			mPlayFooter.addView(undo, lpUndo);
			
			TextView txtBack = new AutoScaleTextView(mContext, width*3/72);
			txtBack.setTextColor(Color.rgb(145, 131, 104));
			txtBack.setText(LanguageController.getValue("_T_FOOTER_BACK"));
			txtBack.setTypeface(Global.tf_miriad);
			LayoutParams lpTxtBack = new LayoutParams(width*80/480, width*32/480);
			lpTxtBack.leftMargin = width*455/480;
			lpTxtBack.topMargin = width*64/480;
			txtBack.setGravity(Gravity.CENTER);
			mPlayFooter.addView(txtBack, lpTxtBack);
			
			undo.setOnClickListener(this);
			
			Button btnRequestDraw = new Button(mContext);
			btnRequestDraw.setId(R.id.coup_online_btn_requestdraw);
			btnRequestDraw.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.peace_active, R.drawable.peace, 0));
			LayoutParams lpBtnRequestDraw = new LayoutParams(width*72/480, width*72/480);
			lpBtnRequestDraw.leftMargin = width*549/480;
			mPlayFooter.addView(btnRequestDraw, lpBtnRequestDraw);
			
			TextView txtRequestDraw = new AutoScaleTextView(mContext, width*3/72);
			txtRequestDraw.setTextColor(Color.rgb(145, 131, 104));
			txtRequestDraw.setText(LanguageController.getValue("_T_FOOTER_REQUEST_DRAW"));
			txtRequestDraw.setTypeface(Global.tf_miriad);
			LayoutParams lpTxtRequestDraw = new LayoutParams(width*80/480, width*32/480);
			lpTxtRequestDraw.leftMargin = width*545/480;
			lpTxtRequestDraw.topMargin = width*64/480;
			txtRequestDraw.setGravity(Gravity.CENTER);
			mPlayFooter.addView(txtRequestDraw, lpTxtRequestDraw);
			
			btnRequestDraw.setOnClickListener(this);
			
			// Player-list taps and the full-screen button have empty handlers here, so only
			// sending acts. A sent line goes out as PACKET_TYPE 3 with the local id and nickname.
			chatPopUp = new ChatPopUp(mContext, iMatchId, width, width*200/480, messList, PlayCoUpOnlineLayout.this) {
				
				@Override
				public void onClickPlayerList(Player player) {
				}
				
				@Override
				public void onClickButtonSend(String message) {
					// Empty text is dropped. When the JSON cannot be built, nothing is sent and
					// nothing is shown.
					if (!message.equals("")) {
						JSONObject jsMessage = new JSONObject();
						try {
							jsMessage.put("PACKET_TYPE", 3);
							jsMessage.put("ID", ChessCore.GetClientContextIUserID());
							jsMessage.put("NICKNAME", ChessCore.GetClientContextNickName());
							jsMessage.put("MESSAGE", message);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						
						// A return of 0 is taken as sent. Only then is the line added locally
						// through updateChat, so a failed send leaves the list unchanged and shows
						// a toast.
						int ret = ChessCore.SendMatchData(0, PlayCoUpOnlineLayout.this.iMatchId, jsMessage.toString());
						if(ret == 0)
						{
							updateChat(ChessCore.GetClientContextIUserID(), ChessCore.GetClientContextNickName(), message);
							PlayCoUpOnlineLayout.this.chatAdp.notifyDataSetChanged();
						} else {
							Toast.makeText(PlayCoUpOnlineLayout.this.mContext, "" + LanguageController.getValue("_T_ONLINE_MESSAGENOTSENT") + "!", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onClickButtonFullScreen() {
				}
			};
			
			// A small list near the bottom that previews incoming lines while the chat popup is
			// closed. TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the newest line in view.
			chatLV = new ListView(mContext);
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
			addView(chatLV, lpChatLV);
			chatAdp = new ChatAdapter(mContext, width*400/480, width*25/480, messList);
			chatLV.setAdapter(chatAdp);
			
			// finishMatch cancels this timer and sets it to null, so updateChat must not run after
			// finishMatch.
			chatTimer = new Timer("chat");
	}
	
	/**
	 * Handles the footer buttons by view id. Undo, draw, resign and rematch share the same checks:
	 * a running board effect (isEffect), a finished game, or a non-player team refuse the action
	 * with a toast or the denial sound.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coup_online_btn_home:
			onclickButtonHome();
			break;
		case R.id.coup_online_btn_save:
			// The save id only gives the denial sound, and only while an effect is running on an
			// unfinished game; otherwise it does nothing.
			if(mChessBoard.isEffect() && !mChessBoard.isgGameFinished())
				Global.PlaySound_Move(R.raw.denial, mContext);
			break;
		case R.id.coup_online_btn_undo:
			if(enableRequestUndo)
			{
				// The flag is used up even when the request is refused or fails to send. It comes
				// back after the next finished move, after an accepted undo, or on restart.
				enableRequestUndo = false;
				if(!mChessBoard.isEffect() && matchTeam != 2 && !mChessBoard.isgGameFinished()){
					// A request needs at least one recorded turn, or turn 0 when isHumanTurn is
					// false. Example: on turn 0 with isHumanTurn true, nothing is sent and no
					// message is shown.
					if (mChessBoard.getChessController().getHistory().getTurn() >= 1 || (mChessBoard.getChessController().getHistory().getTurn() == 0 && !mChessBoard.getChessController().isHumanTurn())) {
						try {
							JSONObject jsRequest = new JSONObject();
							jsRequest.put("PACKET_TYPE", 1);
							jsRequest.put("UNDO_TYPE", 0);
							int ret = ChessCore.SendMatchData(0, iMatchId, jsRequest.toString());
							// After a send, isEffect is set and the progress bar shown, which
							// blocks other board actions until processUndoRequest answers. The
							// move limit is paused meanwhile.
							if (ret == 0){
								mChessBoard.getProgressBar().setVisibility(View.VISIBLE);
								mChessBoard.getProgressBar().bringToFront();
								mChessBoard.setEffect(true);
								Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_UNDOWAIT"), Toast.LENGTH_LONG).show();
								cancelTimeLimit();
							} else {
								Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTNOTSENT") + "!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (matchTeam == 2)
						Toast.makeText(mContext, LanguageController.getValue("_T_RESIGN_NOT_PLAYER"), Toast.LENGTH_SHORT).show();
					else if (mChessBoard.isgGameFinished())
						Toast.makeText(mContext, LanguageController.getValue("_T_GAMEFINISHED"), Toast.LENGTH_SHORT).show();
					else 
						Global.PlaySound_Move(R.raw.denial, mContext);
				}
				
			}
			else
				Toast.makeText(mContext, LanguageController.getValue("_T_UNDOREQUESTONE"), Toast.LENGTH_SHORT).show();
			break;
		case R.id.coup_online_btn_chat:
			// The overlay preview is hidden so it does not show through the full chat popup, which
			// opens 120/480 above the bottom.
			chatLV.setVisibility(View.GONE);
			chatPopUp.show(this, Gravity.TOP, 0, height - width*120/480);
			break;
		case R.id.coup_online_btn_requestdraw:
			if(enableRequestDraw)
			{
				if(!mChessBoard.isgGameFinished())
				{
					// Unlike undo, the draw flag is used up only while the game is running, and
					// onFinishMove gives it back.
					enableRequestDraw = false;
					if(!mChessBoard.isEffect() && matchTeam != 2){
						try {
							JSONObject jobj = new JSONObject();
							jobj.put("PACKET_TYPE", 7);
							jobj.put("DrawType", 0);
							int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
							if(ret == 0)
							{
								mChessBoard.getProgressBar().setVisibility(View.VISIBLE);
								mChessBoard.getProgressBar().bringToFront();
								mChessBoard.setEffect(true);
								Toast.makeText(this.getContext(), LanguageController.getValue("_T_REQUESTDRAWSENT"), Toast.LENGTH_SHORT).show();
								cancelTimeLimit();
							} else {
								Toast.makeText(this.getContext(), LanguageController.getValue("_T_REQUESTDRAWNOTSENT"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (matchTeam == 2)
							Toast.makeText(mContext, LanguageController.getValue("_T_RESIGN_NOT_PLAYER"), Toast.LENGTH_SHORT).show();
						else
							Global.PlaySound_Move(R.raw.denial, mContext);
					}
				} else {
					Toast.makeText(mContext, LanguageController.getValue("_T_GAMEFINISHED"), Toast.LENGTH_SHORT).show();
				}
			}
			else
				Toast.makeText(mContext, LanguageController.getValue("_T_DRAWREQUESTONE"), Toast.LENGTH_SHORT).show();
			break;
		case R.id.coup_online_btn_resign:
			// Resigning needs no running effect, a running game, a player team, and at least 10
			// turns in the history. Otherwise it gets the denial sound or a toast.
			if(!mChessBoard.isEffect()){
				if(!mChessBoard.isgGameFinished()){
					if(matchTeam == 0 || matchTeam == 1){
						if (mChessBoard.getChessController().getHistory().getTurn() >= 10) {
							// The flag is set back to true right after the dialog is shown, so it
							// only blocks another dialog from opening during this handler.
							if (enableResign) {
								enableResign = false;
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setIcon(R.drawable.ic_launcher);
								builder.setTitle(LanguageController.getValue("_T_FOOTER_RESIGN"));
								builder.setMessage(LanguageController.getValue("_T_ASK_RESIGN"));
								builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										JSONObject jsRequest = new JSONObject();
										try {
											// PACKET_TYPE 13 carries no other fields. On a
											// successful send the local side loses: red (team 0)
											// sets setRedWin(false), black sets true, and then
											// onFinishGame runs.
											jsRequest.put("PACKET_TYPE", 13);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										int ret = ChessCore.SendMatchData(0, iMatchId, jsRequest.toString());
										if (ret == 0) {
											if (matchTeam == 0) {
												mChessBoard.setRedWin(false);
											} else if (matchTeam == 1) {
												mChessBoard.setRedWin(true);
											}
											onFinishGame();									
										} else {
											Toast.makeText(getContext(), "Error, cannot send data!", Toast.LENGTH_SHORT).show();
										}
									}
								});
								
								builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								
								builder.create().show();
								
								enableResign = true;
							}
						} else {
							Toast.makeText(mContext, LanguageController.getValue("_T_REMATCH_ENABLE_TURN"), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, LanguageController.getValue("_T_RESIGN_NOT_PLAYER"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, LanguageController.getValue("_T_GAMEFINISHED"), Toast.LENGTH_SHORT).show();
				}
			}
			else
				Global.PlaySound_Move(R.raw.denial, mContext);
			break;
		case R.id.coup_online_btn_rematch:
			onClickButtonRematch();
			break;
			
		case R.id.coup_online_btn_lost:
			// Opens the captured-pieces popup with the board's lost-piece list and the local team.
			new CoUpLostPopup(mContext, PlayCoUpOnlineLayout.this, width, height, mChessBoard.getLostPieceList(), matchTeam).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the exit dialog, which may also offer a rematch, and leaves the match on OK. The
	 * current clock values are saved into the controller first. For red or black in a running
	 * game, the message adds a warning that leaving counts as a loss.
	 */
	public void onclickButtonHome()
	{
		if(btnHomeFlag)
			{
				btnHomeFlag = false;
				mChessBoard.getChessController().setSaveTime(mTimer.getRedTime(), mTimer.getBlackTime());
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(LanguageController.getValue("_T_EXITDIALOG_CONFIRMATION"));
				builder.setIcon(R.drawable.ic_launcher);
				
				LinearLayout lnContent = new LinearLayout(mContext);
				lnContent.setOrientation(LinearLayout.VERTICAL);
				
				builder.setMessage(LanguageController.getValue("_T_EXITDIALOG_ASKLEAVEMATCH") + ((matchTeam == 0 || matchTeam == 1) && !mChessBoard.isgGameFinished() ? " " + LanguageController.getValue("_T_ONLINE_GETLOSE") : ""));
				builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						// The leave runs in an AsyncTask that gets isRequestLeave. doInBackground
						// returns 0 without contacting the server when it is false, so the screen
						// still closes.
						new AsyncTask<Object, Void, Integer>() {
	
							@Override
							protected Integer doInBackground(Object... params) {
								Integer result = 0;
								// A red or black player leaving a running game is scored as the
								// loser with needServer true. A role-0 player also stops the match
								// before the leave request.
								if((Boolean)params[0])
								{		
									if (matchTeam == 0 && !mChessBoard.isgGameFinished()) {
										mChessBoard.setRedWin(false);
										setScore(true);
									} else if (matchTeam == 1 && !mChessBoard.isgGameFinished()) {
										mChessBoard.setRedWin(true);
										setScore(true);
									}
									
									if (matchRole == 0) {
										ChessCore.StopMatch(iMatchId);
									}
									
									result =  ChessCore.RequestLeaveMatch(iMatchId, "No Reason");
								}
								return result;
							}
	
							@Override
							protected void onPostExecute(Integer result) {
								// A result of 0 closes the screen through the delegate and shows
								// an interstitial ad. Any other result keeps the screen open and
								// allows the exit dialog again.
								if (result.intValue() == 0) {
									delegate.onClickBack();
									Global.mainAct.adsManager.showInterestial();
								} else {
									btnHomeFlag = true;
									Toast.makeText(mContext, LanguageController.getValue("_T_ERROR_LEAVEMATCH"), Toast.LENGTH_LONG).show();
								}
								super.onPostExecute(result);
							}
							
						}.execute(isRequestLeave);
						}
					});
				
				builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						btnHomeFlag = true;
					}
				});
				
				// The rematch button is added only after a game end, while askRematch is true. For
				// a non-player the same state gives a waiting toast before the dialog opens.
				if (askRematch) {
					if (matchTeam == 0 || matchTeam == 1) {
						builder.setNeutralButton(LanguageController.getValue("_T_FOOTER_REMATCH"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								onClickButtonRematch();
								btnHomeFlag = true;
							}
						});
					} else {
						Toast.makeText(mContext, LanguageController.getValue("_T_WAIT_REMATCH"), Toast.LENGTH_SHORT).show();
					}
				}
				
				// Back or a touch outside dismisses the dialog without any button, so this
				// listener also allows the exit dialog again.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						btnHomeFlag = true;
					}
				});
				
				builder.create().show();
			}
			else
				Global.PlaySound_Move(R.raw.denial, mContext);
	}
	
	/**
	 * Sends this player's rematch request once the game is finished. The request is blocked while
	 * an effect runs, while the game is still going, and for non-players.
	 */
	public void onClickButtonRematch() {
		if(!mChessBoard.isEffect()){
			if(enableRematch)
			{
				enableRematch = false;
				if(!mChessBoard.isgGameFinished()){
					Toast.makeText(mContext, LanguageController.getValue("_T_MATCHNOTFINISHED"), Toast.LENGTH_SHORT).show();
				} else {
					if (matchTeam != 2) {
						if(matchTeam == 0 || matchTeam == 1){
							JSONObject jsRequest = new JSONObject();
							try {
								jsRequest.put("PACKET_TYPE", 12);
								// RematchRequestType is 3 from red and 4 from black.
								// processRematchMessage reads the same values.
								jsRequest.put("RematchRequestType", matchTeam == 0 ? 3 : 4);
								// Only the role-0 player creates the next layout and sends it as
								// MatchBoard. The others take it from that player's message in
								// processRematchMessage.
								if (matchRole == 0) {
									reMatchDesk = CoUpCore.intializeBoard();
									jsRequest.put("MatchBoard", ChessCommon.convertDesktoString(reMatchDesk));
								}
								int ret = ChessCore.SendMatchData(0, iMatchId, jsRequest.toString());
								// After a send, isEffect stays set until the other side's rematch
								// message clears it. updateRematch marks this side ready and
								// restarts at once when the other side was already ready.
								if (ret == 0) {
									mChessBoard.setEffect(true);
									askRematch = false;
									updateRematch(matchTeam);
									Toast.makeText(this.getContext(), LanguageController.getValue("_T_REMATCHREQUESTSENT"), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(this.getContext(), LanguageController.getValue("_T_REMATCHREQUESTNOTSENT"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						Toast.makeText(mContext, LanguageController.getValue("_T_RESIGN_NOT_PLAYER"), Toast.LENGTH_SHORT).show();
					}
				}
				
				// The flag is set back right away, so it only guards against a nested call during
				// this method.
				enableRematch = true;
			}
				
		} else {
			Global.PlaySound_Move(R.raw.denial, mContext);
		}
	}
	
	/**
	 * The layout for the next game. It is set in the constructor, by a role-0 sender in
	 * onClickButtonRematch, or from the role-0 player's MatchBoard in processRematchMessage;
	 * restartMatch installs it.
	 */
	int[][] reMatchDesk;
	
	/**
	 * Handles the other side's rematch request for this match. The MatchBoard is read only when
	 * the sender has role 0, so the new board always comes from that player.
	 */
	public void processRematchMessage(MatchInfo pMatch, Player player, String message) {
		if (pMatch.getMatchId() == iMatchId) {
			try {
				JSONObject jsMessage = new JSONObject(message);
				switch (jsMessage.getInt("RematchRequestType")) {
				case 3:
					mChessBoard.endLastMove();
					redReady = true;
					Toast.makeText(mContext, "" + LanguageController.getValue("_T_RED_REQUESTING_REMATCH"), Toast.LENGTH_SHORT).show();
					if (player.getMatchRole() == 0)
						reMatchDesk = ChessCommon.convertStringtoDesk(jsMessage.getString("MatchBoard"));
					updateRematch(0);
					break;
				case 4:
					mChessBoard.endLastMove();
					blackReady = true;
					Toast.makeText(mContext, "" + LanguageController.getValue("_T_BLACK_REQUESTING_REMATCH"), Toast.LENGTH_SHORT).show();
					if (player.getMatchRole() == 0)
						reMatchDesk = ChessCommon.convertStringtoDesk(jsMessage.getString("MatchBoard"));
					updateRematch(1);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The progress bar and isEffect are cleared after the switch, even when the JSON
			// failed to parse. This ends the wait that onClickButtonRematch started.
			mChessBoard.getProgressBar().setVisibility(View.GONE);
			mChessBoard.setEffect(false);
		}
	}
	
	/**
	 * Type 0 marks red ready, type 1 black, and type 2 hides both overlays. Marking a side ready
	 * restarts the match once both sides are ready.
	 */
	private void updateRematch(int type) {
		switch (type) {
		case 0:
			redReady = true;
			if (vRedReady == null) {
				vRedReady = new TextView(mContext);
				vRedReady.setBackgroundResource(R.drawable.ready);
				// Each overlay is contentW * 19 / 36 tall, half of the board's 19/18 height, so it
				// covers one side's half of the board.
				LayoutParams lpRedReady = new LayoutParams(contentW*19/20, contentW*19/36);
				lpRedReady.addRule(CENTER_HORIZONTAL, TRUE);
				// Red's half is the top unless the board is rotated; black's overlay takes the
				// other half.
				if (mChessBoard.isRotate()) {
					lpRedReady.topMargin = contentW*19/36;
				} else {
					lpRedReady.topMargin = 0;
				}
				mChessBoard.addView(vRedReady, lpRedReady);
			}
			vRedReady.bringToFront();
			vRedReady.setVisibility(View.VISIBLE);
			if (redReady && blackReady) {
				restartMatch();
			}
			break;
		case 1:
			blackReady = true;
			if (vBlackReady == null) {
				vBlackReady = new View(mContext);
				vBlackReady.setBackgroundResource(R.drawable.ready);
				LayoutParams lpBlackReady = new LayoutParams(contentW*19/20, contentW*19/36);
				lpBlackReady.addRule(CENTER_HORIZONTAL, TRUE);
				if (mChessBoard.isRotate()) {
					lpBlackReady.topMargin = 0;
				} else {
					lpBlackReady.topMargin = contentW*19/36;
				}
				mChessBoard.addView(vBlackReady, lpBlackReady);
			}
			vBlackReady.bringToFront();
			vBlackReady.setVisibility(View.VISIBLE);
			if (redReady && blackReady) {
				restartMatch();
			}
			break;
		case 2:
			if (vRedReady != null)
				vRedReady.setVisibility(View.GONE);
			if (vBlackReady != null)
				vBlackReady.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the other side's resignation. The resigning team loses (team 0 gives
	 * setRedWin(false)), and a game that is already finished is left alone.
	 */
	public void processResignRequest(MatchInfo pMatch, Player pPlayer) {
		if (pMatch.getMatchId() == iMatchId) {
			if (!mChessBoard.isgGameFinished()) {
				switch (pPlayer.getTeamId()) {
				case 0:
					mChessBoard.setRedWin(false);
					onFinishGame();
					Toast.makeText(mContext, pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_RESIGNED"), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					mChessBoard.setRedWin(true);
					Toast.makeText(mContext, pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_RESIGNED"), Toast.LENGTH_SHORT).show();
					onFinishGame();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Starts the next game in place. It clears the ready state, installs reMatchDesk, resets the
	 * controller, clocks and move limit, and allows all requests again. It does nothing but a
	 * toast while a game is still running.
	 */
	private void restartMatch() {
		if (mChessBoard.isgGameFinished()) {
			askRematch = false;
			redReady = false;
			blackReady = false;
			updateRematch(2);
			// The controller is reset before the new layout is set and displayed, so display draws
			// the new position rather than the old history.
			mChessBoard.getChessController().reset();
			mChessBoard.setgGameFinished(false);
			g_setQuanCo = reMatchDesk;
			mChessBoard.setgSetQuanCo(reMatchDesk);
			mChessBoard.display();
			mTimer.reset();
			mTimer.startTimer(mChessBoard.getChessController().isRedTurn());
			timeResume = 0;
			// changeTurnTimeLimit sets timeResume to 0, moves the label to the side to move and
			// starts a fresh 120-second limit.
			changeTurnTimeLimit();
			Toast.makeText(mContext, LanguageController.getValue("_T_REMATCH_BEGIN"), Toast.LENGTH_SHORT).show();
			mChessBoard.setEffect(false);
			enableRematch = true;
			enableRequestDraw = true;
			enableRequestUndo = true;
			enableResign = true;
		} else {
			Toast.makeText(mContext, LanguageController.getValue("_T_MATCH_PLAYING"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Loads the match's players from ChessCore. It sets names and avatars for red and black, finds
	 * this client's role and team by user id, and updates the chat popup's player list. For both
	 * start events it starts the board first.
	 */
	public void updateMatchInfo(int iMatchId, int event) {
		switch (event) {
		case PlayCoUpOnlineLayout.StartGame:
			mChessBoard.startGame();
			break;
		case PlayCoUpOnlineLayout.StartGamePopUp:
			mChessBoard.startGame();
			break;
		default:
			break;
		}
		// Becomes true when any member has no friend info yet. ChessCore.UpdateFriendInfoForMatch
		// is then run on a separate thread at the end.
		boolean needUpdateFriendInfo = false;
		MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
		for (int i = 0; i < pMatch.getAlPlayer().size(); i++) {
			Player player = pMatch.getAlPlayer().get(i);
			switch (player.getTeamId()) {
			case 0:
				redPlayer = player;
				if (player.getFriend() != null) {
					// When the friend's account type is 1, the avatar URL is built from the
					// friend's social-profile id; otherwise szAvatar is used. A default avatar
					// chosen by score shows until the image loads.
					UrlImageViewHelper.setUrlDrawable(redAvatar, player.getFriend().getAccountType() == 1 ? "http://graph.facebook.com/" + player.getFriend().getFacebookId() + "/picture?type=large" : player.getFriend().getSzAvatar(), ChessCommon.getDefaultAvatar(player.getFriend().getScore()));
					tvRedName.setText(player.getFriend().getNickname());
					mChessBoard.getChessController().getRed_Player().setName(player.getFriend().getNickname());
					redScore = player.getFriend().getScore();
					redName = player.getFriend().getNickname();
				} else {
					// Without friend info only the controller's name is set. The header name,
					// avatar and stored score stay empty until a later call has the data.
					needUpdateFriendInfo = true;
					mChessBoard.getChessController().getRed_Player().setName(player.getNickname());
				}
				break;
			case 1:
				blackPlayer = player;
				if (player.getFriend() != null) {
					UrlImageViewHelper.setUrlDrawable(blackAvatar, player.getFriend().getAccountType() == 1 ? "http://graph.facebook.com/" + player.getFriend().getFacebookId() + "/picture?type=large" : player.getFriend().getSzAvatar(), ChessCommon.getDefaultAvatar(player.getFriend().getScore()));
					tvBlackName.setText(player.getFriend().getNickname());
					mChessBoard.getChessController().getBlack_Player().setName(player.getFriend().getNickname());
					blackScore = player.getFriend().getScore();
					blackName = player.getFriend().getNickname();
				} else {
					needUpdateFriendInfo = true;
					mChessBoard.getChessController().getBlack_Player().setName(player.getNickname());
				}
				break;
			default:
				if (player.getFriend() == null) {
					needUpdateFriendInfo = true;
				}
				break;
			}
			
			// Only the entry whose user id matches the local client changes matchRole and
			// matchTeam, and the chat popup gets the same role.
			if (player.getUserId() == ChessCore.GetClientContextIUserID()) {
				matchRole = player.getMatchRole();
				matchTeam = player.getTeamId();
				chatPopUp.updateMatchRole(matchRole);
			}
		}
		chatPopUp.updatePlayerList(pMatch);
		switch (event) {
		// The VS popup appears only for StartGamePopUp. Private and friend matches first show the
		// toast that the game does not count for score.
		case PlayCoUpOnlineLayout.StartGamePopUp:
			if (pMatch.getVisibility() == ChessCore.MATCH_VISIBILITY_PRIVATE ||
					pMatch.getVisibility() == ChessCore.MATCH_VISIBILITY_FRIEND) {
				Toast.makeText(mContext, LanguageController.getValue("_T_FRIEND_NOT_SCORE"), Toast.LENGTH_LONG).show();
			}
    		vs = new VsPopUp(mContext, mChessBoard.getChessController().getRedName(), mChessBoard.getChessController().getBlackName(), Global.screenWidth*9/10, Global.screenWidth, mChessBoard, mChessBoard.getChessController().isYouRed());
    		vs.show();
			break;
		default:
			break;
		}
		if (needUpdateFriendInfo) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ChessCore.UpdateFriendInfoForMatch(iMatchId);
				}
			}, "PlayOnline Update FriendInfo").start();
		}
	}
	
	/**
	 * Called when a member leaves. A role-0 member leaving clears isRequestLeave, so this client
	 * will not send its own leave request later. If red or black leaves a running game, that side
	 * loses and the result popup is shown.
	 */
	public void updatePlayerLeave(Player player) {
		switch (player.getMatchRole()) {
		case 0:
			isRequestLeave = false;
			break;
		default:
			break;
		}
		// Red or black leaving also clears the stored player and avatar, stops the move limit and
		// withdraws the rematch offer. Other members only get a toast.
		switch (player.getTeamId()) {
		case 0:
			redPlayer = null;
			redAvatar.setImageBitmap(null);
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REDPLAYER") + ": " + player.getRealNickName() + " " + LanguageController.getValue("_T_ONLINE_LEFTMATCH") + "!", Toast.LENGTH_SHORT).show();
			stopLimitTimer();
			askRematch = false;
			break;
		case 1:
			blackPlayer = null;
			blackAvatar.setImageBitmap(null);
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_BLACKPLAYER") + ": " + player.getRealNickName() + " " + LanguageController.getValue("_T_ONLINE_LEFTMATCH") + "!", Toast.LENGTH_SHORT).show();
			stopLimitTimer();
			askRematch = false;
			break;
		default:
			Toast.makeText(mContext, player.getRealNickName() + " " + LanguageController.getValue("_T_ONLINE_LEFTMATCH") + "!", Toast.LENGTH_SHORT).show();
			break;
		}
		// The leaving side loses. The popup is shown before the game is marked finished, and
		// unlike processPlayerDisconnect no score is set here.
		if (!mChessBoard.isgGameFinished()) {
			switch (player.getTeamId()) {
			case 0:
				mChessBoard.setRedWin(false);
				if(vs!=null)
					vs.getPopup().dismiss();
				mTimer.stopTimer();
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
				break;
			case 1:
				mChessBoard.setRedWin(true);
				if(vs!=null)
					vs.getPopup().dismiss();
				mTimer.stopTimer();
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
				break;
			default:
				break;
			}
		}
		chatPopUp.removePlayer(player);
	}
	
	/**
	 * Called when a member's connection state changes. The response and ping watchers stop first
	 * because the state is now known. Player state 0 opens a 30-second resume wait for red or
	 * black in a running game; state 1 is only logged.
	 */
	public void updatePlayerDisconnect(final Player pPlayer) {
		stopWaitResponseTimer();
		stopWaitPingTimer();
		switch (pPlayer.getPlayerState()) {
		case 0:
			if ((pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1) && !mChessBoard.isgGameFinished()) {
				stopWaitResumeTimer();
				// The timer callback runs on the timer's thread, so each tick posts its UI work.
				// At 30000 ms or more the player is treated as disconnected; before that the
				// dialog counts down, for example 12000 ms shows 30 - 12 = 18.
				waitResumeTimer = new CustomTimer(0, 1000, "Wait Resume Timer") {
					
					@Override
					public void onUpdateTimer(Timer timer, final long totalTime) {
						post(new Runnable() {
							
							@Override
							public void run() {
								if (totalTime >= (1000 * 30)) {
									processPlayerDisconnect(pPlayer);
									stopWaitResumeTimer();
									if (waitResumeDialog != null) {
										waitResumeDialog.cancel();
										waitResumeDialog = null;
									}
								} else {
									if (waitResumeDialog != null) {
										waitResumeDialog.setMessage(pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_PLAYER_LOST_CONNECT") + ": " + (30 - (int)(totalTime/1000)));
									}
								}
							}
						});
					}
				};
				
				waitResumeTimer.start();
			
				// Any dialog still open from an earlier disconnect is closed before the new one
				// replaces it.
				if (waitResumeDialog != null) {
					waitResumeDialog.cancel();
					waitResumeDialog = null;
				}
				waitResumeDialog = new ProgressDialog(mContext);
				waitResumeDialog.setTitle("Chinese Chess Master");
				waitResumeDialog.setIcon(R.drawable.ic_launcher);
				waitResumeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitResumeDialog.setMessage(pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_PLAYER_LOST_CONNECT"));
				// The dialog cannot be dismissed; it closes on resume, on resume data, on a ping
				// reply, on game end or after the 30-second timeout.
				waitResumeDialog.setCancelable(false);
				waitResumeDialog.show();
				// The move limit is paused for the whole wait and restarted later by
				// resumeTimeLimit, from a ping reply or resume data.
				cancelTimeLimit();
				
			} else {
				// A non-player, or a player dropping after the game ended, is handled at once
				// without waiting.
				processPlayerDisconnect(pPlayer);
			}
			break;
		case 1:
			Log.i("Play Online Layout", pPlayer.getRealNickName() + " resume match!");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called when a dropped red or black player resumes a running game. If this client is also red
	 * or black, it sends the current board and move history back as PACKET_TYPE 16 so the resumed
	 * player can restore the position.
	 */
	public void processPlayerResumeMatch(final Player pPlayer) {
		if ((pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1) && !mChessBoard.isgGameFinished()) {
			Toast.makeText(mContext, pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_RESUME_MATCH"), Toast.LENGTH_LONG).show();
			if (matchTeam == 0 || matchTeam == 1) {
				AsyncTask<Integer, Void, Integer> resumeTask = new AsyncTask<Integer, Void, Integer>() {
					
					@Override
					protected Integer doInBackground(Integer... params) {
						// The task polls isEffect every 500 ms so the board is not read in the
						// middle of an animation, then builds the packet. It returns the send
						// result, or 1 when the JSON cannot be built.
						try {
							// Wait until the board animation has finished before sending the board state
							while (mChessBoard.isEffect()) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							JSONObject jsData = new JSONObject();
							jsData.put("PACKET_TYPE", 16);
							jsData.put("MatchData", ChessCommon.convertDesktoString(mChessBoard.getgSetQuanCo()));
							jsData.put("History", ChessCommon.convertHistoryString(mChessBoard.getChessController().getHistory()));
							int ret = ChessCore.SendMatchData(0, iMatchId, jsData.toString());
							Log.i("PlayOnlineLayout", "Ret: " + ret + ";Resume match data: " + jsData.toString());
							return ret;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return 1;
					}
				};
				
				resumeTask.execute();
			}
			// The resume wait ends here for every client. The move limit itself is resumed when
			// the resume data arrives in processResumeMatchData.
			stopWaitResumeTimer();
			if (waitResumeDialog != null) {
				waitResumeDialog.cancel();
				waitResumeDialog = null;
			}
		}
	}
	
	/**
	 * Ends a running game in favor of the side that stayed connected. The dropped team loses, and
	 * the score counts with needServer true only when this client is itself red or black. The
	 * limit timer and rematch offer are cleared even when the game had already ended.
	 */
	private void processPlayerDisconnect(Player pPlayer) {
		switch (pPlayer.getTeamId()) {
		case 0:
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REDPLAYER") + ": " + pPlayer.getRealNickName() + " "+LanguageController.getValue("_T_ONLINE_DISCONNECTED") + "!", Toast.LENGTH_LONG).show();
			if (!mChessBoard.isgGameFinished()) {
				mChessBoard.setRedWin(false);
				if(vs!=null)
					vs.getPopup().dismiss();
				mTimer.stopTimer();
				if ((matchTeam == 0 || matchTeam == 1) && (pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1))
					setScore(true);
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
			}
			stopLimitTimer();
			askRematch = false;
			break;
		case 1:
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_BLACKPLAYER") + ": " + pPlayer.getRealNickName() + " "+LanguageController.getValue("_T_ONLINE_DISCONNECTED") + "!", Toast.LENGTH_LONG).show();
			if (!mChessBoard.isgGameFinished()) {
				mChessBoard.setRedWin(true);
				if(vs!=null)
					vs.getPopup().dismiss();
				mTimer.stopTimer();
				if ((matchTeam == 0 || matchTeam == 1) && (pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1))
					setScore(true);
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
			}
			stopLimitTimer();
			askRematch = false;
			break;
		default:
			Toast.makeText(mContext, pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_ONLINE_DISCONNECTED") + "!", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * Adds a received or sent line and redraws both chat lists. When the popup is closed, the
	 * overlay comes to the front for 4 seconds; when the popup is open, the overlay is kept
	 * hidden.
	 */
	public void updateChat(int iUserId,String nickName,String message){
		messList.add(new ChatObject(iUserId, nickName, message));
		chatPopUp.getChatAdpter().notifyDataSetChanged();
		chatAdp.notifyDataSetChanged();
		if (!chatPopUp.getPopup().isShowing()) {
			chatLV.setVisibility(View.VISIBLE);
			chatLV.bringToFront();
			startChatTimer();
		} else {
			chatLV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Board callback when play begins. For a running game it starts the clock on the side to move
	 * and a fresh move limit with the warning allowed again.
	 */
	@Override
	public void onStartGame() {
		if (!mChessBoard.isgGameFinished()) {
			mTimer.startTimer(mChessBoard.getChessController().isRedTurn());
			limitFlag = true;
			startLimitTimer();
		} else {
			Toast.makeText(mContext, LanguageController.getValue("_T_GAMEFINISHED"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showChessBoardError(int error) {
		Toast.makeText(mContext, "Send data error, please send again!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Board callback before a local move is applied. It sends PACKET_TYPE 0 with the source and
	 * target squares and returns the send result to the board, where 0 means sent.
	 */
	@Override
	public int onStartMove(int src_x, int src_y, int dst_x, int dst_y) {
		JSONObject jsMove = new JSONObject();
		try {
			jsMove.put("PACKET_TYPE", 0);
			jsMove.put("FromX", src_x);
			jsMove.put("FromY", src_y);
			jsMove.put("ToX", dst_x);
			jsMove.put("ToY", dst_y);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int ret = ChessCore.SendMatchData(0, iMatchId, jsMove.toString());
		if(ret == 0){
			// On a successful send the label is hidden and the limit paused. cancelTimeLimit then
			// sets timeResume from the label, and the next changeTurnTimeLimit from onFinishMove
			// sets it back to 0.
			timeResume = 0;
			tvTimeLimit.setVisibility(View.GONE);
			cancelTimeLimit();
		}
		return ret;
	}

	/**
	 * Board callback after any move. It switches the clock to the new side, allows draw and undo
	 * requests again and starts a new 120-second limit for that side.
	 */
	@Override
	public void onFinishMove() {
		mTimer.change(mChessBoard.getChessController().isRedTurn());
		enableRequestDraw = true;
		enableRequestUndo = true;
		changeTurnTimeLimit();
	}

	/**
	 * Common end of a decisive game. It enables the rematch offer, stops clocks, limit and resume
	 * wait, updates scores and shows the result popup. setRedWin must already be set, because both
	 * setScore and the popup read it.
	 */
	@Override
	public void onFinishGame() {
		askRematch = true;
		if(vs!=null)
			vs.getPopup().dismiss();
		mTimer.stopTimer();
		stopLimitTimer();
		// Only the role-0 client passes needServer true, so the server result is reported once,
		// while every other client updates its local scores only.
		if (matchRole == 0){
			setScore(true);
		} else {
			setScore(false);
		}
		showCongratulationPopUp();
		mChessBoard.setgGameFinished(true);
		stopWaitResumeTimer();
		if (waitResumeDialog != null) {
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
	}
	
	/**
	 * Adds win and loss points to both players and clamps each new score at 0. Private and friend
	 * matches return early, and a game with either side missing changes nothing. It may run on the
	 * leave task's background thread, so the score label is updated through post.
	 */
	public void setScore(boolean needServer){
		MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
		// Private or password-protected matches do not change the score
		if (pMatch.getVisibility() == ChessCore.MATCH_VISIBILITY_PRIVATE ||
				pMatch.getVisibility() == ChessCore.MATCH_VISIBILITY_FRIEND) {
			return;
		}
		
		// The locals hold this game's red and black players, and the fields are refreshed with the
		// same objects.
		Player redPlayer = null;
		Player blackPlayer = null;
		Iterator<Player> iterator = pMatch.getAlPlayer().iterator();
		while (iterator.hasNext()) {
			Player player = iterator.next();
			switch (player.getTeamId()) {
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

		if (blackPlayer != null && redPlayer != null) {
			int tempRedScore, tempBlackScore;
			// The base score comes from friend info when present, otherwise from the Player
			// itself, and the new value is written back to the same place.
			if (redPlayer.getFriend() != null)
				tempRedScore = redPlayer.getFriend().getScore();
			else
				tempRedScore = redPlayer.getScore();
			if (blackPlayer.getFriend() != null)
				tempBlackScore = blackPlayer.getFriend().getScore();
			else
				tempBlackScore = blackPlayer.getScore();
			
			// Both helpers take the winner's score first: with red winning, red gets
			// getWinScore(red, black) and black gets getLoseScore(red, black). With black winning,
			// the arguments swap.
			if (mChessBoard.getRedWin()) {
				int tempAddScore = ChessCommon.getWinScore(tempRedScore, tempBlackScore);
				ChessCore.SetScore(pMatch.getMatchId(),
						redPlayer.getUserId(), tempAddScore, needServer);
				if (redPlayer.getFriend() != null) {
					redPlayer.getFriend().setScore(tempRedScore + tempAddScore);
					// A loss can push a score below zero; for example, a base of 10 with a change
					// of -25 would give -15 and is stored as 0.
					if (redPlayer.getFriend().getScore() < 0) {
						redPlayer.getFriend().setScore(0);
					}
				} else {
					redPlayer.setScore(tempRedScore + tempAddScore);
					if (redPlayer.getScore() < 0) {
						redPlayer.setScore(0);
					}
				}
				
				tempAddScore = ChessCommon.getLoseScore(tempRedScore, tempBlackScore);
				ChessCore.SetScore(pMatch.getMatchId(),
						blackPlayer.getUserId(), tempAddScore, needServer);
				if (blackPlayer.getFriend() != null) {
					blackPlayer.getFriend().setScore(tempBlackScore + tempAddScore);
					if (blackPlayer.getFriend().getScore() < 0) {
						blackPlayer.getFriend().setScore(0);
					}
				} else {
					blackPlayer.setScore(tempBlackScore + tempAddScore);
					if (blackPlayer.getScore() < 0) {
						blackPlayer.setScore(0);
					}
				}
			} else {
				int tempAddScore = ChessCommon.getLoseScore(tempBlackScore, tempRedScore);
				ChessCore.SetScore(pMatch.getMatchId(),
						redPlayer.getUserId(), tempAddScore, needServer);
				if (redPlayer.getFriend() != null) {
					redPlayer.getFriend().setScore(tempRedScore + tempAddScore);
					if (redPlayer.getFriend().getScore() < 0) {
						redPlayer.getFriend().setScore(0);
					}
				} else {
					redPlayer.setScore(tempRedScore + tempAddScore);
					if (redPlayer.getScore() < 0) {
						redPlayer.setScore(0);
					}
				}
				tempAddScore = ChessCommon.getWinScore(tempBlackScore, tempRedScore);
				ChessCore.SetScore(pMatch.getMatchId(),
						blackPlayer.getUserId(), tempAddScore, needServer);
				if (blackPlayer.getFriend() != null) {
					blackPlayer.getFriend().setScore(tempBlackScore + tempAddScore);
					if (blackPlayer.getFriend().getScore() < 0) {
						blackPlayer.getFriend().setScore(0);
					}
				} else {
					blackPlayer.setScore(tempBlackScore + tempAddScore);
					if (blackPlayer.getScore() < 0) {
						blackPlayer.setScore(0);
					}
				}
			}
		}
		
		post(new Runnable() {
			
			@Override
			public void run() {
				tvYourScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + ChessCore.GetClientContextScore());
			}
		});
	}
	
	/**
	 * Takes back one move when a turn is recorded and no effect is running. It then gives the
	 * clock to the new side to move and restarts the limit. Otherwise it only plays the denial
	 * sound.
	 */
	public void undo() {
		if (mChessBoard.getChessController().getHistory().getTurn() >= 0 && !mChessBoard.isEffect()) {
			mChessBoard.undo();
			mTimer.change(mChessBoard.getChessController().isRedTurn());
			changeTurnTimeLimit();
		} else {
			Global.PlaySound_Move(R.raw.denial, mContext);
		}
	}

	public int getMatchRole() {
		return matchRole;
	}
	
	public boolean isRequestLeave() {
		return isRequestLeave;
	}

	public void setRequestLeave(boolean needRequest) {
		isRequestLeave = needRequest;
	}
	
	public MatchInfo getMatchInfo() {
		return ChessCore.GetMatchInfo(iMatchId);
	}
	
	public int getMatchId() {
		return iMatchId;
	}
	
	/**
	 * Shows the end-of-game popup. Red and black see a win or lose text from their own side's
	 * point of view, and non-players see a red-wins or black-wins text. The boolean given to the
	 * popup is always the current getRedWin() value.
	 */
	private void showCongratulationPopUp() {
		switch (matchTeam) {
		case 0:
			if(mChessBoard.getRedWin()) {
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(mContext, width*9/10, width, mChessBoard, true, LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_TITLE") + "\n" 
						+ LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_CONTENT"), PlayCoUpOnlineLayout.this.redName, 
						PlayCoUpOnlineLayout.this.blackName, PlayCoUpOnlineLayout.this.redScore, PlayCoUpOnlineLayout.this.blackScore);
				// Dismissing any result popup opens the exit dialog, which then offers leaving
				// and, for players, a rematch.
				popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome();
					}
				});
				popup.show();
				Global.PlaySound_Move(R.raw.win, mContext);
			} else {
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(mContext, width*9/10, width, mChessBoard, false, LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_TITLE") + "\n" 
						+ LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_CONTENT"), PlayCoUpOnlineLayout.this.redName, 
						PlayCoUpOnlineLayout.this.blackName, PlayCoUpOnlineLayout.this.redScore, PlayCoUpOnlineLayout.this.blackScore);
				popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome();
					}
				});
				popup.show();
				Global.PlaySound_Move(R.raw.gameover, mContext);
			}
			break;
		case 1:
			if(!mChessBoard.getRedWin()) {
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(mContext, width*9/10, width, mChessBoard, false, LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_TITLE") + "\n" 
						+ LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_CONTENT"), PlayCoUpOnlineLayout.this.redName, 
						PlayCoUpOnlineLayout.this.blackName, PlayCoUpOnlineLayout.this.redScore, PlayCoUpOnlineLayout.this.blackScore);
				popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome();
					}
				});
				popup.show();
				Global.PlaySound_Move(R.raw.win, mContext);
			} else {
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(mContext, width*9/10, width, mChessBoard, true, LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_TITLE") + "\n" 
						+ LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_CONTENT"), PlayCoUpOnlineLayout.this.redName, 
						PlayCoUpOnlineLayout.this.blackName, PlayCoUpOnlineLayout.this.redScore, PlayCoUpOnlineLayout.this.blackScore);
				popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome();
					}
				});
				popup.show();
				Global.PlaySound_Move(R.raw.gameover, mContext);
			}
			break;
		default:
			// Non-players get a popup built with this layout instead of the board, sized from
			// Global.screenWidth, and hear the win sound in both cases.
			if(mChessBoard.getRedWin()) {
				OnlineCongratulationPopUp popUp = new OnlineCongratulationPopUp(mContext, Global.screenWidth*9/10, Global.screenWidth, PlayCoUpOnlineLayout.this, true, LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE") + "\n" 
						+ LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_REDWIN"), PlayCoUpOnlineLayout.this.redName, 
						PlayCoUpOnlineLayout.this.blackName, PlayCoUpOnlineLayout.this.redScore, PlayCoUpOnlineLayout.this.blackScore);
				popUp.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome();
					}
				});
				popUp.show();
			} else {
				OnlineCongratulationPopUp popUp = new OnlineCongratulationPopUp(mContext, Global.screenWidth*9/10, Global.screenWidth, PlayCoUpOnlineLayout.this, false, LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE") + "\n" 
						+ LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_BLACKWIN"), PlayCoUpOnlineLayout.this.redName, 
						PlayCoUpOnlineLayout.this.blackName, PlayCoUpOnlineLayout.this.redScore, PlayCoUpOnlineLayout.this.blackScore);
				popUp.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						onclickButtonHome();
					}
				});
				popUp.show();
			}
			Global.PlaySound_Move(R.raw.win, mContext);
			break;
		}
		
		// Private and friend matches add a toast that the result does not affect scores, which
		// matches setScore returning early for them.
		MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
		if (pMatch.getVisibility() == ChessCore.MATCH_VISIBILITY_PRIVATE ||
				pMatch.getVisibility() == ChessCore.MATCH_VISIBILITY_FRIEND) {
			Toast.makeText(mContext, LanguageController.getValue("_T_FRIEND_NOT_SCORE"), Toast.LENGTH_LONG).show();
		}
	}

	public ChessBoard getBoard() {
		return mChessBoard;
	}
	
	public int getMatchTeam() {
		return matchTeam;
	}

	/**
	 * Builds the limit label only when it does not exist yet, using the same size and placement
	 * rule as the constructor.
	 */
	public void updateSetting() {
		if (tvTimeLimit == null) {
			tvTimeLimit = new TextView(mContext);
			tvTimeLimit.setText("120");
			tvTimeLimit.setTypeface(Global.tf_miriad);
			tvTimeLimit.setGravity(Gravity.CENTER);
			tvTimeLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentW*19/180);
			tvTimeLimit.setTextColor(Color.RED);
			tvTimeLimit.setBackgroundColor(Color.parseColor("#44000000"));
			LayoutParams lpTimeLimit = new LayoutParams(contentW*19/90, contentW*19/90);
			lpTimeLimit.addRule(CENTER_HORIZONTAL, TRUE);
			if ((mChessBoard.getChessController().isRedTurn() == mChessBoard.isRotate())) {
				lpTimeLimit.topMargin = contentW*247/360;
			} else {
				lpTimeLimit.topMargin = contentW*57/360;
			}
			contentBg.addView(tvTimeLimit, lpTimeLimit);
			tvTimeLimit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Started when the opponent's move time runs out with no timeout message. After 5 seconds this
	 * client pings the opponent who is to move, then gives the ping 10 seconds before treating the
	 * opponent as disconnected. That disconnect then starts the 30-second resume wait, about 45
	 * seconds in all.
	 */
	public void processOpponentSeemDisconnect(Player player) {
		if (player != null) {
			if (waitResponseTimer != null) {
				waitResponseTimer.cancel();
				waitResponseTimer = null;
			}
			// This timer's callback runs on the timer's thread, so the ping is sent there and only
			// UI work is posted.
			waitResponseTimer = new CustomTimer(0, 1000, "WaitResponseTimer: " + iMatchId) {
				
				@Override
				public void onUpdateTimer(Timer timer, long totalTime) {
					if (totalTime >= (1000 * 5)) {
						int ping = 0;
						// A ping is sent only when this client is red or black and the other side
						// is to move. Otherwise ping stays 0, which also starts the ping wait.
						if (matchTeam == 0 && !mChessBoard.getChessController().isRedTurn()) {
							ping = ChessCore.pingUser(blackPlayer.getUserId(), PlayCoUpOnlineLayout.this.iMatchId);
						} else if (matchTeam == 1 && mChessBoard.getChessController().isRedTurn()) {
							ping = ChessCore.pingUser(redPlayer.getUserId(), PlayCoUpOnlineLayout.this.iMatchId);
						}
						// A ping result of 0 starts the 10-second wait. Any other result logs this
						// client out and reports error 1 on the UI thread.
						if (ping == 0) {
							waitPingTimer = new CustomTimer(0, 1000*10, "WaitPingTimer") {
								
								@Override
								public void onUpdateTimer(Timer timer, final long totalTime) {
									post(new Runnable() {
										
										@Override
										public void run() {
											// With no reply after 10000 ms, the player to move is
											// given state 0 and passed to updatePlayerDisconnect
											// as if the server had reported the drop.
											// handlePingCallBack cancels this earlier when a reply
											// comes.
											if (totalTime >= (1000 * 10)) {
												Player player;
												if (chessController.isRedTurn()) {
													player = redPlayer;
												} else {
													player = blackPlayer;
												}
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
						} else {
							ChessCore.Logout();
							post(new Runnable() {
								
								@Override
								public void run() {
									Global.mainAct.handleError(1);
								}
							});
						}
						// The response watcher stops itself after its single 5-second check.
						stopWaitResponseTimer();
					}
				}
			};
			waitResponseTimer.start();
			Toast.makeText(mContext, LanguageController.getValue("_T_NO_TIMEOUT"), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Safe to call when no watcher is running; it cancels and sets the field to null.
	 */
	public void stopWaitResponseTimer() {
		if (waitResponseTimer != null) {
			waitResponseTimer.cancel();
			waitResponseTimer = null;
		}
	}
	
	private void stopWaitPingTimer() {
		if (waitPingTimer != null) {
			waitPingTimer.cancel();
			waitPingTimer = null;
		}
	}

	/**
	 * Handles a timeout reported for another client. The timed-out team loses through onFinishGame
	 * unless the game already ended.
	 */
	public void processPlayerTimeOut(Player player) {
		switch (player.getTeamId()) {
		case 0:
			if (!mChessBoard.isgGameFinished()){
				Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REDPLAYER") + ": " + player.getRealNickName() + " " + LanguageController.getValue("_T_ONLINE_TIMEOUT") + "!", Toast.LENGTH_LONG).show();
				mChessBoard.setRedWin(false);
				onFinishGame();
			}
			break;
		case 1:
			if (!mChessBoard.isgGameFinished()){
				Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_BLACKPLAYER") + ": " + player.getRealNickName() + " " + LanguageController.getValue("_T_ONLINE_TIMEOUT") + "!", Toast.LENGTH_LONG).show();
				mChessBoard.setRedWin(true);
				onFinishGame();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles draw packets for this running match. DrawType 0 is an offer, 1 an acceptance of this
	 * client's offer, and 2 a refusal.
	 */
	public void processRequestDraw(MatchInfo pMatch, final Player pPlayer, int drawType) {
		if (pMatch.getMatchId() == iMatchId) {
			if (!mChessBoard.isgGameFinished()) {
				switch (drawType) {
				case 0:
					// An offer pauses the move limit for everyone. Players get a dialog that can
					// only be closed through its buttons, and non-players only see a toast.
					cancelTimeLimit();
					if (matchTeam == 0 || matchTeam == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setCancelable(false);
						builder.setIcon(R.drawable.ic_launcher);
						
						builder.setTitle(LanguageController.getValue("_T_FOOTER_REQUEST_DRAW"));
						builder.setMessage(pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_REQUESTINGDRAW"));
						builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_ACCEPT"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									JSONObject jobj = new JSONObject();
									jobj.put("PACKET_TYPE", 7);
									// Accepting sends DrawType 1 and ends the game as a draw
									// locally. Refusing sends DrawType 2 and resumes the paused
									// limit.
									jobj.put("DrawType", 1);
									int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
									if(ret == 0){
										Toast.makeText(PlayCoUpOnlineLayout.this.getContext(), LanguageController.getValue("_T_ACCEPTDRAWSENT"), Toast.LENGTH_SHORT).show();
										finishGameDraw();
									} else {
										Toast.makeText(PlayCoUpOnlineLayout.this.getContext(), LanguageController.getValue("_T_ACCEPTDRAWNOTSENT"), Toast.LENGTH_SHORT).show();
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
									if(ret == 0){
										Toast.makeText(PlayCoUpOnlineLayout.this.getContext(), LanguageController.getValue("_T_REFUSEDRAWSENT"), Toast.LENGTH_SHORT).show();
										resumeTimeLimit();
									} else {
										Toast.makeText(PlayCoUpOnlineLayout.this.getContext(), LanguageController.getValue("_T_REFUSEDRAWNOTSENT"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						
						builder.create().show();
					} else {
						Toast.makeText(mContext, pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_REQUESTINGDRAW"), Toast.LENGTH_SHORT).show();
					}
					break;
				// Acceptance and refusal both end the wait that the draw button started, by
				// clearing the progress bar and isEffect.
				case 1:
					Toast.makeText(mContext, pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_ACCEPTDRAW"), Toast.LENGTH_SHORT).show();
					mChessBoard.getProgressBar().setVisibility(View.GONE);
					mChessBoard.setEffect(false);
					finishGameDraw();
					break;
				case 2:
					Toast.makeText(mContext, pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_REFUSEDRAW"), Toast.LENGTH_SHORT).show();
					mChessBoard.getProgressBar().setVisibility(View.GONE);
					mChessBoard.setEffect(false);
					resumeTimeLimit();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Ends the game as a draw. No score changes, the rematch offer opens, and dismissing the popup
	 * clicks the home button to bring up the exit dialog.
	 */
	private void finishGameDraw() {
		askRematch = true;
		CongratulationPopUp popup = new CongratulationPopUp(mContext, width*9/10, width, this, LanguageController.getValue("_T_MATCHDRAW"));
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
	 * Applies the opponent's move as received from the match. The move's arrival shows the
	 * opponent is responsive, so the limit, response and ping timers are all stopped.
	 */
	public void makeMove(int fromX, int fromY, int toX, int toY) {
		// endLastMove runs before the new move so a move still in progress on the board is
		// finished first.
		mChessBoard.endLastMove();
		mChessBoard.makeMove(fromX, fromY, toX, toY);
		timeResume = 0;
		stopLimitTimer();
		stopWaitResponseTimer();
		stopWaitPingTimer();
	}
	
	/**
	 * Tears down timers, dialogs and the chat popup when the match screen is left. The chat timer
	 * cannot be reused afterwards.
	 */
	public void finishMatch() {
		stopChatTimer();
		if (chatPopUp.getPopup().isShowing()) {
			chatPopUp.getPopup().dismiss();
		}
		stopLimitTimer();
		stopWaitResponseTimer();
		stopWaitPingTimer();
		if (waitResumeDialog != null) {
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
		stopWaitResumeTimer();
	}
	
	private void stopChatTimer() {
		if (chatTimer != null) {
			chatTimer.cancel();
			chatTimer = null;
		}
	}
	
	public void handleStopMatch(MatchInfo pMatch) {
		if (pMatch.getMatchId() != iMatchId) {
		}
	}
	
	/**
	 * Starts a fresh 1-second limit timer whose ticks run on the UI thread. The remaining time is
	 * 120 - (totalTime + timeResume) / 1000 in whole seconds. Example: totalTime 65000 with
	 * timeResume 0 gives 55, so the label shows 55 and the warning fires once for the player on
	 * the move.
	 */
	private void startLimitTimer() {
		if (limitTimer != null) {
			// Setting the cancel flag before replacing the timer makes ticks still queued from the
			// old one return without acting.
			isLimitTimerCancel = true;
			limitTimer.cancel();
			limitTimer = null;
		}
		
		limitTimer = new CustomTimer(0, 1000, "PlayOnline LimitTimer: " + iMatchId) {
			
			@Override
			public void onUpdateTimer(Timer timer, final long totalTime) {
				post(new Runnable() {
					
					@Override
					public void run() {
						if (!isLimitTimerCancel) {
							if (limitFlag && 120 - (totalTime + timeResume) / 1000 < 60) {
								if (matchTeam == 0 && mChessBoard.getChessController().isYouRed() && mChessBoard.getChessController().isRedTurn() || 
										matchTeam == 1 && !mChessBoard.getChessController().isYouRed() && !mChessBoard.getChessController().isRedTurn()) {
									Toast.makeText(mContext, LanguageController.getValue("_T_TIMELEFT"), Toast.LENGTH_SHORT).show();
								}
								limitFlag = false;
							}
							// The label shows only in the last minute, when the remaining time is
							// below 60.
							if (120 - (totalTime + timeResume) / 1000 < 60) {
								tvTimeLimit.setVisibility(View.VISIBLE);
							} else {
								tvTimeLimit.setVisibility(View.GONE);
							}
							
							if (120 - (totalTime + timeResume) / 1000 >= 0) {
								tvTimeLimit.setText("" + (120 - (totalTime + timeResume) / 1000));
							} else {
								tvTimeLimit.setText("0");
							}
							
							// Below zero, for example after 121000 ms, the player who is to move
							// on this client reports its own timeout as PACKET_TYPE 6 and loses.
							// When the opponent is to move, the response watcher starts instead.
							if (120 - (totalTime + timeResume) / 1000 < 0) {
								if (matchTeam == 0 && mChessBoard.getChessController().isRedTurn() || 
										matchTeam == 1 && !mChessBoard.getChessController().isRedTurn() &&
										!mChessBoard.isgGameFinished()) {
									try {
										JSONObject jobj = new JSONObject();
										jobj.put("PACKET_TYPE", 6);
										int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
										if (ret == 0) {
											if (matchTeam == 0) {
												mChessBoard.setRedWin(false);
											} else if (matchTeam == 1) {
												mChessBoard.setRedWin(true);
											}
											Toast.makeText(mContext, ChessCore.GetClientContextNickName() + " " + LanguageController.getValue("_T_ONLINE_TIMEOUT") + "!", Toast.LENGTH_LONG).show();
											onFinishGame();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Either way the cancel flag stops all further ticks from
									// acting, although the timer keeps running until the next stop
									// or restart.
									timeResume = 0;
									isLimitTimerCancel = true;
								} else {
									if ((mChessBoard.getChessController().isRedTurn() && matchTeam != 0) || (!mChessBoard.getChessController().isRedTurn() && matchTeam != 1)) {
										processOpponentSeemDisconnect((mChessBoard.getChessController().isRedTurn() ? redPlayer : blackPlayer));
									}
									isLimitTimerCancel = true;
								}
							}
						}
					}
				});
			}
		};
		// The flag is cleared only after the new timer exists, so its first tick is processed.
		isLimitTimerCancel = false;
		limitTimer.start();
	}
	
	public Play_Timer getPlayTimer(){
		return mTimer;
	}
	
	/**
	 * Hides the label and cancels the timer without touching timeResume; a following
	 * changeTurnTimeLimit or restart sets it back.
	 */
	private void stopLimitTimer() {
		tvTimeLimit.setVisibility(View.GONE);
		if (limitTimer != null) {
			isLimitTimerCancel = true;
			limitTimer.cancel();
			limitTimer = null;
		}
	}
	
	/**
	 * Pauses the limit and keeps the used time in timeResume, taken from the label text. A label
	 * of 85 gives 35000 ms, and the initial "120" gives 0.
	 */
	public void cancelTimeLimit() {
		if (limitTimer != null) {
			isLimitTimerCancel = true;
			limitTimer.cancel();
			limitTimer = null;
		}
		timeResume = (120 - Integer.parseInt(tvTimeLimit.getText().toString())) * 1000;
	}
	
	/**
	 * Restarts the timer with the saved timeResume, so the countdown goes on from where it was
	 * paused. limitFlag is not reset.
	 */
	public void resumeTimeLimit() {
		startLimitTimer();
	}
	
	/**
	 * Handles undo packets for this running match. UNDO_TYPE 0 is a request from the other side, 1
	 * an acceptance of this client's request, and 2 a refusal. The progress bar is hidden for
	 * every type.
	 */
	public void processUndoRequest(MatchInfo pMatch, final Player pPlayer, int undoType) {
		if (pMatch.getMatchId() == iMatchId) {
			if (!mChessBoard.isgGameFinished()) {
				mChessBoard.getProgressBar().setVisibility(View.GONE);
				switch (undoType) {
				case 0:
					if(matchTeam == 2)
					{
						Toast.makeText(mContext, pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_ONLINE_DIALOGTOASTREQUESTUNDO") + "!", Toast.LENGTH_SHORT).show();
						cancelTimeLimit();
						break;
					}
					// A request that arrives while an effect runs on this board is refused at once
					// with UNDO_TYPE 2 and no dialog, and the limit is not paused.
					if(mChessBoard.isEffect()){
						try {
							JSONObject jobj = new JSONObject();
							jobj.put("PACKET_TYPE", 1);
							jobj.put("UNDO_TYPE", 2);
							int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
							if(ret!=0){
								Toast.makeText(mContext, "Error, cannot send accept!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else {
						cancelTimeLimit();
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(LanguageController.getValue("_T_ONLINE_UNDO") + "?");
						builder.setIcon(R.drawable.ic_launcher);
						builder.setMessage(LanguageController.getValue("_T_ONLINE_ASKUNDO") + "?");
						builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_ACCEPT"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									JSONObject jobj = new JSONObject();
									jobj.put("PACKET_TYPE", 1);
									jobj.put("UNDO_TYPE", 1);
									int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
									if(ret == 0){
										// After accepting, one move is taken back when isHumanTurn
										// is true, otherwise two. The requester's acceptance
										// branch below does the opposite, so both boards end on
										// the same move.
										if(mChessBoard.getChessController().isHumanTurn())
										{
											undo();
										} else {
											undo();
											undo();
										}
										Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_UNDOACCEPTSENT"), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTNOTSENT") + "!", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_REJECT"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									JSONObject jobj = new JSONObject();
									jobj.put("PACKET_TYPE", 1);
									jobj.put("UNDO_TYPE", 2);
									int ret = ChessCore.SendMatchData(0, iMatchId, jobj.toString());
									if(ret != 0){
										Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTNOTSENT") + "!", Toast.LENGTH_SHORT).show();
									} else {
										resumeTimeLimit();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						
						builder.setCancelable(false);
						
						builder.create().show();
					}
					break;
				case 1:
					mChessBoard.setEffect(false);
					enableRequestUndo = true;
					Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_ACCEPTUNDO"), Toast.LENGTH_SHORT).show();
					// The requester takes back two moves when isHumanTurn is true, otherwise one.
					// A non-player takes back one move when the requester's team is to move,
					// otherwise two.
					if(matchTeam == 0 || matchTeam == 1)
					{
						if(mChessBoard.getChessController().isHumanTurn())
						{
							undo();
							undo();
						} else {
							undo();
						}
					} else {
						if((pPlayer.getTeamId() == 0 && mChessBoard.getChessController().isRedTurn()) || (pPlayer.getTeamId() == 1 && !mChessBoard.getChessController().isRedTurn()))
							undo();
						else
						{
							undo();
							undo();
						}
					}
					// Each undo has already restarted the limit through changeTurnTimeLimit; this
					// call restarts it again from the same state.
					resumeTimeLimit();
					break;
				case 2:
					Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_DIALOGREFUSEREQUESTUNDO") + "!", Toast.LENGTH_SHORT).show();
					mChessBoard.setEffect(false);
					resumeTimeLimit();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Prepares the limit for the side now to move. It is posted to the UI thread, so the turn and
	 * rotation are read when it runs, after the current callback has finished.
	 */
	private void changeTurnTimeLimit() {
		post(new Runnable() {
			
			@Override
			public void run() {
				timeResume = 0;
				LayoutParams lpTimeLimit = new LayoutParams(contentW*19/90, contentW*19/90);
				lpTimeLimit.addRule(CENTER_HORIZONTAL, TRUE);
				// Uses the same placement rule as the constructor. With contentW 480 the label
				// moves between 329 px and 76 px from the top.
				if ((mChessBoard.getChessController().isRedTurn() == mChessBoard.isRotate())) {
					lpTimeLimit.topMargin = contentW*247/360;
				} else {
					lpTimeLimit.topMargin = contentW*57/360;
				}
				tvTimeLimit.setLayoutParams(lpTimeLimit);
				tvTimeLimit.setVisibility(View.GONE);
				limitFlag = true;
				startLimitTimer();
			}
		});
		
	}
	
	/**
	 * Schedules the chat overlay to hide 4 seconds after the newest message. Messages at 0 s and 3
	 * s therefore hide it at 7 s, because the first task is cancelled.
	 */
	private void startChatTimer() {
		if (chatTask != null)
			chatTask.cancel();
		
		chatTask = new TimerTask() {
			
			@Override
			public void run() {
				post(new Runnable() {
					
					@Override
					public void run() {
						chatLV.setVisibility(View.GONE);
					}
				});
			}
		};
		
		chatTimer.schedule(chatTask, 1000 * 4);
	}

	/**
	 * Returns the milliseconds used of the current turn's limit. It gives 0 whenever no limit
	 * timer exists, including while cancelTimeLimit has paused it.
	 */
	public long getTimeResume() {
		if (limitTimer != null)
			return timeResume + limitTimer.getTotalTime();
		return 0;
	}
	
	/**
	 * Seeds the used time for the next start or resume of the limit timer, which counts down from
	 * 120 minus this many seconds.
	 */
	public void setTimeResume(long timeResume) {
		this.timeResume = timeResume;
		Log.i("SetTimeResume", "" + timeResume);
	}

	/**
	 * Places the ad view above the bottom bar: for type 0 also above a 40/480 strip, for types 1
	 * and 2 right on the bar. A slot that ends up below the board background is moved halfway back
	 * toward it. Example with screen 480 by 800 and ad height 75 in type 0: 671 is below 81 + 587
	 * = 668, so the top becomes (671 + 668) / 2 = 669.
	 */
	public void addAds(View rlAds) {
		LayoutParams lpRlAds = new LayoutParams(Global.adv_width, Global.adv_height);
		switch (screenType) {
		case 0:
			lpRlAds.topMargin = Global.screenHeight - Global.screenWidth*14/480 - Global.screenWidth*40/480 - Global.adv_height;
			break;
		case 1:
			lpRlAds.topMargin = Global.screenHeight - Global.screenWidth*14/480 - Global.adv_height;
			break;
		case 2:
			lpRlAds.topMargin = Global.screenHeight - Global.screenWidth*14/480 - Global.adv_height;
			break;
		default:
			break;
		}
		int contentBottom = contentTopMargin + contentW*587/480;
		if (lpRlAds.topMargin > contentBottom) {
			lpRlAds.topMargin = (lpRlAds.topMargin + contentBottom)/2;
		}
		lpRlAds.addRule(CENTER_HORIZONTAL, TRUE);
		addView(rlAds, lpRlAds);
	}

	public Player getRedPlayer() {
		return redPlayer;
	}

	public Player getBlackPlayer() {
		return blackPlayer;
	}

	public int getRedScore() {
		return redScore;
	}

	public int getBlackScore() {
		return blackScore;
	}

	public boolean isAskRematch() {
		return askRematch;
	}

	/**
	 * Marks only this client's side as ready. It shows no overlay and does not check whether the
	 * match can restart, unlike updateRematch.
	 */
	public void setReadyRematch() {
		switch (matchTeam) {
		case 0:
			redReady = true;
			break;
		case 1:
			blackReady = true;
			break;
		default:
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
	 * A ping reply shows the opponent is still there, so both the ping and resume waits stop. If
	 * the resume dialog was open, it closes and the paused limit resumes.
	 */
	public void handlePingCallBack(int iUserId, int iMatchId) {
		stopWaitPingTimer();
		stopWaitResumeTimer();
		if (waitResumeDialog != null) {
			waitResumeDialog.cancel();
			waitResumeDialog = null;
			resumeTimeLimit();
		}
	}

	public void stopWaitResumeTimer() {
		if (waitResumeTimer != null) {
			waitResumeTimer.cancel();
			waitResumeTimer = null;
		}
	}

	/**
	 * Applies the board and history a resumed opponent sent as PACKET_TYPE 16, but only when both
	 * the sender and this client are red or black. The resume wait always ends and the limit
	 * resumes, even when the data could not be parsed.
	 */
	public void processResumeMatchData(Player pPlayer, JSONObject jsData) {
		if (waitResumeDialog != null) {
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
		stopWaitResumeTimer();
		Log.i("Process Resume MatchData", "Player: " + pPlayer.getUserId() + "; Data: " + jsData.toString());
		// The history string is read into the controller's existing history before the board
		// layout is set and redrawn.
		if ((pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1) && (matchTeam == 0 || matchTeam == 1)) {
			try {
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
		Toast.makeText(mContext, LanguageController.getValue("_T_MATCH_RESUMED"), Toast.LENGTH_LONG).show();
		resumeTimeLimit();
	}
}
