package com.galvetix.pbxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galvetix.pbxadmin.AdminTestServer.Page;

/** The start of the web admin when a port it needs is taken. */
public class AdminStartErrorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void takenManagementPortIsShownOnTheLoginPage() throws Exception {
		AdminTestServer server = new AdminTestServer(tmp.getRoot());
		int port = AdminTestServer.freePort();
		try (DatagramSocket taken = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"))) {
			server.setting("config.properties", "com.galvetix.sipadmin.SipAdminBase.MANAGE_PORT", String.valueOf(port));
			server.start();
			try {
				assertTrue("the start stopped before its end",
						server.get("com.galvetix.pbxadmin.PbxAdminBase", "taskScheduler") != null);
				Page p = server.new Browser().get("gate");
				assertEquals(p.toString(), 200, p.code);
				assertTrue(p.body, p.body.contains("Port is not ready. (" + port + ")"));
			} finally {
				server.stop();
			}
		}
	}
}
