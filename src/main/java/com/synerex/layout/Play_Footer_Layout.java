/*
 * Abstract footer bar for the play screen that lays out five icon buttons in a row, each with a
 * caption beneath, all sized from the screen width alone. The mode passed to the constructor fixes
 * which buttons are enabled before setupUI builds them, and nothing shown changes it later.
 * Enabled buttons get this view as click listener and carry distinct ids, leaving the subclass's
 * onClick to tell them apart. Disabled ones get no listener and are drawn, with their caption, at
 * quarter opacity.
 */
package com.synerex.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;
import com.nineoldandroids.view.ViewHelper;

/**
 * Abstract because onClick from View.OnClickListener is left for subclasses to implement.
 */
public abstract class Play_Footer_Layout extends RelativeLayout implements View.OnClickListener {

	private Context mContext;
	private int width;

	/**
	 * Flags in button order home, save, undo, redo, hint; initializeMode replaces the array, and a
	 * mode outside 0 to 4 keeps this all-true default.
	 */
	private boolean[] button_Enable = {true, true, true, true, true};

	/**
	 * initializeMode must run before setupUI, which reads the flags when deciding whether to
	 * attach listeners.
	 */
	public Play_Footer_Layout(Context context, int screenWidth, int mode) {
		super(context);
		mContext = context;
		width = screenWidth;
		initializeMode(mode);
		setupUI();
	}
	
	// modes 1 and 4 disable the hint button
	private void initializeMode(int mode) {
		// Modes 0, 2 and 3 leave all five buttons enabled.
		switch (mode) {
		case 0:
			button_Enable = new boolean[] {true, true, true, true, true};
			break;
		case 1:
			button_Enable = new boolean[] {true, true, true, true, false};
			break;
		case 2:
			button_Enable = new boolean[] {true, true, true, true, true};
			break;
		case 3:
			button_Enable = new boolean[] {true, true, true, true, true};
			break;
		case 4:
			button_Enable = new boolean[] {true, true, true, true, false};
			break;
		}
	}
	
