/*
 * Sets up sound playback for the activity. initAudio sends the volume keys and a new SoundPool to
 * the music stream, saves the current AudioManager mode in savedAudioMode, then switches to
 * in-call mode with the speakerphone on and registers SoundLoadListener, which sets soundLoaded.
 * The constructor must run first, because initAudio reads the activity, logger and time format
 * that the constructor stores.
 */
package com.ObbeDex;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioController {
    public int soundId;

    public AudioManager audioManager;

    public SoundPool soundPool;
    DataLogger logger;


    int savedAudioMode;
    public boolean initialized;
    public boolean soundLoaded;
    private MainActivity activity;
    private SimpleDateFormat timeFormat;

    public void initAudio() {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        savedAudioMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        initialized = true;
        if (logger != null) {
            // The timestamp is hours:minutes:seconds.milliseconds, and it is only built when a
            // logger was given.
            String time = timeFormat.format(new Date(System.currentTimeMillis()));
            logger.writeDebug(time + " Init Audio Done\n");
        }

    }

    public AudioController(MainActivity act, DataLogger dataLogger) {
        activity = act;
        logger = dataLogger;
        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    }
}
