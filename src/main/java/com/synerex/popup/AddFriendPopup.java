/*
 * Builds a panel where the user enters a friend's email or Facebook id and a message, then sends a
 * friend request in the background. The constructor builds the view tree once in setupUI. show
 * creates the PopupWindow on first use and reuses it afterwards; show(String) also prefills the id
 * field. The request button in the header checks that both fields are filled and, for accountType
 * 0 only, that the email is valid. It then runs ChessCore.RequestAddFriend in an AsyncTask behind
 * a spinner. On result 0 the popup closes; any other result shows a toast and leaves it open.
 */
package com.synerex.popup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class AddFriendPopup {
	private Context mContext;
	private PopupWindow pw;
	private int width, height;
	private RelativeLayout rlPopup;
	private View parent;
	private EditText edtEmail;
	private EditText edtMess;
	// 0 = email account, 1 = Facebook account
	private int accountType;

	public AddFriendPopup(Context mContext, int width, int height, View parent,
			int mAccountType) {
		this.mContext = mContext;
		this.width = width;
		this.height = height;
		this.parent = parent;
		this.accountType = mAccountType;
		setupUI();
	}

	@SuppressWarnings("deprecation")
	private void setupUI() {
		// Guards against rebuilding the views. The edit-text fields assigned inside are read later
		// by the click handler and by show(String).
		if (rlPopup == null) {
			rlPopup = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpPopup = new RelativeLayout.LayoutParams(
					width, height);
			rlPopup.setLayoutParams(lpPopup);
			rlPopup.setBackgroundResource(R.drawable.foreground);
			// header bar
			View bgHeader = new View(mContext);
			bgHeader.setBackgroundResource(R.drawable.default_header);

			// The header is 64/480 of width, e.g. 64 px at width 480 or 96 px at width 720. The
			// back and request buttons use the same square size.
			rlPopup.addView(bgHeader, new RelativeLayout.LayoutParams(width,
					(width * 64) / 480));

			Button btnBack = new Button(mContext);
			btnBack.setBackgroundDrawable(Utils.getStateButton(mContext,
					R.drawable.btn_back_active, R.drawable.btn_back,
					0));
			RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
					(width * 64) / 480, (width * 64) / 480);
			rlPopup.addView(btnBack, lpBtnBack);
			
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through hide, which does nothing when the window is null or not
					// showing.
					AddFriendPopup.this.hide();
				}
			});
			
			TextView title = new AutoScaleTextView(mContext, width / 12);
			title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			title.setTextColor(Color.rgb(254, 219, 101));
			title.setTypeface(Global.tf_miriad_bold);
			title.setText(LanguageController.getValue("_T_ONLINE_ADDFRIEND"));
			title.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
					width / 2, (width * 64) / 480);
			// Half-width title with a quarter-width left margin leaves equal quarter-width space
			// on both sides, centered between the two header buttons.
			lpTitle.leftMargin = width / 4;
			rlPopup.addView(title, lpTitle);

			Button btnMessage = new Button(mContext);
			btnMessage.setBackgroundDrawable(Utils.getStateButton(mContext,
					R.drawable.btn_request_active, R.drawable.btn_request,
					0));
			RelativeLayout.LayoutParams lpBtnMessage = new RelativeLayout.LayoutParams(
					(64 * width) / 480, (64 * width) / 480);
			lpBtnMessage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlPopup.addView(btnMessage, lpBtnMessage);

			btnMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both fields are copied into finals when the button is clicked. The AsyncTask
					// captures these copies, so edits made while the request runs do not change
					// it.
					final String email = edtEmail.getText().toString();
					final String mess = edtMess.getText().toString();
					// Only truly empty text is rejected. A value made of spaces passes this check
					// and, for Facebook ids, reaches the server as is.
					if (email.equalsIgnoreCase("")
							|| mess.equalsIgnoreCase("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle(LanguageController
								.getValue("_T_ONLINE_ERROR"));
						builder.setIcon(R.drawable.ic_launcher);
						builder.setMessage(LanguageController.getValue("_T_ONLINE_NOTENOUGHINFO")+"!");
						builder.setPositiveButton(LanguageController
								.getValue("_T_COMMON_BTN_OK"),
								new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
						builder.create().show();
					} else {
						// The format check applies only to email accounts. A Facebook id just has
						// to be non-empty.
						if (!Utils.validateEmail(email)
								&& accountType == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setTitle(LanguageController
									.getValue("_T_ONLINE_ERROR"));
							builder.setIcon(R.drawable.ic_launcher);
							builder.setMessage(LanguageController
									.getValue("_T_ONLINE_INVALIDEMAIL")+"!");
							builder.setPositiveButton(LanguageController
									.getValue("_T_COMMON_BTN_OK"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
										}
									});
							builder.create().show();
						} else {
							// The server call runs in doInBackground off the UI thread. The
							// progress dialog and toasts are handled in onPreExecute and
							// onPostExecute, which run on the UI thread.
							new AsyncTask<Object, Void, Integer>() {
								ProgressDialog progressDialog;

								@Override
								protected void onPreExecute() {
									progressDialog = new ProgressDialog(
											mContext);
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progressDialog
											.setMessage("Sending your friend request...");
									progressDialog.show();
								};

								@Override
								protected Integer doInBackground(
										Object... params) {
									return ChessCore.RequestAddFriend(email,
											accountType, mess);
								}

								@Override
								protected void onPostExecute(Integer result) {
									// The spinner is dismissed before the result is handled,
									// whatever the outcome.
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									// Zero is treated as success. Any other code keeps the popup
									// open so the user can retry.
									if (result == 0) {
										Toast.makeText(
												mContext,
												LanguageController
														.getValue("_T_ONLINE_FRIENDREQUESTSENT"),
												Toast.LENGTH_SHORT)
												.show();
										// pw cannot be null here, because the button is only
										// reachable after show has created the window.
										pw.dismiss();
									} else {
										Toast.makeText(
												mContext,
												LanguageController
														.getValue("_T_ONLINE_REQUESTNOTSENT")+"!",
												Toast.LENGTH_SHORT)
												.show();
									}
									super.onPostExecute(result);
								};
							}.execute();
						}
					}
				}
			});

			// The content area sits below the header at 80/480 of width and is two-thirds of width
			// tall. For example, width 480 gives top 80 and height 320.
			RelativeLayout rlCenter = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(width, (width*2/3));
			rlCenter.setBackgroundResource(R.drawable.appwidget_bg);
			lpCenter.topMargin = (width * 80) / 480;
			rlPopup.addView(rlCenter, lpCenter);
			
			RelativeLayout rlContent = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpRlContent = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rlContent.setBackgroundResource(R.drawable.bg_his);
			rlCenter.addView(rlContent, lpRlContent);

			TextView tvEmail = new TextView(mContext);
			// Ids 5 and 7 serve as anchors for the RIGHT_OF and BELOW rules. They must stay unique
			// among rlContent's children for those rules to resolve.
			tvEmail.setId(5);
			tvEmail.setTypeface(Global.tf_miriad_bold);
			switch (accountType) {
			case 0:
				tvEmail.setText("Email");
				break;
			case 1:
				tvEmail.setText("FacebookId");
				break;
			default:
				tvEmail.setText("Email");
				break;
			}
			tvEmail.setTextColor(Color.BLACK);
			tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
			tvEmail.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lpTvEmail = new RelativeLayout.LayoutParams(width*2/7, width/8);
			lpTvEmail.leftMargin = width/36;
			lpTvEmail.topMargin = width/36;
			tvEmail.setLayoutParams(lpTvEmail);
			rlContent.addView(tvEmail);
			
			edtEmail = new EditText(mContext);
			edtEmail.setHint(LanguageController.getValue("_T_ONLINE_EMAILFRIEND"));
			edtEmail.setTypeface(Global.tf_miriad);
			edtEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			edtEmail.setTextColor(Color.parseColor("#000000"));
			edtEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/24);
			edtEmail.setBackgroundResource(R.drawable.chat_input);
			RelativeLayout.LayoutParams lpEmail = new RelativeLayout.LayoutParams(width*4/7, width/8);
			lpEmail.addRule(RelativeLayout.RIGHT_OF, tvEmail.getId());
			lpEmail.topMargin = width/36;
			edtEmail.setLayoutParams(lpEmail);
			rlContent.addView(edtEmail);
			
			TextView tvMess = new TextView(mContext);
			tvMess.setId(7);
			tvMess.setTypeface(Global.tf_miriad_bold);
			tvMess.setText(LanguageController.getValue("_T_ONLINE_MESSAGE"));
			tvMess.setTextColor(Color.BLACK);
			tvMess.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
			tvMess.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lptvMess = new RelativeLayout.LayoutParams(width*2/7, width/8);
			lptvMess.addRule(RelativeLayout.BELOW, tvEmail.getId());
			lptvMess.leftMargin = width/36;
			lptvMess.topMargin = width/36;
			tvMess.setLayoutParams(lptvMess);
			rlContent.addView(tvMess);
			
			edtMess = new EditText(mContext);
			// Top-left gravity makes a typed message start at the top of its tall,
			// three-eighths-width box instead of its vertical center.
			edtMess.setGravity(Gravity.LEFT | Gravity.TOP);
			edtMess.setHint(LanguageController.getValue("_T_ONLINE_TYPEMESSAGE"));
			edtMess.setTypeface(Global.tf_miriad);
			edtMess.setTextColor(Color.parseColor("#000000"));
			edtMess.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/24);
			edtMess.setBackgroundResource(R.drawable.chat_input);
			edtMess.setLineSpacing(width/72, 1);
			RelativeLayout.LayoutParams lpMess = new RelativeLayout.LayoutParams(width*4/7, width*3/8);
			lpMess.addRule(RelativeLayout.RIGHT_OF, tvMess.getId());
			// The message box sits right of its label and below the email row, mirroring the email
			// field's position one row down.
			lpMess.addRule(RelativeLayout.BELOW, tvEmail.getId());
			lpMess.topMargin = width/36;
			rlContent.addView(edtMess, lpMess);
		}
	}

	/**
	 * The window is created lazily, but the animation style is set again on every show.
	 */
	public void show() {
		if (pw == null) {
			pw = new PopupWindow(mContext);
			pw.setContentView(rlPopup);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setWidth(width);
			pw.setHeight(height);
		}
		pw.setAnimationStyle(R.style.Fade);
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Same as show, but overwrites the id field with the given value each time before displaying.
	 */
	public void show(String email) {
		if (pw == null) {
			pw = new PopupWindow(mContext);
			pw.setContentView(rlPopup);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setWidth(width);
			pw.setHeight(height);
		}
		edtEmail.setText(email);
		pw.setAnimationStyle(R.style.Fade);
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Does nothing if the popup was never shown or is already closed.
	 */
	public void hide() {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}
}
