/*
 * Shows a popup with the two player names above and below a central "vs" image, with the local
 * player's side at the bottom. The constructor builds the content and the PopupWindow, and show()
 * displays it. The popup closes on a tap, on a touch outside, or when a one-shot timer fires five
 * seconds after construction.
 */
package com.synerex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;

import java.util.Timer;
import java.util.TimerTask;

public class VsPopUp {
	private Context mContext;
	private PopupWindow mPopup;
	private RelativeLayout mContentPopup;
	private int mPopupWidth, mPopupHeight;
	private View parent;

	/**
	 * Created in the constructor with a text size of height/8 and the player names, then styled
	 * and placed in setupUI.
	 */
	private AutoScaleTextView redPlayer, blackPlayer;

	/**
	 * When true, the red name goes in the bottom third; when false, the black name does.
	 */
	private boolean isYouRed;

	public VsPopUp(Context context, String redName, String blackName, int Width, int Height, View parent, boolean isYouRed) {
		mContext = context;
		this.parent = parent;
		mPopupWidth = Width;
		mPopupHeight = Height;

		redPlayer = new AutoScaleTextView(mContext, mPopupHeight/8);
		redPlayer.setText(redName);

		blackPlayer = new AutoScaleTextView(mContext, mPopupHeight/8);
		blackPlayer.setText(blackName);

		this.isYouRed = isYouRed;

		setupUI();

	}

	private void setupUI() {

		if (mContentPopup == null) {

			mContentPopup = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpVs = new RelativeLayout.LayoutParams(mPopupWidth, mPopupHeight);
			mContentPopup.setLayoutParams(lpVs);

			mContentPopup.setBackgroundResource(R.drawable.congratulation);
			mContentPopup.setPadding(0, 0, 0, 0);

			// vs
			View v = new View(mContext);
			v.setBackgroundResource(R.drawable.vs);
			// A quarter of the width by 15/96 of the height, centered in the popup.
			RelativeLayout.LayoutParams lpV = new RelativeLayout.LayoutParams(mPopupWidth/4, mPopupHeight*15/96);
			lpV.addRule(RelativeLayout.CENTER_IN_PARENT);

			mContentPopup.addView(v, lpV);

			// red and black player
			// red
			redPlayer.setTypeface(Global.tf_Roboto);
			redPlayer.setTextColor(Color.parseColor("#ec6666"));
			redPlayer.setSingleLine();
			redPlayer.setEllipsize(TruncateAt.END);
			// Each name box is 11/12 wide with a left margin of 1/24, which leaves 1/24 on each
			// side and centers it.
			RelativeLayout.LayoutParams lpRed = new RelativeLayout.LayoutParams(mPopupWidth*11/12, mPopupHeight*4/12);
			lpRed.leftMargin = mPopupWidth/24;

			// black
			blackPlayer.setTypeface(Global.tf_Roboto);
			blackPlayer.setTextColor(Color.parseColor("#c8cbcd"));
			blackPlayer.setSingleLine();
			blackPlayer.setEllipsize(TruncateAt.END);
			RelativeLayout.LayoutParams lpBlack = new RelativeLayout.LayoutParams(mPopupWidth*11/12, mPopupHeight*4/12);
			lpBlack.leftMargin = mPopupWidth/24;

			// The bottom name is set at 8/12 of the height with its text at the top, and the top
			// name's text sits at the bottom, so both face the vs image; at height 480 the bottom
			// box starts at y=320.
			if (isYouRed) {
				lpRed.topMargin = mPopupHeight*8/12;
				redPlayer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

				lpBlack.topMargin = 0;
				blackPlayer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			}
			else {
				lpRed.topMargin = 0;
				redPlayer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

				lpBlack.topMargin = mPopupHeight*8/12;
				blackPlayer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			}

			mContentPopup.addView(redPlayer, lpRed);
			mContentPopup.addView(blackPlayer, lpBlack);

			// mPopup is set later in this method, before the content can be shown and tapped.
			mContentPopup.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					mPopup.dismiss();		
				}
			});
		}

		// TimerTask runs on the timer's own thread, so the dismiss is posted to the parent view's
		// UI thread, and cancel then ends that thread after its single run.
		final Timer timer = new Timer("vs");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				parent.post(new Runnable() {
					@Override
					public void run() {
						if (mPopup !=null && mPopup.isShowing()) {
							mPopup.dismiss();
						}
						timer.cancel();
					}
				});
			}
		}, 5000);		
		
		if (mPopup == null) {
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(mContentPopup);

			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
			// A non-null background is what lets setOutsideTouchable dismiss the popup on outside
			// touches.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setWidth(mPopupWidth);
			mPopup.setHeight(mPopupHeight);

			mPopup.setAnimationStyle(R.style.PopupAnimation);
		}

	}

	/**
	 * Relies on the constructor having built mPopup; the timer counts from construction, not from
	 * this call.
	 */
	public void show() {
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Lets callers check or dismiss the popup directly.
	 */
	public PopupWindow getPopup() {
		return mPopup;
	}
}
