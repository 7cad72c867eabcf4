/*
 * Shows a title-less dialog with three stacked rows, each height pixels tall and width pixels
 * wide: a title, an Email row and a Facebook row. The Email row hands a subject with the app
 * version and a body with a Play Store link to Utils.sendEmail. The Facebook row publishes a story
 * through MyFacebook if the active session is open. Otherwise it saves the story in MyFacebook's
 * static fields and opens a session that reports to Global.mainAct.statusCallback. Both rows
 * dismiss the dialog after acting. They cast mContext to Activity, so the dialog must be built
 * with an Activity context.
 */
package com.synerex.popup;

import android.app.Activity;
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
import com.facebook.Session;
import com.synerex.data.Global;
import com.synerex.util.LanguageController;
import com.synerex.util.MyFacebook;
import com.synerex.util.Utils;

public class SharePopUp extends Dialog {

	private Context mContext;
	
	/**
	 * height is the height of one row, not of the dialog; the content is height*3 tall.
	 */
	private int width, height;

	public SharePopUp(Context context, int width, int height) {
		super(context);
		// The platform requires window features to be requested before any content is set, so this
		// must come before setContentView in initUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = context;
		this.width=  width;
		this.height = height;

		initUI();
	}
	
	private void initUI() {
		
		final Paint p = new Paint();
		p.setColor(Color.rgb(223, 223, 223));
		// Draws separator lines at multiples of height, starting at 2*height. For a row height of
		// 80 the first line is at y=160, the border between the Email and Facebook rows.
		RelativeLayout rlContent = new RelativeLayout(mContext) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				for (int i = 2; i < 6; i++) {
					canvas.drawLine(0, height*i, width, height * i, p);
				}
			}
		};
		
		RelativeLayout.LayoutParams lpVs = new RelativeLayout.LayoutParams(width, height*3);
		rlContent.setLayoutParams(lpVs);
		
		// A ViewGroup only calls onDraw when it draws something itself, so this background is also
		// what makes the separator lines appear.
		rlContent.setBackgroundResource(R.drawable.foreground);
		setContentView(rlContent);

		TextView title = new TextView(mContext);
		title.setBackgroundResource(R.drawable.default_header);
		title.setText(LanguageController.getValue("_T_ONLINE_SHAREWITHFRIEND"));
		
		// Text is a third of the row height, for example 30 px for 80 px rows.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
		title.setTextColor(Color.rgb(240, 240, 240));
		title.setTypeface(Global.tf_miriad_bold);
		
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width, height);
		title.setGravity(Gravity.CENTER);
		
		rlContent.addView(title,lpTitle);
		
		// email
		TextView btnEmail = new TextView(mContext);
		btnEmail.setBackgroundResource(R.drawable.bg_state_selector);
		btnEmail.setText("Email");
		
		// The icon spans x from height/4 to 5*height/4, so a left padding of 1.5*height starts the
		// text just past it.
		btnEmail.setPadding(height*3/2, 0, 0, 0);
		btnEmail.setTypeface(Global.tf_miriad);
		btnEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
		btnEmail.setTextColor(Color.rgb(100, 100, 100));
		
		RelativeLayout.LayoutParams lpEmail = new RelativeLayout.LayoutParams(width, height);
		// A top margin of one row height puts this in the second row, below the title.
		lpEmail.topMargin = height;
		btnEmail.setGravity(Gravity.CENTER_VERTICAL);
		
		rlContent.addView(btnEmail,lpEmail);
		
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Passes a single empty recipient string, the subject and the body; the cast fails
				// with ClassCastException if mContext is not an Activity.
				Utils.sendEmail(new String[]{""}, "Chinese Chess Master " + Global.versionName,
						"Dear friends, \n"+
						"Check out this application at:\n" + 
						"*Play Store:\n"+
						"https://play.google.com/store/apps/details?id="+Global.packageName+"\n" +
						"Sent from my phone.", (Activity)mContext);
				
				dismiss();
			}
		});
		
		// email icon
		View iconEmail = new View(mContext);
		iconEmail.setBackgroundResource(R.drawable.ic_share_email);
		RelativeLayout.LayoutParams lpIconEmail = new RelativeLayout.LayoutParams(height, height);
		lpIconEmail.leftMargin = height/4;
		lpIconEmail.topMargin = height;
		rlContent.addView(iconEmail,lpIconEmail);
		
		// facebook
		TextView btnFace = new TextView(mContext);
		btnFace.setBackgroundResource(R.drawable.bg_state_selector);
		btnFace.setText("Facebook");
		
		btnFace.setPadding(height*3/2, 0, 0, 0);
		btnFace.setTypeface(Global.tf_miriad);
		btnFace.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
		btnFace.setTextColor(Color.rgb(100, 100, 100));
		
		RelativeLayout.LayoutParams lpBtnFace = new RelativeLayout.LayoutParams(width, height);
		lpBtnFace.topMargin = height*2;
		btnFace.setGravity(Gravity.CENTER_VERTICAL);
		
		rlContent.addView(btnFace,lpBtnFace);
		
		btnFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && (session.isOpened())) {
					MyFacebook.publishStory((Activity)mContext, "Chinese Chess Master for Android Phone\nhttps://play.google.com/store/apps/details?id="+Global.packageName, "Chinese Chess Master", "Best online Chinese Chess application for smart phone.");
				} else {
					// The story text is saved before the session is opened, because the open
					// finishes asynchronously through statusCallback.
					MyFacebook.facebook_Current = 1;
					MyFacebook.mess = "Chinese Chess Master for Android Phone\nhttps://play.google.com/store/apps/details?id="+Global.packageName;
					MyFacebook.name = "Chinese Chess Master";
					MyFacebook.des = "Best online Chinese Chess application for smart phone.";
					// A session that exists but is neither open nor closed is opened in place; a
					// null or closed one is replaced by openActiveSession, where true allows the
					// login UI.
					if (session != null && !session.isOpened() && !session.isClosed()) {
						session.openForRead(new Session.OpenRequest((Activity)mContext).setCallback(Global.mainAct.statusCallback));
					} else {
						Session.openActiveSession((Activity)mContext, true, Global.mainAct.statusCallback);
					}
				}
				
				// Runs in both branches right after the request, without waiting for the publish
				// or the login.
				dismiss();
			}
		});
		
		// facebook icon
		final View iconFace = new View(mContext);
		iconFace.setBackgroundResource(R.drawable.ic_share_facebook);
		RelativeLayout.LayoutParams lpIconFace = new RelativeLayout.LayoutParams(height, height);
		lpIconFace.leftMargin = height/4;
		// The same top margin as btnFace, so the icon sits in the Facebook row.
		lpIconFace.topMargin = height*2;
		rlContent.addView(iconFace,lpIconFace);
	}
}
