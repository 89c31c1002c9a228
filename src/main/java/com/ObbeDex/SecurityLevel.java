/*
 * Sets Bluetooth socket security; DONTCARE behaves like SECURE, with an insecure fallback.
 */
package com.ObbeDex;

enum SecurityLevel {
	DONTCARE, SECURE, INSECURE;
}
