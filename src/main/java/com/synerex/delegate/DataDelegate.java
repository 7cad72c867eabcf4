package com.synerex.delegate;

import com.synerex.util.DataAsyncTask;

/**
 * Receives the result of a DataAsyncTask command on the UI thread.
 */
public interface DataDelegate {

	/**
	 * The type of data depends on the command, and the receiver casts it according to type.
	 */
	public void oncompleteData(DataAsyncTask.COMMAND type, Object data);
}
