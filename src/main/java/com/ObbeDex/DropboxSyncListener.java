package com.ObbeDex;

import com.dropbox.sync.android.K;

/**
 * Keeps no state and does not store the helper it is given.
 */
class DropboxSyncListener implements K {

	DropboxSyncListener(DropboxHelper dropboxhelper)
	{
	}
}
