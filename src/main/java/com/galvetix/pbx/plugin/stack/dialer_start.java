/*
 * Stub management command: pluginMain reads none of its arguments and changes nothing.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.management.ManagementThread;

/**
 * Always returns 'failed'.
 */
public class dialer_start extends ManagementThread {
  public String pluginMain(String[] args) throws Exception {
    return "failed";
  }
}
