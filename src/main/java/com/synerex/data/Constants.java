package com.synerex.data;

import android.os.Environment;

/**
 * Path constants.
 */
public class Constants {

	/** Folder of the downloaded update APK, with a trailing separator. */
	public static final String PATH_APK = Environment.getExternalStorageDirectory().getPath() + "/MelnoTor/";
}
