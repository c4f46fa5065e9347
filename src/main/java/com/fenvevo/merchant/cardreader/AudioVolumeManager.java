/*
 * Keeps the music stream's volume for the audio readers: setMaxVolume saves the user's level the
 * first time it raises the volume, and restoreVolumeSetting puts that level back and forgets it,
 * with -1 marking that nothing is saved.
 */
package com.fenvevo.merchant.cardreader;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music volume, which the audio readers need at its maximum: remembers the user's volume
 * when it is raised and gives it back.
 */
public class AudioVolumeManager {

    private final AudioManager mAudioManager;
    /**
     * -1 means no level is saved; any value of 0 or more is the user's volume from before the
     * first raise.
     */
    private int mUserVolume = -1;

    public AudioVolumeManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isMaxVolume() {
        return getCurrentVolume() == getMaxVolume();
    }

    public void setMaxVolume() {
        // Only the first raise saves a level. Example: the user is at 7 of 15; setMaxVolume twice
        // keeps 7, not the 15 set by the first call.
        if (mUserVolume < 0) {
            mUserVolume = getCurrentVolume();
        }
        // Flag 0 changes the volume without showing the system's volume UI or playing a sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getMaxVolume(), 0);
    }

    /** Back to the volume before setMaxVolume; nothing when it was not raised. */
    public void restoreVolumeSetting() {
        if (mUserVolume >= 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mUserVolume, 0);
            // Reset so that a second restore does nothing and the next setMaxVolume saves a fresh
            // level.
            mUserVolume = -1;
        }
    }
}
