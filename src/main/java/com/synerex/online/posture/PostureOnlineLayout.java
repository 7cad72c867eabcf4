/*
 * Runs one online session built around a stored board position. A host (match role 0) takes seat
 * requests from other users and starts repeated games from that same position. Every client
 * exchanges moves, chat, undo, draw, resign, timeout and resume packets as JSON through
 * ChessCore.SendMatchData. The view builds its layout in setupUI and reads seats, names and roles
 * from ChessCore.GetMatchInfo in updateMatchInfo; after that it reacts to the ChessBoard callbacks
 * for local moves and to the public process and update methods that other code calls for incoming
 * events. The shared fields matchRole and matchTeam decide what this client may do, while a clock,
 * a 120-second per-move limit timer and wait timers for unresponsive or disconnected opponents run
 * beside the board. A finished game ends in a result popup whose dismissal either opens the next
 * seat request round or leaves the match.
 */
package com.synerex.online.posture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils.TruncateAt;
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
import com.synerex.chess_engine.Player.PlayerType;
import com.synerex.core.ChessCore;
import com.synerex.data.ChatObject;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.data.PlayerVersion;
import com.synerex.delegate.IChessHeader;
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
 * Serves as the click listener for every footer button, as the callback target of the ChessBoard,
 * and as the delegate that receives the host's answers from the seat request list.
 */
