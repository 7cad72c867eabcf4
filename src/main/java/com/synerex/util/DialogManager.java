/*
 * Builds localized, non-cancelable AlertDialogs for online chess events (invites, friend requests,
 * messages, input errors, logout, server loss) and sends button taps back to a DialogDelegate. A
 * caller picks a DIALOG kind and passes positional params. createDialog fills the title, icon,
 * message and buttons from LanguageController keys, stores the result in a field and returns it,
 * and getDialog hands back that same last-built instance. Most button handlers forward the kind
 * plus selected params to the delegate, while the reply dialog sends the typed text through
 * ChessCore and reports the outcome with a toast.
 */
package com.synerex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.delegate.DialogDelegate;

/**
 * Holds only the most recently built dialog, so each createDialog call replaces what getDialog
 * returns.
 */
public class DialogManager{
	private Context mContext;
	/**
	 * Null until the first createDialog call, and overwritten by every later call.
	 */
	private AlertDialog dialog;
	/**
	 * Set only by the two-argument constructor; the kinds whose buttons call the delegate depend
	 * on it being present.
	 */
	private DialogDelegate delegate;
	/**
	 * Each constant selects one switch branch in createDialog and is passed back to the delegate,
	 * so one listener can tell the dialogs apart.
	 */
	public enum DIALOG { NO_INTERNET_CONNECTION , HANDLE_INVITE_MATCH , HANDLE_FRIEND_REJECT , HANDLE_FRIEND_ACCEPT , HANDLE_FRIEND_REQUEST , HANDLE_FRIEND_MESSAGE , NOT_ENOUGH_INFO , EMAIL_INVALID , PASSWORD_NOT_MATCH , ASK_LOG_OUT , SERVER_DISCONNECTED , SERVER_CONNECTION_ERROR , REPLY_MESSAGE }
	
	public DialogManager (Context context , DialogDelegate delegate) {
		mContext = context;
		this.delegate = delegate;
	}
	
	/**
	 * Leaves delegate unset, which fits kinds whose buttons only close the dialog or act locally,
	 * such as NOT_ENOUGH_INFO or REPLY_MESSAGE.
	 */
	public DialogManager (Context context){
		mContext = context;
	}
	
	
	/**
	 * params are positional and their layout differs per kind. Branches cast entries to String or
	 * Integer, so a wrong type throws ClassCastException and a short array throws
	 * ArrayIndexOutOfBoundsException. Depending on the entry, either error appears while building
	 * or only later when a button is tapped.
	 */
	public AlertDialog createDialog( DIALOG type , final Object... params ){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		switch ( type )
		{
		case NO_INTERNET_CONNECTION:
			builder.setTitle( LanguageController.getValue( "_T_ONLINE_NOINTERNET" )+"!" );
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage( LanguageController.getValue( "_T_ONLINE_TURNONWIFI" ) );
			// The listener reads no params; the kind alone tells the delegate which dialog
			// answered.
			builder.setPositiveButton( LanguageController.getValue( "_T_COMMON_BTN_OK" ) , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickPositiveButton(DIALOG.NO_INTERNET_CONNECTION );
				}
			});
			
