package com.synerex.delegate;

/**
 * Callback of a popup that starts play with its chosen arguments.
 */
public interface IChessPlay {

	/**
	 * The params come in the order the popup defines, and the receiver casts them.
	 */
	public void onClickPlay(Object... params);
}
