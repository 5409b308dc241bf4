package com.jalsalio.utils;

import android.content.Context;

/**
 * Loads and plays short notification sounds.
 */
public class SoundPlayer extends SoundPoolHelper {

	public SoundPlayer(Context context) {
		super(context);
	}

	public void load(int soundResourceId) {
		loadSound(soundResourceId);
	}

	public void play(int soundResourceId) {
		playSound(soundResourceId);
	}
}
