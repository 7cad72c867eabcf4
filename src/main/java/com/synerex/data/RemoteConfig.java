package com.synerex.data;

/**
 * The application configuration from the app server (or its cached copy), the ad counter and
 * the load state of the configuration.
 */
public class RemoteConfig {

	public static boolean bAds = false;
	public static int optionAds = 0;
	public static String list_ads_source;
	public static String list_ads_id;
	public static String message;
	/**
	 * AdsManager treats an ads_interval below 1 as 1, which shows the banner on every call.
	 */
	public static int ads_interval;
	public static int ads_duration;
	public static String version_application;
	public static int ads_delay;
	public static int price;
	public static String server;
	public static int port;
	public static String updateUrl;
	public static String market;
	public static String interestial_names;
	public static String interestial_ids;
	public static String message_web;

	/** 0 not loaded (or failed), 1 loading, 2 done; polled from another thread. */
	public static volatile int isLoadConfigFinish = 0;

	/**
	 * This is the banner counter of AdsManager.showAds. It runs from 0 to ads_interval - 1, and
	 * the banner is made visible at 0.
	 */
	public static int ads_count = 0;
}
