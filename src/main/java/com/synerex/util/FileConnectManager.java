package com.synerex.util;

import android.content.Context;

import com.synerex.delegate.IAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP download of a file, for a background thread.
 */
public class FileConnectManager {

	/**
	 * Downloads url to destPath, telling the listener the length once and the bytes received
	 * after each chunk. The listener cancels by returning false; a cancelled or failed download
	 * leaves no partial file. True only for a complete download.
	 */
	public static boolean downloadFile(Context context, String url, String destPath,
			IAsyncTask.setOnUpdateProcess listener) {
		File dest = new File(destPath);
		HttpURLConnection connection = null;
		boolean started = false;
		boolean complete = false;
		try {
			// Only spaces are escaped; every other character goes to the URL as given.
			connection = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
			connection.connect();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			int fileLength = connection.getContentLength();
			listener.updateFileLength(fileLength);
			InputStream input = connection.getInputStream();
			// started is set only after the file is opened. A failure before this point leaves
			// whatever was at destPath untouched.
			OutputStream output = new FileOutputStream(dest);
			started = true;
			try {
				byte[] data = new byte[4096];
				int total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					total += count;
					// Returning false cancels. The finally blocks still close both streams and
					// delete the partial file.
					if (!listener.onUpdateProcess(Integer.valueOf(total))) {
						return false;
					}
				}
				// When the server sends no length (-1), whatever arrived counts as complete. When
				// a length is given, a short body is a failure.
				complete = fileLength < 0 || total == fileLength;
			} finally {
				output.close();
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (started && !complete) {
				dest.delete();
			}
		}
		return complete;
	}
}
