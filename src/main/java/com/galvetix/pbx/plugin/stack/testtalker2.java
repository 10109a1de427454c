/*
 * Inherits all behaviour from ManagementThread and adds nothing of its own.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.management.ManagementThread;

public class testtalker2 extends ManagementThread
{
}
