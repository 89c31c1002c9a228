/*
 * Periodic task for a ZipRecorder. Each run schedules the owner's timeout runnable again, closes
 * the current zip and reopens one named from zipCounter, then shows a toast.
 */
package com.ObbeDex;

import android.widget.Toast;

class ZipFlushTask implements Runnable {
    final ZipRecorder owner;

    ZipFlushTask(ZipRecorder owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // reschedule, then close and reopen the zip file
        owner.handler.postDelayed(owner.timeoutRunnable, owner.zipTimeoutMs);
        owner.closeZip();
        // With zipCounter 3 the names are file3.csv and file3.zip; this task does not change the
        // counter.
        owner.openZip("file"+owner.zipCounter+".csv", "file"+owner.zipCounter+".zip");
        Toast.makeText(owner.activity.getApplicationContext(), "flushing ZipFile", Toast.LENGTH_LONG).show();
    }
}
