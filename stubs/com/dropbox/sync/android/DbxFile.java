// Stand-in for the Dropbox Sync SDK's file, DbxFile: writes go to the account's folder. Its file
// listener, DbxFile.Listener, has no callbacks here, as the app's listener has none of its own.
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class DbxFile {
    public interface Listener {
    }

    final File file;
    final List<Listener> listeners = new ArrayList<>();
    boolean open = true;

    DbxFile(File file) {
        this.file = file;
    }

    /** Replaces the file's contents with those of a local file; with steal the local file is moved. */
    public void writeFromExistingFile(File source, boolean steal) throws IOException {
        if (!open)
            throw new IOException("file closed");
        if (steal)
            Files.move(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else
            Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void close() {
        open = false;
        listeners.clear();
    }
}
