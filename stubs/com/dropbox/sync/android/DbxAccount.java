// Stand-in for the Dropbox Sync SDK's linked account, DbxAccount.
package com.dropbox.sync.android;

import java.io.File;

/** A linked account: the folder its files are written to. */
public class DbxAccount {
    final File root;

    DbxAccount(File root) {
        this.root = root;
    }
}
