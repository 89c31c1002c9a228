// Stand-in for the Dropbox Sync SDK's general exception (hidden name I).
package com.dropbox.sync.android;

public class I extends Exception {
    public I(String message) {
        super(message);
    }
}
