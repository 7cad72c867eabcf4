/*
 * Builds a full-screen popup that shows one friend's profile card and offers to add that friend or
 * send them a message. The constructor stores the sizes, parent view and friend, then calls initUI
 * to create every view once and updateFriendInfo to fill in the text and avatar. initUI lays out a
 * dimmed full-screen backdrop with a centred card of width by height pixels, whose rows are
 * chained to each other through numeric view ids. The two button listeners read the friend field,
 * open AddFriendPopup or SendMessage on the same parent, and then dismiss this popup; show must be
 * called to put it on screen.
 */
package com.synerex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.data.ChessCommon;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class FriendInfoPopup {

	private Context mContext;
	private PopupWindow mPopup;
	private RelativeLayout rlContent;
	private TextView tvTitle, tvStatus, tvNickname, lbEmail, tvEmail,
			tvGender, tvScore, tvRank;
	private ImageView ivAvatar;
	/**
	 * View ids used only as anchors for RelativeLayout BELOW and RIGHT_OF rules. Each row's label
	 * carries the id so the next row can sit below it, so the ids must stay distinct within the
	 * card.
	 */
	private final int TV_TITLE_ID = 1, IV_AVATAR_ID = 2, TV_NICKNAME_ID = 3,
			TV_EMAIL_ID = 4, TV_GENDER_ID = 5, TV_SCORE_ID = 6,
			TV_RANK_ID = 7;

	/**
	 * Card size in pixels. Nearly every margin, font size and column width below is a fraction of
	 * width, and the title and body heights are fractions of height.
	 */
	private int width, height;

	private View parent;
	/**
	 * Friend passed at construction. The button listeners read this field, not the argument of
	 * later updateFriendInfo calls.
	 */
	private Friend friend;

	/**
	 * initUI must run before updateFriendInfo, because updateFriendInfo writes into views that
	 * initUI creates.
	 */
	public FriendInfoPopup(Context context, int width, int height, View parent, Friend friend) {
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.parent = parent;
		this.friend = friend;

		initUI();
		updateFriendInfo(friend);
	}

	private void initUI() {
		RelativeLayout rlPopup = new RelativeLayout(mContext);
		// The backdrop is half-transparent black (alpha 128 of 255) and spans the whole screen;
		// tapping it closes the popup.
		rlPopup.setBackgroundColor(Color.argb(128, 0, 0, 0));
		rlPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});

		mPopup = new PopupWindow(mContext);
		mPopup.setContentView(rlPopup);
		mPopup.setFocusable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		// The window covers the full screen so the dimmed backdrop surrounds the card, while the
		// card's own size comes from width and height.
		mPopup.setWidth(Global.screenWidth);
		mPopup.setHeight(Global.screenHeight);
		mPopup.setAnimationStyle(R.style.Fade);

		rlContent = new RelativeLayout(mContext);
		LayoutParams lpContent = new LayoutParams(width, height);
		lpContent.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlPopup.addView(rlContent, lpContent);

		tvTitle = new TextView(mContext);
		tvTitle.setId(TV_TITLE_ID);
		tvTitle.setBackgroundResource(R.drawable.default_header);

		// The title takes the top eighth of the card and the body the remaining seven eighths
		// below it. With height 400 that is 50 and 350 pixels, and the title font is height/16 =
		// 25 px.
		LayoutParams lpTvTitle = new LayoutParams(width, height / 8);
		lpTvTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(254, 219, 101));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 16);
		rlContent.addView(tvTitle, lpTvTitle);

		RelativeLayout rlBody = new RelativeLayout(mContext);
		rlBody.setBackgroundResource(R.drawable.khung);
		LayoutParams lpBody = new LayoutParams(width, height * 7 / 8);
		lpBody.addRule(RelativeLayout.BELOW, TV_TITLE_ID);
		rlBody.setLayoutParams(lpBody);
		rlContent.addView(rlBody);

		ivAvatar = new ImageView(mContext);
		ivAvatar.setId(IV_AVATAR_ID);
		// The avatar is a width/5 square with width/100 padding, inset width/30 from the body's
		// top-left corner. For width 400 that is 80 px, with 4 px padding and a 13 px inset.
		ivAvatar.setPadding(width / 100, width / 100, width / 100,
				width / 100);
		LayoutParams lpIvAvatar = new LayoutParams(width / 5, width / 5);
		lpIvAvatar.leftMargin = width / 30;
		lpIvAvatar.topMargin = width / 30;
		rlBody.addView(ivAvatar, lpIvAvatar);

		tvStatus = new TextView(mContext);
		tvStatus.setBackgroundResource(R.drawable.bg_status);
		tvStatus.setTypeface(Global.tf_miriad);
		tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		tvStatus.setTextColor(Color.parseColor("#000000"));
		// The status box width is taken from the screen width, not the card width, and its height
		// is capped at a quarter of the screen width; it sits to the right of the avatar.
		LayoutParams lpTvStatus = new LayoutParams(Global.screenWidth * 3 / 6,
				LayoutParams.WRAP_CONTENT);
		tvStatus.setMaxHeight(Global.screenWidth / 4);
		lpTvStatus.addRule(RelativeLayout.RIGHT_OF, IV_AVATAR_ID);
		lpTvStatus.topMargin = width / 30;
		lpTvStatus.leftMargin = width / 30;
		rlBody.addView(tvStatus, lpTvStatus);

		TextView lbNickname = new TextView(mContext);
		lbNickname.setId(TV_NICKNAME_ID);
		lbNickname.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME"));
		lbNickname.setTypeface(Global.tf_miriad_bold);
		lbNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		lbNickname.setTextColor(Color.parseColor("#000000"));
		// Each info row is a bold label width/5 wide and a value column width*7/10 wide placed
		// RIGHT_OF it, and both sit BELOW the previous row's label. With width 400, labels are 80
		// px, values are 280 px and all text is width/18 = 22 px.
		LayoutParams lplbNickname = new LayoutParams(width / 5,
				LayoutParams.WRAP_CONTENT);
		lplbNickname.addRule(RelativeLayout.BELOW, IV_AVATAR_ID);
		lplbNickname.topMargin = width / 30;
		lplbNickname.leftMargin = width / 30;
		rlBody.addView(lbNickname, lplbNickname);

		tvNickname = new TextView(mContext);
		tvNickname.setTypeface(Global.tf_miriad);
		tvNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		tvNickname.setTextColor(Color.parseColor("#000000"));
		LayoutParams lptvNickname = new LayoutParams(width * 7 / 10,
				LayoutParams.WRAP_CONTENT);
		lptvNickname.addRule(RelativeLayout.BELOW, IV_AVATAR_ID);
		lptvNickname.addRule(RelativeLayout.RIGHT_OF, TV_NICKNAME_ID);
		lptvNickname.topMargin = width / 30;
		lptvNickname.leftMargin = width / 30;
		rlBody.addView(tvNickname, lptvNickname);

		// The email label is kept as a field because updateFriendInfo sets its caption by account
		// type; it stays blank until then.
		lbEmail = new TextView(mContext);
		lbEmail.setId(TV_EMAIL_ID);
		lbEmail.setTypeface(Global.tf_miriad_bold);
		lbEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		lbEmail.setTextColor(Color.parseColor("#000000"));
		LayoutParams lplbEmail = new LayoutParams(width / 5,
				LayoutParams.WRAP_CONTENT);
		lplbEmail.addRule(RelativeLayout.BELOW, TV_NICKNAME_ID);
		lplbEmail.topMargin = width / 30;
		lplbEmail.leftMargin = width / 30;
		rlBody.addView(lbEmail, lplbEmail);

		tvEmail = new TextView(mContext);
		tvEmail.setTypeface(Global.tf_miriad);
		tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		tvEmail.setTextColor(Color.parseColor("#000000"));
		LayoutParams lptvEmail = new LayoutParams(width * 7 / 10,
				LayoutParams.WRAP_CONTENT);
		lptvEmail.addRule(RelativeLayout.BELOW, TV_NICKNAME_ID);
		lptvEmail.addRule(RelativeLayout.RIGHT_OF, TV_EMAIL_ID);
		lptvEmail.topMargin = width / 30;
		lptvEmail.leftMargin = width / 30;
		rlBody.addView(tvEmail, lptvEmail);

		TextView lbGender = new TextView(mContext);
		lbGender.setId(TV_GENDER_ID);
		lbGender.setText(LanguageController.getValue("_T_ONLINE_PROFILEGENDER"));
		lbGender.setTypeface(Global.tf_miriad_bold);
		lbGender.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		lbGender.setTextColor(Color.parseColor("#000000"));
		LayoutParams lplbGender = new LayoutParams(width / 5,
				LayoutParams.WRAP_CONTENT);
		lplbGender.addRule(RelativeLayout.BELOW, TV_EMAIL_ID);
		lplbGender.topMargin = width / 30;
		lplbGender.leftMargin = width / 30;
		rlBody.addView(lbGender, lplbGender);

		tvGender = new TextView(mContext);
		tvGender.setTypeface(Global.tf_miriad);
		tvGender.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		tvGender.setTextColor(Color.parseColor("#000000"));
		LayoutParams lptvGender = new LayoutParams(width * 7 / 10,
				LayoutParams.WRAP_CONTENT);
		lptvGender.addRule(RelativeLayout.BELOW, TV_EMAIL_ID);
		lptvGender.addRule(RelativeLayout.RIGHT_OF, TV_GENDER_ID);
		lptvGender.topMargin = width / 30;
		lptvGender.leftMargin = width / 30;
		rlBody.addView(tvGender, lptvGender);

		TextView lbScore = new TextView(mContext);
		lbScore.setId(TV_SCORE_ID);
		lbScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE"));
		lbScore.setTypeface(Global.tf_miriad_bold);
		lbScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		lbScore.setTextColor(Color.parseColor("#000000"));
		LayoutParams lplpScore = new LayoutParams(width / 5,
				LayoutParams.WRAP_CONTENT);
		lplpScore.addRule(RelativeLayout.BELOW, TV_GENDER_ID);
		lplpScore.topMargin = width / 30;
		lplpScore.leftMargin = width / 30;
		rlBody.addView(lbScore, lplpScore);

		tvScore = new TextView(mContext);
		tvScore.setTypeface(Global.tf_miriad);
		tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		tvScore.setTextColor(Color.parseColor("#000000"));
		LayoutParams lptvScore = new LayoutParams(width * 7 / 10,
				LayoutParams.WRAP_CONTENT);
		lptvScore.addRule(RelativeLayout.BELOW, TV_GENDER_ID);
		lptvScore.addRule(RelativeLayout.RIGHT_OF, TV_SCORE_ID);
		lptvScore.topMargin = width / 30;
		lptvScore.leftMargin = width / 30;
		rlBody.addView(tvScore, lptvScore);

		TextView lbRank = new TextView(mContext);
		lbRank.setId(TV_RANK_ID);
		lbRank.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK"));
		lbRank.setTypeface(Global.tf_miriad_bold);
		lbRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		lbRank.setTextColor(Color.parseColor("#000000"));
		LayoutParams lplbRank = new LayoutParams(width / 5,
				LayoutParams.WRAP_CONTENT);
		lplbRank.addRule(RelativeLayout.BELOW, TV_SCORE_ID);
		lplbRank.topMargin = width / 30;
		lplbRank.leftMargin = width / 30;
		rlBody.addView(lbRank, lplbRank);

		tvRank = new TextView(mContext);
		tvRank.setTypeface(Global.tf_miriad);
		tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
		tvRank.setTextColor(Color.parseColor("#000000"));
		LayoutParams lptvRank = new LayoutParams(width * 7 / 10,
				LayoutParams.WRAP_CONTENT);
		lptvRank.addRule(RelativeLayout.BELOW, TV_SCORE_ID);
		lptvRank.addRule(RelativeLayout.RIGHT_OF, TV_RANK_ID);
		lptvRank.topMargin = width / 30;
		lptvRank.leftMargin = width / 30;
		rlBody.addView(tvRank, lptvRank);

		// Buttons are screenWidth/5 wide and screenWidth*48/480 tall, placed that same height
		// below the rank row; AutoScaleTextView receives screenWidth*32/480 as its size argument.
		Button btnAddFriend = new AutoScaleTextView(mContext,Global.screenWidth * 32 / 480);
		btnAddFriend.setGravity(Gravity.CENTER);
		btnAddFriend.setPadding(Global.screenWidth / 100, 0,
				Global.screenWidth / 100, 0);
		btnAddFriend.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.button_active, R.drawable.button_normal, 0));
		btnAddFriend.setText(LanguageController.getValue("_T_ONLINE_ADDFRIEND"));
		LayoutParams lpAddFriend = new LayoutParams(Global.screenWidth / 5,
				Global.screenWidth * 48 / 480);
		lpAddFriend.addRule(RelativeLayout.BELOW, TV_RANK_ID);
		// This left margin centres the button on the card's quarter point. With width 400 and
		// screen width 480 the button is 96 px wide, so the margin is 100 - 48 = 52 and the
		// button's centre lands at 100.
		lpAddFriend.leftMargin = width / 4 - Global.screenWidth / 10;
		lpAddFriend.topMargin = Global.screenWidth * 48 / 480;
		rlBody.addView(btnAddFriend, lpAddFriend);
		btnAddFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null friend, or an account type other than 0 or 1, no AddFriendPopup
				// opens, but this popup is still dismissed below.
				if (friend != null) {
					// account type 0 is a normal account, 1 a Facebook account
					switch (friend.getAccountType()) {
					case 0:
						(new AddFriendPopup(mContext, Global.screenWidth,
								Global.screenHeight, parent, 0))
								.show(friend.getEmail());
						break;
					case 1:
						(new AddFriendPopup(mContext, Global.screenWidth,
								Global.screenHeight, parent, 1))
								.show(friend.getFacebookId());
						break;
					}
				}
				mPopup.dismiss();
			}
		});

		Button btnSendMessage = new AutoScaleTextView(mContext,Global.screenWidth * 32 / 480);
		btnSendMessage.setPadding(Global.screenWidth / 100, 0,
				Global.screenWidth / 100, 0);
		btnSendMessage.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.button_active, R.drawable.button_normal, 0));
		btnSendMessage.setGravity(Gravity.CENTER);
		btnSendMessage
				.setText(LanguageController.getValue("_T_ONLINE_SENDMESSAGE"));
		LayoutParams lpSendMessage = new LayoutParams(Global.screenWidth / 5,
				Global.screenWidth * 48 / 480);
		lpSendMessage.addRule(RelativeLayout.BELOW, TV_RANK_ID);
		// The same centring is applied at the three-quarter point: width 400 and screen width 480
		// give a margin of 300 - 48 = 252, so the two buttons sit symmetrically about the card's
		// centre.
		lpSendMessage.leftMargin = width / 2 + width / 4 - Global.screenWidth
				/ 10;
		lpSendMessage.topMargin = Global.screenWidth * 48 / 480;
		rlBody.addView(btnSendMessage, lpSendMessage);
		btnSendMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message target is always the email, whatever the account type.
				if (friend != null) {
					(new SendMessage(mContext, Global.screenWidth,
							Global.screenHeight, parent)).show(friend
							.getEmail());
				}
				mPopup.dismiss();
			}
		});
	}

	/**
	 * Fills every view from the given friend; a null friend leaves all views unchanged. The name,
	 * nickname and gender getters must not return null here, because methods are called on their
	 * results.
	 */
	public void updateFriendInfo(Friend friend) {
		if (friend != null) {
			// The title falls back from full name to nickname to email, taking the first one that
			// is not empty.
			if (!friend.getFullname().equalsIgnoreCase("")) {
				tvTitle.setText(friend.getFullname());
			} else {
				if (!friend.getNickname().equalsIgnoreCase("")) {
					tvTitle.setText(friend.getNickname());
				} else {
					tvTitle.setText(friend.getEmail());
				}
			}

			// Account type 1 loads the Facebook profile picture by id; other types use the stored
			// avatar URL. In both cases the score-based default avatar is passed as the
			// placeholder image.
			if(friend.getAccountType() == 1){
				UrlImageViewHelper.setUrlDrawable(ivAvatar, "http://graph.facebook.com/"
								+ friend.getFacebookId() + "/picture?type=large",ChessCommon.getDefaultAvatar(friend.getScore()));
			}
			else{
				UrlImageViewHelper.setUrlDrawable(ivAvatar, friend.getSzAvatar(),ChessCommon.getDefaultAvatar(friend.getScore()));
			}
			tvStatus.setText(friend.getSzStatus());
			tvNickname.setText(friend.getNickname());
			// The value here and the caption set below both switch on account type: type 1 shows
			// the Facebook ID, and every other type shows the email.
			tvEmail.setText(friend.getAccountType() == 1 ? friend.getFacebookId() : friend.getEmail());
			// Only a case-insensitive "Female" selects the female text; any other value, including
			// an empty one, shows male.
			if (friend.getGender().equalsIgnoreCase("Female")) {
				tvGender.setText(LanguageController.getValue("_T_ONLINE_PROFILEFEMALE"));
			} else {
				tvGender.setText(LanguageController.getValue("_T_ONLINE_PROFILEMALE"));
			}
			tvScore.setText(friend.getScore() + "");
			// The rank text comes from a language key built from the level minus one; if
			// ChessCommon.getLevel returns 3, the key is _T_NEWGAME_LEVEL2.
			tvRank.setText(LanguageController
					.getValue("_T_NEWGAME_LEVEL"
							+ (ChessCommon.getLevel(friend.getScore()) - 1)));
			switch (friend.getAccountType()) {
			case 0:
				lbEmail.setText("Email");
				break;
			case 1:
				lbEmail.setText("Facebook ID");
				break;
			default:
				lbEmail.setText("Email");
				break;
			}
		}
	}

	/**
	 * Shows the full-screen window centred over the parent's window; parent must already be
	 * attached to a window.
	 */
	public void show() {
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
