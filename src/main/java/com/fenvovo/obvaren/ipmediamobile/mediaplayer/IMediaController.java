/*
 * Declares what a playback controller offers: attaching a player and anchor view, showing it with
 * or without a timeout, and reporting its visibility and lock state.
 */
package com.fenvovo.obvaren.ipmediamobile.mediaplayer;

import android.view.View;

public interface IMediaController {
	void SetMediaPlayer(IMediaPlayer player);
	void SetAnchorView(View view);
	void ShowController(int timeout);
	void ShowController();
	boolean IsShowing();
	boolean IsLocked();
	boolean HasAnchorView(View view);
	void setEnabled(boolean enabled);
}
