/*
 * Shows one tournament match of a chess variant as an Android view: it sizes and places the board,
 * a header with both players' names and clocks, and a footer of action buttons held in the app's
 * menu drawer. The constructor builds the widgets, wires the match's players into a
 * ChessController and starts a 120-second per-turn countdown. Board callbacks drive that
 * countdown: a successful local move sends a JSON packet through ChessCore and pauses it, the end
 * of a move restarts it, and the end of the game stops it and reports the result over HTTP. When
 * the countdown runs out, the client either sends a timeout packet for its own side or pings the
 * opponent, logging out if the ping fails.
 */
package com.synerex.tournament.match;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.adapter.ChatAdapter;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.core.ChessCore;
import com.synerex.data.ChatObject;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.layout.Play_Timer;
import com.synerex.popup.ChatPopUp;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.CustomTimer;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root view of the tournament play screen; it receives the board's move and game events through
 * IChessBoard and footer clicks through OnClickListener.
 */
public class TournamentPlayLayout extends RelativeLayout implements
        ChessBoard.IChessBoard, View.OnClickListener {

    /**
     * Kept from the constructor; several widgets and the board cast it to Activity, so it must be
     * an Activity context.
     */
    private Context mContext;

    /**
     * Chosen in setUpUI: 0 keeps the full header and footer budget, 1 is the compact layout with a
     * 20-unit top margin, 2 keeps an 80-unit top but drops the 42-unit row; it also decides
     * whether the extra decoration view is added.
     */
    int screenType;
    /**
     * Pixel offset of the board background from the top of this layout, centred inside the space
     * left once the height budget is met.
     */
    int contentTopMargin;
    /**
     * Board area width in pixels; the board background is contentW * 587 / 480 tall and every
     * board-relative size scales from it.
     */
    int contentW;

    private ChessBoard mChessBoard;
    
    private RelativeLayout contentBg;

    private ChatAdapter chatAdp;
    private ListView chatLV;
    private ChatPopUp chatPopUp;
    /**
     * Final so the ChatAdapter built in setUpUI keeps pointing at the same list for the life of
     * the view.
     */
    private final ArrayList<ChatObject> messList = new ArrayList<ChatObject>();
    private Timer chatTimer;
    private TimerTask chatTask;
    /**
     * Countdown badge over the board; its text is always a whole number of seconds, because
     * cancelTimeLimit parses it back with Integer.parseInt.
     */
    private TextView tvTimeLimit;
    /**
     * Guards the low-time warning toast; it is only ever cleared, so the warning shows at most
     * once per layout.
     */
    private boolean limitFlag = true;
    
    private CustomTimer limitTimer;
    private CustomTimer waitResponseTimer;
    private CustomTimer waitPingTimer;
    private Player redPlayer;
	private Player blackPlayer;
	private TournamentMatchInfo tournamentMatchInfo;
	/**
	 * Set whenever the limit timer is cancelled or has already acted on a timeout, so Runnables
	 * still queued by post() do nothing.
	 */
	private boolean isLimitTimerCancel = false;
	/**
	 * Fixed once in initTournamentMatch and compared against the side to move to tell own turns
	 * from the opponent's.
	 */
	int matchTeam;
	
	/**
	 * Milliseconds of the current turn already used before the running limit timer started; added
	 * to the timer's elapsed time so a paused countdown resumes where it stopped.
	 */
	private long timeResume = 0;
    
    public interface IChessTournamentPlay {
        void onClickBackTournamentPlayLayout();
    }

    /**
     * Builds the screen in a fixed order: setUpUI creates contentBg, contentW and the board,
     * initTournamentMatch then installs the real controller, and only after that can the badge be
     * placed by whose turn it is and the countdown started.
     */
    public TournamentPlayLayout(Context context, TournamentMatchInfo tournamentMatchInfo, IChessTournamentPlay delegate) {

        super(context);
        this.mContext = context;
        this.tournamentMatchInfo = tournamentMatchInfo;
        
        setUpUI();
        initTournamentMatch(tournamentMatchInfo);

        tvTimeLimit = new TextView(mContext);
        // Starts at "120" so cancelTimeLimit reads zero seconds used if it runs before the first
        // tick.
        tvTimeLimit.setText("120");
        tvTimeLimit.setTypeface(Global.tf_miriad);
        tvTimeLimit.setGravity(Gravity.CENTER);
        // Text size and square side scale with the board width, for example contentW 480 gives a
        // 50 px font in a 101 px square.
        tvTimeLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentW * 19 / 180);
        tvTimeLimit.setTextColor(Color.RED);
        tvTimeLimit.setBackgroundColor(Color.argb(100, 255, 255, 255));
        LayoutParams lpTimeLimit = new LayoutParams(contentW * 19 / 90, contentW * 19 / 90);
        lpTimeLimit.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The badge goes low on the board (247/360 of contentW down) when the side to move matches
        // the board's rotation flag, otherwise high (57/360).
        if(mChessBoard.getChessController().isRedTurn() == mChessBoard.isRotate())
            lpTimeLimit.topMargin = contentW * 247 / 360;
        else
            lpTimeLimit.topMargin = contentW * 57 / 360;
        contentBg.addView(tvTimeLimit, lpTimeLimit);
        // Hidden until the countdown drops below 60 seconds.
        tvTimeLimit.setVisibility(View.GONE);
        
        // Only gives the field a value; startLimitTimer cancels this instance and replaces it with
        // a one-second timer.
        limitTimer = new CustomTimer(0, 10000, "Intialize WaitResponse Timer") {
            @Override
            public void onUpdateTimer(Timer timer, long totalTime) {
            }
        };
        
        // Placeholder in the same way; processOpponentSeemDisconnect cancels and replaces it
        // before every use.
        waitResponseTimer = new CustomTimer(0, 1000, "Intialize waitResponse Timer") {
            @Override
            public void onUpdateTimer(Timer timer, long totalTime) {
            }
        };
        // The game starts with this screen, so red's first move is timed from here.
        startLimitTimer();
    }
    
    /**
     * Finds the match by id in ChessCore, picks out the red and black Player records by user id,
     * decides whether the local user plays red or black or only watches, and installs a fresh
     * ChessController on the board, shown from the local side.
     */
    private void initTournamentMatch(TournamentMatchInfo tournamentMatchInfo) {
    	MatchInfo pMatch = ChessCore.FindMatchById(tournamentMatchInfo.getMatchId());
    	
        // Empty Player objects stand in for any side whose user id is missing from the match's
        // player list, so the nickname lookups below have an object to call.
        redPlayer = new Player();
        blackPlayer = new Player();
        int size = pMatch.getAlPlayer().size();
        for(int i=0;i<size;i++){
            Player player = pMatch.getAlPlayer().get(i);
            // Compared with ==, so each user id matches one side at most, red first; an id equal
            // to both the red and black id would fill only redPlayer.
            if(player.getUserId()==tournamentMatchInfo.getRedUserId())
                redPlayer = player;
            else if(player.getUserId()==tournamentMatchInfo.getBlackUserId())
                blackPlayer= player;
        }

       // Spectators keep true here as well, so they see the board from red's side.
       boolean isYouRed = true;
        if(tournamentMatchInfo.getBlackUserId()==ChessCore.GetClientContextIUserID()){
        	isYouRed = false;
        }
        int gameType = ChessController.HUMvsWifi;
        // Spectators (neither red nor black) get a different game type
        if(ChessCore.GetClientContextIUserID() != tournamentMatchInfo.getRedUserId() && ChessCore.GetClientContextIUserID() != tournamentMatchInfo.getBlackUserId()){
        	gameType = ChessController.WifivsWifi;
        }
        // The turn timer's team: 0 plays red, 1 black, 2 only watches.
        matchTeam = gameType == ChessController.WifivsWifi ? 2 : isYouRed ? 0 : 1;
        
        // Each engine player is HUMAN if it is the local user and WIFI otherwise, so a spectator
        // gets two WIFI players.
        com.synerex.chess_engine.Player red = new com.synerex.chess_engine.Player(redPlayer.getNickname(), ChessCore.GetClientContextIUserID()==redPlayer.getUserId()? com.synerex.chess_engine.Player.PlayerType.HUMAN : com.synerex.chess_engine.Player.PlayerType.WIFI);
        com.synerex.chess_engine.Player black = new com.synerex.chess_engine.Player(blackPlayer.getNickname(), ChessCore.GetClientContextIUserID()==blackPlayer.getUserId()? com.synerex.chess_engine.Player.PlayerType.HUMAN : com.synerex.chess_engine.Player.PlayerType.WIFI);

        ChessController chessController = new ChessController(red, black, 7, 7, isYouRed, gameType, ChessCore.NORMAL);
        mChessBoard.setChessController(chessController);
        // Draws the pieces from the local side's point of view, the same flag the controller
        // received.
        mChessBoard.display(isYouRed);
    }

    /**
     * Lays out the whole screen on a 480-unit design grid scaled to screen width: every size is
     * Global.screenWidth * n / 480, so on a 720 px screen a 72-unit button is 108 px wide. It
     * first fits the board area to the height, then adds header, board, header details, score and
     * rank boxes, and the scrolling footer.
     */
    private void setUpUI() {

        contentW = Global.screenWidth;
        contentTopMargin = Global.screenWidth * 80 / 480;

        // Height budget for type 0: header 80, strip 14, row 42 and the ad height. On 480 x 720
        // with a 50 px ad, 720 - 80 - 14 - 42 - 50 = 534 is below 587, so contentW shrinks to 534
        // * 480 / 587 = 436.
        if (Global.screenHeight - Global.screenWidth * 80 / 480 - Global.screenWidth * 14 / 480 - Global.screenWidth * 42 / 480 - Global.adv_height < Global.screenWidth * 587
                / 480) {
            contentW = (Global.screenHeight - Global.screenWidth * 80 / 480 - Global.screenWidth * 14 / 480 - Global.screenWidth * 42 / 480 - Global.adv_height) * 480 / 587;
            screenType = 0;

        }

        // This check runs before the next one and resets contentW to full width, so the type-1
        // check below then fails; in the 436 example, 436 is at least 384 (four fifths of 480) and
        // the layout becomes type 2.
        if (contentW < Global.screenWidth && contentW >= Global.screenWidth * 4 / 5) {

            screenType = 2;
            contentW = Global.screenWidth;
        }

        // Only reached with contentW still shrunk below four fifths, for example 338 on a 480 x
        // 600 screen, which becomes type 1.
        if (contentW < Global.screenWidth * 4 / 5) {
            contentW = Global.screenWidth;
            screenType = 1;
        }

        // Each type recomputes the board width against its own height budget and centres any spare
        // height into contentTopMargin. In the type 2 example, 720 - 80 - 14 - 50 = 576 is not
        // below 547, so the board keeps its full 480 px and an 80-unit top margin.
        switch (screenType) {
            case 0:
                // Type 0 keeps the shrunk width and adds half the leftover height: on 480 x 800
                // with a 50 px ad, (614 - 587) / 2 = 13, giving a top margin of 93.
                contentTopMargin += (Global.screenHeight - Global.screenWidth * 80 / 480 - Global.screenWidth * 14 / 480 - Global.screenWidth * 42 / 480
                        - Global.adv_height - contentW * 587 / 480)
                        / 2;
                break;
            case 1:
                contentTopMargin = Global.screenWidth * 20 / 480;
                // In the 480 x 600 example, 600 - 20 - 14 - 50 = 516 is below 517, so contentW
                // becomes 516 * 480 / 517 = 479 and the centring term (516 - 515) / 2 rounds to 0.
                if (Global.screenHeight - Global.screenWidth * 20 / 480 - Global.screenWidth * 14 / 480 - Global.adv_height < Global.screenWidth * 517 / 480) {
                    contentW = (Global.screenHeight - Global.screenWidth * 20 / 480 - Global.screenWidth * 14 / 480 - Global.adv_height) * 480 / 517;
                    contentTopMargin += (Global.screenHeight - Global.screenWidth * 20 / 480 - Global.screenWidth * 14 / 480 - Global.adv_height - contentW * 517 / 480) / 2;
                }
                break;
            case 2:
                contentTopMargin = Global.screenWidth * 80 / 480;
                if (Global.screenHeight - Global.screenWidth * 80 / 480 - Global.screenWidth * 14 / 480 - Global.adv_height < Global.screenWidth * 547 / 480) {
                    contentW = (Global.screenHeight - Global.screenWidth * 80 / 480 - Global.screenWidth * 14 / 480 - Global.adv_height) * 480 / 547;
                    contentTopMargin += (Global.screenHeight - Global.screenWidth * 80 / 480 - Global.screenWidth * 14 / 480 - Global.adv_height - contentW * 547 / 480) / 2;
                }
                break;
        }

        setBackgroundResource(R.drawable.background);

        // Only layout type 0 gets this extra decoration, anchored 88 units above the bottom edge.
        if (screenType == 0) {
            View laTruc = new View(mContext);
            laTruc.setBackgroundResource(R.drawable.la_truc);
            LayoutParams lpLaTruc = new LayoutParams(Global.screenWidth * 109 / 480, Global.screenWidth * 73 / 480);
            lpLaTruc.leftMargin = Global.screenWidth * 350 / 480;
            lpLaTruc.topMargin = Global.screenHeight - Global.screenWidth * 88 / 480;
            addView(laTruc, lpLaTruc);
        }

        contentBg = new RelativeLayout(mContext);
        // The 40-unit padding at top and bottom leaves room around the board inside a background
        // 587/480 times as tall as it is wide.
        contentBg.setPadding(0, contentW * 40 / 480, 0, contentW * 40 / 480);
        contentBg.setBackgroundResource(R.drawable.board_background);
        LayoutParams lpContentBg = new LayoutParams(contentW, contentW * 587 / 480);
        lpContentBg.topMargin = contentTopMargin;
        lpContentBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(contentBg, lpContentBg);

        // Default controller used only to build the board; initTournamentMatch replaces it with
        // one holding the real players.
        ChessController chessController = new ChessController();

        boolean isGameFinished = false;

        // Initial piece layout, one row of nine files per entry
        int[][] gSetQuanCo = new int[10][];
        gSetQuanCo[0] = new int[] { 4, 6, 3, 2, 1, 2, 3, 6, 4 };
        gSetQuanCo[1] = new int[9];
        int[] pieceRow2 = new int[9];
        pieceRow2[1] = 5;
        pieceRow2[7] = 5;
        gSetQuanCo[2] = pieceRow2;
        int[] pieceRow3 = new int[9];
        pieceRow3[0] = 7;
        pieceRow3[2] = 7;
        pieceRow3[4] = 7;
        pieceRow3[6] = 7;
        pieceRow3[8] = 7;
        gSetQuanCo[3] = pieceRow3;
        gSetQuanCo[4] = new int[9];
        gSetQuanCo[5] = new int[9];
        int[] pieceRow6 = new int[9];
        pieceRow6[0] = 14;
        pieceRow6[2] = 14;
        pieceRow6[4] = 14;
        pieceRow6[6] = 14;
        pieceRow6[8] = 14;
        gSetQuanCo[6] = pieceRow6;
        int[] pieceRow7 = new int[9];
        pieceRow7[1] = 12;
        pieceRow7[7] = 12;
        gSetQuanCo[7] = pieceRow7;
        gSetQuanCo[8] = new int[9];
        gSetQuanCo[9] = new int[] { 11, 13, 10, 9, 8, 9, 10, 13, 11 };


        // Board is 19/20 of contentW wide and 19/18 tall; for contentW 480 that is 456 x 506 px,
        // centred in contentBg.
        mChessBoard = new ChessBoard((Activity)mContext,
                contentW * 19 / 20,contentW * 19 / 18, this,
                gSetQuanCo, chessController, isGameFinished);

        LayoutParams lpChessBoard = new LayoutParams(contentW * 19 / 20, contentW * 19 / 18);
        lpChessBoard.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentBg.addView(mChessBoard, lpChessBoard);

        // Passes every touch straight to the board's own handler.
        mChessBoard.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mChessBoard.onTouch(v, event);
            }
        });

        View thanhTreo = new View(mContext);
        thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
        // Spans the board width plus 50 units on each side and reaches 20 units below
        // contentTopMargin; the left margin centres that extra width on the screen.
        LayoutParams lpThanhTreo = new LayoutParams(contentW + Global.screenWidth * 100 / 480, contentTopMargin + Global.screenWidth * 20 / 480);
        lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpThanhTreo.leftMargin = Global.screenWidth / 2 - contentW / 2 - Global.screenWidth * 50 / 480;
        addView(thanhTreo, lpThanhTreo);

        // Toggles the shared menu drawer that holds the footer; the drawer listener below swaps
        // its up and down arrow images.
        final Button btnMenu = new Button(mContext);
        btnMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.mainAct.getMenuDrawer().toggleMenu();
            }
        });
        btnMenu.setBackgroundDrawable(Utils.getStateButton(mContext,
                R.drawable.up_active, R.drawable.up_normal, 0));
        LayoutParams lpBtnMenu = new LayoutParams(Global.screenWidth * 52 / 480, Global.screenWidth * 42 / 480);
        lpBtnMenu.leftMargin = Global.screenWidth * 418 / 480;
        lpBtnMenu.topMargin = Global.screenHeight - Global.screenWidth * 56 / 480;
        addView(btnMenu, lpBtnMenu);

        RelativeLayout mPlayInfoHeader = new RelativeLayout(mContext);
        mPlayInfoHeader.setBackgroundResource(R.drawable.play_online_time_header);
        mPlayInfoHeader.setPadding(0, 0, 0, 0);
        LayoutParams lpPlayHeader = new LayoutParams(Global.screenWidth * 400 / 480, Global.screenWidth * 60 / 480);
        lpPlayHeader.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mPlayInfoHeader, lpPlayHeader);

        View line = new View(mContext);
        line.setBackgroundColor(Color.rgb(134, 115, 98));
        // A 2 px divider; leftMargin screenWidth / 2 - 1 centres it, for example 359 to 360 on a
        // 720 px screen.
        LayoutParams lpLine = new LayoutParams(2, Global.screenWidth * 60 / 480 - 3);
        lpLine.leftMargin = Global.screenWidth / 2 - 1;
        addView(line, lpLine);

        ImageView redAvatar = new ImageView(mContext);
        redAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
        redAvatar.setPadding(Global.screenWidth * 3 / 480, Global.screenWidth * 3 / 480, Global.screenWidth * 3 / 480, Global.screenWidth * 3 / 480);
        LayoutParams lpRedAvatar = new LayoutParams(Global.screenWidth * 50 / 480, Global.screenWidth * 50 / 480);
        lpRedAvatar.leftMargin = Global.screenWidth * 5 / 480;
        lpRedAvatar.topMargin = Global.screenWidth * 5 / 480;
        mPlayInfoHeader.addView(redAvatar, lpRedAvatar);
        redAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        ImageView blackAvatar = new ImageView(mContext);
        blackAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
        blackAvatar.setPadding(Global.screenWidth * 3 / 480, Global.screenWidth * 3 / 480, Global.screenWidth * 3 / 480, Global.screenWidth * 3 / 480);
        LayoutParams lpBlackAvatar = new LayoutParams(Global.screenWidth * 50 / 480, Global.screenWidth * 50 / 480);
        // Black's avatar, name and clock align to the right edge of the header so they mirror
        // red's on the left.
        lpBlackAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpBlackAvatar.rightMargin = Global.screenWidth * 5 / 480;
        lpBlackAvatar.topMargin = Global.screenWidth * 5 / 480;
        mPlayInfoHeader.addView(blackAvatar, lpBlackAvatar);
        blackAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        TextView tvRedName = new TextView(mContext);
        tvRedName.setTypeface(Global.tf_Roboto);
        tvRedName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.screenWidth * 16 / 480);
        tvRedName.setTextColor(Color.rgb(207, 166, 76));
        tvRedName.setSingleLine();
        tvRedName.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lpTvRedName = new LayoutParams(
                Global.screenWidth * 120 / 480, LayoutParams.WRAP_CONTENT);
        lpTvRedName.leftMargin = Global.screenWidth * 60 / 480;
        lpTvRedName.topMargin = Global.screenWidth * 8 / 480;
        mPlayInfoHeader.addView(tvRedName, lpTvRedName);

        TextView tvBlackName = new TextView(mContext);
        tvBlackName.setTypeface(Global.tf_Roboto);
        tvBlackName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.screenWidth * 16 / 480);
        tvBlackName.setSingleLine();
        tvBlackName.setEllipsize(TextUtils.TruncateAt.END);
        tvBlackName.setTextColor(Color.rgb(207, 166, 76));
        tvBlackName.setGravity(Gravity.RIGHT);
        LayoutParams lpTvBlackName = new LayoutParams(
                Global.screenWidth * 120 / 480, LayoutParams.WRAP_CONTENT);
        lpTvBlackName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpTvBlackName.rightMargin = Global.screenWidth * 60 / 480;
        lpTvBlackName.topMargin = Global.screenWidth * 8 / 480;
        mPlayInfoHeader.addView(tvBlackName, lpTvBlackName);

        TextView tvRedTime = new TextView(mContext);
        tvRedTime.setTypeface(Global.tf_Roboto);
        tvRedTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.screenWidth * 16 / 480);
        tvRedTime.setSingleLine();
        tvRedTime.setTextColor(Color.rgb(225, 205, 144));
        LayoutParams lpTvRedTime = new LayoutParams(
                Global.screenWidth * 120 / 480, LayoutParams.WRAP_CONTENT);
        lpTvRedTime.leftMargin = Global.screenWidth * 60 / 480;
        lpTvRedTime.topMargin = Global.screenWidth * 34 / 480;
        mPlayInfoHeader.addView(tvRedTime, lpTvRedTime);

        TextView tvBlackTime = new TextView(mContext);
        tvBlackTime.setTypeface(Global.tf_Roboto);
        tvBlackTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.screenWidth * 16 / 480);
        tvBlackTime.setSingleLine();
        tvBlackTime.setTextColor(Color.rgb(225, 205, 144));
        tvBlackTime.setGravity(Gravity.RIGHT);
        LayoutParams lpTvBlackTime = new LayoutParams(
                Global.screenWidth * 120 / 480, LayoutParams.WRAP_CONTENT);
        lpTvBlackTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpTvBlackTime.rightMargin = Global.screenWidth * 60 / 480;
        lpTvBlackTime.topMargin = Global.screenWidth * 34 / 480;
        mPlayInfoHeader.addView(tvBlackTime, lpTvBlackTime);

        // Reads the start times and turn from the controller on the board at this point, the
        // default one created above, since initTournamentMatch runs after setUpUI.
        new Play_Timer(tvRedTime, tvBlackTime, mChessBoard.getChessController().getRed_Start_Time(), mChessBoard.getChessController().getBlack_Start_Time(), mChessBoard.getChessController().isRedTurn());

        TextView tvYourScore = new TextView(mContext);
        tvYourScore.setTypeface(Global.tf_Roboto);
        tvYourScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.screenWidth * 18 / 480);
        tvYourScore.setSingleLine();
        tvYourScore.setTextColor(Color.rgb(226, 204, 144));
        tvYourScore.setBackgroundResource(R.drawable.board_score);
        tvYourScore.setGravity(Gravity.CENTER);
        LayoutParams lpTvYourScore = new LayoutParams(Global.screenWidth * 180 / 480, Global.screenWidth * 36 / 480);
        lpTvYourScore.leftMargin = Global.screenWidth * 5 / 480;
        lpTvYourScore.topMargin = Global.screenHeight - Global.screenWidth * 51 / 480;
        addView(tvYourScore, lpTvYourScore);
        // Shows the local user's own score, read from ChessCore, not either match player's score.
        tvYourScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE") + ": " + ChessCore.GetClientContextScore());


        TextView tvYourRank = new TextView(mContext);
        tvYourRank.setPadding(Global.screenWidth * 10 / 480, 0, Global.screenWidth * 10 / 480, 0);
        tvYourRank.setTypeface(Global.tf_Roboto);
        tvYourRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.screenWidth * 18 / 480);
        tvYourRank.setSingleLine();
        tvYourRank.setEllipsize(TextUtils.TruncateAt.END);
        tvYourRank.setTextColor(Color.rgb(226, 204, 144));
        tvYourRank.setBackgroundResource(R.drawable.board_score);
        tvYourRank.setGravity(Gravity.CENTER);
        LayoutParams lpTvYourRank = new LayoutParams(Global.screenWidth * 180 / 480, Global.screenWidth * 36 / 480);
        lpTvYourRank.leftMargin = Global.screenWidth * 200 / 480;
        lpTvYourRank.topMargin = Global.screenHeight - Global.screenWidth * 51 / 480;
        addView(tvYourRank, lpTvYourRank);
        // Text key is offset by one from the level: a score at level 1 looks up
        // "_T_NEWGAME_LEVEL0".
        tvYourRank.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK") + ": " + LanguageController.getValue("_T_NEWGAME_LEVEL" + (ChessCommon.getLevel(ChessCore.GetClientContextScore()) - 1)));

        View thanhTruc = new View(mContext);
        thanhTruc.setBackgroundResource(R.drawable.thanh_truc);
        LayoutParams lpThanhTruc = new LayoutParams(Global.screenWidth, Global.screenWidth * 14 / 480);
        lpThanhTruc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(thanhTruc, lpThanhTruc);

        RelativeLayout footerLayout = new RelativeLayout(mContext);
        footerLayout.setBackgroundResource(R.drawable.footer_bg);
        LayoutParams lpFooterLayout = new LayoutParams(Global.screenWidth, Global.screenWidth * 96 / 480);
        footerLayout.setLayoutParams(lpFooterLayout);

        // Buttons are placed every 90 units from 9 to 549, wider than the 450-unit scroll window,
        // so the last ones need scrolling.
        final HorizontalScrollView scrlFooter = new HorizontalScrollView(mContext);
        LayoutParams lpScrlFooter = new LayoutParams(Global.screenWidth * 450 / 480, Global.screenWidth * 96 / 480);
        footerLayout.addView(scrlFooter, lpScrlFooter);

        RelativeLayout mPlayFooter = new RelativeLayout(mContext);
        LayoutParams lpPlayFooter = new LayoutParams(Global.screenWidth * 450 / 480, Global.screenWidth * 96 / 480);
        scrlFooter.addView(mPlayFooter, lpPlayFooter);

        // The 30-unit strip at the right edge scrolls the footer by 90 units, one button step, on
        // each tap.
        View clickArea = new View(mContext);
        clickArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                scrlFooter.scrollBy(Global.screenWidth * 90 / 480, 0);
            }
        });
        LayoutParams lpClickArea = new LayoutParams(Global.screenWidth * 30 / 480, Global.screenWidth * 96 / 480);
        lpClickArea.leftMargin = Global.screenWidth * 450 / 480;
        footerLayout.addView(clickArea, lpClickArea);

        View arrow = new View(mContext);
        arrow.setBackgroundResource(R.drawable.more_arrow);
        LayoutParams lpArrow = new LayoutParams(Global.screenWidth * 20 / 480, Global.screenWidth * 48 / 480);
        lpArrow.leftMargin = Global.screenWidth * 465 / 480;
        lpArrow.addRule(RelativeLayout.CENTER_VERTICAL);
        footerLayout.addView(arrow, lpArrow);

        // Installs the footer as the app-wide menu drawer's content, sized to the footer's 96-unit
        // height and opened by fullscreen touch.
        Global.mainAct.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        Global.mainAct.getMenuDrawer().setMenuView(footerLayout);
        Global.mainAct.getMenuDrawer().setMenuSize(Global.screenWidth * 96 / 480);
        Global.mainAct.getMenuDrawer().setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // Shows the up arrow while the drawer is closed or closing and the down arrow
                // while it is opening or open.
                switch (newState) {
                    case MenuDrawer.STATE_CLOSED:
                        btnMenu.setBackgroundDrawable(Utils.getStateButton(
                                mContext, R.drawable.up_active, R.drawable.up_normal, 0));
                        break;
                    case MenuDrawer.STATE_CLOSING:
                        btnMenu.setBackgroundDrawable(Utils.getStateButton(
                                mContext, R.drawable.up_active, R.drawable.up_normal, 0));
                        break;
                    case MenuDrawer.STATE_OPENING:
                        btnMenu.setBackgroundDrawable(Utils.getStateButton(
                                mContext, R.drawable.down_active, R.drawable.down_normal,
                                0));
                        break;
                    case MenuDrawer.STATE_OPEN:
                        btnMenu.setBackgroundDrawable(Utils.getStateButton(
                                mContext, R.drawable.down_active, R.drawable.down_normal,
                                0));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });

        Button home = new Button(mContext);
        // Each footer button gets a resource id and this layout as listener, so onClick can tell
        // them apart by id.
        home.setId(R.id.playonline_btn_home);
        home.setBackgroundDrawable(Utils.getStateButton(mContext,
                R.drawable.paper_home_focus, R.drawable.paper_home, 0));
        LayoutParams lpHome = new LayoutParams(Global.screenWidth * 72 / 480, Global.screenWidth * 72 / 480);
        lpHome.leftMargin = Global.screenWidth * 9 / 480;
        mPlayFooter.addView(home, lpHome);
        TextView txtHome = new AutoScaleTextView(mContext, Global.screenWidth * 3 / 72);
        txtHome.setTextColor(Color.rgb(145, 131, 104));
        txtHome.setText(LanguageController.getValue("_T_FOOTER_HOME"));
        txtHome.setTypeface(Global.tf_miriad);
        LayoutParams lpTxtHome = new LayoutParams(Global.screenWidth * 80 / 480, Global.screenWidth * 32 / 480);
        lpTxtHome.leftMargin = Global.screenWidth * 5 / 480;
        lpTxtHome.topMargin = Global.screenWidth * 64 / 480;
        txtHome.setGravity(Gravity.CENTER);
        mPlayFooter.addView(txtHome, lpTxtHome);
        home.setOnClickListener(this);

        Button btnResign = new Button(mContext);
        btnResign.setId(R.id.playonline_btn_resign);
        btnResign.setBackgroundDrawable(Utils.getStateButton(mContext,
                R.drawable.playonline_resign_active, R.drawable.playonline_resign, 0));
        btnResign.setOnClickListener(this);
        LayoutParams lpBtnResign = new LayoutParams(Global.screenWidth * 72 / 480, Global.screenWidth * 72 / 480);
        lpBtnResign.leftMargin = Global.screenWidth * 99 / 480;
        mPlayFooter.addView(btnResign, lpBtnResign);
        TextView txtResign = new AutoScaleTextView(mContext, Global.screenWidth * 3 / 72);
        txtResign.setTextColor(Color.rgb(145, 131, 104));
        txtResign.setText(LanguageController.getValue("_T_FOOTER_RESIGN"));
        txtResign.setTypeface(Global.tf_miriad);
        LayoutParams lpTxtResign = new LayoutParams(Global.screenWidth * 80 / 480, Global.screenWidth * 32 / 480);
        lpTxtResign.leftMargin = Global.screenWidth * 95 / 480;
        lpTxtResign.topMargin = Global.screenWidth * 64 / 480;
        txtResign.setGravity(Gravity.CENTER);
        mPlayFooter.addView(txtResign, lpTxtResign);

        Button btnRematch = new Button(mContext);
        btnRematch.setId(R.id.playonline_btn_rematch);
        btnRematch.setOnClickListener(this);
        btnRematch.setBackgroundDrawable(Utils.getStateButton(mContext,
                R.drawable.playonline_rematch_active, R.drawable.playonline_rematch, 0));
        LayoutParams lpBtnRematch = new LayoutParams(Global.screenWidth * 72 / 480, Global.screenWidth * 72 / 480);
        lpBtnRematch.leftMargin = Global.screenWidth * 189 / 480;
        mPlayFooter.addView(btnRematch, lpBtnRematch);
        TextView txtRematch = new AutoScaleTextView(mContext, Global.screenWidth * 3 / 72);
        txtRematch.setTextColor(Color.rgb(145, 131, 104));
        txtRematch.setText(LanguageController.getValue("_T_FOOTER_REMATCH"));
        txtRematch.setTypeface(Global.tf_miriad);
        LayoutParams lpTxtRematch = new LayoutParams(Global.screenWidth * 80 / 480, Global.screenWidth * 32 / 480);
        lpTxtRematch.leftMargin = Global.screenWidth * 185 / 480;
        lpTxtRematch.topMargin = Global.screenWidth * 64 / 480;
        txtRematch.setGravity(Gravity.CENTER);
        mPlayFooter.addView(txtRematch, lpTxtRematch);

        Button btnChat = new Button(mContext);
        btnChat.setId(R.id.playonline_btn_chat);
        btnChat.setBackgroundDrawable(Utils.getStateButton(mContext,
                R.drawable.paper_talk_focus, R.drawable.paper_talk, 0));
        LayoutParams lpBtnChat = new LayoutParams(Global.screenWidth * 72 / 480, Global.screenWidth * 72 / 480);
        lpBtnChat.leftMargin = Global.screenWidth * 279 / 480;
        mPlayFooter.addView(btnChat, lpBtnChat);
        TextView txtChat = new AutoScaleTextView(mContext, Global.screenWidth * 3 / 72);
        txtChat.setTextColor(Color.rgb(145, 131, 104));
        txtChat.setText(LanguageController.getValue("_T_FOOTER_CHAT"));
        txtChat.setTypeface(Global.tf_miriad);
        LayoutParams lpTxtChat = new LayoutParams(Global.screenWidth * 80 / 480, Global.screenWidth * 32 / 480);
        lpTxtChat.leftMargin = Global.screenWidth * 275 / 480;
        lpTxtChat.topMargin = Global.screenWidth * 64 / 480;
        txtChat.setGravity(Gravity.CENTER);
        mPlayFooter.addView(txtChat, lpTxtChat);
        btnChat.setOnClickListener(this);

        Button save = new Button(mContext);
        save.setId(R.id.playonline_btn_save);
        save.setBackgroundDrawable(Utils.getStateButton(mContext,
                R.drawable.paper_loadsave_focus, R.drawable.paper_loadsave, 0));
        LayoutParams lpSave = new LayoutParams(Global.screenWidth * 72 / 480, Global.screenWidth * 72 / 480);
        lpSave.leftMargin = Global.screenWidth * 369 / 480;
        mPlayFooter.addView(save, lpSave);
        TextView txtSave = new AutoScaleTextView(mContext, Global.screenWidth * 3 / 72);
        txtSave.setTextColor(Color.rgb(145, 131, 104));
        txtSave.setText(LanguageController.getValue("_T_FOOTER_SAVE"));
        txtSave.setTypeface(Global.tf_miriad);
        LayoutParams lpTxtSave = new LayoutParams(Global.screenWidth * 80 / 480, Global.screenWidth * 32 / 480);
        lpTxtSave.leftMargin = Global.screenWidth * 365 / 480;
        lpTxtSave.topMargin = Global.screenWidth * 64 / 480;
        txtSave.setGravity(Gravity.CENTER);
        mPlayFooter.addView(txtSave, lpTxtSave);
        save.setOnClickListener(this);

        Button undo = new Button(mContext);
        undo.setId(R.id.playonline_btn_undo);
        undo.setBackgroundDrawable(Utils.getStateButton(mContext,
                R.drawable.paper_undo_focus, R.drawable.paper_undo, 0));
        LayoutParams lpUndo = new LayoutParams(Global.screenWidth * 72 / 480, Global.screenWidth * 72 / 480);
        lpUndo.leftMargin = Global.screenWidth * 459 / 480;
        mPlayFooter.addView(undo, lpUndo);
        TextView txtBack = new AutoScaleTextView(mContext, Global.screenWidth * 3 / 72);
        txtBack.setTextColor(Color.rgb(145, 131, 104));
        txtBack.setText(LanguageController.getValue("_T_FOOTER_BACK"));
        txtBack.setTypeface(Global.tf_miriad);
        LayoutParams lpTxtBack = new LayoutParams(Global.screenWidth * 80 / 480, Global.screenWidth * 32 / 480);
        lpTxtBack.leftMargin = Global.screenWidth * 455 / 480;
        lpTxtBack.topMargin = Global.screenWidth * 64 / 480;
        txtBack.setGravity(Gravity.CENTER);
        mPlayFooter.addView(txtBack, lpTxtBack);
        undo.setOnClickListener(this);

        Button btnRequestDraw = new Button(mContext);
        btnRequestDraw.setId(R.id.playonline_btn_requestdraw);
        btnRequestDraw.setBackgroundDrawable(Utils.getStateButton(mContext,
                R.drawable.peace_active, R.drawable.peace, 0));
        LayoutParams lpBtnRequestDraw = new LayoutParams(Global.screenWidth * 72 / 480, Global.screenWidth * 72 / 480);
        lpBtnRequestDraw.leftMargin = Global.screenWidth * 549 / 480;
        mPlayFooter.addView(btnRequestDraw, lpBtnRequestDraw);
        TextView txtRequestDraw = new AutoScaleTextView(mContext, Global.screenWidth * 3 / 72);
        txtRequestDraw.setTextColor(Color.rgb(145, 131, 104));
        txtRequestDraw.setText(LanguageController.getValue("_T_FOOTER_REQUEST_DRAW"));
        txtRequestDraw.setTypeface(Global.tf_miriad);
        LayoutParams lpTxtRequestDraw = new LayoutParams(Global.screenWidth * 80 / 480, Global.screenWidth * 32 / 480);
        lpTxtRequestDraw.leftMargin = Global.screenWidth * 545 / 480;
        lpTxtRequestDraw.topMargin = Global.screenWidth * 64 / 480;
        txtRequestDraw.setGravity(Gravity.CENTER);
        mPlayFooter.addView(txtRequestDraw, lpTxtRequestDraw);
        btnRequestDraw.setOnClickListener(this);

        // Chat list is hidden at first, sits just above the bottom buttons and always scrolls to
        // the newest entry.
        chatLV = new ListView(mContext);
        chatLV.setBackgroundResource(R.drawable.bg_notification);
        chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatLV.setCacheColorHint(Color.TRANSPARENT);
        chatLV.setItemsCanFocus(true);
        chatLV.setDivider(null);
        chatLV.setDividerHeight(0);
        chatLV.setVisibility(View.GONE);
        chatLV.setPadding(0, 0, 0, Global.screenWidth * 7 / 480);
        LayoutParams lpChatLV = new LayoutParams(Global.screenWidth * 400 / 480, Global.screenWidth * 50 / 480);
        lpChatLV.topMargin = Global.screenHeight - Global.screenWidth * 57 / 480;
        addView(chatLV, lpChatLV);
        // Rows are 400 units wide and 25 tall, two rows in the 50-unit list.
        chatAdp = new ChatAdapter(mContext, Global.screenWidth * 400 / 480, Global.screenWidth * 25 / 480, messList);
        chatLV.setAdapter(chatAdp);
        new Timer("chat");


    }

    @Override
    public void onStartGame() {

    }


    /**
     * Called by the board for a local move: encodes the source and target squares as JSON, sends
     * them with ChessCore.SendMatchData and returns its result to the board unchanged. A result of
     * 0 counts as sent, which pauses the countdown and clears its carried time.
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
        int ret = ChessCore.SendMatchData(
                0,
        		tournamentMatchInfo.getMatchId(),
                jsMove.toString());

        if (ret==0){
            cancelTimeLimit();
            // Must follow cancelTimeLimit, which stores the time used from the badge; clearing it
            // afterwards makes the next turn start from the full 120 seconds.
            timeResume = 0;
            tvTimeLimit.setVisibility(View.GONE);
        }

        return ret;
    }

    /**
     * Restarts the countdown once a move is done, now for the other side's turn.
     */
    @Override
    public void onFinishMove() {
        startLimitTimer();
    }

    /**
     * Stops the countdown first so a late tick cannot send a timeout after the game has ended,
     * then reports the result.
     */
    @Override
    public void onFinishGame() {
        cancelTimeLimit();
    	saveGameResult();
    }

	@Override
	public void showChessBoardError(int error) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Reports the result in an AsyncTask: a non-cancelable spinner covers the screen while a GET
	 * request carrying the match id and the result runs off the UI thread. The server reply is
	 * logged and shown in a toast; any failure is only printed, and the spinner is dismissed in
	 * both cases.
	 */
	void saveGameResult(){
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, Object>(){

			@Override
			protected void onPreExecute() {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Saving game result...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				
				// The result gives red's and black's points, so "1-0" when red has won.
				String url = "http://games.example/gamecenter/ChineseChess/Tournament/save_game_result.php?MatchId="
						+ tournamentMatchInfo.getMatchId() + "&Result=" + (mChessBoard.getRedWin() ? "1-0" : "0-1");
				HttpClient httpClient = new DefaultHttpClient();
				// Spaces in the built query are escaped as %20 before the request is made.
				HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
				httpGet.getParams().setIntParameter("MatchId", tournamentMatchInfo.getMatchId());

				try {
					
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream is = httpResponse.getEntity().getContent();
					BufferedInputStream bis = new BufferedInputStream(is);

					// Grows from 20 bytes as the body is read one byte at a time until read()
					// returns -1.
					ByteArrayBuffer baf = new ByteArrayBuffer(20);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte)current);
					}
					
					// Decoded with the platform default charset.
					final String txt = new String(baf.toByteArray());
					Log.i("Get Tournament List Layout", "Message: " + txt);
					// Toasts need the UI thread, and doInBackground runs on a worker thread, so
					// the message is posted to this view.
					post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "TournamentPlayLayout: " + txt, Toast.LENGTH_LONG).show();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Runs on the UI thread whether the request succeeded or threw, because
				// doInBackground catches every exception.
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	
	/**
	 * Replaces any running limit timer with a one-second timer whose ticks are posted to the UI
	 * thread. Seconds left are 120 - (elapsed + timeResume) / 1000 with milliseconds and integer
	 * division. For example, timeResume 30000 and elapsed 35000 give 120 - 65 = 55, so the badge
	 * shows "55".
	 */
	private void startLimitTimer(){
        if(limitTimer!=null){
            // Set before cancelling so that ticks already posted by the old timer are ignored.
            isLimitTimerCancel = true;
            limitTimer.cancel();
            limitTimer = null;
        }

        limitTimer = new CustomTimer(0, 1000, "Tournament Play Layout LimitTimer: " + tournamentMatchInfo.getMatchId()) {
            @Override
            public void onUpdateTimer(Timer timer, final long totalTime) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        if(!isLimitTimerCancel){
                            // Under 60 seconds left, the warning toast goes only to the player
                            // whose own turn it is; spectators and a waiting player get no toast.
                            if (limitFlag
                                    && (120 - (totalTime + timeResume) / 1000) < 60) {
                                if ((matchTeam == 0
                                        && mChessBoard.getChessController().isYouRed() && mChessBoard.getChessController().isRedTurn())
                                        || (matchTeam == 1
                                        && !mChessBoard.getChessController().isYouRed() && !mChessBoard.getChessController().isRedTurn()))
                                    Toast.makeText(mContext,
                                            LanguageController.getValue("_T_TIMELEFT"),
                                            Toast.LENGTH_SHORT).show();
                                limitFlag = false;
                            }

                            if ((120 - (totalTime + timeResume) / 1000) < 60)
                                tvTimeLimit.setVisibility(View.VISIBLE);
                            else
                                tvTimeLimit.setVisibility(View.GONE);

                            // Clamps the badge at "0" once time runs out, so it always holds a
                            // number that cancelTimeLimit can parse.
                            if (120 - (totalTime + timeResume) / 1000 >= 0)
                                tvTimeLimit.setText(120
                                        - (totalTime + timeResume) / 1000 + "");
                            else
                                tvTimeLimit.setText("0");

                            if (120 - (totalTime + timeResume) / 1000 < 0) {

                                // The local player ran out of time on their own unfinished turn: a
                                // type 6 packet is sent and, if it was sent, the local side is
                                // marked as losing (red loses for team 0, black for team 1) and
                                // onFinishGame saves the result.
                                if (((matchTeam == 0
                                        && mChessBoard.getChessController().isRedTurn())
                                        || (matchTeam == 1
                                        && !mChessBoard.getChessController().isRedTurn()))
                                        && !mChessBoard.isgGameFinished()) {
                                    try {
                                        JSONObject jobj = new JSONObject();
                                        jobj.put("PACKET_TYPE", 6);

                                        int ret = ChessCore.SendMatchData(0,
                                                tournamentMatchInfo.getMatchId(), jobj
                                                        .toString());

                                        if (ret == 0) {
                                            if (matchTeam == 0)
                                                mChessBoard.setRedWin(false);
                                            else if (matchTeam == 1)
                                                mChessBoard.setRedWin(true);
                                            Toast.makeText(
                                                    mContext,
                                                    ChessCore.GetClientContextNickName()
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
                                    timeResume = 0;
                                    // The timer keeps ticking, but this flag makes every later
                                    // tick a no-op, so the timeout is handled once.
                                    isLimitTimerCancel = true;
                                } else {
                                    // The side to move is not the local player's: for a player
                                    // this means the opponent's turn, and a spectator (team 2)
                                    // always passes this test, so the player on move is checked
                                    // for disconnection.
                                    if (((mChessBoard.getChessController().isRedTurn() && matchTeam != 0) || (!mChessBoard.getChessController().isRedTurn() && matchTeam != 1))) {
                                        processOpponentSeemDisconnect(mChessBoard.getChessController().isRedTurn() ? redPlayer : blackPlayer);
                                    }
                                    isLimitTimerCancel = true;
                                }
                            }
                        }
                    }
                });
            }


        };
        // Cleared only after the new timer object exists, just before it starts, so its own ticks
        // are processed.
        isLimitTimerCancel = false;
        limitTimer.start();
    }

    /**
     * Pauses the countdown and converts the badge's seconds back into time used: a badge reading
     * 55 stores (120 - 55) * 1000 = 65000 ms in timeResume, and the next startLimitTimer resumes
     * from 55.
     */
    public void cancelTimeLimit(){
        if(limitTimer!=null){
            isLimitTimerCancel = true;
            limitTimer.cancel();
            limitTimer = null;
        }
        timeResume = (120-Integer.parseInt(tvTimeLimit.getText().toString()))*1000;
    }

    /**
     * Starts a fresh one-second timer that, once 5000 ms have passed, pings the opponent on move
     * and then stops itself, so the check runs once per call. A toast tells the user right away
     * that the opponent is being waited on. The player argument is only tested for null; whom to
     * ping comes from matchTeam and the turn.
     */
    public void processOpponentSeemDisconnect(final Player player){
        if (player != null) {

            if (waitResponseTimer != null) {
                waitResponseTimer.cancel();
                waitResponseTimer = null;
            }
            waitResponseTimer = new CustomTimer(0, 1000, "Tournament Play Layout WaitResponseTimer: " + tournamentMatchInfo.getMatchId()) {
                @Override
                public void onUpdateTimer(Timer timer, long totalTime) {
                    if (totalTime >= 5000) {
                        // Stays 0 when neither branch applies, as for a spectator, so that case
                        // takes the ping-succeeded path.
                        int ping = 0;
                        
                        if (matchTeam == 0 && !mChessBoard.getChessController().isRedTurn()){
                        	ping = ChessCore.pingUser(blackPlayer.getUserId(), tournamentMatchInfo.getMatchId());
                        } else if(matchTeam == 1 && mChessBoard.getChessController().isRedTurn()){
                        	ping = ChessCore.pingUser(redPlayer.getUserId(), tournamentMatchInfo.getMatchId());
                        }

                        // A zero ping result starts a ten-second follow-up timer; any other value
                        // logs out of ChessCore and lets the main activity handle error 1 on the
                        // UI thread.
                        if (ping == 0) {
                            	waitPingTimer = new CustomTimer(0,10000,"WaitPingTimer") {			
									@Override
									public void onUpdateTimer(Timer timer, long totalTime) {
										post(new Runnable() {
									
											@Override
											public void run() {
												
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
                        // Cancels the timer inside its own callback, so the 5-second check never
                        // repeats.
                        stopWaitResponseTimer();
                    }
                }
            };
            waitResponseTimer.start();
            Toast.makeText(mContext,
                    LanguageController.getValue("_T_NO_TIMEOUT"),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Safe to call repeatedly: it only cancels when a timer exists and then drops the reference.
     */
    public void stopWaitResponseTimer() {
        if (waitResponseTimer != null) {
            waitResponseTimer.cancel();
            waitResponseTimer = null;
        }
    }
    
    /**
     * Applies a move coming from outside this view: the previous move's state on the board is
     * ended before the new one is drawn. Resetting timeResume makes the next countdown start from
     * the full 120 seconds, and the pending disconnect check is stopped.
     */
    public void makeMove(int fromX, int fromY, int toX, int toY){
    	mChessBoard.endLastMove();
    	mChessBoard.makeMove(fromX, fromY, toX, toY);
    	
    	 timeResume = 0;
         stopLimitTimer();
         stopWaitResponseTimer();
         stopWaitPingTimer();
    }

	private void stopWaitPingTimer() {
		
	}

	private void stopLimitTimer() {
		
	}
}
