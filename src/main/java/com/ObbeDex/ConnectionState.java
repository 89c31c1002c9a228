/*
 * Connection states: closed, connected, in progress, or unknown.
 */
package com.ObbeDex;

enum ConnectionState {
	CLOSE  ,
	CONNECTED  ,
	ONGOING ,
	DONTKNOW,
}
