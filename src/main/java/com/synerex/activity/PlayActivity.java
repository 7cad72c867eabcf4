package com.synerex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessBoard.IChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.MatchControlData;
import com.synerex.chess_engine.Player.PlayerType;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.RemoteConfig;
import com.synerex.dialog.SaveGameDialog;
import com.synerex.layout.Play_Footer_Layout;
import com.synerex.layout.Play_Timer;
import com.synerex.popup.CongratulationPopUp;
import com.synerex.popup.VsPopUp;
import com.synerex.util.AdsManager;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.OnDrawerStateChangeListener;
import net.simonvt.menudrawer.Position;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends Activity implements IChessBoard {
	/**
	 * Root content view; the drawer holds it as its content, and the ad container is added to it
	 * after setupUI.
	 */
	private RelativeLayout rlMain;
	private Button btnMenu;
	private Play_Timer timer;
	private MenuDrawer mMenuDrawer;
	private Play_Footer_Layout mFooter;
	private ChessBoard mChessBoard;
	private final AdsManager adsManager = new AdsManager();
	/**
	 * Piece layout of the board, 10 rows by 9 columns; replaced when a match is loaded and handed
	 * to the ChessBoard constructor.
	 */
	private int[][] g_setQuanCo = new int[10][9];
	/**
	 * Default controller for a fresh match; replaced by the one restored from the extra or from
	 * the file.
	 */
	private ChessController chessController = new ChessController();
	private boolean g_GameFinished = false;
	/**
	 * Stays true unless all three values were read from the intent extra; it decides whether the
	 * file URI is tried and whether leaving plays the slide animation and the interstitial.
	 */
	private boolean isOutSide = true;
	private VsPopUp vs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Only a failed file load sets this false; a JSON failure just prints the trace.
		boolean LoadSuccess = true;
		if (getIntent() != null && getIntent().getExtras() != null){
			String data = getIntent().getExtras().getString("ChineseChessMatch");
			if (data != null){
				try {
					JSONObject jsData = new JSONObject(data);
					// If a later get in this block throws, the fields already assigned keep their
					// new values and isOutSide stays true, so the file branch below is still
					// tried.
					chessController = new ChessController(jsData.getJSONObject("ChessController"));
					g_setQuanCo = ChessCommon.convertStringtoDesk(jsData.getString("SetQuanCo"));
					g_GameFinished = jsData.getBoolean("GameFinished");
					isOutSide = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs only when no match was restored from the extra.
		if (isOutSide && getIntent() != null){
			String url = getIntent().getDataString();
			if (url!=null && url.startsWith("file://")){
				url = url.replaceFirst("file://", "");
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				MatchControlData matchControlData = new MatchControlData();
				// LoadGame fills matchControlData; its result only picks the popup or the error
				// alert below, and the board and controller are read from matchControlData either
				// way.
				LoadSuccess = ChessCommon.LoadGame(new File(url), matchControlData);
				g_setQuanCo = matchControlData.getSetQuanCo();
				chessController = matchControlData.getChessController();
				g_GameFinished = false;
				// Opened directly from a file, the app may not have gone through its normal start,
				// so screen metrics are still zero and the data path unset. setupUI divides
				// everything by the metrics, and the autosave writes to the data path, so both
				// are filled in here first.
				if (Global.screenWidth == 0){
					Global.initGlobalValue(this);
					ChessCommon.dataPath = getFilesDir().getAbsolutePath();
				}
			}
		}
		// Must come before the posted task and the ad setup, which both use mChessBoard and
		// rlMain.
		setupUI();
		if (LoadSuccess){
			// The task runs later on the UI thread, after onCreate returns, so the popup is shown
			// on a view that is already attached to the window.
			rlMain.post(new Runnable() {
				
				@Override
				public void run() {
					vs = new VsPopUp(PlayActivity.this, mChessBoard.getChessController().getRedName(),
							mChessBoard.getChessController().getBlackName(), Global.screenWidth * 9/10,
							Global.screenWidth, mChessBoard, mChessBoard.getChessController().isYouRed());
					vs.show();
					Global.PlaySound_Move(R.raw.ready, PlayActivity.this);
					mChessBoard.startGame();
				}
			});
			
		}
		else {
			// On a failed load the OK button only closes the alert, and the board stays built from
			// whatever the load left in the fields.
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle("Chinese Chess Master")
			.setMessage(LanguageController.getValue("_T_LOAD_CANNOT_LOAD_GAME"))
			.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
		}
		adsManager.onCreate(savedInstanceState, this);
		rlMain.addView(adsManager.getRlAds());
		// The ad manager is told the remote config has finished loading only when the main
		// activity exists and isLoadConfigFinish is 0 or 2.
		if(Global.mainAct != null && (RemoteConfig.isLoadConfigFinish == 0 || RemoteConfig.isLoadConfigFinish == 2))
			adsManager.onFinishLoadRemoteConfig();
		// A non-zero keyState resets the ad counter and then shows ads at once.
		if (Global.keyState != 0){
			RemoteConfig.ads_count = 0;
			adsManager.showAds(true);
		}
		// Makes the hardware volume keys change the music stream, which the move sounds use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Every size here is scaled from a 480-pixel-wide design as width * N / 480, multiplied before
	 * dividing so integer truncation loses less; for width 720 the menu button is 720*52/480 = 78
	 * by 720*42/480 = 63 pixels.
	 */
	private void setupUI(){
		int width = Global.screenWidth;
		int height = Global.screenHeight;
		rlMain = new RelativeLayout(this);
		LayoutParams lpMain = new RelativeLayout.LayoutParams(
				Global.screenWidth, Global.screenHeight);
		rlMain.setBackgroundResource(R.drawable.background);
		// The extra decoration is added only when screenType is 0.
		if (Global.screenType == 0){
			View laTruc = new View(this);
			laTruc.setBackgroundResource(R.drawable.la_truc);
			LayoutParams lpLaTruc = new RelativeLayout.LayoutParams(width * 109/480, width * 73/480);
			lpLaTruc.leftMargin = width * 350/480;
			// Measured up from the bottom: the view's top sits width * 88/480 above the screen's
			// bottom edge.
			lpLaTruc.topMargin = height - width * 88/480;
			rlMain.addView(laTruc, lpLaTruc);
		}
			
		RelativeLayout contentBg = new RelativeLayout(this);
		contentBg.setPadding(0, Global.contentW * 40/480, 0, Global.contentW * 40/480);
		contentBg.setBackgroundResource(R.drawable.board_background);
		// The board background is 587/480 as tall as it is wide, with a top and bottom padding of
		// 40/480 of contentW each.
		LayoutParams lpContentBg = new RelativeLayout.LayoutParams(Global.contentW , Global.contentW * 587 / 480);
		lpContentBg.topMargin = Global.contentTopMargin;
		lpContentBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlMain.addView(contentBg, lpContentBg);
		
		// The board's own size and its layout params use the same contentW * 19/20 by contentW *
		// 19/18; for contentW 480 that is 456 by 506 pixels.
		mChessBoard = new ChessBoard(this, Global.contentW * 19/20, Global.contentW * 19/18, this,
				g_setQuanCo, chessController, g_GameFinished);
		LayoutParams lpChessBoard = new RelativeLayout.LayoutParams(Global.contentW * 19/20, Global.contentW * 19/18);
		lpChessBoard.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentBg.addView(mChessBoard, lpChessBoard);
		// Touches are forwarded to the board's own handler, which returns whether the event was
		// used.
		mChessBoard.setOnTouchListener(new OnTouchListener() {
			  
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
			  	return mChessBoard.onTouch(v, event);
			  }
			  });
		
		View thanhTreo = new View(this);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		LayoutParams lpThanhTreo = new RelativeLayout.LayoutParams(
				Global.contentW + width * 100/480, Global.contentTopMargin + width * 20/480);
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpThanhTreo.leftMargin = width/2 - Global.contentW/2 - width * 50/480;
		rlMain.addView(thanhTreo, lpThanhTreo);
		
		btnMenu = new Button(this);
		btnMenu.setBackgroundDrawable(Utils.getStateButton(this, R.drawable.up_active, R.drawable.up_normal, 0));
		LayoutParams lpBtnMenu = new RelativeLayout.LayoutParams(width * 52/480, width * 42 / 480);
		lpBtnMenu.leftMargin = width * 418/480;
		lpBtnMenu.topMargin = height - width * 56 / 480;
		rlMain.addView(btnMenu, lpBtnMenu);
		btnMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The drawer exists by the time this can be clicked, because it is attached later
				// in this same method.
				mMenuDrawer.toggleMenu();
			}
		});
		
		// The header is 400/480 of the width wide and 60/480 tall, with the red side on the left
		// and the black side on the right.
		RelativeLayout mPlayInfoHeader = new RelativeLayout(this);
		mPlayInfoHeader.setBackgroundResource(R.drawable.play_online_time_header);
		mPlayInfoHeader.setPadding(0, 0, 0, 0);
		LayoutParams lpPlayHeader = new RelativeLayout.LayoutParams(width * 400/480, width * 60/480);
		lpPlayHeader.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlMain.addView(mPlayInfoHeader, lpPlayHeader);
		
		View line = new View(this);
		line.setBackgroundColor(Color.rgb(0x86, 0x73, 0x62));
		// A 2-pixel divider; a left margin of width/2 - 1 centres it, and its height is 3 pixels
		// less than the header's.
		LayoutParams lpLine = new RelativeLayout.LayoutParams(2, width * 60 / 480 - 3);
		lpLine.leftMargin = width/2 - 1;
		rlMain.addView(line, lpLine);
		
		ImageView redAvatar = new ImageView(this);
		redAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
		redAvatar.setPadding(width * 3/480, width * 3/480, width * 3/480, width * 3/480);
		// Each avatar shows the human or the computer image according to that side's player type.
		redAvatar.setImageResource(mChessBoard.getChessController().getRed_Player().getType() ==
				PlayerType.HUMAN ? R.drawable.human : R.drawable.computer);
		LayoutParams lpRedAvatar = new RelativeLayout.LayoutParams(width * 50/480, width * 50 / 480);
		lpRedAvatar.leftMargin = width * 5/480;
		lpRedAvatar.topMargin = width * 5/480;
		mPlayInfoHeader.addView(redAvatar, lpRedAvatar);
		
		ImageView blackAvatar = new ImageView(this);
		blackAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
		blackAvatar.setPadding(width * 3/480, width * 3/480, width * 3/480, width * 3/480);
		blackAvatar.setImageResource(mChessBoard.getChessController().getBlackPlayer().getType() ==
				PlayerType.HUMAN? R.drawable.human :  R.drawable.computer);
		LayoutParams lpBlackAvatar = new RelativeLayout.LayoutParams(width * 50/480, width * 50 / 480);
		lpBlackAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpBlackAvatar.rightMargin = width * 5/480;
		lpBlackAvatar.topMargin = width * 5/480;
		mPlayInfoHeader.addView(blackAvatar, lpBlackAvatar);
		
		TextView tvRedName = new TextView(this);
		tvRedName.setTypeface(Global.tf_Roboto);
		tvRedName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16/480);
		tvRedName.setText(mChessBoard.getChessController().getRedName());
		tvRedName.setTextColor(Color.rgb(0xcf, 0xa6, 0x4c));
		tvRedName.setSingleLine();
		tvRedName.setEllipsize(TruncateAt.END);
		LayoutParams lpTvRedName = new RelativeLayout.LayoutParams(width * 120/480,
				LayoutParams.WRAP_CONTENT);
		lpTvRedName.leftMargin = width * 60/480;
		lpTvRedName.topMargin = width * 8/480;
		mPlayInfoHeader.addView(tvRedName, lpTvRedName);
		
		TextView tvBlackName = new TextView(this);
		tvBlackName.setTypeface(Global.tf_Roboto);
		tvBlackName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16/480);
		tvBlackName.setSingleLine();
		tvBlackName.setEllipsize(TruncateAt.END);
		tvBlackName.setGravity(Gravity.RIGHT);
		
		tvBlackName.setText(mChessBoard.getChessController().getBlackName());
		tvBlackName.setTextColor(Color.rgb(0xcf, 0xa6, 0x4c));
		LayoutParams lpTvBlackName = new RelativeLayout.LayoutParams(width * 120/480,
				LayoutParams.WRAP_CONTENT);
		lpTvBlackName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpTvBlackName.rightMargin = width * 60/480;
		lpTvBlackName.topMargin = width * 8/480;
		mPlayInfoHeader.addView(tvBlackName, lpTvBlackName);

		TextView tvRedTime = new TextView(this);
		tvRedTime.setTypeface(Global.tf_Roboto);
		tvRedTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16/480);
		tvRedTime.setSingleLine();
		tvRedTime.setTextColor(Color.rgb(225, 205, 144));
		LayoutParams lpTvRedTime = new RelativeLayout.LayoutParams(width * 120/480,
				LayoutParams.WRAP_CONTENT);
		lpTvRedTime.leftMargin = width * 60/480;
		lpTvRedTime.topMargin = width * 34/480;
		mPlayInfoHeader.addView(tvRedTime, lpTvRedTime);
		
		TextView tvBlackTime = new TextView(this);
		tvBlackTime.setTypeface(Global.tf_Roboto);
		tvBlackTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16/480);
		tvBlackTime.setSingleLine();
		tvBlackTime.setTextColor(Color.rgb(225, 205, 144));
		tvBlackTime.setGravity(Gravity.RIGHT);
		LayoutParams lpTvBlackTime = new RelativeLayout.LayoutParams(width * 120/480,
				LayoutParams.WRAP_CONTENT);
		lpTvBlackTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpTvBlackTime.rightMargin = width * 60/480;
		lpTvBlackTime.topMargin = width * 34/480;
		mPlayInfoHeader.addView(tvBlackTime, lpTvBlackTime);
		
		// The clocks write into the two time views, starting from the controller's stored times
		// with the side to move taken from isRedTurn.
		timer = new Play_Timer(tvRedTime, tvBlackTime, mChessBoard.getChessController().getRed_Start_Time(),
				mChessBoard.getChessController().getBlack_Start_Time(), mChessBoard.getChessController().isRedTurn());
		
		View thanhTruc = new View(this);
		thanhTruc.setBackgroundResource(R.drawable.thanh_truc);
		LayoutParams lpThanhTruc = new RelativeLayout.LayoutParams(width, width * 14/480);
		lpThanhTruc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlMain.addView(thanhTruc, lpThanhTruc);
		
		// Anonymous subclass of the footer whose onClick handles every footer button; the
		// controller supplies the footer mode.
		mFooter = new Play_Footer_Layout(this, Global.screenWidth,
				mChessBoard.getChessController().get_PlayFooter_Mode()){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.play_footer_save:
						// Saving is refused with the denial sound while the board reports an
						// effect in progress, unless the game is already finished.
						if (!mChessBoard.isEffect() || mChessBoard.isgGameFinished()){
							// The current clock values are copied into the controller before the
							// dialog opens, so the save holds the times at this moment.
							mChessBoard.getChessController().setSaveTime(timer.getRedTime(), timer.getBlackTime());
							SaveGameDialog mSaveGameChess = new SaveGameDialog(PlayActivity.this, Global.screenWidth, Global.screenHeight,
									mChessBoard);
							mSaveGameChess.show();
						}
						else {
							Global.PlaySound_Move(R.raw.denial, PlayActivity.this);
						}
						break;
					case R.id.play_footer_hint:
						// A hint is asked for only when no board effect is in progress.
						if (!mChessBoard.isEffect()){
							mChessBoard.showHint(7, 7);
						}
						else {
							Global.PlaySound_Move(R.raw.denial, PlayActivity.this);
						}
						break;
					case R.id.play_footer_undo:
						// The history turn is the index of the last played move, so -1 means
						// nothing is left to undo.
						if (!mChessBoard.isEffect() && mChessBoard.getChessController().getHistory().getTurn() >= 0){
							mChessBoard.undo();
							// Undoing reopens a game that had ended.
							mChessBoard.setgGameFinished(false);
							// Against the computer, also take back the computer's reply
							if (mChessBoard.getChessController().getHistory().getTurn() >= 0 && 
									!mChessBoard.getChessController().isHumanTurn() && (mChessBoard.getChessController().getRedType() == 
									PlayerType.HUMAN || mChessBoard.getChessController().getBlackType() == PlayerType.HUMAN)){
								// The turn was checked again above, so this second undo never runs
								// once the history is back at -1.
								mChessBoard.undo();
							}
						}
						else {
							Global.PlaySound_Move(R.raw.denial, PlayActivity.this);
						}
						break;
					case R.id.play_footer_redo:
						// Redo needs a later move in the history; with size 5 and turn 3 one redo
						// moves to turn 4, and then 4 < 4 fails, so the paired second redo is
						// skipped.
						if (!mChessBoard.isEffect() && mChessBoard.getChessController().getHistory().getTurn() < mChessBoard.getChessController().getHistory().getSize() - 1){
							mChessBoard.redo();
							// Mirrors the undo case, so in a game against the computer one click
							// replays both the human move and the reply.
							if (mChessBoard.getChessController().getHistory().getTurn() < mChessBoard.getChessController().getHistory().getSize() - 1 && 
									!mChessBoard.getChessController().isHumanTurn() && (mChessBoard.getChessController().getRedType() == 
									PlayerType.HUMAN || mChessBoard.getChessController().getBlackType() == PlayerType.HUMAN)){
								mChessBoard.redo();
							}
						}
						else {
							Global.PlaySound_Move(R.raw.denial, PlayActivity.this);
						}
						break;
					case R.id.play_footer_home:
						// The clocks are stored before the exit dialog; leaving itself still needs
						// the OK in onBackPressed.
						mChessBoard.getChessController().setSaveTime(timer.getRedTime(), timer.getBlackTime());
						PlayActivity.this.onBackPressed();
						break;
					default:
						break;
				}
			}
		};

		// The footer is a bottom drawer 96/480 of the screen tall, opened by touch anywhere on the
		// screen.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.BOTTOM, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		// rlMain becomes the drawer's content at the full screen size from lpMain.
		mMenuDrawer.setContentView(rlMain, lpMain);
		mMenuDrawer.setMenuView(mFooter);
		mMenuDrawer.setMenuSize(width * 96/480);
		// Keeps the menu button's arrow in step with the drawer: the down arrow while opening or
		// open, the up arrow while closing or closed, and no change while dragging.
		mMenuDrawer.setOnDrawerStateChangeListener(new OnDrawerStateChangeListener() {
			
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				switch(newState){
					case MenuDrawer.STATE_CLOSED:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(PlayActivity.this,
								R.drawable.up_active, R.drawable.up_normal, 0));
						break;
					case MenuDrawer.STATE_CLOSING:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(PlayActivity.this,
								R.drawable.up_active, R.drawable.up_normal, 0));
						break;
					case MenuDrawer.STATE_DRAGGING:
						break;
					case MenuDrawer.STATE_OPEN:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(PlayActivity.this,
								R.drawable.down_active, R.drawable.down_normal, 0));
						break;
					case MenuDrawer.STATE_OPENING:
						btnMenu.setBackgroundDrawable(Utils.getStateButton(PlayActivity.this,
								R.drawable.down_active, R.drawable.down_normal, 0));
						break;
					default:
						break;
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});
	}

	/**
	 * Stops the clocks and shows the winner popup; a false getRedWin is treated as a black win.
	 */
	@Override
	public void onFinishGame() {
		timer.stopTimer();
		if (!mChessBoard.getRedWin()){
			CongratulationPopUp popup = new CongratulationPopUp(PlayActivity.this, Global.screenWidth * 9 / 10,
					Global.screenWidth, mChessBoard, 
					LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE")
					+"\n"+LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_BLACKWIN")
);
			// Closing the popup clicks the footer's home button, which stores the clocks and opens
			// the exit confirmation.
			popup.getPopup().setOnDismissListener(new OnDismissListener(){

				@Override
				public void onDismiss() {
					mFooter.findViewById(R.id.play_footer_home).performClick();	
				}
				
			});
			popup.show();
			// The win sound plays if the winner is human or the computer plays itself; otherwise the
			// gameover sound plays.
			if (mChessBoard.getChessController().getBlack_Player().getType() == PlayerType.HUMAN ||
					mChessBoard.getChessController().getGame_type() == ChessController.COMvsCOM)
				Global.PlaySound_Move(R.raw.win, this);
			else Global.PlaySound_Move(R.raw.gameover, this);
		}else {
			CongratulationPopUp popup = new CongratulationPopUp(PlayActivity.this, Global.screenWidth * 9 / 10,
					Global.screenWidth, mChessBoard, 
					LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_TITLE")
					+"\n"+LanguageController.getValue("_T_MAINBOARD_ALERT_GAMEOVER_REDWIN")
);
			popup.getPopup().setOnDismissListener(new OnDismissListener(){

				@Override
				public void onDismiss() {
					mFooter.findViewById(R.id.play_footer_home).performClick();	
				}
				
			});
			popup.show();
			// Same rule as the black case: the win sound plays if red is human or the game is
			// computer against computer.
			if (mChessBoard.getChessController().getRed_Player().getType() == PlayerType.HUMAN ||
					mChessBoard.getChessController().getGame_type() == ChessController.COMvsCOM)
				Global.PlaySound_Move(R.raw.win, this);
			else Global.PlaySound_Move(R.raw.gameover, this);
		}
		// The result is saved right after the popup and sound start, without waiting for the popup
		// to close.
		ChessCommon.saveGameResult(mChessBoard);
	}

	@Override
	public void onStartGame() {
		// Starts the clock of the side that moves first.
		timer.startTimer(mChessBoard.getChessController().isRedTurn());
	}

	@Override
	public int onStartMove(int src_x, int src_y, int dst_x, int dst_y) {
		return 0;
	}
	
	@Override
	public void showChessBoardError(int error) {
	}
	
	@Override
	public void onFinishMove() {
		// After each move the running clock switches to the side whose turn it now is.
		timer.change(mChessBoard.getChessController().isRedTurn());
	}
	
	/**
	 * Only the OK button ends the match; Cancel leaves everything running.
	 */
	@Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(LanguageController.getValue("_T_EXITDIALOG_CONFIRMATION"));
        builder.setMessage(LanguageController.getValue("_T_EXITDIALOG_ASKLEAVEMATCH"));
        builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface arg0, final int arg1) {
						Global.CheckMediaPlayer();
						// Shutdown order: board, clocks, engine, ads, then the clock values are
						// copied into the controller and the match is written to "last game.sav"
						// under the data path before the activity finishes.
						mChessBoard.onDestroy();
						if (timer != null)
							timer.stopTimer();
						ChessCore.quitGame();
						adsManager.destroyAds();
						mChessBoard.getChessController().setSaveTime(timer.getRedTime(), timer.getBlackTime());
						ChessCommon.SaveGame(new File(ChessCommon.dataPath + "/last game.sav"), mChessBoard);
						// Finishing goes through the superclass, because this class's own
						// onBackPressed only opens the dialog.
						PlayActivity.super.onBackPressed();
						if (!isOutSide){
							// The slide animation and the interstitial apply only to a match that
							// came through the intent extra, not to one opened from a file.
							overridePendingTransition(R.anim.in_left, R.anim.out_right);
							adsManager.showInterestial();
						}
					}
				});
		builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
    }
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Before Eclair the framework does not call onBackPressed, so the first press of the back
		// key routes to it here; the key is still passed on to the superclass.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			onBackPressed();
		}
       return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lifecycle methods below forward each event to the ad manager after the superclass
		// call.
		adsManager.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
		adsManager.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
		adsManager.onStop();
	}
	@Override
	public void onResume(){
		super.onResume();
		adsManager.onResume();
	}
	
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
		    // The hardware menu key opens or closes the footer drawer, the same as the on-screen
		    // button.
		    if (keyCode == KeyEvent.KEYCODE_MENU) {
		    	mMenuDrawer.toggleMenu();
		    }

		    return super.onKeyUp(keyCode, event);
	}
}
