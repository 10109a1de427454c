/*
 * Callback contract for a listener that gets a static setup hook and receives raw text from the
 * PBX. It also publishes mailbox, registration and server-status events.
 */
package com.galvetix.pbxadmin.management.plugin;

public interface PALInfoListener {

    public void initStatic();

    public void recvInfoFromPBX(String text);

    public void publishVm(String mailbox, String naddresses);

    public void publishReg(String aor, String contact, boolean bExpires0);

    public void publishServerStatusEvent(String eventText);
}
