/*
 * Carries nine profile values that the constructor takes in one fixed positional order; only
 * getters follow, so nothing in the class changes a value after construction and a changed profile
 * needs a new instance.
 */
package com.synerex.data;

/**
 * The logged-in user's own profile, as the online library reports it.
 */
public class ClientContext {

	private int accountType;
	private String szId;
	private String szFullname;
	private String szNickname;
	private String szGender;
	private String szStatus;
	private String szAvatar;
	private int bStatus;
	private int iScore;

	/**
	 * Six of the arguments are Strings and three are ints, so two swapped arguments of the same
	 * type compile without error and only show up as wrong values.
	 */
	public ClientContext(int accountType, String szId, String szFullname,
			String szNickname, String szGender, String szStatus,
			String szAvatar, int bStatus, int iScore) {
		this.accountType = accountType;
		this.szId = szId;
		this.szFullname = szFullname;
		this.szNickname = szNickname;
		this.szGender = szGender;
		this.szStatus = szStatus;
		this.szAvatar = szAvatar;
		this.bStatus = bStatus;
		this.iScore = iScore;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getSzId() {
		return szId;
	}

	public String getSzFullname() {
		return szFullname;
	}

	public String getSzNickname() {
		return szNickname;
	}

	public String getSzGender() {
		return szGender;
	}

	public String getSzStatus() {
		return szStatus;
	}

	public String getSzAvatar() {
		return szAvatar;
	}

	public int getbStatus() {
		return bStatus;
	}

	public int getiScore() {
		return iScore;
	}
}
