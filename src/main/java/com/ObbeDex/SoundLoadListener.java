/*
 * Records on the AudioController whether a SoundPool load succeeded: status 0 sets soundLoaded
 * true, and any other status sets it false.
 */
package com.ObbeDex;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final AudioController owner;

    SoundLoadListener(AudioController audioController) {
        owner = audioController;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        owner.soundLoaded = status == 0;
    }
}
