/*
 * Builds a fixed-size chat popup for one match. The left side holds the message list, the right
 * side holds the match's player list, and a text field with a send button runs along the bottom.
 * The constructor builds every view and the PopupWindow once, so show, updateChat,
 * updatePlayerList and removePlayer work on those same objects afterwards. Typed text leaves only
 * through onClickButtonSend, which is reached from both the send button and the keyboard's send
 * action. Tapping another player opens a PlayerListActionPopUp whose mode argument depends on the
 * role last passed to updateMatchRole.
 */
package com.synerex.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.adapter.ChatAdapter;
import com.synerex.adapter.PlayerListAdapter;
import com.synerex.core.ChessCore;
import com.synerex.data.ChatObject;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.delegate.ChatDelegate;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;

public abstract class ChatPopUp implements ChatDelegate {
	private PopupWindow mPopup;
	private Context mContext;
	private RelativeLayout chatLayout;
	private EditText edtChat;
	private TextView btnSend;
	private ListView mPlayerList;
	private ChatAdapter chatAdp;
	private ListView chatLV;
	private PlayerListAdapter playerListAdapter;
	/**
	 * Handed to ChatAdapter in setupUI, and show reads its size to jump to the end of the chat.
	 */
	ArrayList<ChatObject> messList;
	private int iMatchId;
	private int width, height;	
	/**
	 * Starts at 2, and only updateMatchRole changes it; the player click handler compares it with
	 * 0.
	 */
	private int matchRole=2;
	private View parent;

	/**
	 * Width and Height are the popup size in pixels. iMatchId must resolve through
	 * ChessCore.GetMatchInfo, because setupUI reads that match's player list during construction.
	 */
	public ChatPopUp(Context context, int iMatchId, int Width, int Height, ArrayList<ChatObject> messList, View parent){
		mContext = context;
		this.iMatchId = iMatchId;
		this.width = Width;
		this.height = Height;
		this.messList = messList;
		this.parent = parent;

		this.matchRole=2;
		setupUI();
	}
	
