/*
 * Replays a recorded tournament match on a 10-row by 9-column board, one move at a time. The
 * constructor parses the match text into the controller's History, builds the screen, and shows a
 * versus popup; the game starts only when that popup is dismissed. The board callbacks onStartGame
 * and onFinishMove each schedule the next recorded move on a Timer after moveDelay and post
 * makeMove back to the UI thread, which chains the replay until the history runs out and the
 * stated result is shown. The stop flag, toggled by the pause button, breaks that chain. moveTimer
 * is shared by pause and onDestroyLayout, and the speed settings persist under the Tour_
 * preference keys.
 */
package com.synerex.layout.game_tour;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.History;
import com.synerex.chess_engine.Move;
import com.synerex.chess_engine.Player;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.database.DBManager;
import com.synerex.delegate.IChessHeader;
import com.synerex.dialog.SaveGameDialog;
import com.synerex.layout.game_tour.classic_history.ClassicHistoryPopup;
import com.synerex.layout.game_tour.matchlist.MatchData;
import com.synerex.popup.CongratulationPopUp;
import com.synerex.popup.VsPopUp;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;

public class WatchGameLayout extends RelativeLayout implements ChessBoard.IChessBoard,
		View.OnClickListener {	
	/**
	 * Board view, created inside setupUI; the constructor touches it only after setupUI has run.
	 */
	private ChessBoard mChessBoard;
	private Context mContext;
	private IChessHeader delegate;
	private int width, height;
	
	/**
	 * Piece grid handed to the ChessBoard; it is filled with the start position before the board
	 * is built.
	 */
	private int[][] g_setQuanCo = new int[10][9];
	/**
	 * Passed to the ChessBoard at construction; this class never sets it to anything but false.
	 */
	private boolean g_GameFinished = false;

	private int contentW;
	private int contentTopMargin;
	/**
	 * Layout case chosen in setupUI (0, 1 or 2); addAds reads it later to place the ad, so it is
	 * only meaningful once construction has finished.
	 */
	private int screenType = 0;

	/**
	 * Holds only the most recently created Timer; each scheduled move replaces the reference, so a
	 * cancel reaches only the latest one.
	 */
	Timer moveTimer;

	private Button btnHome, btnHistory, btnHint, btnSave, btnReplay, btnSpeed;
	private TextView txtReplay;
	/**
	 * Whether the result label currently shows the match result or the prompt text; toggled by
	 * tapping the label.
	 */
	private boolean showResult = false;
	/**
	 * Pause flag: while true, onStartGame and onFinishMove unlock the board instead of scheduling
	 * a move. Confirming Home also sets it.
	 */
	private boolean stop = false;
	/**
	 * This default instance is replaced in the constructor by one built from the match's player
	 * names.
	 */
	private ChessController chessController = new ChessController();
	private MatchData matchData;
	private VsPopUp vs;
	/**
	 * Milliseconds between the board reporting a move and the next move being made; read from
	 * Tour_Move_Delay (default 2000) and changed by the speed popup or the custom dialog.
	 */
	private int moveDelay;

	public WatchGameLayout(Context context, int width, int height,
			final MatchData data, final IChessHeader delegate) {
		super(context);

		mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;

		matchData = data;		

		// Both sides are HUMAN in HUMvsHUM mode, so every move comes from the recorded history
		// rather than being chosen by the controller.
		chessController = new ChessController(new Player(data.getRedName(),
				Player.PlayerType.HUMAN), new Player(data.getBlackName(),
				Player.PlayerType.HUMAN), 7, 7, true, ChessController.HUMvsHUM, ChessCore.NORMAL);

		// The start position must be in g_setQuanCo before setupUI hands the grid to the
		// ChessBoard.
		ChessCommon.initStartDesk(g_setQuanCo);
		g_GameFinished = false;

		// The history is filled before the board is created. If a token fails to parse, the moves
		// added before it stay in the history and only a toast reports the error.
		try {
			setHistory(data.getData(), chessController.getHistory());
		} catch (NumberFormatException e) {
			Toast.makeText(mContext, "Match Data Error!", Toast.LENGTH_LONG)
					.show();
		}

		// setupUI creates mChessBoard, so the two lines below must come after it.
		setupUI();

		moveDelay = Global.setup.getInt("Tour_Move_Delay", 2000);
		// Replaces the fixed 500 ms animation set inside setupUI with the saved value.
		mChessBoard.setAnimationTime(Global.setup.getLong("Tour_Animation", 500));

		// Runs later on the UI thread, after the constructor has returned, so the popup is built
		// once this view exists in the hierarchy.
		post(new Runnable() {

			@Override
			public void run() {
				vs = new VsPopUp(mContext, mChessBoard.getChessController()
						.getRedName(), mChessBoard.getChessController()
						.getBlackName(), Global.screenWidth * 9 / 10,
						Global.screenWidth, mChessBoard, mChessBoard
								.getChessController().isYouRed());
				// The replay cannot begin until this popup is closed, because only its dismissal
				// calls startGame.
				vs.getPopup()
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								mChessBoard.startGame();
							}
						});
				vs.show();
				Global.PlaySound_Move(R.raw.ready, mContext);
			}
		});

	}

	// The match text is split into tokens; each group of 11 tokens holds two
	// moves, with columns and rows mirrored into board coordinates.
	private void setHistory(String data, History history) {
		// Close parentheses, tabs and newlines all become slashes, so the split yields one flat
		// token array, including any empty tokens between adjacent separators.
		String[] point = data.replaceAll("\\)", "\\/").replaceAll("\t", "\\/")
				.replaceAll("\n", "\\/").split("/");
		int src_x = 0;
		int src_y = 0;
		int dst_x = 0;
		int dst_y = 0;

		// Local copy of the start position. It tracks where pieces are, so each Move can record
		// the value of the moving piece and the value already on the target square (0 when empty).
		int[][] desk = new int[][] {
				{ 4, 6, 3, 2, 1, 2, 3, 6, 4 }, 
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 5, 0, 0, 0, 0, 0, 5, 0 },
				{ 7, 0, 7, 0, 7, 0, 7, 0, 7 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 14, 0, 14, 0, 14, 0, 14, 0, 14 },
				{ 0, 12, 0, 0, 0, 0, 0, 12, 0 }, 
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 11, 13, 10, 9, 8, 9, 10, 13, 11 } };

		for (int i = 0; i < point.length; i++) {
			// Within each group of 11 tokens, positions 2 to 5 are source column, source row,
			// destination column and destination row of one move, and 7 to 10 are the same for the
			// next move; positions 0, 1 and 6 are skipped. Example: tokens 1, 0, 2, 2 give src_x
			// 7, src_y 9, dst_x 6, dst_y 7, which adds Move(13, 88, 69, 0).
			switch (i % 11) {
			case 2:
			case 7:
				src_x = 8 - Integer.parseInt(point[i]);
				break;
			case 3:
			case 8:
				src_y = 9 - Integer.parseInt(point[i]);
				break;
			case 4:
			case 9:
				dst_x = 8 - Integer.parseInt(point[i]);
				break;
			case 5:
			case 10:
				// A move is added only when its destination row arrives, so a group cut off before
				// that token adds nothing for that move.
				dst_y = 9 - Integer.parseInt(point[i]);

				// Out-of-range coordinates skip the move and log the current history size, but
				// parsing continues with the remaining tokens and the local desk is left
				// unchanged.
				if (src_y < 10 && src_y >= 0 && src_x < 9 && src_x >= 0
						&& dst_y < 10 && dst_y >= 0 && dst_x < 9 && dst_x >= 0) {
					history.getList().add(
							new Move(desk[src_y][src_x], src_y * 9 + src_x,
									dst_y * 9 + dst_x, desk[dst_y][dst_x]));
					// The local desk has to follow the moves, or later moves would record the
					// wrong moving and target pieces.
					desk[dst_y][dst_x] = desk[src_y][src_x];
					desk[src_y][src_x] = 0;
				} else
					Log.i("Set Match History", "Match Data Error in turn "
							+ history.getSize());
				break;
			}
		}

		// Marks the position as before the first recorded move, which matches the freshly set
		// start grid.
		history.setTurn(-1);
	}

	private void setupUI() {
		/* ////////////////////////////// Setup UI ///////////////////////////// */

		contentW = width;
		// Every size is scaled from a 480-wide design: a value n becomes width * n / 480. The
		// header takes 80 of those units.
		contentTopMargin = width * 80 / 480;

		// Space left for the board background is height minus header (80), bottom bar (14), 42
		// more units and the ad height. If that is below the 587-unit background height, the
		// content width is shrunk to fit. Example: width 480, height 700, ad 50 gives 514, less
		// than 587, so contentW becomes 514 * 480 / 587 = 420.
		if (height - width * 80 / 480 - width * 14 / 480 - width * 42 / 480
				- Global.adv_height < width * 587 / 480) {
			contentW = (height - width * 80 / 480 - width * 14 / 480 - width
					* 42 / 480 - Global.adv_height) * 480 / 587;
			screenType = 0;
		}
		// A shrink of at most one fifth becomes case 2: the width is reset to full and recomputed
		// below without the 42-unit term. In the example, 420 is at least 384, so screenType is 2.
		if (contentW < width && contentW >= width * 4 / 5) {
			screenType = 2;
			contentW = width;
		}

		// A larger shrink becomes case 1, with full width and a much smaller top margin. This
		// check follows the case-2 check, which has already reset contentW to width, so the two
		// cases cannot both apply.
		if (contentW < width * 4 / 5) {
			contentW = width;
			screenType = 1;
		}

		// Each case recomputes the top margin and centres the board vertically in the leftover
		// space. Case 1 fits a 517-unit height and case 2 a 547-unit height. In the example (case
		// 2), 700 - 80 - 14 - 50 = 556 is not below 547, so contentW stays 480.
		switch (screenType) {
		case 0:
			contentTopMargin += (height - width * 80 / 480 - width * 14 / 480
					- width * 42 / 480 - Global.adv_height - contentW * 587 / 480) / 2;
			break;
		case 1:
			contentTopMargin = width * 20 / 480;
			if (height - width * 20 / 480 - width * 14 / 480 - Global.adv_height < width * 517 / 480) {
				contentW = (height - width * 20 / 480 - width * 14 / 480 - Global.adv_height) * 480 / 517;
				contentTopMargin += (height - width * 20 / 480 - width * 14
						/ 480 - Global.adv_height - contentW * 517 / 480) / 2;
			}
			break;
		case 2:
			contentTopMargin = width * 80 / 480;
			if (height - width * 80 / 480 - width * 14 / 480 - Global.adv_height < width * 547 / 480) {
				contentW = (height - width * 80 / 480 - width * 14 / 480 - Global.adv_height) * 480 / 547;
				contentTopMargin += (height - width * 80 / 480 - width * 14
						/ 480 - Global.adv_height - contentW * 547 / 480) / 2;
			}
			break;
		}

		setBackgroundResource(R.drawable.background);

		// ================== la truc ==================
		if (screenType == 0) {
			// This decoration is added only in case 0, which is the only case that reserves the
			// extra 42 units at the bottom.
			View laTruc = new View(mContext);
			laTruc.setBackgroundResource(R.drawable.la_truc);
			RelativeLayout.LayoutParams lpLaTruc = new RelativeLayout.LayoutParams(
					width * 109 / 480, width * 73 / 480);
			lpLaTruc.leftMargin = width * 350 / 480;
			lpLaTruc.topMargin = height - width * 88 / 480;
			addView(laTruc, lpLaTruc);
		}

		// ================== content background ==================
		RelativeLayout contentBg = new RelativeLayout(mContext);
		contentBg.setPadding(0, contentW * 40 / 480, 0, contentW * 40 / 480);
		contentBg.setBackgroundResource(R.drawable.board_background);
		// The background is always sized at the 587-unit ratio, whichever case chose contentW.
		RelativeLayout.LayoutParams lpContentBg = new RelativeLayout.LayoutParams(
				contentW, contentW * 587 / 480);
		lpContentBg.topMargin = contentTopMargin;
		lpContentBg.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(contentBg, lpContentBg);

		// ================== Chess Board ===========================
		mChessBoard = new ChessBoard((Activity) mContext, contentW * 19 / 20,
				contentW * 19 / 18, this, g_setQuanCo, chessController,
				g_GameFinished);
		RelativeLayout.LayoutParams lpChessBoard = new RelativeLayout.LayoutParams(
				contentW * 19 / 20, contentW * 19 / 18);
		lpChessBoard.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		contentBg.addView(mChessBoard, lpChessBoard);
		mChessBoard.setReplay(true);
		// Temporary value; the constructor overwrites it with the saved animation time.
		mChessBoard.setAnimationTime(500);

		// ================== thanh treo ===========================
		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		RelativeLayout.LayoutParams lpThanhTreo = new RelativeLayout.LayoutParams(
				contentW + width * 100 / 480, contentTopMargin + width * 20
						/ 480);
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The hanger is 100 units wider than the content, and this margin shifts it left by half
		// of that extra width.
		lpThanhTreo.leftMargin = width / 2 - contentW / 2 - width * 50 / 480;
		addView(thanhTreo, lpThanhTreo);

		// _______________________Button Menu_______________________________
		final Button btnMenu = new Button(mContext);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer buttons do not live in this layout but in the main activity's menu
				// drawer, which this button opens and closes.
				Global.mainAct.getMenuDrawer().toggleMenu();
			}
		});
		btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.up_active, R.drawable.up_normal, 0));

		RelativeLayout.LayoutParams lpBtnMenu = new RelativeLayout.LayoutParams(
				width * 52 / 480, width * 42 / 480);
		lpBtnMenu.leftMargin = width * 418 / 480;
		lpBtnMenu.topMargin = height - width * 56 / 480;
		addView(btnMenu, lpBtnMenu);

		/*
		 * ==================== Header
		 * -==================================================================
		 * ========
		 */
		RelativeLayout mPlayInfoHeader = new RelativeLayout(mContext);
		mPlayInfoHeader.setBackgroundResource(R.drawable.watchgame_header);
		RelativeLayout.LayoutParams lpPlayHeader = new RelativeLayout.LayoutParams(
				width * 456 / 480, width * 60 / 480);
		lpPlayHeader.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(mPlayInfoHeader, lpPlayHeader);

		TextView tvName = new TextView(mContext);
		tvName.setPadding(width * 10 / 480, 0, width * 10 / 480, 0);
		tvName.setTypeface(Global.tf_Roboto);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 18 / 480);
		tvName.setText(mChessBoard.getChessController().getRedName() + " -VS- "
				+ mChessBoard.getChessController().getBlackName());
		tvName.setTextColor(Color.rgb(207, 166, 76));
		tvName.setSingleLine();
		tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvName.setSelected(true);
		tvName.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpTvName = new RelativeLayout.LayoutParams(
				width * 380 / 480, width * 30 / 480);
		mPlayInfoHeader.addView(tvName, lpTvName);

		TextView tvTournament = new TextView(mContext);
		tvTournament.setPadding(width * 10 / 480, 0, width * 10 / 480, 0);
		tvTournament.setTypeface(Global.tf_Roboto);
		tvTournament.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 18 / 480);
		tvTournament.setTextColor(Color.rgb(255, 255, 204));
		tvTournament.setSingleLine();
		tvTournament.setGravity(Gravity.CENTER);
		tvTournament.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvTournament.setSelected(true);
		RelativeLayout.LayoutParams lpTvTournament = new RelativeLayout.LayoutParams(
				width * 380 / 480, width * 30 / 480);
		lpTvTournament.topMargin = width * 30 / 480;
		mPlayInfoHeader.addView(tvTournament, lpTvTournament);
		try {
			// The label shows the event name found by the match's event id. A database error is
			// only logged, leaving the label empty.
			tvTournament.setText(DBManager.getEventbyID(matchData.getEventId())
					.getName());
		} catch (SQLiteException e) {
			Log.i("SQLiteException DBManager.getEventbyID", e.toString());
		}

		btnSpeed = new Button(mContext);
		btnSpeed.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_change_speed_active,
				R.drawable.btn_change_speed, 0));
		RelativeLayout.LayoutParams lpBtnSpeed = new RelativeLayout.LayoutParams(
				width * 40 / 480, width * 40 / 480);
		lpBtnSpeed.leftMargin = width * 418 / 480;
		lpBtnSpeed.topMargin = width * 10 / 480;
		addView(btnSpeed, lpBtnSpeed);
		btnSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSpeed();
			}
		});

		// _______Thanh truc
		View thanhTruc = new View(mContext);
		thanhTruc.setBackgroundResource(R.drawable.thanh_truc);
		RelativeLayout.LayoutParams lpThanhTruc = new RelativeLayout.LayoutParams(
				width, width * 14 / 480);
		lpThanhTruc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		addView(thanhTruc, lpThanhTruc);

		RelativeLayout mPlayFooter = new RelativeLayout(mContext);
		mPlayFooter.setBackgroundResource(R.drawable.footer_bg);

		// Reconfigures the activity-wide drawer to hold this screen's footer, 96 units tall and
		// openable by a touch anywhere on screen.
		Global.mainAct.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		Global.mainAct.getMenuDrawer().setMenuView(mPlayFooter);
		Global.mainAct.getMenuDrawer().setMenuSize(width * 96 / 480);
		Global.mainAct.getMenuDrawer().setOnDrawerStateChangeListener(
				new MenuDrawer.OnDrawerStateChangeListener() {

					@Override
					public void onDrawerStateChange(int oldState, int newState) {
						// Keeps the menu button's art in step with the drawer: up images while
						// closed or closing, down images while opening or open.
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

		// ____________button home__________
		btnHome = new Button(mContext);
		// These ids are what the onClick switch below dispatches on.
		btnHome.setId(R.id.watch_game_btn_home);
		btnHome.setOnClickListener(this);
		btnHome.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.paper_home_focus, R.drawable.paper_home, 0));
		RelativeLayout.LayoutParams lpHome = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 72 / 480);
		lpHome.leftMargin = width * 12 / 480;
		mPlayFooter.addView(btnHome, lpHome);

		TextView txtHome = new AutoScaleTextView(mContext, width * 3 / 72);
		txtHome.setTextColor(Color.rgb(145, 131, 104));
		txtHome.setText(LanguageController.getValue("_T_FOOTER_HOME"));
		txtHome.setTypeface(Global.tf_miriad);
		RelativeLayout.LayoutParams lpTxtHome = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 32 / 480);
		lpTxtHome.leftMargin = width * 12 / 480;
		lpTxtHome.topMargin = width * 64 / 480;
		txtHome.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtHome, lpTxtHome);

		// _________Button save_________
		btnSave = new Button(mContext);
		btnSave.setId(R.id.watch_game_btn_save);
		btnSave.setOnClickListener(this);
		btnSave.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.paper_loadsave_focus, R.drawable.paper_loadsave, 0));
		RelativeLayout.LayoutParams lpSave = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 72 / 480);
		lpSave.leftMargin = width * 108 / 480;
		mPlayFooter.addView(btnSave, lpSave);

		TextView txtSave = new AutoScaleTextView(mContext, width * 3 / 72);
		txtSave.setTextColor(Color.rgb(145, 131, 104));
		txtSave.setText(LanguageController.getValue("_T_FOOTER_SAVE"));
		txtSave.setTypeface(Global.tf_miriad);
		RelativeLayout.LayoutParams lpTxtSave = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 32 / 480);
		lpTxtSave.leftMargin = width * 108 / 480;
		lpTxtSave.topMargin = width * 64 / 480;
		txtSave.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtSave, lpTxtSave);

		// _________Button replay_________
		btnReplay = new Button(mContext);
		btnReplay.setId(R.id.watch_game_btn_replay);
		// Starts with pause art and label because the replay begins running as soon as the versus
		// popup closes.
		btnReplay.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.footer_btn_pause_active,
				R.drawable.footer_btn_pause, 0));
		RelativeLayout.LayoutParams lpBtnReplay = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 72 / 480);
		lpBtnReplay.leftMargin = width * 204 / 480;
		mPlayFooter.addView(btnReplay, lpBtnReplay);

		txtReplay = new AutoScaleTextView(mContext, width * 3 / 72);
		txtReplay.setTextColor(Color.rgb(145, 131, 104));
		txtReplay.setText(LanguageController.getValue("_T_TOUR_PAUSE"));
		txtReplay.setTypeface(Global.tf_miriad);
		RelativeLayout.LayoutParams lpTxtReplay = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 32 / 480);
		lpTxtReplay.leftMargin = width * 204 / 480;
		lpTxtReplay.topMargin = width * 64 / 480;
		txtReplay.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtReplay, lpTxtReplay);

		btnReplay.setOnClickListener(this);

		// _________Button history_________
		btnHistory = new Button(mContext);
		btnHistory.setId(R.id.watch_game_btn_history);
		btnHistory.setOnClickListener(this);
		btnHistory.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.footer_history_active, R.drawable.footer_history, 0));
		RelativeLayout.LayoutParams lpBtnHistory = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 72 / 480);
		lpBtnHistory.leftMargin = width * 300 / 480;
		mPlayFooter.addView(btnHistory, lpBtnHistory);

		TextView txtHistory = new AutoScaleTextView(mContext, width * 3 / 72);
		txtHistory.setTextColor(Color.rgb(145, 131, 104));
		txtHistory.setText(LanguageController.getValue("_T_TOUR_HISTORY"));
		txtHistory.setTypeface(Global.tf_miriad);
		RelativeLayout.LayoutParams lpTxtHistory = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 32 / 480);
		lpTxtHistory.leftMargin = width * 300 / 480;
		lpTxtHistory.topMargin = width * 64 / 480;
		txtHistory.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtHistory, lpTxtHistory);

		// ___________button hint__________
		btnHint = new Button(mContext);
		btnHint.setId(R.id.watch_game_btn_hint);
		btnHint.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.paper_hint_focus, R.drawable.paper_hint, 0));
		RelativeLayout.LayoutParams lpBtnHint = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 72 / 480);
		lpBtnHint.leftMargin = width * 396 / 480;
		mPlayFooter.addView(btnHint, lpBtnHint);

		TextView txtHint = new AutoScaleTextView(mContext, width * 3 / 72);
		txtHint.setTextColor(Color.rgb(145, 131, 104));
		txtHint.setText(LanguageController.getValue("_T_FOOTER_HINT"));
		txtHint.setTypeface(Global.tf_miriad);
		RelativeLayout.LayoutParams lpTxtHint = new RelativeLayout.LayoutParams(
				width * 72 / 480, width * 32 / 480);
		lpTxtHint.leftMargin = width * 396 / 480;
		lpTxtHint.topMargin = width * 64 / 480;
		txtHint.setGravity(Gravity.CENTER);
		mPlayFooter.addView(txtHint, lpTxtHint);

		btnHint.setOnClickListener(this);

		// -------- bottom bar -----------------------------------------
		final TextView tvResult = new TextView(mContext);
		tvResult.setTypeface(Global.tf_Roboto);
		tvResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 18 / 480);
		tvResult.setSingleLine();
		tvResult.setTextColor(Color.rgb(226, 204, 144));
		tvResult.setBackgroundResource(R.drawable.board_score);
		tvResult.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpTvResult = new RelativeLayout.LayoutParams(
				width * 180 / 480, width * 36 / 480);
		lpTvResult.leftMargin = width * 5 / 480;
		lpTvResult.topMargin = height - width * 51 / 480;
		addView(tvResult, lpTvResult);
		tvResult.setText(LanguageController.getValue("_T_TOUR_SHOW"));
		tvResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped first, and the label then shows the result text whenever the
				// flag is true.
				showResult = !showResult;
				tvResult.setText(showResult ? matchData.getResult()
						: LanguageController.getValue("_T_TOUR_SHOW"));
			}
		});

		TextView tvDate = new TextView(mContext);
		tvDate.setPadding(width * 10 / 480, 0, width * 10 / 480, 0);
		tvDate.setTypeface(Global.tf_Roboto);
		tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 18 / 480);
		tvDate.setSingleLine();
		tvDate.setEllipsize(TextUtils.TruncateAt.END);
		tvDate.setTextColor(Color.rgb(226, 204, 144));
		tvDate.setBackgroundResource(R.drawable.board_score);
		tvDate.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lptvDate = new RelativeLayout.LayoutParams(
				width * 180 / 480, width * 36 / 480);
		lptvDate.leftMargin = width * 200 / 480;
		lptvDate.topMargin = height - width * 51 / 480;
		addView(tvDate, lptvDate);
		tvDate.setText(matchData.getDate());
	}

	@Override
	public void onStartGame() {
		// When paused, the board is only unlocked and nothing is scheduled.
		if (stop)
			mChessBoard.setEffect(false);
		else {
			// Locks the board so the footer actions that check isEffect are refused while a move
			// is pending.
			mChessBoard.setEffect(true); // khoá màn hình bàn cờ
			final Move mv = mChessBoard.getChessController().getHistory()
					.getNextMove();
			if (mv != null) {
				// Each scheduled move gets its own one-shot Timer, and each Timer runs its own
				// background thread; the task posts makeMove back to the UI thread because it
				// changes views.
				moveTimer = new Timer("WatchGameLayout MoveTimer");

				moveTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						post(new Runnable() {
							@Override
							public void run() {
								mChessBoard.makeMove(mv.getFromX(),
										mv.getFromY(), mv.getToX(), mv.getToY());
							}
						});
					}
				}, moveDelay);
			} else {
				// With no next move, the stated result is shown only if the history turn has
				// reached the last index; otherwise nothing is scheduled here.
				if (mChessBoard.getChessController().getHistory().getTurn() >= mChessBoard
						.getChessController().getHistory().getSize() - 1) {
					onFinishGame(matchData.getResult());
					mChessBoard.setEffect(false);
				}
			}
		}
	}

	@Override
	public int onStartMove(int src_x, int src_y, int dst_x, int dst_y) {
		return 0;
	}

	@Override
	public void onFinishMove() {
		// Same steps as onStartGame. Scheduling the next move each time the board reports a
		// finished move is what keeps the replay going from one move to the next.
		if (stop)
			mChessBoard.setEffect(false);
		else {
			mChessBoard.setEffect(true); // khoá màn hình bàn cờ
			final Move mv = mChessBoard.getChessController().getHistory()
					.getNextMove();
			if (mv != null) {
				moveTimer = new Timer("WatchGameLayout MoveTimer");

				moveTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						post(new Runnable() {
							@Override
							public void run() {
								mChessBoard.makeMove(mv.getFromX(),
										mv.getFromY(), mv.getToX(), mv.getToY());
							}
						});
					}
				}, moveDelay);
			} else {
				if (mChessBoard.getChessController().getHistory().getTurn() >= mChessBoard
						.getChessController().getHistory().getSize() - 1) {
					onFinishGame(matchData.getResult());
					mChessBoard.setEffect(false);
				}
			}
		}
	}

	@Override
	public void onFinishGame() {}
	
	@Override
	public void showChessBoardError(int error) {}

	public ChessBoard getChessBoard() {
		return mChessBoard;
	}

	/**
	 * Must be called after construction because it reads screenType. Case 0 also leaves 40 units
	 * above the bottom bar, while cases 1 and 2 put the ad straight above it.
	 */
	public void addAds(View rlAds) {
		RelativeLayout.LayoutParams lpRlAds = new RelativeLayout.LayoutParams(
				Global.adv_width, Global.adv_height);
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
		lpRlAds.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(rlAds, lpRlAds);
	}

	public void onDestroyLayout() {
		// Only the latest Timer is cancelled; a move already posted to the UI thread is not
		// recalled.
		if (moveTimer != null)
			moveTimer.cancel();		
	}

	private void onFinishGame(String result) {
		// Spaces are removed so that "1 - 0" and "1-0" both match the checks below.
		result = result.replaceAll(" ", "");

		// "1-0" means red won. If the board does not show a finished game, the loss is reported as
		// black surrendering. Dismissing the popup goes through Home, which asks whether to leave.
		if (result.contains("1-0")) {
			if (!ChessCore.IsGameFinished(mChessBoard.getgSetQuanCo(),
					mChessBoard))
				Toast.makeText(
						mContext,
						mChessBoard.getChessController().getBlackName()
								+ " " + LanguageController.getValue("_T_TOUR_SURRENDER")
								+ "!", Toast.LENGTH_LONG).show();
			CongratulationPopUp popup = new CongratulationPopUp(mContext,
					Global.screenWidth * 9 / 10, Global.screenWidth, mChessBoard,
					LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE")
							+ "\n" + LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_REDWIN"));
			popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					btnHome.performClick();
				}
			});
			popup.show();
			Global.PlaySound_Move(R.raw.win, mContext);

		} else if (result.contains("0-1")) {

			if (!ChessCore.IsGameFinished(mChessBoard.getgSetQuanCo(),
					mChessBoard))
				Toast.makeText(
						mContext,
						mChessBoard.getChessController().getRedName() + " "
								+  LanguageController.getValue("_T_TOUR_SURRENDER") + "!",
						Toast.LENGTH_LONG).show();
			CongratulationPopUp popup = new CongratulationPopUp(mContext,
					Global.screenWidth * 9 / 10, Global.screenWidth, mChessBoard,
					LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE")
							+ "\n" + LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_BLACKWIN"));
			popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					btnHome.performClick();
				}
			});
			popup.show();
			Global.PlaySound_Move(R.raw.win, mContext);

		} else if (result.contains("0.5-0.5")) {
			Toast.makeText(mContext, LanguageController.getValue("_T_TOUR_ACCEPT_DRAW"),
					Toast.LENGTH_LONG).show();
			CongratulationPopUp popup = new CongratulationPopUp(mContext, width
					* 9 / 10, width, this, LanguageController
					.getValue("_T_MATCHDRAW"));
			popup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					btnHome.performClick();
				}
			});
			popup.show();
			Global.PlaySound_Move(R.raw.win, mContext);

		} else {
			Toast.makeText(mContext, "Unknown Result!", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.watch_game_btn_home:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(LanguageController.getValue(
					"_T_EXITDIALOG_CONFIRMATION"));
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage(LanguageController
					.getValue("_T_EXITDIALOG_ASKLEAVEMATCH"));
			builder.setPositiveButton(
					LanguageController.getValue("_T_COMMON_BTN_OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Setting stop first means any board callback that still arrives will
							// unlock the board instead of scheduling another move.
							stop = true;
							ChessCore.quitGame();

							// The current board is written to "last game.sav" under
							// ChessCommon.dataPath before control returns to the delegate.
							ChessCommon.SaveGame(new File(
									ChessCommon.dataPath + "/last game.sav"),
									mChessBoard);

							delegate.onClickBack();
						}
					});
			builder.setNegativeButton(
					LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;

		case R.id.watch_game_btn_save:
			// Saving is refused while a move is pending, that is, while the board is locked and
			// the game is not finished. It works when paused or finished.
			if (mChessBoard.isEffect() && !mChessBoard.isgGameFinished()) {
				Global.PlaySound_Move(R.raw.denial, mContext);
			} else {
				SaveGameDialog mSaveGameChess = new SaveGameDialog(mContext,
						Global.screenWidth, Global.screenHeight, mChessBoard);
				mSaveGameChess.show();
			}
			break;

		case R.id.watch_game_btn_replay:
			stop = !stop;
			if (stop) {
				txtReplay.setText(LanguageController.getValue("_T_TOUR_PLAY"));
				btnReplay.setBackgroundDrawable(Utils.getStateButton(mContext,
						R.drawable.footer_replay_active,
						R.drawable.footer_replay, 0));
				// Cancelling the pending Timer stops a move that was scheduled but has not fired
				// yet. The board is then unlocked so history and hint can be used.
				if (moveTimer != null)
					moveTimer.cancel();
				mChessBoard.setEffect(false);
			} else {
				txtReplay
						.setText(LanguageController.getValue("_T_TOUR_PAUSE"));
				btnReplay.setBackgroundDrawable(Utils.getStateButton(mContext,
						R.drawable.footer_btn_pause_active,
						R.drawable.footer_btn_pause, 0));
				// Resuming restarts the chain from the current history turn. The isEffect check
				// avoids starting a second chain when one is still running.
				if (!mChessBoard.isEffect())
					onFinishMove();
			}
			break;

		case R.id.watch_game_btn_history:
			// Only available while no move is pending.
			if (!mChessBoard.isEffect())
				new ClassicHistoryPopup(mContext, width, height, this,
						mChessBoard.getChessController().getHistory()) {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						hide();
						// Each list row is taken as two moves, so row n jumps to turn 2n, the
						// first move of that pair.
						changeBoardtoTurn(position * 2);
					}
				}.show();
			else
				Global.PlaySound_Move(R.raw.denial, mContext);
			break;

		case R.id.watch_game_btn_hint:
			if (!mChessBoard.isEffect()) {
				// Only offered while the board is unlocked; the two arguments are the same 7, 7
				// given to the controller.
				mChessBoard.showHint(7, 7);
			} else
				Global.PlaySound_Move(R.raw.denial, mContext);
			break;

		}
	}

	public void back() {
		// Goes through the same confirmation dialog as the Home button rather than leaving
		// directly.
		btnHome.performClick();
	}

	private void changeBoardtoTurn(int turn) {
		// Turns outside 0 to size - 1 are ignored, leaving the board as it was.
		if (turn < 0 || turn >= mChessBoard.getChessController().getHistory().getSize())
			return;

		// Must match the start position used in setHistory, because the position is rebuilt by
		// replaying the stored moves onto it.
		int[][] desk = new int[][] {
				{ 4, 6, 3, 2, 1, 2, 3, 6, 4 }, 
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 5, 0, 0, 0, 0, 0, 5, 0 },
				{ 7, 0, 7, 0, 7, 0, 7, 0, 7 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 14, 0, 14, 0, 14, 0, 14, 0, 14 },
				{ 0, 12, 0, 0, 0, 0, 0, 12, 0 }, 
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 11, 13, 10, 9, 8, 9, 10, 13, 11 } };
		
		// Applies moves 0 through turn inclusive; turn 0 applies just the first recorded move.
		for (int i = 0; i <= turn; i++) {
			Move mv = mChessBoard.getChessController().getHistory().getMove(i);
			desk[mv.getToY()][mv.getToX()] = desk[mv.getFromY()][mv.getFromX()];
			desk[mv.getFromY()][mv.getFromX()] = 0;
		}
		// The rebuilt position is written into the board's own grid, and the history turn is set
		// to match so the replay resumes from that point.
		ChessCommon.setNewBoard(desk, mChessBoard.getgSetQuanCo());
		
		mChessBoard.getChessController().getHistory().setTurn(turn);
		mChessBoard.display();
	}

	private void changeSpeed() {
		// Presets 0 to 4 set delays of 1 to 5 seconds. Only the fastest uses a 250 ms animation;
		// the others use 500. Tour_Select_Speed keeps the chosen index, and 5 marks a custom
		// setting. A new delay applies from the next scheduled move, not to a Timer already
		// pending.
		new ChangeSpeedPopup(mContext, width / 3, width * 48 / 480) {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					WatchGameLayout.this.moveDelay = 1000;
					mChessBoard.setAnimationTime(250);
					Global.editor.putInt("Tour_Move_Delay", 1000);					
					Global.editor.putLong("Tour_Animation", 250);
					Global.editor.putInt("Tour_Select_Speed", 0);
					Global.editor.commit();
					break;
				case 1:
					WatchGameLayout.this.moveDelay = 2000;
					mChessBoard.setAnimationTime(500);
					Global.editor.putInt("Tour_Move_Delay", 2000);
					Global.editor.putLong("Tour_Animation", 500);
					Global.editor.putInt("Tour_Select_Speed", 1);
					Global.editor.commit();
					break;
				case 2:
					WatchGameLayout.this.moveDelay = 3000;
					mChessBoard.setAnimationTime(500);
					Global.editor.putInt("Tour_Move_Delay", 3000);
					Global.editor.putLong("Tour_Animation", 500);
					Global.editor.putInt("Tour_Select_Speed", 2);
					Global.editor.commit();
					break;
				case 3:
					WatchGameLayout.this.moveDelay = 4000;
					mChessBoard.setAnimationTime(500);
					Global.editor.putInt("Tour_Move_Delay", 4000);
					Global.editor.putLong("Tour_Animation", 500);
					Global.editor.putInt("Tour_Select_Speed", 3);
					Global.editor.commit();
					break;
				case 4:
					WatchGameLayout.this.moveDelay = 5000;
					mChessBoard.setAnimationTime(500);
					Global.editor.putInt("Tour_Move_Delay", 5000);
					Global.editor.putLong("Tour_Animation", 500);
					Global.editor.putInt("Tour_Select_Speed", 4);
					Global.editor.commit();
					break;
				case 5:
					showDialogCustomSpeed();
					break;
				// An unexpected position changes the values in memory only and saves nothing.
				default:
					WatchGameLayout.this.moveDelay = 2000;
					mChessBoard.setAnimationTime(500);
					Log.i("Change Speed", "Error");	
				}

				// The popup is dismissed after every choice, including the custom one whose dialog
				// it opens.
				getPopup().dismiss();
			}
		}.getPopup().showAsDropDown(btnSpeed, -width / 3 + width * 50 / 480, width * 10 /480);
	}

	public void showDialogCustomSpeed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(LanguageController.getValue("_T_TOUR_CHANGESPEED"));
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		builder.setView(content);
		
		TextView tvMoveDelay = new TextView(mContext);
		tvMoveDelay.setText(LanguageController.getValue("_T_TOUR_MOVEDELAY") + ":");
		content.addView(tvMoveDelay);
		
		LinearLayout lnMoveDelay = new LinearLayout(mContext);
		lnMoveDelay.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(lnMoveDelay);
		
		final EditText edtMoveDelay = new EditText(mContext);
		edtMoveDelay.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtMoveDelay.setGravity(Gravity.CENTER);
		edtMoveDelay.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		lnMoveDelay.addView(edtMoveDelay);
		
		TextView tvSeconds = new TextView(mContext);
		tvSeconds.setText(LanguageController.getValue("_T_NEWGAME_SECOND"));
		tvSeconds.setLayoutParams(new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		lnMoveDelay.addView(tvSeconds);
		
		TextView tvAnimation = new TextView(mContext);
		tvAnimation.setText(LanguageController.getValue("_T_TOUR_ANIMATIONTIME") + ":");
		content.addView(tvAnimation);
		
		LinearLayout lnAnimation = new LinearLayout(mContext);
		lnAnimation.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(lnAnimation);
		
		final EditText edtAnimation = new EditText(mContext);
		edtAnimation.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtAnimation.setGravity(Gravity.CENTER);
		edtAnimation.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		lnAnimation.addView(edtAnimation);
		
		TextView tvMilliseconds = new TextView(mContext);
		tvMilliseconds.setText(LanguageController.getValue("_T_TOUR_MILISECONDS"));
		tvMilliseconds.setLayoutParams(new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		lnAnimation.addView(tvMilliseconds);
		
		// The dialog shows the delay in seconds and the animation in milliseconds; for example, a
		// saved 2000 ms delay shows as 2.
		edtAnimation.setText(""+Global.setup.getLong("Tour_Animation", 500));
		edtMoveDelay.setText(""+Global.setup.getInt("Tour_Move_Delay", 2000)/1000);
		builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {						
						long animation;
						int moveDelay;
						try{
							// An empty or unparseable field throws, and the catch then resets both
							// values to defaults (2 seconds and 500 ms), even if the other field
							// parsed.
							animation =	Long.parseLong(edtAnimation.getText().toString());
							moveDelay = Integer.parseInt(edtMoveDelay.getText().toString());
						}
						catch (NumberFormatException e) {
							moveDelay = 2;
							animation = 500;
							Toast.makeText(mContext, "Number Format Exception, value with be set to default!",
									Toast.LENGTH_SHORT).show();
						}
						
						// Seconds are turned back into milliseconds; entering 3 and 250 gives a
						// delay of 3000, an animation of 250 and speed index 5.
						WatchGameLayout.this.moveDelay = moveDelay*1000;
						mChessBoard.setAnimationTime(animation);
						Global.editor.putInt("Tour_Move_Delay", moveDelay*1000);					
						Global.editor.putLong("Tour_Animation", animation);
						Global.editor.putInt("Tour_Select_Speed", 5);
						Global.editor.commit();
					}
				});
		builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		builder.create().show();
	}
}
