/*
 * Contract for route commands: one text parameter in, one text result out.
 */
package com.galvetix.pbx.plugin.stack;

public interface DialPluginInterface {
    public String exec(String param);
}
