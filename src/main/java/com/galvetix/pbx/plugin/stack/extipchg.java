package com.galvetix.pbx.plugin.stack;

/**
 * Notify external IP address change.
 * Uses the base implementation unchanged.
 */
public class extipchg extends com.galvetix.net.sip.ua.management.plugins.extipchg {
}
