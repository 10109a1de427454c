package com.galvetix.pbxadmin.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbxadmin.AdminTestServer;

/** SOAP service UserSettingsImpl (Axis, WEB-INF/server-config.wsdd): a user's settings read and written. */
public class UserSettingsSoapTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();

	@BeforeClass
	public static void start() throws Exception {
		server.setting("setting.properties", "com.galvetix.pbx.Setting.CLIENT_IP_REGEX", "127\\.0\\.0\\.1");
		server.start();
		assertTrue(server.userImpl().createUser("201", "pw201"));
	}

	/** One RPC call of the service, as an Axis client makes it. */
	static Object call(String operation, Object... args) throws Exception {
		// The operation is qualified by the namespace "UserSettingsImpl", the arguments go by
		// position, and the answer is what Axis deserializes: Boolean for these setters, String
		// for the getters.
		Call c = (Call) new Service().createCall();
		c.setTargetEndpointAddress(new URL(server.url("services/UserSettingsImpl")));
		c.setOperationName(new QName("UserSettingsImpl", operation));
		c.setTimeout(20000);
		return c.invoke(args);
	}

	@Test
	public void descriptionAndPickupGroupAreSetThenRead() throws Exception {
		assertEquals(Boolean.TRUE, call("setUserDescription", "201", "front desk"));
		assertEquals("front desk", call("getUserDescription", "201"));
		// The description is stored under desc, and the pickup group further down under
		// defaultpickup.
		assertEquals("front desk", AdminTestServer.load(server.userFile("201")).getProperty("desc"));
		assertEquals(Boolean.TRUE, call("setCallPickUpGroup", "201", "g1"));
		assertEquals("g1", call("getCallPickUpGroup", "201"));
		assertEquals("g1", AdminTestServer.load(server.userFile("201")).getProperty("defaultpickup"));
	}

	@Test
	public void clientTheAddressSettingRefusesIsRefused() throws Exception {
		// currentprop is the deployed admin's live Properties; the test expects the address check
		// to read it at each call, so no restart is needed.
		java.util.Properties current = (java.util.Properties) AdminJobs.field(server, "com.galvetix.pbxadmin.PbxAdminBase",
				"currentprop");
		String allowed = current.getProperty("com.galvetix.pbx.Setting.CLIENT_IP_REGEX");
		current.setProperty("com.galvetix.pbx.Setting.CLIENT_IP_REGEX", "10\\.0\\.0\\.1");
		try {
			call("getUserPassword", "201");
			fail("a refused address read the password");
		} catch (Exception e) {
			assertTrue(e.toString(), e.toString().contains("Security Violation"));
		} finally {
			current.setProperty("com.galvetix.pbx.Setting.CLIENT_IP_REGEX", allowed);
		}
		// The same call succeeds once the pattern is back, so the refusal came from the pattern.
		assertEquals("pw201", call("getUserPassword", "201"));
	}

	@Test
	public void forwardingDestinationsAreSetThenRead() throws Exception {
		// A comma-separated list is stored and read back as given.
		assertEquals(Boolean.TRUE, call("setForwardingDestinations", "201", "202,0312345678"));
		assertEquals("202,0312345678", call("getForwardingDestinations", "201"));
	}
}
