/*
 * Exposes a log ID string through its single getter.
 */
package com.galvetix.pbx.plugin.stack;

public interface ThreepccResult {
    public String getLogID();
}
