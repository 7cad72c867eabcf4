/*
 * Builds a popup listing six playback speeds (five fixed multipliers and a localized custom
 * entry), with a tick on the stored choice. The constructor builds the list and the window once.
 * Callers place the popup with show, or reach the window through getPopup. Taps go to onItemClick,
 * which this abstract class leaves to its subclasses.
 */
package com.synerex.layout.game_tour;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.synerex.data.Global;
import com.synerex.util.LanguageController;

public abstract class ChangeSpeedPopup implements AdapterView.OnItemClickListener {

	private Context mContext;
	private RelativeLayout mContentPopup;
	private PopupWindow mPopup;

	private int width;
	private int height;

	public ChangeSpeedPopup(Context context, int Width, int Height) {
		mContext = context;
		width = Width;
		height = Height;
		// setupUI reads width and height for its layout, so both must be assigned before this
		// call.
		setupUI();
	}

	private void setupUI() {

		// The null guards make setupUI build the views and the window only once per instance.
		if (mContentPopup == null) {
			mContentPopup = new RelativeLayout(mContext);

			RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(
					width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mContentPopup.setLayoutParams(lpContent);

			ListView speedLV = new ListView(mContext);
			speedLV.setDivider(new ColorDrawable(Color.rgb(155, 137, 121)));
			speedLV.setDividerHeight(1);
			speedLV.setCacheColorHint(Color.TRANSPARENT);
			RelativeLayout.LayoutParams lpList = new RelativeLayout.LayoutParams(
					width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mContentPopup.addView(speedLV, lpList);
			// Row taps reach the subclass's onItemClick with the tapped position, 0 to 5, where 5
			// is the custom entry.
			speedLV.setOnItemClickListener(this);

			// The tick goes on the index stored under "Tour_Select_Speed", which defaults to 1,
			// the "1.0x" row.
			SelectSpeedAdpt selectAdpt = new SelectSpeedAdpt(
					mContext,
					new String[] { "0.5x", "1.0x", "1.5x", "2.0x", "2.5x",
							LanguageController.getValue("_T_TOUR_CUSTOM") },
					width, height, Global.setup
							.getInt("Tour_Select_Speed", 1));
			speedLV.setAdapter(selectAdpt);

		}

		if (mPopup == null) {
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(mContentPopup);
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
			// Without a background drawable, older PopupWindow versions do not dismiss on touches
			// outside the window; an empty one satisfies that.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setWidth(width);
			// The height fits six rows of the given height plus five one-pixel dividers; for
			// example, a height of 60 gives 6*60+5 = 365.
			mPopup.setHeight(height * 6 + 5);
		}
	}

	public PopupWindow getPopup() {
		return mPopup;
	}

	/**
	 * The gravity and offsets go straight to showAtLocation, which uses v only to find the window
	 * to attach to.
	 */
	public void show(View v, int gravity, int x, int y) {
		mPopup.showAtLocation(v, gravity, x, y);
	}
}
