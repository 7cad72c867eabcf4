/*
 * Loads a key-to-text translation table from an asset file chosen by a numeric language id and
 * answers lookups from a static map. initLanguageMap must run before getValue can return real
 * text; unknown keys give "". The map is never cleared, so a second load overwrites keys it shares
 * with the earlier one and keeps the rest.
 */
package com.synerex.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LanguageController {
	private static Map<String, String> languageMap = new HashMap<String, String>();
	private static int languageId;
	

	public static void initLanguageMap(Context mContext, int Id) {
		languageId = Id;
		try {
			InputStream inputStream = mContext.getAssets().open("Languages" 
									+ File.separator + getLanguageFile(languageId));
			InputStreamReader inputreader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedreader = new BufferedReader(inputreader);
			String line;
			// Entries look like "<key>@@<text>"; only lines holding "_T_" are taken
			while (( line = bufferedreader.readLine()) != null) {
				if (line.contains("_T_")) {
					String[] value = line.split("@@");
					// Only the first two parts are kept. "A_T_@@Hi@@x" stores A_T_ → Hi, and a
					// line without "@@" is skipped.
					if (value.length >= 2)
						languageMap.put(value[0], value[1]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids 0 to 10 pick a file; any other id falls back to English.
	 */
	private static String getLanguageFile(int language) {
		switch(language) {
		case 0: return "English.txt";
		case 1: return "Korean.txt";
		case 2: return "French.txt";
		case 3: return "Italian.txt";
		case 4: return "Russian.txt";
		case 5: return "Chinese (Traditional).txt";
		case 6: return "Chinese (Simplified).txt";
		case 7: return "German.txt";
		case 8: return "Japanese.txt";
		case 9: return "Spanish.txt";
		case 10: return "Vietnamese.txt";
		default: return "English.txt";
		}
	}
	
	public static int getLangId() {
		return languageId;
	}

	/**
	 * This changes only the stored id. The map keeps the texts from the last initLanguageMap call.
	 */
	public static void setLangId(int langId) {
		LanguageController.languageId = langId;
	}

	public static String getValue(String key) {
		String value = languageMap.get(key);
		if (value != null) {
			return value;
		}
		else {
			return "";
		}
	}
	
	
}
