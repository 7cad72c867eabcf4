/*
 * Keeps the ten constructor values, apart from the ninth, as Strings with getters only. MaxClick
 * and MaxImpression are stored as text too, so a caller that compares them as numbers must parse
 * them and deal with text that does not parse.
 */
package com.synerex.data;

/**
 * A promotion notification from the notification server, shown as a dialog.
 */
public class Notification {

	private String kNotification_ID;
	private String kNotification_Description;
	private String kNotification_Title;
	private String kNotification_TryNowText;
	private String kNotification_CancelText;
	private String kNotification_MaxClick;
	private String kNotification_MaxImpression;
	private String kNotification_URL;
	private String kNotification_AppId;

	/**
	 * Every caller passes "" as the ninth argument; it is not kept.
	 */
	public Notification(String id, String description, String title, String tryNowText,
			String cancelText, String maxClick, String maxImpression, String url,
			String extra, String appId) {
		this.kNotification_ID = id;
		this.kNotification_Description = description;
		this.kNotification_Title = title;
		this.kNotification_TryNowText = tryNowText;
		this.kNotification_CancelText = cancelText;
		// Stored exactly as passed, with no parsing or range check here.
		this.kNotification_MaxClick = maxClick;
		this.kNotification_MaxImpression = maxImpression;
		this.kNotification_URL = url;
		this.kNotification_AppId = appId;
	}

	public String getkNotification_ID() {
		return kNotification_ID;
	}

	public String getkNotification_Description() {
		return kNotification_Description;
	}

	public String getkNotification_Title() {
		return kNotification_Title;
	}

	public String getkNotification_TryNowText() {
		return kNotification_TryNowText;
	}

	public String getkNotification_CancelText() {
		return kNotification_CancelText;
	}

	public String getkNotification_MaxClick() {
		return kNotification_MaxClick;
	}

	/**
	 * Reads kNotification_MaxImpression; callers must use this exact method name, which is spelled
	 * differently from the field.
	 */
	public String getkNotifcation_MaxImpression() {
		return kNotification_MaxImpression;
	}

	public String getkNotification_URL() {
		return kNotification_URL;
	}

	public String getkNotification_AppId() {
		return kNotification_AppId;
	}
}
