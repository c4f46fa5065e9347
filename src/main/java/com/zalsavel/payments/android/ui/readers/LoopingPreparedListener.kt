/*
 * Starts a MediaPlayer, set to loop, as soon as it finishes preparing.
 */
package com.zalsavel.payments.android.ui.readers

import android.media.MediaPlayer

internal object LoopingPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer) {
        player.isLooping = true
        player.start()
    }
}
