/*
 * Holds app-wide static state shared by every screen: layout sizes derived from the display,
 * loaded fonts, user settings read from SharedPreferences, device identifiers and the advertising
 * ID. initGlobalValue fills all of this from an Activity and must run before the fields are read.
 * Until it runs the sizes are 0 and the fonts, preferences handle and editor are null. It then
 * starts getGAID, which stores the advertising ID on a worker thread. PlaySound_Move keeps at most
 * one MediaPlayer alive. getRewardClickAds later uses the stored GAID in a network request.
 */
package com.synerex.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.synerex.activity.ChineseChessMainActivity;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class Global {

	public static String Problem				= "ProblemSolved";
	
	/**
	 * Screen size in pixels, with screenWidth always the shorter side and screenHeight the longer,
	 * so both keep their values whichever way the device is held.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Layout class chosen by initGlobalValue: 0 when the content is scaled to fit the height, 2
	 * when fitting would shrink it by less than a fifth, and 1 when it would shrink more; see the
	 * switch there.
	 */
	public static int screenType = 0;
	/**
	 * Pixel size of a 320 by 50 density-independent banner, derived from the display density.
	 */
	public static int adv_width = 0;
	public static int adv_height = 0;
	/**
	 * Width and top offset of the main content area in pixels, scaled from a 480-unit reference
	 * width.
	 */
	public static int contentW = 0;
	public static int contentTopMargin = 0;
	
	public static String versionName;
	public static String packageName;
	/**
	 * Name of the preferences file opened into setup; keys such as Sound_Enable, Language and
	 * GLOBAL_DISABLE_ADS are read from it.
	 */
	public static final String ShareName = "ChineseChessConfig";
	public static final String LANGUAGE = "Language";
	public static final String SKIN = "Skin";
	
	public static final String LoginMDC_UserName = "LoginMDC_UserName";
	public static final String LoginMDC_Password = "LoginMDC_Password";
	public static final String LoginMDC_Remember = "LoginMDC_Remember";
	public static final String RegisterMDC_Name = "RegisterMDC_Name";
	public static final String RegisterMDC_Email = "RegisterMDC_Email";
	public static final String FirstTimeLogin = "FirstTimeLogin";
	public static final String Sound_Enable = "Sound_Enable";
	public static final String LegalMove_Enable = "LegalMove_Enable";
	public static final String Trace_Enable = "Trace_Enable";
	public static final String ShakePhone_Enable = "ShakePhone_Enable";
	public final static String HumanVSCom = "HumanVsCom";
	public final static String ComvsComMoveFirst = "ComvsComMoveFirst";
	public final static String vsComMoveFirst 	= "vsComMoveFirst";
	public final static String vsHumMoveFirst = "vsHumMoveFirst";

	public final static String Default_MatchName = "DefaultMatchName";
	public final static String Default_HumanName1 = "Player1";
	public final static String Default_HumanName2 = "Player2";
	public final static String Default_CoUpName = "DefaultCoUpName";
	
	public final static String Default_YourName = "New Player";
	public final static String Default_ONLINE_MATCHTYPE = "DefaultOnlineMatchType";
	public final static String Default_ONLINE_INVITEMESSAGE = "DefaultInviteMessage";

	public final static String Default_CoUp_MATCHTYPE = "DefaultCoUpMatchType";
	public final static String Default_CoUp_INVITEMESSAGE = "DefaultCoUpInviteMessage";
	
	public final static String Player1 = "Player1";
	public final static String Player2 = "Player2";
	
	public static final String SKIN_CLASSIC	= "Paper - Classic";
	public static final String SKIN_WESTERN	= "Paper - Western";
	public static final String SKIN_LIST[] 			= { SKIN_CLASSIC, SKIN_WESTERN};
	
	public static final String CUSTOM_COMPUTER_LEVEL = "Custom_Com_Level";
	public static final String CUSTOM_COMPUTER_TIME = "Custom_Com_Time";
	public static final String CUSTOM_COMPUTER_NAME = "Custom_Com_Name";
	public static final String Difficulty_Level = "Difficulty_Level";

	/**
	 * The int is appended to the text, so CUSTOM_COMPUTER_LEVEL1 equals "Custom_Com_Level1",
	 * giving separate stored settings for suffixes 1 and 2.
	 */
	public static final String CUSTOM_COMPUTER_LEVEL1 = "Custom_Com_Level" + 1;
	public static final String CUSTOM_COMPUTER_TIME1 = "Custom_Com_Time" + 1;
	public static final String CUSTOM_COMPUTER_NAME1 = "Custom_Com_Name" + 1;
	public static final String Difficulty_Level1 = "Difficulty_Level" + 1;

	public static final String CUSTOM_COMPUTER_LEVEL2 = "Custom_Com_Level" + 2;
	public static final String CUSTOM_COMPUTER_TIME2 = "Custom_Com_Time" + 2;
	public static final String CUSTOM_COMPUTER_NAME2 = "Custom_Com_Name" + 2;
	public static final String Difficulty_Level2 = "Difficulty_Level" + 2;

	/**
	 * Language names in display order; the default initGlobalValue passes for a vi_VN locale is
	 * 10, which is the last position in this list.
	 */
	public final static String[] Lang_List =   { "English","\ud55c\uad6d\uc5b4","Français", "Italiano", "Русский","繁體中文", "简体中文", "Deutsch", "日本語", "Español", "Tiếng Việt"};

	public static Config config 				= null;
	public static ArrayList<Notification> arrNotifications = null;
	public static Typeface tf_LithosPro = null;
	public static Typeface tf_miriad = null;
	public static Typeface tf_miriad_bold = null;
	public static Typeface tf_Roboto = null;
	
	/**
	 * Only one player is held at a time; PlaySound_Move releases the previous one before creating
	 * the next.
	 */
	private static MediaPlayer player 		= null;
	/**
	 * Loaded from setup in initGlobalValue; sound, legal moves and trace default to true when not
	 * stored, and shake defaults to false.
	 */
	public static boolean g_bEnableSound;
	public static boolean g_bEnableLegalMoves;
	public static boolean g_bEnableTrace;
	public static boolean g_bShakePhone = false;
	/**
	 * Empty until the background task started by getGAID stores the ID; it stays empty if Play
	 * services is unavailable or the lookup fails.
	 */
	public static String GAID = "";

	public static final String Default_PlayerWifi = "New Player";
	public static final String PlayerWifi = "Player_Wifi";
	
	public static final String Default_PlayerBluetooth = "New Player";
	public static final String PlayerBluetooth = "Player_Bluetooth";
	
	public static ChineseChessMainActivity mainAct = null;
	/**
	 * Preferences handle and its single shared editor, both created in initGlobalValue.
	 */
	public static SharedPreferences.Editor editor = null;
	public static SharedPreferences setup = null;
	
	public static String deviceName;
	/**
	 * Set in initGlobalValue to the telephony device ID, else ANDROID_ID, else the text Unknown.
	 */
	public static String imeiDevice;
	public static int apiLevel;
	
	public static boolean isTablet = false;
	
	public static String deviceid;
	public static String udid;
	public static boolean isShowAds = false;
	public static boolean isShowEventPopup;
	
	public static int freeAdsRate = 0;
	public static int numberOpenApp = 0;
	public static String orientation;
	public static int deviceType;
	public static int productType;
	public static String keyProduct;
	public static String publicKey;
	public static String screenDensity;
	public static int keyState = 2;
	public static boolean isRated = false;
	
	/**
	 * Loaded from the GLOBAL_DISABLE_ADS key of setup, false when absent.
	 */
	public static boolean disableAds = false;
	
	//-------------------------------------------------------------------
	// initialize some Global value app
	//-------------------------------------------------------------------
	public static void initGlobalValue(Activity act)
	{
		Display display = act.getWindowManager().getDefaultDisplay();
		// Taking the min and max makes the result independent of orientation: an 800x480 landscape
		// display still gives screenWidth 480 and screenHeight 800.
		screenWidth = (display.getWidth() < display.getHeight()) ? display.getWidth() : display.getHeight();
		screenHeight = (display.getWidth() < display.getHeight())? display.getHeight() : display.getWidth();
		
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int densityDpi = dm.densityDpi;
		// DENSITY_DEFAULT is 160, so at 240 dpi the banner is 480 by 75 pixels; multiplying before
		// dividing keeps the integer truncation to one step.
		adv_width = 320 * densityDpi/DisplayMetrics.DENSITY_DEFAULT;
		adv_height = 50 * densityDpi/DisplayMetrics.DENSITY_DEFAULT;
		
		contentW = screenWidth;
		// Layout reserves 80 reference units of top margin, then fixed heights of 14 and 42 units
		// plus the banner, each scaled by screenWidth/480.
		contentTopMargin = screenWidth * 80/480;
		
		// If the space left cannot hold content 587 units tall, the width is shrunk to keep the
		// 480:587 ratio. For example, at 480x720 px and 160 dpi the space is 720-80-14-42-50 =
		// 534, which is less than 587, so contentW = 534*480/587 = 436.
		if(screenHeight - screenWidth * 80/480 
				- screenWidth * 14/480 
				- screenWidth * 42/480 - adv_height 
				< screenWidth * 587/480){
			contentW = (screenHeight - screenWidth * 80/480 
					- screenWidth * 14/480 
					- screenWidth * 42/480 - adv_height) * 480/587;
			screenType = 0;
		} 
		
		// A small shrink, down to four fifths of screenWidth, switches to type 2 and restores full
		// width. Continuing the example, 436 >= 384, so screenType becomes 2 and contentW becomes
		// 480.
		if(contentW < screenWidth && contentW >= screenWidth * 4/5)
		{
			screenType = 2;
			contentW = screenWidth;
		}
		
		// A larger shrink switches to type 1, again at full width. At 480x640 px and 160 dpi,
		// 454*480/587 = 371, which is below 384, so the type is 1.
		if(contentW < screenWidth * 4/5)
		{
			contentW = screenWidth;
			screenType = 1;
		}
				
		// Each case centres the content vertically by adding half the leftover height to the top
		// margin. For type 0 at 480x800 px and 160 dpi, 800-80-14-42-50-587 = 27, so
		// contentTopMargin = 80+13 = 93.
		switch (screenType) {
		case 0:
			contentTopMargin = contentTopMargin + (screenHeight - screenWidth * 80/480 
					- screenWidth * 14/480 
					- screenWidth * 42/480 - adv_height 
					- contentW * 587/480)/2;
			break;
		case 1:
			// Type 1 drops the 42-unit reservation, uses a 20-unit margin and refits to a 517-unit
			// height only if full width does not fit. At 480x640 px, 640-20-14-50 = 556 >= 517, so
			// width 480 and margin 20 stay.
			contentTopMargin = screenWidth * 20/480;
			if(screenHeight - contentTopMargin
					- screenWidth * 14/480 
					- adv_height 
					< screenWidth * 517/480){
				contentW = (screenHeight- contentTopMargin 
						- screenWidth * 14/480 
						- adv_height) * 480/517;
				
				contentTopMargin = contentTopMargin + (screenHeight- contentTopMargin 
						- screenWidth * 14/480 
						- adv_height 
						- contentW * 517/480)/2;
			}
			break;
			
		case 2:
			// Type 2 restores the 80-unit margin and refits to a 547-unit height the same way. At
			// 480x720 px, 720-80-14-50 = 576 >= 547, so nothing changes.
			contentTopMargin = screenWidth * 80/480;
			if(screenHeight - contentTopMargin
					- screenWidth * 14/480 
					- adv_height 
					< screenWidth * 547/480){
				contentW = (screenHeight- contentTopMargin 
						- screenWidth * 14/480 
						- adv_height) * 480/547;
				
				contentTopMargin = contentTopMargin + (screenHeight- contentTopMargin 
						- screenWidth * 14/480 
						- adv_height 
						- contentW * 547/480)/2;
			}
			break;
			

		default:
			break;
		}
		
		// init package name
		packageName = act.getPackageName();
		
		// init fonts
		tf_LithosPro = Typeface.createFromAsset(act.getAssets(),"fonts/LithosPro-Bold.otf");
		// createFromAsset throws if a font file is missing from the assets, which would stop the
		// rest of this initialization.
		tf_miriad = Typeface.createFromAsset(act.getAssets(),"fonts/miriad_pro.otf");
		tf_miriad_bold = Typeface.createFromAsset(act.getAssets(),"fonts/miriad_pro_bold.otf");
		tf_Roboto = Typeface.createFromAsset(act.getAssets(),"fonts/roboto_regular.ttf");
		
		// The editor is created once and shared, so callers must commit or apply after they put
		// values.
		setup = act.getSharedPreferences(Global.ShareName, Context.MODE_PRIVATE);
	
		Global.editor = setup.edit();
		g_bEnableSound = setup.getBoolean(Sound_Enable, true);
		g_bEnableLegalMoves = setup.getBoolean(LegalMove_Enable, true);
		g_bEnableTrace = setup.getBoolean(Trace_Enable, true);
		g_bShakePhone = setup.getBoolean(ShakePhone_Enable, false);
		
		// Passes the stored language index, or when none is stored 10 for a vi_VN default locale
		// and 0 otherwise.
		LanguageController.initLanguageMap(act, setup.getInt(
				LANGUAGE, Locale.getDefault().toString()
						.equals("vi_VN") ? 10 : 0));
		
		PackageInfo pInfo = null;
		try {
			pInfo = act.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup failed, a fixed fallback replaces the version name.
		if (pInfo != null) {
			versionName = pInfo.versionName;
		}
		else{
			versionName = "2.5";
		}
		
		// getDeviceId can return null, for example on devices without telephony, hence the
		// ANDROID_ID and literal fallbacks below.
		String imei = ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if(imei != null){
			imeiDevice = imei;
		}
		else if(id != null){
			imeiDevice = id;
		}
		else{
			imeiDevice = "Unknown";
		}
		deviceName = Build.MODEL;
		apiLevel = Build.VERSION.SDK_INT;
		deviceid = Utils.createDeviceId(act);
		
		isTablet = Utils.isTablet(act);
		// The ads and event popup flags are reset on every call rather than loaded from storage.
		isShowAds = false;
		isShowEventPopup = true;
		// These counters and flags come from the store returned by Utils.getSharedPreferences,
		// with empty, zero or false defaults.
		SharedPreferences sharePre = Utils.getSharedPreferences(act);
		udid = sharePre.getString("udid", "");
		freeAdsRate = sharePre.getInt("FreeAdsRate", 0);
		numberOpenApp = sharePre.getInt("number_open_app", 0);
		
		// The tablet check only chooses between the fixed codes 8 and 4.
		if(Utils.isTablet(act)){
			deviceType = 8;
		}
		else {
			deviceType = 4;
		}
		productType = 1;
		
		isRated = sharePre.getBoolean("rate_us", false);

		// get GAID
		getGAID(act);

		// The GAID task has only been started at this point, so GAID may still be empty when this
		// method returns.
		disableAds = setup.getBoolean("GLOBAL_DISABLE_ADS", false);
	}
	
	//-------------------------------------------------------------------
	// Sound
	//-------------------------------------------------------------------
	public static void CheckMediaPlayer() {
		// Releases the current player's native resources and clears the reference; with no player
		// it does nothing.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * The previous player is released even when sound is off, so turning sound off also stops a
	 * sound still playing. MediaPlayer.create returns null on failure, hence the check.
	 */
	public static void PlaySound_Move(int source, Context mContext) {
		CheckMediaPlayer();
		if (g_bEnableSound) {
			player = MediaPlayer.create(mContext, source);
			if (player != null) {
				player.start();
			}
		}
	}
	
	// Google advertising ID
	static void getGAID(final Activity act)
	{
		switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(act)) {
			case ConnectionResult.SUCCESS:
				break;
		}
		
		// The lookup starts only when Play services reports SUCCESS; otherwise GAID stays empty.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(act) == ConnectionResult.SUCCESS)
		{
			// getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, so
			// it runs in doInBackground.
			AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() 
			{    
			    @Override
			    protected void onPreExecute(){}

			    @Override
			    protected String doInBackground(Object... params)
			    {      	            		
            		try 
            		{	            			
            			AdvertisingIdClient.Info adInfo;
        				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(act);
        					
        				// Written from the worker thread; code that reads GAID before the task
        				// finishes still sees the empty string.
        				GAID = adInfo.getId();
        				
        				Log.i("Get GAID", "GAID: "+ GAID);
				    
            		} catch (IllegalStateException e) {
        				// Each failure is only logged, which leaves GAID unchanged.
        				e.printStackTrace();
        			} catch (GooglePlayServicesRepairableException e) {
        				e.printStackTrace();
        			} catch (IOException e) {
        				e.printStackTrace();
        			} catch (GooglePlayServicesNotAvailableException e) {
        				e.printStackTrace();
        			}
			        return GAID;
			    }

			    @Override
			    protected void onPostExecute(String result){
			        if(GAID.equalsIgnoreCase("")){
			        }
			        super.onPostExecute(result);
			    }
			};
			task.execute(); 
		}
	}
	
	/**
	 * Requests a reward reply for the current GAID on a worker thread and shows it in a Toast.
	 * With an empty GAID no request is made and the result is an empty string.
	 */
	static void getRewardClickAds(final Activity activity){
		
		AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() 
		{    
		    @Override
		    protected void onPreExecute(){}

		    @Override
		    protected Object doInBackground(Object... params){ 
    			int current = 0;
    			String msg = "";
    		    
    		    if(GAID.equalsIgnoreCase("")){
    		    	msg = "";
    		    }
    		    else{
		    		
		    		String str = "http://reward.chessapp.example/installtracking/get_reward.php?GameId=1&GAID=" + GAID + "&Flatform=android";
		    		HttpClient httpclient = new DefaultHttpClient();
			    	// HttpGet parses its argument as a URI and rejects a raw space, so spaces are
			    	// encoded as %20; no other characters are encoded.
			    	HttpGet httpget = new HttpGet(str.replaceAll(" ", "%20"));
				    HttpResponse response;
		            try {
		            	response = httpclient.execute(httpget);
		                InputStream is = response.getEntity().getContent();
		                BufferedInputStream bis = new BufferedInputStream(is);
		                // The buffer starts at 20 bytes and grows with each appended byte until
		                // read returns -1 at the end of the stream.
		                ByteArrayBuffer baf = new ByteArrayBuffer(20);
		                while ((current = bis.read()) != -1) {
		                    baf.append((byte) current);
		                }
		                
		                /* Convert the Bytes read to a String. */
		                msg = new String(baf.toByteArray());
		                
		                Log.i("Get Reward Click Ads:", "Message: " + msg );
		                
		                // Copied into a final local so the Runnable can capture it, since msg is
		                // reassigned.
		                final String txt = msg;
		                
		                // A Toast must be shown on the UI thread, so it is posted there from the
		                // worker.
		                activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(activity, "Id: "+ GAID +",Get Reward Click Ads: " + txt, Toast.LENGTH_LONG).show();
							}
						});
		                
		            }
		            catch (Exception e) {
		            	// Any failure, whether in the network call or the stream read, is logged
		            	// and yields an empty message.
		            	e.printStackTrace();
		            	msg = "";
					}
    		    }	 
    		    
		        // The value reaches only onPostExecute, which just calls the superclass.
		        return msg;
		    }
		    
		    @Override
		    protected void onPostExecute(Object result){
		        super.onPostExecute(result);
		    }
		};
		
		task.execute(); 
	}
}
