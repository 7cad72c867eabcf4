/*
 * Shows the core's listing as list rows and runs the file operations on it. Each call to getCount,
 * getItem and getIndexSelected reads the core's current list afresh, shifting positions by one
 * when a ".." row leads. The selection is held as a File rather than a row, so it is matched again
 * against whatever the core lists after a reload or a folder change. Every operation that changes
 * the disk ends with refresh, which reloads the core and then redraws the rows.
 */
package com.synerex.util.FileChooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Rows of the folder that the core lists, led by ".." when the folder has a parent. Tapping a
 * folder opens it; tapping a file selects it. When editable, the selected file can be renamed,
 * copied or cut and pasted, or deleted, and folders can be made in the current one.
 */
public class FileItemAdapter extends BaseAdapter {
	private final Context mContext;
	private final int width;
	private final FileChooserCore core;
	private final boolean editable;
	/**
	 * Highlighted only while this file is in the core's current listing.
	 */
	private File selectedFile;
	/**
	 * Kept across folder changes so a file can be pasted elsewhere; cutMode tells paste whether to
	 * move or copy it.
	 */
	private File clipboard;
	private boolean cutMode;

	public FileItemAdapter(Context context, int width, FileChooserCore core, boolean editable) {
		this.mContext = context;
		this.width = width;
		this.core = core;
		this.editable = editable;
	}

	/**
	 * False before any folder is loaded and at a root folder, where getParentFile is null.
	 */
	private boolean hasParentRow() {
		return core.getCurrentFolder() != null && core.getCurrentFolder().getParentFile() != null;
	}

