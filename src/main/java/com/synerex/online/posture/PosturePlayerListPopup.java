/*
 * Shows, in a popup, the other players of a match with their pending requests, backed by a list
 * shared with a PosturePlayerListAdapter. The constructor first fills the list from the match,
 * leaving out the local user, and then builds the views and adapter around it. The update methods
 * change that same list and refresh the adapter, so like any adapter change they belong on the UI
 * thread. Subclasses implement answerPostureRequest, which the adapter calls when accept or reject
 * is tapped.
 */
package com.synerex.online.posture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.util.LanguageController;

import java.util.ArrayList;

public abstract class PosturePlayerListPopup implements PosturePlayerListPopupDelegate{
	private ListView playerLV;
	private ArrayList<PosturePlayer> playerList;
	private PosturePlayerListAdapter playerAdp;
	
	private Context mContext;
	private View parent;
	private int width,height;
	private PopupWindow mPopup;
	
	public PosturePlayerListPopup(Context _context,int _width,int _height,View _parent,int iMatchId){
		mContext=_context;
		width=_width;
		height=_height;
		parent=_parent;
		playerList=new ArrayList<PosturePlayer>();
		// The adapter created in initUI wraps this same list object, so it starts with these
		// players and sees later changes.
		getPlayerList(iMatchId);
		initUI();
	}
	
	private void initUI(){
		mPopup=new PopupWindow(mContext);
		mPopup.setFocusable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		// The window is 412 by 630 design units of the width, for example 618 by 945 pixels for
		// width 720.
		mPopup.setWidth(width*412/480);
		mPopup.setHeight(width*630/480);
		mPopup.setAnimationStyle(R.style.Fade);
		
		RelativeLayout rlContent=new RelativeLayout(mContext);
		rlContent.setBackgroundResource(R.drawable.bg_request_list);		
		mPopup.setContentView(rlContent);
		
		TextView title=new TextView(mContext);
		title.setText(LanguageController.getValue("_T_POSTURE_REQUEST_LIST"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*35/480);
		title.setTextColor(Color.rgb(249, 194, 75));
		title.setTypeface(Global.tf_miriad_bold);
		title.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));
		RelativeLayout.LayoutParams lpTitle=new RelativeLayout.LayoutParams(width*412/480, width*70/480);
		title.setGravity(Gravity.CENTER);
		rlContent.addView(title,lpTitle);
		
		playerLV=new ListView(mContext);
		playerLV.setCacheColorHint(Color.TRANSPARENT);
		playerLV.setDivider(mContext.getResources().getDrawable(R.drawable.vet));
		playerLV.setDividerHeight(width*18/480);
		// The title takes the top 70 units. The list starts at 70 and its 558 units end at 628,
		// inside the 630-unit window.
		RelativeLayout.LayoutParams lpPlayerLV=new RelativeLayout.LayoutParams(width*410/480, width*558/480);
		lpPlayerLV.leftMargin=width*1/480;
		lpPlayerLV.topMargin=width*70/480;
		rlContent.addView(playerLV,lpPlayerLV);
		
		playerAdp=new PosturePlayerListAdapter(mContext, playerList, width);
		// The popup is its own delegate, so row taps go to the subclass's answerPostureRequest.
		playerAdp.setPosturePlayerListPopupDelegate(this);
		playerLV.setAdapter(playerAdp);
	}
	
	private void getPlayerList(int iMatchId){
		playerList.clear();
		
		MatchInfo pMatch=ChessCore.GetMatchInfo(iMatchId);
		for(Player player:pMatch.getAlPlayer()){
			// The local user is left out, so rows only show other players.
			if (player.getUserId() != ChessCore.GetClientContextIUserID()) {
				playerList.add(new PosturePlayer(player));
			}
		}
	}
	
	/**
	 * Each entry lacking friend info takes it from the match player with the same user id, other
	 * than the local user.
	 */
	public void updateFriendInfo(int iMatchId) {
		MatchInfo pMatch=ChessCore.GetMatchInfo(iMatchId);
		for(PosturePlayer posturePlayer:playerList){
			if(posturePlayer.getPlayer().getFriend()==null){
				for(Player player:pMatch.getAlPlayer()){
					if(player.getFriend()!=null && player.getUserId() != ChessCore.GetClientContextIUserID()
							&& player.getUserId()==posturePlayer.getPlayer().getUserId()){
						posturePlayer.getPlayer().setFriend(player.getFriend());
					}
				}
			}
		}
		
		// The adapter is refreshed even when no entry changed.
		playerAdp.notifyDataSetChanged();
	}
	
	public void updatePlayerLeaveOrDisconnect(Player player){
		for(PosturePlayer posturePlayer:playerList){
			if(posturePlayer.getPlayer().getUserId()==player.getUserId()){
				// The break right after removal stops the loop before the iterator advances over
				// the changed list, which would throw ConcurrentModificationException. Only the
				// first matching entry is removed.
				playerList.remove(posturePlayer);
				playerAdp.notifyDataSetChanged();
				break;
			}
		}
	}	
	
	public void updatePlayerJoin(Player player){
		if(player!=null){
			// New entries start with no request.
			playerList.add(new PosturePlayer(player));
			playerAdp.notifyDataSetChanged();
		}
	}
	
	public void updateRequest(Player requestPlayer,String requestText,int requestType,int betScore){
		for(PosturePlayer posturePlayer:playerList){
			// Only the first entry with the requester's user id is updated; a requester not in the
			// list is ignored.
			if(requestPlayer.getUserId()==posturePlayer.getPlayer().getUserId()){
				posturePlayer.setRequestText(requestText);
				posturePlayer.setRequestType(requestType);
				posturePlayer.setBetScore(betScore);
				playerAdp.notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void clearRequest(){
		for(PosturePlayer player:playerList){
			player.setRequestText("");
			player.setRequestType(0);
			player.setBetScore(0);
			// The adapter is refreshed once per entry, and an empty list gets no refresh.
			playerAdp.notifyDataSetChanged();
		}
	}
	
	public void clearRequest(int iUserId){
		for(PosturePlayer player:playerList){
			if(player.getPlayer().getUserId()==iUserId){
				// This resets the text and type of the matching entry, and its bet score is left
				// as it is.
				player.setRequestText("");
				player.setRequestType(0);
				playerAdp.notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void show(){
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss(){
		mPopup.dismiss();
	}
}
