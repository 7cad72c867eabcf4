/*
 * Shows a game-over popup: a congratulation line above two rows, one per side, each with the
 * player's name and a signed score change. The first constructor works out each side's change from
 * both scores through ChessCommon; the second shows the scores it is given as they are. Each
 * constructor stores its arguments before calling setupUI, which reads them from the fields.
 * setupUI builds the content layout first and then the PopupWindow that hosts it, and show() puts
 * that window in the middle of the parent's window. Tapping anywhere on the content dismisses it.
 */
package com.synerex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;

public class OnlineCongratulationPopUp 
{
	/**
	 * Width and height are the whole popup's size in pixels, and all child sizes, margins and text
	 * sizes are fractions of them.
	 */
	private Context mContext;
	private RelativeLayout mContentPopup;
	private PopupWindow mPopup;
	private View parent;
	private int width;
	private int height;
	
	private boolean RedWin;
	private String congrat_Txt;
	private String redName;
	private String blackName;
	
	public OnlineCongratulationPopUp(Context context,int Width,int Height,View parent,
			boolean isRedWin,String congrat_Txt,String redName,
			String blackName,int redScore,int blackScore)
	{
		mContext = context;
		this.parent = parent;
		this.width = Width;
		this.height = Height;
		this.congrat_Txt = congrat_Txt;
		this.RedWin = isRedWin;
		this.redName = redName;
		this.blackName = blackName;
		// Both ChessCommon calls take the winner's score first and the loser's second, whichever
		// colour won. So on a red win, red gets getWinScore(red, black) and black gets
		// getLoseScore(red, black). On a black win, the arguments are swapped for both.
		int redAdd = RedWin?ChessCommon.getWinScore(redScore, blackScore):ChessCommon.getLoseScore(blackScore, redScore);
		int blackAdd = RedWin?ChessCommon.getLoseScore(redScore, blackScore):ChessCommon.getWinScore(blackScore, redScore);
		setupUI(redAdd,blackAdd);
	}
	
	public OnlineCongratulationPopUp(Context context,int Width,int Height,View parent,
			boolean isRedWin,String congrat_Txt,String redName,
			String blackName,int redScore,int blackScore,boolean isPostureType)
	{
		mContext = context;
		this.parent = parent;
		this.width = Width;
		this.height = Height;
		this.congrat_Txt = congrat_Txt;
		this.RedWin = isRedWin;
		this.redName = redName;
		this.blackName = blackName;
		// The values are passed to setupUI unchanged, so they are shown as the score changes with
		// no win or lose calculation.
		setupUI(redScore,blackScore);
	}
	
	private void setupUI(int redAdd,int blackAdd)
	{
		// setupUI is called once from a constructor, so these null checks only ever see fresh
		// fields. The content must exist before the PopupWindow below, because it becomes the
		// window's content view.
		if(mContentPopup == null)
		{
			mContentPopup = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpVs = new RelativeLayout.LayoutParams(width, height);
			mContentPopup.setLayoutParams(lpVs);
			mContentPopup.setBackgroundResource(R.drawable.congratulation);
			mContentPopup.setPadding(0, 0, 0, 0);
			
			TextView congrat = new TextView(mContext);
			congrat.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			congrat.setText(congrat_Txt);
			congrat.setTypeface(Global.tf_miriad);
			// The text takes the top half of the popup and is pushed to its bottom, just above the
			// score rows. Its text size is a tenth of the popup height.
			congrat.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/10);
			congrat.setTextColor(Color.rgb(254, 219, 101));
			RelativeLayout.LayoutParams lpCongrat = new RelativeLayout.LayoutParams(width, height/2);
			congrat.setPadding(width/32, width/32, width/32, height/32);
			mContentPopup.addView(congrat, lpCongrat);
			
			TextView redNameTV = new TextView(mContext);
			redNameTV.setTypeface(Global.tf_Roboto);
			redNameTV.setGravity(Gravity.CENTER_VERTICAL);
			redNameTV.setText(redName);
			redNameTV.setSingleLine();
			redNameTV.setEllipsize(TruncateAt.END);
			redNameTV.setTextColor(Color.rgb(207, 166, 76));
			redNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*3/40);
			// The name column runs from width/8 to width*2/3, and the score column runs from
			// width*2/3+width/32 to the right edge. For a 480x400 popup, the name spans 60..320
			// and the score spans 335..480. The red row sits at y 200..240 and the black row at
			// 240..280, with 30px text.
			RelativeLayout.LayoutParams lpRedNameTV = new RelativeLayout.LayoutParams(width*2/3-width/8, height/10);
			lpRedNameTV.leftMargin = width/8;
			lpRedNameTV.topMargin = height/2;
			mContentPopup.addView(redNameTV, lpRedNameTV);
			
