/*
 * Builds each row of a match list in code, as a RelativeLayout holding an icon and five text
 * views, and fills it from a MatchInfo. getView creates the children only when no recycled row is
 * passed in; otherwise it finds them again by child index, which relies on the order in which they
 * were added. Match type picks the layout: type 1 shows a creator line under the name, while other
 * types show master, " - VS - " and player in three columns placed in the same area, with the
 * views they do not use set to empty text. The icon depends on type, match state, visibility,
 * board mode and whether a password is needed.
 */
package com.synerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.util.LanguageController;

import java.util.ArrayList;

public class MatchListAdapter extends ArrayAdapter<MatchInfo>{
	
	private Context mContext;
	/**
	 * Screen width in pixels; every size and margin in a row is a fraction of it.
	 */
	private int mScreenWidth;
	/**
	 * Row size is the full screen width by a fifth of it, e.g. 720 px wide gives 144 px rows.
	 */
	private int rowW,rowH;
	/**
	 * Ids are local to one row, so RelativeLayout rules such as RIGHT_OF and BELOW can name
	 * siblings; the player and creator views get no id because no rule refers to them.
	 */
	private final int IV_ICON_ID = 1 ;
	private final int TV_MATCHNAME_ID = 2;
	private final int TV_MASTER_ID =3;
	private final int TV_VS_ID =4;
	/**
	 * Row height is derived from w alone, rowH = w/5.
	 */
	public MatchListAdapter(Context context, ArrayList<MatchInfo> matchList, int w, int h ) {
		super(context, 1, matchList);
		mContext = context;
		this.mScreenWidth = w;
		rowW = mScreenWidth;
		rowH = mScreenWidth/5;
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		
		// The cast comes before the null check, so a recycled view passed in must be a
		// RelativeLayout row built by this method.
		RelativeLayout rlRow = (RelativeLayout) convertView;
		ImageView ivIcon 	;
		TextView tvMatchName ,tvMaster,tvVs,tvPlayer,tvCreator ;
	   
	    if (convertView == null) {
	        //create container
	        rlRow = new RelativeLayout(mContext);
	        
	        //set container params
	        AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(rowW, rowH);
	        rlRow.setLayoutParams(lpRow);
	        // The new row becomes the returned view, so the list can hand it back later as
	        // convertView.
	        convertView = rlRow;
	        
	        
	        //create icon view for , lock or unlock
	        ivIcon = new ImageView(mContext);
	        ivIcon.setId(IV_ICON_ID);
	        //set params for icon
	        RelativeLayout.LayoutParams lpIvIcon = new RelativeLayout.LayoutParams(mScreenWidth/6, mScreenWidth/6);
	        lpIvIcon.leftMargin = mScreenWidth/30;
	        lpIvIcon.addRule(RelativeLayout.CENTER_VERTICAL);
	        //add
	        rlRow.addView(ivIcon, lpIvIcon);
	        
	        //create matchnametv
	        tvMatchName = new TextView(mContext);
	        tvMatchName.setId(TV_MATCHNAME_ID);
	        tvMatchName.setSingleLine();
	        tvMatchName.setTypeface(Global.tf_Roboto);
	        tvMatchName.setTextColor(Color.parseColor("#000000"));
	        // Name text is a 24th of the row width, 30 px at 720; the lower lines use a 26th, 27
	        // px.
	        tvMatchName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW/24);
	        tvMatchName.setPadding(mScreenWidth/36, 0, 0, 0);
	        tvMatchName.setGravity(Gravity.CENTER_VERTICAL);
	        //set param
	        RelativeLayout.LayoutParams lpMatchName = new RelativeLayout.LayoutParams(rowW-(mScreenWidth/6)-(mScreenWidth/30), rowH/3);
	        lpMatchName.addRule(RelativeLayout.RIGHT_OF,IV_ICON_ID);
	        //add
	        rlRow.addView(tvMatchName, lpMatchName);
	        
	        tvMatchName.setEllipsize(TruncateAt.END);
	        
	        //createmaster tv
	        tvMaster = new TextView(mContext);
	        tvMaster.setId(TV_MASTER_ID);
	        tvMaster.setTextColor(Color.parseColor("#666666"));
	        tvMaster.setTypeface(Global.tf_Roboto);
	        tvMaster.setSingleLine();
	        tvMaster.setTextSize(TypedValue.COMPLEX_UNIT_PX,  mScreenWidth/26);
	      //set param
	        RelativeLayout.LayoutParams lpMaster = new RelativeLayout.LayoutParams((rowW-(mScreenWidth/6)-(mScreenWidth/30))*2/5, rowH/3);
	        lpMaster.addRule(RelativeLayout.RIGHT_OF,IV_ICON_ID);
	        lpMaster.addRule(RelativeLayout.BELOW, TV_MATCHNAME_ID);
	        lpMaster.leftMargin = mScreenWidth/36;
	        tvMaster.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	        //add
	        rlRow.addView(tvMaster, lpMaster);
	        
	        tvMaster.setEllipsize(TruncateAt.END);
	        
	        //create vs tv
	        tvVs = new TextView(mContext);
	        tvVs.setId(TV_VS_ID);
	        tvVs.setTextColor(Color.parseColor("#000000"));
	        tvVs.setTypeface(Global.tf_miriad);
	        tvVs.setSingleLine(false);
	        tvVs.setLines(1);
	        tvVs.setTextSize(TypedValue.COMPLEX_UNIT_PX,  mScreenWidth/26);
	      //set param
	        RelativeLayout.LayoutParams lpVs = new RelativeLayout.LayoutParams((rowW-(mScreenWidth/6)-(mScreenWidth/30))/5, rowH/3);
	        lpVs.addRule(RelativeLayout.RIGHT_OF,TV_MASTER_ID);
	        lpVs.addRule(RelativeLayout.BELOW, TV_MATCHNAME_ID);
	       
	        tvVs.setGravity(Gravity.CENTER);
	        //add
	        rlRow.addView(tvVs, lpVs);
	        
	        //create player tv
	        tvPlayer = new TextView(mContext);
	        tvPlayer.setTextColor(Color.parseColor("#666666"));
	        tvPlayer.setTypeface(Global.tf_Roboto);
	        tvPlayer.setSingleLine();
	        tvPlayer.setTextSize(TypedValue.COMPLEX_UNIT_PX,  mScreenWidth/26);
	      //set param
	        RelativeLayout.LayoutParams lpPlayer = new RelativeLayout.LayoutParams((rowW-(mScreenWidth/6)-(mScreenWidth/30))*2/5, rowH/3);
	        lpPlayer.addRule(RelativeLayout.RIGHT_OF,TV_VS_ID);
	        lpPlayer.addRule(RelativeLayout.BELOW, TV_MATCHNAME_ID);
	        tvPlayer.setGravity(Gravity.CENTER_VERTICAL);
	        //add
	        rlRow.addView(tvPlayer, lpPlayer);
	        
	        tvPlayer.setEllipsize(TruncateAt.END);
	        
	        
  	      //create creator tv
	        tvCreator = new TextView(mContext);
	        tvCreator.setTextColor(Color.parseColor("#666666"));
	        tvCreator.setTypeface(Global.tf_Roboto);
	        tvCreator.setSingleLine();
	        tvCreator.setTextSize(TypedValue.COMPLEX_UNIT_PX,  mScreenWidth/26);
	        tvCreator.setEllipsize(TruncateAt.END);
	      //set param
	        RelativeLayout.LayoutParams lpTvCreator = new RelativeLayout.LayoutParams((rowW-(mScreenWidth/6)-(mScreenWidth/30)), rowH/3);
	        lpTvCreator.addRule(RelativeLayout.RIGHT_OF,IV_ICON_ID);
	        lpTvCreator.addRule(RelativeLayout.BELOW, TV_MATCHNAME_ID);
	        lpTvCreator.leftMargin = mScreenWidth/36;
	        tvCreator.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
	        //add
	        rlRow.addView(tvCreator, lpTvCreator);
		
	    } else {
	      
	      // Children come back by index in the order they were added: icon, name, master, VS,
	      // player, creator.
	      ivIcon = (ImageView)rlRow.getChildAt(0);
	      tvMatchName = (TextView)rlRow.getChildAt(1);
	      tvMaster = (TextView)rlRow.getChildAt(2);
	      tvVs = (TextView)rlRow.getChildAt(3);
	      tvPlayer = (TextView)rlRow.getChildAt(4);
	      tvCreator = (TextView)rlRow.getChildAt(5);
	    }
	    
