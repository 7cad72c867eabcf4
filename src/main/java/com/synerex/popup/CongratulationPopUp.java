/*
 * Shows a centred popup with a background image and one gold-coloured message, which closes when
 * tapped or when the user touches outside it. The constructor builds both the content and the
 * PopupWindow, so show can be called straight away on the parent view given.
 */
package com.synerex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;

public class CongratulationPopUp {
	private PopupWindow mPopup;	
	private Context mContext;
	private RelativeLayout mContentPopup;
	private int mPopupWidth;
	private int mPopupHeight;
	private String congrat_Txt;	
	private View parent;

	public CongratulationPopUp(Context context, int Width, int Height, View parent, String congrat_Txt){
		mContext = context;
		this.parent = parent;
		mPopupWidth = Width;
		mPopupHeight = Height;		
		this.congrat_Txt = congrat_Txt;
		setupUI();
	}
	
	private void setupUI() {
		if(mContentPopup == null){
			mContentPopup = new RelativeLayout(mContext);
			LayoutParams lpVs = new LayoutParams(mPopupWidth, mPopupHeight);
			mContentPopup.setLayoutParams(lpVs);
			mContentPopup.setBackgroundResource(R.drawable.congratulation);
			mContentPopup.setPadding(0, 0, 0, 0);
			
			TextView congrat = new TextView(mContext);
			congrat.setGravity(Gravity.CENTER);
			congrat.setText(congrat_Txt);
			congrat.setTypeface(Global.tf_miriad);
			// The text size is a tenth of the height. Padding is width/32 on the left, top and
			// right and height/32 at the bottom, so 320x240 gives 24px text and padding of 10, 10,
			// 10 and 7.
			congrat.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPopupHeight/10);
			congrat.setTextColor(Color.rgb(254, 219, 101));			
			LayoutParams lpCongrat = new LayoutParams(mPopupWidth, mPopupHeight);
			congrat.setLayoutParams(lpCongrat);
			congrat.setPadding(mPopupWidth/32, mPopupWidth/32, mPopupWidth/32, mPopupHeight/32);
			mContentPopup.addView(congrat);
			
			// The listener reads mPopup at click time, so although the window is created below, it
			// exists before any tap can arrive.
			mContentPopup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopup.dismiss();			
				}
			});					
		}
		
		if(mPopup == null){
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(mContentPopup);
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
			// Without a background drawable, outside touches would not reach the window on older
			// platform versions, and setOutsideTouchable would not dismiss it.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setWidth(mPopupWidth);
			mPopup.setHeight(mPopupHeight);
			mPopup.setAnimationStyle(R.style.PopupAnimation);
		}		
	}

	/**
	 * Always centred in the parent's window with no offset.
	 */
	public void show(){
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);		
	}

	public PopupWindow getPopup() {
		return mPopup;
	}
}
