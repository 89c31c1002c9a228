/*
 * Accepts only names ending in ".csv", matched case-sensitively, when a folder is listed; the
 * constructor argument is not kept.
 */
package com.ObbeDex;

import java.io.File;
import java.io.FilenameFilter;

class CsvFileFilter implements FilenameFilter {
    CsvFileFilter(DropboxUploadThread dropboxUploadThread) {
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name.endsWith(".csv"))
            return true;
        else
            return false;
    }
}
