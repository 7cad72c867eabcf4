package com.synerex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.data.ChessCommon;
import com.synerex.data.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: button state drawables, input checks, dates, the device
 * preferences, network and files, hashing and the product-key check.
 */
public final class Utils {
	// The time format of the message server ("time" fields) and of the messages made here.
	private static final String SOURCE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	//-------------------------------------------------------------------
	// UI
	//-------------------------------------------------------------------
	/**
	 * Background that shows activeRes while the control is active and normalRes otherwise. Mode 0
	 * (buttons): pressed or focused; mode 1 (radio buttons): checked or pressed; mode 2 (toggle
	 * buttons): checked. A normalRes of -1 gives no normal-state image.
	 */
	public static Drawable getStateButton(Context context, int activeRes, int normalRes, int mode) {
		// StateListDrawable uses the first entry that matches. The active entries must therefore
		// be added before the empty catch-all.
		int[][] activeStates;
		if (mode == 1) {
			activeStates = new int[][] { { android.R.attr.state_checked }, { android.R.attr.state_pressed } };
		} else if (mode == 2) {
			activeStates = new int[][] { { android.R.attr.state_checked } };
		} else {
			activeStates = new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_focused } };
		}
		StateListDrawable states = new StateListDrawable();
		for (int[] state : activeStates) {
			states.addState(state, context.getResources().getDrawable(activeRes));
		}
		if (normalRes != -1) {
			// An empty state set matches every state, so this entry is the fallback.
			states.addState(new int[] {}, context.getResources().getDrawable(normalRes));
		}
		return states;
	}

	public static void setEditTextMaxLength(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * Makes the first occurrence of clickableText in the view's text call listener when tapped.
	 * Nothing becomes clickable when the text does not hold it.
	 */
	public static void clickify(TextView view, String clickableText, final View.OnClickListener listener) {
		CharSequence text = view.getText();
		// A null or empty clickableText makes nothing clickable; otherwise indexOf("") would give
		// 0.
		int start = clickableText == null || clickableText.length() == 0 ? -1 : text.toString().indexOf(clickableText);
		if (start == -1) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		}, start, start + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannable);
		// Without LinkMovementMethod the span never receives taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	//-------------------------------------------------------------------
	// Validation
	//-------------------------------------------------------------------
	public static boolean isNumeric(String text) {
		// Only ASCII digits; null and "" are false. There is no length limit, so the value may not
		// fit in an int.
		return text != null && text.matches("[0-9]+");
	}

	public static boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** A nickname is 1 to 20 letters, digits, spaces, '_', '.' or '-', not only spaces. */
	public static boolean validateNickName(String nickName) {
		// The trim test only rules out names made entirely of spaces; leading and trailing spaces
		// still pass. The 20 counts the untrimmed length.
		return nickName != null && nickName.trim().length() > 0 && nickName.length() <= 20
				&& nickName.matches("[\\p{L}\\p{N} _.\\-]+");
	}

	/** A full name is up to 50 letters, spaces, '.', '\'' or '-', with at least one letter. */
	public static boolean validateName(String name) {
		// \p{M} lets combining marks follow letters. The one required \p{L} rules out empty names
		// and names of only spaces or punctuation.
		return name != null && name.length() <= 50 && name.matches("[\\p{L}\\p{M} .'\\-]*\\p{L}[\\p{L}\\p{M} .'\\-]*");
	}

	//-------------------------------------------------------------------
	// Dates
	//-------------------------------------------------------------------
	public static String getSourceStringDate(Date date) {
		// Locale.US keeps the digits ASCII in any device language. The time zone is the device's
		// default. A new formatter is made on each call because SimpleDateFormat is not
		// thread-safe.
		return new SimpleDateFormat(SOURCE_DATE_FORMAT, Locale.US).format(date);
	}

	public static String getCurrentDate() {
		return getSourceStringDate(new Date());
	}

	/** Parses a time in the server's format; null when the text is not one. */
	public static Date getFullDateFromString(String text) {
		if (text == null) {
			return null;
		}
		try {
			// parse(String) accepts trailing text after a valid time. The default lenient mode
			// rolls out-of-range fields over instead of failing.
			return new SimpleDateFormat(SOURCE_DATE_FORMAT, Locale.US).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getStringFullDate(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(date);
	}

	/** The time for a date of today, else the day. */
	public static String getStringDate(Date date) {
		if (date == null) {
			return "";
		}
		// "Today" is judged by the device's clock and time zone.
		return new SimpleDateFormat(DateUtils.isToday(date.getTime()) ? "HH:mm" : "dd/MM/yyyy", Locale.US).format(date);
	}

	//-------------------------------------------------------------------
	// Preferences of the device (udid, counters, product key), apart from Global.setup
	//-------------------------------------------------------------------
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context).edit();
	}

	//-------------------------------------------------------------------
	// Device
	//-------------------------------------------------------------------
	/** Hash of the device identity (Global.imeiDevice) and the package. */
	public static String createDeviceId(Activity activity) {
		// The identity and package name are joined with no separator, then hashed and written as
		// 32 lower-case hex characters.
		return bin2hex(digest("MD5", Global.imeiDevice + activity.getPackageName()));
	}

	public static boolean isTablet(Activity activity) {
		return ChessCommon.isTablet(activity);
	}

	//-------------------------------------------------------------------
	// Network
	//-------------------------------------------------------------------
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Blocking GET of the url, its body parsed as a JSON object; null on any failure. */
	public static JSONObject getJSONObject(Context context, String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
			// Each timeout is 10 seconds and applies separately, so the whole call can take
			// longer. getResponseCode opens the connection itself.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	//-------------------------------------------------------------------
	// Files
	//-------------------------------------------------------------------
	public static void writeToFile(String text, String filePath) throws IOException {
		File file = new File(filePath);
		// The result of mkdirs is not checked. If the folder is still missing, FileOutputStream
		// throws.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// Replaces any earlier content of the file.
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Copies an asset to the path, creating its folders; false when that fails. */
	public static boolean CopyFromAsset(Context context, String assetName, String destPath) {
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		try {
			return copyToFile(context.getAssets().open(assetName), dest);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the stream to the file and closes it; false (and no file) when that fails. */
	public static boolean copyToFile(InputStream in, File dest) {
		// The input stream is closed on every path. On a failure the partially written dest is
		// deleted.
		try {
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			dest.delete();
			return false;
		}
	}

	/**
	 * Reads the config cached by GameCenterConnectionManager.getConfigChineseChess and applies it
	 * the same way; false when the file is missing or not a valid config.
	 */
	public static boolean readConfigFromFile(String filePath) {
		try {
			InputStream in = new FileInputStream(filePath);
			try {
				// Any failure, including a parse error, leads to the catch below and gives false.
				GameCenterConnectionManager.parseConfig(new String(readAll(in), "UTF-8"));
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Holds the whole stream in memory. The caller closes the stream.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	//-------------------------------------------------------------------
	// Security
	//-------------------------------------------------------------------
	public static String bin2hex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Each byte gives two lower-case hex digits, high nibble first: 0xff gives "ff" and 10
			// gives "0a". The & 0xf drops the sign bits that >> copies from a negative byte.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/** MD5 of the password, as the account server stores it. */
	public static byte[] hashPass(String password) {
		return digest("MD5", password);
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			// Fixing UTF-8 makes the same text hash the same on every device. MD5 and UTF-8 are
			// always present on the platform, so these exceptions are wrapped, not declared.
			return MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Product-key check: the key is the maker's RSA signature (SHA1withRSA, Base64) of
	 * "deviceid:package", verified with the maker's public key (Base64 of publicKey.der, as
	 * fetched into Global.publicKey or the "public_key" preference). False without a public key or
	 * when the signature does not verify.
	 */
	public static boolean parseCertification(Context context, String keyProduct) {
		// A key already held in Global.publicKey takes precedence over the stored preference.
		String publicKey = Global.publicKey != null ? Global.publicKey
				: getSharedPreferences(context).getString("public_key", null);
		if (keyProduct == null || publicKey == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			// The signed text is Global.deviceid, ":" and the package name, in UTF-8. A key made
			// for another device or app does not verify.
			signature.update((Global.deviceid + ":" + context.getPackageName()).getBytes("UTF-8"));
			return signature.verify(Base64.decode(keyProduct, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	//-------------------------------------------------------------------
	// Misc
	//-------------------------------------------------------------------
	public static void sendEmail(String[] recipients, String subject, String body, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 narrows the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			activity.startActivity(Intent.createChooser(intent, "Send mail"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No e-mail application found.", Toast.LENGTH_SHORT).show();
		}
	}

	/** Uniform in [min, max], both included; min when max is below it. */
	public static int getRandomNumber(int min, int max, Random random) {
		if (max < min) {
			return min;
		}
		// Example: (3, 5) calls nextInt(3), giving 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}
}
