/*
 * Wraps one MediaPlayer made from a raw resource. startPlayingOnceComplete starts it and frees it
 * when playback completes, so each instance plays its sound at most once.
 */
package com.ixtevex.crack.my.screen;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound once and releases its player when playback completes.
 */
public class Mediacontroller
{
    private MediaPlayer mediaPlayer;

    public Mediacontroller(Context context, int rawResId)
    {
        // MediaPlayer.create returns a prepared player, so start() can follow without a separate
        // prepare call.
        mediaPlayer = MediaPlayer.create(context, rawResId);
    }

    public void startPlayingOnceComplete()
    {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