public class PostureOnlineLayout extends RelativeLayout implements
		View.OnClickListener, ChessBoard.IChessBoard,
		PosturePlayerListPopupDelegate {

	private Context mContext;
	private VsPopUp vs;
	/**
	 * Pairing number of the current game, taken from PostureMatchNum in an accept packet or
	 * computed by sendPostureRequest from resultList before it is sent.
	 */
	private int matchNumber = 0;
	private Play_Timer mTimer;
	/**
	 * Full view size in pixels. Most positions below are scaled from a 480-unit design width, so
	 * width * 72 / 480 is 72 px on a 480 px screen and 108 px on a 720 px screen.
	 */
	private int width, height;
	private RelativeLayout contentBg;
	private Button btnHome;
	/**
	 * Short-lived overlay that lists recent chat lines over the bottom strip while the chat popup
	 * is closed; startChatTimer hides it again.
	 */
	private ListView chatLV;
	private ChatAdapter chatAdp;
	private TextView tvRedName, tvBlackName;
	private ImageView redAvatar, blackAvatar;

	private int iMatchId;
	/**
	 * Single message list shared by the overlay adapter and the chat popup's adapter, so both
	 * adapters have to be notified after every add.
	 */
	private ArrayList<ChatObject> messList;

	/**
	 * Countdown label for the 120-second move limit. Its text must stay a plain integer string,
	 * because cancelTimeLimit parses it back into used time.
	 */
	private TextView tvTimeLimit;
	/**
	 * Current per-move limit timer; startLimitTimer replaces it, and stopLimitTimer sets it to
	 * null.
	 */
	private CustomTimer limitTimer;
	/**
	 * True until the under-60-seconds warning has been shown for the current turn; onStartGame and
	 * changeTurnTimeLimit set it again, so the toast appears at most once per turn.
	 */
	private boolean limitFlag = true;
	/**
	 * Read by every posted tick of the limit timer. It is set true before a timer is cancelled, so
	 * ticks already queued on the UI thread do nothing.
	 */
	private boolean isLimitTimerCancel = false;
	/**
	 * Width of the board frame after setupUI fits it to the screen. The board, the countdown label
	 * and the waiting overlay are all scaled from it, and contentTopMargin is the frame's distance
	 * from the top.
	 */
	int contentW;
	int contentTopMargin;

	private IChessHeader delegate;
	/**
	 * Layout case chosen in setupUI (0, 1 or 2); addAds reads it again to place the ad view.
	 */
	private int screenType = 0;
	/**
	 * chatTask is the pending hide of the chat overlay; chatTimer is the one thread that runs it,
	 * and finishMatch cancels that thread.
	 */
	private TimerTask chatTask;
	private Timer chatTimer;
	/**
	 * Milliseconds of the current turn already used before the limit timer was last restarted.
	 * Each tick adds it to the timer's own elapsed time when it computes the seconds left.
	 */
	private long timeResume = 0;
	private ChessBoard mChessBoard;
	private TextView tvYourScore;
	private TextView tvYourRank;

	/**
	 * Per-action guards. The draw and undo flags are cleared when a request is sent and set again
	 * by onFinishMove, so each allows one request per move. enableRequestSolve blocks a second
	 * seat request popup until the first one is dismissed.
	 */
	private boolean enableRequestSolve = true;
	private boolean enableRequestUndo = true;
	private boolean enableRequestDraw = true;
	private boolean enableResign = true;

	/**
	 * This client's role, read from its own entry in updateMatchInfo. Role 0 is the host: it
	 * receives seat requests and is the only role that calls setScore with needServer true in
	 * onFinishGame.
	 */
	private int matchRole = 1;
	/**
	 * This client's seat: 0 is red and 1 is black. Any other value, including the starting 2, is
	 * treated as not playing, which blocks undo, draw and resign.
	 */
	private int matchTeam = 2;
	/**
	 * Cleared when the host leaves. After that, result popups run the exit dialog instead of
	 * opening a new request round, and exitPostureOnline sends no leave request.
	 */
	private boolean isRequestLeave = true;
	/**
	 * Timers for an opponent whose move limit ran out (waitResponseTimer, 5 s before a ping), for
	 * the ping reply (waitPingTimer, 10 s), and for a disconnected player to come back
	 * (waitResumeTimer, 30 s).
	 */
	private CustomTimer waitResponseTimer;
	private CustomTimer waitPingTimer;
	private CustomTimer waitResumeTimer;
	private ChatPopUp chatPopUp;
	/**
	 * False while this client's own seat request or answer waits for a reply. A refusal, a leave
	 * or disconnect of the awaited user, and the start of a new game set it true again.
	 */
	private boolean enableRequestPosture = true;
	/**
	 * User id compared against incoming requests and against players who leave or disconnect; a
	 * match re-enables requests.
	 */
	private int waitRequestUserId;
	private View wait;
	/**
	 * Reference to this view for the anonymous classes, where this would mean the inner object.
	 */
	private PostureOnlineLayout instance;

	/**
	 * Current holders of the two seats. They are set by updateMatchInfo, setScore and
	 * startNewPostureMatch, and cleared when a seat holder leaves.
	 */
	private Player redPlayer;
	private Player blackPlayer;
	/**
	 * Seat names taken only from friend details in updateMatchInfo; the result popups show them.
	 */
	private String redName;
	private String blackName;

	/**
	 * Starting position and move history that every new game resets the board to.
	 */
	private PostureData postureData;
	/**
	 * Prevents a second exit dialog while one is open or while a leave request is still running.
	 */
	private boolean btnHomeFlag = true;
	/**
	 * Blocking spinner shown while a disconnected seated player may still resume. Every path that
	 * ends the wait cancels it and sets it to null.
	 */
	private ProgressDialog waitResumeDialog;
	private String password = "";
	private int hostId;

	/**
	 * Holds at most one entry per user id, filled by addPlayerVersion. setScore applies the bet
	 * only when both seated players report version 2.9 or later.
	 */
	private final ArrayList<PlayerVersion> playerVersionList = new ArrayList<PlayerVersion>();
	/**
	 * Version reported for the host, starting at this client's own version.
	 */
	String masterPlayerVersion = Global.versionName;

	/**
	 * One entry per started game, added as a draw in startNewPostureMatch; sendPostureRequest
	 * derives the next pairing number from it.
	 */
	private ArrayList<PostureResult> resultList;
	/**
	 * Score at stake in the current game. It is set from the accepted request or from the accept
	 * packet, reset to 0 on a refusal, and used by setScore and by the result popups.
	 */
	int betScore = 0;

	/**
	 * Request list shown only to the host. It stays null for every other role, so each use checks
	 * matchRole or null first.
	 */
	PosturePlayerListPopup posturePlayerListPopup;

	/**
	 * Builds the layout first, then the countdown label inside the board frame, then reads the
	 * match. matchRole must be known before the constructor decides whether to create the host's
	 * request list.
	 */
	public PostureOnlineLayout(Context context, int width, int height,
			int iMatchID, PostureData postureData, IChessHeader delegate) {
		super(context);
		mContext = context;

		this.width = width;
		this.height = height;

		this.iMatchId = iMatchID;
		this.postureData = postureData;

		instance = this;
		this.delegate = delegate;
		messList = new ArrayList<ChatObject>();
		resultList = new ArrayList<PostureResult>();

		// setupUI has to run first because it creates mChessBoard and contentBg, which the label
		// below needs for its position and as its parent.
		setupUI();

		tvTimeLimit = new TextView(mContext);
		tvTimeLimit.setText("120");
		tvTimeLimit.setTypeface(Global.tf_miriad);
		tvTimeLimit.setGravity(Gravity.CENTER);
		// Text size is contentW*19/180 and the label square is contentW*19/90; for contentW 480
		// that gives 50 px text in a 101 px square.
		tvTimeLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentW * 19 / 180);
		tvTimeLimit.setTextColor(Color.RED);
		tvTimeLimit.setBackgroundColor(Color.argb(100, 255, 255, 255));
		LayoutParams lpTimeLimit = new LayoutParams(contentW * 19 / 90,
				contentW * 19 / 90);
		lpTimeLimit.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The label goes to one of two heights, chosen by whether the side to move matches the
		// board's rotation flag: contentW*247/360 or contentW*57/360, which is 329 or 76 px for
		// contentW 480.
		if (mChessBoard.getChessController().isRedTurn() == mChessBoard
				.isRotate()) {
			lpTimeLimit.topMargin = contentW * 247 / 360;
		} else {
			lpTimeLimit.topMargin = contentW * 57 / 360;
		}
		contentBg.addView(tvTimeLimit, lpTimeLimit);

		tvTimeLimit.setVisibility(View.GONE);
		// Placeholder that is not started here; startLimitTimer cancels and replaces it when a
		// game starts.
		limitTimer = new CustomTimer(0, 10000, "Intialize Posture Limit Timer") {

			@Override
			public void onUpdateTimer(Timer timer, long totalTime) {
			}
		};

		// Reads seats and roles. matchRole keeps its default of 1 until this client's own entry is
		// found, so only a host creates the request list below.
		updateMatchInfo(iMatchId, true);
		if (matchRole == 0) {
			// The override passes the popup's answer on to this view's answerPostureRequest, which
			// checks the board state and sends the reply.
			posturePlayerListPopup = new PosturePlayerListPopup(mContext,
					width, height, this, iMatchID) {

				@Override
				public void answerPostureRequest(PosturePlayer player,
						int answerCode) {
					PostureOnlineLayout.this.answerPostureRequest(player,
							answerCode);
				}
			};
			posturePlayerListPopup.show();
		}
	}

	/**
	 * Fits the board frame to the screen and creates every child view. The frame keeps a 480:587
	 * shape. When the height left after header, footer and ad is too small, contentW shrinks, and
	 * how far it shrinks picks one of three layouts.
	 */
	private void setupUI() {
		contentW = width;
		contentTopMargin = width * 80 / 480;
		// Example with width 480, height 800 and no ad: the room left is 800-80-14-42 = 664, which
		// is not below 587. contentW stays 480, screenType stays 0, and the frame is later
		// centered with top margin 80 + (664-587)/2 = 118.
		if (height - width * 80 / 480 - width * 14 / 480 - width * 42 / 480
				- Global.adv_height < width * 587 / 480) {
			contentW = (height - width * 80 / 480 - width * 14 / 480 - width
					* 42 / 480 - Global.adv_height)
					* 480 / 587;
			screenType = 0;
		}

		// A frame narrower than the screen but at least four fifths of it switches to layout 2 at
		// full width; a narrower one switches to layout 1. Example with height 640: room 504 gives
		// contentW 504*480/587 = 412, which is at least 384, so screenType becomes 2.
		if (contentW < width && contentW >= width * 4 / 5) {
			screenType = 2;
			contentW = width;
		}
		if (contentW < width * 4 / 5) {
			contentW = width;
			screenType = 1;
		}

		// Each layout then refits contentW against its own reference height and centers the frame
		// in the space left over.
		switch (screenType) {
		case 0:
			contentTopMargin += (height - width * 80 / 480 - width * 14 / 480
					- width * 42 / 480 - Global.adv_height - contentW * 587
					/ 480) / 2;
			break;
		case 1:
			// Layout 1 uses a smaller top margin and fits against 517 units. Example with width
			// 480 and height 500: room 466 is below 517, so contentW becomes 466*480/517 = 432 and
			// the margin stays 20 + (466-465)/2 = 20.
			contentTopMargin = width * 20 / 480;
			if (height - width * 20 / 480 - width * 14 / 480
					- Global.adv_height < width * 517 / 480) {
				contentW = (height - width * 20 / 480 - width * 14 / 480 - Global.adv_height) * 480 / 517;
				contentTopMargin += (height - width * 20 / 480 - width * 14
						/ 480 - Global.adv_height - contentW * 517 / 480) / 2;
			}
			break;

		case 2:
			// Layout 2 fits against 547 units. With width 480 and height 640: 546 is below 547, so
			// contentW becomes 479 and the margin stays 80 + (546-545)/2 = 80.
			contentTopMargin = width * 80 / 480;
			if (height - width * 80 / 480 - width * 14 / 480
					- Global.adv_height < width * 547 / 480) {
				contentW = (height - width * 80 / 480 - width * 14 / 480 - Global.adv_height) * 480 / 547;
				contentTopMargin += (height - width * 80 / 480 - width * 14
						/ 480 - Global.adv_height - contentW * 547 / 480) / 2;
			}
			break;
		}

		this.setBackgroundResource(R.drawable.background);

		// Only layout 0 adds this decoration near the bottom right.
		if (screenType == 0) {
			View laTruc = new View(mContext);
			laTruc.setBackgroundResource(R.drawable.la_truc);
			LayoutParams lpLaTruc = new LayoutParams(width * 109 / 480,
					width * 73 / 480);
			lpLaTruc.leftMargin = width * 350 / 480;
			lpLaTruc.topMargin = height - width * 88 / 480;
			this.addView(laTruc, lpLaTruc);
		}

		// ve phan bo guoch ban
		contentBg = new RelativeLayout(mContext);
		// The frame is contentW wide and contentW*587/480 tall, with 40/480 padding at top and
		// bottom. For contentW 480 that is 587 px with 507 px inside, enough for the 506 px board.
		contentBg
				.setPadding(0, contentW * 40 / 480, 0, contentW * 40 / 480);
		contentBg.setBackgroundResource(R.drawable.board_background);
		LayoutParams lpContentBg = new LayoutParams(contentW, contentW * 587
				/ 480);
		lpContentBg.topMargin = contentTopMargin;
		lpContentBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(contentBg, lpContentBg);

		// ve ban co
		mChessBoard = new ChessBoard((Activity) mContext, contentW * 19 / 20,
				contentW * 19 / 18, this, postureData.getBoard(),
				new ChessController(new com.synerex.chess_engine.Player("?",
						PlayerType.WIFI), new com.synerex.chess_engine.Player(
						"?", PlayerType.WIFI), 7, 7, true, ChessController.WifivsWifi, ChessCore.NORMAL), true);
		// The board above starts from the stored position with two remote placeholder players, and
		// startNewPostureMatch installs the real controller once a pairing is accepted. The stored
		// history is loaded into the controller so turn counts and undo see those moves.
		ChessCommon.convertStringHistory(postureData.getHistory(),
				mChessBoard.getChessController().getHistory());

		LayoutParams lpChessBoard = new LayoutParams(contentW * 19 / 20,
				contentW * 19 / 18);
		lpChessBoard.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentBg.addView(mChessBoard, lpChessBoard);
		// Touches are handed straight to the board's own onTouch handler.
		mChessBoard.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mChessBoard.onTouch(v, event);
			}
		});

		// thanh cong cu tren ban co
		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		// The hanging bar spans the frame plus 50/480 of the screen on each side, and it is as
		// tall as the top margin plus 20/480.
		LayoutParams lpThanhTreo = new LayoutParams(contentW + width * 100
				/ 480, contentTopMargin + width * 20 / 480);
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpThanhTreo.leftMargin = width / 2 - contentW / 2 - width * 50 / 480;
		this.addView(thanhTreo, lpThanhTreo);

		final Button btnMenu = new Button(mContext);
		// Opens or closes the slide-up footer that lives in the menu drawer.
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.mainAct.getMenuDrawer().toggleMenu();
			}
		});
		btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.up_active, R.drawable.up_normal, 0));
		LayoutParams lpBtnMenu = new LayoutParams(width * 52 / 480,
				width * 42 / 480);
		lpBtnMenu.leftMargin = width * 418 / 480;
		lpBtnMenu.topMargin = height - width * 56 / 480;
		this.addView(btnMenu, lpBtnMenu);

		// Phan Info ten trong man hinh
		RelativeLayout mPlayInfoHeader = new RelativeLayout(mContext);
		// Header with red's avatar, name and clock on the left and black's on the right; the
		// two-pixel line below splits it at the screen center.
		mPlayInfoHeader.setBackgroundResource(R.drawable.play_online_time_header);
		mPlayInfoHeader.setPadding(0, 0, 0, 0);
		LayoutParams lpPlayHeader = new LayoutParams(width * 400 / 480,
				width * 60 / 480);
		lpPlayHeader.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(mPlayInfoHeader, lpPlayHeader);

		View line = new View(mContext);
		line.setBackgroundColor(Color.rgb(134, 115, 98));
		LayoutParams lpLine = new LayoutParams(2, width * 60 / 480 - 3);
		lpLine.leftMargin = width / 2 - 1;
		this.addView(line, lpLine);

		// AVATAR RED PLAYER
		redAvatar = new ImageView(mContext);
		redAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
		redAvatar.setPadding(width * 3 / 480, width * 3 / 480,
				width * 3 / 480, width * 3 / 480);
		LayoutParams lpRedAvatar = new LayoutParams(width * 50 / 480,
				width * 50 / 480);
		lpRedAvatar.leftMargin = width * 5 / 480;
		lpRedAvatar.topMargin = width * 5 / 480;
		mPlayInfoHeader.addView(redAvatar, lpRedAvatar);
		// Tapping an avatar opens the friend info popup only when friend details have been loaded
		// for that seat.
		redAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (redPlayer != null && redPlayer.getFriend() != null) {
					FriendInfoPopup pop = new FriendInfoPopup(mContext,
							Global.screenWidth * 5 / 6, Global.screenWidth
									* 540 / 480, instance,
							redPlayer.getFriend());
					pop.show();
				}
			}
		});

		// AVATAR BLACK PLAYER
		blackAvatar = new ImageView(mContext);
		blackAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
		blackAvatar.setPadding(width * 3 / 480, width * 3 / 480,
				width * 3 / 480, width * 3 / 480);
		LayoutParams lpBlackAvatar = new LayoutParams(width * 50 / 480,
				width * 50 / 480);
		lpBlackAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpBlackAvatar.rightMargin = width * 5 / 480;
		lpBlackAvatar.topMargin = width * 5 / 480;
		mPlayInfoHeader.addView(blackAvatar, lpBlackAvatar);
		blackAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (blackPlayer != null && blackPlayer.getFriend() != null) {
					FriendInfoPopup pop = new FriendInfoPopup(mContext,
							Global.screenWidth * 5 / 6, Global.screenWidth
									* 540 / 480, instance,
							blackPlayer.getFriend());
					pop.show();
				}
			}
		});

		// Ten red player
		tvRedName = new TextView(mContext);
		tvRedName.setTypeface(Global.tf_Roboto);
		tvRedName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
		tvRedName.setTextColor(Color.rgb(207, 166, 76));
		tvRedName.setSingleLine();
		tvRedName.setEllipsize(TruncateAt.END);
		LayoutParams lpTvRedName = new LayoutParams(width * 120 / 480,
				LayoutParams.WRAP_CONTENT);
		lpTvRedName.leftMargin = width * 60 / 480;
		lpTvRedName.topMargin = width * 8 / 480;
		mPlayInfoHeader.addView(tvRedName, lpTvRedName);

		// Ten black player
		tvBlackName = new TextView(mContext);
		tvBlackName.setTypeface(Global.tf_Roboto);
		tvBlackName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
		tvBlackName.setSingleLine();
		tvBlackName.setEllipsize(TruncateAt.END);
		tvBlackName.setTextColor(Color.rgb(207, 166, 76));
		tvBlackName.setGravity(Gravity.RIGHT);
		LayoutParams lpTvBlackName = new LayoutParams(width * 120 / 480,
				LayoutParams.WRAP_CONTENT);
		lpTvBlackName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpTvBlackName.rightMargin = width * 60 / 480;
		lpTvBlackName.topMargin = width * 8 / 480;
		mPlayInfoHeader.addView(tvBlackName, lpTvBlackName);

		// Clock labels for both sides; the Play_Timer created below owns them and updates them.
		TextView tvRedTime = new TextView(mContext);
		tvRedTime.setTypeface(Global.tf_Roboto);
		tvRedTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
		tvRedTime.setSingleLine();
		tvRedTime.setTextColor(Color.rgb(225, 205, 144));
		LayoutParams lpTvRedTime = new LayoutParams(width * 120 / 480,
				LayoutParams.WRAP_CONTENT);
		lpTvRedTime.leftMargin = width * 60 / 480;
		lpTvRedTime.topMargin = width * 34 / 480;
		mPlayInfoHeader.addView(tvRedTime, lpTvRedTime);

		TextView tvBlackTime = new TextView(mContext);
		tvBlackTime.setTypeface(Global.tf_Roboto);
		tvBlackTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
		tvBlackTime.setSingleLine();
		tvBlackTime.setTextColor(Color.rgb(225, 205, 144));
		tvBlackTime.setGravity(Gravity.RIGHT);
		LayoutParams lpTvBlackTime = new LayoutParams(width * 120 / 480,
				LayoutParams.WRAP_CONTENT);
		lpTvBlackTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpTvBlackTime.rightMargin = width * 60 / 480;
		lpTvBlackTime.topMargin = width * 34 / 480;
		mPlayInfoHeader.addView(tvBlackTime, lpTvBlackTime);

		// Created after the controller exists, because it reads each side's start time and whose
		// turn it is.
		mTimer = new Play_Timer(tvRedTime, tvBlackTime, mChessBoard
				.getChessController().getRed_Start_Time(), mChessBoard
				.getChessController().getBlack_Start_Time(), mChessBoard
				.getChessController().isRedTurn());

		tvYourScore = new TextView(mContext);
		tvYourScore.setTypeface(Global.tf_Roboto);
		tvYourScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 18 / 480);
		tvYourScore.setSingleLine();
		tvYourScore.setTextColor(Color.rgb(226, 204, 144));
		tvYourScore.setBackgroundResource(R.drawable.board_score);
		tvYourScore.setGravity(Gravity.CENTER);
		LayoutParams lpTvYourScore = new LayoutParams(width * 180 / 480,
				width * 36 / 480);
		lpTvYourScore.leftMargin = width * 5 / 480;
		lpTvYourScore.topMargin = height - width * 51 / 480;
		this.addView(tvYourScore, lpTvYourScore);
		tvYourScore.setText(LanguageController
				.getValue("_T_WAITOPPONENT_SCORE")
				+ ": "
				+ ChessCore.GetClientContextScore());

		// YOUR RANK
		tvYourRank = new TextView(mContext);
		// Rank text comes from a localized key built from the level number minus one, so level 3
		// gives the key _T_NEWGAME_LEVEL2.
		tvYourRank.setPadding(width * 10 / 480, 0, width * 10 / 480, 0);
		tvYourRank.setTypeface(Global.tf_Roboto);
		tvYourRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 18 / 480);
		tvYourRank.setSingleLine();
		tvYourRank.setEllipsize(TruncateAt.END);
		tvYourRank.setTextColor(Color.rgb(226, 204, 144));
		tvYourRank.setBackgroundResource(R.drawable.board_score);
		tvYourRank.setGravity(Gravity.CENTER);
		LayoutParams lpTvYourRank = new LayoutParams(width * 180 / 480,
				width * 36 / 480);
		lpTvYourRank.leftMargin = width * 200 / 480;
		lpTvYourRank.topMargin = height - width * 51 / 480;
		this.addView(tvYourRank, lpTvYourRank);
		tvYourRank.setText(LanguageController
				.getValue("_T_WAITOPPONENT_RANK")
				+ ": "
				+ LanguageController.getValue("_T_NEWGAME_LEVEL"
						+ (ChessCommon.getLevel(ChessCore
								.GetClientContextScore()) - 1)));

		// Footer
		View thanhTruc = new View(mContext);
		thanhTruc.setBackgroundResource(R.drawable.thanh_truc);
		LayoutParams lpThanhTruc = new LayoutParams(width, width * 14 / 480);
		lpThanhTruc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(thanhTruc, lpThanhTruc);

		// The footer is not added to this view. It becomes the menu drawer's menu view below and
		// slides up from the bottom.
		RelativeLayout footerLayout = new RelativeLayout(mContext);
		footerLayout.setBackgroundResource(R.drawable.footer_bg);

		LayoutParams lpFooterLayout = new LayoutParams(width, width * 96 / 480);
		footerLayout.setLayoutParams(lpFooterLayout);

		// Only 450 of 480 units are visible, while the buttons sit 90 units apart (9, 99, 189 up
		// to 639), so the row scrolls sideways.
		final HorizontalScrollView scrlFooter = new HorizontalScrollView(
				mContext);
		LayoutParams lpScrlFooter = new LayoutParams(width * 450 / 480,
				width * 96 / 480);
		footerLayout.addView(scrlFooter, lpScrlFooter);

		RelativeLayout mPlayFooter = new RelativeLayout(mContext);
		LayoutParams lpPlayFooter = new LayoutParams(width * 450 / 480,
				width * 96 / 480);
		scrlFooter.addView(mPlayFooter, lpPlayFooter);

		// Tap area to the right of the scroller; each tap scrolls by 90/480 of the width, which is
		// one button step.
		View clickArea = new View(mContext);
		clickArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrlFooter.scrollBy(width * 90 / 480, 0);
			}
		});
		LayoutParams lpClickArea = new LayoutParams(width * 30 / 480,
				width * 96 / 480);
		lpClickArea.leftMargin = width * 450 / 480;
		footerLayout.addView(clickArea, lpClickArea);

		View arrow = new View(mContext);
		arrow.setBackgroundResource(R.drawable.more_arrow);
		LayoutParams lpArrow = new LayoutParams(width * 20 / 480,
				width * 48 / 480);
		lpArrow.leftMargin = width * 465 / 480;
		lpArrow.addRule(RelativeLayout.CENTER_VERTICAL);
		footerLayout.addView(arrow, lpArrow);

		// The drawer belongs to the main activity, so this view replaces its content, size and
		// state listener.
		Global.mainAct.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		Global.mainAct.getMenuDrawer().setMenuView(footerLayout);
		Global.mainAct.getMenuDrawer().setMenuSize(width * 96 / 480);
		Global.mainAct.getMenuDrawer().setOnDrawerStateChangeListener(
				new MenuDrawer.OnDrawerStateChangeListener() {
					@Override
					public void onDrawerStateChange(int oldState, int newState) {
						// Closing or closed shows the up arrow on the menu button; opening or open
						// shows the down arrow.
						switch (newState) {
						case MenuDrawer.STATE_CLOSED:
							btnMenu.setBackgroundDrawable(Utils.getStateButton(
									mContext, R.drawable.up_active,
									R.drawable.up_normal, 0));
							break;

						case MenuDrawer.STATE_CLOSING:
							btnMenu.setBackgroundDrawable(Utils.getStateButton(
									mContext, R.drawable.up_active,
									R.drawable.up_normal, 0));
							break;

						case MenuDrawer.STATE_OPENING:
							btnMenu.setBackgroundDrawable(Utils.getStateButton(
									mContext, R.drawable.down_active,
									R.drawable.down_normal, 0));
							break;

						case MenuDrawer.STATE_OPEN:
							btnMenu.setBackgroundDrawable(Utils.getStateButton(
									mContext, R.drawable.down_active,
									R.drawable.down_normal, 0));
							break;
						}
					}

					@Override
					public void onDrawerSlide(float openRatio, int offsetPixels) {
					}
				});

		// Nut Home
		btnHome = new Button(mContext);
		// Footer buttons carry resource ids so the shared onClick can switch on them.
		btnHome.setId(R.id.posture_online_btn_home);
		btnHome.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.paper_home_focus, R.drawable.paper_home, 0));
		LayoutParams lpHome = new LayoutParams(width * 72 / 480,
				width * 72 / 480);
		lpHome.leftMargin = width * 9 / 480;
		mPlayFooter.addView(btnHome, lpHome);

		AutoScaleTextView txtHome = new AutoScaleTextView(mContext, width * 3
				/ 72);
		txtHome.setTextColor(Color.rgb(145, 131, 104));
		txtHome.setText(LanguageController.getValue("_T_FOOTER_HOME"));
		txtHome.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtHome = new LayoutParams(width * 80 / 480,
				width * 32 / 480);
		lpTxtHome.leftMargin = width * 4 / 480;
		lpTxtHome.topMargin = width * 64 / 480;
		txtHome.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtHome, lpTxtHome);

		btnHome.setOnClickListener(this);

		// Nut Save
		final Button btnSave = new Button(mContext);
		btnSave.setId(R.id.posture_online_btn_save);
		btnSave.setOnClickListener(this);
		btnSave.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.paper_loadsave_focus, R.drawable.paper_loadsave, 0));
		LayoutParams lpBtnSave = new LayoutParams(width * 72 / 480,
				width * 72 / 480);
		lpBtnSave.leftMargin = width * 99 / 480;
		mPlayFooter.addView(btnSave, lpBtnSave);

		AutoScaleTextView txtSave = new AutoScaleTextView(mContext, width * 3
				/ 72);
		txtSave.setTextColor(Color.rgb(145, 131, 104));
		txtSave.setText(LanguageController.getValue("_T_FOOTER_SAVE"));
		txtSave.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtSave = new LayoutParams(width * 80 / 480,
				width * 32 / 480);
		lpTxtSave.leftMargin = width * 95 / 480;
		lpTxtSave.topMargin = width * 64 / 480;
		txtSave.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtSave, lpTxtSave);

		// Nut Undo
		Button btnUndo = new Button(mContext);
		btnUndo.setId(R.id.posture_online_btn_undo);
		btnUndo.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.paper_undo_focus, R.drawable.paper_undo, 0));
		LayoutParams lpBtnUndo = new LayoutParams(width * 72 / 480,
				width * 72 / 480);
		lpBtnUndo.leftMargin = width * 189 / 480;
		mPlayFooter.addView(btnUndo, lpBtnUndo);

		AutoScaleTextView txtBack = new AutoScaleTextView(mContext, width * 3
				/ 72);
		txtBack.setTextColor(Color.rgb(145, 131, 104));
		txtBack.setText(LanguageController.getValue("_T_FOOTER_BACK"));
		txtBack.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtBack = new LayoutParams(width * 80 / 480,
				width * 32 / 480);
		lpTxtBack.leftMargin = width * 185 / 480;
		lpTxtBack.topMargin = width * 64 / 480;
		txtBack.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtBack, lpTxtBack);

		btnUndo.setOnClickListener(this);

		// Nut Chat
		Button btnChat = new Button(mContext);
		btnChat.setId(R.id.posture_online_btn_chat);
		btnChat.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.paper_talk_focus, R.drawable.paper_talk, 0));
		LayoutParams lpBtnChat = new LayoutParams(width * 72 / 480,
				width * 72 / 480);
		lpBtnChat.leftMargin = width * 279 / 480;
		mPlayFooter.addView(btnChat, lpBtnChat);

		AutoScaleTextView txtChat = new AutoScaleTextView(mContext, width * 3
				/ 72);
		txtChat.setTextColor(Color.rgb(145, 131, 104));
		txtChat.setText(LanguageController.getValue("_T_FOOTER_CHAT"));
		txtChat.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtChat = new LayoutParams(width * 80 / 480,
				width * 32 / 480);
		lpTxtChat.leftMargin = width * 275 / 480;
		lpTxtChat.topMargin = width * 64 / 480;
		txtChat.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtChat, lpTxtChat);

		btnChat.setOnClickListener(this);

		// The request button is wired to onClickRequestSolve, which means different things for
		// host and guest.
		Button btnRequestSolve = new Button(mContext);
		btnRequestSolve.setId(R.id.posture_online_btn_request_solve);
		btnRequestSolve.setOnClickListener(this);
		btnRequestSolve.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.posture_request_active, R.drawable.posture_request,
				0));
		LayoutParams lpBtnRequestSolve = new LayoutParams(width * 72 / 480,
				width * 72 / 480);
		lpBtnRequestSolve.leftMargin = width * 369 / 480;
		mPlayFooter.addView(btnRequestSolve, lpBtnRequestSolve);

		AutoScaleTextView txtRequestSolve = new AutoScaleTextView(mContext,
				width * 3 / 72);
		txtRequestSolve.setTextColor(Color.rgb(145, 131, 104));
		txtRequestSolve.setText(LanguageController
				.getValue("_T_POSTURE_BTN_REQUEST"));
		txtRequestSolve.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtRequestSolve = new LayoutParams(width * 80 / 480,
				width * 32 / 480);
		lpTxtRequestSolve.leftMargin = width * 365 / 480;
		lpTxtRequestSolve.topMargin = width * 64 / 480;
		txtRequestSolve.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtRequestSolve, lpTxtRequestSolve);

		Button btnInfo = new Button(mContext);
		btnInfo.setId(R.id.posture_online_btn_information);
		btnInfo.setOnClickListener(this);
		btnInfo.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.posture_btn_info_active,
				R.drawable.posture_btn_info, 0));
		LayoutParams lpBtnInfo = new LayoutParams(width * 72 / 480,
				width * 72 / 480);
		lpBtnInfo.leftMargin = width * 459 / 480;
		mPlayFooter.addView(btnInfo, lpBtnInfo);

		AutoScaleTextView txtInfo = new AutoScaleTextView(mContext, width * 3
				/ 72);
		txtInfo.setTextColor(Color.rgb(145, 131, 104));
		txtInfo.setText(LanguageController.getValue("_T_POSTURE_BTN_INFO"));
		txtInfo.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtInfo = new LayoutParams(width * 80 / 480,
				width * 32 / 480);
		lpTxtInfo.leftMargin = width * 455 / 480;
		lpTxtInfo.topMargin = width * 64 / 480;
		txtInfo.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtInfo, lpTxtInfo);

		// Nut Peace
		Button btnRequestDraw = new Button(mContext);
		btnRequestDraw.setId(R.id.posture_online_btn_request_draw);
		btnRequestDraw.setOnClickListener(this);
		btnRequestDraw.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.peace_active, R.drawable.peace, 0));
		LayoutParams lpBtnRequestDraw = new LayoutParams(width * 72 / 480,
				width * 72 / 480);
		lpBtnRequestDraw.leftMargin = width * 549 / 480;
		mPlayFooter.addView(btnRequestDraw, lpBtnRequestDraw);

		AutoScaleTextView txtDraw = new AutoScaleTextView(mContext, width * 3
				/ 72);
		txtDraw.setTextColor(Color.rgb(145, 131, 104));
		txtDraw.setText(LanguageController.getValue("_T_FOOTER_REQUEST_DRAW"));
		txtDraw.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtDraw = new LayoutParams(width * 80 / 480,
				width * 32 / 480);
		lpTxtDraw.leftMargin = width * 545 / 480;
		lpTxtDraw.topMargin = width * 64 / 480;
		txtDraw.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtDraw, lpTxtDraw);

		Button btnResign = new Button(mContext);
		btnResign.setId(R.id.posture_online_btn_resign);
		btnResign.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.playonline_resign_active, R.drawable.playonline_resign,
				0));
		btnResign.setOnClickListener(this);
		LayoutParams lpBtnResign = new LayoutParams(width * 72 / 480,
				width * 72 / 480);
		lpBtnResign.leftMargin = width * 639 / 480;
		mPlayFooter.addView(btnResign, lpBtnResign);

		AutoScaleTextView txtResign = new AutoScaleTextView(mContext, width * 3
				/ 72);
		txtResign.setTextColor(Color.rgb(145, 131, 104));
		txtResign.setText(LanguageController.getValue("_T_FOOTER_RESIGN"));
		txtResign.setTypeface(Global.tf_miriad);
		LayoutParams lpTxtResign = new LayoutParams(width * 80 / 480,
				width * 32 / 480);
		lpTxtResign.leftMargin = width * 635 / 480;
		lpTxtResign.topMargin = width * 64 / 480;
		txtResign.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtResign, lpTxtResign);

		// Chat popup that shares the same message list. Only sending is handled here; the other
		// callbacks are left empty.
		chatPopUp = new ChatPopUp(mContext, iMatchId, width, width * 150 / 480,
				messList, instance) {

			@Override
			public void onClickPlayerList(Player player) {
			}

			@Override
			public void onClickButtonFullScreen() {
			}

			@Override
			public void onClickButtonSend(String message) {
				// Empty messages are dropped. Any other message goes out as a JSON packet with
				// sender id, nickname and text, and it is added to the local list only after
				// SendMatchData returns 0.
				if (!message.equals("")) {

					JSONObject jsMessage = new JSONObject();
					try {
						jsMessage.put("PACKET_TYPE", 3);
						jsMessage.put("ID", ChessCore
								.GetClientContextIUserID());
						jsMessage.put("NICKNAME", ChessCore
								.GetClientContextNickName());
						jsMessage.put("MESSAGE", message);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					int ret = ChessCore.SendMatchData(0,
							PostureOnlineLayout.this.iMatchId,
							jsMessage.toString());
					if (ret == 0) {
						updateChat(ChessCore.GetClientContextIUserID(),
								ChessCore.GetClientContextNickName(), message);

						PostureOnlineLayout.this.chatAdp.notifyDataSetChanged();
					} else {
						Toast.makeText(
								PostureOnlineLayout.this.mContext,
								LanguageController
										.getValue("_T_ONLINE_MESSAGENOTSENT")
										+ "!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		chatLV = new ListView(mContext);
		chatLV.setBackgroundResource(R.drawable.bg_notification);
		// Always scrolls to the newest line. It starts hidden, and updateChat shows it.
		chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatLV.setCacheColorHint(Color.TRANSPARENT);
		chatLV.setItemsCanFocus(true);
		chatLV.setDivider(null);
		chatLV.setDividerHeight(0);
		chatLV.setVisibility(View.GONE);
		chatLV.setPadding(0, 0, 0, width * 7 / 480);

		LayoutParams lpChatLV = new LayoutParams(width * 400 / 480,
				width * 50 / 480);
		lpChatLV.topMargin = height - width * 57 / 480;
		this.addView(chatLV, lpChatLV);

		chatAdp = new ChatAdapter(mContext, width * 400 / 480, width * 25 / 480,
				messList);
		chatLV.setAdapter(chatAdp);

		// One timer thread for hiding the overlay; finishMatch cancels it.
		chatTimer = new Timer("chat");
	}

	/**
	 * Routes the footer buttons by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.posture_online_btn_home:
			exitPostureOnline();
			break;

		case R.id.posture_online_btn_save: {
			// Saving is refused while the board's effect flag is set (it is set while waiting for
			// an answer), unless the game has already ended.
			if (mChessBoard.isEffect() && !mChessBoard.isgGameFinished()) {
				Global.PlaySound_Move(R.raw.denial, mContext);
				break;
			}
			// Both clocks are copied into the controller first so the saved game includes the
			// remaining times.
			mChessBoard.getChessController().setSaveTime(mTimer.getRedTime(),
					mTimer.getBlackTime());
			SaveGameDialog mSaveGameChess = new SaveGameDialog(mContext,
					Global.screenWidth, Global.screenHeight, mChessBoard);
			mSaveGameChess.show();

		}
			break;
		case R.id.posture_online_btn_undo:

			// The flag is cleared before the checks below, so after any early exit it stays
			// cleared until onFinishMove or an accepted undo sets it again.
			if (enableRequestUndo) {
				enableRequestUndo = false;
				if ((mChessBoard.isEffect() || matchTeam == 2 || mChessBoard
						.isgGameFinished())) {
					if (matchTeam == 2) {
						Toast.makeText(
								mContext,
								LanguageController
										.getValue("_T_RESIGN_NOT_PLAYER"),
								Toast.LENGTH_SHORT).show();
					} else if (mChessBoard.isgGameFinished()) {
						Toast.makeText(mContext,
								LanguageController.getValue("_T_GAMEFINISHED"),
								Toast.LENGTH_SHORT).show();
					} else {
						Global.PlaySound_Move(R.raw.denial, mContext);
					}
					break;
				}
				// Traced cases: a turn below 0 exits; turn 0 with the human to move exits; turn 0
				// with the opponent to move, or any turn of 1 or more, goes on to send the
				// request.
				if (mChessBoard.getChessController().getHistory().getTurn() < 1
						&& (mChessBoard.getChessController().getHistory()
								.getTurn() != 0 || mChessBoard
								.getChessController().isHumanTurn())) {
					break;
				}

				try {
					JSONObject jsRequest = new JSONObject();
					// Undo request with UNDO_TYPE 0; the answer comes back through
					// processUndoRequest as type 1 (accepted) or 2 (refused).
					jsRequest.put("PACKET_TYPE", 1);
					jsRequest.put("UNDO_TYPE", 0);

					int ret = ChessCore.SendMatchData(0, iMatchId,
							jsRequest.toString());
					if (ret == 0) {
						// While waiting, the progress bar shows and the effect flag blocks the
						// board. The move limit is paused with its remaining time kept.
						mChessBoard.getProgressBar()
								.setVisibility(View.VISIBLE);
						mChessBoard.getProgressBar().bringToFront();
						mChessBoard.setEffect(true);
						Toast.makeText(mContext,
								LanguageController.getValue("_T_ONLINE_UNDOWAIT"),
								Toast.LENGTH_LONG).show();
						cancelTimeLimit();
					} else {
						Toast.makeText(
								mContext,
								LanguageController
										.getValue("_T_ONLINE_REQUESTNOTSENT")
										+ "!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(
						mContext,
						LanguageController.getValue("_T_UNDOREQUESTONE"),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.posture_online_btn_chat:
			// Hides the overlay so it does not stay visible under the popup.
			chatLV.setVisibility(View.GONE);
			chatPopUp.show(instance, Gravity.TOP, 0, height - width * 120 / 480);
			break;
		case R.id.posture_online_btn_request_solve:
			onClickRequestSolve();
			break;
		case R.id.posture_online_btn_information: {
			PostureInfoPopup postureInfoPopup = new PostureInfoPopup(mContext,
					Global.screenWidth, Global.screenHeight, this, postureData);
			postureInfoPopup.show();
		}
			break;
		case R.id.posture_online_btn_resign:
			if (mChessBoard.isEffect()) {
				Global.PlaySound_Move(R.raw.denial, mContext);
				break;
			}
			if (mChessBoard.isgGameFinished()) {
				Toast.makeText(mContext,
						LanguageController.getValue("_T_GAMEFINISHED"),
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				if (matchTeam == 0 || matchTeam == 1) {
					// Only seated players may resign, and only from turn 10 onward; earlier turns
					// get a toast.
					if (mChessBoard.getChessController().getHistory().getTurn() >= 10) {
						if (enableResign) {
							enableResign = false;
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle(LanguageController
									.getValue("_T_FOOTER_RESIGN"));
							builder.setMessage(LanguageController
									.getValue("_T_ASK_RESIGN"));
							builder.setPositiveButton(
									LanguageController
											.getValue("_T_COMMON_BTN_OK"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Resign packet. On success this client's own side is
											// set as the loser and the game ends locally; the
											// opponent handles it in processResignRequest.
											JSONObject jsRequest = new JSONObject();
											try {
												jsRequest.put("PACKET_TYPE", 13);
											} catch (JSONException e) {
												e.printStackTrace();
											}

											int ret = ChessCore
													.SendMatchData(0,
															iMatchId, jsRequest
																	.toString());
											if (ret == 0) {
												if (matchTeam == 0)
													mChessBoard
															.setRedWin(false);
												else
													if (matchTeam == 1)
														mChessBoard
																.setRedWin(true);
												onFinishGame();
											} else
												Toast.makeText(getContext(),
														"Error, cannot send data!",
														Toast.LENGTH_SHORT)
														.show();
										}
									});
							builder.setNegativeButton(
									LanguageController
											.getValue("_T_COMMON_BTN_CANCEL"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.create().show();
							enableResign = true;
						}
						break;
					} else {
						Toast.makeText(
								mContext,
								LanguageController
										.getValue("_T_REMATCH_ENABLE_TURN"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							mContext,
							LanguageController.getValue("_T_RESIGN_NOT_PLAYER"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		case R.id.posture_online_btn_request_draw:
			// Allows one draw request per move: the flag is cleared here and reset by
			// onFinishMove.
			if (enableRequestDraw) {
				if (mChessBoard.isgGameFinished()) {
					Toast.makeText(mContext,
							LanguageController.getValue("_T_GAMEFINISHED"),
							Toast.LENGTH_SHORT).show();
				} else {
					if (matchTeam == 2) {
						Toast.makeText(
								mContext,
								LanguageController
										.getValue("_T_RESIGN_NOT_PLAYER"),
								Toast.LENGTH_SHORT).show();
					} else {
						// Observers were turned away just above, so only a seated player with a
						// clear effect flag sends the request.
						enableRequestDraw = false;
						if (!mChessBoard.isEffect()) {
							try {
								JSONObject jobj = new JSONObject();
								// Draw request with DrawType 0; the answer arrives in
								// processRequestDraw as 1 (accepted) or 2 (refused).
								jobj.put("PACKET_TYPE", 7);
								jobj.put("DrawType", 0);
								int ret = ChessCore
										.SendMatchData(0,
												iMatchId, jobj.toString());
								if (ret == 0) {
									mChessBoard.getProgressBar().setVisibility(
											View.VISIBLE);
									mChessBoard.getProgressBar().bringToFront();
									mChessBoard.setEffect(true);
									Toast.makeText(
											getContext(),
											LanguageController
													.getValue("_T_REQUESTDRAWSENT"),
											Toast.LENGTH_SHORT).show();
									cancelTimeLimit();
								} else {
									Toast.makeText(
											getContext(),
											LanguageController
													.getValue("_T_REQUESTDRAWNOTSENT"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						} else {
							if (matchTeam == 2) {
								Toast.makeText(
										mContext,
										LanguageController
												.getValue("_T_RESIGN_NOT_PLAYER"),
										Toast.LENGTH_SHORT).show();
							} else {
								Global.PlaySound_Move(R.raw.denial, mContext);
							}
							break;
						}
					}
				}
			} else {
				Toast.makeText(mContext,
						LanguageController.getValue("_T_DRAWREQUESTONE"),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// /////////// MATCH DATA
	public void updateMatchInfo(int iMatchId, boolean needFriendInfo) {
		// Walks every player of the match. Seats 0 and 1 fill the header and the controller names,
		// this client's own entry sets matchRole and matchTeam, and role 0 gives hostId.
		// needUpdateFriendInfo becomes true when any player lacks friend details.
		boolean needUpdateFriendInfo = false;
		MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
		for (int i = 0; i < pMatch.getAlPlayer().size(); i++) {

			Player player = pMatch.getAlPlayer().get(i);
			switch (player.getTeamId()) {
			case 0: // red
				redPlayer = player;
				if (player.getFriend() != null) {
					// Avatar address: account type 1 builds a picture address from the external
					// account id, and other accounts use getSzAvatar. The fallback image depends
					// on the player's score.
					UrlImageViewHelper
							.setUrlDrawable(
									redAvatar,
									player.getFriend().getAccountType() == 1 ? ("http://graph.facebook.com/"
											+ player.getFriend().getFacebookId() + "/picture?type=large")
											: player.getFriend().getSzAvatar(),
									ChessCommon.getDefaultAvatar(player
											.getFriend().getScore()));

					tvRedName.setText(player.getFriend().getNickname());
					mChessBoard.getChessController().getRed_Player()
							.setName(player.getFriend().getNickname());

					redName = player.getFriend().getNickname();
				} else {
					// Without friend details only the plain nickname is shown and redName is left
					// unchanged, so result popups keep the last friend-based name.
					needUpdateFriendInfo = true;
					mChessBoard.getChessController().getRed_Player()
							.setName(player.getNickname());
					tvRedName.setText(player.getNickname());
				}
				break;
			case 1: // black
				blackPlayer = player;
				if (player.getFriend() != null) {
					UrlImageViewHelper
							.setUrlDrawable(
									blackAvatar,
									player.getFriend().getAccountType() == 1 ? ("http://graph.facebook.com/"
											+ player.getFriend().getFacebookId() + "/picture?type=large")
											: player.getFriend().getSzAvatar(),
									ChessCommon.getDefaultAvatar(player
											.getFriend().getScore()));
					tvBlackName.setText(player.getFriend().getNickname());

					mChessBoard.getChessController().getBlack_Player()
							.setName(player.getFriend().getNickname());
					blackName = player.getFriend().getNickname();

				} else {
					needUpdateFriendInfo = true;
					mChessBoard.getChessController().getBlack_Player()
							.setName(player.getNickname());
					tvBlackName.setText(player.getNickname());
				}
				break;
			default:
				if (player.getFriend() == null) {
					needUpdateFriendInfo = true;
				}
				break;
			}

			// This client's own entry. Until it is found, the defaults matchRole 1 and matchTeam 2
			// apply, and the chat popup learns the role here.
			if (player.getUserId() == ChessCore.GetClientContextIUserID()) {
				matchRole = player.getMatchRole();
				matchTeam = player.getTeamId();
				chatPopUp.updateMatchRole(matchRole);

			}
			if (player.getMatchRole() == 0) {
				hostId = player.getUserId();
			}
		}

		chatPopUp.updatePlayerList(pMatch);

		// Friend details are fetched on a background thread so the UI thread does not wait on it.
		// Callers that do not want a fetch pass false, as startNewPostureMatch does.
		if (needUpdateFriendInfo && needFriendInfo) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ChessCore.UpdateFriendInfoForMatch(iMatchId);
				}
			}, "PostureOnlineLayout Update FriendInfo").start();
		}

		// request join
		if (matchRole == 0 && posturePlayerListPopup != null) {
			posturePlayerListPopup.updateFriendInfo(iMatchId);
		}
	}

	/**
	 * Handles a player leaving. A seated leaver loses any running game locally, while an
	 * observer's leave only shows a toast. Afterwards the player is removed from chat, from the
	 * host's request list and from the version list.
	 */
	public void updatePlayerLeave(Player player) {

		switch (player.getMatchRole()) {
		case 0: // host
			// Once the host has gone, result popups exit instead of starting another request
			// round, and the exit dialog sends no leave request.
			isRequestLeave = false;
			break;
		}

		switch (player.getTeamId()) {
		case 0:
			redPlayer = null;
			redAvatar.setImageBitmap(null);
			Toast.makeText(
					mContext,
					LanguageController.getValue("_T_ONLINE_REDPLAYER") + ": "
							+ player.getRealNickName() + " "
							+ LanguageController.getValue("_T_ONLINE_LEFTMATCH")
							+ "!", Toast.LENGTH_SHORT).show();
			stopLimitTimer();
			break;
		case 1:
			blackPlayer = null;
			blackAvatar.setImageBitmap(null);
			Toast.makeText(
					mContext,
					LanguageController.getValue("_T_ONLINE_BLACKPLAYER") + ": "
							+ player.getRealNickName() + " "
							+ LanguageController.getValue("_T_ONLINE_LEFTMATCH")
							+ "!", Toast.LENGTH_SHORT).show();
			stopLimitTimer();
			break;
		default:
			Toast.makeText(
					mContext,
					player.getRealNickName() + " "
							+ LanguageController.getValue("_T_ONLINE_LEFTMATCH")
							+ "!", Toast.LENGTH_SHORT).show();
			break;
		}

		// An unfinished game goes to the side that stayed: red leaving makes red the loser, and
		// black leaving makes red the winner. No score change is sent here, unlike
		// processPlayerDisconnect.
		if (!mChessBoard.isgGameFinished()) {
			switch (player.getTeamId()) {
			case 0:
				mChessBoard.setRedWin(false);
				if (vs != null) {
					vs.getPopup().dismiss();
				}

				// The clock stops and the result is saved before the popup, and the game is marked
				// finished last.
				mTimer.stopTimer();
				ChessCommon.saveGameResult(mChessBoard);
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
				break;
			case 1:
				mChessBoard.setRedWin(true);
				if (vs != null) {
					vs.getPopup().dismiss();
				}

				mTimer.stopTimer();
				ChessCommon.saveGameResult(mChessBoard);
				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
				break;
			}
		}
		chatPopUp.removePlayer(player);

		if (matchRole == 0 && posturePlayerListPopup != null) {
			posturePlayerListPopup.updatePlayerLeaveOrDisconnect(player);
		}

		// If this client was waiting on the user who left, requests are allowed again.
		if (waitRequestUserId == player.getUserId()) {
			enableRequestPosture = true;
		}

		removePlayerVersion(player.getUserId());
	}

	/**
	 * Handles connection changes for a player of this match. A seated player losing connection in
	 * a running game starts a 30-second wait with a blocking dialog; any other loss goes straight
	 * to processPlayerDisconnect. A resume ends the wait and, when this client is seated, sends
	 * the current board to the returning player.
	 */
	public void updatePlayerDisconnect(MatchInfo pMatch, final Player pPlayer) {
		if (pMatch.getMatchId() != iMatchId)
			return; // not this match

		// The team is refreshed from ChessCore before any branch below reads it.
		pPlayer.setTeamId(ChessCore.findTeamOfUserId(iMatchId,
				pPlayer.getUserId()));

		switch (pPlayer.getPlayerState()) {
		case 0: // lost connection
			if ((pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1)
					&& !mChessBoard.isgGameFinished()) {
				stopWaitResumeTimer();
				// Any earlier wait is stopped first. The tick posts to the UI thread, and once
				// totalTime reaches 30000 ms the player is handled as gone and the dialog is
				// closed.
				waitResumeTimer = new CustomTimer(0, 30000L,
						"Wait Resume Timer") {

					@Override
					public void onUpdateTimer(Timer timer, final long totalTime) {
						post(new Runnable() {

							@Override
							public void run() {
								if (totalTime >= 30000L) {
									processPlayerDisconnect(pPlayer);
									stopWaitResumeTimer();
									if (waitResumeDialog != null) {
										waitResumeDialog.cancel();
										waitResumeDialog = null;
									}
								}
							}
						});
					}
				};
				waitResumeTimer.start();

				if (waitResumeDialog != null) {
					waitResumeDialog.cancel();
					waitResumeDialog = null;
				}

				waitResumeDialog = new ProgressDialog(mContext);
				waitResumeDialog.setTitle("Wait Player to resume match!");
				waitResumeDialog.setIcon(R.drawable.ic_launcher);
				waitResumeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitResumeDialog
						.setMessage("Please wait player to resume match!");
				// Not cancelable, so the user waits until the player resumes, the game ends, or
				// the 30 seconds pass.
				waitResumeDialog.setCancelable(false);
				waitResumeDialog.show();
			} else {
				processPlayerDisconnect(pPlayer);
			}
			break;

		case 1: // resumed
			if ((pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1)
					&& !mChessBoard.isgGameFinished()) {
				Toast.makeText(mContext,
						pPlayer.getRealNickName() + " resume match!",
						Toast.LENGTH_LONG).show();

				Log.i("Play Online Layout",
						pPlayer.getRealNickName() + " resume match!");

				if (matchTeam == 0 || matchTeam == 1) {
					// Runs off the UI thread. It polls every 500 ms until the board's effect flag
					// clears, then sends PACKET_TYPE 16 with the board and history strings under
					// MatchData and History, the keys that processResumeMatchData reads.
					AsyncTask<Integer, Void, Integer> resumeTask = new AsyncTask<Integer, Void, Integer>() {
						@Override
						protected Integer doInBackground(Integer... params) {
							try {

								while (mChessBoard.isEffect()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								JSONObject jsData = new JSONObject();
								jsData.put("PACKET_TYPE", 16);
								jsData.put(
										"MatchData",
										ChessCommon.convertDesktoString(mChessBoard
												.getgSetQuanCo()));
								jsData.put(
										"History",
										ChessCommon.convertHistoryString(mChessBoard
												.getChessController()
												.getHistory()));

								int ret = ChessCore.SendMatchData(0,
										iMatchId, jsData.toString());

								Log.i("PlayOnlineLayout", "Ret: " + ret
										+ ";Resume match data: " + jsData.toString());

								return ret;
							} catch (JSONException e) {
								e.printStackTrace();
								// Returns 1 on a JSON error, a non-zero value like the failure
								// results of SendMatchData.
								return 1;
							}
						}
					};
					resumeTask.execute();
				}

				// The wait timer and dialog end as soon as the resume is seen, whether or not this
				// client sends data.
				stopWaitResumeTimer();

				if (waitResumeDialog != null) {
					waitResumeDialog.cancel();
					waitResumeDialog = null;
				}
			}
			break;
		}
	}

	/**
	 * Final handling of a disconnect. A seated player in an unfinished game loses; the score is
	 * sent when this client is itself seated, and the result popup is shown. A disconnected
	 * observer only produces a toast. The host's request list and the pending-request flag are
	 * updated as in updatePlayerLeave.
	 */
	private void processPlayerDisconnect(Player pPlayer) {
		switch (pPlayer.getTeamId()) {
		case 0:
			Toast.makeText(
					mContext,
					LanguageController.getValue("_T_ONLINE_REDPLAYER") + ": "
							+ pPlayer.getRealNickName() + " "
							+ LanguageController.getValue("_T_ONLINE_DISCONNECTED")
							+ "!", Toast.LENGTH_LONG).show();

			if (!mChessBoard.isgGameFinished()) {
				mChessBoard.setRedWin(false);
				if (vs != null) {
					vs.getPopup().dismiss();
				}

				mTimer.stopTimer();
				ChessCommon.saveGameResult(mChessBoard);
				// Only a seated client reports the score, with needServer true.
				if ((matchTeam == 0 || matchTeam == 1)
						&& (pPlayer.getTeamId() == 0 || pPlayer
								.getTeamId() == 1)) {
					setScore(true);
				}

				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
			}

			stopLimitTimer();
			break;

		case 1:
			Toast.makeText(
					mContext,
					LanguageController.getValue("_T_ONLINE_BLACKPLAYER") + ": "
							+ pPlayer.getRealNickName() + " "
							+ LanguageController.getValue("_T_ONLINE_DISCONNECTED")
							+ "!", Toast.LENGTH_LONG).show();

			if (!mChessBoard.isgGameFinished()) {
				mChessBoard.setRedWin(true);
				if (vs != null) {
					vs.getPopup().dismiss();
				}

				mTimer.stopTimer();
				ChessCommon.saveGameResult(mChessBoard);
				if ((matchTeam == 0 || matchTeam == 1)
						&& (pPlayer.getTeamId() == 0 || pPlayer
								.getTeamId() == 1)) {
					setScore(true);
				}

				showCongratulationPopUp();
				mChessBoard.setgGameFinished(true);
			}

			stopLimitTimer();
			break;

		default:
			Toast.makeText(
					mContext,
					pPlayer.getRealNickName() + " "
							+ LanguageController.getValue("_T_ONLINE_DISCONNECTED")
							+ "!", Toast.LENGTH_LONG).show();
			break;
		}

		if (matchRole == 0 && posturePlayerListPopup != null) {
			posturePlayerListPopup.updatePlayerLeaveOrDisconnect(pPlayer);
		}

		if (waitRequestUserId == pPlayer.getUserId()) {
			enableRequestPosture = true;
		}
	}

	// /////////// CHAT
	public void updateChat(int iUserId, String nickName, String message) {
		// Adds the message to the shared list and refreshes both adapters. When the chat popup is
		// closed, the overlay is shown and its 4-second hide timer restarts; when the popup is
		// open, the overlay stays hidden.
		messList.add(new ChatObject(iUserId, nickName, message));
		chatPopUp.getChatAdpter().notifyDataSetChanged();
		chatAdp.notifyDataSetChanged();

		if (!chatPopUp.getPopup().isShowing()) {
			chatLV.setVisibility(View.VISIBLE);
			chatLV.bringToFront();

			startChatTimer();
		} else
			chatLV.setVisibility(View.GONE);
	}

	/**
	 * Board callback at game start. It starts the clock for the side to move and a full 120-second
	 * limit, with the countdown label moved to that side. Nothing happens if the game is already
	 * finished.
	 */
	@Override
	public void onStartGame() {

		if (!mChessBoard.isgGameFinished()) {
			mTimer.startTimer(mChessBoard.getChessController().isRedTurn());
			limitFlag = true;
			LayoutParams lpTimeLimit = new LayoutParams(contentW * 19 / 90,
					contentW * 19 / 90);
			lpTimeLimit.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if (mChessBoard.getChessController().isRedTurn() == mChessBoard
					.isRotate()) {
				lpTimeLimit.topMargin = contentW * 247 / 360;
			} else {
				lpTimeLimit.topMargin = contentW * 57 / 360;
			}
			tvTimeLimit.setLayoutParams(lpTimeLimit);

			startLimitTimer();
		}
	}

	/**
	 * Shows the same retry toast whatever error code the board reports.
	 */
	@Override
	public void showChessBoardError(int error) {
		Toast.makeText(mContext,
				"Send data error, please send again!", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Sends the local move as PACKET_TYPE 0 with source and target squares, and returns the send
	 * result to the board. On success the limit timer stops and the used time is cleared, because
	 * a turn change starts a new limit.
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
		if (ret == 0) {
			timeResume = 0;
			tvTimeLimit.setVisibility(View.GONE);
			stopLimitTimer();
		}

		return ret;
	}

	/**
	 * Runs after every completed move: the clock switches side, draw and undo requests are allowed
	 * again, and the limit restarts for the new side.
	 */
	@Override
	public void onFinishMove() {
		mTimer.change(mChessBoard.getChessController().isRedTurn());
		enableRequestDraw = true;
		enableRequestUndo = true;

		changeTurnTimeLimit();
	}

	/**
	 * Common end path used by the board callback and by the resign and timeout handlers. It stops
	 * the versus popup, the clock and the limit, saves the result, applies the bet, shows the
	 * result popup, marks the game finished, and ends any resume wait.
	 */
	@Override
	public void onFinishGame() {
		if (vs != null)
			vs.getPopup().dismiss();
		mTimer.stopTimer();
		stopLimitTimer();

		ChessCommon.saveGameResult(mChessBoard);
		// Only the host calls setScore with needServer true; every other client passes false.
		if (matchRole == 0) {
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
	 * Moves the bet between the two seated players: the winner gains it and the loser loses it,
	 * each total clamped at 0, and ChessCore.SetScore is given the same change. The seat fields
	 * are refreshed from the match first. Example: bet 50, red wins, black holds 30; red gains 50
	 * and black's 30-50 becomes 0.
	 */
	public void setScore(boolean needServer) {
		MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);

		Player redPlayer = null, blackPlayer = null;
		for (Player player : pMatch.getAlPlayer()) {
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

		// Reads the field into a local so the comparison below can leave it untouched when
		// versions are too old.
		int betScore = this.betScore;
		int score = 0;
		if (redPlayer != null && blackPlayer != null) {
			String redPlayerVersion = getPlayerVersion(redPlayer.getUserId());
			String blackPlayerVersion = getPlayerVersion(blackPlayer.getUserId());
			// Versions compare as plain Strings, character by character, so 3.0 and 2.9 pass and
			// 2.8 fails. If either seat fails, score stays 0 and only zero changes are applied.
			if (redPlayerVersion.compareTo("2.9") >= 0
					&& blackPlayerVersion.compareTo("2.9") >= 0) { // both players
																	// run version
																	// 2.9 or
																	// higher
				score = betScore;
			}
		}

		if (blackPlayer != null && redPlayer != null) {
			// getRedWin, set before this call, decides the direction of the transfer.
			if (mChessBoard.getRedWin()) {
				ChessCore.SetScore(pMatch.getMatchId(), redPlayer.getUserId(),
						score, needServer);
				// The friend record holds the displayed score when it exists; otherwise the
				// Player's own score is changed.
				if (redPlayer.getFriend() != null) {
					redPlayer.getFriend().setScore(
							redPlayer.getFriend().getScore() + score);
					if (redPlayer.getFriend().getScore() < 0) {
						redPlayer.getFriend().setScore(0);
					}
				} else {
					redPlayer.setScore(redPlayer.getScore() + score);
					if (redPlayer.getScore() < 0) {
						redPlayer.setScore(0);
					}
				}

				ChessCore.SetScore(pMatch.getMatchId(),
						blackPlayer.getUserId(), -score, needServer);
				if (blackPlayer.getFriend() != null) {
					blackPlayer.getFriend().setScore(
							blackPlayer.getFriend().getScore() - score);
					if (blackPlayer.getFriend().getScore() < 0) {
						blackPlayer.getFriend().setScore(0);
					}
				} else {
					blackPlayer.setScore(blackPlayer.getScore() - score);
					if (blackPlayer.getScore() < 0) {
						blackPlayer.setScore(0);
					}
				}
			} else {
				ChessCore.SetScore(pMatch.getMatchId(), redPlayer.getUserId(),
						-score, needServer);
				if (redPlayer.getFriend() != null) {
					redPlayer.getFriend().setScore(
							redPlayer.getFriend().getScore() - score);
					if (redPlayer.getFriend().getScore() < 0) {
						redPlayer.getFriend().setScore(0);
					}
				} else {
					redPlayer.setScore(redPlayer.getScore() - score);
					if (redPlayer.getScore() < 0) {
						redPlayer.setScore(0);
					}
				}

				ChessCore.SetScore(pMatch.getMatchId(),
						blackPlayer.getUserId(), score, needServer);
				if (blackPlayer.getFriend() != null) {
					blackPlayer.getFriend().setScore(
							blackPlayer.getFriend().getScore() + score);
					if (blackPlayer.getFriend().getScore() < 0) {
						blackPlayer.getFriend().setScore(0);
					}
				} else {
					blackPlayer.setScore(blackPlayer.getScore() + score);
					if (blackPlayer.getScore() < 0) {
						blackPlayer.setScore(0);
					}
				}
			}
		}

		// Posted because setScore also runs from the leave task's background thread, and views
		// must only change on the UI thread.
		post(new Runnable() {

			@Override
			public void run() {
				tvYourScore.setText(LanguageController
						.getValue("_T_WAITOPPONENT_SCORE")
						+ ": "
						+ ChessCore.GetClientContextScore());
			}
		});
	}

	private int calculateScore(int matchNumber) {
		return 0;
	}

	/**
	 * Takes back one ply on the board. It refuses with a sound if there is no history (turn below
	 * 0) or the effect flag is set. The clock and the move limit then follow the side now to move.
	 */
	public void undo() {
		if (mChessBoard.getChessController().getHistory().getTurn() < 0
				|| mChessBoard.isEffect()) {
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

	public MatchInfo getMatchInfo() {
		return ChessCore.GetMatchInfo(iMatchId);
	}

	public int getMatchId() {
		return iMatchId;
	}

	/**
	 * Shows the result from this client's seat: team 0 or 1 sees a win or a loss, anyone else sees
	 * which color won. The two amounts passed are red's and black's score change, plus the bet for
	 * the winner and minus it for the loser. On dismiss, each popup opens the next request round
	 * while the host is present, and runs the exit dialog otherwise.
	 */
	private void showCongratulationPopUp() {

		int score = betScore;
		switch (matchTeam) {
		case 0:
			if (mChessBoard.getRedWin()) {
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(
						mContext, width * 9 / 10, width, mChessBoard, true,
						LanguageController
								.getValue("_T_MAINBOARD_ALERT_WIN_TITLE")
								+ "\n"
								+ LanguageController
										.getValue("_T_MAINBOARD_ALERT_WIN_CONTENT"),
						redName, blackName, score, -score, true);
				popup.getPopup().setOnDismissListener(
						new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								// Dismissing the popup is what moves the session on, so the next
								// request round starts from here.
								if (isRequestLeave) {
									onClickRequestSolve();
								} else {
									exitPostureOnline();
								}
							}
						});
				popup.show();

				Global.PlaySound_Move(R.raw.win, mContext);
			} else {
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(
						mContext, width * 9 / 10, width, mChessBoard, false,
						LanguageController
								.getValue("_T_MAINBOARD_ALERT_LOSE_TITLE")
								+ "\n"
								+ LanguageController
										.getValue("_T_MAINBOARD_ALERT_LOSE_CONTENT"),
						redName, blackName, -score, score, true);
				popup.getPopup().setOnDismissListener(
						new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (isRequestLeave) {
									onClickRequestSolve();
								} else {
									exitPostureOnline();
								}
							}
						});
				popup.show();

				Global.PlaySound_Move(R.raw.gameover, mContext);
			}
			break;

		case 1:
			if (!mChessBoard.getRedWin()) {
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(
						mContext, width * 9 / 10, width, mChessBoard, false,
						LanguageController
								.getValue("_T_MAINBOARD_ALERT_WIN_TITLE")
								+ "\n"
								+ LanguageController
										.getValue("_T_MAINBOARD_ALERT_WIN_CONTENT"),
						redName, blackName, -score, score, true);
				popup.getPopup().setOnDismissListener(
						new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (isRequestLeave) {
									onClickRequestSolve();
								} else {
									exitPostureOnline();
								}
							}
						});
				popup.show();

				Global.PlaySound_Move(R.raw.win, mContext);

			} else {
				OnlineCongratulationPopUp popup = new OnlineCongratulationPopUp(
						mContext, width * 9 / 10, width, mChessBoard, true,
						LanguageController
								.getValue("_T_MAINBOARD_ALERT_LOSE_TITLE")
								+ "\n"
								+ LanguageController
										.getValue("_T_MAINBOARD_ALERT_LOSE_CONTENT"),
						redName, blackName, score, -score, true);
				popup.getPopup().setOnDismissListener(
						new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (isRequestLeave) {
									onClickRequestSolve();
								} else {
									exitPostureOnline();
								}
							}
						});
				popup.show();

				Global.PlaySound_Move(R.raw.gameover, mContext);
			}
			break;

		default:
			if (mChessBoard.getRedWin()) {
				OnlineCongratulationPopUp popUp = new OnlineCongratulationPopUp(
						mContext, Global.screenWidth * 9 / 10,
						Global.screenWidth, instance, true,
						LanguageController
								.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE")
								+ "\n"
								+ LanguageController
										.getValue("_T_MAINBOARD_ALERT_GAMEOVER_REDWIN"),
						redName, blackName, score, -score, true);
				popUp.getPopup().setOnDismissListener(
						new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (isRequestLeave) {
									onClickRequestSolve();
								} else {
									exitPostureOnline();
								}
							}
						});
				popUp.show();
			} else {
				OnlineCongratulationPopUp popUp = new OnlineCongratulationPopUp(
						mContext, Global.screenWidth * 9 / 10,
						Global.screenWidth, instance, false,
						LanguageController
								.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE")
								+ "\n"
								+ LanguageController
										.getValue("_T_MAINBOARD_ALERT_GAMEOVER_BLACKWIN"),
						redName, blackName, -score, score, true);
				popUp.getPopup().setOnDismissListener(
						new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (isRequestLeave) {
									onClickRequestSolve();
								} else {
									exitPostureOnline();
								}
							}
						});
				popUp.show();
			}
			Global.PlaySound_Move(R.raw.win, mContext);
			break;
		}
	}

	public ChessBoard getBoard() {
		return mChessBoard;
	}

	public int getMatchTeam() {
		return matchTeam;
	}

	/**
	 * Creates the countdown label only when it does not exist yet; normally the constructor has
	 * already made it.
	 */
	public void updateSetting() {
		if (tvTimeLimit == null) {
			tvTimeLimit = new TextView(mContext);
			tvTimeLimit.setText("120");
			tvTimeLimit.setTypeface(Global.tf_miriad);
			tvTimeLimit.setGravity(Gravity.CENTER);
			tvTimeLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentW * 19
					/ 180);
			tvTimeLimit.setTextColor(Color.RED);
			tvTimeLimit.setBackgroundColor(Color.parseColor("#44000000"));
			LayoutParams lpTimeLimit = new LayoutParams(contentW * 19 / 90,
					contentW * 19 / 90);
			lpTimeLimit.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if (mChessBoard.getChessController().isRedTurn() == mChessBoard
					.isRotate()) {
				lpTimeLimit.topMargin = contentW * 247 / 360;
			} else {
				lpTimeLimit.topMargin = contentW * 57 / 360;
			}
			contentBg.addView(tvTimeLimit, lpTimeLimit);

			tvTimeLimit.setVisibility(View.GONE);
		}
	}

	/**
	 * A timed-out red player loses (red win false) and a timed-out black player lets red win. The
	 * toast shows in any case, but the result applies only to an unfinished game.
	 */
	public void updatePlayerTimeOut(Player player) {
		switch (player.getTeamId()) {
		case 0:
			Toast.makeText(
					mContext,
					LanguageController.getValue("_T_ONLINE_REDPLAYER") + ": "
							+ player.getRealNickName() + " "
							+ LanguageController.getValue("_T_ONLINE_TIMEOUT")
							+ "!", Toast.LENGTH_LONG).show();
			if (!mChessBoard.isgGameFinished()) {
				mChessBoard.setRedWin(false);
				onFinishGame();
			}

			break;

		case 1:
			Toast.makeText(
					mContext,
					LanguageController.getValue("_T_ONLINE_BLACKPLAYER") + ": "
							+ player.getRealNickName() + " "
							+ LanguageController.getValue("_T_ONLINE_TIMEOUT")
							+ "!", Toast.LENGTH_LONG).show();
			if (!mChessBoard.isgGameFinished()) {
				mChessBoard.setRedWin(true);
				onFinishGame();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Applies a move received from the opponent. A move shows that the opponent is active, so the
	 * limit, response and ping timers are all stopped.
	 */
	public void makeMove(int fromX, int fromY, int toX, int toY) {
		mChessBoard.endLastMove();
		mChessBoard.makeMove(fromX, fromY, toX, toY);

		timeResume = 0;
		stopLimitTimer();
		stopWaitResponseTimer();
		stopWaitPingTimer();
	}

	/**
	 * Cleanup before this view goes away. The chat Timer is cancelled (a java.util.Timer cannot
	 * schedule again after that), the popup is closed, every timer is stopped and the resume
	 * dialog is dismissed.
	 */
	public void finishMatch() {
		chatTimer.cancel();
		if (chatPopUp.getPopup().isShowing()) {
			chatPopUp.getPopup().dismiss();
		}

		stopLimitTimer();
		stopWaitResponseTimer();
		stopWaitPingTimer();
		stopWaitResumeTimer();

		if (waitResumeDialog != null) {
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
	}

	public void handleStopMatch(MatchInfo pMatch) {
		if (pMatch.getMatchId() != iMatchId)
			return;
	}

	/**
	 * Restarts the per-move limit. An old timer is cancelled with isLimitTimerCancel set first, so
	 * ticks it already posted are skipped. Each new tick posts to the UI thread and computes the
	 * seconds left as 120 - (totalTime + timeResume) / 1000.
	 */
	private void startLimitTimer() {
		if (limitTimer != null) {
			isLimitTimerCancel = true;
			limitTimer.cancel();
			limitTimer = null;
		}

		limitTimer = new CustomTimer(0, 1000L, "PlayOnline LimitTimer: "
				+ iMatchId) {
			@Override
			public void onUpdateTimer(Timer timer, final long totalTime) {

				post(new Runnable() {
					@Override
					public void run() {

						if (!isLimitTimerCancel) {
							// The warning shows once per turn when under 60 seconds are left, and
							// only on this client's own turn. Example: totalTime 61500 and
							// timeResume 0 give 120 - 61 = 59.
							if (limitFlag
									&& (120 - (totalTime + timeResume) / 1000) < 60) {

								if ((matchTeam == 0
										&& mChessBoard.getChessController()
												.isYouRed() && mChessBoard
										.getChessController().isRedTurn())
										|| (matchTeam == 1
												&& !mChessBoard
														.getChessController()
														.isYouRed() && !mChessBoard
												.getChessController()
												.isRedTurn())) {
									Toast.makeText(mContext,
											LanguageController.getValue("_T_TIMELEFT"),
											Toast.LENGTH_SHORT).show();
								}

								limitFlag = false;
							}

							// The label is visible only in the last minute and never shows a
							// negative number.
							if (120 - (totalTime + timeResume) / 1000 < 60) {
								tvTimeLimit.setVisibility(View.VISIBLE);
							} else {
								tvTimeLimit.setVisibility(View.GONE);
							}

							if (120 - (totalTime + timeResume) / 1000 >= 0) {
								tvTimeLimit
										.setText(""
												+ (120 - (totalTime + timeResume)
														/ 1000));
							} else {
								tvTimeLimit.setText("0");
							}

							// Time is up. On this client's own turn it sends PACKET_TYPE 6,
							// declares its own side the loser and ends the game. When the opponent
							// is to move instead, it starts the unresponsive-opponent check.
							if (120 - (totalTime + timeResume) / 1000 < 0) {
								if ((matchTeam == 0 && mChessBoard
										.getChessController().isRedTurn())
										|| (matchTeam == 1
												&& !mChessBoard
														.getChessController()
														.isRedTurn() && !mChessBoard
												.isgGameFinished())) { // own time ran out: finish
																		// locally and notify
																		// opponent and server
									try {
										JSONObject jobj = new JSONObject();
										jobj.put("PACKET_TYPE", 6);
										int ret = ChessCore.SendMatchData(0,
												iMatchId, jobj.toString());
										if (ret == 0) {
											if (matchTeam == 0) {
												mChessBoard.setRedWin(false);
											} else if (matchTeam == 1) {
												mChessBoard.setRedWin(true);
											}
											Toast.makeText(
													mContext,
													ChessCore
															.GetClientContextNickName()
															+ " "
															+ LanguageController
																	.getValue("_T_ONLINE_TIMEOUT")
															+ "!",
													Toast.LENGTH_LONG).show();
											onFinishGame();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Later ticks are ignored from now on, whether or not the
									// timeout packet was sent.
									timeResume = 0L;
									isLimitTimerCancel = true;
								} else {
									// The side to move is not this client's seat, so the player
									// checked is whoever holds the seat now to move.
									if ((mChessBoard.getChessController()
											.isRedTurn() && matchTeam != 0)
											|| (!mChessBoard.getChessController()
													.isRedTurn() && matchTeam != 1)) {
										processOpponentSeemDisconnect(mChessBoard
												.getChessController().isRedTurn() ? redPlayer
												: blackPlayer);
									}
									isLimitTimerCancel = true;
								}
							}
						}
					}
				});
			}
		};
		isLimitTimerCancel = false;
		limitTimer.start();
	}

	/**
	 * Places the ad view above the footer strip at a height that depends on screenType. If that
	 * height lies below the board frame, the view moves halfway back toward the frame. Example:
	 * screen 480x800, ad height 50, layout 0: margin 800-14-40-50 = 696 and frame bottom 93+587 =
	 * 680, so the ad goes to (696+680)/2 = 688.
	 */
	public void addAds(View rlAds) {
		LayoutParams lpRlAds = new LayoutParams(Global.adv_width,
				Global.adv_height);

		switch (screenType) {
		case 0:
			lpRlAds.topMargin = Global.screenHeight - Global.screenWidth * 14
					/ 480 - Global.screenWidth * 40 / 480 - Global.adv_height;
			break;
		case 1:
			lpRlAds.topMargin = Global.screenHeight - Global.screenWidth * 14
					/ 480 - Global.adv_height;
			break;
		case 2:
			lpRlAds.topMargin = Global.screenHeight - Global.screenWidth * 14
					/ 480 - Global.adv_height;
			break;
		}

		int contentBottom = contentTopMargin + contentW * 587 / 480;
		if (lpRlAds.topMargin > contentBottom) {
			lpRlAds.topMargin = (lpRlAds.topMargin + contentBottom) / 2;
		}

		lpRlAds.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(rlAds, lpRlAds);
	}

	public Play_Timer getPlayTimer() {
		return mTimer;
	}

	/**
	 * Stops and drops the limit timer and hides the label; unlike cancelTimeLimit it keeps no
	 * remaining time.
	 */
	private void stopLimitTimer() {
		tvTimeLimit.setVisibility(View.GONE);
		isLimitTimerCancel = true;
		if (limitTimer != null) {
			limitTimer.cancel();
			limitTimer = null;
		}
	}

	/**
	 * Pauses the limit while a draw or undo question is open. The timer is cancelled but kept, and
	 * the seconds shown become used time. Example: a label of 75 gives timeResume (120-75)*1000 =
	 * 45000, so a new timer whose elapsed time starts at zero shows 75 again.
	 */
	public void cancelTimeLimit() {
		if (limitTimer == null) {
			return;
		}
		limitTimer.cancel();
		timeResume = (120 - Integer.parseInt(tvTimeLimit.getText().toString())) * 1000;
	}

	/**
	 * Restarts the limit with a new timer; timeResume keeps the time already used.
	 */
	public void resumeTimeLimit() {
		startLimitTimer();
	}

	/**
	 * New turn: the label moves to the side to move and is hidden, the used time and the warning
	 * flag are reset, and a full 120 seconds starts.
	 */
	private void changeTurnTimeLimit() {
		LayoutParams lpTimeLimit = new LayoutParams(contentW * 19 / 90,
				contentW * 19 / 90);
		lpTimeLimit.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (mChessBoard.getChessController().isRedTurn() == mChessBoard
				.isRotate()) {
			lpTimeLimit.topMargin = contentW * 247 / 360;
		} else {
			lpTimeLimit.topMargin = contentW * 57 / 360;
		}
		tvTimeLimit.setLayoutParams(lpTimeLimit);

		tvTimeLimit.setVisibility(View.GONE);
		timeResume = 0;
		limitFlag = true;
		startLimitTimer();
	}

	/**
	 * Cancelling the previous task means only the latest message's 4-second countdown hides the
	 * overlay.
	 */
	private void startChatTimer() {
		if (chatTask != null) {
			chatTask.cancel();
		}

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

		chatTimer.schedule(chatTask, 4000L);
	}

	/**
	 * Elapsed time of the current turn in milliseconds, or 0 when no limit timer exists.
	 */
	public long getTimeResume() {
		return limitTimer != null ? (timeResume + limitTimer.getTotalTime())
				: 0;
	}

	public void setTimeResume(long timeResume) {
		this.timeResume = timeResume;
	}

	/**
	 * Started when the opponent's limit has run out. After 5 s it pings the side to move. A ping
	 * result of 0 starts a 10-second wait that handlePingCallBack stops when the reply arrives;
	 * any other result logs out and passes error 1 to the main activity. If the wait expires, the
	 * player is marked disconnected and updatePlayerDisconnect starts its 30-second resume wait.
	 */
	public void processOpponentSeemDisconnect(Player player) {
		if (player != null) {

			if (waitResponseTimer != null) {
				waitResponseTimer.cancel();
				waitResponseTimer = null;
			}
			waitResponseTimer = new CustomTimer(0, 1000L, "WaitResponseTimer: "
					+ iMatchId) {

				@Override
				public void onUpdateTimer(Timer timer, long totalTime) {
					if (totalTime >= 5000) {
						// ping stays 0 when this client is not seated or is itself to move, which
						// also leads into the ping wait.
						int ping = 0;
						if (matchTeam == 0
								&& !mChessBoard.getChessController()
										.isRedTurn()) {
							ping = ChessCore.pingUser(blackPlayer.getUserId(),
									iMatchId);
						} else if (matchTeam == 1
								&& mChessBoard.getChessController().isRedTurn()) {
							ping = ChessCore.pingUser(redPlayer.getUserId(),
									iMatchId);
						}

						if (ping == 0) {
							waitPingTimer = new CustomTimer(0, 10000L,
									"WaitPingTimer") {

								@Override
								public void onUpdateTimer(Timer timer,
										final long totalTime) {
									post(new Runnable() {

										@Override
										public void run() {
											if (totalTime >= 10000L) {
												// The player is chosen by the turn at the moment the
												// wait expires.
												Player player = mChessBoard
														.getChessController()
														.isRedTurn() ? redPlayer
														: blackPlayer;

												if (player != null) {
													player.setPlayerState(0);
													updatePlayerDisconnect(
															ChessCore
																	.GetMatchInfo(iMatchId),
															player);
												}
												stopWaitPingTimer();
											}
										}
									});
								}
							};
							waitPingTimer.start();
						} else {
							// A failed ping is treated as this client's own connection problem: it
							// logs out, and the error is handed over on the UI thread.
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
			Toast.makeText(mContext, LanguageController.getValue("_T_NO_TIMEOUT"), Toast.LENGTH_LONG)
					.show();
		}
	}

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
	 * Asks for confirmation before leaving. On OK, a background task counts a running game as
	 * lost, applies scores, saves the result and sends the leave request. A result of 0 saves the
	 * board to the last-game file and goes back through the delegate; any other result re-enables
	 * the button and shows an error.
	 */
	public void exitPostureOnline() {
		if (btnHomeFlag) {
			btnHomeFlag = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(LanguageController.getValue("_T_EXITDIALOG_CONFIRMATION"));
			builder.setIcon(R.drawable.ic_launcher);

			// The loss warning is added only while this client is seated in an unfinished game.
			boolean canResume = (matchTeam == 0 || matchTeam == 1)
					&& !mChessBoard.isgGameFinished();

			builder.setMessage(LanguageController.getValue("_T_EXITDIALOG_ASKLEAVEMATCH")
					+ (canResume ? (" " + LanguageController.getValue("_T_ONLINE_GETLOSE")) : ""));

			builder.setCancelable(false);
			builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							AsyncTask<Object, Void, Integer> leaveTask = new AsyncTask<Object, Void, Integer>() {

								@Override
								protected Integer doInBackground(Object... params) {

									// When the host has already left, no leave request is sent and
									// the task returns 0 at once.
									if (isRequestLeave) {
										if (matchTeam == 0
												&& !mChessBoard
														.isgGameFinished()) {
											mChessBoard.setRedWin(false);
											setScore(true);
											ChessCommon
													.saveGameResult(mChessBoard);
										} else if (matchTeam == 1
												&& !mChessBoard
														.isgGameFinished()) {
											mChessBoard.setRedWin(true);
											setScore(true);
											ChessCommon
													.saveGameResult(mChessBoard);
										}

										return ChessCore.RequestLeaveMatch(
												iMatchId, "No Reason");
									}

									return 0;
								}

								@Override
								protected void onPostExecute(Integer result) {

									if (result == 0) {
										ChessCommon
												.SaveGame(
														new File(
																ChessCommon.dataPath
																		+ "/last game.sav"),
														mChessBoard);
										delegate.onClickBack();
										Global.mainAct.adsManager
												.showInterestial();
									} else {
										btnHomeFlag = true;
										Toast.makeText(
												mContext,
												LanguageController.getValue("_T_ERROR_LEAVEMATCH"),
												Toast.LENGTH_LONG).show();
									}
									super.onPostExecute(result);
								}
							};

							leaveTask.execute();
						}
					});
			builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							btnHomeFlag = true;
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Handles seat request traffic for this match, keyed by RequestPostureType. Types 1 and 2 are
	 * requests that only the host queues in its list; types 3 to 6 are host answers and are
	 * ignored unless they come from hostId. Any JSON error, such as a missing field, drops the
	 * message without notice.
	 */
	public void processPostureMessage(MatchInfo pMatch, Player sendPlayer,
			String message) {
		if (pMatch.getMatchId() != iMatchId)
			return;

		try {
			JSONObject jsMessage = new JSONObject(message);

			switch (jsMessage.getInt("RequestPostureType")) {
			case 1: // request to play red
				if (matchRole == 0) {

					// A request from the user already in waitRequestUserId is not queued, and a
					// missing bet reads as 0.
					if (waitRequestUserId != sendPlayer.getUserId()) {
						JSONObject object = new JSONObject(message);
						int betScore;
						try {
							betScore = object.getInt("RequestPostureBetScore");
						} catch (JSONException e) {
							betScore = 0;
							e.printStackTrace();
						}

						posturePlayerListPopup.updateRequest(sendPlayer, "", 1, betScore);
						posturePlayerListPopup.show();

						Toast.makeText(
								mContext,
								sendPlayer.getRealNickName()
										+ " "
										+ LanguageController.getValue("_T_POSTURE_REQUEST_RED"),
								Toast.LENGTH_SHORT).show();

						Global.PlaySound_Move(R.raw.notify, mContext);
					} else {
						Toast.makeText(mContext, "You are requesting this user!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							mContext,
							sendPlayer.getRealNickName()
									+ " "
									+ LanguageController.getValue("_T_POSTURE_REQUEST_RED"),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 2: // request to play black
				if (matchRole == 0) {
					if (waitRequestUserId != sendPlayer.getUserId()) {
						JSONObject object = new JSONObject(message);
						int betScore;
						try {
							betScore = object.getInt("RequestPostureBetScore");
						} catch (JSONException e) {
							betScore = 0;
							e.printStackTrace();
						}

						posturePlayerListPopup.updateRequest(sendPlayer, "", 2, betScore);
						posturePlayerListPopup.show();

						Toast.makeText(
								mContext,
								sendPlayer.getRealNickName()
										+ " "
										+ LanguageController.getValue("_T_POSTURE_REQUEST_BLACK"),
								Toast.LENGTH_SHORT).show();


						Global.PlaySound_Move(R.raw.notify, mContext);
					} else {
						Toast.makeText(mContext, "You are requesting this user!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							mContext,
							sendPlayer.getRealNickName()
									+ " "
									+ LanguageController.getValue("_T_POSTURE_REQUEST_BLACK"),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 3: // host accepted a red player
				if (sendPlayer.getUserId() != hostId) {
					break;
				}
				// Accept for red: the named user plays red and the sender, the host, plays black.
				// The pairing number and bet come from the packet, with a missing bet read as 0.
				int redAcceptId = jsMessage
						.getInt("RequestPostureUserId");
				matchNumber = jsMessage.getInt("PostureMatchNum");
				try {
					betScore = jsMessage.getInt("PostureMatchScore");
				} catch (JSONException e) {
					betScore = 0;
				}
				Player redAcceptPlayer = MatchInfo.findPlayer(redAcceptId,
						iMatchId);
				if (redAcceptPlayer != null) {
					Toast.makeText(
							mContext,
							LanguageController.getValue("_T_POSTURE_HOST_ACCEPT")
									+ " "
									+ redAcceptPlayer.getRealNickName()
									+ " "
									+ LanguageController.getValue("_T_POSTURE_HOST_PLAY_RED"),
							Toast.LENGTH_LONG).show();

					startNewPostureMatch(redAcceptPlayer, sendPlayer);
				}
				break;

			case 4: // host accepted a black player
				if (sendPlayer.getUserId() != hostId) {
					break;
				}
				// Accept for black: the sender, the host, plays red and the named user plays
				// black.
				int blackAcceptId = jsMessage
						.getInt("RequestPostureUserId");
				matchNumber = jsMessage.getInt("PostureMatchNum");
				try {
					betScore = jsMessage.getInt("PostureMatchScore");
				} catch (JSONException e) {
					betScore = 0;
				}
				Player blackAcceptPlayer = MatchInfo.findPlayer(blackAcceptId,
						iMatchId);
				if (blackAcceptPlayer != null) {
					Toast.makeText(
							mContext,
							LanguageController.getValue("_T_POSTURE_HOST_ACCEPT")
									+ " "
									+ blackAcceptPlayer.getRealNickName()
									+ " "
									+ LanguageController.getValue("_T_POSTURE_HOST_PLAY_BLACK"),
							Toast.LENGTH_LONG).show();

					startNewPostureMatch(sendPlayer, blackAcceptPlayer);
				}
				break;

			case 5: // host refused a red player
				if (sendPlayer.getUserId() != hostId) {
					break;
				}
				int redRefuseId = jsMessage
						.getInt("RequestPostureUserId");
				Player redRefusePlayer = MatchInfo.findPlayer(redRefuseId,
						iMatchId);
				if (redRefusePlayer != null) {
					// The refused user gets a dialog and may request again; everyone else gets a
					// toast.
					if (redRefuseId == ChessCore.GetClientContextIUserID()) {
						new AlertDialog.Builder(mContext)
								.setTitle("Chinese Chess Master")
								.setIcon(R.drawable.ic_launcher)
								.setMessage(
										LanguageController.getValue("_T_POSTURE_HOST_REFUSE")
												+ " "
												+ redRefusePlayer
														.getRealNickName()
												+ " "
												+ LanguageController.getValue("_T_POSTURE_HOST_PLAY_RED"))
								.setPositiveButton(
										LanguageController
												.getValue("_T_COMMON_BTN_OK"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
						enableRequestPosture = true;
					} else {
						Toast.makeText(
								mContext,
								LanguageController.getValue("_T_POSTURE_HOST_REFUSE")
										+ " "
										+ redRefusePlayer.getRealNickName()
										+ " "
										+ LanguageController.getValue("_T_POSTURE_HOST_PLAY_RED"),
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			case 6: // host refused a black player
				if (sendPlayer.getUserId() != hostId) {
					break;
				}
				int blackRefuseId = jsMessage
						.getInt("RequestPostureUserId");
				Player blackRefusePlayer = MatchInfo.findPlayer(blackRefuseId,
						iMatchId);
				if (blackRefusePlayer != null) {
					if (blackRefuseId == ChessCore.GetClientContextIUserID()) {
						new AlertDialog.Builder(mContext)
								.setTitle("Chinese Chess Master")
								.setIcon(R.drawable.ic_launcher)
								.setMessage(
										LanguageController.getValue("_T_POSTURE_HOST_REFUSE")
												+ " "
												+ blackRefusePlayer
														.getRealNickName()
												+ " "
												+ LanguageController.getValue("_T_POSTURE_HOST_PLAY_BLACK"))
								.setPositiveButton(
										LanguageController
												.getValue("_T_COMMON_BTN_OK"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
						enableRequestPosture = true;
					} else {
						Toast.makeText(
								mContext,
								LanguageController.getValue("_T_POSTURE_HOST_REFUSE")
										+ " "
										+ blackRefusePlayer.getRealNickName()
										+ " "
										+ LanguageController.getValue("_T_POSTURE_HOST_PLAY_BLACK"),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Builds a PACKET_TYPE 9 answer addressed to toPlayerId. Accepts (codes 3 and 4) also carry
	 * the pairing number taken from resultList and the bet. Returns 1 if building the JSON fails,
	 * otherwise the SendMatchData result, where 0 means sent.
	 */
	private int sendPostureRequest(int toPlayerId, int requestCode, int betScore) {
		JSONObject jsAnswer = new JSONObject();
		try {
			jsAnswer.put("PACKET_TYPE", 9);
			jsAnswer.put("RequestPostureType", requestCode);
			jsAnswer.put("RequestPostureUserId", toPlayerId);
			switch (requestCode) {
			case 3:
			case 4:
				matchNumber = PostureResult.getMatchNumber(resultList,
						ChessCore.GetClientContextIUserID(), toPlayerId);
				jsAnswer.put("PostureMatchNum", matchNumber);
				jsAnswer.put("PostureMatchScore", betScore);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 1;
		}
		return ChessCore.SendMatchData(0, iMatchId, jsAnswer.toString());
	}

	/**
	 * Starts a fresh game from the stored position with the given seats. The host runs it from its
	 * own answer, other clients from the accept packet. The board and controller are replaced
	 * before the match info is re-read, so updateMatchInfo writes the names into the new
	 * controller that the versus popup then shows.
	 */
	private void startNewPostureMatch(Player redPlayer, Player blackPlayer) {
		showRequestButtonCenter(false);
		mChessBoard.endLastMove();

		if (matchRole == 0 && posturePlayerListPopup != null) {
			posturePlayerListPopup.clearRequest();
			posturePlayerListPopup.dismiss();
		}
		enableRequestPosture = true;

		boolean isYouRed = false;
		// Only a client in the black seat gets isYouRed false; the red player and observers use
		// red's view.
		if (((blackPlayer.getUserId() == ChessCore.GetClientContextIUserID()))) {
			isYouRed = false;
		} else {
			isYouRed = true;
		}

		this.redPlayer = redPlayer;
		this.blackPlayer = blackPlayer;

		// The board goes back to the stored position and is marked unfinished before the new
		// controller is built.
		mChessBoard.setgSetQuanCo(postureData.getBoard());
		mChessBoard.setgGameFinished(false);

		// Each side is HUMAN on the client that owns the seat and WIFI on every other client.
		com.synerex.chess_engine.Player red = new com.synerex.chess_engine.Player(
				redPlayer.getRealNickName(),
				redPlayer.getUserId() == ChessCore.GetClientContextIUserID() ? PlayerType.HUMAN
						: PlayerType.WIFI);
		com.synerex.chess_engine.Player black = new com.synerex.chess_engine.Player(
				blackPlayer.getRealNickName(),
				blackPlayer.getUserId() == ChessCore.GetClientContextIUserID() ? PlayerType.HUMAN
						: PlayerType.WIFI);

		// A new controller replaces the old one, for two remote players when neither side is
		// local.
		mChessBoard
				.setChessController(new ChessController(
						red,
						black,
						7,
						7,
						isYouRed,
						(red.getType() != PlayerType.HUMAN)
								&& (black.getType() != PlayerType.HUMAN) ? ChessController.WifivsWifi
								: ChessController.HUMvsWifi, ChessCore.NORMAL));

		ChessCore.setPostureMatchTeam(iMatchId, redPlayer.getUserId(),
				blackPlayer.getUserId());
		// The result entry starts as a draw, and the new pairing is recorded with the server before
		// the local match info is re-read.
		resultList.add(new PostureResult(redPlayer.getUserId(), blackPlayer
				.getUserId(), PostureResult.draw));
		updateMatchInfo(iMatchId, false);

		mChessBoard.display(isYouRed);
		vs = new VsPopUp(mContext,
				mChessBoard.getChessController().getRedName(), mChessBoard
						.getChessController().getBlackName(), Global.screenWidth
						* 9 / 10, Global.screenWidth, mChessBoard,
				mChessBoard.getChessController().isYouRed());
		vs.show();
		Global.PlaySound_Move(R.raw.ready, mContext);

		// The clock and the used time are reset before startGame, so the first turn begins at full
		// time.
		mTimer.reset();
		timeResume = 0L;
		mChessBoard.startGame();

		Toast.makeText(
				mContext,
				mChessBoard.getChessController().isRedTurn() ? LanguageController
						.getValue("_T_RED_MOVE_FIRST") : LanguageController
						.getValue("_T_BLACK_MOVE_FIRST"), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Posted so the host's request list is changed on the UI thread.
	 */
	public void updatePlayerJoinForRequestList(final int iUserId) {
		if (matchRole == 0 && posturePlayerListPopup != null) {
			post(new Runnable() {

				@Override
				public void run() {
					posturePlayerListPopup.updatePlayerJoin(MatchInfo
							.findPlayer(iUserId, iMatchId));
				}
			});
		}
	}

	/**
	 * Host side of a seat request. Answers are allowed only when no earlier answer is pending, the
	 * board's effect flag is clear and the previous game has finished. An accept sends the reply,
	 * stores the bet and starts the game at once with the host in the other seat; a refusal resets
	 * the bet and drops that user's request from the list.
	 */
	@Override
	public void answerPostureRequest(PosturePlayer player, int answerCode) {
		Player sendPlayer = player.getPlayer();
		if (enableRequestPosture) {
			if (!mChessBoard.isEffect()) {
				if (mChessBoard.isgGameFinished()) {
					switch (answerCode) {
					case 3: // accept as red
						if (sendPostureRequest(sendPlayer.getUserId(),
								3, player.getBetScore()) == 0) {
							Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTSENT"),
									Toast.LENGTH_SHORT).show();
							enableRequestPosture = false;

							// The bet is stored before the game starts so the result popup and
							// setScore use it. The accept-as-black case stores it the same way.
							betScore = player.getBetScore();
							startNewPostureMatch(sendPlayer, MatchInfo
									.findPlayer(
											ChessCore
													.GetClientContextIUserID(),
											iMatchId));
						}
						break;

					case 4: // accept as black
						if (sendPostureRequest(sendPlayer.getUserId(),
								4, player.getBetScore()) == 0) {
							Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTSENT"),
									Toast.LENGTH_SHORT).show();
							enableRequestPosture = false;
							betScore = player.getBetScore();
							startNewPostureMatch(

							MatchInfo.findPlayer(
									ChessCore.GetClientContextIUserID(),
									iMatchId), sendPlayer);
						}
						break;

					case 5: // refuse red
						if (sendPostureRequest(sendPlayer.getUserId(),
								5, player.getBetScore()) == 0) {
							Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTSENT"),
									Toast.LENGTH_SHORT).show();
							betScore = 0;
							if (posturePlayerListPopup != null) {
								posturePlayerListPopup.clearRequest(sendPlayer.getUserId());
							}
						}
						break;

					case 6: // refuse black
						if (sendPostureRequest(sendPlayer.getUserId(),
								6, player.getBetScore()) == 0) {
							Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTSENT"),
									Toast.LENGTH_SHORT).show();
							betScore = 0;
							if (posturePlayerListPopup != null) {
								posturePlayerListPopup.clearRequest(sendPlayer.getUserId());
							}
						}
						break;
					}
				} else {
					Toast.makeText(mContext,
							LanguageController.getValue("_T_MATCH_PLAYING"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Global.PlaySound_Move(R.raw.denial, mContext);
			}
		} else {
			Toast.makeText(mContext, LanguageController.getValue("_T_POSTURE_WAIT_REPLY"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same outcome as updatePlayerTimeOut, but the toast only appears while the game is still
	 * running.
	 */
	public void processPlayerTimeOut(Player player) {
		switch (player.getTeamId()) {
		case 0:
			if (!mChessBoard.isgGameFinished()) {
				Toast.makeText(
						mContext,
						LanguageController.getValue("_T_ONLINE_REDPLAYER")
								+ ": "
								+ player.getRealNickName()
								+ " "
								+ LanguageController.getValue("_T_ONLINE_TIMEOUT")
								+ "!", Toast.LENGTH_LONG).show();
				mChessBoard.setRedWin(false);
				onFinishGame();
			}

			break;

		case 1:
			if (!mChessBoard.isgGameFinished()) {
				Toast.makeText(
						mContext,
						LanguageController.getValue("_T_ONLINE_BLACKPLAYER")
								+ ": "
								+ player.getRealNickName()
								+ " "
								+ LanguageController.getValue("_T_ONLINE_TIMEOUT")
								+ "!", Toast.LENGTH_LONG).show();
				mChessBoard.setRedWin(true);
				onFinishGame();
			}

			break;
		}

	}

	/**
	 * Incoming draw traffic for a running game. A request pauses the limit; seated players answer
	 * in a dialog that cannot be dismissed, while observers only see a toast. An answer to this
	 * client's own request clears the waiting state, then ends the game as a draw or resumes the
	 * limit.
	 */
	public void processRequestDraw(MatchInfo pMatch, Player pPlayer,
			int drawType) {
		if (pMatch.getMatchId() != iMatchId)
			return;

		if (mChessBoard.isgGameFinished()) {
			return;
		}

		switch (drawType) {
		case 0: // request
			cancelTimeLimit();
			if (matchTeam == 0 || matchTeam == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(LanguageController
						.getValue("_T_FOOTER_REQUEST_DRAW"));
				builder.setMessage(pPlayer.getRealNickName()
						+ " "
						+ LanguageController.getValue("_T_REQUESTINGDRAW"));
				builder.setPositiveButton(LanguageController
						.getValue("_T_COMMON_BTN_ACCEPT"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									JSONObject jobj = new JSONObject();
									jobj.put("PACKET_TYPE", 7);
									jobj.put("DrawType", 1);
									int ret = ChessCore.SendMatchData(0,
											iMatchId, jobj.toString());
									if (ret == 0) {
										Toast.makeText(
												getContext(),
												LanguageController
														.getValue("_T_ACCEPTDRAWSENT"),
												Toast.LENGTH_SHORT).show();
										finishGameDraw();
									} else {
										Toast.makeText(
												getContext(),
												LanguageController
														.getValue("_T_ACCEPTDRAWNOTSENT"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				builder.setNegativeButton(LanguageController
						.getValue("_T_COMMON_BTN_REJECT"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									JSONObject jobj = new JSONObject();
									jobj.put("PACKET_TYPE", 7);
									jobj.put("DrawType", 2);
									int ret = ChessCore.SendMatchData(0,
											iMatchId, jobj.toString());
									if (ret == 0) {
										Toast.makeText(
												getContext(),
												LanguageController
														.getValue("_T_REFUSEDRAWSENT"),
												Toast.LENGTH_SHORT).show();
										resumeTimeLimit();
									} else {
										Toast.makeText(
												getContext(),
												LanguageController
														.getValue("_T_REFUSEDRAWNOTSENT"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				builder.create().show();
			} else {
				Toast.makeText(
						mContext,
						pPlayer.getRealNickName()
								+ " "
								+ LanguageController
										.getValue("_T_REQUESTINGDRAW"),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case 1: // accepted
			Toast.makeText(
					mContext,
					pPlayer.getRealNickName() + " "
							+ LanguageController.getValue("_T_ACCEPTDRAW"),
					Toast.LENGTH_SHORT).show();
			mChessBoard.getProgressBar().setVisibility(View.GONE);
			mChessBoard.setEffect(false);
			finishGameDraw();
			break;

		case 2: // refused
			Toast.makeText(
					mContext,
					pPlayer.getRealNickName() + " "
							+ LanguageController.getValue("_T_REFUSEDRAW"),
					Toast.LENGTH_SHORT).show();
			mChessBoard.getProgressBar().setVisibility(View.GONE);
			mChessBoard.setEffect(false);
			resumeTimeLimit();
			break;
		}
	}

	/**
	 * Ends the game as a draw. There is no setScore call, so scores stay as they are; dismissing
	 * the popup routes the same way as the win and loss popups.
	 */
	private void finishGameDraw() {
		final CongratulationPopUp popup = new CongratulationPopUp(mContext,
				width * 9 / 10, width, instance,
				LanguageController.getValue("_T_MATCHDRAW"));
		popup.getPopup().setOnDismissListener(
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (isRequestLeave) {
							onClickRequestSolve();
						} else {
							exitPostureOnline();
						}
					}
				});
		popup.show();
		mChessBoard.setgGameFinished(true);
		mTimer.stopTimer();
		Global.PlaySound_Move(R.raw.gameover, mContext);
		stopLimitTimer();
	}

	/**
	 * Incoming undo traffic for a running game. The progress bar is hidden first, whatever the
	 * type.
	 */
	public void processUndoRequest(MatchInfo pMatch, Player pPlayer,
			int undoType) {
		if (pMatch.getMatchId() != iMatchId)
			return;

		if (mChessBoard.isgGameFinished()) {
			return;
		}
		mChessBoard.getProgressBar().setVisibility(View.GONE);

		switch (undoType) {
		case 0: // request
			if (matchTeam == 2) {
				Toast.makeText(mContext,
						pPlayer.getRealNickName() + " "
								+ LanguageController.getValue("_T_ONLINE_DIALOGTOASTREQUESTUNDO") + "!",
						Toast.LENGTH_SHORT).show();
				cancelTimeLimit();
				break;
			}

			// A request that arrives while the effect flag is set, for example while this client
			// waits on its own request, is refused automatically with UNDO_TYPE 2.
			if (mChessBoard.isEffect()) {
				try {
					JSONObject jobj = new JSONObject();
					jobj.put("PACKET_TYPE", 1);
					jobj.put("UNDO_TYPE", 2);
					int ret = ChessCore.SendMatchData(0, iMatchId,
							jobj.toString());
					if (ret != 0) {
						Toast.makeText(
								mContext,
								LanguageController
										.getValue("_T_ONLINE_REQUESTNOTSENT"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

			cancelTimeLimit();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(LanguageController.getValue("_T_ONLINE_UNDO") + "?");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage(LanguageController.getValue("_T_ONLINE_ASKUNDO") + "?");
			builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_ACCEPT"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								JSONObject jobj = new JSONObject();
								jobj.put("PACKET_TYPE", 1);
								jobj.put("UNDO_TYPE", 1);
								int ret = ChessCore.SendMatchData(0, iMatchId,
										jobj.toString());
								if (ret == 0) {
									// The accepting side takes back one ply if it is to move now
									// (the requester's last move), or two plies otherwise, so in
									// both cases the requester is to move again.
									if (mChessBoard.getChessController().isHumanTurn()) {
										undo();
									} else {
										undo();
										undo();
									}
									Toast.makeText(mContext,
											LanguageController.getValue("_T_ONLINE_UNDOACCEPTSENT"),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, LanguageController
											.getValue("_T_ONLINE_REQUESTNOTSENT") + "!", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_REJECT"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								JSONObject jobj = new JSONObject();
								jobj.put("PACKET_TYPE", 1);
								jobj.put("UNDO_TYPE", 2);
								int ret = ChessCore.SendMatchData(0, iMatchId,
										jobj.toString());
								if (ret != 0) {
									Toast.makeText(mContext, LanguageController
											.getValue("_T_ONLINE_REQUESTNOTSENT") + "!", Toast.LENGTH_SHORT).show();
								} else {
									resumeTimeLimit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
			break;

		case 1: // accepted
			mChessBoard.setEffect(false);
			enableRequestUndo = true;
			Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_ACCEPTUNDO"),
					Toast.LENGTH_SHORT).show();
			// Observers decide from the sender's seat: if the sender is to move, one ply is
			// undone, otherwise two.
			if (matchTeam != 0 && matchTeam != 1) {
				if (((pPlayer.getTeamId() == 0) && mChessBoard
						.getChessController().isRedTurn())
						|| ((pPlayer.getTeamId() == 1) && !mChessBoard
								.getChessController().isRedTurn())) {
					undo();
				} else {
					undo();
					undo();
				}
			} else {
				// The requester undoes two plies when it is its own turn (the opponent's reply and
				// its own move), otherwise one.
				if (mChessBoard.getChessController().isHumanTurn()) {
					undo();
					undo();
				} else {
					undo();
				}
			}
			resumeTimeLimit();
			break;

		case 2: // refused
			Toast.makeText(
					mContext,
					LanguageController.getValue("_T_ONLINE_DIALOGREFUSEREQUESTUNDO")
							+ "!", Toast.LENGTH_SHORT).show();
			mChessBoard.setEffect(false);
			resumeTimeLimit();
			break;
		}
	}

	/**
	 * A resign from red makes black the winner, and a resign from black makes red the winner;
	 * finished games are ignored.
	 */
	public void processResignRequest(MatchInfo pMatch, Player pPlayer) {
		if (pMatch.getMatchId() != iMatchId)
			return;

		if (mChessBoard.isgGameFinished()) {
			return;
		}

		switch (pPlayer.getTeamId()) {
		case 0:
			mChessBoard.setRedWin(false);
			onFinishGame();
			Toast.makeText(mContext,
					pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_RESIGNED"),
					Toast.LENGTH_SHORT).show();
			break;

		case 1:
			mChessBoard.setRedWin(true);
			Toast.makeText(mContext,
					pPlayer.getRealNickName() + " " + LanguageController.getValue("_T_RESIGNED"),
					Toast.LENGTH_SHORT).show();
			onFinishGame();
			break;
		}
	}

	/**
	 * Adds a waiting image centered on the board, or removes the one held in wait.
	 */
	public void showWaitingData(boolean isWaiting) {
		if (isWaiting) {
			wait = new View(mContext);

			wait.setBackgroundResource(R.drawable.online_wait);
			LayoutParams lpWait = new LayoutParams(contentW * 76 / 180,
					contentW * 95 / 180);
			lpWait.addRule(RelativeLayout.CENTER_IN_PARENT);
			mChessBoard.addView(wait, lpWait);
		} else {
			if (wait != null) {
				mChessBoard.removeView(wait);
				wait = null;
			}
		}
	}

	public void showRequestButtonCenter(boolean isShow) {
	}

	public void onClickRequestSolve() {
		if (enableRequestSolve) {
			// Role 1 requests a seat only after a game ends. The host (role 0) reopens its request
			// list. enableRequestSolve blocks a second popup until the first one closes.
			if (matchRole == 1) {
				if (mChessBoard.isgGameFinished()) {
					enableRequestSolve = false;
					RequestSolvePopup popup = new RequestSolvePopup(mContext,
							width, height, instance) {

						@Override
						public void onClickPlay(Object... params) {
							if (PostureOnlineLayout.this.enableRequestPosture) {

								// The popup must pass the chosen side index and a bet as two
								// Integers; side 0 asks for red (type 1), and any other value asks
								// for black (type 2).
								if (params.length == 2
										&& params[0] instanceof Integer
										&& params[1] instanceof Integer) {

									int selectedPosition = (Integer) params[0];
									int betScore = (Integer) params[1];

									try {
										JSONObject jobj = new JSONObject();
										jobj.put("PACKET_TYPE", 9);
										jobj.put(
												"RequestPostureType",
												selectedPosition == 0 ? 1 : 2);
										jobj.put(
												"RequestPostureBetScore",
												betScore);
										int ret = ChessCore.SendMatchData(0,
												PostureOnlineLayout.this.iMatchId,
												jobj.toString());
										if (ret == 0) {
											Toast.makeText(
													PostureOnlineLayout.this.getContext(),
													LanguageController
															.getValue("_T_ONLINE_REQUESTSENT"),
													Toast.LENGTH_SHORT).show();
											// Further requests are blocked until the host's answer
											// sets the flag again.
											PostureOnlineLayout.this.enableRequestPosture = false;
										} else {
											Toast.makeText(
													PostureOnlineLayout.this.getContext(),
													LanguageController
															.getValue("_T_ONLINE_REQUESTNOTSENT"),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Log.e("Posture Online Layout",
											"Request Solve PopUp: not correct parameter!");
								}
							} else {
								Toast.makeText(
										PostureOnlineLayout.this.mContext,
										LanguageController.getValue("_T_POSTURE_WAIT_REPLY"),
										Toast.LENGTH_SHORT).show();
							}
						}
					};

					popup.getPopUp().setOnDismissListener(
							new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									enableRequestSolve = true;
								}
							});
					popup.show();
				} else {
					Toast.makeText(mContext,
							LanguageController.getValue("_T_MATCH_PLAYING"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (matchRole == 0) {
					// The host only reopens its request list, so the guard is released at once.
					posturePlayerListPopup.show();
					enableRequestSolve = true;
				}
			}
		} else {
			Global.PlaySound_Move(R.raw.denial, mContext);
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * A ping reply stops the 10-second wait, so the opponent is not marked disconnected.
	 */
	public void handlePingCallBack(int iUserId, int iMatchId) {
		stopWaitPingTimer();
	}

	public void stopWaitResumeTimer() {
		if (waitResumeTimer != null) {
			waitResumeTimer.cancel();
			waitResumeTimer = null;
		}
	}

	/**
	 * Applies a board and history resend after a player resumed. The wait dialog and timer end
	 * first. The data is applied only when both the sender and this client are seated; observers
	 * get a toast instead.
	 */
	public void processResumeMatchData(Player pPlayer, JSONObject jsData) {
		if (waitResumeDialog != null) {
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
		stopWaitResumeTimer();

		Log.i("Process Resume MatchData", "Player: " + pPlayer.getUserId()
				+ "; Data: " + jsData.toString());

		if (pPlayer.getTeamId() == 0 || pPlayer.getTeamId() == 1) {
			if (matchTeam == 0 || matchTeam == 1) {
				try {
					String boardData = jsData.getString("MatchData");
					String historyData = jsData.getString("History");

					int[][] g_setQuanCo = ChessCommon
							.convertStringtoDesk(boardData);

					ChessCommon.convertStringHistory(historyData, mChessBoard
							.getChessController().getHistory());

					// The board is replaced after the history so display() shows both together.
					mChessBoard.setgSetQuanCo(g_setQuanCo);
					mChessBoard.display();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Toast.makeText(mContext, "Receive resume match data!",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, pPlayer.getRealNickName() + " resume match!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public String getPlayerMasterVersion() {
		return masterPlayerVersion;
	}

	public void setPlayerMasterVersion(String masterPlayerVersion) {
		this.masterPlayerVersion = masterPlayerVersion;
	}

	/**
	 * Updates a known user's version in place or appends a new entry, so each user id appears only
	 * once.
	 */
	public void addPlayerVersion(int iUserId, String versionName) {
		int size = playerVersionList.size();
		for (int i = 0; i < size; i++) {
			PlayerVersion playerVersion = playerVersionList.get(i);
			if (playerVersion.iUserId == iUserId) {
				playerVersion.version = versionName;
				return;
			}
		}

		playerVersionList.add(new PlayerVersion(iUserId, versionName));
	}

	/**
	 * Unknown users are assumed to run this client's own version.
	 */
	public String getPlayerVersion(int iUserId) {
		int size = playerVersionList.size();
		for (int i = 0; i < size; i++) {
			PlayerVersion playerVersion = playerVersionList.get(i);
			if (playerVersion.iUserId == iUserId) {
				return playerVersion.version;
			}
		}

		return Global.versionName;
	}

	/**
	 * Removes the first entry for the user and stops; addPlayerVersion keeps ids unique, so there
	 * is no second one.
	 */
	public void removePlayerVersion(int iUserId) {
		int size = playerVersionList.size();
		for (int i = 0; i < size; i++) {
			PlayerVersion playerVersion = playerVersionList.get(i);
			if (playerVersion.iUserId == iUserId) {
				playerVersionList.remove(playerVersion);
				return;
			}
		}
	}
}
