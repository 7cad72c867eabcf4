/*
 * Callback a list row uses to report a player's answer to a request.
 */
package com.synerex.online.posture;

public interface PosturePlayerListPopupDelegate {
	public void answerPostureRequest(PosturePlayer posturePlayer,int answer);
}
