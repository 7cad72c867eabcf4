package com.synerex.delegate;

import com.synerex.data.Player;

/**
 * Callbacks of the in-match chat popup.
 */
public interface ChatDelegate {

	public void onClickButtonSend(String message);

	/**
	 * This passes the Player chosen in the popup's list of match participants.
	 */
	public void onClickPlayerList(Player player);

	public void onClickButtonFullScreen();
}
