package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.ConversationObject;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.MessageCenterObject;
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
import com.synerex.online.coup.core.CoUpCore;
import com.synerex.popup.FriendActionPopUp;
import com.synerex.popup.MatchInfoPopup;
import com.synerex.popup.SendMessage;
import com.synerex.tournament.match.RegisterTournamentLayout;
import com.synerex.tournament.match.TournamentInfoLayout;
import com.synerex.tournament.match.TournamentLayout;
import com.synerex.tournament.match.TournamentPlayLayout;
import com.synerex.tournament.match.WaitingTournamentMatchLayout;
import com.synerex.tournament.match.matchlist.TournamentMatchListLayout;
import com.synerex.util.AnimationManager;
import com.synerex.util.DataAsyncTask;
import com.synerex.util.DialogManager;
import com.synerex.util.GameCenterConnectionManager;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu,
        IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate, RegisterLayout.IChessRegister,
        AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp,
        ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter,
        ConversationLayout.ConversationDelegate, NewMatchPopup.NewMatchDelegate,
        WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate,
        TournamentLayout.IChessTournament, RegisterTournamentLayout.IChessRegisterTournament,
        TournamentMatchListLayout.IChessTournamentMatchList,
        WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay,
        TournamentInfoLayout.IChessTournamentInfo {

    private ViewFlipper vfContent;
    private AfterLoginLayout mAfterLoginLayout;
    private LoginLayout mLoginLayout;
    private ProfilesLayout mProfilesLayout;
    private MessageCenterLayout mMessageCenterLayout;
    private ConversationLayout mConversationLayout;
    private WaitOpponentLayout mWaitOpponnentLayout;
    private DataAsyncTask dataAsyncTask;
    private DialogManager dialogManager;

    private SharedPreferences.Editor editor;


    @Override
    public void onClickButtonRequestJoin(final MatchInfo pMatch) {
        // Match state 1 asks first whether to join as a watcher. Any other state joins directly.
        switch (pMatch.getMatchState()) {
            case 1:
                // Match already running: ask whether to join as a watcher
                AlertDialog.Builder builder = new AlertDialog.Builder(ChineseChessMainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(LanguageController.getValue("_T_ONLINE_JOINMATCH"));
                builder.setMessage(LanguageController.getValue("_T_ONLINE_ASK_WATCH_MATCH"));
                builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        joinMatch(pMatch);
                    }
                });

                builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;

            default:
                joinMatch(pMatch);
                break;
        }
    }

    @Override
    public void onClickButtonViewMatchInfo(MatchInfo pMatch) {
        new MatchInfoPopup(ChineseChessMainActivity.this, Global.screenWidth,
                Global.screenHeight, vfContent, pMatch).show();
    }

    @Override
    public void onClickBackProfile() {
        // Shows the after-login screen before removing the profile view. The field is nulled so a
        // later visit builds a fresh profile layout.
        AnimationManager.left2rightAnim(vfContent);
        vfContent.setDisplayedChild(vfContent.indexOfChild(mAfterLoginLayout));
        vfContent.removeView(mProfilesLayout);
        mProfilesLayout = null;
    }

    @Override
    public void onClickUpdateProfile(int state, String status, String nickname) {
        Log.i("Update Profile", "Update Profile");
        // A new DataAsyncTask each time, since an AsyncTask instance can run only once. Arguments
        // must be in the order state, status, nickname.
        dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this, this,
                DataAsyncTask.COMMAND.UPDATE_PROFILE);
        dataAsyncTask.execute(state, status, nickname);
    }

    @Override
    public void onFinishExchangeScore() {
        // The after-login layout may not exist yet, since a score exchange can finish before
        // login.
        if (mAfterLoginLayout != null)
            mAfterLoginLayout.updateScore();
    }

    @Override
    public void onclickBackMessageCenter() {
        // Same back pattern as the profile: show the after-login screen, then drop and null the
        // message center so it is rebuilt next time.
        AnimationManager.left2rightAnim(vfContent);
        vfContent.setDisplayedChild(vfContent.indexOfChild(mAfterLoginLayout));
        vfContent.removeView(mMessageCenterLayout);
        mMessageCenterLayout = null;
    }

    @Override
    public void onclickCompose() {
        new SendMessage(this, Global.screenWidth, Global.screenHeight,
                vfContent).show("");
    }

    @Override
    public void onclickItem(MessageCenterObject obj) {
        // Reuses an open conversation layout. Its friend id and title are set only on creation, so
        // a second item opened while it exists keeps the first title and id, while the fetch below
        // still uses the new friend id.
        if (mConversationLayout == null) {
            mConversationLayout = new ConversationLayout(this,
                    Global.screenWidth, Global.screenHeight, this);
            mConversationLayout.setFriendId(obj.getFriendId());
            mConversationLayout.getTvTitle().setText(obj.getFullName());
            vfContent.addView(mConversationLayout);
        }
        // Animates only when actually switching screens, so tapping while already on the
        // conversation does not replay the slide.
        if (vfContent.getCurrentView() != mConversationLayout) {
            AnimationManager.right2leftAnim(vfContent);
            vfContent.setDisplayedChild(vfContent
                    .indexOfChild(mConversationLayout));
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(LanguageController
                .getValue("_T_ONLINE_RETRIEVINGMESSAGE") + "...");

        new AsyncTask<Integer, Void, ArrayList<ConversationObject>>() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected ArrayList<ConversationObject> doInBackground(
                    Integer... params) {
                return GameCenterConnectionManager.getConversations(params[0],
                        params[1]);
            }

            @Override
            protected void onPostExecute(ArrayList<ConversationObject> result) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // The conversation screen may have been closed and nulled while loading, so
                // results are dropped in that case; a null result leaves the list unchanged.
                if (result != null && mConversationLayout != null) {
                    mConversationLayout.setArrConversations(result);
                    mConversationLayout.getConversationAdapter()
                            .notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }

        }.execute(ChessCore.GetClientContextIUserID(), obj.getFriendId());
    }


    /**
     * Maps error codes to user feedback. Codes 1 and 5 use dialogs except on the login screen.
     * Code 1 falls back to a toast there, and code 5 shows nothing there. Codes 2, 3, 4, 6 and 7
     * use toasts, and unknown codes are ignored.
     */
    private void showError(int error) {
        switch (error) {
            case 1:
                if (vfContent.getCurrentView() != mLoginLayout)
                    dialogManager.createDialog(
                            DialogManager.DIALOG.SERVER_CONNECTION_ERROR).show();
                else
                    Toast.makeText(this, "No internet connection!",
                            Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "DNS Error!", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "Data is corrupted!", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 4:
                Toast.makeText(this, "Param is invalid!", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 5:
                if (vfContent.getCurrentView() != mLoginLayout) {
                    dialogManager
                            .createDialog(DialogManager.DIALOG.SERVER_DISCONNECTED)
                            .show();
                }
                break;
            case 6:
                Toast.makeText(this, "Unauthorized error!", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 7:
                Toast.makeText(this, "Timed out!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClickBackConversation() {
        // Goes back to the message center if it is still open, otherwise to the after-login
        // screen. The conversation view is removed in either case.
        if (mMessageCenterLayout != null) {
            AnimationManager.left2rightAnim(vfContent);
            vfContent.setDisplayedChild(vfContent
                    .indexOfChild(mMessageCenterLayout));
        } else if (mAfterLoginLayout != null) {
            AnimationManager.left2rightAnim(vfContent);
            vfContent.setDisplayedChild(vfContent
                    .indexOfChild(mAfterLoginLayout));
        }

        // The layout is removed and nulled so the next onclickItem builds a fresh one with the
        // right friend.
        vfContent.removeView(mConversationLayout);
        mConversationLayout = null;
    }

    @Override
    public void onClickCompose(int friendId, String content) {
        // Blocks only an exactly empty message; whitespace-only text is still sent.
        if (content.equalsIgnoreCase("")) {
            Toast.makeText(this, "Not enough info!", Toast.LENGTH_SHORT).show();
        } else {
            // The arguments friendId then content must match what SEND_MESSAGE expects.
            dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this,
                    this, DataAsyncTask.COMMAND.SEND_MESSAGE);
            dataAsyncTask.execute(friendId, content);
        }
    }


    @Override
    public void onClickPublicMatch(int gameMode) {
        // Builds the create-match dialog for the chosen mode: 1 is Cờ Úp, 0 is Cờ Tướng, and any
        // other value does nothing.
        if (gameMode == 1) {// Cờ Úp
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    ChineseChessMainActivity.this);
            builder.setTitle("Cờ Úp");
            builder.setIcon(R.drawable.ic_launcher);

            LinearLayout content = new LinearLayout(
                    ChineseChessMainActivity.this);
            content.setOrientation(LinearLayout.VERTICAL);
            builder.setView(content);

            TextView tvMessage = new TextView(ChineseChessMainActivity.this);
            tvMessage.setText(LanguageController
                    .getValue("_T_ONLINE_MATCHNAME"));
            content.addView(tvMessage);

            final EditText input = new EditText(ChineseChessMainActivity.this);
            input.setSingleLine();
            // Pre-fills the last Cờ Úp match name saved on OK, or "Cờ Úp" the first time.
            input.setText(Global.setup.getString("DefaultCoUpName", "Cờ Úp"));
            input.setSelectAllOnFocus(true);
            content.addView(input);

            TextView tvMode = new TextView(ChineseChessMainActivity.this);
            tvMode.setText(LanguageController.getValue("_T_ONLINE_GAMEMODE")
                    + ":");
            content.addView(tvMode);

            final Spinner spChoose = new Spinner(ChineseChessMainActivity.this);
            List<String> list = new ArrayList<String>();
            list.add(LanguageController.getValue("_T_TIMELIMIT"));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ChineseChessMainActivity.this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spChoose.setAdapter(dataAdapter);
            spChoose.setSelection(0);
            content.addView(spChoose);

            TextView tvPass = new TextView(ChineseChessMainActivity.this);
            tvPass.setText(
                    LanguageController.getValue("_T_PASSWORD") + ":");
            content.addView(tvPass);

            final EditText edtPass = new EditText(ChineseChessMainActivity.this);
            edtPass.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edtPass.setHint(LanguageController
                    .getValue("_T_ONLINE_REGISTERPASS"));
            // Caps the match password at 20 characters.
            Utils.setEditTextMaxLength(edtPass, 20);
            content.addView(edtPass);

            builder.setPositiveButton(
                    LanguageController.getValue("_T_COMMON_BTN_OK"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            // The name and spinner position are saved before the request starts,
                            // so they are kept even if match creation fails. The Cờ Tướng branch
                            // uses separate keys.
                            Global.editor.putString(
                                    "DefaultCoUpName", input
                                    .getText().toString());
                            Global.editor.putInt(
                                    "DefaultCoUpMatchType",
                                    spChoose.getSelectedItemPosition());
                            Global.editor.commit();
                            {

                                final ProgressDialog progressDialog = new ProgressDialog(
                                        ChineseChessMainActivity.this);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog
                                        .setMessage(LanguageController
                                                .getValue("_T_CREATE_MATCH_WAIT"));
                                // Not cancelable, so the user cannot leave the dialog while the
                                // create and metadata calls are in flight.
                                progressDialog.setCancelable(false);

                                new AsyncTask<Object, Void, Object>() {

                                    @Override
                                    protected void onPreExecute() {
                                        progressDialog.show();
                                    }

                                    @Override
                                    protected Object doInBackground(
                                            Object... params) {
                                        // Runs off the UI thread; reads the dialog widgets only
                                        // for their current text and selection. The match is
                                        // created first and metadata is attached only if creation
                                        // returned 0, so a failed create never sends metadata.
                                        MatchInfo pMatch = new MatchInfo();
                                        // Game mode argument 1 selects Cờ Úp, matching the
                                        // gameMode parameter of this branch.
                                        int ret = ChessCore.RequestCreateMatch(
                                                input.getText().toString(),
                                                1, "Team A", 0,
                                                pMatch);
                                        if (ret == 0) {
                                            JSONObject jsData = new JSONObject();
                                            try {
                                                // MatchType 2 marks a Cờ Úp match; the Cờ Tướng
                                                // branch writes 0 here.
                                                jsData.put(
                                                        "MatchType",
                                                        2);
                                                // Every spinner position maps to a 120 time limit.
                                                // The spinner holds a single entry, so position is
                                                // normally 0.
                                                switch (spChoose
                                                        .getSelectedItemPosition()) {
                                                    case 0:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;
                                                    case 1:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;

                                                    default:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;
                                                }

                                                jsData.put("MatchVersion",
                                                        Global.versionName);
                                                // Cờ Úp sends its starting board inside the metadata
                                                // as a string built from CoUpCore.intializeBoard();
                                                // the Cờ Tướng branch sends no board.
                                                jsData.put(
                                                        "MatchBoard",
                                                        ChessCommon.convertDesktoString(CoUpCore.intializeBoard()));
                                                // Only a boolean "has password" goes into the
                                                // metadata; the password text itself is handed to
                                                // the wait layout in onPostExecute. An empty field
                                                // gives false.
                                                jsData.put(
                                                        "Match_Password",
                                                        !edtPass
                                                                .getText()
                                                                .toString()
                                                                .equals(""));
                                                // ret is overwritten by the metadata call, so the
                                                // match counts as created only if both the create
                                                // and the metadata requests return 0.
                                                ret = ChessCore
                                                        .setMatchMetaData(
                                                                pMatch
                                                                        .getMatchId(),
                                                                jsData
                                                                        .toString());
                                                // The metadata string is stored on the MatchInfo as
                                                // well, because the Cờ Úp wait screen is built from
                                                // pMatch.getMetaData() below.
                                                pMatch.setMetaData(jsData
                                                        .toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // A JSON build failure is reported as ret 1, which
                                                // onPostExecute treats like any server failure and
                                                // shows the "not created" toast.
                                                ret = 1;
                                            }
                                        }
                                        // Result is packed as {Integer ret, MatchInfo} so
                                        // onPostExecute can unpack both; its casts rely on exactly
                                        // this order and these types.
                                        return new Object[]{ret, pMatch};
                                    }

                                    @Override
                                    protected void onPostExecute(
                                            Object result) {
                                        // The progress dialog is not cancelable, so it is always
                                        // dismissed here whether creation worked or not.
                                        progressDialog.dismiss();
                                        Object[] res = (Object[]) result;
                                        int ret = (Integer) res[0];
                                        MatchInfo pMatch = (MatchInfo) res[1];
                                        if (ret == 0) {
                                            Toast.makeText(
                                                    ChineseChessMainActivity.this,
                                                    LanguageController
                                                            .getValue("_T_ONLINE_MATCHCREATED"),
                                                    Toast.LENGTH_SHORT).show();
                                            // An existing wait layout is reused as is, so the new
                                            // pMatch and password reach it only when it is first
                                            // created here.
                                            if (mWaitOpponnentLayout == null) {
                                                mWaitOpponnentLayout = new WaitOpponentLayout(
                                                        ChineseChessMainActivity.this,
                                                        Global.screenWidth,
                                                        Global.screenHeight,
                                                        ChineseChessMainActivity.this, pMatch, pMatch.getMetaData());
                                                mWaitOpponnentLayout
                                                        .setPassword(edtPass
                                                                .getText()
                                                                .toString());
                                                vfContent
                                                        .addView(mWaitOpponnentLayout);
                                            }
                                            // Switches screens only if the wait layout is not
                                            // already showing, so no slide animation plays over
                                            // the same view.
                                            if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
                                                AnimationManager
                                                        .right2leftAnim(vfContent);
                                                vfContent
                                                        .setDisplayedChild(vfContent
                                                                .indexOfChild(mWaitOpponnentLayout));
                                            }

                                        } else {
                                            Toast.makeText(
                                                    ChineseChessMainActivity.this,
                                                    LanguageController
                                                            .getValue("_T_ONLINE_MATCHNOTCREATED")
                                                            + "!",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }

                                }.execute();
                            }
                        }
                    });
            builder.setNegativeButton(
                    LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();


        } else if (gameMode == 0) {// Cờ Tướng

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    ChineseChessMainActivity.this);
            builder.setTitle(LanguageController
                    .getValue("_T_ONLINE_NEWMATCH"));
            builder.setIcon(R.drawable.ic_launcher);

            LinearLayout content = new LinearLayout(
                    ChineseChessMainActivity.this);
            content.setOrientation(LinearLayout.VERTICAL);
            builder.setView(content);

            TextView tvMessage = new TextView(ChineseChessMainActivity.this);
            tvMessage.setText(LanguageController
                    .getValue("_T_ONLINE_MATCHNAME"));
            content.addView(tvMessage);

            final EditText input = new EditText(ChineseChessMainActivity.this);
            input.setSingleLine();
            input.setText(Global.setup.getString("DefaultMatchName",
                    "Chinese Chess"));
            input.setSelectAllOnFocus(true);
            content.addView(input);

            TextView tvMode = new TextView(ChineseChessMainActivity.this);
            tvMode.setText(LanguageController.getValue("_T_ONLINE_GAMEMODE")
                    + ":");
            content.addView(tvMode);

            final Spinner spChoose = new Spinner(ChineseChessMainActivity.this);
            List<String> list = new ArrayList<String>();
            list.add(LanguageController.getValue("_T_TIMELIMIT"));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ChineseChessMainActivity.this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spChoose.setAdapter(dataAdapter);
            spChoose.setSelection(0);
            content.addView(spChoose);

            TextView tvPass = new TextView(ChineseChessMainActivity.this);
            tvPass.setText(
                    LanguageController.getValue("_T_PASSWORD") + ":");
            content.addView(tvPass);

            final EditText edtPass = new EditText(ChineseChessMainActivity.this);
            edtPass.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edtPass.setHint(LanguageController
                    .getValue("_T_ONLINE_REGISTERPASS"));
            Utils.setEditTextMaxLength(edtPass, 20);
            content.addView(edtPass);

            builder.setPositiveButton(
                    LanguageController.getValue("_T_COMMON_BTN_OK"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            Global.editor.putString(
                                    "DefaultMatchName", input
                                    .getText().toString());
                            Global.editor.putInt(
                                    "DefaultOnlineMatchType",
                                    spChoose.getSelectedItemPosition());
                            Global.editor.commit();
                            {

                                final ProgressDialog progressDialog = new ProgressDialog(
                                        ChineseChessMainActivity.this);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog
                                        .setMessage(LanguageController
                                                .getValue("_T_CREATE_MATCH_WAIT"));
                                progressDialog.setCancelable(false);

                                new AsyncTask<Object, Void, Object>() {

                                    @Override
                                    protected void onPreExecute() {
                                        progressDialog.show();
                                    }

                                    @Override
                                    protected Object doInBackground(
                                            Object... params) {
                                        // Runs on a worker thread, so it must not touch views
                                        // other than reading input, spinner and password text
                                        // already set before execute(). A non-zero ret from
                                        // RequestCreateMatch skips the metadata step and is
                                        // returned as is.
                                        MatchInfo pMatch = new MatchInfo();
                                        // Game mode argument 0 selects Cờ Tướng, matching the
                                        // gameMode parameter of this branch.
                                        int ret = ChessCore.RequestCreateMatch(
                                                input.getText().toString(),
                                                0, "Team A", 0,
                                                pMatch);
                                        if (ret == 0) {
                                            JSONObject jsData = new JSONObject();
                                            try {
                                                jsData.put(
                                                        "MatchType",
                                                        0);
                                                switch (spChoose
                                                        .getSelectedItemPosition()) {
                                                    case 0:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;
                                                    case 1:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;

                                                    default:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;
                                                }

                                                jsData.put("MatchVersion",
                                                        Global.versionName);
                                                jsData.put(
                                                        "Match_Password",
                                                        !edtPass
                                                                .getText()
                                                                .toString()
                                                                .equals(""));
                                                // As in the Cờ Úp branch, success requires both the
                                                // create and the metadata call to return 0. Here the
                                                // metadata is not stored on pMatch, and the wait
                                                // layout below gets "" instead.
                                                ret = ChessCore
                                                        .setMatchMetaData(
                                                                pMatch
                                                                        .getMatchId(),
                                                                jsData
                                                                        .toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ret = 1;
                                            }
                                        }
                                        return new Object[]{ret, pMatch};
                                    }

                                    @Override
                                    protected void onPostExecute(
                                            Object result) {
                                        progressDialog.dismiss();
                                        Object[] res = (Object[]) result;
                                        int ret = (Integer) res[0];
                                        MatchInfo pMatch = (MatchInfo) res[1];
                                        if (ret == 0) {
                                            Toast.makeText(
                                                    ChineseChessMainActivity.this,
                                                    LanguageController
                                                            .getValue("_T_ONLINE_MATCHCREATED"),
                                                    Toast.LENGTH_SHORT).show();
                                            if (mWaitOpponnentLayout == null) {
                                                // Built with empty metadata, unlike the Cờ Úp
                                                // branch, which passes pMatch.getMetaData().
                                                mWaitOpponnentLayout = new WaitOpponentLayout(
                                                        ChineseChessMainActivity.this,
                                                        Global.screenWidth,
                                                        Global.screenHeight,
                                                        ChineseChessMainActivity.this, pMatch, "");
                                                mWaitOpponnentLayout
                                                        .setPassword(edtPass
                                                                .getText()
                                                                .toString());
                                                vfContent
                                                        .addView(mWaitOpponnentLayout);
                                            }
                                            if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
                                                AnimationManager
                                                        .right2leftAnim(vfContent);
                                                vfContent
                                                        .setDisplayedChild(vfContent
                                                                .indexOfChild(mWaitOpponnentLayout));
                                            }

                                        } else {
                                            Toast.makeText(
                                                    ChineseChessMainActivity.this,
                                                    LanguageController
                                                            .getValue("_T_ONLINE_MATCHNOTCREATED")
                                                            + "!",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }

                                }.execute();
                            }
                        }
                    });
            builder.setNegativeButton(
                    LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
