// Stand-in for the Dropbox Sync SDK's file (hidden name N): writes go to the account's folder.
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class N {
    final File file;
    final List<K> listeners = new ArrayList<>();
    boolean open = true;

    N(File file) {
        this.file = file;
    }

    /** Replaces the file's contents with those of a local file; with steal the local file is moved. */
    public void a(File source, boolean steal) throws IOException {
        if (!open)
            throw new IOException("file closed");
        if (steal)
            Files.move(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else
            Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public void a(K listener) {
        listeners.add(listener);
    }

    public void a() {
        open = false;
        listeners.clear();
    }
}
