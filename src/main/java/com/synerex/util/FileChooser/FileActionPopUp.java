/*
 * Builds a dropdown menu of eight file actions inside a PopupWindow: Refresh, Rename, Copy, Cut,
 * Paste, Delete, New Folder and Default Path. Each action is a full-width row stacked at a
 * multiple of the row height, and it holds a square icon and a text label. Each row gets its own
 * view id and uses this object as its click listener. The class is abstract and leaves onClick to
 * a subclass, which tells the rows apart by those ids. The constructor builds the views and the
 * window once; callers then display it with show and can reach the window through getPopup, for
 * example to dismiss it.
 */
package com.synerex.util.FileChooser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;

/**
 * Declared as the click listener for every row but without an onClick body, so a subclass must
 * supply onClick and switch on the clicked view's id.
 */
public abstract class FileActionPopUp implements OnClickListener {
    private Context mContext;
    /**
     * Created once in setupUI and shown on demand. It is never rebuilt, so the same window and
     * rows are reused for each showing.
     */
    private PopupWindow mPopup;
    private RelativeLayout mContentPopup;
    /**
     * width is the popup and row width in pixels. height is the height of one row, and every icon,
     * margin and text size below is derived from it.
     */
    private int width, height;
    
    /**
     * Width and Height are pixel sizes for one row. The popup grows to eight rows tall, so Height
     * is per row, not for the whole menu.
     */
    public FileActionPopUp(Context context, int Width, int Height) {
        this.mContext = context;
        this.width = Width;
        this.height = Height;
        this.setupUI();
    }
    
    /**
     * The null guards mean a repeat call keeps the existing content and window instead of building
     * duplicates. From the constructor both fields are still null, so everything is built.
     */
    private void setupUI() {
        if (this.mContentPopup == null) {
            this.mContentPopup = new RelativeLayout(this.mContext);
            this.mContentPopup.setBackgroundResource(R.drawable.bg_load_popup);
            LayoutParams lpContent = new LayoutParams(this.width, this.height * 7);
            this.mContentPopup.setLayoutParams(lpContent);
            
            // Every row follows the same pattern: a RelativeLayout one row tall and the full popup
            // width, placed at topMargin = row index times height. Inside it sits an icon and then
            // a label. Rows overlap nothing because each top margin is an exact multiple of the
            // row height.
            RelativeLayout btnRefresh = new RelativeLayout(this.mContext);
            // The id is what the subclass's onClick checks to know which action was chosen. Each
            // row must keep a distinct id for that dispatch to work.
            btnRefresh.setId(R.id.file_action_btn_refresh);
            // Clicks land on the row, not on the icon or label, so the whole row is the touch
            // target.
            btnRefresh.setOnClickListener(this);
            // The selector background gives the row its pressed and normal looks.
            btnRefresh.setBackgroundResource(R.drawable.bg_state_selector);
            lpContent = new LayoutParams(this.width, this.height);
            this.mContentPopup.addView(btnRefresh, lpContent);
            View iconRefresh = new View(this.mContext);
            iconRefresh.setBackgroundResource(R.drawable.load_refresh);
            // The icon is three quarters of a row high and wide, with an eighth of a row above and
            // to its left, so it is vertically centred: 1/8 + 3/4 + 1/8 = 1. With height 64 that
            // is a 48 px icon at 8 px from the top and left.
            lpContent = new LayoutParams(this.height * 3 / 4, this.height * 3 / 4);
            lpContent.leftMargin = this.height / 8;
            lpContent.topMargin = this.height / 8;
            btnRefresh.addView(iconRefresh, lpContent);
            TextView tvRefresh = new TextView(this.mContext);
            tvRefresh.setTextColor(Color.BLACK);
            tvRefresh.setTypeface(Global.tf_miriad);
            // The text size is half a row in pixels, for example 32 px when height is 64.
            tvRefresh.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.height / 2);
            tvRefresh.setText("Refresh");
            tvRefresh.setGravity(Gravity.CENTER);
            // The label is one row tall with centred gravity, so the text sits on the row's
            // vertical centre.
            lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
            // The label starts one row height from the left edge, which clears the icon's 1/8
            // margin plus 3/4 width. With height 64 the text begins at x = 64, right after the
            // icon ends at x = 56.
            lpContent.leftMargin = this.height;
            btnRefresh.addView(tvRefresh, lpContent);
            
            // Second row at one row height down; for example, with height 64 it spans y = 64 to
            // 128.
            RelativeLayout btnRename = new RelativeLayout(this.mContext);
            btnRename.setId(R.id.file_action_btn_rename);
            btnRename.setOnClickListener(this);
            btnRename.setBackgroundResource(R.drawable.bg_state_selector);
            lpContent = new LayoutParams(this.width, this.height);
            lpContent.topMargin = this.height;
            this.mContentPopup.addView(btnRename, lpContent);
            View iconRename = new View(this.mContext);
            iconRename.setBackgroundResource(R.drawable.load_rename);
            lpContent = new LayoutParams(this.height * 3 / 4, this.height * 3 / 4);
            lpContent.leftMargin = this.height / 8;
            lpContent.topMargin = this.height / 8;
            btnRename.addView(iconRename, lpContent);
            TextView tvRename = new TextView(this.mContext);
            tvRename.setTextColor(Color.BLACK);
            tvRename.setTypeface(Global.tf_miriad);
            tvRename.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.height / 2);
            tvRename.setText("Rename");
            tvRename.setGravity(Gravity.CENTER);
            lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
            lpContent.leftMargin = this.height;
            btnRename.addView(tvRename, lpContent);
            
