// Stand-in for the Dropbox Sync SDK's general exception, DbxException, with its "account not linked"
// subclass DbxException.Unauthorized.
package com.dropbox.sync.android;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }

    public static class Unauthorized extends DbxException {
        public Unauthorized(String message) {
            super(message);
        }
    }
}
