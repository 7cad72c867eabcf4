/*
 * Talks to a notification server. It gets a device id, fetches a list of notifications together
 * with ad settings, and reports "try now" clicks. Each network method blocks and prints its errors
 * instead of throwing them. createDialog joins the pieces: its positive button counts the click
 * locally, opens the notification URL and then reports the click from a background task, since the
 * button handler runs on the UI thread.
 */
package com.synerex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.synerex.data.Config;
import com.synerex.data.Global;
import com.synerex.data.Notification;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {
	/**
	 * Returns the "udid" field of the server's JSON reply. Any failure returns the initial ""
	 * instead.
	 */
	public static String getUDID() {
		String strRet = "";
		
		String url = "http://notify.example/notifications/get_udid.php?appid=" + Global.packageName + "&version=" + Global.versionName + "&name=" + Global.deviceName;
		
		final HttpClient httpClient = new DefaultHttpClient();
		url = url.replaceAll(" ", "%20");
		final HttpGet httpGet = new HttpGet(url);
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			InputStream is = httpResponse.getEntity().getContent();			
	        BufferedInputStream bis = new BufferedInputStream(is);
	        ByteArrayBuffer baf = new ByteArrayBuffer(20);

	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        
	        String textResult = new String(baf.toByteArray());
	        JSONObject jsonObj = new JSONObject(textResult);
	        
	        strRet = jsonObj.getString("udid");
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strRet;
	}

	public static ArrayList<Notification> getListNotifications() {
		ArrayList<Notification> arrNotifications = new ArrayList<Notification>();
		
		// The query reads Global.udid as it stands; this method does not fetch it.
		String url = "http://notify.example/notifications/get_notifications.php?udid=" + Global.udid + "&appid=" + Global.packageName + "&vconfig=1&version=" + Global.versionName +
				"&target=" + Global.deviceType + "&product=" + Global.productType;
		final HttpClient httpClient = new DefaultHttpClient();
		url = url.replaceAll(" ", "%20");
		final HttpGet httpGet = new HttpGet(url);
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			InputStream is = httpResponse.getEntity().getContent();			
	        BufferedInputStream bis = new BufferedInputStream(is);
	        ByteArrayBuffer baf = new ByteArrayBuffer(20);

	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        
	        String textResult = new String(baf.toByteArray());
	        JSONObject jsonObj = new JSONObject(textResult);
	        
	        // Get the list of notifications and the version of configuration 
	        JSONObject configJsonObj = jsonObj.getJSONObject("config");
	        
	        // Global.config is replaced before the notifications array is read. If a later step
	        // throws, the new config stays applied while the method returns null.
	        Config config = new Config();
	        config.setFreeAdsRate(configJsonObj.getInt("FreeAdsRate"));
	        config.setAds(configJsonObj.getInt("Ads"));
	        config.setPaidAdsRate(configJsonObj.getInt("PaidAdsRate"));
	        config.setMinFreeAdsRate(configJsonObj.getInt("MinFreeAdsRate"));
	        config.setMessageEnable(configJsonObj.getInt("message_enable"));
	        
	        Global.config = config;
	        JSONArray jsonArray = jsonObj.getJSONArray("notifications");
	        
	        for (int i=0; i<jsonArray.length(); i++) {
	        	JSONObject obj = jsonArray.getJSONObject(i);
	        	// Every named key is required, and one missing key in any entry fails the whole
	        	// call. The ninth argument is always passed as "".
	        	Notification notification = new Notification(obj.getString("NotificationId"), obj.getString("Description"), obj.getString("Title"), 			obj.getString("TryNowText"),
	        										obj.getString("CancelText"), obj.getString("MaxClick"), obj.getString("MaxImpression"), obj.getString("URL"), "", obj.getString("AppId"));
	        	
	        	arrNotifications.add(notification);
	        }
	        
		} catch (Exception e) {
			e.printStackTrace();
			// Null marks failure. A reply with an empty notifications array still returns an empty
			// list.
			arrNotifications = null;
		}
		
		return arrNotifications;
	}
	
	/**
	 * Reports one click to the server; the reply body is only logged.
	 */
	public static void userJustClickTryNowWithNotificationId(String notificationID) {
		String url = "http://notify.example/notifications/handle_click.php?udid=" + Global.udid + "&appid=" + Global.packageName +
				"&id=" + notificationID;
		
		final HttpClient httpClient = new DefaultHttpClient();
		url = url.replaceAll(" ", "%20");
		final HttpGet httpGet = new HttpGet(url);
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			InputStream is = httpResponse.getEntity().getContent();			
	        BufferedInputStream bis = new BufferedInputStream(is);
	        ByteArrayBuffer baf = new ByteArrayBuffer(20);

	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        
	        String textResult = new String(baf.toByteArray());
	        Log.i("Server response", textResult);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the dialog but does not show it; the caller does that. The negative button only
	 * dismisses it.
	 */
	public static AlertDialog createDialog(final Context context, final Notification notification) {
		final String url = notification.getkNotification_URL();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(notification.getkNotification_Title());
		builder.setMessage(notification.getkNotification_Description());		
		builder.setNegativeButton(notification.getkNotification_CancelText(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(notification.getkNotification_TryNowText(), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				try {
					SharedPreferences preferences = Utils.getSharedPreferences(context);
					SharedPreferences.Editor editor = Utils.getEditor(context);
					
					// Click counts are kept in shared preferences under the notification id and
					// start at 0. On a third click, for example, 2 is read and 3 is saved. commit
					// writes before the URL is opened.
					int numClick = preferences.getInt(notification.getkNotification_ID(), 0);					
					numClick++;
					editor.putInt(notification.getkNotification_ID(), numClick);
					editor.commit();
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
			    	intent.setData(Uri.parse(url));
			    	// If no activity can open the URL, the exception is caught below. In that case
			    	// the counter is already saved but no click report is sent.
			    	context.startActivity(intent);
			    	
			    	// The report runs in an AsyncTask because this handler runs on the UI thread,
			    	// where the blocking request must not run.
			    	new handleUserClickTask().execute(notification.getkNotification_ID());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		return builder.create();
	}
	
	private static class handleUserClickTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			// Only the first argument is used, so execute must be given at least one id.
			String notificationID = arg0[0];
			userJustClickTryNowWithNotificationId(notificationID);
			
			return null;
		}
		
	}
}
