// Stand-in for the Dropbox Sync SDK's "account not linked" exception (hidden name H).
package com.dropbox.sync.android;

public class H extends I {
    public H(String message) {
        super(message);
    }
}
