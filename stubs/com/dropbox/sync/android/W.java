// Stand-in for the Dropbox Sync SDK's file system (hidden name W): the linked account's folder.
package com.dropbox.sync.android;

import java.io.File;

public class W {
    final File root;

    W(File root) {
        this.root = root;
    }

    /** The file system of a linked account. */
    public static W a(B.Account account) throws H {
        if (account == null)
            throw new H("no linked account");
        return new W(account.root);
    }

    File file(a0 path) {
        return new File(root, path.path.substring(1));
    }

    /** Whether a file or folder exists at the path. */
    public boolean b(a0 path) throws I {
        return file(path).exists();
    }

    /** Syncs: here the account's folder only has to be there. */
    public void c() throws I {
        if (!root.isDirectory() && !root.mkdirs())
            throw new I("cannot create " + root);
    }

    /** Opens an existing file. */
    public N c(a0 path) throws I {
        if (!file(path).isFile())
            throw new I("not found: " + path);
        return new N(file(path));
    }

    /** Creates (or replaces) a file. */
    public N a(a0 path) throws I {
        File f = file(path);
        if (!f.getParentFile().isDirectory() && !f.getParentFile().mkdirs())
            throw new I("cannot create " + f.getParentFile());
        return new N(f);
    }
}