	/**
	 * The null checks mean the views and the window are built only on the first call; later calls
	 * leave them as they are.
	 */
	private void setupUI() {
		if(chatLayout == null){
			Paint p = new Paint();
			p.setStrokeWidth(0);
			p.setColor(Color.rgb(110, 110, 110));
			// onDraw draws three hairlines (stroke width 0): the top edge, a vertical divider at
			// 319 units between the two lists, and the line above the footer. With width 480 and
			// height 600, the divider runs from y 0 to 549 and the footer line sits at y 549.
			chatLayout =  new RelativeLayout(mContext){
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					canvas.drawLine(0, 0, width, 0, p);
					canvas.drawLine(width * 319/480, width * 0/480, width * 319/480, height - width * 51/480, p);
					p.setStrokeWidth(0);
					canvas.drawLine(0, height - width * 51/480, width, height- width * 51/480, p);
				}
			};
			chatLayout.setBackgroundColor(Color.rgb(244, 244, 244));
			LayoutParams lpChatLayout = new LayoutParams(width, height);
			chatLayout.setLayoutParams(lpChatLayout);
			
			
			// chat list view
			chatLV = new ListView(mContext);
			chatLV.setPadding(width * 2/480, width * 2/480, width * 2/480, width * 2/480);
			
			// ALWAYS_SCROLL keeps the list on its last row whenever the adapter's data changes, so
			// messages added by updateChat come into view.
			chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			chatLV.setBackgroundColor(Color.TRANSPARENT);
			chatLV.setCacheColorHint(Color.TRANSPARENT);
			chatLV.setItemsCanFocus(true);
			chatLV.setDivider(null);
			chatLV.setDividerHeight(0);
			// Every size is width*n/480 with the multiply done first, so integer division cannot
			// collapse the ratio to zero. With width 480 and height 600, the chat list is 320x548,
			// and the player list beside it is 160x548 starting at x 325.
			LayoutParams lpChatLV = new LayoutParams(width * 320/480,height - width * 52/480);
			
			chatLayout.addView(chatLV, lpChatLV);
			chatAdp = new ChatAdapter(mContext, width * 320/480, width * 25/480, messList);
			chatLV.setAdapter(chatAdp);
			//end chat list
			
			mPlayerList = new ListView(mContext);
			mPlayerList.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
			mPlayerList.setCacheColorHint(Color.TRANSPARENT);
			LayoutParams lpPlayerList = new LayoutParams(width * 160/480,height - width * 52/480);
			
			lpPlayerList.leftMargin = width * 325/480;
			chatLayout.addView(mPlayerList, lpPlayerList);
			MatchInfo pMatch =ChessCore.GetMatchInfo(iMatchId);
			playerListAdapter = new PlayerListAdapter(mContext, pMatch.getAlPlayer(), width * 155/480, width * 50/480);
			mPlayerList.setAdapter(playerListAdapter);
			
			mPlayerList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping your own entry does nothing. For anyone else, the mode argument is 0
					// only when matchRole is 0 and the tapped player's team id is 2; otherwise it
					// is 2. The keyboard is then hidden.
					if(ChessCore.GetClientContextIUserID() != playerListAdapter.getItem(position).getUserId()){
						new PlayerListActionPopUp(mContext, playerListAdapter.getItem(position), Global.screenWidth *375/480, Global.screenWidth *80/480, ChatPopUp.this.parent,
								matchRole == 0 && playerListAdapter.getItem(position).getTeamId() == 2 ? 0 : 2,
										iMatchId).show();
						Utils.hideKeyboard(mContext, edtChat);
					}
				}
			});
			
			View chatFooter = new View(mContext);
			chatFooter.setBackgroundResource(R.drawable.gradient_chat_footer);
			LayoutParams lpChatFooter = new LayoutParams(width, width * 50/480);
			// The footer is 50 units tall and pinned to the bottom by a top margin of height minus
			// 50 units, so a height of 600 at width 480 puts it at y 550.
			lpChatFooter.topMargin = height - width * 50/480;
			chatLayout.addView(chatFooter, lpChatFooter);
			
			edtChat = new EditText(mContext);
			edtChat.setTypeface(Global.tf_miriad);
			edtChat.setTextColor(Color.BLACK);
			edtChat.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 20/480);
			edtChat.setHint(LanguageController.getValue("_T_ONLINE_TYPEMESSAGE")+"...");
			edtChat.setBackgroundResource(R.drawable.chat_input);
			edtChat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			edtChat.setImeOptions(EditorInfo.IME_ACTION_SEND);
			edtChat.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's send action reuses the button's click path, so both send and
					// clear the field the same way. Returning false leaves the event unconsumed.
					if(actionId == EditorInfo.IME_ACTION_SEND){
						btnSend.performClick();
					}
					return false;
				}
			});
			LayoutParams lpEdtChat = new LayoutParams(width * 350/480, width * 40/480);
			lpEdtChat.topMargin = height - width * 45/480;
			lpEdtChat.leftMargin = width * 20/480;
			chatLayout.addView(edtChat, lpEdtChat);
			// The button sits 380 units from the left, just past the 350-unit field that starts at
			// 20 units. Both are 40 units tall at height minus 45 units.
			btnSend = new AutoScaleTextView(mContext, width*20/480);
			btnSend.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.send_active, R.drawable.send, 0));
			btnSend.setText(LanguageController.getValue("_T_COMMON_BTN_SEND"));
			btnSend.setTypeface(Global.tf_miriad);
			btnSend.setTextColor(Color.WHITE);
			btnSend.setGravity(Gravity.CENTER);
			LayoutParams lpBtnSend = new LayoutParams(width * 80/480, width * 40/480);
			lpBtnSend.leftMargin = width * 380/480;
			lpBtnSend.topMargin = height - width * 45/480;
			chatLayout.addView(btnSend, lpBtnSend);
			btnSend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The text is passed exactly as typed, including when empty, and the field is
					// cleared only after the callback returns.
					onClickButtonSend(edtChat.getText().toString());
					edtChat.setText("");
				}
			});
		}
		
		if (mPopup == null) {
			mPopup = new PopupWindow(mContext);
			mPopup.setContentView(chatLayout);
			mPopup.setOutsideTouchable(true);
			mPopup.setFocusable(true);
			// A background drawable lets the PopupWindow handle touches outside its bounds and the
			// back key; on older platform versions setOutsideTouchable has no effect without one.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setWidth(width);
			mPopup.setHeight(height);
			mPopup.setAnimationStyle(R.style.Fade);
		}		
		
	}
	
	public void updateChat(int iUserId, String nickName, String message){
		// Appends one message row and refreshes the list, which then scrolls to it because of the
		// transcript mode.
		chatAdp.add(new ChatObject(iUserId, nickName, message));
		chatAdp.notifyDataSetChanged();
	}

	public PopupWindow getPopup() {
		return mPopup;
	}
	
	/**
	 * setSelection with the list size jumps to the newest message. The soft keyboard is toggled
	 * and then forced open on the text field so typing can start at once.
	 */
	public void show(View v, int gravity, int x, int y){
		mPopup.showAtLocation(v, gravity, x, y);
		chatLV.setSelection(messList.size());
		edtChat.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if( imm != null){
			imm.toggleSoftInput(0, 0);
			imm.showSoftInput(edtChat, InputMethodManager.SHOW_FORCED); 
		}
	}
	
	/**
	 * Notifies the old adapter, then replaces it with a new one built from pMatch's players. Rows
	 * here are 40 units tall, whereas setupUI builds them at 50.
	 */
	public void updatePlayerList(MatchInfo pMatch){
		if(playerListAdapter != null)
			playerListAdapter.notifyDataSetChanged();
		playerListAdapter = new PlayerListAdapter(mContext, pMatch.getAlPlayer(), width * 155/480, width * 40/480);
		mPlayerList.setAdapter(playerListAdapter);
	}
	
	/**
	 * Removes only the first entry whose user id matches, then returns at once, so the indices
	 * that shift after remove are never read. If there is no match or no adapter, the list is left
	 * unchanged.
	 */
	public void removePlayer(Player player){
		if(playerListAdapter != null){
			for (int i = 0; i < playerListAdapter.getCount(); i++) {
				if (playerListAdapter.getItem(i).getUserId() == player.getUserId()) {
					playerListAdapter.remove(playerListAdapter.getItem(i));
					playerListAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}	
	
	public ChatAdapter getChatAdpter(){
		return chatAdp;
	}

	/**
	 * Takes effect at the next player tap, because the click handler reads the field each time.
	 */
	public void updateMatchRole(int matchRole) {
		this.matchRole=matchRole;
	}
}
