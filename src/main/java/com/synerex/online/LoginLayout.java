/*
 * Builds a fixed login screen whose sizes all scale from a 480-unit-wide design, with `height`
 * used only to push the central panel down. The constructor stores the size and the `IChessLogin`
 * callback, then `setupUI` creates every view at once, prefilling the fields and the toggle from
 * stored `LoginMDC_*` settings. Sign-in, the password field's Go key, the register link, back and
 * the second login button all report through the delegate. `remember()` writes the current fields
 * back and must be called by the owner, since nothing here calls it.
 */
package com.synerex.online;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class LoginLayout extends RelativeLayout {

	private Context mContext;
	private Button btnSignIn;
	private ToggleButton tgRemember;
	private Button btnFBLogin;
	private int width;
	private int height;
	private EditText edtUserName;
	private EditText edtPassword;
	/**
	 * Receives every user action from this screen; the click handlers call it without a null
	 * check, so it must be set before any view is tapped.
	 */
	private IChessLogin delegate;

	/**
	 * All child views exist once this returns, so the remaining methods can be called straight
	 * after construction.
	 */
	public LoginLayout(Context context, int _width, int _height, IChessLogin delegate) {
		super(context);
		mContext = context;
		width = _width;
		height = _height;
		this.delegate = delegate;
		setupUI();
	}

	public void setupUI() {
		setBackgroundResource(R.drawable.background);
		// Top of the content panel: below the header, a third of the spare height further down
		int y = width * 80 / 480;
		// Centres the panel a little above the middle: with width 480 and height 800 the spare
		// height is 800 - 420 - 80 = 300, so y = 80 + 100 = 180; on a screen too short for the
		// panel, y stays at the header's 80 units.
		if (height - width * 420 / 480 - width * 80 / 480 > 0)
			y += (height - width * 420 / 480 - width * 80 / 480) / 3;
		RelativeLayout loginUI = new RelativeLayout(mContext);
		loginUI.setBackgroundResource(R.drawable.menu_content);
		// The panel is 350 by 420 units; the later decorations and the bottom button are placed
		// against this box using y.
		RelativeLayout.LayoutParams lpLoginUI = new RelativeLayout.LayoutParams(width * 350 / 480, width * 420 / 480);
		lpLoginUI.topMargin = y;
		lpLoginUI.addRule(CENTER_HORIZONTAL);
		addView(loginUI, lpLoginUI);

		TextView lbChess = new TextView(mContext);
		lbChess.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 30 / 480);
		lbChess.setTextColor(Color.rgb(72, 70, 44));
		lbChess.setTypeface(Global.tf_LithosPro);
		lbChess.setText("Chinese Chess");
		RelativeLayout.LayoutParams lpLbChess = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, width * 30 / 480);
		lpLbChess.addRule(CENTER_HORIZONTAL);
		lpLbChess.topMargin = width * 40 / 480;
		loginUI.addView(lbChess, lpLbChess);

		edtUserName = new EditText(mContext);
		edtUserName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		edtUserName.setPadding(3, -1, 3, -1);
		edtUserName.setHint("Email");
		edtUserName.setBackgroundResource(R.drawable.edit_rect);
		edtUserName.setTextColor(Color.rgb(80, 43, 14));
		edtUserName.setHintTextColor(Color.rgb(184, 139, 91));
		edtUserName.setTypeface(Global.tf_miriad);
		edtUserName.setSingleLine();
		edtUserName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Prefills from the stored user name, or an empty field when none was saved.
		edtUserName.setText(Global.setup.getString("LoginMDC_UserName", ""));
		RelativeLayout.LayoutParams lpUserName = new RelativeLayout.LayoutParams(
				width * 250 / 480, width * 40 / 480);
		lpUserName.addRule(CENTER_HORIZONTAL);
		lpUserName.topMargin = width * 95 / 480;
		loginUI.addView(edtUserName, lpUserName);

		edtPassword = new EditText(mContext);
		edtPassword.setImeOptions(EditorInfo.IME_ACTION_GO);
		// Pressing Go on the keyboard simulates a sign-in tap, so both paths reach the delegate
		// the same way; `btnSignIn` is assigned further down but is read only when the action
		// fires. Returning false lets the default Go handling still run.
		edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					btnSignIn.performClick();
				}
				return false;
			}
		});
		edtPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		edtPassword.setPadding(3, -1, 3, -1);
		edtPassword.setBackgroundResource(R.drawable.edit_rect);
		edtPassword.setTypeface(Global.tf_miriad);
		edtPassword.setHint(LanguageController
				.getValue("_T_ONLINE_REGISTERPASS"));
		edtPassword.setHintTextColor(Color.rgb(184, 139, 91));
		edtPassword.setTextColor(Color.rgb(80, 43, 14));
		edtPassword.setSingleLine();
		edtPassword.setText(Global.setup.getString("LoginMDC_Password", ""));
		// The password variation needs the text class alongside it for the entry to be masked.
		edtPassword
				.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		RelativeLayout.LayoutParams lpPassword = new RelativeLayout.LayoutParams(
				width * 250 / 480, width * 40 / 480);
		lpPassword.addRule(CENTER_HORIZONTAL);
		lpPassword.topMargin = width * 150 / 480;
		loginUI.addView(edtPassword, lpPassword);

		tgRemember = new ToggleButton(mContext);
		// The toggle shows only the on/off drawables; its texts are cleared below so no label is
		// drawn over them.
		tgRemember.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_check_on, R.drawable.btn_check_off,
				2));
		tgRemember.setTextOn("");
		tgRemember.setTextOff("");
		RelativeLayout.LayoutParams lpTgRemember = new RelativeLayout.LayoutParams(
				width * 40 / 480, width * 40 / 480);
		lpTgRemember.leftMargin = width * 45 / 480;
		lpTgRemember.topMargin = width * 200 / 480;
		loginUI.addView(tgRemember, lpTgRemember);
		// With no stored value the box starts checked.
		tgRemember.setChecked(Global.setup.getBoolean("LoginMDC_Remember", true));

		TextView tvRemember = new TextView(mContext);
		tvRemember.setText(LanguageController.getValue("_T_ONLINE_REMEMBERME")
				+ "?");
		tvRemember.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20 / 480);
		tvRemember.setTypeface(Global.tf_miriad);
		tvRemember.setTextColor(Color.rgb(80, 43, 14));
		tvRemember.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lpTvRemember = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, width * 40 / 480);
		lpTvRemember.leftMargin = width * 95 / 480;
		lpTvRemember.topMargin = width * 200 / 480;
		loginUI.addView(tvRemember, lpTvRemember);

		btnSignIn = new Button(mContext);
		btnSignIn.setText(LanguageController.getValue("_T_ONLINE_SIGNIN"));
		btnSignIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 40 / 480);
		btnSignIn.setBackgroundColor(Color.TRANSPARENT);
		// The pressed state set is listed first because a ColorStateList takes the first matching
		// set and the empty set matches any state; pressed text is drawn at half alpha.
		btnSignIn.setTextColor(new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { Color.argb(128, 72, 70, 44),
						Color.rgb(72, 70, 44) }));
		btnSignIn.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnSignIn.setTypeface(Global.tf_miriad_bold);
		RelativeLayout.LayoutParams lpSignIn = new RelativeLayout.LayoutParams(
				width * 250 / 480, LayoutParams.WRAP_CONTENT);
		lpSignIn.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpSignIn.topMargin = width * 240 / 480;
		loginUI.addView(btnSignIn, lpSignIn);
		btnSignIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Login type 0 carries the typed email and password.
					delegate.onClickButtonLogin(edtUserName.getText()
							.toString(), edtPassword.getText().toString(), 0);
			}
		});

		TextView tvRegister = new AutoScaleTextView(mContext,
				width * 25 / 480);
		tvRegister.setGravity(Gravity.CENTER);
		tvRegister.setText(LanguageController.getValue("_T_ONLINE_NOACCOUNT"));
		RelativeLayout.LayoutParams lpRegister = new RelativeLayout.LayoutParams(
				width * 250 / 480, width * 30 / 480);
		tvRegister.setTextColor(new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { Color.rgb(143, 91, 26), Color.rgb(80, 43, 14) }));
		// Replaces the paint flags, leaving only underline on the register link.
		tvRegister.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRegister.setTypeface(Global.tf_miriad);
		lpRegister.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpRegister.topMargin = width * 315 / 480;
		loginUI.addView(tvRegister, lpRegister);
		tvRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.onClickRegisterButton();
			}
		});

		// Added after the panel, so it is drawn over it; its height of 20 units + y reaches 20
		// units into the panel's top (width 480, y 180 gives 200 px).
		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		android.widget.RelativeLayout.LayoutParams lpThanhTreo = new RelativeLayout.LayoutParams(
				width * 429 / 480, width * 20 / 480 + y);
		lpThanhTreo.addRule(CENTER_HORIZONTAL);
		addView(thanhTreo, lpThanhTreo);

		View trangTri = new View(mContext);
		trangTri.setBackgroundResource(R.drawable.trang_tri1);
		android.widget.RelativeLayout.LayoutParams lpTrangTri = new RelativeLayout.LayoutParams(
				width * 37 / 480, width * 77 / 480);
		lpTrangTri.leftMargin = width * 385 / 480;
		// Placed against the panel's lower right: the panel spans 65 to 415 horizontally and y to
		// y + 420 vertically, so this 37-by-77 view at left 385 and top y + 370 overlaps that
		// edge.
		lpTrangTri.topMargin = width * 370 / 480 + y;
		addView(trangTri, lpTrangTri);

		// Added after the view above, so it covers its top 80 units.
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		addView(bgHeader, new RelativeLayout.LayoutParams(width, width * 80 / 480));

		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		LayoutParams lpBtnBack = new LayoutParams(width * 64 / 480, width * 64 / 480);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onClickBackLogin();
			}
		});
		addView(btnBack, lpBtnBack);
		
		AutoScaleTextView title = new AutoScaleTextView(mContext, width / 12);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_ONLINE_LOGIN"));
		title.setGravity(Gravity.CENTER);
		// Half the width with a quarter-width left margin, so the title is centred on the header.
		LayoutParams lpTitle = new LayoutParams(width / 2, width * 64 / 480);
		lpTitle.leftMargin = width / 4;
		addView(title, lpTitle);
		
		btnFBLogin = new Button(mContext);
		btnFBLogin.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.login_fb_active, 
				R.drawable.login_fb, 0));
		LayoutParams lpBtnFBLogin = new LayoutParams(width * 180 / 480, width * 40 / 480);
		lpBtnFBLogin.leftMargin = width * 270 / 480;
		// Sits 30 units below the panel's bottom edge at y + 420.
		lpBtnFBLogin.topMargin = width * 450 / 480 + y;
		addView(btnFBLogin, lpBtnFBLogin);
		btnFBLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login type 1 sends empty credentials; the delegate tells the two kinds apart by
				// the type.
				delegate.onClickButtonLogin("", "", 1);
			}
		});

	}

	/**
	 * Saves the credentials only when the toggle is checked. When it is unchecked, values saved
	 * earlier are left as they were and only the flag changes.
	 */
	public void remember() {
		if (tgRemember.isChecked()) {
			Global.editor.putString("LoginMDC_UserName", edtUserName.getEditableText().toString());
			Global.editor.putString("LoginMDC_Password", edtPassword
					.getEditableText().toString());
		}
		Global.editor.putBoolean("LoginMDC_Remember", tgRemember.isChecked());
		// Nothing is persisted until this commit.
		Global.editor.commit();
	}

	/**
	 * Implemented by the screen's owner to handle sign-in, registration and leaving the screen.
	 */
	public interface IChessLogin {
		public void onClickButtonLogin(String userName, String password,
				int loginType);

		public void onClickRegisterButton();
		
		public void onClickBackLogin();
	}

}
