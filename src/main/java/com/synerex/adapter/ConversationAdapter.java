/*
 * Shows a conversation as message bubbles, placed by whether the current client sent each message.
 * Own messages get the avatar on the left and a "Sent:" footer. Other messages get the avatar on
 * the right and a "Received:" footer. Each row is a RelativeLayout with a TextView at child 0 and
 * an avatar ImageView at child 1. Layout and text are set again on every getView call, whether the
 * row is new or recycled. Avatars are loaded from a URL through UrlImageViewHelper, with a
 * score-based default image.
 */
package com.synerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.ConversationObject;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.util.Utils;

import java.util.ArrayList;

public class ConversationAdapter extends ArrayAdapter<ConversationObject> {

    private Context mContext;
    private int rowW;
    /**
     * Caches the Friend for the last sender looked up, so a run of messages from one sender calls
     * getFriendInfo only once.
     */
    private Friend friend;

    /**
     * The rh argument is not stored; every size in this adapter comes from rowW.
     */
    public ConversationAdapter(Context context, ArrayList<ConversationObject> object, int rw, int rh) {
        super(context, 1, object);
        this.mContext = context;
        rowW = rw;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rlRow = (RelativeLayout) convertView;
        TextView tvShortMessage;
        ImageView avatar;
        if (convertView == null) {
            rlRow = new RelativeLayout(mContext);
            AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(
                    rowW, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlRow.setLayoutParams(lpRow);
            convertView = rlRow;

            // Short Message
            tvShortMessage = new TextView(mContext);
            tvShortMessage.setFocusable(true);
            tvShortMessage.setTextColor(Color.parseColor("#000000"));
            tvShortMessage.setTypeface(Global.tf_miriad);
            // The text size is rowW/20 px, so a row 480 wide gives 24 px text.
            tvShortMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowW / 20);
            rlRow.addView(tvShortMessage);

            // Avatar
            avatar = new ImageView(mContext);
            avatar.setBackgroundResource(R.drawable.default_bg_avatar);
            // The avatar padding is 3/480 of the row width, about 3 px for a 480-wide row, so the
            // framing background shows around the picture.
            avatar.setPadding(rowW * 3 / 480, rowW * 3 / 480, rowW * 3 / 480, rowW * 3 / 480);
            rlRow.addView(avatar);

        } else {
            // These children are read back in the order they were added above: message first, then
            // avatar.
            tvShortMessage = (TextView) rlRow.getChildAt(0);
            avatar = (ImageView) rlRow.getChildAt(1);
        }
        // The message is the client's own when its sender id equals the logged-in user's id.
        if (ChessCore.GetClientContextIUserID() == getItem(position).getSenderId()) {
            tvShortMessage.setBackgroundResource(R.drawable.bg_status);
            tvShortMessage.setGravity(Gravity.LEFT);
            RelativeLayout.LayoutParams lpTvMess = new RelativeLayout.LayoutParams(
                    rowW * 3 / 4,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTvMess.addRule(RelativeLayout.CENTER_VERTICAL);
            // The left margin clears the left-hand avatar. For rowW 480, the avatar sits at 13 px
            // and is 80 px wide, ending at 93, and the bubble starts at 26 + 80 = 106.
            lpTvMess.leftMargin = rowW / 18 + rowW / 6;
            lpTvMess.topMargin = rowW / 36 + rowW * 18 / 480;
            lpTvMess.bottomMargin = rowW / 36;
            tvShortMessage.setLayoutParams(lpTvMess);

            SpannableString message = new SpannableString(
                    getItem(position).getText() + "\n\nSent: " + Utils.getStringFullDate(Utils.getFullDateFromString(getItem(position).getTime())));
            // Both spans run from the end of the message text to the end of the string, so only
            // the "Sent:" footer turns gray and 75% size.
            message.setSpan(new ForegroundColorSpan(Color.GRAY), getItem(position).getText().length(), message.length(), 0);
            message.setSpan(new RelativeSizeSpan(0.75f), getItem(position).getText().length(), message.length(), 0);
            tvShortMessage.setText(message, TextView.BufferType.SPANNABLE);
            RelativeLayout.LayoutParams lpAvatar = new RelativeLayout.LayoutParams(
                    rowW / 6, rowW / 6);
            lpAvatar.leftMargin = rowW / 36;
            lpAvatar.topMargin = rowW / 36;
            lpAvatar.bottomMargin = rowW / 36;
            avatar.setLayoutParams(lpAvatar);
            // For account type 1 the picture comes from the Facebook Graph URL built from the
            // stored id; otherwise the stored avatar URL is used. The default avatar for the
            // user's score is the fallback.
            UrlImageViewHelper.setUrlDrawable(avatar, ChessCore.GetClientContextAccountType() == 1 ? "http://graph.facebook.com/" + ChessCore.GetClientContextSzId() + "/picture?type=large" : ChessCore.GetClientContextSzAvatar(), ChessCommon.getDefaultAvatar(ChessCore.GetClientContextScore()));
        } else {
            tvShortMessage.setBackgroundResource(R.drawable.bg_status_2);
            tvShortMessage.setGravity(Gravity.RIGHT);
            RelativeLayout.LayoutParams lpTvMess = new RelativeLayout.LayoutParams(
                    rowW * 3 / 4,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTvMess.addRule(RelativeLayout.CENTER_VERTICAL);
            lpTvMess.leftMargin = rowW / 36;
            lpTvMess.topMargin = rowW / 36 + rowW * 18 / 480;
            lpTvMess.bottomMargin = rowW / 36;
            tvShortMessage.setLayoutParams(lpTvMess);
            SpannableString message = new SpannableString(
                    getItem(position).getText() + "\n\nReceived: " + Utils.getStringFullDate(Utils.getFullDateFromString(getItem(position).getTime())));
            message.setSpan(new ForegroundColorSpan(Color.GRAY), getItem(position).getText().length(), message.length(), 0);
            message.setSpan(new RelativeSizeSpan(0.75f), getItem(position).getText().length(), message.length(), 0);
            tvShortMessage.setText(message, TextView.BufferType.SPANNABLE);
            RelativeLayout.LayoutParams lpAvatar = new RelativeLayout.LayoutParams(
                    rowW / 6, rowW / 6);
            // Puts the avatar right of the bubble: for rowW 480 the bubble spans 13–373 and the
            // avatar starts at 360 + 26 = 386.
            lpAvatar.leftMargin = rowW * 3 / 4 + rowW / 18;
            lpAvatar.topMargin = rowW / 36;
            lpAvatar.bottomMargin = rowW / 36;
            avatar.setLayoutParams(lpAvatar);
            // The friend is fetched again only when the cache is empty or holds a different user
            // than this message's sender.
            if (friend == null || friend.getUserId() != getItem(position).getSenderId()) {
                friend = ChessCore.getFriendInfo(getItem(position).getSenderId());
            }
            UrlImageViewHelper.setUrlDrawable(avatar, friend.getAccountType() == 1 ? "http://graph.facebook.com/" + friend.getFacebookId() + "/picture?type=large" : friend.getSzAvatar(), ChessCommon.getDefaultAvatar(friend.getScore()));
        }
        return convertView;
    }
}
