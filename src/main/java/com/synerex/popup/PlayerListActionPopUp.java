/*
 * Shows a centred action menu for one player in an online match. It has a header with the player's
 * nickname, then stacked rows for adding a friend, sending a message and viewing info, plus a
 * fourth kick row when matchRole is 0. Every row is `height` pixels tall, so the menu is 4 or 5
 * rows high and onDraw draws separators and borders at those row boundaries. Each row opens
 * another popup or sends a match packet, then dismisses this menu. The constructor stores its
 * arguments and builds everything in setupUI, and show() displays it over the parent.
 */
package com.synerex.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.data.Player;
import com.synerex.util.LanguageController;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerListActionPopUp 
{
	private Context mContext;
	private RelativeLayout mContentPopup;
	private PopupWindow mPopup;
	private int width;
	/**
	 * Height of a single row, not of the whole popup. The total is height*5 with the kick row and
	 * height*4 without it.
	 */
	private int height;
	private Player player;
	private View parent;
	/**
	 * A value of 0 adds the kick row and makes the popup one row taller.
	 */
	private int matchRole;
	/**
	 * Match id sent with the kick packet.
	 */
	private int iMatchId;
	public PlayerListActionPopUp(Context context,Player player,int Width,int Height,View parent,int matchRole, int iMatchId)
	{
		mContext = context;
		this.width = Width;
		this.height = Height;
		this.player = player;
		this.parent = parent;
		this.matchRole = matchRole;
		this.iMatchId = iMatchId;
		setupUI();
	}
	
	private void setupUI()
	{
		if(mContentPopup == null)
		{
			final Paint p = new Paint();
			mContentPopup = new RelativeLayout(mContext){

				@Override
				protected void onDraw(Canvas canvas) 
				{
					super.onDraw(canvas);
					p.setColor(Color.rgb(223, 223, 223));
					// Draws light lines at the tops of rows 2 through 5, which are the separators
					// between action rows. When matchRole is not 0, the line at height*5 falls
					// outside the height*4 view.
					for(int i=2; i<6; i++)
					{
						canvas.drawLine(0, height*i, width, height*i, p);
					}
					p.setColor(Color.parseColor("#666666"));
					canvas.drawLine(0, height, 0, height*5-1, p);
					// The right border and bottom edge end one pixel short of the last row's end,
					// so they stay inside the view. With height 80, that is y 399 for five rows or
					// 319 for four.
					canvas.drawLine(width-1, height, width-1, matchRole==0?height*5-1:height*4-1, p);
					canvas.drawLine(0, matchRole==0?height*5-1:height*4-1, width, matchRole==0?height*5-1:height*4-1, p);
				}
				
			};
			mContentPopup.setBackgroundResource(R.drawable.foreground);
			RelativeLayout.LayoutParams lpVs = new RelativeLayout.LayoutParams(width, matchRole == 0?height*5:height*4);
			mContentPopup.setLayoutParams(lpVs);
			
			TextView title = new TextView(mContext);
			title.setBackgroundResource(R.drawable.default_header);
			title.setText(player.getRealNickName());
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
			title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			title.setTextColor(Color.rgb(240, 240, 240));
			title.setTypeface(Global.tf_miriad_bold);
			RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width, height);
			title.setGravity(Gravity.CENTER);
			mContentPopup.addView(title, lpTitle);
			
			TextView btnAddFriend = new TextView(mContext);
			btnAddFriend.setBackgroundResource(R.drawable.bg_state_selector);
			btnAddFriend.setText(LanguageController.getValue("_T_ONLINE_ADDFRIEND"));
			// The left padding of height*3/2 starts the label just right of its icon. The icon
			// spans height/4 to height*5/4, leaving a gap of height/4. With height 80, the icon
			// spans 20..100 and the text starts at 120.
			btnAddFriend.setPadding(height*3/2, 0, 0, 0);
			btnAddFriend.setTypeface(Global.tf_miriad);
			btnAddFriend.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
			btnAddFriend.setTextColor(Color.rgb(100, 100, 100));
			RelativeLayout.LayoutParams lpAddFriend = new RelativeLayout.LayoutParams(width,height);
			lpAddFriend.topMargin = height;
			btnAddFriend.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnAddFriend, lpAddFriend);
			
			btnAddFriend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no friend record nothing opens, but the menu is still dismissed. An
					// account type other than 0 or 1 also opens nothing.
					if(player.getFriend()!=null)
					{
						// account type 0: e-mail, 1: Facebook
						switch (player.getFriend().getAccountType()) 
						{
							case 0:
								AddFriendPopup addFriendPopup = new AddFriendPopup(mContext, Global.screenWidth, Global.screenHeight, parent, 0);
								// E-mail accounts are looked up by address, and Facebook accounts
								// by their Facebook id.
								addFriendPopup.show(player.getFriend().getEmail());
								break;
							case 1:
								AddFriendPopup fbAddFriendPopup = new AddFriendPopup(mContext, Global.screenWidth, Global.screenHeight, parent, 1);
								fbAddFriendPopup.show(player.getFriend().getFacebookId());
								break;
						}
						
					}
					mPopup.dismiss();
				}
			});
			
			View iconAddFriend = new View(mContext);
			iconAddFriend.setBackgroundResource(R.drawable.friend_popup_add_friend);
			RelativeLayout.LayoutParams lpIconAddFriend = new RelativeLayout.LayoutParams(height, height);
			lpIconAddFriend.leftMargin = height/4;
			lpIconAddFriend.topMargin = height;
			mContentPopup.addView(iconAddFriend, lpIconAddFriend);
			
			TextView btnSendMessage = new TextView(mContext);
			btnSendMessage.setBackgroundResource(R.drawable.bg_state_selector);
			btnSendMessage.setText(LanguageController.getValue("_T_ONLINE_SENDMESSAGE"));
			btnSendMessage.setPadding(height*3/2, 0, 0, 0);
			btnSendMessage.setTypeface(Global.tf_miriad);
			btnSendMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
			btnSendMessage.setTextColor(Color.rgb(100, 100, 100));
			RelativeLayout.LayoutParams lpSendMessage = new RelativeLayout.LayoutParams(width,height);
			lpSendMessage.topMargin = height*2;
			btnSendMessage.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnSendMessage, lpSendMessage);
			
			btnSendMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(player.getFriend() != null)
					{
						SendMessage sendMess = new SendMessage(mContext, Global.screenWidth, Global.screenHeight, parent);
						// The friend's e-mail is used whatever its account type.
						sendMess.show(player.getFriend().getEmail());
					}
					mPopup.dismiss();
				}
			});
			
			View iconSendMessage = new View(mContext);
			iconSendMessage.setBackgroundResource(R.drawable.friend_popup_message);
			RelativeLayout.LayoutParams lpIconSendMessage = new RelativeLayout.LayoutParams(height, height);
			lpIconSendMessage.leftMargin = height/4;
			lpIconSendMessage.topMargin = height*2;
			mContentPopup.addView(iconSendMessage, lpIconSendMessage);
			
			TextView btnViewInfo = new TextView(mContext);
			btnViewInfo.setBackgroundResource(R.drawable.bg_state_selector);
			btnViewInfo.setText(LanguageController.getValue("_T_ONLINE_VIEWINFO"));
			btnViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
			btnViewInfo.setTextColor(Color.rgb(100, 100, 100));
			btnViewInfo.setPadding(height*3/2, 0, 0, 0);
			btnViewInfo.setTypeface(Global.tf_miriad);
			RelativeLayout.LayoutParams lpViewInfo = new RelativeLayout.LayoutParams(width,height);
			lpViewInfo.topMargin = height*3;
			btnViewInfo.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnViewInfo, lpViewInfo);
			
			btnViewInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unlike the other rows, this opens without checking the friend first and
					// anchors to the main activity's content view rather than `parent`. The popup
					// height is screenWidth*540/480 to keep a 480:540 shape from the width, so a
					// 720px screen gives 600x810.
					FriendInfoPopup friendInfo = new FriendInfoPopup(mContext, Global.screenWidth*5/6, Global.screenWidth*540/480, Global.mainAct.getVfContent(), player.getFriend());
					friendInfo.show();
					mPopup.dismiss();
				}
			});
			
			View iconViewInfo = new View(mContext);
			iconViewInfo.setBackgroundResource(R.drawable.friend_popup_view_info);
			RelativeLayout.LayoutParams lpIconViewInfo = new RelativeLayout.LayoutParams(height, height);
			lpIconViewInfo.leftMargin = height/4;
			lpIconViewInfo.topMargin = height*3;
			mContentPopup.addView(iconViewInfo, lpIconViewInfo);
			
			if(matchRole == 0)
			{
				TextView btnKick = new TextView(mContext);
				btnKick.setBackgroundResource(R.drawable.bg_state_selector);
				// The Kick row is only added when matchRole is 0.
				btnKick.setText("Kick");
				btnKick.setPadding(height*3/2, 0, 0, 0);
				btnKick.setTypeface(Global.tf_miriad);
				btnKick.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
				btnKick.setTextColor(Color.rgb(100, 100, 100));
				RelativeLayout.LayoutParams lpBtnKick = new RelativeLayout.LayoutParams(width,height);
				lpBtnKick.topMargin = height*4;
				btnKick.setGravity(Gravity.CENTER_VERTICAL);
				mContentPopup.addView(btnKick, lpBtnKick);
				
				btnKick.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AsyncTask<Object, Void, Integer>() {

							@Override
							protected void onPreExecute() {
								
							}

							@Override
							protected Integer doInBackground(Object... params) {
								// ret starts at 0 and is returned unchanged, and onPostExecute
								// treats 0 as sent. A JSONException is only logged.
								int ret = 0;
								try {
									JSONObject jobj = new JSONObject();
									jobj.put("PACKET_TYPE", 4);
									// Sends the packet to this player's user id in match iMatchId,
									// on the background thread rather than the UI thread.
									ChessCore.SendMatchData(player.getUserId(), iMatchId, jobj.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								return ret;
							}

							@Override
							protected void onPostExecute(Integer result) {
								if(result == 0)
								{
									Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTSENT")+"!", Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_REQUESTNOTSENT")+"!", Toast.LENGTH_SHORT).show();
								}
								super.onPostExecute(result);
							}
							
						}.execute();
						// The menu closes as soon as the task starts. The toast appears later from
						// onPostExecute through mContext.
						mPopup.dismiss();
					}
				});
				
				View iconKick = new View(mContext);
				iconKick.setBackgroundResource(R.drawable.friend_popup_kick);
				RelativeLayout.LayoutParams lpIconKick = new RelativeLayout.LayoutParams(height, height);
				lpIconKick.leftMargin = height/4;
				lpIconKick.topMargin = height*4;
				mContentPopup.addView(iconKick, lpIconKick);
			}
		}
		
		if(mPopup == null)
		{
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(mContentPopup);
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setWidth(width);
			// Must match the content height used for the layout params and borders above.
			mPopup.setHeight(matchRole == 0?height*5:height*4);
			
			mPopup.setAnimationStyle(R.style.Fade);
		}
	}
	
	public void show()
	{
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
