package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.management.ManagementThread;

/**
 * we don't do any checking here, just create empty class
 */
public class checktalkers5 extends ManagementThread {
}
