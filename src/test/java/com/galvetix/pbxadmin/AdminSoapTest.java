package com.galvetix.pbxadmin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbxconsole.control.CoAxImpl;
import com.galvetix.pbxconsole.control.UserImpl_PortType;

/** The SOAP services of the war (Axis, WEB-INF/server-config.wsdd) through the console's client stubs. */
public class AdminSoapTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();

	@BeforeClass
	public static void start() throws Exception {
		server.setting("setting.properties", "com.galvetix.pbx.Setting.CLIENT_IP_REGEX", "127\\.0\\.0\\.1");
		server.start();
	}

	@Test
	public void createUserThenReadItsProperties() throws Exception {
		UserImpl_PortType u = server.userImpl();
		assertTrue(u.createUser("201", "pw201"));
		assertTrue(server.userFile("201").isFile());
		assertArrayEquals(new String[] {"pw201", "pw201"},
				u.getUserProperties("201", new String[] {"password", "login.password"}));
		try {
			u.getUserProperties("202", new String[] {"password"});
			fail("no such user");
		} catch (Exception e) {
			assertTrue(e.toString(), e.toString().contains("Invalid User Name: 202"));
		}
	}

	@Test
	public void palAnswersProductInfoAndPbxState() throws Exception {
		CoAxImpl pal = server.pal();
		String info = pal.getProductInfo();
		assertTrue(info, info.contains("\"license_status\":\"not licensed\""));
		assertFalse(pal.isPbxActive());
	}
}
