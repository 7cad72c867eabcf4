package com.synerex.delegate;

import com.synerex.util.DialogManager.DIALOG;

/**
 * Button callbacks of the dialogs that DialogManager builds.
 */
public interface DialogDelegate {

	/**
	 * type tells which dialog was answered, so one delegate can serve several dialogs.
	 */
	public void onclickPositiveButton(DIALOG type, Object... params);

	public void onclickNegativeButton(DIALOG type, Object... params);

	public void onclickNeutralButton(DIALOG type, Object... params);
}
