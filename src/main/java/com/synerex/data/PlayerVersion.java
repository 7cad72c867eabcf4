package com.synerex.data;

/**
 * The app version a player of an online match runs.
 */
public class PlayerVersion {

	/**
	 * These are public fields, read and written directly with no copy.
	 */
	public int iUserId;
	public String version;

	public PlayerVersion(int iUserId, String version) {
		this.iUserId = iUserId;
		this.version = version;
	}
}
