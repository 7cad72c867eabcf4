package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.facebook.Session;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.ConversationObject;
import com.synerex.data.Global;
import com.synerex.data.MessageCenterObject;
import com.synerex.data.RemoteConfig;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
import com.synerex.delegate.IChessHeader;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.delegate.PlayOnlineDelegate;
import com.synerex.layout.MenuLayout;
import com.synerex.online.AutoMatchWaitingRoom;
import com.synerex.online.ConversationLayout;
import com.synerex.online.LoginLayout;
import com.synerex.online.MessageCenterLayout;
import com.synerex.online.ProfilesLayout;
import com.synerex.online.RegisterLayout;
import com.synerex.online.WaitOpponentLayout;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.afterlogin.NewMatchPopup;
import com.synerex.online.playonline.PlayOnlineLayout;
import com.synerex.popup.FriendActionPopUp;
import com.synerex.tournament.match.RegisterTournamentLayout;
import com.synerex.tournament.match.TournamentInfoLayout;
import com.synerex.tournament.match.TournamentLayout;
import com.synerex.tournament.match.TournamentPlayLayout;
import com.synerex.tournament.match.WaitingTournamentMatchLayout;
import com.synerex.tournament.match.matchlist.TournamentMatchListLayout;
import com.synerex.util.AdsManager;
import com.synerex.util.AnimationManager;
import com.synerex.util.DataAsyncTask;
import com.synerex.util.DialogManager;
import com.synerex.util.GameCenterConnectionManager;
import com.synerex.util.LanguageController;
import com.synerex.util.MyFacebook;
import com.synerex.util.Utils;
import java.util.ArrayList;
import java.util.Date;

import net.simonvt.menudrawer.MenuDrawer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen of the app. It implements every layout and popup callback, so each screen reports
 * back here. Screens are pushed onto and popped off the single ViewFlipper vfContent, and child 0
 * is the screen the app returns to on logout or when leaving login.
 */
