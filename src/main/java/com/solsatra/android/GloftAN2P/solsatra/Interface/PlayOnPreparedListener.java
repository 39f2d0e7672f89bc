package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.media.MediaPlayer;

/**
 * Starts playback as soon as the player reports it is prepared.
 */
final class PlayOnPreparedListener
	implements MediaPlayer.OnPreparedListener
{
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mp.start();
	}
}