	@Override
	public int getCount() {
		return core.getFiles().size() + (hasParentRow() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// With a ".." row, position 0 is the parent and position 3 maps to file index 2.
		if (hasParentRow()) {
			if (position == 0) {
				return new FileItem(core.getCurrentFolder().getParentFile(), true);
			}
			position--;
		}
		return new FileItem(core.getFiles().get(position), false);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Row of the selected file, or -1. */
	public int getIndexSelected() {
		// indexOf compares by File.equals, so a file selected in another folder yields -1. With a
		// parent row, a file at index 0 is row 1.
		int index = selectedFile == null ? -1 : core.getFiles().indexOf(selectedFile);
		return index == -1 ? -1 : index + (hasParentRow() ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizes scale from a 480-wide layout: width 480 gives rows 64 high, a 48 square icon with
		// 8 margins, and a text size of 64*2/5 = 25 px.
		int rowH = width * 64 / 480;
		RelativeLayout rlRow = (RelativeLayout) convertView;
		TextView tvName;
		View icon;
		if (rlRow == null) {
			rlRow = new RelativeLayout(mContext);
			rlRow.setLayoutParams(new AbsListView.LayoutParams(width, rowH));
			icon = new View(mContext);
			RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(rowH * 3 / 4, rowH * 3 / 4);
			lpIcon.leftMargin = rowH / 8;
			lpIcon.topMargin = rowH / 8;
			rlRow.addView(icon, lpIcon);
			tvName = new TextView(mContext);
			tvName.setTypeface(Global.tf_Roboto);
			tvName.setTextColor(Color.BLACK);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * 2 / 5);
			tvName.setSingleLine();
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(width - rowH, rowH);
			lpName.leftMargin = rowH;
			rlRow.addView(tvName, lpName);
		} else {
			// Recycled rows rely on the child order built above: icon first, name second.
			icon = rlRow.getChildAt(0);
			tvName = (TextView) rlRow.getChildAt(1);
		}
		final FileItem item = (FileItem) getItem(position);
		icon.setBackgroundResource(item.getFile().isDirectory() ? R.drawable.folder : R.drawable.document);
		tvName.setText(item.isParent() ? ".." : item.getFile().getName());
		rlRow.setBackgroundColor(position == getIndexSelected() ? Color.rgb(0xfe, 0xdb, 0x65) : Color.TRANSPARENT);
		rlRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ".." is a folder too, so it goes up. The core keeps the current folder when the
				// chosen one cannot be listed.
				if (item.getFile().isDirectory()) {
					core.loadFolder(item.getFile());
				} else {
					selectedFile = item.getFile();
				}
				notifyDataSetChanged();
			}
		});
		return rlRow;
	}

	/** Lists the current folder again. */
	public void refresh() {
		// Reloads from disk so that renamed, pasted or deleted entries show.
		core.loadFolder(core.getCurrentFolder());
		notifyDataSetChanged();
	}

	public void rename() {
		final File file = getSelectedFile();
		if (file == null) {
			return;
		}
		askName("Rename", file.getName(), new NameListener() {
			@Override
			public void onName(String name) {
				File target = new File(file.getParentFile(), name);
				// Checking exists first means a rename never replaces another file.
				if (!target.exists() && file.renameTo(target)) {
					selectedFile = target;
					refresh();
				} else {
					toast("Cannot rename " + file.getName() + "!");
				}
			}
		});
	}

	public void copy() {
		remember(false);
	}

	public void cut() {
		remember(true);
	}

	/**
	 * Stores only the reference; nothing is read until paste.
	 */
	private void remember(boolean cut) {
		File file = getSelectedFile();
		if (file != null) {
			clipboard = file;
			cutMode = cut;
			toast((cut ? "Cut: " : "Copied: ") + file.getName());
		}
	}

	/** Copies or moves the remembered file into the current folder. */
	public void paste() {
		if (!editable || clipboard == null) {
			return;
		}
		// The name is kept, so pasting where the file already lives finds the target present and
		// fails.
		File target = new File(core.getCurrentFolder(), clipboard.getName());
		boolean done = false;
		if (!target.exists() && clipboard.exists()) {
			if (cutMode) {
				// Renaming moves the file when that is possible; otherwise it is copied and the
				// source deleted, and the move counts as done only if that delete also succeeds.
				done = clipboard.renameTo(target) || (copyFile(clipboard, target) && clipboard.delete());
			} else {
				done = copyFile(clipboard, target);
			}
		}
		if (done) {
			// After a move the source is gone, so it is forgotten; a copy stays remembered for
			// further pastes.
			if (cutMode) {
				clipboard = null;
			}
			selectedFile = target;
			refresh();
		} else {
			toast("Cannot paste " + clipboard.getName() + "!");
		}
	}

	public void delete() {
		final File file = getSelectedFile();
		if (file == null) {
			return;
		}
		new AlertDialog.Builder(mContext).setIcon(R.drawable.ic_launcher).setTitle("Delete")
				.setMessage("Delete " + file.getName() + "?")
				.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!file.delete()) {
							toast("Cannot delete " + file.getName() + "!");
						}
						// The selection is cleared and the list reloaded whether or not the delete
						// succeeded.
						selectedFile = null;
						refresh();
					}
				})
				.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), null).create().show();
	}

	public void createNewFolder() {
		if (!editable) {
			return;
		}
		askName("New Folder", "", new NameListener() {
			@Override
			public void onName(String name) {
				if (new File(core.getCurrentFolder(), name).mkdir()) {
					refresh();
				} else {
					toast("Cannot create folder " + name + "!");
				}
			}
		});
	}

	/** The selected file if the operations are allowed, else null (with a toast when none is). */
	private File getSelectedFile() {
		if (!editable) {
			return null;
		}
		// A selection not in the current listing is treated as none.
		if (getIndexSelected() == -1) {
			toast(LanguageController.getValue("_T_NO_FILE_CHOSEN"));
			return null;
		}
		return selectedFile;
	}

	private interface NameListener {
		void onName(String name);
	}

	/** Asks for a file name; a blank name or one holding a separator is refused. */
	private void askName(String title, String name, final NameListener listener) {
		final EditText edtName = new EditText(mContext);
		edtName.setSingleLine();
		edtName.setText(name);
		new AlertDialog.Builder(mContext).setIcon(R.drawable.ic_launcher).setTitle(title).setView(edtName)
				.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newName = edtName.getText().toString().trim();
						// Rejecting the separator keeps the new name inside the same folder.
						if (newName.length() == 0 || newName.contains(File.separator)) {
							toast("Invalid name!");
						} else {
							listener.onName(newName);
						}
					}
				})
				.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), null).create().show();
	}

	private static boolean copyFile(File from, File to) {
		try {
			// Opening a missing source throws FileNotFoundException, an IOException, giving false;
			// copyToFile closes the stream and removes a partial target.
			return Utils.copyToFile(new FileInputStream(from), to);
		} catch (IOException e) {
			return false;
		}
	}

	private void toast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
