/*
 * Builds a fixed-size popup form with an email field and a message field, and sends the message to
 * that address on a background thread. The view tree is built once in the constructor, and the
 * PopupWindow is created on the first show() and then reused. show() fills in the email and
 * centers the popup over the parent view. A send tap, or the keyboard's Done action on the message
 * field, hides the popup and checks both fields. It then either runs ChessCore.SendMessage and
 * reports the result in a Toast, or opens an error dialog. Every size is a fraction of width,
 * scaled from a 480-pixel-wide design.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class SendMessage implements OnClickListener{

	/**
	 * Stays null until the first show(), so hide() does nothing before then.
	 */
	private PopupWindow pw;
	private Context mContext;

	private RelativeLayout rlPopup;
	private EditText edtEmail, edtMess;

	/**
	 * Button ids are matched in onClick; the labels inside rlContent use ids 5 and 7 only as
	 * anchors for layout rules.
	 */
	private final int BTN_SEND_ID = 2;
	private final int BTN_BACK_ID = 3;

	/**
	 * Popup size in pixels; width is also the base for every proportional size below.
	 */
	private int width;
	private int height;

	/**
	 * Anchor view for showAtLocation.
	 */
	private View parent;


	/**
	 * Builds the whole view tree right away, but nothing is shown until show() is called.
	 */
	public SendMessage(Context ctx, int w, int h, View v){
		mContext = ctx;

		width = w;
		height = h;

		parent = v;

		setupUI();
	}

	private void setupUI() {

		// setupUI is only called from the constructor, so this guard just keeps it from building
		// twice.
		if(rlPopup == null) 
		{
			rlPopup = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpPopup = new RelativeLayout.LayoutParams(width, height);
			rlPopup.setLayoutParams(lpPopup);

			rlPopup.setBackgroundColor(Color.WHITE);

			// header
			View header = new View(mContext);
			header.setBackgroundResource(R.drawable.default_header);
			// The header height is 64/480 of the width, so a width of 480 gives 64 px and a width
			// of 720 gives 96 px.
			RelativeLayout.LayoutParams lpHeader = new RelativeLayout.LayoutParams(width, width*64/480);
			rlPopup.addView(header,lpHeader);

			// title
			TextView tvTitle = new AutoScaleTextView(mContext, width/12);
			tvTitle.setTypeface(Global.tf_miriad_bold);
			tvTitle.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			tvTitle.setTextColor(Color.rgb(254, 219, 101));
			tvTitle.setText(LanguageController.getValue("_T_ONLINE_MESSAGING"));
			tvTitle.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTvTitle = new RelativeLayout.LayoutParams(width*240/480, width*64/480);
			// The back and send buttons are each 64/480 wide. A 120/480 margin and a 240/480 width
			// center the title between them; at width 480 the title runs from x=120 to x=360.
			lpTvTitle.leftMargin = width*120/480;
			rlPopup.addView(tvTitle,lpTvTitle);

			// back button
			Button btnBack = new Button(mContext);
			btnBack.setId(BTN_BACK_ID);
			btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
			RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(width*64/480, width*64/480);
			btnBack.setOnClickListener(this);
			rlPopup.addView(btnBack,lpBack);

			// send button
			final Button btnMessage = new Button(mContext);
			btnMessage.setId(BTN_SEND_ID);
			btnMessage.setOnClickListener(this);
			btnMessage.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_request_active, R.drawable.btn_request, 0));
			RelativeLayout.LayoutParams lpBtnMessage = new RelativeLayout.LayoutParams(width*64/480, width*64/480);
			// Only the send button is aligned right; the back button has no rule, so it stays at
			// the top-left.
			lpBtnMessage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlPopup.addView(btnMessage,lpBtnMessage);

			// center area
			RelativeLayout rlCenter = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(width, width*2/3);
			rlCenter.setBackgroundResource(R.drawable.appwidget_bg);
			// The 80/480 top margin leaves a 16/480 gap below the 64/480 header.
			lpCenter.topMargin = width * 80/480;
			rlPopup.addView(rlCenter,lpCenter);

			// content
			RelativeLayout rlContent = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpRlContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlContent.setBackgroundResource(R.drawable.bg_his);
			rlCenter.addView(rlContent, lpRlContent);

			// email label
			TextView tvEmail = new TextView(mContext);
			// An id is needed so that edtEmail (RIGHT_OF) and both message views (BELOW) can be
			// placed relative to this label.
			tvEmail.setId(5);
			tvEmail.setTypeface(Global.tf_miriad_bold);
			tvEmail.setText("Email");
			tvEmail.setTextColor(Color.BLACK);
			tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/20);
			tvEmail.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lpTvEmail = new RelativeLayout.LayoutParams(width*2/7, width/8);
			lpTvEmail.leftMargin = width/36;
			lpTvEmail.topMargin = width/36;
			rlContent.addView(tvEmail, lpTvEmail);

			//edtEmail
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
			rlContent.addView(edtEmail, lpEmail);
			// The Next action moves keyboard focus on to the message field.
			edtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			
			TextView tvMess = new TextView(mContext);
			// Anchor id for edtMess's RIGHT_OF rule.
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
			edtMess.setGravity(Gravity.TOP | Gravity.LEFT);
			edtMess.setInputType(InputType.TYPE_CLASS_TEXT);
			edtMess.setHint(LanguageController.getValue("_T_ONLINE_TYPEMESSAGE"));
			edtMess.setTypeface(Global.tf_miriad);
			edtMess.setTextColor(Color.parseColor("#000000"));
			edtMess.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/24);
			edtMess.setBackgroundResource(R.drawable.chat_input);
			edtMess.setLineSpacing(width/72, 1);
			RelativeLayout.LayoutParams lpMess = new RelativeLayout.LayoutParams(width*4/7, width*3/8);
			lpMess.addRule(RelativeLayout.RIGHT_OF, tvMess.getId());
			lpMess.addRule(RelativeLayout.BELOW, tvEmail.getId());
			lpMess.topMargin = width/36;
			rlContent.addView(edtMess, lpMess);
			edtMess.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// Done on the keyboard takes the same path as tapping send; returning false leaves the
			// editor's default action handling in place.
			edtMess.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE)
						btnMessage.performClick();
					return false;
				}
			});
		}
	}

	/**
	 * Reusing the PopupWindow keeps the message text between shows. Focusable lets the EditTexts
	 * take keyboard input, and a non-null background drawable is what lets a touch outside dismiss
	 * the popup.
	 */
	public void show(String friendEmail){
		if(pw == null){
			pw = new PopupWindow(mContext);
			pw.setContentView(rlPopup);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setWidth(width);
			pw.setHeight(height);
		}

		// The email field is re-enabled and overwritten on every show; the message field keeps its
		// earlier text.
		edtEmail.setEnabled(true);
		edtEmail.setText(friendEmail);
		
		pw.setAnimationStyle(android.R.style.Animation_Toast);
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void hide(){
		if(pw!=null && pw.isShowing())	pw.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case BTN_SEND_ID:
			// The keyboard is hidden and the popup closed before any check, so a validation error
			// is shown as a dialog over the already closed form.
			hideKeyboard();

			hide();
			
			// The EditTexts still hold their text after the popup is dismissed.
			final String email = edtEmail.getText().toString();
			final String message = edtMess.getText().toString();
			
			// Both fields must be non-empty, but text made only of spaces passes this check.
			if(!message.equals("") && !email.equals(""))
			{
				if (Utils.validateEmail(email))
				{
				
					// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs
					// on a worker thread. Because of this, the spinner and the Toasts can touch
					// views, but the send itself stays off the main thread.
					new AsyncTask<Object, Void, Integer>()
					{
						private ProgressDialog progressDialog;
	
			            @Override
			            protected void onPreExecute()
			            {
				            progressDialog = new ProgressDialog(mContext);
				            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				            progressDialog.setMessage("Sending your friend message...");
				            progressDialog.show();
			            }
			            
						@Override
						protected Integer doInBackground(Object... arg0)
						{
							// The int result is the only success signal: 0 counts as sent and any
							// other value as not sent.
							return ChessCore.SendMessage(email, 0, message);
						}
						
				        @Override
				        protected void onPostExecute(Integer i) {
				        	// Only dismisses a dialog that is still showing, so a dialog already
				        	// closed is left alone.
				        	if (progressDialog != null && progressDialog.isShowing())
				        	{
				        		progressDialog.dismiss();
				        	}
				        	
				        	if (i == 0)
				        		Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_MESSAGESENT") + "!",Toast.LENGTH_SHORT).show();
				        	else
				        		Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_MESSAGENOTSENT") + "!",Toast.LENGTH_SHORT).show();
					        super.onPostExecute(i);
				        }
				
					}.execute();
				}
				else 
				{
					// The OK listener is empty, so the button only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Error!");
					builder.setIcon(R.drawable.ic_launcher);
					builder.setMessage("Invalid Email!");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
					builder.create().show();
				}
				
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Error!");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage("Message not enough info!");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.create().show();
			}
			break;
			
		// Back only closes the popup, leaving both fields' text in place.
		case BTN_BACK_ID:
			hideKeyboard();
			
			hide();
			break;
		}
	}
	
	/**
	 * Either field may hold focus, so the keyboard is hidden for both.
	 */
	private void hideKeyboard() {
		Utils.hideKeyboard(mContext, edtEmail);
		Utils.hideKeyboard(mContext, edtMess);
	}
}
