/*
 * Shows a list of lost pieces in a full-size popup over a dimmed background. The constructor
 * stores the context, anchor view, size, list and team, then builds the whole view tree at once,
 * so show only has to display it. Each piece goes into one of two horizontally scrolling rows,
 * chosen by the absolute value of its code. All sizes scale from a 480-unit design width.
 */
package com.synerex.online.coup.play;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.chess_engine.PieceView;
import com.synerex.data.Global;
import com.synerex.util.LanguageController;

import java.util.ArrayList;

public class CoUpLostPopup {

	private View parent;

	private PopupWindow mPopup;

	private RelativeLayout rlContent;

	private Context mContext;

	private ArrayList<Integer> lostList;

	/**
	 * matchTeam selects which side's pieces keep their sign when drawn; the other side is drawn
	 * with absolute values.
	 */
	private int height, width, matchTeam;

	public CoUpLostPopup(Context c, View v, int w, int h, ArrayList<Integer> l,
			int mT) {
		mContext = c;
		parent = v;

		width = w;
		height = h;
		lostList = l;
		matchTeam = mT;

		initUI();
	}

	private void initUI() {
		RelativeLayout rlPopup = new RelativeLayout(mContext);
		rlPopup.setBackgroundColor(Color.argb(128, 0, 0, 0));
		// A tap anywhere on the dimmed overlay closes the popup.
		rlPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});

		mPopup = new PopupWindow(mContext);
		mPopup.setContentView(rlPopup);
		mPopup.setFocusable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setWidth(width);
		mPopup.setHeight(height);

		mPopup.setAnimationStyle(R.style.Fade);

		rlContent = new RelativeLayout(mContext);
		// The box is 410 by 280 design units; with width 960 it becomes 820 by 560 pixels, centred
		// in the overlay.
		RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(
				width * 410 / 480, width * 280 / 480);
		lpContent.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlPopup.addView(rlContent, lpContent);

		rlContent.setBackgroundResource(R.drawable.lost_popup);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(LanguageController.getValue("_T_LOST_PIECES"));
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(248, 196, 78));
		tvTitle.setGravity(Gravity.CENTER);
		// Size is in pixels scaled by width, so a 480-pixel width gives 35 pixels and 960 gives
		// 70.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * width / 480);
		RelativeLayout.LayoutParams lpTvTitle = new RelativeLayout.LayoutParams(
				width, 70 * width / 480);
		rlContent.addView(tvTitle, lpTvTitle);

		HorizontalScrollView scrlRed = new HorizontalScrollView(mContext);
		RelativeLayout.LayoutParams lpScrlRed = new RelativeLayout.LayoutParams(
				width * 360 / 480, 105 * width / 480);
		// Places the red strip just below the 70-unit title; the black strip starts at 175, which
		// is 70 plus this strip's 105-unit height.
		lpScrlRed.topMargin = width * 70 / 480;
		lpScrlRed.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlContent.addView(scrlRed, lpScrlRed);

		RelativeLayout rlRedContent = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lpRlRedContent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// WRAP_CONTENT width lets the row grow wider than its strip, which is what lets the
		// HorizontalScrollView scroll.
		scrlRed.addView(rlRedContent, lpRlRedContent);

		HorizontalScrollView scrlBlack = new HorizontalScrollView(mContext);
		RelativeLayout.LayoutParams lpScrlBlack = new RelativeLayout.LayoutParams(
				width * 360 / 480, 105 * width / 480);
		lpScrlBlack.topMargin = 175 * width / 480;
		lpScrlBlack.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlContent.addView(scrlBlack, lpScrlBlack);
		RelativeLayout rlBlackContent = new RelativeLayout(mContext);

		RelativeLayout.LayoutParams lpRlBlackContent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		scrlBlack.addView(rlBlackContent, lpRlBlackContent);

		int countRed = 0, countBlack = 0;

		for (int i = 0; i < lostList.size(); i++) {
			int result = lostList.get(i);
			// Absolute values 2 to 7 go to the red row and 9 to 14 to the black row; 0, 1, 8 and
			// anything above 14 match neither branch and are not shown.
			if ((Math.abs(result) > 1) && (Math.abs(result) < 8)) {
				// With matchTeam 0 a red piece keeps its sign, so a negative code reaches
				// PieceView unchanged.
				if (matchTeam != 0)
					result = Math.abs(result);
				PieceView lostPiece = new PieceView(mContext, result, 0, 0,
						48 * width / 480);
				RelativeLayout.LayoutParams lpLostPiece = new RelativeLayout.LayoutParams(
						48 * width / 480, 48 * width / 480);
				// Each red piece sits one 48-unit slot after the last; with width 480 the third
				// piece gets a left margin of 96 pixels.
				lpLostPiece.leftMargin = countRed * 48 * width / 480;
				lpLostPiece.addRule(RelativeLayout.CENTER_VERTICAL);
				rlRedContent.addView(lostPiece, lpLostPiece);

				countRed++;
			} else if (Math.abs(result) > 8 && Math.abs(result) < 15) {
				// Mirrors the red rule: black pieces keep their sign only when matchTeam is 1.
				if (matchTeam != 1)
					result = Math.abs(result);

				PieceView lostPiece = new PieceView(mContext, result, 0, 0,
						48 * width / 480);
				RelativeLayout.LayoutParams lpLostPiece = new RelativeLayout.LayoutParams(
						48 * width / 480, 48 * width / 480);
				lpLostPiece.leftMargin = countBlack * 48 * width / 480;
				lpLostPiece.addRule(RelativeLayout.CENTER_VERTICAL);
				rlBlackContent.addView(lostPiece, lpLostPiece);

				countBlack++;
			}
		}
	}

	public void show() {
		if (mPopup == null) {
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(rlContent);
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setWidth(Global.screenWidth);
			mPopup.setHeight(Global.screenHeight);
		}
		// Replaces the Fade style set in initUI each time the popup is shown.
		mPopup.setAnimationStyle(android.R.style.Animation_Toast);
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void hide() {
		// Checking isShowing makes hide a no-op when the popup is not on screen.
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

}
