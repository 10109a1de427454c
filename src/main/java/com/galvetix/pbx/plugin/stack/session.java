package com.galvetix.pbx.plugin.stack;

/**
 * session.
 * usage: sip exec [-addr [uri]] [-t [user]@[domain]] -p session -s [option] [value]
 */
public class session extends com.galvetix.net.sip.ua.management.plugins.session {
}
