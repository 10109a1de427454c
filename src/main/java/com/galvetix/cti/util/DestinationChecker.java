/*
 * Contract for deciding whether a destination may be dialed now: dial returns true when the call
 * is allowed.
 */
package com.galvetix.cti.util;

public interface DestinationChecker {
	public boolean dial(String destination);
}
