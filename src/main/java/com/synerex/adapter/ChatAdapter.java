/*
 * Shows each ChatObject as one chat line, "nickname: message", with the nickname part in gray.
 * Each row is a RelativeLayout holding a single TextView, built once and reused when the list
 * recycles the row.
 */
package com.synerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.data.ChatObject;
import com.synerex.data.Global;

import java.util.ArrayList;

public class ChatAdapter extends ArrayAdapter<ChatObject> {

    private Context mContext;
    /**
     * rowW sets the width of every row; rowH only sets the text size.
     */
    private int rowW, rowH;

    public ChatAdapter(Context context, int rw, int rh) {
        // Resource id 1 is never inflated, because getView below builds its own views; this
        // constructor starts with an empty list.
        super(context, 1, new ArrayList<ChatObject>());
        this.mContext = context;
        rowW = rw;
        rowH = rh;
    }

    public ChatAdapter(Context context, int rw, int rh, ArrayList<ChatObject> messList) {
        super(context, 1, messList);
        this.mContext = context;
        rowW = rw;
        rowH = rh;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rlRow = (RelativeLayout) convertView;
        TextView tvMessage;
        if (convertView == null) {
            rlRow = new RelativeLayout(mContext);
            AbsListView.LayoutParams lpRow = new AbsListView.LayoutParams(
                    rowW, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlRow.setLayoutParams(lpRow);
            convertView = rlRow;

            // *** MESSAGE *** //
            tvMessage = new TextView(mContext);
            tvMessage.setPadding(1, 0, 0, 0);
            tvMessage.setFocusable(true);
            tvMessage.setTextColor(Color.BLACK);
            tvMessage.setTypeface(Global.tf_miriad);
            // The text size is three quarters of rowH in pixels, so a rowH of 40 gives 30 px text.
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * 3 / 4);
            rlRow.addView(tvMessage);

        } else {
            // A recycled row was built by the branch above, so its only child, index 0, is the
            // message TextView.
            tvMessage = (TextView) rlRow.getChildAt(0);
        }
        String messageColor = "#666666";
        SpannableString message = new SpannableString(
                getItem(position).getNickName() + ": " + getItem(position).getMessage());
        // The span ends at nickname length + 1, so it covers the nickname and its colon: for "Bob:
        // hi" it colors indices 0–3, "Bob:", while the message stays black.
        message.setSpan(new ForegroundColorSpan(Color.parseColor(messageColor)), 0,
                getItem(position).getNickName().length() + 1, 0);
        tvMessage.setText(message, TextView.BufferType.SPANNABLE);
        return convertView;
    }
}
