package com.synerex.delegate;

/**
 * Callbacks of a screen to its host: go back, or play/open with the screen's own arguments.
 */
public interface IChessHeader {

	public void onClickBack();

	/**
	 * The args depend on the screen, so the host must know each screen's order and types.
	 */
	public void onClickPlay(Object... args);
}
