/*
 * Runs one client request off the UI thread, chosen by the COMMAND given at construction, and
 * reports the outcome to a DataDelegate. onPreExecute shows a spinner ProgressDialog for some
 * commands. doInBackground then reads positional params for that command and calls ChessCore or
 * GameCenterConnectionManager. Finally onPostExecute or onCancelled dismisses the dialog and hands
 * the command and result to the delegate. As with any AsyncTask, an instance executes only once.
 */
package com.synerex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.synerex.core.ChessCore;
import com.synerex.data.MatchInfo;
import com.synerex.delegate.DataDelegate;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DataAsyncTask extends AsyncTask<Object, Void, Object>{
	public enum COMMAND{
		LOAD_CONFIG_REMOTE,
		GET_PUBLIC_KEY,
		REGISTER_EMAIL,
		SEND_MESSAGE,
		UPDATE_PROFILE,
		GET_MESSAGE_CENTER_OBJECTS,
		REQUEST_REJECT_FRIEND,
		REQUEST_ACCEPT_FRIEND,
		REQUEST_LEAVE_MATCH,
		REQUEST_ACCEPT_MATCH,
		REQUEST_REJECT_MATCH,
		LOG_OUT,
		UPDATE_NEW_FRIEND,
	}
	
	private Context mContext;
	private DataDelegate delegate;
	private COMMAND commandType;
	/**
	 * Holds the value doInBackground returns. Commands that never assign it, such as
	 * LOAD_CONFIG_REMOTE, yield null.
	 */
	private Object obj=null;
	private ProgressDialog progressDialog;
	
	public DataAsyncTask(Context context,DataDelegate delegate,COMMAND command) {
		super();
		this.mContext = context;
		this.delegate=delegate;
		setCommandType(command);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// A dialog exists only for commands that get one in onPreExecute, hence the null check
		// before dismissing.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		delegate.oncompleteData(commandType,result);
		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled(Object result) {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		delegate.oncompleteData(commandType,result);
	}
	
	@Override
	protected void onPreExecute() {	
		// LOAD_CONFIG_REMOTE, GET_PUBLIC_KEY, SEND_MESSAGE and UPDATE_NEW_FRIEND match no case and
		// show no dialog. A null commandType would throw at this switch.
		switch(commandType){
			case REGISTER_EMAIL:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(LanguageController.getValue("_T_ONLINE_REGISTERINGEMAIL")+"...");
				progressDialog.show();
				break;
				
			case UPDATE_PROFILE:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(LanguageController.getValue("_T_ONLINE_PROFILEUPDATING"));
				progressDialog.show();
				break;
			
			case GET_MESSAGE_CENTER_OBJECTS:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(LanguageController.getValue("_T_ONLINE_RETRIEVINGMESSAGE")+"...");
				progressDialog.show();
				break;		
				
			case REQUEST_REJECT_FRIEND:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Rejecting friend...");
				progressDialog.show();
				break;			
				
			case REQUEST_ACCEPT_FRIEND:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Accepting friend...");
				progressDialog.show();
				break;		
				
			case REQUEST_LEAVE_MATCH:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Requesting to leave match...");
				progressDialog.show();
				break;
				
			case REQUEST_ACCEPT_MATCH:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Accepting match...");
				progressDialog.show();
				break;
				
			case REQUEST_REJECT_MATCH:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Rejecting match...");
				progressDialog.show();
				break;	
				
			case LOG_OUT:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(LanguageController.getValue("_T_ONLINE_LOGGINGOUT")+"...");
				// Only the logout dialog is made non-cancelable, so the back key cannot dismiss it
				// while the logout runs.
				progressDialog.setCancelable(false);
				progressDialog.show();
				break;											
		}
		
		super.onPreExecute();
	}
	

	@Override
	protected Object doInBackground(Object... params) {
		// Params are positional per command and cast without checks. A wrong type throws
		// ClassCastException, and a null Integer or Short throws on unboxing.
		switch(commandType){
			case LOAD_CONFIG_REMOTE:
				GameCenterConnectionManager.getConfigChineseChess(mContext);
				break;
				
			case GET_PUBLIC_KEY:
				obj=GameCenterConnectionManager.getPublicKey(mContext);
				break;
				
			case REGISTER_EMAIL:
				// Expects three Strings. The second is hashed and hex-encoded by Utils before it
				// is passed on.
				obj=GameCenterConnectionManager.registerAccount((String)params[0],Utils.bin2hex(Utils.hashPass((String)params[1])),(String)params[2]);
				break;
				
			case SEND_MESSAGE:
				int dstId=(Integer)params[0];
				String msgSend=(String)params[1];
				int result=ChessCore.SendMessageByID(dstId,msgSend);
				// The list order is [result code, dstId, msgSend], so the delegate can match the
				// outcome to the message that was sent.
				ArrayList<Object> arrayList=new ArrayList<Object>();
				arrayList.add(result);
				arrayList.add(dstId);
				arrayList.add(msgSend);
				obj=arrayList;
				break;			
				
			case UPDATE_PROFILE:
				int state=(Integer)params[0];
				String profileurl=(String)params[1];
				String userFullName=(String)params[2];
				obj=ChessCore.SetStatus(state, profileurl, userFullName);
				break;
				
			case GET_MESSAGE_CENTER_OBJECTS:
				int val=(Integer)params[0];
				obj=GameCenterConnectionManager.getMessageCenterObjects(val);
				break;
				
			case REQUEST_REJECT_FRIEND:
				// Reads only params[1] and params[3], so callers must pass at least four values
				// even though the other slots are ignored.
				obj=ChessCore.RequestRejectFriend((String)params[1], (Integer)params[3]);
				break;
				
			case REQUEST_ACCEPT_FRIEND:
				// Two-element result: the ChessCore result, then params[0] passed through
				// unchanged for the delegate.
				Object[] arrays=new Object[2];
				arrays[0]=ChessCore.RequestAcceptFriend((String)params[1], (Integer)params[3]);
				arrays[1]=params[0];
				obj=arrays;
				break;
				
			case REQUEST_LEAVE_MATCH:
				obj=ChessCore.RequestLeaveMatch((Integer)params[0], (String)params[1]);
				break;
				
			case REQUEST_ACCEPT_MATCH:
				// params[3] must be a MatchInfo. Its match id is sent, and the same object comes
				// back as element 1.
				Object[] arraysAce=new Object[2];
				arraysAce[0]=ChessCore.RequestAcceptMatch((Integer)params[0], ((MatchInfo)params[3]).getMatchId(), (Short)params[4]);
				arraysAce[1]=params[3];
				obj=arraysAce;
				break;				
				
			case REQUEST_REJECT_MATCH:
				// The second argument is always an empty string here. params[3] must be an Integer
				// and params[4] a Short.
				obj=ChessCore.RequestRejectMatch((Integer)params[0], "", (Integer)params[3], (Short)params[4]);
				break;		
				
			case LOG_OUT:
				obj=ChessCore.Logout();
				break;	
				
			case UPDATE_NEW_FRIEND:
				obj=ChessCore.AddNewFriendToList((Integer)params[0]);
				break;	
		}
		
		return obj;
	}


	public COMMAND getCommandType() {
		return commandType;
	}


	/**
	 * Changing the command after construction changes which branches run and which command the
	 * delegate receives.
	 */
	public void setCommandType(COMMAND commandType) {
		this.commandType = commandType;
	}

	
}
