/*
 * Builds a small white popup menu with three stacked rows, Refresh, Search and Download, each an
 * icon followed by a label. Every row is a clickable RelativeLayout with its own resource id and
 * this object as its click listener, so a subclass implements onClick and tells the rows apart by
 * the clicked view's id. The constructor builds the content and the PopupWindow, so show can be
 * called as soon as an instance exists. Sizes come from the given width and the per-row height.
 */
package com.synerex.layout.game_tour.gamelist;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;

/**
 * Abstract because onClick from View.OnClickListener is left to subclasses, which receive clicks
 * from all three rows.
 */
public abstract class GameListPopUp implements View.OnClickListener {
	private Context mContext;
	private PopupWindow mPopup;
	private RelativeLayout mContentPopup;
	private int width,height;
	/**
	 * Height is the height of one row; the whole popup is three times that.
	 */
	public GameListPopUp(final Context context, int Width, int Height) {
		
		mContext = context;
		width = Width;
		height = Height;
		setupUI();
	}
	private void setupUI(){
		// Add all button
		if (mContentPopup == null){
			mContentPopup = new RelativeLayout(mContext);
			// Three rows of height each, e.g. 240 px tall for a row height of 80.
			RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(width, height*3);
			mContentPopup.setLayoutParams(lpContent);
			mContentPopup.setBackgroundColor(Color.WHITE);
			// Button Refresh
			RelativeLayout btnRefresh = new RelativeLayout(mContext);
			// These ids are what a subclass's onClick compares against to know which row was
			// tapped.
			btnRefresh.setId(R.id.tour_popup_btn_refresh);
			btnRefresh.setOnClickListener(this);
			btnRefresh.setBackgroundResource(R.drawable.bg_state_selector);
			RelativeLayout.LayoutParams lpBtnRefresh = new RelativeLayout.LayoutParams(width, height);
			// The first row has no top margin; Search and Download are pushed down by one and two
			// row heights to stack under it.
			mContentPopup.addView(btnRefresh,lpBtnRefresh);
			
			View iconRefresh = new View(mContext);
			iconRefresh.setBackgroundResource(R.drawable.load_refresh);
			// A square icon three quarters of the row height, inset by an eighth on the top and
			// left, so it is centered in a row-height square, e.g. 60 px at 10,10 for height 80.
			RelativeLayout.LayoutParams lpIconRefresh = new RelativeLayout.LayoutParams(height*3/4,height*3/4);
			lpIconRefresh.leftMargin = height/8;
			lpIconRefresh.topMargin = height/8;
			btnRefresh.addView(iconRefresh, lpIconRefresh);
			
			TextView tvRefresh = new TextView(mContext);
			tvRefresh.setTextColor(Color.BLACK);
			tvRefresh.setTypeface(Global.tf_miriad);
			tvRefresh.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/2);
			tvRefresh.setText("Refresh");
			tvRefresh.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTvRefresh = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			// The label starts one row height from the left, just past the icon's square, and its
			// text is half the row height.
			lpTvRefresh.leftMargin = height;
			btnRefresh.addView(tvRefresh, lpTvRefresh);
			
			// Button Search
			RelativeLayout btnSearch = new RelativeLayout(mContext);
			btnSearch.setId(R.id.tour_popup_btn_search);
			btnSearch.setOnClickListener(this);
			btnSearch.setBackgroundResource(R.drawable.bg_state_selector);
			RelativeLayout.LayoutParams lpBtnSearch = new RelativeLayout.LayoutParams(width, height);
			lpBtnSearch.topMargin = height;
			mContentPopup.addView(btnSearch,lpBtnSearch);
			
			View iconSearch = new View(mContext);
			iconSearch.setBackgroundResource(R.drawable.tour_search);
			RelativeLayout.LayoutParams lpIconSearch = new RelativeLayout.LayoutParams(height*3/4,height*3/4);
			lpIconSearch.leftMargin = height/8;
			lpIconSearch.topMargin = height/8;
			btnSearch.addView(iconSearch, lpIconSearch);
			
			TextView tvSearch = new TextView(mContext);
			tvSearch.setTextColor(Color.BLACK);
			tvSearch.setTypeface(Global.tf_miriad);
			tvSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/2);
			tvSearch.setText("Search");
			tvSearch.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTvSearch = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			lpTvSearch.leftMargin = height;
			btnSearch.addView(tvSearch, lpTvSearch);
			
			// Button Download
			RelativeLayout btnDownload = new RelativeLayout(mContext);
			btnDownload.setId(R.id.tour_popup_btn_download);
			btnDownload.setOnClickListener(this);
			btnDownload.setBackgroundResource(R.drawable.bg_state_selector);
			RelativeLayout.LayoutParams lpBtnDownload = new RelativeLayout.LayoutParams(width, height);
			// The third row starts at two row heights, so its bottom meets the popup's 3*height
			// edge.
			lpBtnDownload.topMargin = 2*height;
			mContentPopup.addView(btnDownload,lpBtnDownload);
			
			View iconDownload = new View(mContext);
			iconDownload.setBackgroundResource(R.drawable.tour_download);
			RelativeLayout.LayoutParams lpIconDownload = new RelativeLayout.LayoutParams(height*3/4,height*3/4);
			lpIconDownload.leftMargin = height/8;
			lpIconDownload.topMargin = height/8;
			btnDownload.addView(iconDownload, lpIconDownload);
			
			TextView tvDownload = new TextView(mContext);
			tvDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/2);
			tvDownload.setTextColor(Color.BLACK);
			tvDownload.setTypeface(Global.tf_miriad);
			tvDownload.setText("Download");
			tvDownload.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTvDownload = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			lpTvDownload.leftMargin = height;
			btnDownload.addView(tvDownload, lpTvDownload);
			
		}
		
		if (mPopup == null){
			// The window uses the same width and three-row height as the content, so the rows fill
			// it exactly.
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(mContentPopup);
			// These two settings control how the window reacts to touches outside its bounds and
			// whether it takes input focus while shown.
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
			mPopup.setWidth(width);
			mPopup.setHeight(3*height);
		}
	}
	/**
	 * Returns the window built in the constructor, for example so a caller can dismiss it or check
	 * whether it is showing.
	 */
	public PopupWindow getPopup(){
		return mPopup;
	}
	/**
	 * Shows the popup at gravity, x and y relative to the window that holds v; mPopup is never
	 * null here, because the constructor already created it.
	 */
	public void show(View v, int gravity, int x, int y){
		mPopup.showAtLocation(v, gravity, x, y);
	}
}
