/*
 * Bridge object with no methods; its constructor discards the fragment it receives.
 */
package com.ObbeDex;

class JsBridge {
	JsBridge(HelpFragment context) {}
}
