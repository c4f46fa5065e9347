/*
 * Starts a MediaPlayer looping as soon as it is prepared, through one shared listener instance.
 */
package com.zalsavel.payments.android.ui.payment

import android.media.MediaPlayer

internal class LoopingVideoStarter : MediaPlayer.OnPreparedListener {

    override fun onPrepared(player: MediaPlayer) {
        player.isLooping = true
        player.start()
    }

    companion object {
        val instance = LoopingVideoStarter()
    }
}
