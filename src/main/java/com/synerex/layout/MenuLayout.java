/*
 * Builds the home-screen menu as a full-screen RelativeLayout with a background, an inner
 * RelativeLayout of eight equal-height rows stacked top to bottom, and a smaller separate button
 * placed below that block. All nine entries register this view as their click listener. onClick
 * maps the clicked view's id to one method of the IChessMenu delegate passed to the constructor.
 * Sizes and margins are the given screen size scaled by fractions of a 480x800 reference layout.
 * changeLangugae re-reads all nine labels from LanguageController and relies on the constructor
 * having already built the views.
 */
package com.synerex.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class MenuLayout extends RelativeLayout implements View.OnClickListener {
	/**
	 * Receives every menu click; onClick calls it without a null check, so it must be set to a
	 * real object before the first tap.
	 */
	private IChessMenu delegate;
	private Context mContext;
	/**
	 * Screen size in pixels; every position below is one of these times a fraction of the 480x800
	 * reference.
	 */
	private int screenWidth, screenHeight;
	
	/**
	 * Kept as fields so changeLangugae can reset their text after setupUI has created them.
	 */
	private Button playOnline, playOffline, gameTour, posture, problem, loadGame, settings, statistics, more;
	
	public MenuLayout(Context context, int screenWidth, int screenHeight, IChessMenu delegate) {
		super(context);
		mContext = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.delegate = delegate;
		setupUI();
	}
	
	/**
	 * Called once from the constructor. Integer arithmetic multiplies before dividing, so on a
	 * 480x800 screen the block is 310x550 at left 85, top 160, which centres it horizontally (85 +
	 * 310/2 = 240).
	 */
	private void setupUI() {
		setBackgroundResource(R.drawable.home_bg);
		int menuWidth = screenWidth * 310/480;
		int menuHeight = screenHeight * 550/800;
		
		RelativeLayout rlMenu = new RelativeLayout(mContext);
		LayoutParams lp = new LayoutParams(menuWidth, menuHeight);
		lp.leftMargin = screenWidth * 85/480;
		lp.topMargin = screenHeight * 160/800;
		addView(rlMenu, lp);
		
		// Text size argument is half a row height: 550/16 = 34 for a 550-pixel block.
		playOnline = new AutoScaleTextView(mContext, menuHeight/16);
		playOnline.setGravity(Gravity.CENTER);
		playOnline.setText(LanguageController.getValue("_T_MENU_ONLINE"));
		playOnline.setTypeface(Global.tf_miriad_bold);
		// onClick switches on this id, so each row needs its own id with a matching case there.
		playOnline.setId(R.id.menu_playonline);
		playOnline.setOnClickListener(this);
		// ColorStateList uses the first state set that matches, so the pressed entry must come
		// before the empty set, which matches every state; pressed text is the lighter brown.
		playOnline.setTextColor(new ColorStateList(
		new int [][] {
				  				{android.R.attr.state_pressed},
		                        new int [] {}
		                     },
		                     new int [] {
		  				Color.rgb(143, 91, 26),
		                          Color.rgb(80, 43, 14)
		                    }));
		playOnline.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.menu_select, -1, 0));
		
		// The first row sits at the top of the block with no margin; every row is menuHeight/8
		// tall, 68 for a 550-pixel block.
		lp = new LayoutParams(menuWidth, menuHeight/8);
		rlMenu.addView(playOnline, lp);
		
		playOffline = new AutoScaleTextView(mContext, menuHeight/16);
		playOffline.setGravity(Gravity.CENTER);
		playOffline.setText(LanguageController.getValue("_T_MENU_NEWGAME"));
		playOffline.setTypeface(Global.tf_miriad_bold);
		playOffline.setId(R.id.menu_playoffline);
		playOffline.setOnClickListener(this);
		playOffline.setTextColor(new ColorStateList(
		new int [][] {
				  				{android.R.attr.state_pressed},
		                        new int [] {}
		                     },
		                     new int [] {
		  				Color.rgb(143, 91, 26),
		                          Color.rgb(80, 43, 14)
		                    }));
		playOffline.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.menu_select, -1, 0));
		
		lp = new LayoutParams(menuWidth, menuHeight/8);
		lp.topMargin = menuHeight/8;
		rlMenu.addView(playOffline, lp);
		
		gameTour = new AutoScaleTextView(mContext, menuHeight/16);
		gameTour.setGravity(Gravity.CENTER);
		gameTour.setText(LanguageController.getValue("_T_MENU_GAMETOUR"));
		gameTour.setTypeface(Global.tf_miriad_bold);
		gameTour.setId(R.id.menu_gametour);
		gameTour.setOnClickListener(this);
		gameTour.setTextColor(new ColorStateList(
		new int [][] {
				  				{android.R.attr.state_pressed},
		                        new int [] {}
		                     },
		                     new int [] {
		  				Color.rgb(143, 91, 26),
		                          Color.rgb(80, 43, 14)
		                    }));
		gameTour.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.menu_select, -1, 0));
		
		lp = new LayoutParams(menuWidth, menuHeight/8);
		// Margins are menuHeight*k/8 with the multiply done first, so with menuHeight 550 this row
		// starts at 137 rather than 2*68 = 136, and rounding can leave one-pixel gaps between
		// rows.
		lp.topMargin = menuHeight*2/8;
		rlMenu.addView(gameTour, lp);
		
		posture = new AutoScaleTextView(mContext, menuHeight/16);
		posture.setGravity(Gravity.CENTER);
		posture.setText(LanguageController.getValue("_T_MENU_POSTURE"));
		posture.setTypeface(Global.tf_miriad_bold);
		posture.setId(R.id.menu_posture);
		posture.setOnClickListener(this);
		posture.setTextColor(new ColorStateList(
		new int [][] {
				  				{android.R.attr.state_pressed},
		                        new int [] {}
		                     },
		                     new int [] {
		  				Color.rgb(143, 91, 26),
		                          Color.rgb(80, 43, 14)
		                    }));
		posture.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.menu_select, -1, 0));
		
		lp = new LayoutParams(menuWidth, menuHeight/8);
		lp.topMargin = menuHeight*3/8;
		rlMenu.addView(posture, lp);
		
		problem = new AutoScaleTextView(mContext, menuHeight/16);
		problem.setGravity(Gravity.CENTER);
		problem.setText(LanguageController.getValue("_T_MENU_PROBLEM"));
		problem.setTypeface(Global.tf_miriad_bold);
		problem.setId(R.id.menu_problem);
		problem.setOnClickListener(this);
		problem.setTextColor(new ColorStateList(
		new int [][] {
				  				{android.R.attr.state_pressed},
		                        new int [] {}
		                     },
		                     new int [] {
		  				Color.rgb(143, 91, 26),
		                          Color.rgb(80, 43, 14)
		                    }));
		problem.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.menu_select, -1, 0));
		
		lp = new LayoutParams(menuWidth, menuHeight/8);
		lp.topMargin = menuHeight*4/8;
		rlMenu.addView(problem, lp);
		
		loadGame = new AutoScaleTextView(mContext, menuHeight/16);
		loadGame.setGravity(Gravity.CENTER);
		loadGame.setText(LanguageController.getValue("_T_MENU_LOADGAME"));
		loadGame.setTypeface(Global.tf_miriad_bold);
		loadGame.setId(R.id.menu_loadgame);
		loadGame.setOnClickListener(this);
		loadGame.setTextColor(new ColorStateList(
		new int [][] {
				  				{android.R.attr.state_pressed},
		                        new int [] {}
		                     },
		                     new int [] {
		  				Color.rgb(143, 91, 26),
		                          Color.rgb(80, 43, 14)
		                    }));
		loadGame.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.menu_select, -1, 0));
		lp = new LayoutParams(menuWidth, menuHeight/8);
		lp.topMargin = menuHeight*5/8;
		rlMenu.addView(loadGame, lp);
		
		settings = new AutoScaleTextView(mContext, menuHeight/16);
		settings.setGravity(Gravity.CENTER);
		settings.setText(LanguageController.getValue("_T_MENU_SETTINGS"));
		settings.setTypeface(Global.tf_miriad_bold);
		settings.setId(R.id.menu_settings);
		settings.setOnClickListener(this);
		settings.setTextColor(new ColorStateList(
		new int [][] {
				  				{android.R.attr.state_pressed},
		                        new int [] {}
		                     },
		                     new int [] {
		  				Color.rgb(143, 91, 26),
		                          Color.rgb(80, 43, 14)
		                    }));
		settings.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.menu_select, -1, 0));
		
		lp = new LayoutParams(menuWidth, menuHeight/8);
		lp.topMargin = menuHeight*6/8;
		rlMenu.addView(settings, lp);
		
		statistics = new AutoScaleTextView(mContext, menuHeight/16);
		statistics.setGravity(Gravity.CENTER);
		statistics.setTypeface(Global.tf_miriad_bold);
		statistics.setText(LanguageController.getValue("_T_MENU_STATISTIC"));
		statistics.setId(R.id.menu_statistics);
		statistics.setOnClickListener(this);
		statistics.setTextColor(new ColorStateList(
		new int [][] {
				  				{android.R.attr.state_pressed},
		                        new int [] {}
		                     },
		                     new int [] {
		  				Color.rgb(143, 91, 26),
		                          Color.rgb(80, 43, 14)
		                    }));
		statistics.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.menu_select, -1, 0));
		
		lp = new LayoutParams(menuWidth, menuHeight/8);
		lp.topMargin = menuHeight*7/8;
		rlMenu.addView(statistics, lp);
		
		// Smaller text than the rows: menuHeight/24 is 22 for a 550-pixel block; its text colour
		// is a single fixed value with no pressed variant.
		more = new AutoScaleTextView(mContext, menuHeight/24);
		more.setGravity(Gravity.CENTER);
		
		more.setTypeface(Global.tf_miriad_bold);
		more.setText(LanguageController.getValue("_T_MENU_MORE"));
		more.setId(R.id.menu_more);
		more.setOnClickListener(this);
		more.setTextColor(Color.rgb(254, 228, 105));
		more.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.more_active, R.drawable.more, 0));
		// Sized menuWidth/3 by menuHeight/12 and added to this view, not rlMenu, so its margins
		// are screen-relative: on 480x800 it is 103x45 at top 190 + 550 = 740, 30 pixels below the
		// block's bottom at 710, and left 240 - 51 = 189, centring it on the screen.
		lp = new LayoutParams(menuWidth/3, menuHeight/12);
		lp.topMargin = screenHeight * 190/800 + menuHeight;
		lp.leftMargin = screenWidth/2 - menuWidth/6;
		addView(more, lp);
	}

	/**
	 * Dispatches on the clicked view's id; a view whose id has no case falls to default and
	 * nothing happens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_playonline:
			delegate.onClickPlayOnline();
			break;
		case R.id.menu_playoffline:
			delegate.onClickPlayOffline();
			break;
		case R.id.menu_posture:
			delegate.onClickPosture();
			break;
		case R.id.menu_problem:
			delegate.onClickProblem();
			break;
		case R.id.menu_gametour:
			delegate.onClickGameTour();
			break;
		case R.id.menu_loadgame:
			delegate.onClickLoadGame();
			break;
		case R.id.menu_settings:
			delegate.onClickSettings();
			break;
		case R.id.menu_statistics:
			delegate.onClickStatistic();
			break;
		case R.id.menu_more:
			delegate.onClickMore();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Implemented by the screen hosting the menu, with one callback per clickable entry, each
	 * called from onClick on the UI thread.
	 */
	public interface IChessMenu {
		public void onClickPlayOnline();
		public void onClickPlayOffline();
		public void onClickGameTour();
		public void onClickPosture();
		public void onClickProblem();
		public void onClickLoadGame();
		public void onClickSettings();
		public void onClickStatistic();
		public void onClickMore();
	}

	/**
	 * Only the text changes; the sizes and positions computed in setupUI stay as they were.
	 */
	public void changeLangugae() {
		playOnline.setText(LanguageController.getValue("_T_MENU_ONLINE"));
		playOffline.setText(LanguageController.getValue("_T_MENU_NEWGAME"));
		gameTour.setText(LanguageController.getValue("_T_MENU_GAMETOUR"));
		posture.setText(LanguageController.getValue("_T_MENU_POSTURE"));
		problem.setText(LanguageController.getValue("_T_MENU_PROBLEM"));
		loadGame.setText(LanguageController.getValue("_T_MENU_LOADGAME"));
		settings.setText(LanguageController.getValue("_T_MENU_SETTINGS"));
		statistics.setText(LanguageController.getValue("_T_MENU_STATISTIC"));
		more.setText(LanguageController.getValue("_T_MENU_MORE"));
	}
	
}
