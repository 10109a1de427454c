package com.galvetix.pbxadmin;

import static com.galvetix.pbxadmin.AdminUserScreensTest.sst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		tenantUser("acme", "401", "");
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
		assertTrue(p.body.contains("var shown = \" pbxmenu sipservermenu system maintenance \""));
		// the tenant typed in: its administrator and its user, each first with the menu of its kind (the
		// pages they land on draw none; a user's items answer 404 to a tenant administrator)
		p = loginIntoFrame("acme", "300", "pw300", "pbxadmin.web.PbxUserList");
		assertTrue(p.body.contains("var shown = \" tenantmenu \""));
		p = loginIntoFrame("acme", "301", "pw301", "pbxadmin.web.PbxExtensionCond");
		assertTrue(p.body.contains("var shown = \" usermenu \""));
	}

	@Test
	public void extensionSetAdministratorOnItsFormLogsInAsTheTenantsAdministrator() throws Exception {
		// not yet administrator: its own form has no such field, and its own save neither sets nor clears it
		Browser u = server.new Browser();
		u.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "w1", "tenant", "acme", "userid", "401", "passwd", "pw401");
		Page p = u.get("gate?bean=pbxadmin.web.PbxExtensionEdit&_wn=w1&etype=user&user=401");
		assertTrue(p.body, p.body.contains("name=\"email\"") && !p.body.contains("name=\"admin\""));
		p = u.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxExtensionEdit", "_wn", "w1", "operation", "store",
				"etype", "user", "user", "401", "login.password", "********", "login.password2", "********", "admin", "true",
				"sst", sst(p)}, null, null, null);
		assertTrue(p.body, p.body.contains("<div class=\"message\" >Saved.</div>"));
		assertFalse(AdminTestServer.load(server.userFile("401")).containsKey("admin"));
		p = sa.get("gate?bean=pbxadmin.web.PbxExtensionEdit&_wn=w1&_prtenant=acme&etype=user&user=401");
		assertTrue(p.body, p.body.contains("name=\"admin\""));
		p = sa.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxExtensionEdit", "_wn", "w1", "_prtenant", "acme",
				"operation", "store", "etype", "user", "user", "401", "login.password", "********", "login.password2",
				"********", "admin", "true", "sst", sst(p)}, null, null, null);
		assertTrue(p.body, p.body.contains("<div class=\"message\" >Saved.</div>"));
		p = loginIntoFrame("acme", "401", "pw401", "pbxadmin.web.PbxUserList");
		assertTrue(p.body.contains("var shown = \" tenantmenu \""));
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

	/** Adds user extension user to tenant delta from its form; the page's message. */
	static String newExtension(String user) throws Exception {
		Page p = sa.get("gate?bean=pbxadmin.web.PbxExtensionEdit&_wn=w1&_prtenant=delta&operation=new&etype=user");
		p = sa.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxExtensionEdit", "_wn", "w1", "_prtenant", "delta",
				"operation", "new_edit", "etype", "user", "uitype", "", "user", user, "sst", sst(p)}, null, null, null);
		assertEquals(p.toString(), 200, p.code);
		Matcher m = Pattern.compile("<div class=\"message\" >([^<]*)<").matcher(p.body);
		return m.find() ? m.group(1) : "";
	}

	@Test
	public void newTenantsUserLimitIsSetOnItsPageThenAnExtensionIsAdded() throws Exception {
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxTenantList", "_wn", "w1", "operation", "new", "tenant", "delta");
		assertEquals(p.toString(), 302, p.code);
		p = sa.follow(p);
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("<input name=\"maxusers\" value=\"0\""));
		// a new tenant takes no extension until its limit is raised
		assertEquals("The maximum number of extensions of this type has been reached.", newExtension("201"));
		p = sa.post("gate", "bean", "pbxadmin.web.PbxTenantEdit2", "_wn", "w1", "_prtenant", "delta", "tenant", "delta",
				"operation", "update", "sst", sst(p), "desc", "Delta", "maxusers", "2", "maxsessions", "2");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("<input name=\"maxusers\" value=\"2\""));
		assertEquals("2", AdminTestServer.load(server.pbxWork("tenant/delta/tenant.properties")).getProperty("maxusers"));
		assertEquals("Saved.", newExtension("201"));
		assertTrue(server.userFile("201").getPath(), server.userFile("201").getPath().contains("/tenant/delta/users"));
	}

	@Test
	public void tenantReportIsACsvOfEachTenantsLimits() throws Exception {
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxTenantReport", "_wn", "w1", "operation", "csv");
		assertEquals(p.toString(), 200, p.code);
		String[] lines = p.body.split("\r\n");
		assertTrue(p.body, lines[0].startsWith("Tenant, Users, Assigned IDs, Concurrent,"));
		assertEquals(p.body, "acme, 5, 5, 2, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0", lines[1]);
		assertEquals(p.body, "beta, 3, 3, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0", lines[2]);
		// each row and the totals line have a value for each name of the header
		for (int i = 1; !lines[i - 1].startsWith("Totals, "); i++)
			assertEquals(lines[i], lines[0].split(", ").length, lines[i].split(", ").length);
		assertTrue(p.body, lines[lines.length - 2].startsWith("Report generated on ")
				&& lines[lines.length - 2].endsWith(" for -0000-0000-0001"));
		// the last line: CRC-32 of the table
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(p.body.substring(0, p.body.indexOf("\r\nReport generated")).getBytes(StandardCharsets.UTF_8));
		assertEquals(Long.toHexString(crc.getValue()), lines[lines.length - 1]);
	}
}
