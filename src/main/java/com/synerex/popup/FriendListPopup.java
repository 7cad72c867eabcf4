/*
 * Shows a popup list of the friends in ChessCommon.alFriend and reports the one the user taps. The
 * constructor builds the framed panel, header and list once through initUI; show wraps them in a
 * PopupWindow on first use and displays it centred on parent. A tap passes the adapter's item to
 * the ChooseFriendDelegate and then closes the window.
 */
package com.synerex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.adapter.FriendListAdapter;
import com.synerex.data.ChessCommon;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.util.LanguageController;

public class FriendListPopup{

	/**
	 * Callback that receives the tapped friend; it is invoked before the popup is dismissed.
	 */
	public static interface ChooseFriendDelegate{
		public void chooseFriend(Friend friend);
	}
	
	
	private Context mContext;
	private View parent;
	private int width,height;
	
	private PopupWindow mPopupWindow;
	private RelativeLayout rlContent;
	private FriendListAdapter friendAdp;
	private ChooseFriendDelegate delegate;
	
	public FriendListPopup(Context context,View parent,int width,int height,ChooseFriendDelegate delegate){
		this.mContext = context;
		this.parent = parent;
		this.width=width;
		this.height=height;
		this.delegate = delegate;
		initUI();
	}
	private void initUI(){
		// This guard keeps the views from being rebuilt if initUI is called again.
		if(rlContent==null){
			rlContent = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpRlContent = new RelativeLayout.LayoutParams(width,height);
			rlContent.setBackgroundResource(R.drawable.khung);
			rlContent.setLayoutParams(lpRlContent);
			
			RelativeLayout rlHeader = new RelativeLayout(mContext);
			rlHeader.setBackgroundResource(R.drawable.default_header);
			// Header and list offsets scale with width over a 480-pixel base. For width 480 the
			// header is 64 px tall, and the list starts 68 px down and fills height minus 68.
			RelativeLayout.LayoutParams lpHeader = new RelativeLayout.LayoutParams(width,64*width/480);
			rlContent.addView(rlHeader, lpHeader);
			
			TextView tvTitle = new TextView(mContext);
			RelativeLayout.LayoutParams lpTvTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tvTitle.setTypeface(Global.tf_miriad_bold);
			tvTitle.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#000000"));
			tvTitle.setTextColor(Color.parseColor("#ffffff"));
			tvTitle.setText(LanguageController.getValue("_T_ONLINE_CHOOSEAFRIEND"));
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*width/480);
			rlHeader.addView(tvTitle, lpTvTitle);
			
			ListView friendLV=new ListView(mContext);
			friendLV.setCacheColorHint(Color.TRANSPARENT);
			friendLV.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
			RelativeLayout.LayoutParams lpFriendLv=new RelativeLayout.LayoutParams(width,height-68*width/480);
			lpFriendLv.topMargin=68*width/480;
			rlContent.addView(friendLV, lpFriendLv);
			
			friendAdp = new FriendListAdapter(mContext, ChessCommon.alFriend, width, width/5);
			friendLV.setAdapter(friendAdp);
			friendLV.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The delegate is called without a null check, so the constructor must receive
					// a non-null one.
					delegate.chooseFriend(friendAdp.getItem(position));
					mPopupWindow.dismiss();
				}
			});
		}
	}
	public void show(){
		// The window is created lazily on the first show and reused afterwards, so its size stays
		// at the width and height given at construction.
		if(mPopupWindow==null){
			mPopupWindow = new PopupWindow(mContext);
			mPopupWindow.setContentView(rlContent);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setWidth(width);
			mPopupWindow.setHeight(height);
		}
		// The animation style is reapplied on every call to show.
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Dismisses only if the window exists and is showing, so calling this before show does
	 * nothing.
	 */
	public void hide(){
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
}
