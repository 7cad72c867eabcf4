/*
 * Shows the first dialog of the new-match flow: a title and three rows for a normal game, a Cờ Úp
 * game and a posture game. The first two rows start nothing themselves. Each opens a follow-up
 * dialog (NewNormalMapPopUp or NewCoUpMapPopUp) with the same sizes and the same delegate, then
 * closes this one, so the follow-up dialog reports the final choice. The posture row reports
 * straight to the delegate. NewMatchDelegate is the shared callback type of all three dialogs, and
 * every row height, margin and text size is derived from the width and height passed in.
 */
package com.synerex.online.afterlogin;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class NewMatchPopup extends Dialog {

	/**
	 * Callbacks for the match options of the new match popups.
	 * matchType is 0 for a normal match and 1 for a "Cờ Úp" match.
	 */

	public interface NewMatchDelegate {

		/**
		 * Called from the automatic match row of both follow-up dialogs, with ChessCore.NORMAL or
		 * ChessCore.COUP.
		 */
		public abstract void onClickAutoMatch(
			int matchType);

		/**
		 * The posture row of this dialog calls it with the literal 0.
		 */
		public abstract void onClickPostureMatch(
			int matchType);

		/**
		 * Called from the public match row of both follow-up dialogs, with ChessCore.NORMAL or
		 * ChessCore.COUP.
		 */
		public abstract void onClickPublicMatch(
			int matchType);

	}

	private Context mContext;
	/**
	 * Passed unchanged to whichever follow-up dialog is opened, so that dialog's choices reach the
	 * same receiver.
	 */
	private NewMatchDelegate delegate;
	private int width;
	/**
	 * Pixel height of one row; this dialog is four rows tall and the follow-up dialogs are three.
	 */
	private int height;

	/**
	 * Creates the dialog for choosing a new match.
	 */

	public NewMatchPopup(Context context, int width, int height, NewMatchDelegate delegate) {
		super(context);
		// Must come before initUI, because Android rejects window feature requests once
		// setContentView has added content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.delegate = delegate;
		this.width = width;
		this.height = height;
		
		initUI();
	}
	
	private void initUI(){
        final RelativeLayout rlContent = new RelativeLayout(mContext);
        // Four rows: title, normal, Cờ Úp and posture, at tops 0, height, 2*height and 3*height.
        RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(width, height * 4);
        rlContent.setLayoutParams(lpContent);
        rlContent.setBackgroundResource(R.drawable.foreground);
        setContentView(rlContent);

        RelativeLayout line1 = new RelativeLayout(mContext);
        line1.setBackgroundColor(Color.rgb(200, 200, 200));
        // Vertical rule from the first choice row to the bottom (height to 4*height), shifted left
        // by width/480 so it is centred on the left edge.
        RelativeLayout.LayoutParams lpLine1 = new RelativeLayout.LayoutParams(2 * width / 480, height * 3);
        lpLine1.leftMargin = 0 - (width / 480);
        lpLine1.topMargin = height;
        rlContent.addView(line1,lpLine1);

        RelativeLayout line2 = new RelativeLayout(mContext);
        line2.setBackgroundColor(Color.rgb(200, 200, 200));
        RelativeLayout.LayoutParams lpLine2 = new RelativeLayout.LayoutParams(width, 2 * width / 480);
        lpLine2.leftMargin = 0;
        // This rule and the next are centred on the borders between the choice rows; with height
        // 90 and width 480 their tops are 179 and 269, each 2 px thick.
        lpLine2.topMargin = 2 * height - width / 480;
        rlContent.addView(line2,lpLine2);

        RelativeLayout line3 = new RelativeLayout(mContext);
        line3.setBackgroundColor(Color.rgb(200, 200, 200));
        RelativeLayout.LayoutParams lpLine3 = new RelativeLayout.LayoutParams(width, 2 * width / 480);
        lpLine3.leftMargin = 0;
        lpLine3.topMargin = 3 * height - width / 480;
        rlContent.addView(line3,lpLine3);
        
        TextView title = new TextView(mContext);
        title.setBackgroundResource(R.drawable.default_header);
        title.setText(LanguageController.getValue("_T_ONLINE_NEWMATCH"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
        title.setTextColor(Color.rgb(240, 240, 240));
        title.setTypeface(Global.tf_miriad_bold);
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width, height);
        title.setGravity(Gravity.CENTER);
        rlContent.addView(title,lpTitle);
        
	    TextView btnNormal = new AutoScaleTextView(mContext, height/3);
	    btnNormal.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.toggle_normal, Color.WHITE, 0));
	    btnNormal.setGravity(Gravity.CENTER_VERTICAL);
	    btnNormal.setText(LanguageController.getValue("_T_NEW_MATCH_POP_UP_NORMAL"));
	    // Left padding of 1.5 rows leaves room for the icon at height/4 with size height; for
	    // height 80 the icon ends at 100 and the text starts at 120.
	    btnNormal.setPadding(height + height/2, 0, height/4, 0);
	    btnNormal.setTypeface(Global.tf_miriad);
	    // In a ColorStateList the first matching state set wins, and the empty set matches every
	    // state, so it must come last: pressed shows white text, and any other state shows rgb(89,
	    // 102, 134).
	    btnNormal.setTextColor(new ColorStateList(
	    		new int[][]{
	    				new int[]{android.R.attr.state_pressed},
	    				new int[]{}
	    		}, new int[]{
	    				Color.WHITE, Color.rgb(89, 102, 134)
	    		}));
	    RelativeLayout.LayoutParams lpNormal = new RelativeLayout.LayoutParams(width, height);
	    lpNormal.leftMargin = 0;
	    lpNormal.topMargin = height*1;
	    rlContent.addView(btnNormal,lpNormal);
	    
	    btnNormal.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					// The follow-up dialog gets the same width, height and delegate, so it matches
					// this dialog's size and its choice goes to the same callback; it is shown
					// before this dialog dismisses itself.
					new NewNormalMapPopUp(mContext, width, height, delegate).show();
				 dismiss();
			}
		});
	    
	    View icon = new View(mContext);
	    icon.setBackgroundResource(R.drawable.friend_popup_find_match);
	    RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(height,height);
	    lpIcon.leftMargin = height/4;
	    lpIcon.topMargin = height * 1;
	    // Added after the button so the icon is drawn over the button's background, because
	    // RelativeLayout draws children in the order they were added.
	    rlContent.addView(icon,lpIcon);
	    
	    TextView btnCoUp = new AutoScaleTextView(mContext, height/3);
	    btnCoUp.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.toggle_normal, Color.WHITE, 0));
	    btnCoUp.setGravity(Gravity.CENTER_VERTICAL);
	    // Fixed text rather than a LanguageController key; it matches the title of the Cờ Úp
	    // follow-up dialog.
	    btnCoUp.setText("Cờ Úp");
	    btnCoUp.setPadding(height + height/2, 0, height/4, 0);
	    btnCoUp.setTypeface(Global.tf_miriad);
	    btnCoUp.setTextColor(new ColorStateList(
	    		new int[][]{
	    				new int[]{android.R.attr.state_pressed},
	    				new int[]{}
	    		}, new int[]{
	    				Color.WHITE, Color.rgb(89, 102, 134)
	    		}));
	    RelativeLayout.LayoutParams lpCoUp = new RelativeLayout.LayoutParams(width, height);
	    lpCoUp.leftMargin = 0;
	    lpCoUp.topMargin = height*2;
	    rlContent.addView(btnCoUp,lpCoUp);
	    btnCoUp.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				// Same hand-off as the normal row, this time to the Cờ Úp choices.
				new NewCoUpMapPopUp(mContext, width, height, delegate).show();
				
				dismiss();
			}
		});
	    
	    View icon1 = new View(mContext);
	    icon1.setBackgroundResource(R.drawable.new_co_up_match);
	    RelativeLayout.LayoutParams lpIcon1 = new RelativeLayout.LayoutParams(height,height);
	    lpIcon1.leftMargin = height/4;
	    lpIcon1.topMargin = height * 2;
	    rlContent.addView(icon1,lpIcon1);
	    
	    TextView btnPosture = new AutoScaleTextView(mContext, height/3);
	    btnPosture.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.toggle_normal, Color.WHITE, 0));	    
	    btnPosture.setGravity(Gravity.CENTER_VERTICAL);
	    btnPosture.setText(LanguageController.getValue("_T_NEW_MATCH_PROBLEM"));
	    btnPosture.setPadding(height + height/2, 0, height/4, 0);
	    btnPosture.setTypeface(Global.tf_miriad);
	    btnPosture.setTextColor(new ColorStateList(
	    		new int[][]{
	    				new int[]{android.R.attr.state_pressed},
	    				new int[]{}
	    		}, new int[]{
	    				Color.WHITE, Color.rgb(89, 102, 134)
	    		}));
	    RelativeLayout.LayoutParams lpPosture = new RelativeLayout.LayoutParams(width, height);
	    lpPosture.leftMargin = 0;
	    lpPosture.topMargin = height*3;
	    rlContent.addView(btnPosture,lpPosture);
	    
	    btnPosture.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Unlike the other two rows, this one opens no follow-up dialog and reports the
				// match type directly.
				delegate.onClickPostureMatch(0);
				dismiss();
			}
		});
	    
	    View icon2 = new View(mContext);
	    icon2.setBackgroundResource(R.drawable.new_posture_match);
	    RelativeLayout.LayoutParams lpIcon2 = new RelativeLayout.LayoutParams(height,height);
	    lpIcon2.leftMargin = height/4;
	    lpIcon2.topMargin = height * 3;
	    // Last row; its bottom edge at 4*height is the bottom of the dialog.
	    rlContent.addView(icon2,lpIcon2);
	}
	
	
	
}
