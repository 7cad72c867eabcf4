package com.synerex.delegate;

/**
 * Callbacks of a background download.
 */
public interface IAsyncTask {

	public interface setOnUpdateProcess {

		/**
		 * Reports the bytes read so far (an Integer); false cancels the download.
		 */
		public boolean onUpdateProcess(Object result);

		/**
		 * This gives the length of the file being downloaded, as the total for the progress.
		 */
		public void updateFileLength(int fileLength);
	}
}
