/*
 * Shows a help screen: a header bar with a back button and a localized title, and below it a
 * WebView filled from the bundled help.htm asset. The constructor stores the size and delegate,
 * then setupUI builds the views once. Sizes are width times a number over 480, except the WebView
 * height, which is also derived from the height. Tapping back calls the delegate's onClickBack.
 */
package com.synerex.layout.more;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class HelpLayout extends RelativeLayout {
	
	private Context mContext;
	private IChessHeader delegate;
	private int width, height;
	
	public HelpLayout(Context context, int width, int height, IChessHeader delegate) {
		super(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		setupUI();
	}
	
	private void setupUI() {
		
		// The foreground drawable fills the gaps around the WebView.
		this.setBackgroundResource(R.drawable.foreground);
		RelativeLayout.LayoutParams layoutParams;
		
		// Header mau vang
		View header = new View(mContext);
		header.setBackgroundResource(R.drawable.before_login_header);
		
		layoutParams = new RelativeLayout.LayoutParams(width, width*80/480);
		this.addView(header, layoutParams);
		
		// Button Back
		Button button = new Button(mContext);
		button.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		
		layoutParams = new RelativeLayout.LayoutParams(width * 64 / 480, width * 64 / 480);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delegate must be non-null when the button is tapped.
				delegate.onClickBack();
			}
		});
		this.addView(button, layoutParams);
		
		// Title
		TextView title = new AutoScaleTextView(mContext, width/12);
		title.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(0xfe, 0xdb, 0x65));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_HELP_TITLE"));
		title.setGravity(Gravity.CENTER);
		
		// Half the width with a quarter-width left margin centres the title over the header.
		layoutParams = new RelativeLayout.LayoutParams(width/2, width*64/480);
		layoutParams.leftMargin = width/4;
		this.addView(title, layoutParams);
		
		// Content
		WebView content = new WebView(mContext);
		content.loadUrl("file:///android_asset/help.htm");
		
		// The WebView starts under the 80-unit header and stops 26 units above the bottom: at 480
		// by 800 it is 694 pixels tall, spanning 80 to 774.
		layoutParams = new RelativeLayout.LayoutParams(width, height - width*106/480);
		layoutParams.topMargin = width*80/480;
		this.addView(content, layoutParams);
	}

}
