/*
 * Builds a full-screen chat view in code: a header with a title and back button, a message list
 * backed by a ConversationAdapter over a list this view owns, and a footer with a text field and a
 * send button. Every size and position is scaled from a 480-pixel-wide design by multiplying by
 * width/480. Back presses and sends are not handled here but forwarded to the ConversationDelegate
 * given to the constructor, with each send tagged by the friend id set through setFriendId.
 * Callers add messages with setArrConversations and can set the header text through getTvTitle.
 */
package com.synerex.online;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.adapter.ConversationAdapter;
import com.synerex.data.ConversationObject;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;

import java.util.ArrayList;

public class ConversationLayout extends RelativeLayout{
	private Context mContext;
	private int width;
	private int height;
	private ConversationDelegate delegate;
	private ListView lvMessage;
	/**
	 * Stays 0 until setFriendId is called; each send passes whatever value it holds at that
	 * moment.
	 */
	private int friendId;
	private EditText edtCompose;
	private TextView btnCompose,tvTitle;
	private ConversationAdapter conversationAdapter;

	public ConversationAdapter getConversationAdapter() {
		return conversationAdapter;
	}

	/**
	 * w and h are the pixel size the layout is designed for; setupUI runs here, so every child is
	 * built once with fixed LayoutParams computed from these two values.
	 */
	public ConversationLayout(Context c, int w, int h,ConversationDelegate conversationDelegate) {
		super(c);
		this.mContext = c;
		this.width = w;
		this.height = h;
		this.delegate = conversationDelegate;
		setupUI();
	}
	
