/*
 * Static helpers that make blocking HTTP calls to a chat and config server and turn the replies
 * into app objects or global settings. Each method builds its own client, copies the whole
 * response body byte by byte into a growable buffer, decodes it with the platform default charset
 * and then parses JSON. Errors are caught and printed, so callers see null instead of an
 * exception. getConfigChineseChess saves the raw config body to a file and then hands it to
 * parseConfig, which writes RemoteConfig and Global.keyProduct. Code that reads those fields
 * depends on that call having finished first.
 */
package com.synerex.util;

import android.content.Context;

import com.synerex.data.ConversationObject;
import com.synerex.data.Global;
import com.synerex.data.MessageCenterObject;
import com.synerex.data.RemoteConfig;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterConnectionManager {
	
	/**
	 * Sends the three values as form fields in a POST and returns the reply parsed as one JSON
	 * object. Any network failure, or a body that is not a JSON object, ends in the catch below
	 * and gives null. No timeouts are set here, unlike the message calls below.
	 */
	public static JSONObject registerAccount(String email, String password, String fullname) {
		String url = "http://chat.appserver.example/cyberchess/register_account_chinesechess.php";
		final HttpClient httpClient = new DefaultHttpClient();
		// Only spaces are escaped. Every other character in the URL is left as it is.
		url = url.replaceAll(" ", "%20");
		final HttpPost httpPost = new HttpPost(url);
		
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("fullname", fullname));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);

			InputStream is = httpResponse.getEntity().getContent();			
	        BufferedInputStream bis = new BufferedInputStream(is);
	        // The initial capacity of 20 is only a starting size. The buffer grows as each byte
	        // read from the buffered stream is appended, until read returns -1 at end of stream.
	        ByteArrayBuffer baf = new ByteArrayBuffer(20);

	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        
	        // This uses the platform default charset, so the server's bytes are assumed to match
	        // it.
	        String textResult = new String(baf.toByteArray());
	        return new JSONObject(textResult);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Posts sender_id and expects a JSON array with one entry per conversation partner. Each entry
	 * becomes a MessageCenterObject, kept in server order. If any entry lacks one of the five keys
	 * or has a non-integer friend_id, the whole call returns null rather than a partial list.
	 */
	public static ArrayList<MessageCenterObject> getMessageCenterObjects(int senderId) {
		String url = "http://chat.appserver.example/cyberchess/get_message_center_objects.php";
		url = url.replaceAll(" ", "%20");
		final HttpPost httpPost = new HttpPost(url);
		
		HttpParams httpParams = new BasicHttpParams();
		// Connecting may take up to 3000 ms, and each wait for data up to 5000 ms. When either
		// runs out, the request throws and the method returns null.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);		
		final HttpClient httpClient = new DefaultHttpClient(httpParams);
		
		try {
			// The capacity of 3 is only a sizing hint; just one pair is added.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("sender_id", String.valueOf(senderId)));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpResponse = httpClient.execute(httpPost);

			InputStream is = httpResponse.getEntity().getContent();			
	        BufferedInputStream bis = new BufferedInputStream(is);
	        ByteArrayBuffer baf = new ByteArrayBuffer(20);

	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        
	        String textResult = new String(baf.toByteArray());
	        JSONArray jsonArray = new JSONArray(textResult);
	        ArrayList<MessageCenterObject> arrObj = new ArrayList<MessageCenterObject>();
	        
	        // An empty array from the server gives an empty list, not null. Callers can therefore
	        // tell "nothing to show" apart from a failed call.
	        for (int i=0; i<jsonArray.length(); i++) {
	        	JSONObject jobj = jsonArray.getJSONObject(i);
	        	
	        	MessageCenterObject obj = new MessageCenterObject();
	        	obj.setDate(jobj.getString("time"));
	        	obj.setFriendId(jobj.getInt("friend_id"));
	        	obj.setShortMessage(jobj.getString("text"));
	        	obj.setAvatarId(jobj.getString("friend_avatar"));
	        	obj.setFullName(jobj.getString("friend_name"));
	        	
	        	arrObj.add(obj);
	        }
	        
	        return arrObj;        
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		return null;
	}

	/**
	 * Posts both ids and maps each array entry into a ConversationObject. The usual
	 * null-on-any-error rule applies, and one malformed entry discards the whole result.
	 */
	public static ArrayList<ConversationObject> getConversations(int senderId, int friendId) {
		String url = "http://chat.appserver.example/cyberchess/get_conversation.php";
		url = url.replaceAll(" ", "%20");
		final HttpPost httpPost = new HttpPost(url);
		
		HttpParams httpParams = new BasicHttpParams();
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);		
		final HttpClient httpClient = new DefaultHttpClient(httpParams);
		
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("sender_id", String.valueOf(senderId)));
			nameValuePairs.add(new BasicNameValuePair("friend_id", String.valueOf(friendId)));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpResponse = httpClient.execute(httpPost);

			InputStream is = httpResponse.getEntity().getContent();			
	        BufferedInputStream bis = new BufferedInputStream(is);
	        ByteArrayBuffer baf = new ByteArrayBuffer(20);

	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        
	        String textResult = new String(baf.toByteArray());
	        JSONArray jsonArray = new JSONArray(textResult);
	        ArrayList<ConversationObject> arrObj = new ArrayList<ConversationObject>();

	        // Newest entries end up first
	        for (int i=0; i<jsonArray.length(); i++) {
	        	JSONObject jobj = jsonArray.getJSONObject(i);
	        	

	        	ConversationObject obj = new ConversationObject();
	        	obj.setSenderId(jobj.getInt("user_id"));
	        	obj.setFriendId(jobj.getInt("friend_id"));
	        	obj.setTime(jobj.getString("time"));
	        	obj.setText(jobj.getString("text"));
	        	obj.setDelivered(jobj.getInt("delivered"));
	        	// Inserting at index 0 reverses the server's order. An array [a, b, c] becomes the
	        	// list [c, b, a].
	        	arrObj.add(0, obj);
	        }
	        
	        return arrObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		return null;
	}
	
	/**
	 * Fetches the config with a GET whose query holds the device and app globals, concatenated
	 * without escaping apart from spaces. It returns nothing; its effects are the saved file and
	 * the fields set by parseConfig.
	 */
	public static void getConfigChineseChess(Context mContext) {
		String url = "http://appserver.example/radio/get_chinesechess_config.php?deviceid=" + Global.deviceid +
				"&devicename=" + Global.deviceName +
				"&appid=" + Global.packageName +
				"&appversion=" + Global.versionName;
		
		final HttpClient httpClient = new DefaultHttpClient();
		// For example, a device name containing a space is sent with that space as %20.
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
	        
	        // The file goes to <filesDir>/data/<packageName>/config. It is written before parsing,
	        // so a body that later fails to parse is still saved.
	        String filePathConfig = mContext.getFilesDir().getPath() + "/data/" +
					Global.packageName + "/" + "config";
	        Utils.writeToFile(textResult,filePathConfig);
	        
	        // A JSONException thrown here is caught below. Whatever fields parseConfig set before
	        // the bad key stay changed.
	        parseConfig(textResult);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Applies a config body (JSON) to RemoteConfig and Global.keyProduct, key by key in this order:
	 * a missing key stops it, the keys before it stay applied.
	 */
	static void parseConfig(String textResult) throws JSONException {
	        JSONObject jsonObj = new JSONObject(textResult);
        	// Maps the ads code to two fields. For example, 0 gives off/0, 2 gives on/1 and 3
        	// gives on/2. Any other value, including 1 or a negative number, gives on/0.
        	int bAds = jsonObj.getInt("ads");
        	if( bAds==0 ) {
        		RemoteConfig.bAds = false;
        		RemoteConfig.optionAds = 0;
        	} else if (bAds == 2){
        		RemoteConfig.bAds = true;
        		RemoteConfig.optionAds = 1;
        	} else if (bAds == 3)
        	{
        		RemoteConfig.bAds = true;
				RemoteConfig.optionAds = 2;
			}
			else {
				RemoteConfig.bAds = true;
				RemoteConfig.optionAds = 0;
			}
			
			RemoteConfig.list_ads_source =  jsonObj.getString("ads_order");
			RemoteConfig.list_ads_id = jsonObj.getString("ads_ids");
			RemoteConfig.message = jsonObj.getString("message");
			RemoteConfig.ads_interval = jsonObj.getInt("ads_interval");
			RemoteConfig.ads_duration = jsonObj.getInt("ads_duration");
			
			RemoteConfig.version_application = jsonObj.getString("version");
			RemoteConfig.ads_delay = jsonObj.getInt("ads_delay");
			RemoteConfig.price = jsonObj.getInt("price");
			RemoteConfig.server = jsonObj.getString("server");
			RemoteConfig.port = jsonObj.getInt("port");
			RemoteConfig.updateUrl = jsonObj.getString("updateurl");
			RemoteConfig.market = jsonObj.getString("market");
			RemoteConfig.interestial_names = jsonObj.getString("interestial_names");	
			RemoteConfig.interestial_ids = jsonObj.getString("interestial_ids");
			// message_web is the one optional key here. When it is missing, the value becomes ""
			// and parsing goes on, while every other key above is required.
			try{
				RemoteConfig.message_web = jsonObj.getString("message_web");
			}catch(Exception ex){
				RemoteConfig.message_web = "";
			}		
			// A status of -1 clears the product key to null. Any other status requires cipher_key;
			// if that key is absent, the throw leaves Global.keyProduct at its previous value.
			int nKey = jsonObj.getInt("status");
			if (nKey == -1) {
				Global.keyProduct = null;
			} else {
				Global.keyProduct = jsonObj.getString("cipher_key");
			}
	}
	
	/**
	 * Downloads the key file with a plain URL stream and returns its bytes Base64-encoded as text.
	 * On any error it returns null.
	 */
	public static String getPublicKey(Context context) {
		String publicKey = null;
		
		try {
			URL url = new URL("http://pay.appserver.example/payment/publicKey.der");
		    InputStream inputStream = url.openStream();
		    DataInputStream dataInputStream = new DataInputStream(inputStream);
		    byte[] data = new byte[inputStream.available()];
		    dataInputStream.readFully(data);
		    publicKey = new String(Base64Coder.encode(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return publicKey;
	}
}
