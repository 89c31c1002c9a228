/*
 * Dropbox file listener whose constructor ignores its helper argument.
 */
package com.ObbeDex;

import com.dropbox.sync.android.DbxFile;

class DropboxSyncListener implements DbxFile.Listener {

	DropboxSyncListener(DropboxHelper dropboxhelper)
	{
	}
}
