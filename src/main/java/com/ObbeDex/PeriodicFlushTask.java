/*
 * Flushes the host's log writer on a repeating timer, posting host.flushTask back to the handler
 * every flushIntervalMs.
 */
package com.ObbeDex;

import java.io.IOException;

class PeriodicFlushTask implements Runnable {

    final MapFragment2 host;

    PeriodicFlushTask(MapFragment2 fragment) {
        host = fragment;
    }

    @Override
    public void run() {
        try {
            // Rescheduling comes before the flush, so an IOException from flush does not end the
            // cycle.
            host.handler.postDelayed(host.flushTask, host.flushIntervalMs);
            host.logWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