	/**
	 * Every size is width times a fraction of 480, multiplied first. On a 480-wide screen each
	 * button is 72x72 and the columns start at 12, 108, 204, 300 and 396, 96 apart. Captions are
	 * 72x32 with top margin 64, so they overlap the last 8 pixels of the button above; caption
	 * text size is width*3/72, 20 at width 480.
	 */
	private void setupUI() {
		setBackgroundResource(R.drawable.footer_bg);
		
		Button home  = new Button(mContext);
		home.setId(R.id.play_footer_home);
		home.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_home_focus, R.drawable.paper_home, 0));
		LayoutParams lp = new LayoutParams(width * 72/480, width * 72/480);
		lp.leftMargin = width * 12/480;
		addView(home, lp);

		TextView txtHome = new AutoScaleTextView(mContext, width * 3 /72);
		txtHome.setTextColor(Color.rgb(145, 131, 104));
		txtHome.setText(LanguageController.getValue("_T_FOOTER_HOME"));
		txtHome.setTypeface(Global.tf_miriad);
		lp = new LayoutParams(width * 72/480, width * 32/480);
		lp.leftMargin = width * 12/480;
		lp.topMargin = width * 64/480;
		txtHome.setGravity(Gravity.CENTER);
		addView(txtHome, lp);
		// A disabled button keeps its id and drawable but gets no listener, so taps on it never
		// reach onClick; dimming the caption as well keeps the pair visually consistent.
		if(button_Enable[0])
		 home.setOnClickListener(this);
		else{
			ViewHelper.setAlpha(home, 0.25f);
			ViewHelper.setAlpha(txtHome, 0.25f);
		}
		Button save  = new Button(mContext);
		save.setId(R.id.play_footer_save);
		save.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_loadsave_focus, R.drawable.paper_loadsave, 0));
		lp = new LayoutParams(width * 72/480, width * 72/480);
		lp.leftMargin = width * 108/480;
		addView(save, lp);

		TextView txtSave = new AutoScaleTextView(mContext, width * 3 /72);
		txtSave.setTextColor(Color.rgb(145, 131, 104));
		txtSave.setText(LanguageController.getValue("_T_FOOTER_SAVE"));
		txtSave.setTypeface(Global.tf_miriad);
		lp = new LayoutParams(width * 72/480, width * 32/480);
		lp.leftMargin = width * 108/480;
		lp.topMargin = width * 64/480;
		txtSave.setGravity(Gravity.CENTER);
		addView(txtSave, lp);
		if(button_Enable[1])
		save.setOnClickListener(this);
		else{
			ViewHelper.setAlpha(save, 0.25f);
			ViewHelper.setAlpha(txtSave, 0.25f);
		}
		Button undo  = new Button(mContext);
		undo.setId(R.id.play_footer_undo);
		undo.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_undo_focus, R.drawable.paper_undo, 0));
		lp = new LayoutParams(width * 72/480, width * 72/480);
		lp.leftMargin = width * 204/480;
		addView(undo, lp);

		TextView txtBack = new AutoScaleTextView(mContext, width * 3 /72);
		txtBack.setTextColor(Color.rgb(145, 131, 104));
		txtBack.setText(LanguageController.getValue("_T_FOOTER_BACK"));
		txtBack.setTypeface(Global.tf_miriad);
		lp = new LayoutParams(width * 72/480, width * 32/480);
		lp.leftMargin = width * 204/480;
		lp.topMargin = width * 64/480;
		txtBack.setGravity(Gravity.CENTER);
		addView(txtBack, lp);
		if(button_Enable[2])
			undo.setOnClickListener(this);
		else{
			ViewHelper.setAlpha(undo, 0.25f);
			ViewHelper.setAlpha(txtBack, 0.25f);
		}
		Button redo  = new Button(mContext);
		redo.setId(R.id.play_footer_redo);
		redo.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_redo_focus, R.drawable.paper_redo, 0));
		lp = new LayoutParams(width * 72/480, width * 72/480);
		lp.leftMargin = width * 300/480;
		addView(redo, lp);

		TextView txtNext = new AutoScaleTextView(mContext, width * 3 /72);
		txtNext.setTextColor(Color.rgb(145, 131, 104));
		txtNext.setText(LanguageController.getValue("_T_FOOTER_NEXT"));
		txtNext.setTypeface(Global.tf_miriad);
		lp = new LayoutParams(width * 72/480, width * 32/480);
		lp.leftMargin = width * 300/480;
		lp.topMargin = width * 64/480;
		txtNext.setGravity(Gravity.CENTER);
		addView(txtNext, lp);
		if(button_Enable[3])
			redo.setOnClickListener(this);
		else{
			ViewHelper.setAlpha(redo, 0.25f);
			ViewHelper.setAlpha(txtNext, 0.25f);
		}
		Button hint  = new Button(mContext);
		hint.setId(R.id.play_footer_hint);
		hint.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.paper_hint_focus, R.drawable.paper_hint, 0));
		lp = new LayoutParams(width * 72/480, width * 72/480);
		lp.leftMargin = width * 396/480;
		addView(hint, lp);

		TextView txtHint = new AutoScaleTextView(mContext, width * 3 /72);
		txtHint.setTextColor(Color.rgb(145, 131, 104));
		txtHint.setText(LanguageController.getValue("_T_FOOTER_HINT"));
		txtHint.setTypeface(Global.tf_miriad);
		lp = new LayoutParams(width * 72/480, width * 32/480);
		lp.leftMargin = width * 396/480;
		lp.topMargin = width * 64/480;
		txtHint.setGravity(Gravity.CENTER);
		addView(txtHint, lp);
		if(button_Enable[4])
			hint.setOnClickListener(this);
		else{
			ViewHelper.setAlpha(hint, 0.25f);
			ViewHelper.setAlpha(txtHint, 0.25f);
		}
	}

}
