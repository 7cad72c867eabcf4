/*
 * Builds a registration screen entirely in code, sizing each view as a fraction of a 480-unit
 * reference width scaled to the given width. The constructor stores size and delegate, then
 * setupUI adds a centered content panel holding email, password, retype and nickname fields plus a
 * register button, followed by a hanging bar, a decoration, a header, a back button and a title
 * drawn over it. Pressing register validates the fields in a fixed order and shows a dialog at the
 * first failure. When all checks pass, a confirm dialog saves email and name to shared settings
 * and hands the three values to the delegate.
 */
package com.synerex.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.DialogManager;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class RegisterLayout extends RelativeLayout {
	/**
	 * Callbacks implemented by the host screen; onClickRegisterEmail runs only from the confirm
	 * dialog's OK button, after validation has passed.
	 */
	public interface IChessRegister {

		public void onClickBackRegisterLayout();

		public void onClickRegisterEmail(String email, String password,
				String name);
	}
	private Context mContext;
	private DialogManager dialogManager;
	private IChessRegister delegate;
	/**
	 * Kept as a field rather than a local because the nickname field's editor-action listener,
	 * created earlier in setupUI, calls performClick on it; it is assigned before any user input
	 * can fire that listener.
	 */
	private Button btnRegister; 
	/**
	 * Nearly every size and margin derives from width; height is read only when computing the
	 * content panel's top margin.
	 */
	private int width, height;
	public RegisterLayout(Context context, int width, int height, IChessRegister delegate) {
		super(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		// One DialogManager is created here and reused for the validation error dialogs.
		dialogManager = new DialogManager(mContext);
		// Must run last, since setupUI reads width, height, delegate and dialogManager.
		setupUI();
	}

	private void setupUI() {
		setBackgroundResource(R.drawable.background);
		// Spread the spare vertical space so the content panel sits below the header
		int contentTopMargin = width * 80 / 480;
		// Spare space is height minus the 450-unit panel minus the 80-unit header, and a third of
		// it is added above the panel; e.g. width 480 and height 800 give 270 spare, so the margin
		// is 80 + 90 = 170. With no spare space, the margin stays at the header height.
		if (height - width * 450 / 480 - width * 80 / 480 > 0)
			contentTopMargin += (height - width * 450 / 480 - width * 80 / 480) / 3;
		
		RelativeLayout contentBg = new RelativeLayout(mContext);
		contentBg.setBackgroundResource(R.drawable.menu_content);
		// Panel is 350 by 450 units; the children's topMargin values below are measured from the
		// panel's top, not the screen's.
		RelativeLayout.LayoutParams lpContentBg = new RelativeLayout.LayoutParams(width * 350 / 480,
				width * 450 / 480);
		lpContentBg.topMargin = contentTopMargin;
		lpContentBg.addRule(CENTER_HORIZONTAL);
		
		addView(contentBg, lpContentBg);
		
		TextView lbChess = new TextView(mContext);
		lbChess.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 30 / 480));
		lbChess.setTextColor(Color.rgb(72, 70, 44));
		lbChess.setTypeface(Global.tf_LithosPro);
		lbChess.setText("Chinese Chess");
		RelativeLayout.LayoutParams lpLbChess = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				width * 30 / 480);
		lpLbChess.addRule(CENTER_HORIZONTAL);
	lpLbChess.topMargin = width*50/480;
		contentBg.addView(lbChess, lpLbChess);
		
		final EditText edtEmail = new EditText(mContext);		
		edtEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edtEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		edtEmail.setPadding(3, -1, 3, -1);
		edtEmail.setHint("Email");
		// Prefilled from the setting written when a registration is confirmed; empty the first
		// time.
		edtEmail.setText(Global.setup.getString("RegisterMDC_Email", ""));
		edtEmail.setBackgroundResource(R.drawable.edit_rect);
		edtEmail.setTextColor(Color.rgb(80, 43, 14));
		edtEmail.setHintTextColor(Color.rgb(184, 139, 91));
		edtEmail.setTypeface(Global.tf_miriad);
		edtEmail.setSingleLine();
		RelativeLayout.LayoutParams lpEmail = new RelativeLayout.LayoutParams((width * 250 / 480),
				(width * 40 / 480));
		lpEmail.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpEmail.topMargin = width*105/480;
		contentBg.addView(edtEmail, lpEmail);
		
		final EditText edtPassword = new EditText(mContext);
		edtPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edtPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		edtPassword.setPadding(3, -1, 3, -1);
		edtPassword.setBackgroundResource(R.drawable.edit_rect);
		edtPassword.setTypeface(Global.tf_miriad);
		edtPassword.setHint(LanguageController.getValue("_T_ONLINE_REGISTERPASS"));
		edtPassword.setHintTextColor(Color.rgb(184, 139, 91));
		edtPassword.setTextColor(Color.rgb(80, 43, 14));
		edtPassword.setSingleLine();
		// Combining the password variation with the text class makes typed characters display
		// masked.
		edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		RelativeLayout.LayoutParams lpPassword = new RelativeLayout.LayoutParams((width * 250 / 480),
				(width * 40 / 480));
		lpPassword.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Fields are stacked 55 units apart (105, 160, 215, 270) and each is 40 units tall,
		// leaving a 15-unit gap.
		lpPassword.topMargin = width*160/480;
		contentBg.addView(edtPassword, lpPassword);
		
		final EditText edtRetype = new EditText(mContext);
		edtRetype.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edtRetype.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		edtRetype.setPadding(3, -1, 3, -1);
		edtRetype.setBackgroundResource(R.drawable.edit_rect);
		edtRetype.setTypeface(Global.tf_miriad);
		edtRetype.setHint(LanguageController.getValue("_T_ONLINE_REGISTERRETYPEPASS"));
		edtRetype.setHintTextColor(Color.rgb(184, 139, 91));
		edtRetype.setTextColor(Color.rgb(80, 43, 14));
		edtRetype.setSingleLine();
		edtRetype.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		RelativeLayout.LayoutParams lpRetype = new RelativeLayout.LayoutParams((width * 250 / 480),
				(width * 40 / 480));
		lpRetype.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpRetype.topMargin = width*215/480;
		contentBg.addView(edtRetype, lpRetype);
		
		final EditText edtFullName = new EditText(mContext);
		edtFullName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edtFullName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Pressing Done on the last field submits the form the same way as tapping the
				// button; returning false marks the action as not consumed, so default handling
				// still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btnRegister.performClick();
				}
				return false;
			}
		});
		edtFullName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 20);
		edtFullName.setPadding(3, -1, 3, -1);
		edtFullName.setHint(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME"));
		edtFullName.setBackgroundResource(R.drawable.edit_rect);
		edtFullName.setTextColor(Color.rgb(80, 43, 14));
		edtFullName.setHintTextColor(Color.rgb(184, 139, 91));
		edtFullName.setTypeface(Global.tf_miriad);
		edtFullName.setSingleLine();
		edtFullName.setText(Global.setup.getString("RegisterMDC_Name", ""));
		edtFullName.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		RelativeLayout.LayoutParams lpFullName = new RelativeLayout.LayoutParams((width * 250 / 480),
				(width * 40 / 480));
		lpFullName.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpFullName.topMargin = width*270/480;
		contentBg.addView(edtFullName, lpFullName);
		
		btnRegister = new Button(mContext);
		btnRegister.setTypeface(Global.tf_miriad_bold);
		btnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*40/480);
		btnRegister.setText(LanguageController.getValue("_T_ONLINE_REGISTER"));
		RelativeLayout.LayoutParams lpRegister = new RelativeLayout.LayoutParams((width * 250 / 480),
				LayoutParams.WRAP_CONTENT);
		btnRegister.setBackgroundColor(Color.TRANSPARENT);
		// The first matching state set wins, so the pressed state (half alpha) must come before
		// the empty set, which acts as the fallback for every other state.
		btnRegister.setTextColor(new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] {} }, new int[] { Color.argb(128, 72, 70, 44),
						Color.rgb(72, 70, 44) }));
		btnRegister.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		lpRegister.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpRegister.topMargin = width*320/480;
		contentBg.addView(btnRegister, lpRegister);

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = edtEmail.getEditableText().toString();
				final String password = edtPassword.getEditableText()
						.toString();
				String rePassword = edtRetype.getEditableText().toString();
				final String name = edtFullName.getEditableText().toString();
				// Comparing against "" with equalsIgnoreCase is just an emptiness test, so a field
				// containing only spaces counts as filled.
				if (email.equalsIgnoreCase("") || password.equalsIgnoreCase("")
						|| rePassword.equalsIgnoreCase("")
						|| name.equalsIgnoreCase("")) {
					dialogManager.createDialog(DialogManager.DIALOG.NOT_ENOUGH_INFO).show();
					return;
				} else {
					// Checks run in order (empty fields, email format, password match, name
					// format), and only the first failure is reported.
					if (!Utils.validateEmail(email)) {					
						dialogManager.createDialog(DialogManager.DIALOG.EMAIL_INVALID).show();
						return;
					} else {
						if (!password.equals(rePassword)) {							
							dialogManager.createDialog(DialogManager.DIALOG.PASSWORD_NOT_MATCH).show();
							return;
						} else if (!Utils.validateName(name)) {
							// Unlike the other errors, this one is built directly with
							// AlertDialog; its OK handler is empty, so the button only dismisses
							// the dialog.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle(LanguageController.getValue("_T_ONLINE_ERROR"));
							builder.setMessage(LanguageController.getValue("_T_COMMON_ALERT_INVALID_NAME"));
							builder.setPositiveButton(
									LanguageController.getValue("_T_COMMON_BTN_OK"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.create().show();
						} else {
							// Nothing is saved or sent until the user confirms here; the Back
							// button's empty handler simply closes the dialog.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle(LanguageController.getValue("_T_ONLINE_REGISTER"));
							builder.setMessage(LanguageController.getValue("_T_REGISTERTOAST"));
							builder.setPositiveButton(
									LanguageController.getValue("_T_COMMON_BTN_OK"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Email and name are stored so the form is prefilled
											// next time; the password is not written to settings.
											Global.editor.putString(
													"RegisterMDC_Email", email);
											Global.editor.putString(
													"RegisterMDC_Name", name);
											// commit writes synchronously before the delegate is
											// called.
											Global.editor.commit();
											delegate.onClickRegisterEmail(
													email, password, name);
										}
									});
							builder.setNegativeButton(
									LanguageController.getValue("_T_COMMON_BTN_BACK"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.create().show();
						}
					}
				}
			}
		});

		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		// The bar's height includes contentTopMargin, so it stretches from the screen top to 20
		// units below the panel's top whatever the spare space. Because it is added after the
		// panel, it draws over the panel.
		RelativeLayout.LayoutParams lpThanhTreo = new RelativeLayout.LayoutParams(width * 429 / 480, width * 20 / 480
				+ contentTopMargin);
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(thanhTreo, lpThanhTreo);

		View trangTri = new View(mContext);
		trangTri.setBackgroundResource(R.drawable.trang_tri1);
		LayoutParams lpTrangTri = new LayoutParams(width * 37 / 480, width * 77 / 480);
		lpTrangTri.leftMargin = width * 387 / 480;
		// Positioned against the screen rather than the panel, so contentTopMargin is added to
		// keep it 395 units down the panel.
		lpTrangTri.topMargin = width * 395 / 480 + contentTopMargin;
		addView(trangTri, lpTrangTri);

		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		// Added after the panel and bar so it draws over them; its 80-unit height is the same 80
		// used in the top-margin calculation.
		addView(bgHeader, new LayoutParams(width, width*80/480));

		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext,
				(R.drawable.btn_back_active), (R.drawable.btn_back), 0));
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(width * 64 / 480, width * 64/480);
		// Added after the header so it sits on top of it in the top-left corner, a 64-unit square.
		addView(btnBack, lpBtnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving does not save the form's contents; only a confirmed registration stores
				// email and name.
				delegate.onClickBackRegisterLayout();
			}
		});

		TextView title = new AutoScaleTextView(mContext, width/12
				);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_ONLINE_REGISTER"));
		title.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width / 2, width * 64/480);
		// A left margin of width/4 with a width of width/2 centers the title horizontally in the
		// header.
		lpTitle.leftMargin = width / 4;
		addView(title, lpTitle);
	}
}
