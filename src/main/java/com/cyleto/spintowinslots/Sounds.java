package com.cyleto.spintowinslots;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.cyleto.spintowinslots.model.initialize.Initialize;

/**
 * The one SoundPool of the app. Sample ids come from rawIDToSampleIDMap, which is empty until
 * initSounds has loaded them, so the "try" methods ignore a null id. Effects play only while the
 * sound effects preference is on.
 */
public class Sounds {
    private static Sounds instance;

    private final SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

    private Sounds() {
    }

    public static synchronized Sounds getInstance(Context ctx) {
        if (instance == null) {
            instance = new Sounds();
        }
        return instance;
    }

    public SoundPool getSoundPool() {
        return soundPool;
    }

    /** Plays the sample once. Returns its stream id, or 0 when nothing plays. */
    public int tryPlaySound(Integer sampleId) {
        return play(sampleId, 0);
    }

    /** Plays the sample in a loop until tryStopStream. Returns its stream id, or 0. */
    public int tryRepeatSound(Integer sampleId) {
        return play(sampleId, -1);
    }

    public void tryStopStream(int streamId) {
        soundPool.stop(streamId);
    }

    private int play(Integer sampleId, int loop) {
        if (sampleId == null || !SpinToWinSlots.APP.getAppPreferences()
                .getBoolean(Initialize.PREF_KEY_SOUND_EFFECTS, true)) {
            return 0;
        }
        return soundPool.play(sampleId, 1f, 1f, 1, loop, 1f);
    }
}
