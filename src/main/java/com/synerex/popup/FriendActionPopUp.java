/*
 * Presents a titled dialog of four actions for a single friend: invite to play, send a message,
 * view info and unfriend. The invite, message and unfriend rows report the choice to the
 * IChessFriendPopUp delegate and then close the dialog, while view info opens a FriendInfoPopup
 * itself. Every vertical size is a multiple of the row height passed in, and each row is as wide
 * as the width passed in. The constructor removes the title bar before setupUI sets the content
 * view, the order Dialog requires.
 */
package com.synerex.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;

public class FriendActionPopUp extends Dialog {
	
	/**
	 * The delegate must not be null, because three click handlers call it without a check. Height
	 * is the height of one row, not of the whole dialog.
	 */
	public FriendActionPopUp(Context context, Friend friend, int Width, int Height, IChessFriendPopUp delegate){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		this.width = Width;
		this.height = Height;
		this.friend = friend;
		this.delegate = delegate;
		setupUI();
	}
	
	/**
	 * Each callback receives the same Friend that was passed to the constructor.
	 */
	public interface IChessFriendPopUp {		
		void onClickButtonFindMatch(Friend friend);
		void onClickButtonSendMessage(Friend friend);
		void onClickButtonInvitePlay(Friend friend);
		void onClickButtonDeleteFriend(Friend friend);
	}
	
	private IChessFriendPopUp delegate;

	private Context mContext;
	private RelativeLayout mContentPopup;
	private int width, height;	
	private Friend friend;

	private void setupUI() {
		if (mContentPopup == null) {
			final Paint p = new Paint();
			p.setColor(Color.rgb(223, 223, 223));
			// onDraw draws separators at y = 2h, 3h, 4h and 5h, the lower edges of rows 1 to 4.
			// For h = 80 they fall at 160, 240, 320 and 400.
			mContentPopup = new RelativeLayout(mContext) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					for (int i = 2; i < 6; i++) {
						canvas.drawLine(0, height * i, width, height * i, p);
					}

				};
			};
			LayoutParams lpVs = new LayoutParams(width, height * 4);
			mContentPopup.setLayoutParams(lpVs);
			mContentPopup.setBackgroundColor(Color.rgb(247, 247, 247));

			TextView title = new TextView(mContext);
			title.setBackgroundResource(R.drawable.default_header);
			title.setText(LanguageController.getValue("_T_ONLINE_WHATDOYOUWANT"));
			// The title fills row 0, and its text is a third of the row height, so h = 80 gives
			// 26px after integer division.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
			title.setTextColor(Color.rgb(240, 240, 240));
			title.setTypeface(Global.tf_miriad_bold);
			LayoutParams lpTitle = new LayoutParams(width, height);
			title.setLayoutParams(lpTitle);
			title.setGravity(Gravity.CENTER);
			mContentPopup.addView(title);

