package com.fenvovo.obvaren.ipmediamobile.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the audio-becoming-noisy broadcast. It compares the action but does nothing with
 * the result.
 */
public class PlaySoundIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context ctx, Intent intent) 
	{
		// The noisy audio broadcast is checked but no action is taken
		intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	}
}