@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements
		MenuLayout.IChessMenu, IChessHeader, DataDelegate,
		LoginLayout.IChessLogin, DialogDelegate, RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin,
		FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp, ProfilesLayout.IChessProfile,
		MessageCenterLayout.IChessMessageCenter, ConversationLayout.ConversationDelegate, NewMatchPopup.NewMatchDelegate,
		WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate,
		TournamentLayout.IChessTournament, RegisterTournamentLayout.IChessRegisterTournament, TournamentMatchListLayout.IChessTournamentMatchList,WaitingTournamentMatchLayout.IChessWaitingTournamentMatch,TournamentPlayLayout.IChessTournamentPlay,TournamentInfoLayout.IChessTournamentInfo{
	// maps DataAsyncTask.COMMAND ordinals to the cases of oncompleteData
	private static int[] $SWITCH_TABLE$com$mdc$util$DataAsyncTask$COMMAND;

	// menu
	private MenuDrawer mMenuDrawer;

	/**
	 * Holds the most recent background request. The friend-request handler in oncompleteData
	 * replaces it with a new task, so it tracks only the latest command.
	 */
	private DataAsyncTask dataAsyncTask;
	/**
	 * Holds every screen as a child. Child 0 is the base screen. Other screens are added on top
	 * and removed again when closed, and their fields are then set to null.
	 */
	private ViewFlipper vfContent;

	// dialog
	private DialogManager dialogManager;

	// sharepreference
	private SharedPreferences.Editor editor;

	/**
	 * Non-null only while the login screen is in vfContent. onClickBackLogin removes it and sets
	 * it back to null.
	 */
	private LoginLayout mLoginLayout;

	// Nguoi choi tren mang dang nhap
	private AfterLoginLayout mAfterLoginLayout;

	/**
	 * Non-null only while the waiting screen is a child of vfContent. Leaving a match removes it
	 * and sets it to null.
	 */
	private WaitOpponentLayout mWaitOpponnentLayout;

	/**
	 * Filled in by the message-center result only while this field is non-null. When it is null,
	 * the loaded list is dropped.
	 */
	private MessageCenterLayout mMessageCenterLayout;

	/**
	 * A successfully sent message is appended here only while the conversation screen exists.
	 * Otherwise the message is not shown locally.
	 */
	private ConversationLayout mConversationLayout;

	/**
	 * Non-null only while the online game is in vfContent. It is removed when a leave-match result
	 * of 0 arrives while it is the current view.
	 */
	private PlayOnlineLayout mPlayOnlineLayout;

	/**
	 * Created with the activity. onResume, onPause and onDestroy forward to it, and it is told
	 * when the remote config has finished loading.
	 */
	public final AdsManager adsManager = new AdsManager();

	/**
	 * Exit confirmation. The body text ends with a tappable phrase that opens the store page; only
	 * the positive button actually quits.
	 */
	private void showDialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(LanguageController
				.getValue("_T_EXITDIALOG_CONFIRMATION"));
		TextView textView = new TextView(this);
		// Padding is 1/48 of the screen width on every side. For example, a 480 px wide screen
		// gives 10 px.
		textView.setPadding(Global.screenWidth / 48,
				Global.screenWidth / 48, Global.screenWidth / 48,
				Global.screenWidth / 48);
		textView.setTypeface(Global.tf_miriad);
        textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        textView.setTextColor(Color.WHITE);
        textView.setText(LanguageController
                .getValue("_T_EXITDIALOG_ASKQUIT")
                + " "
                + LanguageController
                .getValue("_T_EXITDIALOG_LIKEUS")
                + " "
                + LanguageController
                .getValue("_T_EXITDIALOG_TAPHERE"));
        RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lpTextView);
        builder.setView(textView);
        // Only the part of the text equal to the TAPHERE string becomes clickable. For that to
        // match, the same key must be used both here and in the concatenated text above.
        Utils.clickify(textView, LanguageController.getValue("_T_EXITDIALOG_TAPHERE"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the store link from the remote config when there is one, and otherwise
                    // the fixed URL. Exceptions are caught so that a missing handler for the link
                    // only logs instead of crashing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteConfig.market != null ?RemoteConfig.market : "http://store.example/product_detail.php?product_id=4&product_name=Chinese%20Chess%20Master")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		builder.setPositiveButton(LanguageController.getValue("_T_EXITDIALOG_EXIT"),
			new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The game core is shut down and the media player is checked before finish(). This
                // way the session and sound are handled while the activity still exists.
                ChessCore.quitGame();
                Global.CheckMediaPlayer();

                finish();
            }
        });
        builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
			new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        AlertDialog alert = builder.create();

        alert.show();

    }

    public ViewFlipper getVfContent() {
        return vfContent;
    }

    public MenuDrawer getMenuDrawer() {
        return mMenuDrawer;
    }

    @Override
    public void oncompleteData(DataAsyncTask.COMMAND type, Object data) {
        // Case labels are not enum ordinals. The table maps each COMMAND ordinal to a case number
        // here, so adding or reordering COMMAND values requires updating the table.
        switch ($SWITCH_TABLE$com$mdc$util$DataAsyncTask$COMMAND()[type.ordinal()]) {
            // remote config loaded
            case 1:
                // Config state is 0 when not loaded, 1 while loading and 2 when done. A login
                // waiting on state 1 continues as soon as this is set.
                RemoteConfig.isLoadConfigFinish = 2;
                adsManager.onFinishLoadRemoteConfig();
                //show message
                if (RemoteConfig.message_web != null && !RemoteConfig.message_web.equals("")) {
                    // Skips the dialog if the activity is already closing, because a dialog cannot
                    // be shown on a finishing window.
                    if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChineseChessMainActivity.this);
                        //Set title and layout dialog
                        JSONObject jsMessageWeb;
                        try {
                            jsMessageWeb = new JSONObject(RemoteConfig.message_web);
                            String title = "Chinese Chess Master";
                            // Each field is read in its own try block. A missing key only leaves
                            // that field at its default instead of dropping the whole message.
                            try {
                                title = jsMessageWeb.getString("title");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String text = "";
                            try {
                                text = jsMessageWeb.getString("text");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String bTitle = "";
                            String bLink = "";
                            try {
                                JSONObject jsButton = jsMessageWeb.getJSONObject("button");
                                bTitle = jsButton.getString("title");
                                bLink = jsButton.getString("link");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // An empty title given by the server falls back to the app name as
                            // well.
                            if (!title.equalsIgnoreCase("")) {
                                builder.setTitle(title);
                            } else {
                                builder.setTitle("Chinese Chess Master");
                            }

                            WebView layout = new WebView(this);
                            // A transparent background lets the dialog theme show through behind
                            // the HTML text.
                            layout.setBackgroundColor(0x00000000);
                            layout.getSettings().setDefaultTextEncodingName("utf-8");
                            // The message body is HTML, so markup from the server is rendered.
                            layout.loadData(text, "text/html", "UTF-8");
                            builder.setView(layout);
                            builder.setIcon(R.drawable.ic_launcher);
                            Log.i("MessageWeb",text+"");
                            //Button dialog
                            if (!bTitle.equalsIgnoreCase("") && !bLink.equalsIgnoreCase("")) {
                                final String link = bLink;
                                builder.setPositiveButton(bTitle,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                                startActivity(i);
                                            }
                                        });

                            } else {
                                builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_OK"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                            builder.create().show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }
                break;
            // public key and product certification
            case 2:
                // The public key is saved before the product key is checked. A null result keeps
                // the previously stored key.
                if (data != null) {
                    editor.putString("public_key", (String) data);
                    editor.commit();
                    Global.publicKey = (String) data;
                }
                // keyState becomes 0 only when the stored product key passes certification, and 2
                // otherwise. A key that fails the check is removed from preferences so it is not
                // tried again.
                if (Global.keyProduct == null) {
                    Global.keyState = 2;
                    editor.remove("key_product");
                    editor.commit();
                } else {
                    editor.putString("key_product", Global.keyProduct);
                    if (Utils.parseCertification(this, Global.keyProduct)) {
                        Global.keyState = 0;
                    } else {
                        Global.keyState = 2;
                        editor.remove("key_product");
                    }
                    // A single commit here writes the new key, or its removal, in one step.
                    editor.commit();
                }
                break;
            // -----------------------Handler Register------------------------
            case 3:
                if (data != null) {
                    JSONObject ret = (JSONObject) data;
                    try {
                        // register_state: 0 means success and -1 means the email is already in
                        // use. Any other value, a missing field or null data is shown as a generic
                        // error.
                        switch (ret.getInt("register_state")) {
                            // 0: success
                            case -1:// email in use
                                Toast.makeText(this,
                                        LanguageController.getValue("_T_REGISTER_EMAILINUSE"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 0:
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setIcon(R.drawable.ic_launcher);
                                builder.setTitle(LanguageController
                                        .getValue("_T_ONLINE_REGISTER"));
                                builder.setMessage(LanguageController
                                        .getValue("_T_REGISTER_SUCCESS"));
                                builder.setPositiveButton(
                                        LanguageController.getValue("_T_COMMON_BTN_OK"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                builder.create().show();
                                break;
                            default:
                                Toast.makeText(this,
                                        "Register Error",
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, "Register Error", Toast.LENGTH_SHORT)
                                .show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Register Error", Toast.LENGTH_SHORT).show();
                }
                break;
            // message sent to a friend
            case 4:
                if (data != null) {
                    // The result list holds the result code, the friend id and the message text,
                    // in that order. A code of 0 means the message was sent.
                    ArrayList<Object> arrRet = (ArrayList<Object>) data;
                    int ret = (Integer) arrRet.get(0);
                    int friendId = (Integer) arrRet.get(1);
                    String mess = (String) arrRet.get(2);
                    if (ret == 0) {
                        if (mConversationLayout != null) {
                            ConversationObject obj = new ConversationObject();
                            // The message is added to the local list as sent by the current user
                            // with the current time, without reloading the conversation from the
                            // server.
                            obj.setSenderId(ChessCore.GetClientContextIUserID());
                            obj.setFriendId(friendId);
                            obj.setText(mess);
                            obj.setTime(Utils.getSourceStringDate(new Date()));

                            mConversationLayout.getArrConversations().add(obj);
                            mConversationLayout.getConversationAdapter()
                                    .notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                ChineseChessMainActivity.this,
                                LanguageController.getValue("_T_ONLINE_MESSAGENOTSENT")
                                        + "!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // ------------------------------Update profile------
            case 5:
                if (data != null) {
					// 0 means the profile was saved. Any other code is passed to showError.
					int ret = (Integer)data;
					if(ret==0){
						Toast.makeText(ChineseChessMainActivity.this, LanguageController.getValue("_T_UPDATE_PROFILE_SUCCESS"), Toast.LENGTH_SHORT).show();
					}else{
						showError(ret);
					}
                }
                break;
            // message center loaded
            case 6: {
                if (data != null) {
                    // The loaded list replaces the one held by the layout, and the adapter is then
                    // refreshed.
                    ArrayList<MessageCenterObject> arrData = (ArrayList<MessageCenterObject>) data;
                    if (mMessageCenterLayout != null) {
                        mMessageCenterLayout.setArrMessageCenter(arrData);
                        mMessageCenterLayout.getMessageCenterAdapter()
                                .notifyDataSetChanged();
                    }
                }
            }
            break;
            // friend request rejected
            case 7:
                if (data != null) {
                    int ret = (Integer) data;
                    // Only failures are reported, because a successful rejection needs no message.
                    if (ret != 0) {
                        Toast.makeText(this, "Reject friend request can not be sent!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // friend request sent, then the new friend is stored
            case 8:
                if (data != null) {
                    // Data is an Object array with the result code at index 0 and the friend id at
                    // index 1. On success, a second request stores the new friend under that id.
                    int ret = (Integer) ((Object[]) data)[0];
                    if (ret == 0) {
                        Toast.makeText(ChineseChessMainActivity.this,
                                LanguageController.getValue("_T_ONLINE_REQUESTSENT"),
                                Toast.LENGTH_SHORT).show();
                        dataAsyncTask = new DataAsyncTask(this,
                                this, DataAsyncTask.COMMAND.UPDATE_NEW_FRIEND);
                        dataAsyncTask.execute((Integer) ((Object[]) data)[1]);

                    } else {
                        Toast.makeText(
                                ChineseChessMainActivity.this,
                                LanguageController
                                        .getValue("_T_ONLINE_REQUESTNOTSENT")
                                        + "!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // leaving a match
            case 9: {
                if (data != null) {
                    int ret = (Integer) data;
                    switch (ret) {
                        case 0:
                            // The screen that is closed depends on the current view: the waiting
                            // room slides out to the right, and the online game fades out. Each is
                            // removed after showPrevious so that the view underneath becomes
                            // current.
                            if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
                                if (mWaitOpponnentLayout != null) {
                                    AnimationManager.left2rightAnim(vfContent);
                                    vfContent.showPrevious();
                                    vfContent.removeView(mWaitOpponnentLayout);
                                    mWaitOpponnentLayout = null;
                                }
                            } else if (vfContent.getCurrentView() == mPlayOnlineLayout) {
                                if (mPlayOnlineLayout != null) {
                                    AnimationManager.FadeInOutAnim(vfContent, this);
                                    vfContent.showPrevious();
                                    vfContent.removeView(mPlayOnlineLayout);
                                    mPlayOnlineLayout = null;
                                }
                            }
                            break;
                        default:
                            Toast.makeText(this, "Error, cannot leave match!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
            break;
            // match request rejected
            case 11:
                if (data != null) {
                    int ret = (Integer) data;
                    switch (ret) {
                        case 0:
                            Toast.makeText(this, "Reject match request sent!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(this, "Reject match can not be sent!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
            // logout
            case 12:
                if (data != null) {
                    int ret = (Integer) data;
                    if (ret == 0) {
                        if (mAfterLoginLayout != null) {
                            AnimationManager.left2rightAnim(vfContent);
                            // Returns to child 0 before removing the after-login screen, so the
                            // flipper never displays a view that has just been removed. destroy is
                            // called before the reference is cleared.
                            vfContent.setDisplayedChild(0);
                            vfContent.removeView(mAfterLoginLayout);
                            mAfterLoginLayout.destroy();
                            mAfterLoginLayout = null;
                        }
                    } else {
                        Toast.makeText(this, "Logout fail!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            // reload the friend list
            case 13:
                if (data != null) {
                    // Clears the shared friend list before it is filled again, so that old entries
                    // are not duplicated.
                    ChessCommon.alFriend.clear();
					ChessCore.getFriendInfoArray();
                    mAfterLoginLayout.updateFriend();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adsManager.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        adsManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adsManager.onPause();
    }

    @Override
    public void onClickBackLogin() {
        if (mLoginLayout != null) {
            AnimationManager.left2rightAnim(vfContent);
            vfContent.setDisplayedChild(0);
            vfContent.removeView(mLoginLayout);
            mLoginLayout = null;
        }
    }

    @Override
    public void onClickButtonLogin(final String userName, final String password, final int type) {
        if (!Utils.checkInternetConnection(this)) {
            dialogManager.createDialog(DialogManager.DIALOG.NO_INTERNET_CONNECTION).show();
        } else {
            // State 1 means another task is already loading the config. This waits for it instead
            // of starting a second load.
            if (RemoteConfig.isLoadConfigFinish == 1) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                new AsyncTask<Object, Void, Object>() {

                    @Override
                    protected void onPreExecute() {
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Checking network connection...");
                        // The dialog cannot be cancelled, which blocks input until the config wait
                        // ends.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        // wait until the config load in progress has finished
                        while (RemoteConfig.isLoadConfigFinish == 1) {
                            try {
                                Thread.sleep(100, 0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        progressDialog.dismiss();
                        switch (type) {
                            case 0:
                                loginMDC(userName, password);
                                break;
                            case 1:
                                Session session = Session.getActiveSession();
                                if (!session.isOpened()) {
                                    // Facebook is marked as the current action before the login or
                                    // view update. Both branches set the same value.
                                    MyFacebook.facebook_Current = 0;
                                    onClickFBLogin();
                                } else {
                                    MyFacebook.facebook_Current = 0;
                                    updateFBView();
                                }
                                break;
                        }
                        super.onPostExecute(result);
                    }
                }.execute();
            } else if (RemoteConfig.isLoadConfigFinish == 0) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                new AsyncTask<Object, Void, Object>() {

                    @Override
                    protected void onPreExecute() {
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Loading server config...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        GameCenterConnectionManager.getConfigChineseChess(ChineseChessMainActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        progressDialog.dismiss();
                        // Set to 2 after the request returns, so later logins skip the load.
                        RemoteConfig.isLoadConfigFinish = 2;
                        switch (type) {
                            case 0:
                                loginMDC(userName, password);
                                break;
                            case 1:
                                Session session = Session.getActiveSession();
                                if (!session.isOpened()) {
                                    MyFacebook.facebook_Current = 0;
                                    onClickFBLogin();
                                } else {
                                    MyFacebook.facebook_Current = 0;
                                    updateFBView();
                                }
                                break;
                        }
                        super.onPostExecute(result);
                    }
                }.execute();
            } else {
                // The config is already loaded, so login starts at once with no dialog.
                switch (type) {

                    case 0:
                        loginMDC(userName, password);
                        break;
                    case 1:
                        Session session = Session.getActiveSession();
                        if (!session.isOpened()) {
                            MyFacebook.facebook_Current = 0;
                            onClickFBLogin();
                        } else {
                            MyFacebook.facebook_Current = 0;
                            updateFBView();
                        }
                        break;

                }
            }
        }

    }


}
