/*
 * Callback for media events, given an event number, session id and invite handler.
 */
package com.galvetix.pbx.plugin.mediaex;

import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;

public interface MediaEventListener
{
    void event(int eno, String sessionId, InviteHandler ih);
}