			builder.setNegativeButton( LanguageController.getValue( "_T_COMMON_BTN_CANCEL" ) , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickNegativeButton( DIALOG.NO_INTERNET_CONNECTION );
				}
			});
			dialog = builder.create();
			break;
		
		case HANDLE_INVITE_MATCH:
			// Expects at least five params: index 1 is a String shown after the title text, index
			// 2 is the String body, and all five go to the delegate from either button.
			builder.setTitle( LanguageController.getValue( "_T_ONLINE_INVITEPLAY" )+": "+(String)params[1] );
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage((String)params[2]);
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_ACCEPT" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// params are read from the captured array at click time, not when the dialog
					// is built.
					delegate.onclickPositiveButton(DIALOG.HANDLE_INVITE_MATCH, params[0], params[1], params[2], params[3], params[4] );
				}
			});
			
			builder.setNegativeButton( LanguageController.getValue( "_T_COMMON_BTN_REJECT" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickNegativeButton(DIALOG.HANDLE_INVITE_MATCH, params[0], params[1], params[2], params[3], params[4]);
				}
			});
			dialog = builder.create();
			
			break;
		
		case HANDLE_FRIEND_REJECT:
			builder.setTitle(LanguageController.getValue( "_T_ONLINE_REJECTFRIEND" ) );
			builder.setIcon( R.drawable.ic_launcher );
			// The message is params[0], a space, the localized text and "!", so params[0] "P1"
			// yields "P1 <text>!".
			builder.setMessage((String)params[0]+" "+LanguageController.getValue( "_T_ONLINE_DIALOGREJECTFRIEND" )+"!");
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  // The explicit dismiss repeats what AlertDialog already does: its buttons close
				  // the dialog after the listener returns.
				  dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case HANDLE_FRIEND_ACCEPT:
			builder.setTitle(LanguageController.getValue( "_T_ONLINE_ACCEPTFRIEND" ) );
			builder.setIcon( R.drawable.ic_launcher );
			// Unlike the reject case, the name comes from params[1], so callers must put it
			// second.
			builder.setMessage((String)params[1]+" "+LanguageController.getValue( "_T_ONLINE_DIALOGACCEPTFRIEND" )+"!");
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				// An empty listener still lets the button close the dialog, which matters because
				// every dialog is made non-cancelable below.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  
				}
			});
			dialog = builder.create();
			break;
		case HANDLE_FRIEND_REQUEST:
			// Needs at least four params: index 1 goes in the title, index 2 is the body, and
			// indexes 0 to 3 are forwarded to the delegate.
			builder.setTitle( LanguageController.getValue( "_T_ONLINE_ADDFRIEND" )+": "+(String)params[1] );
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage((String)params[2]);
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_ACCEPT" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickPositiveButton(DIALOG.HANDLE_FRIEND_REQUEST, params[0] , params[1] , params[2] , params[3] );
				}
			});
			
			builder.setNegativeButton(LanguageController.getValue( "_T_COMMON_BTN_REJECT" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickNegativeButton(DIALOG.HANDLE_FRIEND_REQUEST , params[0] , params[1] , params[2] , params[3] );
				}
			});
			dialog = builder.create();
			

			break;
		case HANDLE_FRIEND_MESSAGE:
			// params[0] is shown as the title and params[2] as the text. Reply forwards params[0]
			// and params[4], so at least five entries are needed even though 1 and 3 are unused
			// here.
			builder.setTitle( (String)params[0]);
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage(LanguageController.getValue("_T_ONLINE_MESSAGE")+": "+(String)params[2]);
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_REPLY" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickPositiveButton(DIALOG.HANDLE_FRIEND_MESSAGE , params[0] , params[4]);
				}
			});
			
			builder.setNegativeButton(LanguageController.getValue( "_T_COMMON_BTN_CANCEL" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog = builder.create();
			

			break;
		case NOT_ENOUGH_INFO:
			builder.setTitle(LanguageController.getValue( "_T_ONLINE_ERROR" ));
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage(LanguageController.getValue( "_T_ONLINE_NOTENOUGHINFO" )+"!");
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  
				}
			});
			dialog = builder.create();
			break;
		case EMAIL_INVALID:
			builder.setTitle(LanguageController.getValue( "_T_ONLINE_ERROR" ));
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage(LanguageController.getValue( "_T_ONLINE_INVALIDEMAIL" )+"!");
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  
				}
			});
			dialog = builder.create();
			break;
		case PASSWORD_NOT_MATCH:
			builder.setTitle(LanguageController.getValue( "_T_ONLINE_ERROR" ));
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage(LanguageController.getValue( "_T_ONLINE_PASSWORDNOTMATCH" ));
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  
				}
			});
			dialog = builder.create();
			break;
		case ASK_LOG_OUT:
			builder.setTitle(LanguageController.getValue( "_T_ONLINE_LOGOUT" ));
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage(LanguageController.getValue( "_T_ONLINE_ASKLOGOUT" ));
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickPositiveButton(DIALOG.ASK_LOG_OUT);
				}
			});
			builder.setNegativeButton(LanguageController.getValue( "_T_COMMON_BTN_CANCEL" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickNegativeButton(DIALOG.ASK_LOG_OUT);
				}
			});
			dialog = builder.create();
			break;
		case SERVER_DISCONNECTED:
			builder.setTitle(LanguageController.getValue( "_T_ONLINE_ERROR" ));
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage(LanguageController.getValue( "_T_ONLINE_SERVERDISCONNECT" )+"!");
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickPositiveButton(DIALOG.SERVER_DISCONNECTED);
				}
			});
			dialog = builder.create();
			break;
		case SERVER_CONNECTION_ERROR:
			builder.setTitle(LanguageController.getValue( "_T_ONLINE_ERROR" ));
			builder.setIcon( R.drawable.ic_launcher );
			builder.setMessage(LanguageController.getValue( "_T_ONLINE_SERVERCONNECTIONERROR" )+"!");
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delegate.onclickPositiveButton(DIALOG.SERVER_DISCONNECTED);
				}
			});
			dialog = builder.create();
			break;
		case REPLY_MESSAGE:
			builder.setTitle((String)params[0]);
			builder.setIcon(R.drawable.ic_launcher);
			// The reply form is a vertical LinearLayout built in code, with a label above an
			// EditText, and is set as the dialog's custom view.
			LinearLayout replyContent = new LinearLayout(mContext);
			replyContent.setOrientation(LinearLayout.VERTICAL);
			
			TextView tvReply = new TextView(mContext);
			tvReply.setText(LanguageController.getValue("_T_ONLINE_MESSAGE")+":");
			replyContent.addView(tvReply);
			
			// Declared final so the OK listener can read the typed text when it is tapped.
			final EditText message = new EditText(mContext);
			replyContent.addView(message);
			
			builder.setView(replyContent);
			builder.setPositiveButton(LanguageController.getValue( "_T_COMMON_BTN_OK" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Empty input only shows a toast, and the dialog still closes because
					// AlertDialog buttons dismiss after onClick, so the user must reopen it to
					// retry. Otherwise params[1] is unboxed with intValue, so it must be a
					// non-null Integer id, and the result of SendMessageByID picks the toast.
					if (message.getText().toString().equals("")) {
						Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_NOTENOUGHINFO")+"!", Toast.LENGTH_SHORT).show();
					}else {
						// a result of 0 means the message was sent
						if (ChessCore.SendMessageByID(((Integer)params[1]).intValue(), message.getText().toString())==0 )
							Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_MESSAGESENT")+"!", Toast.LENGTH_SHORT).show();
						else Toast.makeText(mContext, LanguageController.getValue("_T_ONLINE_MESSAGENOTSENT")+"!", Toast.LENGTH_SHORT).show();
							
					}

				}
			});
			
			// Cancel only closes the dialog and discards any typed text without sending.
			builder.setNegativeButton(LanguageController.getValue( "_T_COMMON_BTN_CANCEL" ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			dialog = builder.create();
			break;
		}
		
		// Applies to every kind, so the back key and outside touches cannot dismiss and only a
		// button closes the dialog. Each of the thirteen constants has a branch that assigns
		// dialog before this point.
		dialog.setCancelable( false );
		return dialog;
	}
	
	/**
	 * Returns the same object the latest createDialog call returned, or null if none has run yet.
	 */
	public Dialog getDialog(){
		return dialog;
	}

}