	    //clear master and player tv
	    tvMaster.setText("");
	    tvPlayer.setText("");
	    
	    //set right value
	    if(position<this.getCount()){
	    	tvMatchName.setText(getItem(position).getMatchName());
	    	for(int i= 0; i< getItem(position).getAlPlayer().size();i++){
	    		Player player = getItem(position).getAlPlayer().get(i);
	    		// Team 0 shows as creator for type 1 or as master otherwise; team 1 fills the
	    		// player column; with several players on one team the last one in the list wins.
	    		if(player.getTeamId()==0){
	    			if(getItem(position).getMatchType()==1){
	    				
	    			    SpannableString creatorName = new SpannableString(LanguageController.getValue("_T_POSTURE_CREATOR") +": "+player.getRealNickName()) ;
	    			    // Colours the label and the colon after it, e.g. a 7-character label gives
	    			    // span 0 to 8, leaving the space and the name in the view's own grey.
	    			    creatorName.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, LanguageController.getValue("_T_POSTURE_CREATOR").length()+1, 0);
	    				tvCreator.setText(creatorName,BufferType.SPANNABLE);
	    				
	    			}else{
	    				tvMaster.setText(player.getRealNickName());
	    			}
	    		}
	    		if(player.getTeamId()==1){
	    			tvPlayer.setText(player.getRealNickName());
	    		}
	    	}
	    	