	private void setupUI(){
		this.setBackgroundResource(R.drawable.foreground);
		RelativeLayout rlHeader = new RelativeLayout(mContext);
		rlHeader.setBackgroundResource(R.drawable.default_header);
		// Header height is 64/480 of the width: 64 px at width 480, 96 px at width 720. The list
		// and footer below reuse this same figure.
		LayoutParams lpHeader = new LayoutParams(width,64 * width / 480);
		rlHeader.setLayoutParams(lpHeader);
		this.addView(rlHeader);
		//add title
		tvTitle= new AutoScaleTextView(mContext, width/12);
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(254, 219, 101));
		tvTitle.setGravity(Gravity.CENTER);
		LayoutParams lpTvTitle= new LayoutParams(width / 2,64 * width / 480);
		// A half-width title with a quarter-width left margin sits centred, leaving the left edge
		// free for the back button.
		lpTvTitle.leftMargin = width/4;
		rlHeader.addView(tvTitle,lpTvTitle);
		//add back button
				Button btnBack = new Button(mContext);
				btnBack.setBackgroundDrawable(com.synerex.util.Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
				LayoutParams lpBack = new LayoutParams(width * 64 / 480,width * 64 / 480);
				btnBack.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						delegate.onClickBackConversation();
					}
				});
				rlHeader.addView(btnBack,lpBack);
				lvMessage = new ListView(mContext);
				// Always-scroll transcript mode keeps the newest messages in view whenever the
				// adapter reports a change.
				lvMessage.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				lvMessage.setBackgroundColor(Color.TRANSPARENT);
				lvMessage.setCacheColorHint(Color.TRANSPARENT);
				lvMessage.setItemsCanFocus(true);
				lvMessage.setDivider(null);
				lvMessage.setDividerHeight(0);
				// The list height removes one header and one footer, each 64/480 of the width, so
				// at width 480 and height 800 it is 800 - 128 = 672 px tall, starting at 64.
				LayoutParams lplvMessage = new LayoutParams(width,height - 128 * width / 480);
				lplvMessage.topMargin = 64 * width / 480;
				addView(lvMessage,lplvMessage);
				// The list must exist before the adapter is built on it, because the adapter,
				// getArrConversations and setArrConversations all share this one list object.
				arrConversations = new ArrayList<ConversationObject>();
				conversationAdapter = new ConversationAdapter(mContext, arrConversations,width , width / 6);
				lvMessage.setAdapter(conversationAdapter);
				View rlCompose = new View(mContext);
				rlCompose.setBackgroundResource(R.drawable.conversation_footer_bg);
				LayoutParams lpRlCompose = new LayoutParams(width,64 * width / 480);
				lpRlCompose.topMargin = height -  64 * width / 480;
				addView(rlCompose, lpRlCompose);
				edtCompose = new EditText(mContext);
				edtCompose.setSingleLine();
				edtCompose.setTypeface(Global.tf_miriad);
				edtCompose.setTextColor(Color.parseColor("#000000"));
				edtCompose.setTextSize(TypedValue.COMPLEX_UNIT_PX,width / 20);
				edtCompose.setHint(LanguageController.getValue("_T_ONLINE_TYPEMESSAGE") + "...");
				edtCompose.setBackgroundResource(R.drawable.chat_input);
				edtCompose.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
				// The send IME action gives the keyboard a send key, which reaches the listener
				// below as IME_ACTION_SEND.
				edtCompose.setImeOptions(EditorInfo.IME_ACTION_SEND);
				edtCompose.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Text is read before the field is cleared, so the delegate gets what was
						// typed; returning false leaves the event unconsumed.
						if(actionId == EditorInfo.IME_ACTION_SEND){
							delegate.onClickCompose(friendId, edtCompose.getText().toString());
							edtCompose.setText("");
						}
						return  false;
					}
				});
				// At width 480 the field spans x 15 to 375 and is 54 px tall, its top at height -
				// 59, so it sits 5 px inside the 64 px footer; the send button follows at x 390 to
				// 465.
				LayoutParams lpEdtCompose = new LayoutParams(width * (480 - 120) /480,width * 54 / 480);
				lpEdtCompose.topMargin = height - width * 59 / 480;
				lpEdtCompose.leftMargin =  width * 15/480;
				addView(edtCompose,lpEdtCompose);
				btnCompose = new TextView(mContext);
				btnCompose.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same send path as the keyboard action: the delegate receives the current
						// text, then the field is emptied.
						delegate.onClickCompose(friendId, edtCompose.getText().toString());
						edtCompose.setText("");
					}
				});
				btnCompose.setBackgroundDrawable(com.synerex.util.Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
				btnCompose.setText(LanguageController.getValue("_T_COMMON_BTN_SEND"));
				btnCompose.setTypeface(Global.tf_miriad);
				btnCompose.setTextColor(Color.rgb(182, 191, 200));
				btnCompose.setTextSize(TypedValue.COMPLEX_UNIT_PX,width / 20);
				btnCompose.setGravity(Gravity.CENTER);
				LayoutParams lpBtnCompose = new LayoutParams(width * 75 / 480,50 * width / 480);
				lpBtnCompose.leftMargin = 390 * width / 480;
				lpBtnCompose.topMargin = height - 57 * width / 480;
				addView(btnCompose,lpBtnCompose);
	}
	/**
	 * Declared without an initializer, so the list created in setupUI during construction is kept;
	 * the getter hands out that same live object.
	 */
	private ArrayList<ConversationObject> arrConversations;
	public ArrayList<ConversationObject> getArrConversations() {
		return arrConversations;
	}
	
	public void setArrConversations(ArrayList<ConversationObject> arrConversations) {
		// Appends rather than replaces, so earlier messages stay and only the items of the passed
		// list are copied in. After the adapter is notified, selecting index size, one past the
		// last item, aims the view at the end of the conversation.
		this.arrConversations.addAll(arrConversations);
		conversationAdapter.notifyDataSetChanged();
		lvMessage.setSelection(this.arrConversations.size());
	}



	public int getFriendId() {
		return friendId;
	}
	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}



	public TextView getTvTitle() {
		return tvTitle;
	}
	/**
	 * Implemented by the owner of this view, which performs the actual navigation and message
	 * sending.
	 */
	public interface ConversationDelegate{
		void onClickBackConversation();
		void onClickCompose(int friendId,String msgText);
	}
}
