/*
 * Builds a file-picker dialog on top of AlertDialog.Builder: a path field sits above a list of
 * entries, and both are driven by one FileChooserCore. The core loads folders and writes the
 * current folder's path back into the path field. A FileItemAdapter renders the core's entries and
 * tracks which row is selected. Typing a path and pressing Go reloads the core and refreshes the
 * list, and OK hands the selected file to the subclass's onClickChooseFile. Everything is built in
 * the constructor, so a caller only subclasses, then creates and shows the dialog.
 */
package com.synerex.util.FileChooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.util.LanguageController;

import java.io.File;

/**
 * Abstract because onClickChooseFile from ChooseFileInterface is left to subclasses, which decide
 * what to do with the chosen file.
 */
public abstract class ChooseFileDialog extends AlertDialog.Builder
        implements ChooseFileInterface {
    private Context mContext;
    private int width, height;
    private RelativeLayout rlContent;
    private FileChooserCore core;
    private ListView fileList;
    private FileItemAdapter fileItemAdapter;
    private EditText tvFolder;
    
    public ChooseFileDialog(Context context, int width, int height) {
        super(context);
        this.mContext = context;
        this.width = width;
        this.height = height;
        this.setupUI();
    }
    
    private void setupUI() {
        this.setIcon(R.drawable.ic_launcher);
        this.setTitle(LanguageController.getValue("_T_CHOOSE_FILE"));
        this.rlContent = new RelativeLayout(this.mContext);
        this.rlContent.setBackgroundResource(R.drawable.foreground);
        LayoutParams lpContent = new LayoutParams(this.width, this.height);
        this.rlContent.setLayoutParams(lpContent);
        this.setView(this.rlContent);
        
        this.tvFolder = new EditText(this.mContext);
        this.tvFolder.setTypeface(Global.tf_Roboto);
        this.tvFolder.setSingleLine();
        this.tvFolder.setTextColor(Color.BLACK);
        // Sizes scale from a 480-pixel-wide design: with width 480 the text is 24 px, and with
        // width 960 it is 48 px.
        this.tvFolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.width * 24 / 480);
        this.tvFolder.setInputType(InputType.TYPE_CLASS_TEXT);
        this.tvFolder.setImeOptions(EditorInfo.IME_ACTION_GO);
        // This listener reads core and fileItemAdapter, which are assigned later in setupUI. That
        // works because it only fires on user input after the constructor has finished.
        this.tvFolder.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Open the folder typed into the path field
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    core.loadFolder(tvFolder.getText().toString());
                    fileItemAdapter.notifyDataSetChanged();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        // With width 480 the field is 470 by 50 px, inset 12 px from the left and 5 px from the
        // top.
        lpContent = new LayoutParams(this.width * 470 / 480, this.width * 50 / 480);
        lpContent.leftMargin = this.width / 40;
        lpContent.topMargin = this.width * 5 / 480;
        this.rlContent.addView(this.tvFolder, lpContent);
        
        this.fileList = new ListView(this.mContext);
        this.fileList.setDivider(this.mContext.getResources().getDrawable(R.drawable.menu_line));
        this.fileList.setCacheColorHint(Color.TRANSPARENT);
        // With width 480 the list starts 60 px down, just below the path field's 5 px margin plus
        // 50 px height, and it fills the rest of the dialog height.
        lpContent = new LayoutParams(this.width, this.height - this.width * 60 / 480);
        lpContent.topMargin = this.width * 60 / 480;
        this.rlContent.addView(this.fileList, lpContent);
        
        // The override writes into tvFolder, which is why the path field is created before the
        // core loads any folder.
        this.core = new FileChooserCore() {
            
            @Override
            public void setCurrentFolderName(File currentFolder) {
                tvFolder.setText(currentFolder.getAbsolutePath());
            }
        };
        this.core.setFilter(".*sav|");
        File folder = new File(Global.setup.getString(ChessCommon.savePath, ChessCommon.dataPath));
        // A saved folder that no longer exists is passed as null, which leaves the choice of
        // starting folder to the core.
        this.core.loadFolder(folder.exists() ? folder : null);
        // The adapter takes the already-loaded core, so the core must be built and loaded before
        // this line.
        this.fileItemAdapter = new FileItemAdapter(this.mContext, this.width,
                this.core, false);
        this.fileList.setAdapter(this.fileItemAdapter);
        
        this.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File chosenFile = null;
                // The range check covers no selection (a negative index) and an index beyond the
                // current listing. Either case leaves chosenFile null and falls through to the
                // toast.
                if (fileItemAdapter.getIndexSelected() >= 0
                        && fileItemAdapter.getIndexSelected() < fileItemAdapter
                                .getCount()) {
                    chosenFile = ((FileItem) fileItemAdapter.getItem(
                            fileItemAdapter.getIndexSelected())).getFile();
                }
                if (chosenFile != null) {
                    onClickChooseFile(chosenFile);
                } else {
                    Toast.makeText(ChooseFileDialog.this.mContext, LanguageController.getValue("_T_NO_FILE_CHOSEN"), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // An empty handler is enough, because the dialog's own button handling closes it.
        this.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
}
