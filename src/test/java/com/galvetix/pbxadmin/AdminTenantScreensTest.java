package com.galvetix.pbxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;

/**
 * The admin of a multi-tenant PBX (licence option n): tenant list, the licence usage report, and the
 * login page's login into the frame.
 */
public class AdminTenantScreensTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	static Browser sa;

	@BeforeClass
	public static void start() throws Exception {
		tenant("acme", "maxusers=5\nmaxsessions=2\ntenantid=1\n");
		tenant("beta", "maxusers=3\nmaxsessions=1\ntenantid=2\n");
		tenant("gamma", "maxusers=1\nmaxsessions=1\ntenantid=3\n");
		tenantUser("acme", "300", "admin=true\n");
		tenantUser("acme", "301", "");
		server.start();
		server.license(10, "n");
		sa = server.loginSa();
	}

	/** A tenant as the tenant editor saves it (tenant/<name>/tenant.properties). */
	static void tenant(String name, String props) throws Exception {
		File d = server.pbxWork("tenant/" + name);
		d.mkdirs();
		Files.write(new File(d, "tenant.properties").toPath(), props.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** A user of a tenant with login password "pw" + name. */
	static void tenantUser(String tenant, String name, String props) throws Exception {
		File d = server.pbxWork("tenant/" + tenant + "/users" + com.galvetix.pbx.common.UserManager.USER_NUM + "/" + name);
		d.mkdirs();
		props += "login.password=" + com.galvetix.util.EasyCryptoUtil.enc("pw" + name) + "\n";
		Files.write(new File(d, "user.properties").toPath(), props.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** As the login page logs in (XHR): the answer's target, the frame around the page the bean chose. */
	static Page loginIntoFrame(String tenant, String user, String passwd, String page) throws Exception {
		Browser b = server.new Browser();
		assertTrue(b.get("gate").body.contains("operation=~login"));
		Page p = b.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "w2", "operation", "~login", "tenant", tenant,
				"userid", user, "passwd", passwd);
		assertEquals(p.toString(), 200, p.code);
		String go = (String) ((org.json.simple.JSONObject) org.json.simple.JSONValue.parse(p.body)).get("go");
		assertTrue(p.body, go != null && go.startsWith("bean=pbxadmin.web.PbxFrame&go=" + page + "&"));
		p = b.get("gate?" + go);
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("src=\"gate?bean=" + page + "&amp;_wn=w2\""));
		return p;
	}

	@Test
	public void eachUserLogsInIntoTheFrameThePagesCall() throws Exception {
		Page p = loginIntoFrame("", "sa", com.galvetix.pbx.common.UserInfo.SA_DEFAULT_LOGIN_PASSWORD,
				"pbxadmin.web.PbxInvoker");
		for (String member : new String[] {"_FRAME_PAGE = {", "getAdminFrame :", "setTabMenu :",
				"getContentPageSnapshot :", "enterTenant :", "getWindow :", "w._SIDEMENU_CATEGORIES",
				"function enterExtension()", "function refreshPage()"})
			assertTrue(member, p.body.contains(member));
		// the tenant typed in: its administrator and its user
		loginIntoFrame("acme", "300", "pw300", "pbxadmin.web.PbxUserList");
		loginIntoFrame("acme", "301", "pw301", "pbxadmin.web.PbxExtensionCond");
	}

	@Test
	public void tenantListShowsTenantsAndDeletesOne() throws Exception {
		Page p = sa.get("gate?bean=pbxadmin.web.PbxTenantList&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("_enterTenant('acme')"));
		assertTrue(p.body, p.body.contains("_enterTenant('gamma')"));
		p = sa.post("gate", "bean", "pbxadmin.web.PbxTenantList", "_wn", "w1", "operation", "delete", "tenant", "Gamma");
		assertEquals(p.toString(), 200, p.code);
		assertFalse(server.pbxWork("tenant/gamma").exists());
		assertFalse(p.body, p.body.contains("_enterTenant('gamma')"));
		assertTrue(p.body, p.body.contains("_enterTenant('acme')"));
		// entering a tenant goes to its users
		p = sa.post("gate", "bean", "pbxadmin.web.PbxTenantList", "_wn", "w1", "operation", "login", "tenant", "acme");
		assertEquals(p.toString(), 302, p.code);
		assertTrue(p.location, p.location.contains("bean=pbxadmin.web.PbxUserList"));
	}

	@Test
	public void tenantReportIsACsvOfEachTenantsLimits() throws Exception {
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxTenantReport", "_wn", "w1", "operation", "csv");
		assertEquals(p.toString(), 200, p.code);
		String[] lines = p.body.split("\r\n");
		assertTrue(p.body, lines[0].startsWith("Tenant, Users, Assigned IDs, Concurrent,"));
		assertEquals(p.body, "acme, 5, 5, 2, 0, 0, 1, 1, 1, 1, 1, 1, 0", lines[1]);
		assertEquals(p.body, "beta, 3, 3, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0", lines[2]);
		assertTrue(p.body, lines[lines.length - 2].startsWith("Report generated on ")
				&& lines[lines.length - 2].endsWith(" for -0000-0000-0001"));
		// the last line: CRC-32 of the table
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(p.body.substring(0, p.body.indexOf("\r\nReport generated")).getBytes(StandardCharsets.UTF_8));
		assertEquals(Long.toHexString(crc.getValue()), lines[lines.length - 1]);
	}
}
