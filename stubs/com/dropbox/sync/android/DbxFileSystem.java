// Stand-in for the Dropbox Sync SDK's file system, DbxFileSystem: the linked account's folder.
package com.dropbox.sync.android;

import java.io.File;

public class DbxFileSystem {
    final File root;

    DbxFileSystem(File root) {
        this.root = root;
    }

    /** The file system of a linked account. */
    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (account == null)
            throw new DbxException.Unauthorized("no linked account");
        return new DbxFileSystem(account.root);
    }

    File file(DbxPath path) {
        return new File(root, path.path.substring(1));
    }

    /** Whether a file or folder exists at the path. */
    public boolean exists(DbxPath path) throws DbxException {
        return file(path).exists();
    }

    /** Syncs: here the account's folder only has to be there. */
    public void syncNowAndWait() throws DbxException {
        if (!root.isDirectory() && !root.mkdirs())
            throw new DbxException("cannot create " + root);
    }

    /** Opens an existing file. */
    public DbxFile open(DbxPath path) throws DbxException {
        if (!file(path).isFile())
            throw new DbxException("not found: " + path);
        return new DbxFile(file(path));
    }

    /** Creates (or replaces) a file. */
    public DbxFile create(DbxPath path) throws DbxException {
        File f = file(path);
        if (!f.getParentFile().isDirectory() && !f.getParentFile().mkdirs())
            throw new DbxException("cannot create " + f.getParentFile());
        return new DbxFile(f);
    }
}
