/*
 * Empty type; the shown code passes it only as null.
 */
package com.ObbeDex;

class WebViewPlaceholder {
}
