// Stand-in for the merchant SDK's card-reader library: the PIN+ cable reader's wake-up.
package com.fenvevo.readerlib.pinplus.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The PIN+ cable reader takes its power from the audio output: a burst of full-scale square wave
 * on the jack wakes it up.
 */
public final class PinPlusUtils {

    private static final int SAMPLE_RATE = 44100;
    private static final int WAKE_MS = 200;
    private static final int HALF_PERIOD_SAMPLES = 22;

    private PinPlusUtils() {
    }

    /** Plays the burst to its end; whether it was played. */
    public static boolean wakePinPlusAudio() {
        short[] burst = new short[SAMPLE_RATE * WAKE_MS / 1000];
        for (int i = 0; i < burst.length; i++) {
            burst[i] = (i / HALF_PERIOD_SAMPLES) % 2 == 0 ? Short.MAX_VALUE : Short.MIN_VALUE;
        }
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, burst.length * 2, AudioTrack.MODE_STATIC);
            if (track.write(burst, 0, burst.length) != burst.length) {
                return false;
            }
            track.play();
            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                return false;
            }
            Thread.sleep(WAKE_MS);
            return true;
        } catch (RuntimeException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }
}
