/*
 * Handler contract for call_exec: it receives the text after the command word and returns the
 * reply.
 */
package com.galvetix.pbx.plugin.stack;

public interface ExecInterface {
    public String exec(String param);
}