			TextView btnInvite = new AutoScaleTextView(mContext, height/3);
			btnInvite.setBackgroundResource(R.drawable.bg_state_selector);
			btnInvite.setText(LanguageController.getValue("_T_ONLINE_INVITEPLAY"));
			// The left padding of 3h/2 clears the icon, which spans h/4 to 5h/4. With h = 80 the
			// icon covers 20 to 100 and the label starts at 120.
			btnInvite.setPadding(height * 3 / 2, 0, 0, 0);
			btnInvite.setTypeface(Global.tf_miriad);
			btnInvite.setTextColor(Color.rgb(100, 100, 100));
			LayoutParams lpInvite = new LayoutParams(width, height);
			// Row n is placed by a top margin of n times height, and the invite row is row 1.
			lpInvite.topMargin = height;
			btnInvite.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnInvite, lpInvite);
              btnInvite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {				
					delegate.onClickButtonInvitePlay(friend);
					// The delegate runs first, then the dialog closes.
					dismiss();
				}
			});

			View iconInvite = new View(mContext);
			iconInvite.setBackgroundResource(R.drawable.friend_popup_invite_play);
			LayoutParams lpIconInvite = new LayoutParams(height, height);
			lpIconInvite.leftMargin = height / 4;
			lpIconInvite.topMargin = height;
			mContentPopup.addView(iconInvite, lpIconInvite);

			TextView btnSendMessage = new AutoScaleTextView(mContext, height/3);
			btnSendMessage.setBackgroundResource(R.drawable.bg_state_selector);
			btnSendMessage.setText(LanguageController.getValue("_T_ONLINE_SENDMESSAGE"));
			btnSendMessage.setPadding(height * 3 / 2, 0, 0, 0);
			btnSendMessage.setTypeface(Global.tf_miriad);
			btnSendMessage.setTextColor(Color.rgb(100, 100, 100));
			LayoutParams lpSendMessage = new LayoutParams(width, height);
			lpSendMessage.topMargin = height * 2;
			btnSendMessage.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnSendMessage, lpSendMessage);
			btnSendMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.onClickButtonSendMessage(friend);
					dismiss();					
				}
			});

			View iconSendMessage = new View(mContext);
			iconSendMessage.setBackgroundResource(R.drawable.friend_popup_message);
			LayoutParams lpIconSendMessage = new LayoutParams(height, height);
			lpIconSendMessage.leftMargin = height / 4;
			lpIconSendMessage.topMargin = height * 2;
			mContentPopup.addView(iconSendMessage, lpIconSendMessage);

			TextView btnViewInfo = new AutoScaleTextView(mContext, height/3);
			btnViewInfo.setBackgroundResource(R.drawable.bg_state_selector);
			btnViewInfo.setText(LanguageController.getValue("_T_ONLINE_VIEWINFO"));
			btnViewInfo.setTextColor(Color.rgb(100, 100, 100));
			btnViewInfo.setPadding(height * 3 / 2, 0, 0, 0);
			btnViewInfo.setTypeface(Global.tf_miriad);
			LayoutParams lpViewInfo = new LayoutParams(width, height);
			lpViewInfo.topMargin = height * 3;
			btnViewInfo.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnViewInfo, lpViewInfo);
			btnViewInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The info popup is 5/6 of the screen width wide and 540/480 of it tall, so a
					// 480px screen gives 400x540. It is attached to the main activity's content
					// view.
					new FriendInfoPopup(mContext, Global.screenWidth*5/6,Global.screenWidth*540/480,Global.mainAct.getVfContent(),friend).show();
					
					dismiss();
				}
			});

			View iconViewInfo = new View(mContext);
			iconViewInfo.setBackgroundResource(R.drawable.friend_popup_view_info);
			LayoutParams lpIconViewInfo = new LayoutParams(height, height);
			lpIconViewInfo.leftMargin = height / 4;
			lpIconViewInfo.topMargin = height * 3;
			mContentPopup.addView(iconViewInfo, lpIconViewInfo);

			// Unlike the other rows, this label is a plain TextView with a fixed text size of
			// height/3, and its LayoutParams are set on the view rather than passed to addView. It
			// still lands at row 4.
			TextView btnDelete = new TextView(mContext);
			btnDelete.setBackgroundResource(R.drawable.bg_state_selector);
			btnDelete.setText(LanguageController.getValue("_T_ONLINE_UNFRIEND"));
			btnDelete.setTypeface(Global.tf_miriad);
			btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
			btnDelete.setTextColor(Color.rgb(100, 100, 100));
			btnDelete.setPadding(height * 3 / 2, 0, 0, 0);
			LayoutParams lpDelete = new LayoutParams(width, height);
			lpDelete.topMargin = height * 4;
			btnDelete.setLayoutParams(lpDelete);
			btnDelete.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnDelete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.onClickButtonDeleteFriend(friend);
					dismiss();					
				}
			});

			View iconDeleteFriend = new View(mContext);
			iconDeleteFriend.setBackgroundResource(R.drawable.friend_popup_unfriend);
			LayoutParams lpIconDeleteFriend = new LayoutParams(height, height);
			lpIconDeleteFriend.leftMargin = height / 4;
			lpIconDeleteFriend.topMargin = height * 4;
			mContentPopup.addView(iconDeleteFriend, lpIconDeleteFriend);
           
		}		
		// Sits outside the null check, so it runs on every setupUI call and sets the same layout
		// as the dialog's content.
		setContentView(mContentPopup);
		
	}	
}
