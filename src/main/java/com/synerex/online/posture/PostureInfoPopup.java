/*
 * Builds a full-size popup that shows one posture: a dimmed backdrop, a centered panel with a
 * localized title, a board drawn from the posture data and a scrollable description. The
 * constructor stores the sizes, anchor view and data, and builds every view at once, so the data
 * must be ready before construction. show() only displays the prebuilt window centered on the
 * anchor. All panel measurements are the given width times a figure over 480, so the layout scales
 * from a 480-pixel design.
 */
package com.synerex.online.posture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.online.playonline.BoardView;
import com.synerex.util.LanguageController;

public class PostureInfoPopup {
	private int width,height;
	private Context mContext;
	private View parent;
	private PopupWindow mPopup;
	
	private RelativeLayout rlContent;
	private PostureData postureData;
	
	public PostureInfoPopup(Context _mcontext,int _width,int _height,View _parent,PostureData _postureData){
		mContext=_mcontext;
		width=_width;
		height=_height;
		parent=_parent;
		postureData=_postureData;
		initUI();
	}
	
	private void initUI(){
		RelativeLayout rlPopup=new RelativeLayout(mContext);
		// Alpha 128 of 255 dims the screen about halfway, and tapping anywhere on this backdrop
		// dismisses the popup.
		rlPopup.setBackgroundColor(Color.argb(128, 0, 0, 0));
		rlPopup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopup.dismiss();				
			}
		});
		
		mPopup=new PopupWindow(mContext);
		mPopup.setContentView(rlPopup);
		mPopup.setFocusable(true);
		// A non-null background drawable lets the PopupWindow handle touches outside it and the
		// back key for dismissal.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setWidth(width);
		mPopup.setHeight(height);
		mPopup.setAnimationStyle(R.style.Fade);
		
		rlContent=new RelativeLayout(mContext);		
		// The panel is 410/480 wide and 611/480 tall in units of the given width. For width 720
		// that is 615 by 916 pixels. The multiply is done before the divide, so integer rounding
		// happens only once.
		RelativeLayout.LayoutParams lpContent=new RelativeLayout.LayoutParams(width*410/480, width*611/480);
		lpContent.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlContent.setBackgroundResource(R.drawable.bg_match_info);
		rlPopup.addView(rlContent,lpContent);
		// Consume clicks so tapping the content does not dismiss the popup
		rlContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		TextView tvTitle=new TextView(mContext);
		tvTitle.setBackgroundResource(R.drawable.default_header);
		tvTitle.setText(LanguageController.getValue("_T_POSTURE_INFO"));
		RelativeLayout.LayoutParams lpTvTitle=new RelativeLayout.LayoutParams(width*410/480, width*64/480);
		lpTvTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(229, 229, 229));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*24/480);
		rlContent.addView(tvTitle,lpTvTitle);
		
		// This plain backdrop is sized and placed exactly like the board view below. It is added
		// first, so RelativeLayout draws it beneath the board.
		View boardBg = new View(mContext);
		boardBg.setBackgroundColor(Color.rgb(240, 220, 167));
		RelativeLayout.LayoutParams lpBoardBg = new RelativeLayout.LayoutParams(width * 360 / 480, width * 400 / 480);
		lpBoardBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpBoardBg.topMargin = width * 80 / 480;
		rlContent.addView(boardBg, lpBoardBg);
		
		BoardView boardView = new BoardView(mContext, width * 360 / 480);
		RelativeLayout.LayoutParams lpBoardView = new RelativeLayout.LayoutParams(width * 360 / 480, width * 400 / 480);
		lpBoardView.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpBoardView.topMargin = width * 80 / 480;
		rlContent.addView(boardView, lpBoardView);
		
		// The board is drawn once here from the posture data; nothing in this class redraws it
		// later.
		boardView.display(postureData.getBoard());
		
		ScrollView scrlDes=new ScrollView(mContext);
		scrlDes.setBackgroundResource(R.drawable.match_info_rounded_rec);
		RelativeLayout.LayoutParams lpScrlDes=new RelativeLayout.LayoutParams(width*380/480, width*100/480);
		lpScrlDes.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// A top margin of 496 places the description below the board, which spans 80 to 480 in
		// design units, leaving a 16-unit gap. Its 100-unit height ends at 596, inside the
		// 611-unit panel.
		lpScrlDes.topMargin=width*496/480;
		rlContent.addView(scrlDes,lpScrlDes);
		
		TextView tvDes=new TextView(mContext);
		tvDes.setPadding(width*5/480, width*5/480, width*5/480, width*5/480);
		tvDes.setTextColor(Color.rgb(15, 15, 15));
		tvDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*14/480);
		tvDes.setText(postureData.getPostureDes());
		scrlDes.addView(tvDes);
	}
	
	public void show(){
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
