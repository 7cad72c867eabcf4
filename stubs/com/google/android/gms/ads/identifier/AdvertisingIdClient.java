// Stand-in for Google Play services' AdvertisingIdClient: the advertising id is a stable UUID derived from the device's ANDROID_ID.
package com.google.android.gms.ads.identifier;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class AdvertisingIdClient {

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new Info(UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString());
	}
}
