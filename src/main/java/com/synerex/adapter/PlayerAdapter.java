/*
 * Lists player names, each with a count of games and an arrow, from two parallel lists where
 * gamesList.get(i) belongs to player_List.get(i). Rows are built in code on first use and their
 * two text views kept in a ViewHolder set as the row's tag, so recycled rows skip the layout work.
 * The count text takes a singular or plural label from LanguageController.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.LanguageController;

import java.util.ArrayList;

public class PlayerAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private int rowWidth,rowHeight;
	private ArrayList<String> player_List;
	/**
	 * Read at the same positions as player_List, so it needs at least as many entries.
	 */
	ArrayList<Integer> gamesList ;
	
	public PlayerAdapter(Context context, ArrayList<String> player_List, ArrayList<Integer> gamesList, int rowWidth, int rowHeight) {
		super(context, 1, player_List);
		this.mContext = context;
		this.rowWidth = rowWidth;
		this.rowHeight = rowHeight;
		this.player_List = player_List;
		this.gamesList = gamesList;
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
	      
	      //create tvPlayer
	      TextView player = new TextView(mContext);
	      player.setTypeface(Global.tf_miriad);
	      // Name text is a third of the row height, e.g. 30 px for a 90 px row; the count uses a
	      // quarter (22 px).
	      player.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight*4/12);
	      player.setTextColor(Color.BLACK);
	      player.setPadding(8, 0, 8, 0);
	      //set param
	      RelativeLayout.LayoutParams lpPlayer = new RelativeLayout.LayoutParams((rowWidth*2)/3, rowHeight);
	      player.setLayoutParams(lpPlayer);
	      player.setGravity(Gravity.CENTER_VERTICAL);
	      //add to layout
	      rlRow.addView(player, lpPlayer);
	      //create tvNumber
	      TextView number = new TextView(mContext);
	      number.setTypeface(Global.tf_miriad);
	      number.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight*3/12);
	      number.setTextColor(Color.rgb(163, 158, 158));
	      //set param
	      RelativeLayout.LayoutParams lpNumber = new RelativeLayout.LayoutParams(rowWidth/3-rowHeight/3, rowHeight);
	      lpNumber.leftMargin = (rowWidth*2)/3;
	      number.setLayoutParams(lpNumber);
	      number.setGravity(Gravity.CENTER_VERTICAL);
	      //add to layout
	      rlRow.addView(number, lpNumber);
	      //create arrow view
	      View arrow = new View(mContext);
	      arrow.setBackgroundResource(R.drawable.arrow);
	        
	      //set params for arrow
	      RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(rowHeight/6, rowHeight/4);
	      lpArrow.leftMargin = rowWidth - rowHeight/6 -10;
	      lpArrow.topMargin = rowHeight*3/8;
	      //add
	      rlRow.addView(arrow, lpArrow);	      
	      //add to View holder
	      holder = new ViewHolder();
	      holder.player = player;
	      holder.number = number;
	      // The tag holds the views so the recycled branch finds them without searching children.
	      convertView.setTag(holder);
	    } else {
	      // recycle existing view
	      holder = (ViewHolder) convertView.getTag();
	    }
	    // assign values
	    
	    holder.player.setText(player_List.get(position));
	    // Only counts above 1 take the plural label; 0 and 1 both use the singular.
	    if(gamesList.get(position)>1){
		    holder.number.setText(gamesList.get(position) + " " + LanguageController.getValue("_T_GAMES"));
	    }else{
		    holder.number.setText(gamesList.get(position) + " " + LanguageController.getValue("_T_GAME"));
	    }
	    return convertView;
	}
	// class use to hold the view
	  static class ViewHolder {
	    TextView player ;
	    TextView number;
	  }
	  
	  /**
	   * Returns the name at a position from the list given to the constructor.
	   */
	  public String getPlayer(int position){
		  return player_List.get(position);
	  }
	

}
