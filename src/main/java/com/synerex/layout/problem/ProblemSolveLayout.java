/*
 * Builds the screen for solving one chess problem, where the user plays a game against the
 * computer from the problem's starting board. The constructor runs setupUI first, which fits a
 * board panel to the screen height and adds the board, a header with avatars, names and clocks,
 * decorative bars, a menu button and a drawer footer. It then posts a runnable that shows the
 * problem intro popup, plays a sound and starts the board's game. The board reports back through
 * the IChessBoard callbacks: onStartGame starts the Play_Timer, onFinishMove switches its active
 * side, and onFinishGame stops it, reports the result with problemIndex to the delegate and shows
 * a win or lose popup. The footer is installed in the main activity's shared menu drawer and sends
 * home, hint, save, undo and redo taps to the board or the delegate.
 */
package com.synerex.layout.problem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.Player;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.data.Problem;
import com.synerex.delegate.IChessHeader;
import com.synerex.dialog.SaveGameDialog;
import com.synerex.layout.Play_Footer_Layout;
import com.synerex.layout.Play_Timer;
import com.synerex.popup.CongratulationPopUp;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import net.simonvt.menudrawer.MenuDrawer;

public class ProblemSolveLayout extends RelativeLayout implements ChessBoard.IChessBoard {
    /**
     * Screen size in pixels passed in by the caller; nearly every size below is scaled as width *
     * n / 480, so layouts are written for a 480-unit-wide reference.
     */
    private int width;
    private int height;
    /**
     * Supplies the starting board, and is handed to the intro popup.
     */
    private Problem problem;
    /**
     * Sent back to the delegate with the game result so it can tell which problem was played.
     */
    private int problemIndex;
    private IChessHeader delegate;
    private Context mContext;

    // layout variant chosen from the available screen height
    private int screenType = 0;
    /**
     * Top offset of the board panel. It starts at 80 units (20 units in screenType 1) and gains
     * half of any spare height, so the panel sits vertically centred in the free space.
     */
    private int contentTopMargin;
    /**
     * Width of the board panel; the panel's height is always contentW * 587 / 480, and the board
     * inside is derived from it.
     */
    private int contentW;

    private ChessBoard mChessBoard;
    private ProblemPopUp problem_Intro;

    private Play_Timer timer;

    private Play_Footer_Layout mFooter;

    /**
     * Caller must pass a Context that is an Activity, because setupUI casts it when it builds the
     * ChessBoard.
     */
    public ProblemSolveLayout(Context context, int w, int h, Problem problem, int idx, IChessHeader delegate) {
        super(context);
        mContext = context;
        this.width = w;
        this.height = h;
        this.delegate = delegate;
        this.problem = problem;
        this.problemIndex = idx;

        // Must run before the posted runnable, which reads contentW and mChessBoard set here.
        setupUI();

        // post defers the intro popup and game start until after the constructor returns and the
        // view is on the UI thread's queue, so the popup is not shown before this layout exists on
        // screen.
        post(new Runnable() {

            @Override
            public void run() {
                // The popup is 90% of the panel width.
                problem_Intro = new ProblemPopUp(mContext, problem, contentW * 9 / 10, contentW, mChessBoard);
                problem_Intro.getPopup().setAnimationStyle(R.style.PopupAnimation);
                problem_Intro.show();
                Global.PlaySound_Move(R.raw.ready, mContext);
                mChessBoard.startGame();
            }
        });
    }

