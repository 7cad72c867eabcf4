/*
 * Shows a dialog without a title bar that offers two actions for one match, each as an icon row
 * under a header row. The constructor builds the whole layout in setupUI, and every size comes
 * from the row height and the width it is given. Tapping a row passes the same MatchInfo to the
 * matching IChessMatchPopUp callback and then dismisses the dialog, so the delegate runs before
 * the dialog closes.
 */
package com.synerex.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.util.LanguageController;

public class MatchActionPopup extends Dialog {
	private Context mContext;
	private MatchInfo pMatch;
	/**
	 * width is the width of every row and height is one row in pixels; the panel is six rows tall,
	 * and text, icons and padding all scale from height.
	 */
	private int width, height;
	private RelativeLayout mContentPopup;
	private IChessMatchPopUp delegate;
	public MatchActionPopup(Context context, MatchInfo pMatch, int Width, int Height, IChessMatchPopUp delegate){
		super(context);
		// Must run before setContentView in setupUI, because the platform rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		width = Width;
		height = Height;
		this.pMatch = pMatch;
		this.delegate = delegate;
		setupUI();
	}
	
	private void setupUI(){
		// Builds the views only while the field is still null, so a repeat call reuses them and
		// only sets the content view again.
		if(mContentPopup == null){
			Paint p = new Paint();
			p.setColor(Color.rgb(223, 223, 223));
			mContentPopup = new RelativeLayout(mContext){
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// Draws separators at y = 2h, 3h, 4h and 5h: the boundary below the join row
					// and those below the next three rows. With h = 80 they fall at 160, 240, 320
					// and 400.
					for(int i = 2;i<6;i++){
						canvas.drawLine(0, height * i, width, height * i, p);
					}
				};
			};
			
			// The panel is six rows tall, but only rows 0 to 2 hold views and the rest stays plain
			// background.
			RelativeLayout.LayoutParams lpVs = new RelativeLayout.LayoutParams(width, height * 6);
			mContentPopup.setLayoutParams(lpVs);
			mContentPopup.setBackgroundColor(Color.rgb(247, 247, 247));
			
			//add title
			TextView title = new TextView(mContext);
			title.setBackgroundResource(R.drawable.default_header);
			title.setText(LanguageController.getValue("_T_ONLINE_WHATDOYOUWANT"));
			title.setTextColor(Color.rgb(240, 240, 240));
			title.setTypeface(Global.tf_miriad);
			// Text size is a third of the row in raw pixels with integer division, so h = 80 gives
			// 26 px.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
			RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width, height);
			title.setLayoutParams(lpTitle);
			title.setGravity(Gravity.CENTER);
			mContentPopup.addView(title);
			//add button join
			TextView btnJoin = new TextView(mContext);
			btnJoin.setBackgroundResource(R.drawable.bg_state_selector);
			btnJoin.setText(LanguageController.getValue("_T_ONLINE_JOINMATCH"));
			// A left padding of 1.5 rows keeps the label clear of the icon, which spans h/4 to
			// 5h/4. With h = 80 the icon ends at 100 and the text starts at 120.
			btnJoin.setPadding(height * 3/2, 0, 0, 0);
			btnJoin.setTypeface(Global.tf_miriad);
			btnJoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
			btnJoin.setTextColor(Color.rgb(100, 100, 100));
			RelativeLayout.LayoutParams lpBtnJoin = new RelativeLayout.LayoutParams(width, height);
			// A top margin of one row puts this button directly under the header.
			lpBtnJoin.topMargin = height;
			btnJoin.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnJoin, lpBtnJoin);
			
			btnJoin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Notifies the delegate first, then closes the dialog.
					delegate.onClickButtonRequestJoin(pMatch);
					dismiss();
				}
			});
			
			View iconJoin = new View(mContext);
			iconJoin.setBackgroundResource(R.drawable.friend_popup_invite_play);
			RelativeLayout.LayoutParams lpIconJoin = new RelativeLayout.LayoutParams(height, height);
			lpIconJoin.leftMargin = height / 4;
			lpIconJoin.topMargin = height;
			mContentPopup.addView(iconJoin, lpIconJoin);
			
			//add view match info button
			
			TextView btnInfo = new TextView(mContext);
			btnInfo.setBackgroundResource(R.drawable.bg_state_selector);
			btnInfo.setText("View Match Info");
			btnInfo.setPadding(height * 3/2, 0, 0, 0);
			btnInfo.setTypeface(Global.tf_miriad);
			btnInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
			btnInfo.setTextColor(Color.rgb(100, 100, 100));
			RelativeLayout.LayoutParams lpBtnInfo = new RelativeLayout.LayoutParams(width, height);
			// The second content row, directly below the join row.
			lpBtnInfo.topMargin = height * 2;
			btnInfo.setGravity(Gravity.CENTER_VERTICAL);
			mContentPopup.addView(btnInfo, lpBtnInfo);
			
			btnInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.onClickButtonViewMatchInfo(pMatch);
					dismiss();
				}
			});
			
			View iconInfo = new View(mContext);
			iconInfo.setBackgroundResource(R.drawable.view_match);
			RelativeLayout.LayoutParams lpIconInfo = new RelativeLayout.LayoutParams(height, height);
			lpIconInfo.leftMargin = height / 4;
			lpIconInfo.topMargin = height * 2;
			mContentPopup.addView(iconInfo, lpIconInfo);
		}
		
		// Runs on every call, even when the views already exist.
		setContentView(mContentPopup);
	}
}
