/*
 * Overrides run rather than pluginMain: receives one packet, answers it with "test1", then closes,
 * handing close any exception raised.
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.sip.management.ManagementThread;

public class test1 extends ManagementThread 
{
	public void run()
	{
		Exception error = null;
		try
		{ 
			com.galvetix.net.sip.SIPpacket param = receive(); 
			sendResponseSession(param, null, "test1"); 
		}
		catch (Exception e)
		{
			error = e;
		}
		close(error);
	}
}
