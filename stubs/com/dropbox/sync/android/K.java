// Stand-in for the Dropbox Sync SDK's file listener (hidden name K); the app's listener has no
// callbacks of its own.
package com.dropbox.sync.android;

public interface K {
}
