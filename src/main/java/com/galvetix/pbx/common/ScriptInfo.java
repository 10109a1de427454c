/*
 * Pairs a script Invocable with a last-modified timestamp, both public and mutable.
 */
package com.galvetix.pbx.common;

import javax.script.Invocable;

public class ScriptInfo {
    public Invocable invocable;
    public long lastModified;
}