    /**
     * Picks one of three layout variants. Variant 0 reserves 80 units on top, 14 for the bottom
     * bar, 42 for a bottom row and the ad height. Example: width 480, height 800, adv_height 50
     * leaves 800-186 = 614 units; the full panel needs 587, so it fits, contentW stays 480,
     * screenType stays 0 and the top margin becomes 80 + (614-587)/2 = 93.
     */
    private void setupUI() {
        contentW = width;
        contentTopMargin = width * 80 / 480;
        // If the full-width panel does not fit, contentW is shrunk to the largest width whose
        // 587/480-tall panel fits. Example: height 700 gives 514 units, so contentW = 514*480/587
        // = 420.
        if (height - width * 80 / 480 - width * 14 / 480 - width * 42 / 480 - Global.adv_height < contentW * 587 / 480) {
            contentW = (height - width * 80 / 480 - width * 14 / 480 - width * 42 / 480 - Global.adv_height) * 480 / 587;
            screenType = 0;
        }
        // A shrink to at least 80% of width is discarded in favour of variant 2, which drops the
        // 42-unit row. Example: 420 ≥ 384, so screenType 2 with contentW back to 480.
        if (contentW < width && contentW >= width * 4 / 5) {
            screenType = 2;
            contentW = width;
        }

        // A larger shrink selects variant 1, which also cuts the top reserve to 20 units. Example:
        // height 600 gives 414 units and contentW = 338 < 384, so screenType 1.
        if (contentW < width * 4 / 5) {
            contentW = width;
            screenType = 1;
        }

        switch (screenType) {
            case 0:
                // In variant 0 contentW always equals width here and the panel fits, so this adds
                // half of the spare height.
                contentTopMargin += (height - width * 80 / 480 - width * 14 / 480 - width * 42 / 480 - Global.adv_height - contentW * 587 / 480) / 2;
                break;
            case 1:
                contentTopMargin = width * 20 / 480;
                // Variant 1 checks fit with a 517/480 ratio. Example: height 600, adv 50 leaves
                // 516 < 517, so contentW = 516*480/517 = 479 and the margin gain is (516 - 515)/2
                // = 0.
                if (height - width * 20 / 480 - width * 14 / 480 - Global.adv_height < contentW * 517 / 480) {
                    contentW = (height - width * 20 / 480 - width * 14 / 480 - Global.adv_height) * 480 / 517;
                    contentTopMargin += (height - width * 20 / 480 - width * 14 / 480 - Global.adv_height - contentW * 517 / 480) / 2;
                }
                break;
            case 2:
                contentTopMargin = width * 80 / 480;
                // Variant 2 checks fit with a 547/480 ratio. Example: height 700, adv 50 leaves
                // 556 ≥ 547, so no further shrink and the margin stays 80.
                if (height - width * 80 / 480 - width * 14 / 480 - Global.adv_height < contentW * 547 / 480) {
                    contentW = (height - width * 80 / 480 - width * 14 / 480 - Global.adv_height) * 480 / 547;
                    contentTopMargin += (height - width * 80 / 480 - width * 14 / 480 - Global.adv_height - contentW * 547 / 480) / 2;
                }
                break;
            default:
                break;
        }

        this.setBackgroundResource(R.drawable.background);

        // This decoration sits in the 42-unit bottom row that only variant 0 reserves, 88 units
        // above the bottom edge.
        if (screenType == 0) {
            View laTruc = new View(mContext);
            laTruc.setBackgroundResource(R.drawable.la_truc);

            RelativeLayout.LayoutParams lpLaTruc = new RelativeLayout.LayoutParams(width * 109 / 480, width * 73 / 480);
            lpLaTruc.leftMargin = width * 350 / 480;
            lpLaTruc.topMargin = height - width * 88 / 480;
            this.addView(laTruc, lpLaTruc);
        }

        RelativeLayout contentBg = new RelativeLayout(mContext);
        // 40-unit padding above and below the board. Example: contentW 480 gives a 587-tall panel
        // with 507 units inside, enough for the 456 × 506 board below.
        contentBg.setPadding(0, contentW * 40 / 480, 0, contentW * 40 / 480);
        contentBg.setBackgroundResource(R.drawable.board_background);

        RelativeLayout.LayoutParams lpContentBg = new RelativeLayout.LayoutParams(contentW, contentW * 587 / 480);
        lpContentBg.topMargin = contentTopMargin;
        lpContentBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(contentBg, lpContentBg);

        // init chess board
        mChessBoard = new ChessBoard((Activity) mContext, contentW * 19 / 20, contentW * 19 / 18, this, problem.getBoard(), new ChessController(new Player("You", Player.PlayerType.HUMAN), new Player("Computer", Player.PlayerType.COMPUTER), 7, 7, true, ChessController.HUMvsCOM, ChessCore.NORMAL), false);
        RelativeLayout.LayoutParams lpChessBoard = new RelativeLayout.LayoutParams(contentW * 19 / 20, contentW * 19 / 18);
        lpChessBoard.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentBg.addView(mChessBoard, lpChessBoard);

        // Forwards touches on the board to the board's own onTouch handler.
        mChessBoard.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mChessBoard.onTouch(v, event);
            }
        });

        View thanhTreo = new View(mContext);
        thanhTreo.setBackgroundResource(R.drawable.thanhtreo);

        // Spans the panel width plus 50 units on each side, and reaches from the top down to 20
        // units past the panel's top margin.
        RelativeLayout.LayoutParams lpThanhTreo = new RelativeLayout.LayoutParams(contentW + width * 100 / 480, contentTopMargin + width * 20 / 480);
        lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The left margin equals the centred position, so the bar overhangs the panel by 50 units
        // on each side.
        lpThanhTreo.leftMargin = width / 2 - contentW / 2 - width * 50 / 480;
        this.addView(thanhTreo, lpThanhTreo);

        // thanh menu
        Button btnMenu = new Button(mContext);
        btnMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.mainAct.getMenuDrawer().toggleMenu();
            }
        });
        // Starts with the "up" icons to match a closed drawer; the drawer listener below swaps the
        // icons as the drawer moves.
        btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.up_active, R.drawable.up_normal, 0));

        RelativeLayout.LayoutParams lpBtnMenu = new RelativeLayout.LayoutParams(width * 52 / 480, width * 42 / 480);
        lpBtnMenu.leftMargin = width * 418 / 480;
        lpBtnMenu.topMargin = height - width * 56 / 480;
        this.addView(btnMenu, lpBtnMenu);

        // thanh play info
        RelativeLayout mPlayInfoHeader = new RelativeLayout(mContext);
        mPlayInfoHeader.setBackgroundResource(R.drawable.play_online_time_header);
        mPlayInfoHeader.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams lpPlayHeader = new RelativeLayout.LayoutParams(width * 400 / 480, width * 60 / 480);
        lpPlayHeader.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(mPlayInfoHeader, lpPlayHeader);

        View line = new View(mContext);
        line.setBackgroundColor(Color.rgb(134, 115, 98));
        // A 2-pixel divider at the horizontal centre, 3 pixels shorter than the header.
        RelativeLayout.LayoutParams lpLine = new RelativeLayout.LayoutParams(2, width * 60 / 480 - 3);
        lpLine.leftMargin = width / 2 - 1;
        this.addView(line, lpLine);

        ImageView redAvatar = new ImageView(mContext);
        redAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
        redAvatar.setPadding(width * 3 / 480, width * 3 / 480, width * 3 / 480, width * 3 / 480);
        // Shows the human or the computer image depending on the type of the controller's player
        // for that side; the black avatar does the same.
        redAvatar.setImageResource(mChessBoard.getChessController().getRed_Player().getType() == Player.PlayerType.HUMAN ? R.drawable.human : R.drawable.computer);

        RelativeLayout.LayoutParams lpRedAvatar = new RelativeLayout.LayoutParams(width * 50 / 480, width * 50 / 480);
        lpRedAvatar.leftMargin = width * 5 / 480;
        lpRedAvatar.topMargin = width * 5 / 480;
        mPlayInfoHeader.addView(redAvatar, lpRedAvatar);

        ImageView blackAvatar = new ImageView(mContext);
        blackAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
        blackAvatar.setPadding(width * 3 / 480, width * 3 / 480, width * 3 / 480, width * 3 / 480);
        blackAvatar.setImageResource(mChessBoard.getChessController().getBlackPlayer().getType() == Player.PlayerType.HUMAN ? R.drawable.human : R.drawable.computer);

        RelativeLayout.LayoutParams lpBlackAvatar = new RelativeLayout.LayoutParams(width * 50 / 480, width * 50 / 480);
        lpBlackAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpBlackAvatar.rightMargin = width * 5 / 480;
        lpBlackAvatar.topMargin = width * 5 / 480;
        mPlayInfoHeader.addView(blackAvatar, lpBlackAvatar);

        TextView tvRedName = new TextView(mContext);
        tvRedName.setTypeface(Global.tf_Roboto);
        tvRedName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
        tvRedName.setText(mChessBoard.getChessController().getRedName());
        tvRedName.setTextColor(Color.rgb(207, 166, 76));
        tvRedName.setSingleLine();
        tvRedName.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams lpTvRedName = new RelativeLayout.LayoutParams(width * 120 / 480, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTvRedName.leftMargin = width * 60 / 480;
        lpTvRedName.topMargin = width * 8 / 480;
        mPlayInfoHeader.addView(tvRedName, lpTvRedName);

        TextView tvBlackName = new TextView(mContext);
        tvBlackName.setTypeface(Global.tf_Roboto);
        tvBlackName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
        tvBlackName.setSingleLine();
        tvBlackName.setEllipsize(TextUtils.TruncateAt.END);
        tvBlackName.setText(mChessBoard.getChessController().getBlackName());
        tvBlackName.setTextColor(Color.rgb(207, 166, 76));
        tvBlackName.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams lpTvBlackName = new RelativeLayout.LayoutParams(width * 120 / 480, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTvBlackName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpTvBlackName.rightMargin = width * 60 / 480;
        lpTvBlackName.topMargin = width * 8 / 480;
        mPlayInfoHeader.addView(tvBlackName, lpTvBlackName);

        TextView tvRedTime = new TextView(mContext);
        tvRedTime.setTypeface(Global.tf_Roboto);
        tvRedTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
        tvRedTime.setSingleLine();
        tvRedTime.setTextColor(Color.rgb(225, 205, 144));
        RelativeLayout.LayoutParams lpTvRedTime = new RelativeLayout.LayoutParams(width * 120 / 480, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTvRedTime.leftMargin = width * 60 / 480;
        lpTvRedTime.topMargin = width * 34 / 480;
        mPlayInfoHeader.addView(tvRedTime, lpTvRedTime);

        TextView tvBlackTime = new TextView(mContext);
        tvBlackTime.setTypeface(Global.tf_Roboto);
        tvBlackTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 16 / 480);
        tvBlackTime.setSingleLine();
        tvBlackTime.setTextColor(Color.rgb(225, 205, 144));
        tvBlackTime.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams lpTvBlackTime = new RelativeLayout.LayoutParams(width * 120 / 480, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTvBlackTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpTvBlackTime.rightMargin = width * 60 / 480;
        lpTvBlackTime.topMargin = width * 34 / 480;
        mPlayInfoHeader.addView(tvBlackTime, lpTvBlackTime);

        // Drives both time labels; the side it runs for first comes from the controller's current
        // turn.
        timer = new Play_Timer(tvRedTime, tvBlackTime, 0, 0, mChessBoard.getChessController().isRedTurn());

        // thanh tre
        View thanhTruc = new View(mContext);
        thanhTruc.setBackgroundResource(R.drawable.thanh_truc);

        // The 14-unit bottom bar that every variant reserves in setupUI.
        RelativeLayout.LayoutParams lpThanhTruc = new RelativeLayout.LayoutParams(width, width * 14 / 480);
        lpThanhTruc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(thanhTruc, lpThanhTruc);

        // thanh footer
        mFooter = new Play_Footer_Layout(mContext, width, 3) {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.play_footer_home:
                        ProblemSolveLayout.this.delegate.onClickBack();
                        break;
                    case R.id.play_footer_hint:
                        // A hint is only requested while isEffect() is false; otherwise the denial
                        // sound plays.
                        if (!mChessBoard.isEffect()) {
                            mChessBoard.showHint(7, 7);
                        } else {
                            Global.PlaySound_Move(R.raw.denial, ProblemSolveLayout.this.mContext);
                        }

                        break;
                    case R.id.play_footer_save:
                        // Saving is refused only while an effect runs in an unfinished game.
                        // Before the dialog opens, the current clock times are stored in the
                        // controller so they are saved with the game.
                        if (mChessBoard.isEffect() && !mChessBoard.isgGameFinished()) {
                            Global.PlaySound_Move(R.raw.denial, ProblemSolveLayout.this.mContext);
                        } else {
                            mChessBoard.getChessController().setSaveTime(timer.getRedTime(), timer.getBlackTime());
                            SaveGameDialog mSaveGameChess = new SaveGameDialog(ProblemSolveLayout.this.mContext, Global.screenWidth, Global.screenHeight, mChessBoard);
                            mSaveGameChess.show();
                        }
                        break;
                    case R.id.play_footer_undo:
                        // Undo needs a history turn index of 0 or more; otherwise there is nothing
                        // to step back and the denial sound plays.
                        if (!mChessBoard.isEffect() && mChessBoard.getChessController().getHistory().getTurn() >= 0) {
                            mChessBoard.undo();
                            // Clears the finished flag, so play can continue after undoing the
                            // move that ended the game.
                            mChessBoard.setgGameFinished(false);
                            // when a human plays the computer and the computer is now to move, undo its move as well
                            if (mChessBoard.getChessController().getHistory().getTurn() >= 0 && !mChessBoard.getChessController().isHumanTurn() && (mChessBoard.getChessController().getRedType() == Player.PlayerType.HUMAN || mChessBoard.getChessController().getBlackType() == Player.PlayerType.HUMAN)) {
                                mChessBoard.undo();
                            }
                        } else {
                            Global.PlaySound_Move(R.raw.denial, ProblemSolveLayout.this.mContext);
                        }
                        break;
                    case R.id.play_footer_redo:
                        // Redo needs a later entry in the history. Example: size 4 with turn 3 is
                        // already at the last entry, so the denial sound plays.
                        if (!mChessBoard.isEffect() && mChessBoard.getChessController().getHistory().getTurn() < mChessBoard.getChessController().getHistory().getSize() - 1) {
                            mChessBoard.redo();
                            // when a human plays the computer and the computer is now to move, redo its move as well
                            if (mChessBoard.getChessController().getHistory().getTurn() < mChessBoard.getChessController().getHistory().getSize() - 1 && !mChessBoard.getChessController().isHumanTurn() && (mChessBoard.getChessController().getRedType() == Player.PlayerType.HUMAN || mChessBoard.getChessController().getBlackType() == Player.PlayerType.HUMAN)) {
                                mChessBoard.redo();
                            }
                        } else {
                            Global.PlaySound_Move(R.raw.denial, ProblemSolveLayout.this.mContext);
                        }
                        break;
                }
            }

        };

        // Configures the main activity's shared drawer for this screen: full-screen swipe, this
        // footer as its menu, and a 96-unit size.
        Global.mainAct.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        Global.mainAct.getMenuDrawer().setMenuView(mFooter);
        Global.mainAct.getMenuDrawer().setMenuSize(width * 96 / 480);
        Global.mainAct.getMenuDrawer().setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // Opening or open shows the "down" icons and closing or closed shows the "up"
                // icons, so the menu button reflects the drawer's direction.
                switch (newState) {
                    case MenuDrawer.STATE_CLOSED:
                        btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.up_active, R.drawable.up_normal, 0));
                        break;
                    case MenuDrawer.STATE_OPEN:
                        btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.down_active, R.drawable.down_normal, 0));
                        break;
                    case MenuDrawer.STATE_CLOSING:
                        btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.up_active, R.drawable.up_normal, 0));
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
    }

    @Override
    public void onStartGame() {
        // Starts the clock for whichever side is to move when the game begins.
        timer.startTimer(mChessBoard.getChessController().isRedTurn());
    }

    @Override
    public int onStartMove(int src_x, int src_y, int dst_x, int dst_y) {
        return 0;
    }

    @Override
    public void onFinishMove() {
        // Switches the running clock to the side now to move.
        timer.change(mChessBoard.getChessController().isRedTurn());
    }

    @Override
    public void onFinishGame() {
        // Stops the clocks before reporting, so the shown times freeze at the result.
        timer.stopTimer();
        // The outcome comes only from getRedWin(). The delegate is told first, then a popup is
        // shown with a title and body read from LanguageController and joined by a newline; the
        // popup is sized from the full width, not contentW.
        if (!mChessBoard.getRedWin()) { //minh thua
            delegate.onClickPlay(false, problemIndex);

            CongratulationPopUp popup_ = new CongratulationPopUp(mContext, width * 9 / 10, width, mChessBoard, LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_TITLE") + "\n" + LanguageController.getValue("_T_MAINBOARD_ALERT_LOSE_CONTENT"));
            popup_.show();

            Global.PlaySound_Move(R.raw.gameover, mContext);
        } else { //minh thang
            delegate.onClickPlay(true, problemIndex);
            CongratulationPopUp popup_ = new CongratulationPopUp(mContext, width * 9 / 10, width, mChessBoard, LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_TITLE") + "\n" + LanguageController.getValue("_T_MAINBOARD_ALERT_WIN_CONTENT"));
            popup_.show();

            Global.PlaySound_Move(R.raw.win, mContext);
        }
    }

    @Override
    public void showChessBoardError(int error) {

    }


    public ChessBoard getChessBoard() {
        return mChessBoard;
    }

    /**
     * Places the ad view centred, just above the 14-unit bottom bar, and in variant 0 a further 40
     * units up, above the decoration row. It uses Global.screenWidth and Global.screenHeight, not
     * the width and height passed in. Example: 480 × 800 with adv_height 50 gives a top margin of
     * 736 in variants 1 and 2, and 696 in variant 0.
     */
    public void addAds(View rlAds) {
        RelativeLayout.LayoutParams lpRlAds = new RelativeLayout.LayoutParams(Global.adv_width, Global.adv_height);
        // screenType must already be set by setupUI, which the constructor runs, so call this
        // after construction.
        switch (screenType) {
            case 1:
                lpRlAds.topMargin = Global.screenHeight - Global.screenWidth * 14 / 480 - Global.adv_height;
                break;
            case 2:
                lpRlAds.topMargin = Global.screenHeight - Global.screenWidth * 14 / 480 - Global.adv_height;
                break;
            case 0:
                lpRlAds.topMargin = Global.screenHeight - Global.screenWidth * 14 / 480 - Global.screenWidth * 40 / 480 - Global.adv_height;
                break;
            default:
                break;
        }
        lpRlAds.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(rlAds, lpRlAds);
    }


    /**
     * Lets the owner stop the clocks when a match ends from outside this layout.
     */
    public void finishMatch() {
        timer.stopTimer();
    }
}
