/*
 * Renders friends as rows with an avatar, a full name, a status line and the game being played,
 * plus an online-status icon and an account-type icon on the right. All sizes come from rowWidth
 * and rowHeight. The first getView call for a row builds the views and stores them in a ViewHolder
 * set as the row's tag; later calls for a recycled row read that tag and only rebind the data.
 * Status code decides both the status icon and whether the game line shows.
 */
package com.synerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.data.ChessCommon;
import com.synerex.data.Friend;
import com.synerex.data.Global;

import java.util.ArrayList;

public class FriendListAdapter extends ArrayAdapter<Friend> {

    private Context mContext;
    private int rowWidth;
    private int rowHeight;

    // *** HOLD DATA OF LIST ITEMS  *** //
    static class ViewHolder {
        ImageView avatar;
        TextView fullName;
        TextView status;
        TextView game;
        View iconStatus;
        View iconAccount;
    }

    public FriendListAdapter(Context context, ArrayList<Friend> object, int rw, int rh) {
        super(context, 1, object);
        this.mContext = context;
        rowWidth = rw;
        rowHeight = rh;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            RelativeLayout rlRow = (RelativeLayout) convertView;
            rlRow = new RelativeLayout(mContext);
            AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(
                    rowWidth, rowHeight);
            rlRow.setLayoutParams(lpRow);
            convertView = rlRow;

            // hold each item of list item
            holder = new ViewHolder();

            // *** AVATAR *** //
            ImageView avatar = new ImageView(mContext);
            RelativeLayout.LayoutParams lpAvatar = new RelativeLayout.LayoutParams(
                    rowHeight * 3 / 4, rowHeight * 3 / 4);
            lpAvatar.leftMargin = rowHeight / 8;
            lpAvatar.topMargin = rowHeight / 8;
            rlRow.addView(avatar, lpAvatar);
            holder.avatar = avatar;

            // *** FULL NAME *** //
            TextView fullName = new TextView(mContext);
            fullName.setSingleLine();
            fullName.setTypeface(Global.tf_miriad);
            fullName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 3 / 12);
            fullName.setTextColor(Color.rgb(0, 0, 0));
            // The left padding of rowHeight + 10 puts the text past the avatar, which ends at 7/8
            // of rowHeight. The right padding of 3/4 rowHeight keeps the text off the icons on the
            // right.
            fullName.setPadding(rowHeight + 10, 0, rowHeight * 3 / 4, 0);
            RelativeLayout.LayoutParams lpFullName = new RelativeLayout.LayoutParams(
                    rowWidth,
                    rowHeight);
            // The three text lines are full-row views offset by top margins of 1/12, 5/12 and 8/12
            // of rowHeight. The name uses 3/12 of rowHeight as its text size, the other two 2/12.
            lpFullName.topMargin = rowHeight / 12;
            rlRow.addView(fullName, lpFullName);
            holder.fullName = fullName;

            // *** USER STATUS *** //
            TextView status = new TextView(mContext);
            status.setSingleLine();
            status.setTypeface(Global.tf_miriad);
            status.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 2 / 12);
            status.setTextColor(Color.rgb(157, 157, 157));
            status.setPadding(rowHeight + 10, 0, rowHeight * 3 / 4, 0);
            RelativeLayout.LayoutParams lpStatus = new RelativeLayout.LayoutParams(
                    rowWidth,
                    rowHeight);
            lpStatus.topMargin = rowHeight * 5 / 12;
            rlRow.addView(status, lpStatus);
            holder.status = status;

            // *** GAME PLAYING
            TextView game = new TextView(mContext);
            game.setSingleLine();
            game.setTypeface(Global.tf_miriad);
            game.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 2 / 12);
            game.setTextColor(Color.rgb(100, 100, 100));
            game.setPadding(rowHeight + 10, 0, rowHeight * 3 / 4, 0);
            RelativeLayout.LayoutParams lpGame = new RelativeLayout.LayoutParams(
                    rowWidth,
                    rowHeight);
            lpGame.topMargin = rowHeight * 8 / 12;
            rlRow.addView(game, lpGame);
            holder.game = game;

            // *** ICON ACCOUNT *** ///
            View iconAccount = new View(mContext);
            RelativeLayout.LayoutParams lpIconAccount = new RelativeLayout.LayoutParams(
                    rowHeight * 3 / 8,
                    rowHeight * 3 / 8);
            // The account icon sits left of the status icon. With rowWidth 480 and rowHeight 80,
            // the account icon spans 390–420 and the status icon spans 430–470, 10 px from the
            // edge.
            lpIconAccount.leftMargin = rowWidth - rowHeight - rowHeight / 8;
            lpIconAccount.addRule(RelativeLayout.CENTER_VERTICAL);
            rlRow.addView(iconAccount, lpIconAccount);
            // Every account icon uses the facebook drawable; only its visibility changes per item
            // below.
            iconAccount.setBackgroundResource(R.drawable.facebook);
            holder.iconAccount = iconAccount;

            // *** USER STATUS ICON ***
            View iconStatus = new View(mContext);
            RelativeLayout.LayoutParams lpIconStatus = new RelativeLayout.LayoutParams(
                    rowHeight / 2,
                    rowHeight / 2);
            lpIconStatus.leftMargin = rowWidth - rowHeight / 2 - rowHeight / 8;
            // A top margin of rowHeight/4 with height rowHeight/2 centers the status icon
            // vertically.
            lpIconStatus.topMargin = rowHeight / 4;
            rlRow.addView(iconStatus, lpIconStatus);
            holder.iconStatus = iconStatus;

            // *** SAVE HOLDER FOR LISTITEM *** //
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For a null item nothing is rebound, so a recycled row keeps whatever it showed before.
        if (getItem(position) != null) {
            // *** AVATAR *** //
            UrlImageViewHelper.setUrlDrawable(holder.avatar, getItem(position).getAccountType() == 1 ? "http://graph.facebook.com/" + getItem(position).getFacebookId() + "/picture?type=large" : getItem(position).getSzAvatar(), ChessCommon.getDefaultAvatar(getItem(position).getScore()));
            // *** FULL NAME *** //
            holder.fullName.setText(getItem(position).getFullname());
            // *** STATUS *** //
            holder.status.setText(getItem(position).getSzStatus());

            // *** game
            holder.game.setVisibility(View.VISIBLE);
            // Game ids 1–3 map to fixed labels; any other id clears the text.
            switch (getItem(position).getGameId()) {
                case 1:
                    holder.game.setText("Game: Cyber Chess");
                    break;
                case 2:
                    holder.game.setText("Game: Chinese Chess");
                    break;
                case 3:
                    holder.game.setText("Game: Caro");
                    break;
                default:
                    holder.game.setText("");
                    break;
            }
            // *** STATUS ICON ***//
            switch (getItem(position).getbStatus()) {
                case 0:
                    holder.iconStatus.setBackgroundResource(R.drawable.offline_status);
                    holder.game.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.iconStatus.setBackgroundResource(R.drawable.online_status);
                    holder.game.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.iconStatus.setBackgroundResource(R.drawable.offline_status);
                    holder.game.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.iconStatus.setBackgroundResource(R.drawable.busy_status);
                    holder.game.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.iconStatus.setBackgroundResource(R.drawable.offline_status);
                    holder.game.setVisibility(View.GONE);
                    break;
                default:
                    holder.iconStatus.setBackgroundResource(R.drawable.offline_status);
                    holder.game.setVisibility(View.GONE);
                    break;
            }
            // *** ACCOUNT ICON ***//
            holder.iconAccount.setVisibility(getItem(position).getAccountType() == 1 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
