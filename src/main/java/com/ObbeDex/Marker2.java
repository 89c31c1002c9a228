/*
 * Declares no methods or constants, so implementing it adds no behavior.
 */
package com.ObbeDex;

public interface Marker2 {
}
