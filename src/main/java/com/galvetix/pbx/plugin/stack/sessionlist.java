package com.galvetix.pbx.plugin.stack;

/**
 * session list.
 * usage: sip exec [-addr [uri]] [-t [user]@[domain]] -p sessionlist -s [option] [value]
 */
public class sessionlist extends com.galvetix.net.sip.ua.management.plugins.sessionlist {
}
