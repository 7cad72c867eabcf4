/*
 * Builds message-centre rows in code: an avatar on the left, a full name in the top half and, in
 * the bottom half, a short message followed by its date. A row and its four children are created
 * only when no recycled view is given; a recycled row is read back by child index in add order.
 * Each call then fills all four views from the MessageCenterObject at that position, loading the
 * avatar through UrlImageViewHelper with a default picture chosen from the item's score.
 */
package com.synerex.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.synerex.data.MessageCenterObject;
import com.synerex.util.Utils;

import java.util.ArrayList;

public class MessageCenterAdapter extends ArrayAdapter<MessageCenterObject> {
	
	private Context mContext;
	/**
	 * Row size in pixels as passed in; every child size is derived from these two values.
	 */
	private int rowW,rowH;
	
	/**
	 * Ids are local to the row so the RIGHT_OF and BELOW rules can point at the avatar, name and
	 * message views.
	 */
	private final int IV_AVATAR_ID = 1 ;
	private final int TV_FULLNAME_ID = 2;
	private final int TV_SHORTMESSAGE_ID =3;
	private final int TV_DATE_ID =4;
	
	public MessageCenterAdapter(Context context, ArrayList<MessageCenterObject> messageList, int w, int h ) {
		super(context, 1, messageList);
		mContext = context;
		this.rowW = w;
		this.rowH = h;
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		
		// The cast comes before the null check; a recycled view must be a row this method built.
		RelativeLayout rlRow = (RelativeLayout) convertView;
		ImageView ivAvatar 	;
		TextView tvFullName ,tvShortMessage,tvDate;
	   
	    if (convertView == null) {
	        //create container
	        rlRow = new RelativeLayout(mContext);
	        
	        //set container params
	        AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowW, rowH);
	        rlRow.setLayoutParams(lpRow);
	        convertView = rlRow;
	        
	        
	        //create avatar view
	        ivAvatar = new ImageView(mContext);
	        ivAvatar.setId(IV_AVATAR_ID);
	        //set params for avatar
	        RelativeLayout.LayoutParams lpAvatar = new RelativeLayout.LayoutParams(rowH - rowW/36, rowH - rowW/36);
	        
	        lpAvatar.leftMargin = rowW/72;
	        
	        lpAvatar.addRule(RelativeLayout.CENTER_VERTICAL);
	        //add
	        rlRow.addView(ivAvatar, lpAvatar);
	        
	        //create fullname tv
	        tvFullName = new TextView(mContext);
	        tvFullName.setId(TV_FULLNAME_ID);
	        // Not single-line but limited to one line of height, so longer text wraps and only the
	        // first line shows.
	        tvFullName.setSingleLine(false);
	        tvFullName.setLines(1);
	        tvFullName.setTypeface(Global.tf_miriad);
	        tvFullName.setTextColor(Color.parseColor("#000000"));
	        tvFullName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW/20);
	        tvFullName.setPadding(rowW/36, 0, 0, 0);
	        tvFullName.setGravity(Gravity.CENTER_VERTICAL);
	        //set param
	        RelativeLayout.LayoutParams lpFullname = new RelativeLayout.LayoutParams(rowW-rowH-rowW/18, rowH/2);
	        lpFullname.addRule(RelativeLayout.RIGHT_OF,IV_AVATAR_ID);
	        //add
	        rlRow.addView(tvFullName, lpFullname);
	        
	        //create shortmessagetv
	        tvShortMessage = new TextView(mContext);
	        tvShortMessage.setId(TV_SHORTMESSAGE_ID);
	        tvShortMessage.setTextColor(Color.parseColor("#666666"));
	        tvShortMessage.setTypeface(Global.tf_miriad);
	        tvShortMessage.setSingleLine(false);
	        tvShortMessage.setLines(1);
	        tvShortMessage.setPadding(rowW/36, 0, 0, 0);
	        tvShortMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,  rowW/24);
	      //set param
	        RelativeLayout.LayoutParams lpShortMessage = new RelativeLayout.LayoutParams(rowW-rowH-rowW/18-rowH*3/4, rowH/2);
	        lpShortMessage.addRule(RelativeLayout.RIGHT_OF,IV_AVATAR_ID);
	        lpShortMessage.addRule(RelativeLayout.BELOW, TV_FULLNAME_ID);
	       
	        tvShortMessage.setGravity(Gravity.CENTER_VERTICAL);
	        //add
	        rlRow.addView(tvShortMessage, lpShortMessage);
	        
	        //create date tv
	        tvDate = new TextView(mContext);
	        tvDate.setId(TV_DATE_ID);
	        tvDate.setTextColor(Color.parseColor("#666666"));
	        tvDate.setTypeface(Global.tf_miriad);
	        tvDate.setSingleLine(false);
	        tvDate.setLines(1);
	        tvDate.setPadding(rowW/36, 0, 0, 0);
	        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,  rowW/26);
	      //set param
	        RelativeLayout.LayoutParams lpDate = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowH/2);
	        lpDate.addRule(RelativeLayout.RIGHT_OF,TV_SHORTMESSAGE_ID);
	        lpDate.addRule(RelativeLayout.BELOW, TV_FULLNAME_ID);
	       
	        tvDate.setGravity(Gravity.CENTER_VERTICAL);
	        //add
	        rlRow.addView(tvDate, lpDate);
        }
	     else {
	      
	      // Index order matches add order: avatar, name, message, date.
	      ivAvatar = (ImageView)rlRow.getChildAt(0);
	      tvFullName = (TextView)rlRow.getChildAt(1);
	      tvShortMessage = (TextView)rlRow.getChildAt(2);
	      tvDate = (TextView)rlRow.getChildAt(3);
	      
	    }
	    
	    // Every call sets all four views, so a recycled row keeps nothing of its previous item.
	    tvFullName.setText(getItem(position).getFullName());
	    tvShortMessage.setText(getItem(position).getShortMessage());
	    UrlImageViewHelper.setUrlDrawable(ivAvatar, getItem(position).getAvatarId(), ChessCommon.getDefaultAvatar(getItem(position).getScore()));
	    // The stored date string is parsed into a full date by Utils and then formatted back to
	    // text for display.
	    tvDate.setText(Utils.getStringDate(Utils.getFullDateFromString(getItem(position).getDate())));
	    
	    return convertView;
	}

}
