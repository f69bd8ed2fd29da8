package com.braveren.coloringlib;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The library's own short sounds, made as tones so that they need no sound files.
 */
public class Sound {

    public enum SoundType {
        CLICK(ToneGenerator.TONE_PROP_BEEP), FILL(ToneGenerator.TONE_PROP_ACK);

        private final int tone;

        SoundType(int tone) {
            this.tone = tone;
        }
    }

    private static ToneGenerator toneGenerator;

    public static void playSound(SoundType soundType) {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
        toneGenerator.startTone(soundType.tone, 100);
    }
}
