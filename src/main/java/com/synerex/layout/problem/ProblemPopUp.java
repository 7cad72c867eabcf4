/*
 * Shows a centered popup with a problem's posture name and description over a background image.
 * The constructor builds the content views and the PopupWindow once, and show places the popup
 * over the parent view. The popup closes on a tap on its content, on a touch outside it, or when a
 * five-second timer fires.
 */
package com.synerex.layout.problem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.data.Problem;

import java.util.Timer;
import java.util.TimerTask;

public class ProblemPopUp {
	private View parent;
	private Context mContext;
	private PopupWindow mPopup;
	private RelativeLayout mContentPopup;
	private int width, height;
	private Problem mProblem;
	
	public ProblemPopUp(Context context, Problem mProblem, int Width, int Height, View parent) {
		mContext = context;
		this.mProblem = mProblem;
		this.parent = parent;
		width = Width;
		height = Height;
		
		setupUI();
	}
	
	private void setupUI() {
		// The null checks mean each part is built only once, even if setupUI were called again.
		if(mContentPopup == null) {
			mContentPopup = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpVs = new RelativeLayout.LayoutParams(width, height);
			mContentPopup.setLayoutParams(lpVs);
			mContentPopup.setBackgroundResource(R.drawable.congratulation);
			mContentPopup.setPadding(0, 0, 0, 0);
			
			/* Posture name */
			TextView postureName = new TextView(mContext);
			postureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 12);
			postureName.setText(mProblem.getPostureName());
			postureName.setTypeface(Global.tf_miriad_bold);
			postureName.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			postureName.setTextColor(Color.rgb(254, 219, 101));
			postureName.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpPostureName = new RelativeLayout.LayoutParams(width * 7 / 8, height / 4);
			// A width/16 margin beside a 7/8-width box leaves equal space on both sides: at width
			// 400 that is 25 px margins around 350 px of text.
			lpPostureName.leftMargin = width / 16;
			lpPostureName.topMargin = height / 8;
			mContentPopup.addView(postureName, lpPostureName);
			
			/* Posture Description */
			TextView postureDesc = new TextView(mContext);
			postureDesc.setText(mProblem.getPostureDesc());
			postureDesc.setTypeface(Global.tf_miriad);
			postureDesc.setTextColor(Color.WHITE);
			postureDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 16);
			RelativeLayout.LayoutParams lpPostureDesc = new RelativeLayout.LayoutParams(width, height / 2);
			// The description starts at 3/8 of the height and is half the height tall, so it ends
			// at 7/8: at height 400 it runs from 150 px to 350 px.
			lpPostureDesc.topMargin = height / 2 - height / 8;
			postureDesc.setPadding(width / 8, 0, width / 8, 0);
			postureDesc.setLayoutParams(lpPostureDesc);
			mContentPopup.addView(postureDesc, lpPostureDesc);
			
			mContentPopup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mPopup is assigned further down in setupUI, before any click can reach this
					// listener.
					mPopup.dismiss();
				}
			});
			
			// The countdown starts when the popup is built, not when show is called. Views cannot
			// be touched from the timer thread, so the task posts its work to the parent view's
			// thread. There it dismisses the popup only if it is still up, then cancels the timer.
			final Timer timer = new Timer("problem");
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					parent.post(new Runnable() {
						
						@Override
						public void run() {
							if(mPopup != null && mPopup.isShowing())
								mPopup.dismiss();
							timer.cancel();
						}
					});
				}
			}, 5000);
		}
		
		if(mPopup == null) {
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(mContentPopup);
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true); 
			// PopupWindow needs a background drawable for setOutsideTouchable to dismiss it on a
			// touch outside.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setWidth(width);
			mPopup.setHeight(height);
			mPopup.setAnimationStyle(R.style.PopupAnimation);
		}
	}
	
	/**
	 * The parent must already be attached to a window, because showAtLocation uses its window
	 * token.
	 */
	public void show() {
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public PopupWindow getPopup(){
		return mPopup;
	}
}
