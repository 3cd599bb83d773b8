/*
 * Pauses the shared player when Android broadcasts that audio output is becoming noisy. The
 * companion helpers attach and detach a receiver on a given context, and unregister must get the
 * same instance that was registered.
 */
package com.dralezo.flobber.module.play

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

import com.dralezo.flobber.App
import com.google.android.exoplayer2.Player

/**
 * Reacts to the audio output becoming noisy, e.g. when headphones are unplugged.
 */
class NoisyBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
            val player: Player = App.getPlayerManager().player
            // Clearing play-when-ready pauses instead of stopping, so the current media and
            // position stay loaded and playback can resume.
            player.setPlayWhenReady(false)
        }
    }

    companion object {

        fun register(mContext: Context, mNoisyReceiver: NoisyBroadcastReceiver) {
            mContext.registerReceiver(mNoisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        }

        fun unregister(mContext: Context, mNoisyReceiver: NoisyBroadcastReceiver) {
            mContext.unregisterReceiver(mNoisyReceiver)
        }
    }
}
