// Stand-in for the Dropbox Sync SDK's invalid-path exception (hidden name Z, unchecked).
package com.dropbox.sync.android;

public class Z extends IllegalArgumentException {
    public Z(String message) {
        super(message);
    }
}
