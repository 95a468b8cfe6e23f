/*
 * Wraps a SoundPool set up for game sound effects with at most four streams at once. Callers load
 * raw resources to get ids, then play them at the volume last set.
 */
package com.synolix.mythology.quiz.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Short sound effects from res/raw, played through a SoundPool.
 */
public class SoundPlayer {

    private final Context context;
    private final SoundPool soundPool;
    private float volume = 1.0F;

    public SoundPlayer(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    /** Loads a raw resource and returns its sound id for play(). */
    public int loadSound(int rawResId) {
        // SoundPool loads asynchronously, so a play() that comes before loading has finished may
        // be silent.
        return soundPool.load(context, rawResId, 1);
    }

    /** The volume as a percentage: 100.0F plays at full volume. */
    public void setVolume(float percent) {
        // Converts the percentage to SoundPool's 0.0 to 1.0 scale, e.g. 50.0F becomes 0.5F.
        volume = percent / 100.0F;
    }

    public void play(int soundId) {
        // Uses the same volume on left and right, priority 1, loop 0 (play once) and rate 1.0
        // (normal speed).
        soundPool.play(soundId, volume, volume, 1, 0, 1.0F);
    }
}
