/*
 * Builds a full-screen list of players from saved game statistics, with a header strip, a back
 * button and a centred title above it. The constructor loads the statistics once and then lays out
 * every child in code, sizing each from the screen width on a 480-wide reference, so for width 480
 * the header is 80 px and the back button 64 px. Back taps and row taps go to the IChessHeader
 * delegate, which receives the same Statistics object and the tapped row position.
 */
package com.synerex.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.adapter.PlayerAdapter;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.Statistics;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;

public class PlayerListLayout extends RelativeLayout {
	private Context mContext;
	private int width, height;
	private Statistics mStatistics;
	private IChessHeader delegate;
	
	public PlayerListLayout(Context context, int screen_width,
			int screen_height,IChessHeader delegate) {
		super(context);
		mContext = context;
		width = screen_width;
		height = screen_height;
		this.delegate = delegate;
		// Loaded before setupUI because the list adapter is built from it there.
		mStatistics = ChessCommon.loadGameStatistics();
		setupUI();
	}
	private void setupUI(){
		setBackgroundResource(R.drawable.foreground);
		
		
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		// Height is width*80/480, the same value used below as the list's top margin, so the list
		// starts right under this strip.
		LayoutParams lpBGHeader = new LayoutParams(width,width *80/480);
		this.addView(bgHeader, lpBGHeader);
		
		//Button Back
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active,R.drawable.btn_back,0));
		LayoutParams lpBtnBack = new LayoutParams(width *64/480,width *64/480);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		this.addView(btnBack, lpBtnBack);

		//Text View Title
		TextView title = new AutoScaleTextView(mContext,width/12);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254,219,101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_PLAYERLIST_TITLE"));
		title.setGravity(Gravity.CENTER);
		LayoutParams lpTitle = new LayoutParams(width /2,width * 64/480);
		// A quarter of the width on the left plus half the width as the title's own width centres
		// it; width 480 gives a 240 px title starting at 120.
		lpTitle.leftMargin = width /4; 
		this.addView(title, lpTitle);
		
		//get player names and game counts from the loaded statistics
		ArrayList<String> nameList = mStatistics.getPlayerList();
		ArrayList<Integer> gamesList = mStatistics.getGameNumber();
		
		//List View
		ListView player_LV = new ListView(mContext);
		player_LV.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
		player_LV.setFooterDividersEnabled(true);
		// A transparent cache colour hint stops the list from filling its background with a solid
		// colour while it scrolls over this layout's drawable.
		player_LV.setCacheColorHint(Color.TRANSPARENT);
		PlayerAdapter player_Adp = new PlayerAdapter(mContext, nameList, gamesList,width, width/6);
		player_LV.setAdapter(player_Adp);
		LayoutParams lpList = new LayoutParams(width,LayoutParams.WRAP_CONTENT);
		lpList.topMargin = width * 80/480;
		lpList.bottomMargin = width/24;
		this.addView(player_LV, lpList);
		
		player_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is the row index in the adapter; the delegate gets it together with the
				// whole statistics object rather than a single player's record.
				delegate.onClickPlay(mStatistics,position);
			}
		});
		
	}

}
