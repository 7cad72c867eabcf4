/*
 * Builds the waiting-room screen for one online match in code, as a RelativeLayout with a header,
 * back and start controls, two player cards, a waiting indicator, a chat panel and a player list.
 * Room state comes from ChessCore: updateRoomInfo re-reads the match by id, fills the team 0 and
 * team 1 cards, records this client's role and team, and swaps the spinner for the poster once
 * both teams are present. Chat text goes out as a JSON packet through ChessCore.SendMatchData and
 * is added locally through updateChat, while departures arrive through updatePlayerLeave. Leaving
 * and starting are passed to the IChessWaitOpponent delegate, each guarded by a one-shot flag that
 * the owner re-arms with updateBackFlag or updateStartFlag.
 */
package com.synerex.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.adapter.ChatAdapter;
import com.synerex.adapter.PlayerListAdapter;
import com.synerex.core.ChessCore;
import com.synerex.data.ChatObject;
import com.synerex.data.ChessCommon;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.popup.FriendListPopup;
import com.synerex.popup.FriendListPopup.ChooseFriendDelegate;
import com.synerex.popup.PlayerListActionPopUp;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitOpponentLayout extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	/**
	 * Screen size in pixels from the constructor. Every size and margin below is written in units
	 * of a 480-pixel-wide layout and scaled as width * N / 480, so integer division truncates each
	 * value.
	 */
	private int width, height;
	private ListView mPlayerList;
	/**
	 * Replaced by the copy from ChessCore.GetMatchInfo on every updateRoomInfo call, so it may not
	 * be the object passed to the constructor.
	 */
	private MatchInfo pMatch;
	private String metaData;
	private ImageView ivChuPhong, ivPlayer, ivPoster;
	private TextView tvChuPhong, tvPlayer, btnStart, tvInfo, btnSend,
			tvPlayerRanking, tvPlayerScore, tvMasterRanking, tvMasterScore,
			tvGameMode;
	private EditText edtChat;
	private PlayerListAdapter playerListAdapter;
	private ChatAdapter chatAdp;
	private IChessWaitOpponent delegate;
	/**
	 * Starts at 2 and changes only when updateRoomInfo finds this client's own entry in the player
	 * list. Value 0 shows the start button and allows onStartGame, and -1 is set for a player
	 * outside teams 0 and 1.
	 */
	private int matchRole = 2;
	/**
	 * Starts at 2 and is set only for a player in a role 0 or 1 slot on team 0 or 1. It can also
	 * be overwritten through setMatchTeam.
	 */
	private int matchTeam = 2;
	private ProgressBar progressBar;
	/**
	 * One-shot guards against repeated taps: each is cleared when its button fires and is set true
	 * again only through updateBackFlag or updateStartFlag, apart from the start case for a role
	 * other than 0.
	 */
	private boolean backFlag = true, startFlag = true;
	/**
	 * Held for the owner through getPassword and setPassword. Nothing in this class reads it.
	 */
	private String password = "";

	public WaitOpponentLayout(Context context, int width, int height,
			IChessWaitOpponent delegate, MatchInfo match, String metaData) {
		super(context);
		this.mContext = context;
		this.height = height;
		this.width = width;
		this.delegate = delegate;
		this.pMatch = match;
		this.metaData = metaData;

		// Must run after all the fields above are assigned, because setupUI reads width, height
		// and pMatch and ends by calling updateRoomInfo(pMatch).
		setupUI();
	}

	public TextView getTvInfo() {
		return tvInfo;
	}

	/**
	 * Builds the whole view tree once, from top to bottom. The header is 64 units, the game-mode
	 * strip covers 64 to 124, the team 0 card covers 144 to 284, the spinner or poster fills the
	 * gap from 284 to 374, the team 1 card covers 374 to 514, and the chat and player panel runs
	 * from 540 to the bottom.
	 */
	private void setupUI() {
		this.setBackgroundResource(R.drawable.wait_bg);
		// ******************* Title ***************************
		View layHeader = new View(mContext);
		layHeader.setBackgroundResource(R.drawable.default_header);
		RelativeLayout.LayoutParams lnLayoutParamHeader = new RelativeLayout.LayoutParams(
				width, width * 64 / 480);
		addView(layHeader, lnLayoutParamHeader);

		TextView tvTitle = new AutoScaleTextView(mContext, width / 12);
		tvTitle.setTextColor(Color.rgb(254, 219, 101));
		tvTitle.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setText(LanguageController
				.getValue("_T_ONLINE_WAITINGROOM"));
		tvTitle.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lnLayoutParamTvTitle = new RelativeLayout.LayoutParams(
				width / 2, width * 64 / 480);
		lnLayoutParamTvTitle.leftMargin = width / 4;
		addView(tvTitle, lnLayoutParamTvTitle);

		Button btnBack = new Button(mContext);
		btnBack.setId(R.id.wait_opponent_btn_back);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_back_active, R.drawable.btn_back, 0));
		RelativeLayout.LayoutParams lnLayoutParamBtnBack = new RelativeLayout.LayoutParams(
				width * 64 / 480, width * 64 / 480);
		btnBack.setOnClickListener(this);
		addView(btnBack, lnLayoutParamBtnBack);

		btnStart = new AutoScaleTextView(mContext, width * 32 / 480);
		btnStart.setId(R.id.wait_opponent_btn_start);
		btnStart.setOnClickListener(this);
		btnStart.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.button_active, R.drawable.button_normal, 0));
		btnStart.setText(LanguageController.getValue("_T_COMMON_BTN_PLAY"));

		btnStart.setTextColor(Color.rgb(254, 219, 101));
		btnStart.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnStart.setTypeface(Global.tf_miriad_bold);
		btnStart.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lnLayoutParamBtnStart = new RelativeLayout.LayoutParams(
				width / 5, width * 48 / 480);
		// Right-aligns the button by hand. With width 480 it is 96 wide at left 480 - 96 - 12 =
		// 372, so it ends at 468 with a 12-pixel gap, and its top of 8 centres its 48-unit height
		// in the 64-unit header.
		lnLayoutParamBtnStart.leftMargin = width - width / 5 - width / 40;
		lnLayoutParamBtnStart.topMargin = width * 8 / 480;
		this.addView(btnStart, lnLayoutParamBtnStart);
		// Stays hidden until updateRoomInfo sees matchRole == 0. No code here hides it again.
		btnStart.setVisibility(View.GONE);

		RelativeLayout relayTop = new RelativeLayout(mContext);
		relayTop.setBackgroundResource(R.drawable.wait_vs_bg);
		RelativeLayout.LayoutParams lnLayoutParamRelayTop = new RelativeLayout.LayoutParams(
				width * 440 / 480, width * 140 / 480);

		lnLayoutParamRelayTop.leftMargin = width * 20 / 480;
		// The team 0 card runs from 144 to 284 units, and ivChuPhong, tvChuPhong, tvMasterRanking
		// and tvMasterScore are laid out inside it from the left edge.
		lnLayoutParamRelayTop.topMargin = width * 144 / 480;
		this.addView(relayTop, lnLayoutParamRelayTop);

		ivPoster = new ImageView(mContext);
		ivPoster.setBackgroundResource(R.drawable.vs_wait);
		LayoutParams lnLayoutParamPoster = new RelativeLayout.LayoutParams(
				width * 90 / 480, width * 60 / 480);
		lnLayoutParamPoster.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The poster is 60 units tall at top 299, which centres it in the 284 to 374 gap between
		// the two cards. It is shown instead of the spinner once both teams are filled.
		lnLayoutParamPoster.topMargin = width * 299 / 480;
		this.addView(ivPoster, lnLayoutParamPoster);
		ivPoster.setVisibility(View.GONE);

		RelativeLayout relayRight = new RelativeLayout(mContext);
		relayRight.setBackgroundResource(R.drawable.wait_vs_bg);
		RelativeLayout.LayoutParams lnLayoutParamRelayRight = new RelativeLayout.LayoutParams(
				width * 440 / 480, width * 140 / 480);
		lnLayoutParamRelayRight.leftMargin = width * 20 / 480;
		// The team 1 card mirrors the team 0 card at 374 to 514 units. Its children use
		// ALIGN_PARENT_RIGHT with right margins, so they sit against the right edge.
		lnLayoutParamRelayRight.topMargin = width * 374 / 480;
		this.addView(relayRight, lnLayoutParamRelayRight);

		progressBar = new ProgressBar(mContext);
		progressBar.setBackgroundResource(R.xml.progress);
		LayoutParams lnLayoutParamProgressBar = new RelativeLayout.LayoutParams(
				width * 90 / 480, width * 90 / 480);
		lnLayoutParamProgressBar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The spinner is 90 units tall at top 284, so it fills exactly the gap between the two
		// cards (284 + 90 = 374).
		lnLayoutParamProgressBar.topMargin = width * 284 / 480;
		this.addView(progressBar, lnLayoutParamProgressBar);

		ivChuPhong = new ImageView(mContext);
		ivChuPhong.setBackgroundResource(R.drawable.default_bg_avatar);
		ivChuPhong.setPadding(width * 5 / 480, width * 5 / 480,
				width * 5 / 480, width * 5 / 480);
		RelativeLayout.LayoutParams lnLayoutParamIvMasterAvatar = new RelativeLayout.LayoutParams(
				width * 100 / 480, width * 100 / 480);
		lnLayoutParamIvMasterAvatar.leftMargin = width * 20 / 480;
		lnLayoutParamIvMasterAvatar.topMargin = width * 15 / 480;
		relayTop.addView(ivChuPhong, lnLayoutParamIvMasterAvatar);

		ivPlayer = new ImageView(mContext);
		ivPlayer.setBackgroundResource(R.drawable.default_bg_avatar);

		ivPlayer.setPadding(width * 5 / 480, width * 5 / 480,
				width * 5 / 480, width * 5 / 480);
		RelativeLayout.LayoutParams lnLayoutParamIvPlayerAvatar = new RelativeLayout.LayoutParams(
				width * 100 / 480, width * 100 / 480);
		lnLayoutParamIvPlayerAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lnLayoutParamIvPlayerAvatar.rightMargin = width * 20 / 480;
		lnLayoutParamIvPlayerAvatar.topMargin = width * 15 / 480;
		relayRight.addView(ivPlayer, lnLayoutParamIvPlayerAvatar);

		tvChuPhong = new TextView(mContext);
		tvChuPhong.setSingleLine();
		tvChuPhong.setText(LanguageController
				.getValue("_T_WAITOPPONENT_NICKNAME") + ": ");
		tvChuPhong.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvChuPhong.setTypeface(Global.tf_Roboto);
		tvChuPhong.setEllipsize(TruncateAt.END);
		tvChuPhong.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lnLayoutParamTvMasterNN = new RelativeLayout.LayoutParams(
				width * 250 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
		lnLayoutParamTvMasterNN.leftMargin = width * 140 / 480;
		lnLayoutParamTvMasterNN.topMargin = width * 15 / 480;
		relayTop.addView(tvChuPhong, lnLayoutParamTvMasterNN);

		tvPlayer = new TextView(mContext);
		tvPlayer.setSingleLine();
		tvPlayer.setText(LanguageController
				.getValue("_T_WAITOPPONENT_NICKNAME") + ": ");
		tvPlayer.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvPlayer.setTypeface(Global.tf_Roboto);
		tvPlayer.setEllipsize(TruncateAt.END);
		tvPlayer.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lnLayoutParamPlayerNN = new RelativeLayout.LayoutParams(
				width * 250 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
		lnLayoutParamPlayerNN.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lnLayoutParamPlayerNN.rightMargin = width * 140 / 480;
		lnLayoutParamPlayerNN.topMargin = width * 15 / 480;
		relayRight.addView(tvPlayer, lnLayoutParamPlayerNN);

		tvMasterRanking = new TextView(mContext);
		tvMasterRanking.setSingleLine();
		tvMasterRanking.setTypeface(Global.tf_Roboto);
		tvMasterRanking.setEllipsize(TruncateAt.END);
		tvMasterRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvMasterRanking.setTextColor(Color.BLACK);
		// The level label is looked up by building the key "_T_NEWGAME_LEVEL" plus
		// (getLevel(score) - 1). For example, a getLevel result of 3 looks up "_T_NEWGAME_LEVEL2".
		// At build time it uses this client's own score, and updateRoomInfo replaces it with the
		// team 0 player's score.
		tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")
				+ ": "
				+ LanguageController.getValue("_T_NEWGAME_LEVEL"
						+ (ChessCommon.getLevel(ChessCore
								.GetClientContextScore()) - 1)));
		RelativeLayout.LayoutParams lnLayoutParamTvMasterRanking = new RelativeLayout.LayoutParams(width
				* 250 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
		lnLayoutParamTvMasterRanking.leftMargin = width * 140 / 480;
		lnLayoutParamTvMasterRanking.topMargin = width * 45 / 480;
		relayTop.addView(tvMasterRanking, lnLayoutParamTvMasterRanking);

		tvPlayerRanking = new TextView(mContext);
		tvPlayerRanking.setTypeface(Global.tf_miriad);
		tvPlayerRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvPlayerRanking.setTextColor(Color.BLACK);
		// The team 1 labels start with only their captions. They are filled by updateRoomInfo once
		// a team 1 player with role 0 or 1 is present.
		tvPlayerRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")
				+ ":");
		RelativeLayout.LayoutParams RelLayoutParamTvPlayerRanking = new RelativeLayout.LayoutParams(width
				* 250 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelLayoutParamTvPlayerRanking.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelLayoutParamTvPlayerRanking.rightMargin = width * 140 / 480;
		RelLayoutParamTvPlayerRanking.topMargin = width * 45 / 480;
		relayRight.addView(tvPlayerRanking, RelLayoutParamTvPlayerRanking);

		tvMasterScore = new TextView(mContext);
		tvMasterScore.setTypeface(Global.tf_miriad);
		tvMasterScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvMasterScore.setTextColor(Color.BLACK);
		tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")
				+ ": " + ChessCore.GetClientContextScore());
		RelativeLayout.LayoutParams lnLayoutParamTvMasterScore = new RelativeLayout.LayoutParams(width
				* 250 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
		lnLayoutParamTvMasterScore.leftMargin = width * 140 / 480;
		lnLayoutParamTvMasterScore.topMargin = width * 75 / 480;
		relayTop.addView(tvMasterScore, lnLayoutParamTvMasterScore);

		tvPlayerScore = new TextView(mContext);
		tvPlayerScore.setTypeface(Global.tf_miriad);
		tvPlayerScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvPlayerScore.setTextColor(Color.BLACK);
		tvPlayerScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")
				+ ": ");
		RelativeLayout.LayoutParams RelLayoutParamTvPlayerScore = new RelativeLayout.LayoutParams(width
				* 250 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelLayoutParamTvPlayerScore.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelLayoutParamTvPlayerScore.rightMargin = width * 140 / 480;
		RelLayoutParamTvPlayerScore.topMargin = width * 75 / 480;
		relayRight.addView(tvPlayerScore, RelLayoutParamTvPlayerScore);

		// One hairline Paint (a stroke width of 0 draws one pixel) in mid grey, shared by both
		// anonymous views below that draw border lines.
		Paint p = new Paint();
		p.setStrokeWidth(0);
		p.setColor(Color.rgb(110, 110, 110));
		// Chat area with border lines and a separator between chat and player list
		RelativeLayout relayButtomPart = new RelativeLayout(mContext) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				canvas.drawLine(0, 0, width, 0, p);
				// The divider between chat and player list, at x = 319 units. With width 480 and
				// height 800 it runs from y 0 to 800 - 540 - 50 = 210, which is the top of the
				// footer.
				canvas.drawLine(319 * width / 480, 0, 319 * width / 480, height
						- 540 * width / 480 - 50 * width / 480, p);

				// A horizontal line just above the chat footer. With width 480 and height 800 it
				// sits at y = 800 - 540 - 51 = 209.
				canvas.drawLine(0, height - 540 * width / 480 - 51 * width
						/ 480, 479 * width / 480, height - 540 * width / 480
						- 51 * width / 480, p);

				canvas.drawLine(0, 0, 0, height - 540 * width / 480, p);
				canvas.drawLine(479 * width / 480, 0, 479 * width / 480,
						height - 540 * width / 480, p);
			}
		};
		relayButtomPart.setBackgroundColor(Color.rgb(240, 240, 240));
		RelativeLayout.LayoutParams lnLayoutParamRelayButtomPart = new RelativeLayout.LayoutParams(
				width, height - width * 540 / 480);
		lnLayoutParamRelayButtomPart.topMargin = width * 540 / 480;
		this.addView(relayButtomPart, lnLayoutParamRelayButtomPart);

		ListView chatLV = new ListView(mContext);
		// With ALWAYS_SCROLL the chat list jumps to its last row whenever updateChat notifies the
		// adapter.
		chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatLV.setBackgroundColor(Color.TRANSPARENT);
		chatLV.setCacheColorHint(Color.TRANSPARENT);
		chatLV.setItemsCanFocus(true);
		chatLV.setDivider(null);
		chatLV.setDividerHeight(0);
		RelativeLayout.LayoutParams lnLayoutParamChatLV = new RelativeLayout.LayoutParams(
				width * 320 / 480, height - width * 540 / 480 - width * 52
						/ 480);
		relayButtomPart.addView(chatLV, lnLayoutParamChatLV);

		chatAdp = new ChatAdapter(mContext,
				width * 320 / 480, width * 25 / 480);
		chatLV.setAdapter(chatAdp);

		mPlayerList = new ListView(mContext);
		mPlayerList.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
		mPlayerList.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lnLayoutParamPlayerList = new RelativeLayout.LayoutParams(
				width * 160 / 480, height - width * 540 / 480 - width * 52
						/ 480);
		// The player list starts at x = 320 units, just right of the 319-unit divider, and takes
		// the remaining 160 units.
		lnLayoutParamPlayerList.leftMargin = width * 320 / 480;
		relayButtomPart.addView(mPlayerList, lnLayoutParamPlayerList);

		mPlayerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "rawtypes" })
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// A tap on this client's own row does nothing. Any other row opens the action
				// popup, which receives this layout, the current matchRole and the match id.
				if (ChessCore.GetClientContextIUserID() != playerListAdapter
						.getItem(position).getUserId())
					new PlayerListActionPopUp(mContext,
							playerListAdapter.getItem(position),
							Global.screenWidth * 375 / 480,
							Global.screenWidth * 80 / 480,
							WaitOpponentLayout.this, matchRole, pMatch
									.getMatchId()).show();

			}
		});

		// The footer strip behind the input. It draws only its own left and right borders, because
		// the panel's side lines stop at its top.
		View viewDirect = new View(mContext) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				canvas.drawLine(0, 0, 0, width * 50 / 480, p);
				canvas.drawLine(479 * width / 480, 0, 479 * width / 480, width
						* 50 / 480, p);
			}
		};
		viewDirect.setBackgroundResource(R.drawable.gradient_chat_footer);
		RelativeLayout.LayoutParams lnLayoutParamViewDirect = new RelativeLayout.LayoutParams(
				width, width * 50 / 480);
		// Places the footer flush with the bottom of the panel: panel height minus its own 50
		// units.
		lnLayoutParamViewDirect.topMargin = height - width * 540 / 480 - width
				* 50 / 480;
		relayButtomPart.addView(viewDirect, lnLayoutParamViewDirect);

		edtChat = new EditText(mContext);
		edtChat.setTypeface(Global.tf_miriad);
		edtChat.setTextColor(Color.BLACK);
		edtChat.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		edtChat.setHint(LanguageController.getValue("_T_ONLINE_TYPEMESSAGE")
				+ "...");
		edtChat.setBackgroundResource(R.drawable.chat_input);
		edtChat.setInputType(InputType.TYPE_CLASS_TEXT);
		edtChat.setImeOptions(EditorInfo.IME_ACTION_SEND);
		edtChat.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Send action reuses the send button's click handler, so both paths
				// run the same checks.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					btnSend.performClick();
				}
				// Returning false leaves the editor action unconsumed, so the default IME handling
				// still runs after the click.
				return false;
			}
		});
		RelativeLayout.LayoutParams lnLayoutParamEdTextChat = new RelativeLayout.LayoutParams(
				width * 370 / 480, width * 40 / 480);
		// The input is 40 units tall, placed 45 units above the panel bottom, so it sits 5 units
		// inside the 50-unit footer. The send button uses the same top.
		lnLayoutParamEdTextChat.topMargin = height - width * 540 / 480 - width
				* 45 / 480;
		lnLayoutParamEdTextChat.leftMargin = width * 10 / 480;
		relayButtomPart.addView(edtChat, lnLayoutParamEdTextChat);

		btnSend = new AutoScaleTextView(mContext, width * 20 / 480);
		btnSend.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.send_active, R.drawable.send, 0));
		btnSend.setText(LanguageController.getValue("_T_COMMON_BTN_SEND"));
		btnSend.setTypeface(Global.tf_miriad);
		btnSend.setTextColor(Color.WHITE);
		btnSend.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lnLayoutParamBtnSend = new RelativeLayout.LayoutParams(
				width * 80 / 480,
				width * 40 / 480);
		// The send button spans 390 to 470 units, right of the 10 to 380 unit input, leaving a
		// 10-unit gap on each side.
		lnLayoutParamBtnSend.leftMargin = width * 390 / 480;
		lnLayoutParamBtnSend.topMargin = height - width * 540 / 480 - width
				* 45 / 480;
		relayButtomPart.addView(btnSend, lnLayoutParamBtnSend);
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact empty string is skipped, so text made only of spaces is still
				// sent.
				if (!edtChat.getText().toString().equals("")) {
					try {
						JSONObject jobj = new JSONObject();
						// The chat packet carries the type code 3 and the sender's id and nickname
						// with the text, serialised to a string for SendMatchData on channel 0 of
						// this match.
						jobj.put("PACKET_TYPE", 3);
						jobj.put("ID", ChessCore.GetClientContextIUserID());
						jobj.put("NICKNAME", ChessCore
								.GetClientContextNickName());
						jobj.put("MESSAGE", edtChat.getText().toString());
						int ret = ChessCore.SendMatchData(0,
								pMatch.getMatchId(), jobj.toString());
						// A return of 0 counts as sent, and only then is the message added to the
						// local chat list. Any other value shows a not-sent toast and keeps the
						// list unchanged.
						if (ret == 0) {
							updateChat(ChessCore.GetClientContextIUserID(),
									ChessCore.GetClientContextNickName(), edtChat
											.getText().toString());
						} else {
							Toast.makeText(
									mContext,
									LanguageController
											.getValue("_T_ONLINE_MESSAGENOTSENT")
											+ "!", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The input is cleared after every attempt, including a failed send or a
					// JSONException, so unsent text is not kept.
					edtChat.setText("");
				}
			}

		});

		// Must come after the cards, spinner, poster, start button and player list are created
		// above, because updateRoomInfo writes to all of them.
		updateRoomInfo(pMatch);

		// The game-mode strip always shows the time-limit label. It does not depend on the match.
		tvGameMode = new TextView(mContext);
		tvGameMode.setBackgroundResource(R.drawable.waitroom_setting_bg);
		tvGameMode.setText(LanguageController.getValue("_T_ONLINE_GAMEMODE")
				+ ": "
				+ LanguageController.getValue("_T_TIMELIMIT"));
		tvGameMode.setTypeface(Global.tf_miriad);
		tvGameMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvGameMode.setTextColor(Color.rgb(102, 102, 102));
		tvGameMode.setGravity(Gravity.CENTER_VERTICAL);
		tvGameMode.setPadding(width * 10 / 480, 0, width * 10 / 480, 0);
		RelativeLayout.LayoutParams lnLayoutParamtvGameMode = new RelativeLayout.LayoutParams(
				width, width * 60 / 480);
		// Placed directly under the 64-unit header, so it spans 64 to 124 units, above the team 0
		// card at 144.
		lnLayoutParamtvGameMode.topMargin = width * 64 / 480;
		addView(tvGameMode, lnLayoutParamtvGameMode);
	}

	/**
	 * Appends one row and notifies the adapter, which, with the chat list's transcript mode,
	 * scrolls it to the newest message. It is used both for the local echo after a send and by
	 * callers outside this class.
	 */
	public void updateChat(int iUserId, String nickName, String message) {
		chatAdp.add(new ChatObject(iUserId, nickName, message));
		chatAdp.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the room view from ChessCore's copy of the match. For each player on team 0 or 1 in
	 * role 0 or 1 it fills that team's card; it records this client's role and team; then it
	 * rebuilds the player list and sets the start button and spinner. Players with no friend data
	 * start a background fetch.
	 */
	public void updateRoomInfo(final MatchInfo match) {
		if (match != null) {
			// Only the id of the argument is used, and the players come from
			// ChessCore.GetMatchInfo. A null match leaves the whole screen as it was.
			pMatch = ChessCore.GetMatchInfo(match.getMatchId());
			boolean needUpdateFriendInfo = false;
			boolean red = false, black = false;
			// The team flags record whether any player is on team 0 or team 1, whatever their
			// role. Later players on the same team overwrite the card written by earlier ones.
			for (Player p : pMatch.getAlPlayer()) {
				switch (p.getTeamId()) {
				case 0:
					red = true;
					// Only roles 0 and 1 are drawn on a card. A team 0 player with another role
					// still sets red but leaves the card and matchRole alone.
					if (p.getMatchRole() == 0
							|| p.getMatchRole() == 1) {
						if (p.getUserId() == ChessCore.GetClientContextIUserID()) {
							matchRole = p.getMatchRole();
							matchTeam = p.getTeamId();
						}
						if (p.getFriend() != null) {
							// With friend data, accountType 1 loads the large Facebook profile
							// picture for the id, and any other type loads szAvatar.
							// ChessCommon.getDefaultAvatar(score) is the placeholder until the
							// image arrives.
							UrlImageViewHelper.setUrlDrawable(
									ivChuPhong,
									p.getFriend().getAccountType() == 1 ? "http://graph.facebook.com/"+p.getFriend().getFacebookId()+"/picture?type=large"
											: p.getFriend().getSzAvatar(),
									ChessCommon.getDefaultAvatar(p.getFriend()
											.getScore()));
							tvChuPhong
									.setText(LanguageController
											.getValue("_T_WAITOPPONENT_NICKNAME")
											+ ": " + p.getFriend().getNickname());
							tvMasterScore.setText(LanguageController
									.getValue("_T_WAITOPPONENT_SCORE")
									+ ": "
									+ p.getFriend().getScore());
							tvMasterRanking
									.setText(LanguageController
											.getValue("_T_WAITOPPONENT_RANK")
											+ ": "
											+ LanguageController
													.getValue("_T_NEWGAME_LEVEL"
															+ (ChessCommon
																	.getLevel(p
																			.getFriend()
																			.getScore()) - 1)));
						} else {
							// Without friend data the card uses the fixed av_tapsu image and the
							// name and score carried on the Player itself, and marks the room for
							// a friend-info fetch.
							ivChuPhong.setImageResource(R.drawable.av_tapsu);

							tvChuPhong
									.setText(LanguageController
											.getValue("_T_WAITOPPONENT_NICKNAME")
											+ ": " + p.getNickname());
							tvMasterScore.setText(LanguageController
									.getValue("_T_WAITOPPONENT_SCORE")
									+ ": " + p.getScore());
							tvMasterRanking
									.setText(LanguageController
											.getValue("_T_WAITOPPONENT_RANK")
											+ ": "
											+ LanguageController
													.getValue("_T_NEWGAME_LEVEL"
															+ (ChessCommon
																	.getLevel(p
																			.getScore()) - 1)));
							needUpdateFriendInfo = true;
						}
					}
					break;
				case 1:
					black = true;
					if (p.getMatchRole() == 0
							|| p.getMatchRole() == 1) {
						if (p.getUserId() == ChessCore.GetClientContextIUserID()) {
							matchRole = p.getMatchRole();
							matchTeam = p.getTeamId();
						}
						if (p.getFriend() != null) {
							UrlImageViewHelper.setUrlDrawable(
									ivPlayer,
									p.getFriend().getAccountType() == 1 ? "http://graph.facebook.com/"+p.getFriend().getFacebookId()+"/picture?type=large"
											: p.getFriend().getSzAvatar(),
									ChessCommon.getDefaultAvatar(p.getFriend()
											.getScore()));
							tvPlayer.setText(LanguageController
									.getValue("_T_WAITOPPONENT_NICKNAME")
									+ ": " + p.getFriend().getNickname());
							tvPlayerScore.setText(LanguageController
									.getValue("_T_WAITOPPONENT_SCORE")
									+ ": "
									+ p.getFriend().getScore());
							tvPlayerRanking
									.setText(LanguageController
											.getValue("_T_WAITOPPONENT_RANK")
											+ ": "
											+ LanguageController
													.getValue("_T_NEWGAME_LEVEL"
															+ (ChessCommon
																	.getLevel(p
																			.getFriend()
																			.getScore()) - 1)));
						} else {
							ivPlayer.setImageResource(R.drawable.av_tapsu);

							tvPlayer
									.setText(LanguageController
											.getValue("_T_WAITOPPONENT_NICKNAME")
											+ ": " + p.getNickname());
							tvPlayerScore.setText(LanguageController
									.getValue("_T_WAITOPPONENT_SCORE")
									+ ": " + p.getScore());
							tvPlayerRanking
									.setText(LanguageController
											.getValue("_T_WAITOPPONENT_RANK")
											+ ": "
											+ LanguageController
													.getValue("_T_NEWGAME_LEVEL"
															+ (ChessCommon
																	.getLevel(p
																			.getScore()) - 1)));
							needUpdateFriendInfo = true;
						}
					}
					break;
				// A player on any other team is never drawn on a card. If it is this client,
				// matchRole becomes -1, which hides nothing but blocks the start path in onClick.
				default:
					if (p.getUserId() == ChessCore.GetClientContextIUserID()) {
						matchRole = -1;
					}
					if (p.getFriend() == null)
						needUpdateFriendInfo = true;
					break;
				}
			}
			// A new adapter is built on every call rather than updated in place, so the list
			// always reflects the player list just fetched.
			playerListAdapter = new PlayerListAdapter(mContext, pMatch
					.getAlPlayer(), width * 155 / 480, width * 40 / 480);
			mPlayerList.setAdapter(playerListAdapter);

			// Only shows the button. A later call where matchRole is no longer 0 does not hide it,
			// but onClick still refuses to start.
			if (matchRole == 0) {
				btnStart.setVisibility(View.VISIBLE);
			}

			// The poster appears only when both team 0 and team 1 have at least one player.
			// Otherwise the spinner shows, even if one side has a player with a role outside 0 and
			// 1.
			if (red && black) {
				ivPoster.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			} else {
				ivPoster.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			// The fetch runs on its own named thread so that the ChessCore call is not made on the
			// UI thread. It uses the id of the argument match, which is why that parameter is
			// final.
			if (needUpdateFriendInfo)
				new Thread(new Runnable() {

					@Override
					public void run() {
						ChessCore.UpdateFriendInfoForMatch(match.getMatchId());
					}
				}, "WaitRoom Update FriendInfo").start();
		}

	}

	/**
	 * Handles a player leaving. Role 0 hands control to the delegate with sendPacket false, role 1
	 * clears that team's card, and any role then drops the player, rebuilds the list, may offer an
	 * invite and updates the waiting indicator.
	 */
	public void updatePlayerLeave(Player leavePlayer) {
		switch (leavePlayer.getMatchRole()) {
		case 0:
			// Called with false, unlike the back button's true. The layout still goes on below to
			// remove the player and refresh its views.
			delegate.onClickBackWait(false);
			break;
		case 1:
			switch (leavePlayer.getTeamId()) {
			case 0:
				tvChuPhong.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME")
						+ ": ");
				// The card is reset to caption-only labels and no image, the same state it was
				// built in.
				ivChuPhong.setImageDrawable(null);
				tvMasterRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")
						+ ": ");
				tvMasterScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")
						+ ": ");
				break;
			case 1:
				tvPlayer.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME")
						+ ": ");
				ivPlayer.setImageDrawable(null);
				tvPlayerRanking.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")
						+ ": ");
				tvPlayerScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")
						+ ": ");
				break;
			}
			break;
		default:
			break;
		}
		// Removal happens after the card is cleared and before the adapter is rebuilt, so the new
		// list and showInviteFriend's slot check both see the player gone.
		pMatch.removePlayer(leavePlayer);
		if (playerListAdapter != null)
			playerListAdapter.notifyDataSetChanged();
		playerListAdapter = new PlayerListAdapter(mContext, pMatch
				.getAlPlayer(), width * 135 / 480, width * 40 / 480);
		mPlayerList.setAdapter(playerListAdapter);
		// Checked on every departure, so a private room whose team 1 slot is now empty turns
		// tvPlayer into the invite link.
		showInviteFriend();

		// Any departure from team 0 or 1 brings back the spinner, even if another player still
		// fills that side. Departures from other teams show the poster.
		if (leavePlayer.getTeamId() == 0
				|| leavePlayer.getTeamId() == 1) {
			ivPoster.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			ivPoster.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Implemented by the owner of this layout. onClickBackWait's flag is true from the back button
	 * and false when a role 0 player leaves, and onStartGame receives the current match.
	 */
	public interface IChessWaitOpponent {
		public void onClickBackWait(boolean sendPacket);

		public void onStartGame(MatchInfo match);
	}

	/**
	 * A single handler for the back and start buttons, told apart by the ids set in setupUI. Other
	 * views use their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_opponent_btn_back:
			// After the first back tap, further taps are ignored until the owner calls
			// updateBackFlag(true).
			if (backFlag) {
				backFlag = false;
				delegate.onClickBackWait(true);
			}
			break;
		case R.id.wait_opponent_btn_start:
			// Only the room master may start the match
			if (startFlag) {
				// Cleared before the role check, so a second tap cannot reach onStartGame while
				// the first is pending. A client whose matchRole is not 0 gets the flag back at
				// once.
				startFlag = false;
				if (matchRole == 0) {
					delegate.onStartGame(pMatch);
				} else
					startFlag = true;
			}
			break;
		default:
			break;
		}
	}

	public int getMatchId() {
		return pMatch.getMatchId();
	}

	public int getMatchRole() {
		return matchRole;
	}

	public int getMatchTeam() {
		return matchTeam;
	}

	public void setMatchTeam(int matchTeam) {
		this.matchTeam = matchTeam;
	}

	/**
	 * True if any player on the team has a user id different from the given one, so a slot held
	 * only by that user counts as free. An empty player list gives false.
	 */
	public boolean isSlotOccupied(int iTeamId, int iUserId) {
		for (int i = 0; i < pMatch.getAlPlayer().size(); i++) {
			if (pMatch.getAlPlayer().get(i).getTeamId() == iTeamId
					&& pMatch.getAlPlayer().get(i).getUserId() != iUserId)
				return true;
		}
		return false;
	}

	/**
	 * True if any player at all is on the team, whatever their role.
	 */
	public boolean isSlotOccupied(int iTeamId) {
		for (int i = 0; i < pMatch.getAlPlayer().size(); i++) {
			if (pMatch.getAlPlayer().get(i).getTeamId() == iTeamId)
				return true;
		}
		return false;
	}

	/**
	 * The match, user and reason are not used. Every rejection simply re-runs the invite check for
	 * the team 1 slot.
	 */
	public void handleFriendRejectMatch(MatchInfo match, String szUser,
			String reason) {
		showInviteFriend();
	}

	/**
	 * Acts only when team 1 has nobody and the match is private. It replaces tvPlayer's text with
	 * the invite label, makes that text clickable to open the friend list, and shows a toast each
	 * time it runs.
	 */
	private void showInviteFriend() {
		if (!isSlotOccupied(1)
				&& pMatch.getVisibility() == ChessCore.MATCH_VISIBILITY_PRIVATE) {
			tvPlayer.setText(LanguageController.getValue("_T_ONLINE_CLICKINVITE"));
			// On a tap, a FriendListPopup opens and the chosen friend is screened before any
			// invite dialog appears.
			Utils.clickify(tvPlayer,
					LanguageController.getValue("_T_ONLINE_CLICKINVITE"),
					new OnClickListener() {
						@Override
						public void onClick(View widget) {
							ChooseFriendDelegate delegate = new ChooseFriendDelegate() {

								@Override
								public void chooseFriend(final Friend friend) {
									// Screens the chosen friend: status 0 or 2 shows the
									// not-online toast, 3 shows the busy toast, and a game id
									// different from this client's shows the different-game toast.
									// Only the remaining cases open the message dialog.
									if (friend.getbStatus() == 0
											|| friend.getbStatus() == 2)
										Toast.makeText(
												mContext,
												LanguageController
														.getValue("_T_ONLINE_FRIENDNOTONLINE")
														+ "!",
												Toast.LENGTH_SHORT).show();
									else if (friend.getbStatus() == 3)
										Toast.makeText(mContext,
												LanguageController.getValue("_T_ONLINE_FRIENDBUSY")+ "!",
												Toast.LENGTH_SHORT).show();
									else if (friend.getGameId() != ChessCore.GetClientContextGameID())
										Toast.makeText(mContext,
												LanguageController.getValue("_T_ONLINE_FRIENDDIFFERENTGAME")+ "!",
												Toast.LENGTH_SHORT).show();
									else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												mContext);
										builder.setIcon(R.drawable.ic_launcher);
										builder.setTitle(friend.getNickname());
										builder.setMessage(LanguageController
												.getValue("_T_ONLINE_MESSAGE")
												+ ": ");
										// The invite text is editable and starts as this client's
										// nickname, a space, the localised invite phrase and "!".
										final EditText edtInvite = new EditText(
												mContext);
										edtInvite
												.setText(ChessCore
														.GetClientContextNickName()
														+ " "
														+ LanguageController
																.getValue("_T_ONLINE_INVITEMATCH")
														+ "!");
										builder.setView(edtInvite);

										builder.setPositiveButton(
												LanguageController
														.getValue("_T_COMMON_BTN_OK"),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														// Sends the invite for this match with the fixed
														// short value 1. A return of 0 means sent and clears
														// tvPlayer's text; any other value shows the
														// not-sent toast and keeps the link.
														if (ChessCore
																.RequestInviteFriend(
																		friend.getUserId(),
																		edtInvite
																				.getText()
																				.toString(),
																		pMatch.getMatchId(),
																		(short) 1) == 0) {
															tvPlayer.setText("");
															Toast.makeText(
																	mContext,
																	LanguageController
																			.getValue("_T_ONLINE_INVITEREQUESTSENT")
																			+ "!",
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															Toast.makeText(
																	mContext,
																	LanguageController
																			.getValue("_T_ONLINE_INVITEREQUESTNOTSENT")
																			+ "!",
																	Toast.LENGTH_SHORT)
																	.show();
														}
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
									}
								}
							};
							// The friend list popup is sized to five sixths of the width by the
							// full width, and it gets this layout and the screening delegate
							// above.
							FriendListPopup dialog = new FriendListPopup(
									mContext, WaitOpponentLayout.this, width * 5 / 6,
									width, delegate);
							dialog.show();
						}
					});
			Toast.makeText(mContext,
					LanguageController.getValue("_T_ONLINE_PLEASEINVITEOTHER")+"!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called by the owner to re-arm the back button, which onClick disables after one tap.
	 */
	public void updateBackFlag(boolean backFlag) {
		this.backFlag = backFlag;
	}

	/**
	 * Called by the owner to re-arm the start button, for example after onStartGame. Until then
	 * further start taps are ignored.
	 */
	public void updateStartFlag(boolean startFlag) {
		this.startFlag = startFlag;
	}

	/**
	 * Stored from the constructor or setMetaData and only returned. Nothing in this class reads or
	 * parses it.
	 */
	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	/**
	 * Starts as the empty string, and this class neither sets it from the UI nor checks it.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
