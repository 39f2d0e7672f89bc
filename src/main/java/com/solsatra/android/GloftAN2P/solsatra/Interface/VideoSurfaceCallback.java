package com.solsatra.android.GloftAN2P.solsatra.Interface;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Attaches the logo MediaPlayer to the VideoView's surface once it exists; size changes and
 * destruction are ignored.
 */
final class VideoSurfaceCallback
	implements SurfaceHolder.Callback
{
	final MediaPlayer player;

	VideoSurfaceCallback(MediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Without this, the prepared player would have nowhere to draw the video.
		this.player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