			TextView redScoreTV = new TextView(mContext);
			redScoreTV.setTypeface(Global.tf_miriad);
			redScoreTV.setGravity(Gravity.CENTER_VERTICAL);
			// Only positive values get an explicit plus sign. Negative numbers carry their own
			// minus, and zero shows as ": 0".
			redScoreTV.setText(redAdd>0?(": +"+redAdd):(": "+redAdd));
			redScoreTV.setSingleLine();
			redScoreTV.setTextColor(Color.rgb(207, 166, 76));
			redScoreTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*3/40);
			RelativeLayout.LayoutParams lpRedScoreTV = new RelativeLayout.LayoutParams(width/3-width/32, height/10);
			lpRedScoreTV.leftMargin = width/32+width*2/3;
			lpRedScoreTV.topMargin = height/2;
			mContentPopup.addView(redScoreTV, lpRedScoreTV);
			
			TextView blackNameTV = new TextView(mContext);
			blackNameTV.setTypeface(Global.tf_Roboto);
			blackNameTV.setGravity(Gravity.CENTER_VERTICAL);
			blackNameTV.setText(blackName);
			blackNameTV.setSingleLine();
			blackNameTV.setEllipsize(TruncateAt.END);
			blackNameTV.setTextColor(Color.rgb(207, 166, 76));
			blackNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*3/40);
			RelativeLayout.LayoutParams lpBlackNameTV = new RelativeLayout.LayoutParams(width*2/3-width/8, height/10);
			lpBlackNameTV.leftMargin = width/8;
			// The black row sits one row height (height/10) below the red row.
			lpBlackNameTV.topMargin = height/2+height/10;
			mContentPopup.addView(blackNameTV, lpBlackNameTV);
			
			TextView blackScoreTV = new TextView(mContext);
			blackScoreTV.setTypeface(Global.tf_miriad);
			blackScoreTV.setGravity(Gravity.CENTER_VERTICAL);
			blackScoreTV.setText(blackAdd>0?(": +"+blackAdd):(": "+blackAdd));
			blackScoreTV.setSingleLine();
			blackScoreTV.setTextColor(Color.rgb(207, 166, 76));
			blackScoreTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*3/40);
			RelativeLayout.LayoutParams lpBlackScoreTV = new RelativeLayout.LayoutParams(width/3-width/32, height/10);
			lpBlackScoreTV.leftMargin = width/32+width*2/3;
			lpBlackScoreTV.topMargin = height/2+height/10;
			mContentPopup.addView(blackScoreTV, lpBlackScoreTV);
			
			mContentPopup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mPopup is assigned after this listener is created, but it is set before
					// show() can make the content clickable.
					mPopup.dismiss();					
				}
			});
		}
		
		if(mPopup == null)
		{
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(mContentPopup);
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
			// A non-null background drawable lets the PopupWindow close on outside touches
			// together with setOutsideTouchable.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setWidth(width);
			mPopup.setHeight(height);
			
			mPopup.setAnimationStyle(R.style.PopupAnimation);
		}
	}
	
	public void show()
	{
		// The parent must already be attached to a window, since its window token places the
		// popup. Only the constructor builds mPopup, so this relies on setupUI having run.
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public PopupWindow getPopup()
	{
		// Returns the same window that show() displays.
		return mPopup;
	}
	
	public boolean isRedWin()
	{
		return RedWin;
	}
}
