// Stand-in for the Dropbox Sync SDK's path, DbxPath: an absolute path below the root "/". A path it
// cannot take throws DbxPath.InvalidPathException (unchecked).
package com.dropbox.sync.android;

public class DbxPath {
    public static class InvalidPathException extends IllegalArgumentException {
        public InvalidPathException(String message) {
            super(message);
        }
    }

    /** The root folder. */
    public static final DbxPath ROOT = new DbxPath("/");

    final String path;

    public DbxPath(String path) {
        if (!path.startsWith("/") || path.contains("/../") || path.endsWith("/.."))
            throw new InvalidPathException("invalid path: " + path);
        this.path = path;
    }

    public DbxPath(DbxPath parent, String name) {
        this(parent.path.endsWith("/") ? parent.path + name : parent.path + "/" + name);
    }

    @Override
    public String toString() {
        return path;
    }
}
