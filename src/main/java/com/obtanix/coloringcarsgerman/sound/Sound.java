/*
 * Keeps one SoundPool for the process with the click sound loaded, and plays that sound on
 * request. getInstance creates the instance on its first call and ignores the context on later
 * calls. playSound acts only on SoundType.CLICK and does nothing for any other type.
 */
package com.obtanix.coloringcarsgerman.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.obtanix.coloringcarsgerman.R;

/**
 * Plays the app's short sounds. One instance for the process, made from the first caller's
 * application context.
 */
public class Sound {

    private static Sound instance;
    private final SoundPool soundPool;
    private final int clickSoundId;

    private Sound(Context context) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // SoundPool.load works asynchronously, so a play issued before loading has finished can be
        // silent.
        clickSoundId = soundPool.load(context.getApplicationContext(), R.raw.click, 1);
    }

    public static Sound getInstance(Context context) {
        // Later calls return the first instance, whatever context they pass.
        if (instance == null) {
            instance = new Sound(context);
        }
        return instance;
    }

    public void playSound(SoundType soundType) {
        if (soundType == SoundType.CLICK) {
            // The arguments give equal left and right volume, priority 1, no loop and normal
            // playback rate.
            soundPool.play(clickSoundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
