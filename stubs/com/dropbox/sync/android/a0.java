// Stand-in for the Dropbox Sync SDK's path (hidden name a0): an absolute path below the root "/".
package com.dropbox.sync.android;

public class a0 {
    /** The root folder. */
    public static final a0 e = new a0("/");

    final String path;

    public a0(String path) {
        if (!path.startsWith("/") || path.contains("/../") || path.endsWith("/.."))
            throw new Z("invalid path: " + path);
        this.path = path;
    }

    public a0(a0 parent, String name) {
        this(parent.path.endsWith("/") ? parent.path + name : parent.path + "/" + name);
    }

    @Override
    public String toString() {
        return path;
    }
}
