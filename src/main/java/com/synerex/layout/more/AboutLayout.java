/*
 * Builds a static about screen in code: the constructor stores the delegate and pixel size, then
 * setupUI adds every child view once. Each size and margin is width times a number over 480, so
 * the layout is drawn against a 480-unit-wide reference and scales with the screen width. Views
 * are added back to front, because a RelativeLayout draws its children in the order they were
 * added. The only interaction is the back button, which hands control to the IChessHeader
 * delegate's onClickBack.
 */
package com.synerex.layout.more;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class AboutLayout extends RelativeLayout {
	
	private Context mContext;
	private IChessHeader delegate;
	/**
	 * width is the base for every scaled size and margin in setupUI.
	 */
	private int width, height;

	/**
	 * setupUI runs inside the constructor, so the fields must be assigned first; the delegate is
	 * read only when the back button is tapped and must be non-null by then.
	 */
	public AboutLayout(Context context, int width, int height, IChessHeader delegate) {
		super(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		setupUI();
	}
	
	private void setupUI() {
		
		this.setBackgroundResource(R.drawable.background);
		RelativeLayout.LayoutParams layoutParams;
		
		
		// Background
		View bung = new View(mContext);
		bung.setBackgroundResource(R.drawable.menu_content);
		
		// The product is formed before dividing, so integer truncation happens once: at width 720
		// this panel is 525 by 675 pixels and sits 225 pixels from the top.
		layoutParams = new RelativeLayout.LayoutParams(width * 350 / 480, width*450/480);
		layoutParams.topMargin = width * 150 / 480;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(bung, layoutParams);
		
		// Trang tri4
		View trangtri4 = new View(mContext);
		trangtri4.setBackgroundResource(R.drawable.trang_tri1);
		
		layoutParams = new RelativeLayout.LayoutParams(width * 37 / 480, width * 77 / 480);
		// At width 320 this piece is 24 by 51 pixels, placed 256 pixels from the left and 366 from
		// the top, since each product is truncated after the divide.
		layoutParams.leftMargin = width * 385 / 480;
		layoutParams.topMargin = width * 550 / 480;
		this.addView(trangtri4, layoutParams);
		
		// thanh treo
		View thanhtreo = new View(mContext);
		thanhtreo.setBackgroundResource(R.drawable.thanhtreo);
		
		// This bar has no top margin, so it hangs from the top edge and is drawn over the panel
		// added before it.
		layoutParams = new RelativeLayout.LayoutParams(width * 429 / 480, width * 172 / 480);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(thanhtreo, layoutParams);
		
		// Header mau vang
		View header = new View(mContext);
		header.setBackgroundResource(R.drawable.before_login_header);
		
		// The header is a full-width strip 80 units tall, added after the bar so it covers the
		// bar's upper part.
		layoutParams = new RelativeLayout.LayoutParams(width, width*80/480);
		this.addView(header, layoutParams);
		
		// Button Back
		Button button = new Button(mContext);
		// Utils.getStateButton receives the pressed drawable first and the normal drawable second.
		button.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		
		layoutParams = new RelativeLayout.LayoutParams(width * 64 / 480, width * 64 / 480);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back action is fully delegated; this layout never removes itself.
				delegate.onClickBack();
			}
		});
		this.addView(button, layoutParams);
		
		// Title
		TextView title = new AutoScaleTextView(mContext, width/12);
		title.setTextColor(Color.rgb(0xfe, 0xdb, 0x65));
		title.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#000000"));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_ABOUT_TITLE"));
		title.setGravity(Gravity.CENTER);
		
		// A width of half the screen with a left margin of a quarter centres the title, and its
		// 64-unit height matches the back button so both sit in line inside the header.
		layoutParams = new RelativeLayout.LayoutParams(width/2, width*64/480);
		layoutParams.leftMargin = width/4;
		this.addView(title, layoutParams);
		
		// Text 1
		TextView text;
		
		text = new TextView(mContext);
		text.setText(LanguageController.getValue("_T_ABOUT_PRODUCT"));
		text.setTypeface(Global.tf_LithosPro);
		// COMPLEX_UNIT_PX sets raw pixels, so the text scales with width rather than screen
		// density; at width 480 it is 22 pixels.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 22 / 480));
		text.setTextColor(Color.rgb(80, 43, 14));
		
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The texts and logo are stacked by fixed top margins (240, 265, 288, 410 units) instead
		// of relative rules, so enlarging one may require moving the margins of those below it.
		layoutParams.topMargin = width * 240 / 480;
		this.addView(text, layoutParams);
		
		
		// Text 2
		text = new TextView(mContext);
		// The localized label and the version name are joined by a single space.
		text.setText(LanguageController.getValue("_T_ABOUT_VERSION") + " " + Global.versionName);
		text.setTypeface(Global.tf_miriad);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 18 / 480));
		text.setTextColor(Color.rgb(80, 43, 14));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = width * 265 / 480;
		this.addView(text, layoutParams);
		
		// logo
		View logo = new View(mContext);
		logo.setBackgroundResource(R.drawable.logo2);		
		layoutParams = new RelativeLayout.LayoutParams(width * 125 / 480, width * 125 / 480);
		layoutParams.topMargin = width * 288 / 480;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(logo, layoutParams);
		
		// Text 3
		text = new TextView(mContext);
		// Three localized strings are joined into three lines; CENTER_HORIZONTAL gravity centres
		// each line inside the wrap-content view.
		text.setText(LanguageController.getValue("_T_ABOUT_COPYRIGHT") + "\n" +
				LanguageController.getValue("_T_ABOUT_WEBSITE") + "\n" + 
				LanguageController.getValue("_T_ABOUT_EMAIL"));
		text.setTypeface(Global.tf_miriad);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 18 / 480));
		text.setTextColor(Color.rgb(80, 43, 14));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = width * 410 / 480;
		this.addView(text, layoutParams);
		
		
		
	}

}