	    	//set icon to imageview
	    	if(getItem(position).getMatchType()==1){
	    		//type match is a posture
	    		//check nopass
	    		ivIcon.setImageResource(getItem(position).isNeedPass()? R.drawable.ic_posture_lock:  R.drawable.ic_posture);
	    		// Type 1 shows only the creator line, so the three column views are emptied after
	    		// the loop.
	    		tvVs.setText("");
	    		tvMaster.setText("");
	    		tvPlayer.setText("");
	    	}else if(getItem(position).getMatchType()==2){
	    		//this is a co-action
	    		if(getItem(position).getMatchState() == MatchInfo.MATCH_STATE_PLAYING) {
	    			ivIcon.setImageResource(getItem(position).isNeedPass()? R.drawable.ic_co_up_action_lock :R.drawable.ic_co_up_action);
	    		}else{
	    			ivIcon.setImageResource(getItem(position).isNeedPass()? R.drawable.ic_co_up_open_lock: R.drawable.ic_co_up_open);
	    		}
	    		// Creator is emptied so a row reused from a type 1 match does not show it under
	    		// the columns.
	    		tvCreator.setText("");
	    		tvVs.setText(" - VS - ");
	    		 
	    	}
	    	else{
	    		//this is a action , open
		    	//check match can automatch
	    		if(getItem(position).getVisibility()==ChessCore.MATCH_VISIBILITY_AUTOMATCH){
	    			//this is a automatch
	    			if (getItem(position).getbMode() == ChessCore.NORMAL) {
	    				//is classical

	    				ivIcon.setImageResource(R.drawable.ic_auto_match);
	    			} else if (getItem(position).getbMode() == ChessCore.COUP){
	    				//quickmatch
	    				ivIcon.setImageResource(R.drawable.ic_coup_automatch);
	    			}
	    		}else if(getItem(position).getMatchState() == MatchInfo.MATCH_STATE_PLAYING) {
	    			ivIcon.setImageResource(getItem(position).isNeedPass()? R.drawable.ic_action_lock :R.drawable.ic_action);
	    		}else{
	    			ivIcon.setImageResource(getItem(position).isNeedPass()? R.drawable.ic_open_lock: R.drawable.ic_open);
	    		}
	    		tvCreator.setText("");
    	    	tvVs.setText(" - VS - ");
	    		 
	    	}
	    }
	   
	    return convertView;
	}
	
	

}
