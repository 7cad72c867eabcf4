/*
 * Shows each Player as a row with a square avatar and the nickname beside it, built in code once
 * and then reused through a ViewHolder tag. The avatar is loaded through UrlImageViewHelper from
 * the player's friend record, using a score-based default picture.
 */
package com.synerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.Player;

import java.util.ArrayList;

public class PlayerListAdapter extends ArrayAdapter<Player> {
	private Context mContext;
	private int rowWidth,rowHeight;
	private ArrayList<Player> playerList;
	
	public PlayerListAdapter(Context context, ArrayList<Player> playerList,  int rowWidth, int rowHeight) {
		super(context, 1, playerList);
		this.mContext = context;
		this.rowWidth = rowWidth;
		this.rowHeight = rowHeight;
		this.playerList = playerList;
	}
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		
		 ViewHolder holder ;
		 RelativeLayout rlRow ;
	    if (convertView == null) {
	      rlRow = (RelativeLayout) convertView;	      
	      //create container
	      rlRow = new RelativeLayout(mContext);
	      //set container params
	      AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowWidth, LayoutParams.WRAP_CONTENT);
	      rlRow.setLayoutParams(lpRow);
	      convertView = rlRow;
	      
	      //create Image Avatar
	      ImageView avatar = new ImageView(mContext);
	      // Avatar is 7/8 of the row height with a 1/16 inset, e.g. 84 px square at 6 px for a 96
	      // px row.
	      RelativeLayout.LayoutParams lpAvatar = new RelativeLayout.LayoutParams(rowHeight*7/8, rowHeight*7/8);
	      lpAvatar.leftMargin = rowHeight/16;
	      lpAvatar.topMargin = rowHeight/16;
	      rlRow.addView(avatar, lpAvatar);
	      
	      //create tvNickName
	      TextView nickName = new TextView(mContext);
	      nickName.setSingleLine();
	      nickName.setEllipsize(TruncateAt.END);
	      nickName.setGravity(Gravity.CENTER_VERTICAL);
	      nickName.setTypeface(Global.tf_Roboto);
	      // Text is half the row height, 48 px at 96.
	      nickName.setTextSize(TypedValue.COMPLEX_UNIT_PX,rowHeight/2);
	      nickName.setTextColor(Color.rgb(0, 0, 0));
	      // The name view spans the whole row and overlaps the avatar; a left padding of one row
	      // height pushes the text past it.
	      nickName.setPadding(rowHeight, 0, rowHeight/16, 0);
	      
	      RelativeLayout.LayoutParams lpNickName = new RelativeLayout.LayoutParams(rowWidth, rowHeight);
	      lpNickName.topMargin = rowHeight/16;
	      // With top and bottom margins of rowHeight/16 the wrap-content row comes out slightly
	      // taller than rowHeight.
	      lpNickName.bottomMargin = rowHeight/16;
	      rlRow.addView(nickName, lpNickName);
	      	      
	      //add to View holder
	      holder = new ViewHolder();
	      holder.avatar = avatar;
	      holder.nickName = nickName;
	     
	      convertView.setTag(holder);
	    } else {
	      // recycle existing view
	      holder = (ViewHolder) convertView.getTag();
	    }
	    // A null entry leaves the row's views as they were.
	    if (playerList.get(position) != null) {
	    	if (playerList.get(position).getFriend() != null) {
	    		// Account type 1 builds a Graph profile-picture address from the Facebook id;
	    		// other types use the stored avatar address.
	    		UrlImageViewHelper.setUrlDrawable(holder.avatar, playerList.get(position).getFriend().getAccountType() == 1?
	    				("http://graph.facebook.com/"+playerList.get(position).getFriend().getFacebookId()+"/picture?type=large"):playerList.get(position).getFriend().getSzAvatar(), ChessCommon.getDefaultAvatar(playerList.get(position).getFriend().getScore()));
	    	    
	    	} else {
	    		// Without a friend record the avatar is cleared, so a reused row does not keep
	    		// another player's image.
	    		UrlImageViewHelper.setUrlDrawable(holder.avatar, null);
	    	}
		    holder.nickName.setText(playerList.get(position).getRealNickName());
		}
	   
	  
	    
	    return convertView;
	}
	// class use to hold the view
	  static class ViewHolder {
	    TextView nickName ;
	    ImageView avatar;
	  }
	  
	  
	

}
