/*
 * Loads sound resources into a SoundPool on the notification stream and plays them scaled to that
 * stream's current volume. loadSound must come before playSound: a resource id that was never
 * loaded has no entry, reads as 0 from the SparseIntArray, and playSound then does nothing. Both
 * methods ignore ids of 0 or below.
 */
package com.jalsalio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Helper for loading and playing sounds
 */
public class SoundPoolHelper {
    private AudioManager mAudioManager;
// SoundPool stuff
    private SoundPool mSoundPool;
    /**
     * Maps each resource id to the sound id that SoundPool.load returned for it.
     */
    private SparseIntArray mSoundPoolMap;
    private Context context;

    public SoundPoolHelper(Context context) {
        this.context = context;
        // A max of 1 stream means at most one sound from this pool plays at a time.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        mSoundPoolMap = new SparseIntArray();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void loadSound(int soundResourceID) {
        if (soundResourceID > 0) {
            try {
                // Loading the same resource id again replaces its stored sound id with the new
                // one.
                mSoundPoolMap.put(soundResourceID, mSoundPool.load(context, soundResourceID, 1));
            } catch (Resources.NotFoundException e) {
                // Sound is not avaiable, just continue.
            }
        }
    }

    public void playSound(int soundResourceID) {
        if (soundResourceID > 0 && mSoundPoolMap.get(soundResourceID) != 0) {
            final float curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            final float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            // Volume is the stream level as a fraction, e.g. 5 of a maximum 7 gives about 0.71 on
            // both channels; the float types keep this from being integer division, and a muted
            // stream plays at 0.
            final float volume = curVolume / maxVolume;
            final int priority = 1;
            final int noLoop = 0;
            final float normalPlaybackRate = 1f;
            // SoundPool plays by the sound id returned from load(), not by resource id
            mSoundPool.play(mSoundPoolMap.get(soundResourceID), volume, volume, priority, noLoop, normalPlaybackRate);
        }
    }


}