            // Third row, two row heights down, at y = 128 when height is 64.
            RelativeLayout btnCopy = new RelativeLayout(this.mContext);
            btnCopy.setId(R.id.file_action_btn_copy);
            btnCopy.setOnClickListener(this);
            btnCopy.setBackgroundResource(R.drawable.bg_state_selector);
            lpContent = new LayoutParams(this.width, this.height);
            lpContent.topMargin = this.height * 2;
            this.mContentPopup.addView(btnCopy, lpContent);
            View iconCopy = new View(this.mContext);
            iconCopy.setBackgroundResource(R.drawable.load_copy);
            lpContent = new LayoutParams(this.height * 3 / 4, this.height * 3 / 4);
            lpContent.leftMargin = this.height / 8;
            lpContent.topMargin = this.height / 8;
            btnCopy.addView(iconCopy, lpContent);
            TextView tvCopy = new TextView(this.mContext);
            tvCopy.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.height / 2);
            tvCopy.setTextColor(Color.BLACK);
            tvCopy.setTypeface(Global.tf_miriad);
            tvCopy.setText("Copy");
            tvCopy.setGravity(Gravity.CENTER);
            lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
            lpContent.leftMargin = this.height;
            btnCopy.addView(tvCopy, lpContent);
            
            // Fourth row, three row heights down.
            RelativeLayout btnCut = new RelativeLayout(this.mContext);
            btnCut.setId(R.id.file_action_btn_cut);
            btnCut.setOnClickListener(this);
            btnCut.setBackgroundResource(R.drawable.bg_state_selector);
            lpContent = new LayoutParams(this.width, this.height);
            lpContent.topMargin = this.height * 3;
            this.mContentPopup.addView(btnCut, lpContent);
            View iconCut = new View(this.mContext);
            iconCut.setBackgroundResource(R.drawable.load_cut);
            lpContent = new LayoutParams(this.height * 3 / 4, this.height * 3 / 4);
            lpContent.leftMargin = this.height / 8;
            lpContent.topMargin = this.height / 8;
            btnCut.addView(iconCut, lpContent);
            TextView tvCut = new TextView(this.mContext);
            tvCut.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.height / 2);
            tvCut.setTextColor(Color.BLACK);
            tvCut.setTypeface(Global.tf_miriad);
            tvCut.setText("Cut");
            tvCut.setGravity(Gravity.CENTER);
            lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
            lpContent.leftMargin = this.height;
            btnCut.addView(tvCut, lpContent);
            
            // Fifth row, four row heights down.
            RelativeLayout btnPaste = new RelativeLayout(this.mContext);
            btnPaste.setId(R.id.file_action_btn_paste);
            btnPaste.setOnClickListener(this);
            btnPaste.setBackgroundResource(R.drawable.bg_state_selector);
            lpContent = new LayoutParams(this.width, this.height);
            lpContent.topMargin = this.height * 4;
            this.mContentPopup.addView(btnPaste, lpContent);
            View iconPaste = new View(this.mContext);
            iconPaste.setBackgroundResource(R.drawable.load_paste);
            lpContent = new LayoutParams(this.height * 3 / 4, this.height * 3 / 4);
            lpContent.leftMargin = this.height / 8;
            lpContent.topMargin = this.height / 8;
            btnPaste.addView(iconPaste, lpContent);
            TextView tvPaste = new TextView(this.mContext);
            tvPaste.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.height / 2);
            tvPaste.setTextColor(Color.BLACK);
            tvPaste.setTypeface(Global.tf_miriad);
            tvPaste.setText("Paste");
            tvPaste.setGravity(Gravity.CENTER);
            lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
            lpContent.leftMargin = this.height;
            btnPaste.addView(tvPaste, lpContent);
            
            // Sixth row, five row heights down.
            RelativeLayout btnDelete = new RelativeLayout(this.mContext);
            btnDelete.setId(R.id.file_action_btn_delete);
            btnDelete.setOnClickListener(this);
            btnDelete.setBackgroundResource(R.drawable.bg_state_selector);
            lpContent = new LayoutParams(this.width, this.height);
            lpContent.topMargin = this.height * 5;
            this.mContentPopup.addView(btnDelete, lpContent);
            View iconDelete = new View(this.mContext);
            iconDelete.setBackgroundResource(R.drawable.load_delete);
            lpContent = new LayoutParams(this.height * 3 / 4, this.height * 3 / 4);
            lpContent.leftMargin = this.height / 8;
            lpContent.topMargin = this.height / 8;
            btnDelete.addView(iconDelete, lpContent);
            TextView tvDelete = new TextView(this.mContext);
            tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.height / 2);
            tvDelete.setTextColor(Color.BLACK);
            tvDelete.setTypeface(Global.tf_miriad);
            tvDelete.setText("Delete");
            tvDelete.setGravity(Gravity.CENTER);
            lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
            lpContent.leftMargin = this.height;
            btnDelete.addView(tvDelete, lpContent);
            
            // Seventh row, six row heights down.
            RelativeLayout btnNew = new RelativeLayout(this.mContext);
            btnNew.setId(R.id.file_action_btn_newfolder);
            btnNew.setOnClickListener(this);
            btnNew.setBackgroundResource(R.drawable.bg_state_selector);
            lpContent = new LayoutParams(this.width, this.height);
            lpContent.topMargin = this.height * 6;
            this.mContentPopup.addView(btnNew, lpContent);
            View iconNew = new View(this.mContext);
            iconNew.setBackgroundResource(R.drawable.load_new);
            lpContent = new LayoutParams(this.height * 3 / 4, this.height * 3 / 4);
            lpContent.leftMargin = this.height / 8;
            lpContent.topMargin = this.height / 8;
            btnNew.addView(iconNew, lpContent);
            TextView tvNew = new TextView(this.mContext);
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.height / 2);
            tvNew.setTextColor(Color.BLACK);
            tvNew.setTypeface(Global.tf_miriad);
            tvNew.setText("New Folder");
            tvNew.setGravity(Gravity.CENTER);
            lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
            lpContent.leftMargin = this.height;
            btnNew.addView(tvNew, lpContent);
            
            // Eighth and last row, seven row heights down. With height 64 it occupies y = 448 to
            // 512, the bottom edge of the eight-row window.
            RelativeLayout btnDefault = new RelativeLayout(this.mContext);
            btnDefault.setId(R.id.file_action_btn_default_path);
            btnDefault.setOnClickListener(this);
            btnDefault.setBackgroundResource(R.drawable.bg_state_selector);
            lpContent = new LayoutParams(this.width, this.height);
            lpContent.topMargin = this.height * 7;
            this.mContentPopup.addView(btnDefault, lpContent);
            View iconDefault = new View(this.mContext);
            iconDefault.setBackgroundResource(R.drawable.load_btn_default);
            lpContent = new LayoutParams(this.height * 3 / 4, this.height * 3 / 4);
            lpContent.leftMargin = this.height / 8;
            lpContent.topMargin = this.height / 8;
            btnDefault.addView(iconDefault, lpContent);
            TextView tvDefault = new TextView(this.mContext);
            tvDefault.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.height / 2);
            tvDefault.setTextColor(Color.BLACK);
            tvDefault.setTypeface(Global.tf_miriad);
            tvDefault.setText("Default Path");
            tvDefault.setGravity(Gravity.CENTER);
            lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
            lpContent.leftMargin = this.height;
            btnDefault.addView(tvDefault, lpContent);
        }
        
        // The window takes the already-built content view, so this block must run after the
        // content block above.
        if (this.mPopup == null) {
            this.mPopup = new PopupWindow(this.mContext);
            this.mPopup.setContentView(this.mContentPopup);
            // Outside touches, focus and a non-null background together let the window close when
            // the user touches outside it or presses back. Without a background drawable, older
            // platform versions ignore those dismiss events.
            this.mPopup.setOutsideTouchable(true);
            this.mPopup.setFocusable(true);
            this.mPopup.setBackgroundDrawable(new BitmapDrawable());
            this.mPopup.setWidth(this.width);
            // The window height is eight rows, matching the eight stacked buttons. With height 64
            // the window is 512 px tall.
            this.mPopup.setHeight(this.height * 8);
        }
    }
    
    /**
     * Exposes the window so callers can dismiss it or check whether it is showing, typically from
     * the subclass's onClick.
     */
    public PopupWindow getPopup() {
        return this.mPopup;
    }
    
    /**
     * v supplies the window to attach to, and gravity with x and y place the popup within that
     * window, as PopupWindow.showAtLocation defines them.
     */
    public void show(View v, int gravity, int x, int y) {
        this.mPopup.showAtLocation(v, gravity, x, y);
    }
}
