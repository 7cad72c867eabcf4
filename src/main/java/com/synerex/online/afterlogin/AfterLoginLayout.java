/*
 * Builds the screen shown after an online login as one RelativeLayout whose children are all sized
 * from the width on a 480-unit grid. A ViewFlipper holds a match list and a friend list, and two
 * radio buttons switch between them. The match list is fetched on a worker thread through
 * ChessCore, parsed from JSON into MatchInfo objects grouped by kind, and copied into alMatch on
 * the UI thread. The friend list is refilled into the shared ChessCommon.alFriend. Each search box
 * filters its list into a fresh adapter, and item clicks open an action popup; most button clicks
 * go to an IChessAfterLogin delegate. destroy must be called to stop the timer the constructor
 * starts.
 */
package com.synerex.online.afterlogin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.adapter.FriendListAdapter;
import com.synerex.adapter.MatchListAdapter;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.data.Team;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.popup.FriendActionPopUp;
import com.synerex.popup.MatchActionPopup;
import com.synerex.popup.SharePopUp;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*Layout in which display items after login successfully */
@SuppressLint("NewApi")
public class AfterLoginLayout extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Screen size in pixels. Every child size and margin is width * n / 480, so a 720-pixel width
	 * turns the 64-unit header into 96 pixels; height is used only to place the footer and size
	 * the lists.
	 */
	private int width, height;
	private Context mContext;

	private Button btnHighScore;
	private Button btnProfile;// bottom left corner
	private Button btnChat;// bottom right corner
	private TextView btnLogout; // top left corner
	/*
	 * ******************************* OPTION ACTION
	 * ************************************
	 */
	private Button btnMatchOption; // top right corner (match)
	private Button btnRefresh; // refresh list match
	private Button btnShare; // share popup
	private Button btnFriendOption; // add friends top right corner (friend list)

	private RadioGroup radioGroup; // select radio button (match or friend)

	/*
	 * ********************************** AFTER SELECT RADIO
	 * *****************************
	 */
	private ViewFlipper vfContent; // container afterlogin ->2 item
	/*
	 * ***************************** (MATCH ITEM)
	 * *********************************
	 */

	private ListView matchLV; // listview container match
	private MatchListAdapter matchAdp;
	private IChessMatchPopUp matchDelegate;

	/*
	 * **************************** (FRIEND ITEM)
	 * ********************************
	 */

	private ListView friendLV; // listview container friend
	private FriendListAdapter friendAdp;
	private FriendActionPopUp.IChessFriendPopUp friendDelegate;
	/*
	 * ************************** (CURRENT USER INFORMATION)
	 * *****************************
	 */
	private TextView tvRank;
	private TextView tvScore;
	/**
	 * Replaced with an empty list by updateMatch's worker, filled by processMatchListExResult on
	 * the UI thread, then copied into alMatch.
	 */
	private ArrayList<MatchInfo> tempMatchList;
	private IChessAfterLogin delegate;
	/**
	 * Logs the protocol version every five minutes after a five-minute delay, and keeps running
	 * until destroy cancels it.
	 */
	private Timer serverTimer;
	/**
	 * Per-kind counts from the last parse. processMatchListExResult zeroes them first, and
	 * updateMatch reads them for its summary toast.
	 */
	int numPosture, numCoUp, numAutoMatch, numPublic;
	private RelativeLayout mFriendListLayout;
	private RelativeLayout mMatchListLayout;
	/**
	 * False while a match reload is in flight, so refresh taps during a load are dropped. It is
	 * set true again only at the end of the UI-thread step.
	 */
	private boolean updateMatchFlag = true;
	private boolean updateFriendFlag = true;
	/**
	 * Backing list of the unfiltered match adapter and the source that searchMatch filters. It is
	 * cleared and refilled in place, so adapters built on it see the new contents.
	 */
	private ArrayList<MatchInfo> alMatch = new ArrayList<MatchInfo>();

	/**
	 * Stores the size and delegates, builds the whole view tree (which also starts the first match
	 * load), and then starts the timer. The view is not yet attached to a window while this runs.
	 */
	public AfterLoginLayout(Context context, int width, int height,
			IChessAfterLogin delegate,
			IChessMatchPopUp chessPopUpMatchDelegate,
			FriendActionPopUp.IChessFriendPopUp delegateFriend) {
		super(context);
		this.tempMatchList = new ArrayList<MatchInfo>();
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		this.matchDelegate = chessPopUpMatchDelegate;
		this.friendDelegate = delegateFriend;
		alMatch = new ArrayList<MatchInfo>();
		// Must run after the size fields and context are set, since every layout value derives
		// from them.
		setupUI();
		serverTimer = new Timer("server");
		serverTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Log.i("Chinese Chess Master Version",
						ChessCore.GetProtocolVersion() + "");
			}
		}, 300000, 300000); // period 5 min
	}

	/**
	 * Children draw in the order they are added, so the radio labels lie over the radio group and
	 * the footer buttons over the footer bar. The order of the final steps matters: the radio
	 * listener touches buttons created near the end.
	 */
	private void setupUI() {
		this.setBackgroundResource(R.drawable.foreground);
		View headerBar = new View(mContext);
		headerBar.setBackgroundResource(R.drawable.default_header);
		// The header is 64 units high and the day strip below it is 20, so content starts 84 units
		// down.
		LayoutParams lpheaderBar = new LayoutParams(width, (width * 64) / 480);
		this.addView(headerBar, lpheaderBar);

		View dayView = new View(mContext);
		dayView.setBackgroundResource(R.drawable.day_header);
		LayoutParams layoutParamsDayView = new LayoutParams(width,
				(width * 20) / 480);
		layoutParamsDayView.topMargin = (width * 64) / 480;
		this.addView(dayView, layoutParamsDayView);

		btnLogout = new AutoScaleTextView(mContext, (width * 20) / 480);
		btnLogout.setPadding((width * 10) / 480, 0, (width * 2) / 480, 0);
		btnLogout.setId(R.id.afterlogin_logout);
		btnLogout.setOnClickListener(this);
		btnLogout.setText(LanguageController
				.getValue("_T_ONLINE_LOGOUT"));
		btnLogout.setTypeface(Global.tf_miriad);
		btnLogout.setTextColor(Color.rgb(254, 219, 101));
		btnLogout.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_logout_active, R.drawable.btn_logout, 0));
		LayoutParams lpBtnLogout = new LayoutParams((width * 85) / 480,
				(width * 43) / 480);
		lpBtnLogout.leftMargin = (width * 12) / 480;
		lpBtnLogout.topMargin = (width * 12) / 480;
		btnLogout.setLayoutParams(lpBtnLogout);
		btnLogout.setGravity(Gravity.CENTER);
		this.addView(btnLogout);

		btnMatchOption = new Button(mContext);
		btnMatchOption.setId(R.id.afterlogin_match_option);
		btnMatchOption.setOnClickListener(this);
		btnMatchOption.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_match_active, R.drawable.btn_match, 0));
		LayoutParams lpMatchOption = new LayoutParams((width * 64) / 480,
				(width * 64) / 480);
		// 416 + 64 = 480, so this button sits flush with the right edge. btnFriendOption takes the
		// same spot on the friend tab, and the radio listener shows only one of the two.
		lpMatchOption.leftMargin = (width * 416) / 480;
		this.addView(btnMatchOption, lpMatchOption);

		btnRefresh = new Button(mContext);
		btnRefresh.setId(R.id.afterlogin_btn_refresh);
		btnRefresh.setOnClickListener(this);
		btnRefresh.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_refresh_active, R.drawable.btn_refresh, 0));
		LayoutParams lpBtnRefresh = new LayoutParams((width * 64) / 480,
				(width * 64) / 480);
		lpBtnRefresh.leftMargin = (width * 352) / 480;
		// Sits just left of the match option at 352 and shares its spot with btnShare, which
		// replaces it on the friend tab.
		this.addView(btnRefresh, lpBtnRefresh);

		btnFriendOption = new Button(mContext);
		btnFriendOption.setId(R.id.afterlogin_friend_option);
		btnFriendOption.setOnClickListener(this);
		btnFriendOption
				.setBackgroundDrawable(Utils.getStateButton(mContext,
						R.drawable.btn_add_friend_active,
						R.drawable.btn_add_friend, 0));
		LayoutParams lpFriendOption = new LayoutParams((width * 64) / 480,
				(width * 64) / 480);
		lpFriendOption.leftMargin = (width * 416) / 480;
		this.addView(btnFriendOption, lpFriendOption);

		btnShare = new Button(mContext);
		btnShare.setId(R.id.afterlogin_btn_share);
		btnShare.setOnClickListener(this);
		btnShare.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_share_active, R.drawable.btn_share, 0));
		LayoutParams lpbtnShare = new LayoutParams((width * 64) / 480,
				(width * 64) / 480);
		lpbtnShare.leftMargin = (width * 352) / 480;
		this.addView(btnShare, lpbtnShare);

		/** add content display */
		vfContent = new ViewFlipper(mContext);
		// Starts below the 84-unit header strips and is 148 units shorter than the screen. For
		// width 480 and height 800 this gives 800 - 148 = 652 pixels.
		LayoutParams lpVfContent = new LayoutParams(width, height
				- (width * 148) / 480);
		lpVfContent.topMargin = (width * 84) / 480;
		vfContent.setLayoutParams(lpVfContent);
		this.addView(vfContent, lpVfContent);

		/** add Match ListView display */
		mMatchListLayout = new RelativeLayout(mContext);
		// Child 0 of the flipper; the radio listener relies on this index for the match tab. The
		// friend layout added below becomes child 1.
		vfContent.addView(mMatchListLayout);
		// Add Match Search EditText
		EditText maSearch = new EditText(mContext);
		maSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 25) / 480);
		maSearch.setHint(LanguageController
				.getValue("_T_ONLINE_SEARCH")
				+ "...");
		maSearch.setBackgroundResource(R.drawable.search);
		maSearch.setTextColor(Color.parseColor("#666666"));
		maSearch.setHintTextColor(Color.rgb(180, 180, 180));
		maSearch.setTypeface(Global.tf_miriad);
		maSearch.setSingleLine();
		LayoutParams lpMaSearch = new LayoutParams(width, (width * 68) / 480);
		mMatchListLayout.addView(maSearch, lpMaSearch);
		// Add Match ListView
		matchLV = new ListView(mContext);
		matchLV.setCacheColorHint(Color.TRANSPARENT);
		// 216 = 148 + 68, so the list fills the flipper below the 68-unit search box.
		LayoutParams lpList = new LayoutParams(width, height
				- (width * 216) / 480);
		lpList.topMargin = (width * 68) / 480;
		mMatchListLayout.addView(matchLV, lpList);

		/* action click item in ListView -> show pop UP */
		matchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// matchAdp may be a filtered adapter set by the search box. The position therefore
				// indexes the list currently shown, not necessarily alMatch.
				new MatchActionPopup(mContext, matchAdp
						.getItem(position), (width * 375) / 480,
						(width * 80) / 480, matchDelegate).show();
			}
		});
		matchLV.setDivider(mContext.getResources().getDrawable(
				R.drawable.friend_divider));
		/* add event to EditText When edit value in search Match */
		maSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (matchAdp == null) {
					matchAdp = new MatchListAdapter(mContext, alMatch, width,
							width / 5);
				} else {
					matchAdp.notifyDataSetChanged();
				}
				matchLV.setAdapter(matchAdp);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// searchMatch returns null while alMatch is empty, so typing before any matches
				// load keeps the current adapter.
				ArrayList<MatchInfo> arrMatchs = searchMatch(s);
				if (arrMatchs != null) {
					matchAdp = new MatchListAdapter(mContext, arrMatchs, width,
							width / 5);
					matchLV.setAdapter(matchAdp);
				}
			}
		});

		/** add Friend ListView Display */
		mFriendListLayout = new RelativeLayout(mContext);
		// Child 1 of the flipper, shown when the friend radio button is checked.
		vfContent.addView(mFriendListLayout);
		// add Friend Search EditText
		EditText frSearch = new EditText(mContext);
		frSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 25) / 480);
		frSearch.setHint(LanguageController
				.getValue("_T_ONLINE_SEARCH")
				+ "...");
		frSearch.setBackgroundResource(R.drawable.search);
		frSearch.setTextColor(Color.parseColor("#666666"));
		frSearch.setHintTextColor(Color.rgb(180, 180, 180));
		frSearch.setTypeface(Global.tf_miriad);
		frSearch.setSingleLine();
		LayoutParams lpFrSearch = new LayoutParams(width, (width * 68) / 480);
		mFriendListLayout.addView(frSearch, lpFrSearch);
		// Add Friend ListView
		friendLV = new ListView(mContext);
		friendLV.setCacheColorHint(Color.TRANSPARENT);
		friendLV.setDivider(mContext.getResources().getDrawable(
				R.drawable.friend_divider));

		LayoutParams lpFriendLv = new LayoutParams(width, height
				- (width * 216) / 480);
		lpFriendLv.topMargin = (width * 68) / 480;
		/* action click item in ListView -> show pop UP */
		friendLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// friendAdp may be a filtered adapter, so the friend comes from the list on
				// screen.
				Friend friend = friendAdp.getItem(position);
				new FriendActionPopUp(mContext, friend, (width * 375) / 480,
						(width * 80) / 480, friendDelegate).show();
			}
		});
		mFriendListLayout.addView(friendLV, lpFriendLv);
		/* add event to EditText when edit value in search Friend */
		frSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (friendAdp == null) {
					// Creates the shared list if nothing has filled it yet, so the adapter never
					// wraps null.
					if (ChessCommon.alFriend == null) {
						ChessCommon.alFriend = new ArrayList<Friend>();
					}
					friendAdp = new FriendListAdapter(mContext,
							ChessCommon.alFriend, width, width / 5);
				} else {
					friendAdp.notifyDataSetChanged();
				}
				friendLV.setAdapter(friendAdp);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A null result, from an empty or missing friend list, leaves the current adapter
				// in place.
				ArrayList<Friend> arrFriends = searchFriend(s);
				if (arrFriends != null) {
					friendAdp = new FriendListAdapter(mContext, arrFriends,
							width, width / 5);
					friendLV.setAdapter(friendAdp);
				}
			}
		});

		/**
		 * add radio button Group Match & Friends Match (default is selected)
		 */
		// Layout content of radioGroup (contain R.id.afterlogin_match,
		// R.id.afterlogin_friend)
		radioGroup = new RadioGroup(mContext);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		radioGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams lpRg = new RelativeLayout.LayoutParams(
				(width * 200) / 480, (width * 43) / 480);
		lpRg.leftMargin = (width * 140) / 480;
		lpRg.topMargin = (width * 12) / 480;
		radioGroup.setLayoutParams(lpRg);
		// 200 units wide at x = 140, holding two 100-unit buttons. The labels added later at 140
		// and 240 line up over them.
		this.addView(radioGroup);
		// action radio button match

		RadioButton btnMatch = new RadioButton(mContext);
		btnMatch.setId(R.id.afterlogin_match);
		btnMatch.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_after_focus, R.drawable.btn_after, 1));
		// An empty drawable removes the default radio mark, so only the state background shows.
		btnMatch.setButtonDrawable(new BitmapDrawable());
		// Mirrors the match button around its vertical axis, so its shared background faces the
		// opposite way from the friend button's. The rotation is applied through the
		// NineOldAndroids ViewHelper.
		ViewHelper.setRotationY(btnMatch, 180);
		LinearLayout.LayoutParams lpMatch = new LinearLayout.LayoutParams(
				(width * 100) / 480, (width * 43) / 480);
		radioGroup.addView(btnMatch, lpMatch);

		TextView txtMatch = new AutoScaleTextView(mContext,
				(width * 20) / 480);
		txtMatch.setGravity(Gravity.CENTER);
		txtMatch.setText(LanguageController
				.getValue("_T_ONLINE_MATCHS"));
		txtMatch.setTypeface(Global.tf_miriad);
		txtMatch.setTextColor(Color.rgb(254, 219, 101));
		LayoutParams lpTxtMatch = new LayoutParams(((width * 100) / 480),
				(width * 43) / 480);
		lpTxtMatch.leftMargin = (width * 140) / 480;
		lpTxtMatch.topMargin = (width * 12) / 480;
		addView(txtMatch, lpTxtMatch);
		/* Action radio button Friend */
		RadioButton btnFriend = new RadioButton(mContext);
		btnFriend.setId(R.id.afterlogin_friend);
		btnFriend.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_after_focus, R.drawable.btn_after, 1));
		btnFriend.setButtonDrawable(new BitmapDrawable());
		RelativeLayout.LayoutParams lpFriends = new RelativeLayout.LayoutParams(
				(width * 100) / 480, (width * 43) / 480);
		btnFriend.setLayoutParams(lpFriends);
		radioGroup.addView(btnFriend);

		TextView txtFriend = new AutoScaleTextView(mContext,
				(width * 20) / 480);
		txtFriend.setGravity(Gravity.CENTER);
		txtFriend.setText(LanguageController
				.getValue("_T_ONLINE_FRIENDS"));
		txtFriend.setTypeface(Global.tf_miriad);
		txtFriend.setTextColor(Color.rgb(254, 219, 101));
		LayoutParams lpTxtFriend = new LayoutParams(((width * 100) / 480),
				(width * 43) / 480);
		lpTxtFriend.leftMargin = (width * 240) / 480;
		lpTxtFriend.topMargin = (width * 12) / 480;
		addView(txtFriend, lpTxtFriend);

		// Uses btnHighScore and btnChat, which are created further down. The first check must
		// therefore come after them, which is why btnMatch.setChecked(true) is called late.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id) {
						switch (id) {
						case R.id.afterlogin_match:
							vfContent.setDisplayedChild(0);
							btnMatchOption.setVisibility(View.VISIBLE);
							btnRefresh.setVisibility(View.VISIBLE);
							btnHighScore.setVisibility(View.VISIBLE);
							btnFriendOption.setVisibility(View.GONE);
							btnShare.setVisibility(View.GONE);
							btnChat.setVisibility(View.GONE);
							break;
						case R.id.afterlogin_friend:
							vfContent.setDisplayedChild(1);
							btnMatchOption.setVisibility(View.GONE);
							btnRefresh.setVisibility(View.GONE);
							btnHighScore.setVisibility(View.GONE);
							btnFriendOption.setVisibility(View.VISIBLE);
							btnShare.setVisibility(View.VISIBLE);
							btnChat.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
		/* add Footer */
		View footerBarView = new View(mContext);
		footerBarView.setBackgroundResource(R.drawable.after_login_footer);
		LayoutParams lpFooter = new LayoutParams(width,
				(width * 66) / 480);
		// The footer is 66 units high and pinned to the bottom edge.
		lpFooter.topMargin = height - (width * 66) / 480;
		addView(footerBarView, lpFooter);

		tvRank = new TextView(mContext);
		tvRank.setSingleLine();
		tvRank.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A marquee only scrolls while the view is selected, so this starts scrolling without
		// needing focus.
		tvRank.setSelected(true);
		tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 25) / 480);
		tvRank.setTextColor(Color.rgb(223, 244, 244));
		tvRank.setTypeface(Global.tf_miriad_bold);
		// The rank text key is built by appending getLevel(score) - 1 to the key name. If getLevel
		// returns 3, the lookup is for "_T_NEWGAME_LEVEL2".
		tvRank.setText(LanguageController
				.getValue("_T_WAITOPPONENT_RANK")
				+ ": "
				+ LanguageController.getValue("_T_NEWGAME_LEVEL"
						+ (ChessCommon.getLevel(ChessCore
								.GetClientContextScore()) - 1)));
		LayoutParams lpRank = new LayoutParams((width * 220) / 480,
				(width * 30) / 480);
		lpRank.leftMargin = (width * 130) / 480;
		lpRank.topMargin = height - (width * 65) / 480;
		addView(tvRank, lpRank);

		tvScore = new TextView(mContext);
		tvScore.setSingleLine();
		tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 25) / 480);
		tvScore.setTextColor(Color.rgb(223, 244, 244));
		tvScore.setTypeface(Global.tf_miriad_bold);
		tvScore.setText(LanguageController
				.getValue("_T_WAITOPPONENT_SCORE")
				+ ": " + ChessCore.GetClientContextScore());
		LayoutParams lpScore = new LayoutParams((width * 220) / 480,
				(width * 30) / 480);
		lpScore.leftMargin = (width * 130) / 480;
		lpScore.topMargin = height - (width * 35) / 480;
		addView(tvScore, lpScore);
		// Action buttons Profile, Chat & HighScore
		btnProfile = new Button(mContext);
		btnProfile.setId(R.id.afterlogin_btn_profile);
		btnProfile.setOnClickListener(this);
		btnProfile.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_profile_focus, R.drawable.btn_profile, 0));
		LayoutParams lpProfile = new LayoutParams((width * 120) / 480,
				(width * 66) / 480);
		lpProfile.topMargin = height - (width * 66) / 480;
		addView(btnProfile, lpProfile);
		// Action btnChat
		btnChat = new Button(mContext);
		btnChat.setId(R.id.afterlogin_btn_chat);
		btnChat.setOnClickListener(this);
		btnChat.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_chat_focus, R.drawable.btn_chat, 0));
		LayoutParams lpChat = new LayoutParams((width * 120) / 480,
				(width * 66) / 480);
		// Chat and high score share x = 360; the radio listener shows chat on the friend tab and
		// high score on the match tab.
		lpChat.leftMargin = (width * 360) / 480;
		lpChat.topMargin = height - (width * 66) / 480;
		addView(btnChat, lpChat);

		btnHighScore = new Button(mContext);
		btnHighScore.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_highscore_focus, R.drawable.btn_highscore, 0));
		LayoutParams lpBtnHighScore = new LayoutParams((width * 120) / 480,
				(width * 66) / 480);
		lpBtnHighScore.leftMargin = (width * 360) / 480;
		lpBtnHighScore.topMargin = height - (width * 66) / 480;
		addView(btnHighScore, lpBtnHighScore);
		// Has no id, so it uses its own listener instead of the onClick switch.
		btnHighScore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onClickButtonHighScore();
			}
		});
		// action default radio button match
		btnMatch.setChecked(true);
		// Starts the first load while the view is still being built inside the constructor.
		updateMatch();
		// Tournament button (hidden)
		Button btnTournament = new Button(mContext);
		btnTournament.setVisibility(View.GONE);
		btnTournament.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_back_active, R.drawable.btn_back, 0));
		LayoutParams lpBtnTournament = new LayoutParams((width * 120) / 480,
				(width * 66) / 480);
		// Centers a 120-unit button at half the width minus 60 units. For width 480 that is 240 -
		// 60 = 180.
		lpBtnTournament.leftMargin = (width / 2) - (width * 120) / 960;
		lpBtnTournament.topMargin = height - (width * 66) / 480;
		addView(btnTournament, lpBtnTournament);
		btnTournament.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onClickButtonTournament();
			}
		});

	}

	/**
	 * Reloads friends in a step that a background thread posts to the UI thread. The flag drops
	 * repeated calls until that step resets it. Since the flag is only reset there, a crash before
	 * it leaves updates disabled.
	 */
	public void updateFriend() {
		if (updateFriendFlag) {
			updateFriendFlag = false;
			Runnable run = new Runnable() {

				@Override
				public void run() {
					// Hands the list and adapter work to the UI thread through the view's handler,
					// because the friend adapter reads the shared list there.
					post(new Runnable() {

						@Override
						public void run() {
							// Empties the shared list before ChessCore refills it from its cache.
							ChessCommon.alFriend.clear();
							ChessCore.getFriendInfoArray();
							// Creates and attaches the adapter on the first load if the search box
							// has not already made one.
							if (friendAdp == null) {
								friendAdp = new FriendListAdapter(mContext,
										ChessCommon.alFriend, width, width / 5);
								friendLV.setAdapter(friendAdp);
							}
							friendAdp.notifyDataSetChanged();
							updateFriendFlag = true;
						}
					});
				}
			};
			new Thread(run, "Update Friend List").start();
		}
	}

	/**
	 * Shows a spinner and fetches the raw list with ChessCore.GetMatchListEx on a worker thread.
	 * On the UI thread it then parses the list, copies it into alMatch, attaches a new unfiltered
	 * adapter and toasts a summary. Calls made while the flag is false do nothing.
	 */
	public void updateMatch() {
		if (updateMatchFlag) {
			updateMatchFlag = false;
			// The dialog is created and shown here, so updateMatch must be called on the UI
			// thread.
			final ProgressDialog progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(LanguageController
					.getValue("_T_ONLINE_UPDATINGLISTMATCH")
					+ "...");
			progressDialog.show();
			Runnable run = new Runnable() {

				@Override
				public void run() {
					tempMatchList = new ArrayList<MatchInfo>();
					final String result = ChessCore.GetMatchListEx();
					// Through the activity, not this view: the first load starts in the constructor,
					// and a view's post racing with its attach to the window can be lost.
					Global.mainAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// A null result from ChessCore takes the error branch: the list is
							// emptied and an error toast is shown.
							if (result != null && tempMatchList != null) {
								processMatchListExResult(result, tempMatchList);
								// Refilled in place rather than replaced, so searchMatch and any
								// holder of the list from getAlMatch keep seeing the same object.
								alMatch.clear();
								for (int i = 0; i < tempMatchList.size(); i++) {
									alMatch.add(tempMatchList.get(i));
								}
								// The new adapter replaces any filtered one, so an active search
								// filter is dropped on each reload.
								matchAdp = new MatchListAdapter(mContext,
										alMatch, width, width / 5);
								matchLV.setAdapter(matchAdp);
								// With counts of 2 public, 1 posture, 0 type-2 and 3 auto matches,
								// the toast lists those four numbers, each followed by its label.
								if (numPublic == 0 && numPosture == 0
										&& numAutoMatch == 0) {
									Toast
											.makeText(
													mContext,
													LanguageController
															.getValue("_T_ONLINE_NOMATCH"),
													Toast.LENGTH_SHORT).show();
								} else {
									Toast
											.makeText(
													mContext,
													LanguageController
															.getValue("_T_THERENOW")
															+ " "
															+ numPublic
															+ " "
															+ LanguageController
																	.getValue("_T_PUBMATCH")
															+ ", "
															+ numPosture
															+ " "
															+ LanguageController
																	.getValue("_T_POSMATCH")
															+ ", "
															+ numCoUp
															+ " Cờ Úp"
															+ ", "
															+ numAutoMatch
															+ " "
															+ LanguageController
																	.getValue("_T_AUTOMATCH")
															+ ".",
													Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast
										.makeText(
												mContext,
												LanguageController
														.getValue("_T_ONLINE_ERROR"),
												Toast.LENGTH_SHORT).show();
								alMatch.clear();
								if (matchAdp != null) {
									matchAdp.notifyDataSetChanged();
								}
							}
							// Re-enabled only here, on both branches. An exception before this
							// line leaves reloads blocked.
							updateMatchFlag = true;
						}
					});
				}
			};
			new Thread(run, "Update Match").start();
		}
	}

	/**
	 * Expects a JSON object with a "Matches" array, each entry holding match fields and a
	 * "Players" array. Non-auto-match entries are grouped by getMatchType, read after the metadata
	 * is set: 1 is posture, 2 is its own group and anything else is public. Auto-match entries are
	 * kept only when checkAutoMatchLegal accepts them. matchList receives public, posture, type-2
	 * and then auto entries, in that order.
	 */
	private void processMatchListExResult(String result,
			ArrayList<MatchInfo> matchList) {
		numCoUp = 0;
		numAutoMatch = 0;
		numPosture = 0;
		numPublic = 0;
		ArrayList<MatchInfo> publicMatchs = new ArrayList<MatchInfo>();
		ArrayList<MatchInfo> postureMatchs = new ArrayList<MatchInfo>();
		ArrayList<MatchInfo> autoMatchs = new ArrayList<MatchInfo>();
		ArrayList<MatchInfo> coUpMatchs = new ArrayList<MatchInfo>();
		try {
			JSONObject jsObj = new JSONObject(result);
			JSONArray jsArrayRes = jsObj.getJSONArray("Matches");
			for (int i = 0; i < jsArrayRes.length(); i++) {
				JSONObject jsIndex = jsArrayRes.getJSONObject(i);
				MatchInfo pMatch = new MatchInfo();
				pMatch.setMatchId(jsIndex.getInt("MatchId"));
				pMatch.setMatchName(jsIndex.getString("MatchName"));
				pMatch.setGameId(jsIndex.getInt("GameId"));
				pMatch.setVisibility(jsIndex.getInt("Visibility"));
				pMatch.setMatchState(jsIndex.getInt("State"));
				pMatch.setbMode(jsIndex.getInt("MatchMode"));

				JSONArray jsPlayerList = jsIndex.getJSONArray("Players");

				for (int j = 0; j < jsPlayerList.length(); j++) {
					JSONObject jsPlayer = jsPlayerList.getJSONObject(j);
					Player player = new Player();
					player.setUserId(jsPlayer.getInt("UserId"));
					player.setTeamId(jsPlayer.getInt("TeamId"));
					player.setMatchRole(jsPlayer.getInt("Role"));
					player.setScore(jsPlayer.getInt("Score"));
					player.setPlayerState(jsPlayer.getInt("State"));
					player.setNickname(jsPlayer.getString("Nickname"));
					pMatch.AddAPlayerToList(player);
				}
				// Add 3 team
				pMatch.AddATeamToList(new Team(0, "Red"));
				pMatch.AddATeamToList(new Team(1, "Black"));
				pMatch.AddATeamToList(new Team(2, "Viewer"));

				if (pMatch.getVisibility() != ChessCore.MATCH_VISIBILITY_AUTOMATCH) {
					try {
						// An entry without "Metadata" throws here and is skipped, uncounted, by
						// the empty catch below.
						pMatch.setMetaData(jsIndex.getString("Metadata"));
						if (pMatch.getMatchType() == 1) {
							numPosture++;
							postureMatchs.add(pMatch);
						} else if (pMatch.getMatchType() == 2) {
							numCoUp++;
							if (pMatch.getMatchState() == 0) {
								// State-0 entries are inserted at the front, so they come first
								// but in reverse arrival order. A (state 0), B (state 1), C (state
								// 0) end up as C, A, B.
								coUpMatchs.add(0, pMatch);
							} else {
								coUpMatchs.add(pMatch);
							}

						} else {
							numPublic++;
							if (pMatch.getMatchState() == 0) {
								publicMatchs.add(0, pMatch);
							} else {
								publicMatchs.add(pMatch);
							}
						}
					} catch (JSONException e) {
					}
				} else {
					if (checkAutoMatchLegal(pMatch)) {
						numAutoMatch++;
						autoMatchs.add(pMatch);
					}
				}
			}
			// Appended only after the loop finishes, so an error that reaches the outer catch
			// leaves matchList empty.
			matchList.addAll(publicMatchs);
			matchList.addAll(postureMatchs);
			matchList.addAll(coUpMatchs);
			matchList.addAll(autoMatchs);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Accepts only a match in state 1 with at least one player on team 0 and one on team 1. Null
	 * or any other state gives false. Players on teams 0 and 2 only leave black false, so the
	 * result is false.
	 */
	private boolean checkAutoMatchLegal(MatchInfo pMatch) {
		if (pMatch != null && pMatch.getMatchState() == 1) {
			boolean red = false;
			boolean black = false;
			ArrayList<Player> alPlayer = pMatch.getAlPlayer();
			for (Player player : alPlayer) {
				if (player.getTeamId() == 0) {
					red = true;
				} else if (player.getTeamId() == 1) {
					black = true;
				}
			}
			if (red && black) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.afterlogin_logout:
			delegate.onClickButtonLogOut();
			break;
		case R.id.afterlogin_match_option:
			delegate.onClickAddMatch();
			break;
		case R.id.afterlogin_btn_refresh:
			updateMatch();
			break;
		case R.id.afterlogin_friend_option:
			delegate.onClickAddFriend();
			break;
		case R.id.afterlogin_btn_share:
			new SharePopUp(mContext, (width * 375) / 480, (width * 80) / 480)
					.show();
			break;
		case R.id.afterlogin_btn_profile:
			delegate.onClickButtonProfile();
			break;
		case R.id.afterlogin_btn_chat:
			delegate.onClickButtonMessage();
			break;

		default:
			break;
		}
	}

	/* SEARCH MATCH */
	private ArrayList<MatchInfo> searchMatch(CharSequence s) {
		if (alMatch != null && alMatch.size() > 0) {
			ArrayList<MatchInfo> list;
			list = new ArrayList<MatchInfo>();
			for (MatchInfo matchInfo : alMatch) {
				if (matchInfo.getMatchName().toLowerCase()
						.contains(s.toString().toLowerCase())) {
					list.add(matchInfo);
				} else {
					ArrayList<Player> alPlayer = matchInfo.getAlPlayer();
					for (Player player : alPlayer) {
						if (player.getTeamId() == 0 || player.getTeamId() == 1) {
							if (player.getRealNickName().toLowerCase()
									.contains(s.toString().toLowerCase())) {
								list.add(matchInfo);
								break;
							}
						}
					}
				}

			}
			return list;
		}
		return null;
	}

	/* Search Friend */
	private ArrayList<Friend> searchFriend(CharSequence s) {
		if (ChessCommon.alFriend != null && ChessCommon.alFriend.size() > 0) {
			ArrayList<Friend> list = new ArrayList<Friend>();
			for (Friend friendInfo : ChessCommon.alFriend) {
				if (friendInfo.getFullname().toLowerCase()
						.contains(s.toString().toLowerCase())) {
					list.add(friendInfo);
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Refreshes the client context on a background thread. When the result is 0, it rewrites the
	 * score and rank labels the same way setupUI builds them; any other result leaves them
	 * unchanged.
	 */
	public void updateScore() {
		AsyncTask<Void, Void, Integer> asUpdate = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return ChessCore.UpdateClientContext();
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 0) {
					tvScore.setText(LanguageController
							.getValue("_T_WAITOPPONENT_SCORE")
							+ ": " + ChessCore.GetClientContextScore());
					tvRank.setText(LanguageController
							.getValue("_T_WAITOPPONENT_RANK")
							+ ": "
							+ LanguageController
									.getValue("_T_NEWGAME_LEVEL"
											+ (ChessCommon
													.getLevel(ChessCore
															.GetClientContextScore()) - 1)));
				}
			};
		};
		// From Honeycomb on, execute() runs AsyncTasks one after another on a single thread. The
		// pool executor lets this task run alongside others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asUpdate.execute();
		}
	}

	/**
	 * Stops the timer thread. Nothing else cancels it, so it keeps logging after the screen is
	 * gone unless this is called.
	 */
	public void destroy() {
		serverTimer.cancel();
	}

	/**
	 * Redraws the friend list after a caller changes its data. Does nothing before any adapter
	 * exists.
	 */
	public void refreshFriendAdp() {
		if (friendAdp != null) {
			friendAdp.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live list, not a copy. It is cleared and refilled on every reload.
	 */
	public ArrayList<MatchInfo> getAlMatch() {
		return alMatch;
	}

	/**
	 * Callbacks for the buttons this layout does not handle itself. Each is invoked from a click
	 * listener on the UI thread.
	 */
	public interface IChessAfterLogin {
		void onClickAddMatch();

		void onClickAddFriend();

		void onClickButtonMessage();

		void onClickButtonProfile();

		void onClickButtonLogOut();

		void onClickButtonTournament();

		void onClickButtonHighScore();
	}
}
