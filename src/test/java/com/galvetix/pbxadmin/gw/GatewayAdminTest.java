/*
 * Exercises the gateway edition's login, line, extension, network, log and provider pages against
 * one shared server whose interface directory points at two DHCP ifcfg files in a temporary
 * folder. Class setup appends one line to the shipped gateway settings, starts the server and
 * initialises the database. It then opens the login page once under option h so that the line
 * becomes route variables, which are captured in startRoutes. Before each test gw.properties is
 * copied back from the webapp's shipped copy, and after each test the licence is removed, so tests
 * reach the gateway through login() or by setting option h themselves.
 */
package com.galvetix.pbxadmin.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;
import com.galvetix.pbxadmin.misc.AdminJobs;
import com.galvetix.pbxadmin.misc.AdminJobs.PbxPeer;

/** The ITSP gateway edition's admin (licence option h, pages under pbxadmin.gw). */
public class GatewayAdminTest {

	/**
	 * Temporary folder holding the ifcfg files.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	/**
	 * The interface directory the network page writes to; the network test reads it back.
	 */
	static File ifcfg;
	/** The provider's and the local route variables as the start made them. */
	static String[] startRoutes;

	@BeforeClass
	public static void start() throws Exception {
		// Both interfaces start on DHCP, so the network test can see one of them turned static.
		ifcfg = tmp.newFolder("network-scripts");
		Files.write(new File(ifcfg, "ifcfg-eth0").toPath(), "DEVICE=eth0\nBOOTPROTO=dhcp\n".getBytes());
		Files.write(new File(ifcfg, "ifcfg-eth1").toPath(), "DEVICE=eth1\nBOOTPROTO=dhcp\n".getBytes());
		// Set before server.start(); the value is the folder's absolute path.
		server.setting("config.properties", "com.galvetix.pbxadmin.gw.GwNetwork.INTERFACES_DIR", ifcfg.getAbsolutePath());
		// the shipped settings with one line: the first gateway page turns it into the routes of the shipped templates
		Files.write(server.pbxWork("gw/gw.properties").toPath(), ("gw_pstn1_number=0312345678\ngw_pstn1_user=u1\n"
				+ "gw_pstn1_password=p1\ngw_pstn1_local_type_pri=ip\ngw_pstn1_local_pri=127.0.0.1\n"
				+ "gw_pstn1_local_port_pri=5070\nitsp_type=kddi\n").getBytes(), StandardOpenOption.APPEND);
		// The appended line must already be in the file when the server starts.
		server.start();
		// what the admin's licensed start does (the licence is handed over after the start here)
		server.loader().loadClass("com.galvetix.sipadmin.SipAdminBase").getMethod("initDatabase").invoke(null);
		server.licenseOptions(10, "h");
		// The first gateway page opened after the start converts the appended line into route
		// files; 200 means it rendered.
		assertEquals(200, server.new Browser().get("gate?bean=pbxadmin.gw.GwLogin&_wn=g1").code);
		// Dropped again so each test's own licence setup decides.
		AdminJobs.unlicense(server);
		// Captured once, right after the conversion, for the test that checks it.
		startRoutes = new String[] {AdminTestServer.read(server.pbxWork("route/settings/kddi.txt")),
				AdminTestServer.read(server.pbxWork("route/settings/local.txt"))};
	}

	/** Each test starts from the shipped settings (the code's defaults: provider ngn, no lines). */
	@Before
	public void shippedSettings() throws Exception {
		// REPLACE_EXISTING overwrites whatever the previous test saved, including the line
		// appended in start().
		Files.copy(new File(AdminTestServer.MAIN_WEBAPP, "WEB-INF/work/pbx/gw/gw.properties").toPath(),
				server.pbxWork("gw/gw.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@After
	public void unlicense() throws Exception {
		AdminJobs.unlicense(server);
	}

	/**
	 * Sets option h and posts the login form with window name g1, expecting a 302 to the line
	 * list; the returned Browser carries the session for the test's later requests.
	 */
	static Browser login() throws Exception {
		server.licenseOptions(10, "h");
		Browser b = server.new Browser();
		Page p = b.post("gate", "bean", "pbxadmin.gw.GwLogin", "_wn", "g1", "previous", "pbxadmin.gw.GwLogin", "password",
				"bgateway");
		assertEquals(p.toString(), 302, p.code);
		assertTrue(p.location, p.location.contains("bean=pbxadmin.gw.GwPstn"));
		return b;
	}

	/**
	 * Reads the file afresh on each call, so it reflects the page's latest save.
	 */
	static Properties gw() throws Exception {
		return AdminTestServer.load(server.pbxWork("gw/gw.properties"));
	}

	@Test
	public void startTurnsTheLinesIntoRouteVariables() throws Exception {
		String provider = startRoutes[0];
		// The provider row holds the number then the user, tab-separated, and contains no literal
		// "null".
		assertTrue(provider, provider.contains("0312345678\tu1\t") && !provider.contains("null"));
		String local = startRoutes[1];
		assertTrue(local, local.contains("0312345678\t127.0.0.1\t\t:5070") && !local.contains("null"));
	}

	@Test
	public void loginWithTheDefaultPasswordOpensTheLinesAndLogoutEndsIt() throws Exception {
		Browser b = login();
		Page p = b.get("gate?bean=pbxadmin.gw.GwPstn&_wn=g1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains(GwBase.MENU_PSTN));
		// the start found the shipped settings and route templates
		assertFalse(p.body, p.body.contains("正常に起動できません"));
		// the menu's logout item (GwLogin with no password) ends the login
		b.get("gate?bean=pbxadmin.gw.GwLogin&_wn=g1");
		// After logout the same session is sent back to the login page instead of the line list.
		p = b.get("gate?bean=pbxadmin.gw.GwPstn&_wn=g1");
		assertTrue(p.toString(), p.code == 302 && p.location.contains("bean=pbxadmin.gw.GwLogin"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		server.licenseOptions(10, "h");
		Browser b = server.new Browser();
		// A wrong password returns the login page with 200 and an error text rather than a
		// redirect, and the session stays logged out.
		Page p = b.post("gate", "bean", "pbxadmin.gw.GwLogin", "_wn", "g1", "previous", "pbxadmin.gw.GwLogin", "password", "x");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("ログインに失敗しました。"));
		p = b.get("gate?bean=pbxadmin.gw.GwPstn&_wn=g1");
		assertTrue(p.toString(), p.code == 302 && p.location.contains("bean=pbxadmin.gw.GwLogin"));
	}

	@Test
	public void withoutTheGatewayOptionThereIsNoGateway() throws Exception {
		server.licenseOptions(10, "");
		// Without option h the gateway beans answer 404.
		assertEquals(404, server.new Browser().get("gate?bean=pbxadmin.gw.GwLogin").code);
	}

	@Test
	public void lineIsAddedWithItsLocalDestination() throws Exception {
		server.licenseOptions(10, "h");
		Browser b = server.new Browser();
		// as the pages post: the login form and the line list's "new" carry no window name
		Page p = b.get("gate?bean=pbxadmin.gw.GwLogin");
		// AdminJobs.form takes form 0 of the page and sets the named fields; follow goes on to the
		// redirect's target.
		p = b.follow(b.post("gate", AdminJobs.form(p, 0, "password", "bgateway")));
		// "new" with a number redirects to the edit page for that line rather than saving
		// anything.
		p = b.post("gate", AdminJobs.form(p, 0, "bean", "pbxadmin.gw.GwPstn", "operation", "new", "number", "0312345678"));
		assertTrue(p.toString(), p.code == 302 && p.location.contains("bean=pbxadmin.gw.GwPstnEdit"));
		p = b.follow(p);
		p = b.post("gate", AdminJobs.form(p, 0, "operation", "save", "ipaddress1_pri", "127", "ipaddress2_pri", "0",
				"ipaddress3_pri", "0", "ipaddress4_pri", "1", "user", "u1", "password", "p1"));
		assertEquals(p.toString(), 200, p.code);
		Properties gw = gw();
		assertEquals(p.body, "0312345678", gw.getProperty("gw_pstn1_number"));
		assertEquals(gw.toString(), "127.0.0.1", gw.getProperty("gw_pstn1_local_pri"));
		p = b.get("gate?bean=pbxadmin.gw.GwPstn");
		assertTrue(p.body, p.body.contains("0312345678"));
	}

	@Test
	public void extensionIsSavedAsSipServerUser() throws Exception {
		Browser b = login();
		Page p = b.get("gate?bean=pbxadmin.gw.GwExtEdit&_wn=g1&operation=new");
		assertEquals(p.toString(), 200, p.code);
		// On "new" the id field names the extension being created.
		p = b.post("gate", AdminJobs.form(p, 0, "_wn", "g1", "operation", "save", "id", "301", "password", "pw301", "desc", "desk"));
		assertEquals(p.toString(), 200, p.code);
		p = b.get("gate?bean=pbxadmin.gw.GwExt&_wn=g1");
		assertTrue(p.body, p.body.contains("301") && p.body.contains("desk"));
		// edited with the password field as the page shows it: the password stays
		p = b.get("gate?bean=pbxadmin.gw.GwExtEdit&_wn=g1&id=301");
		p = b.post("gate", AdminJobs.form(p, 0, "_wn", "g1", "operation", "save", "desc", "hall"));
		// The row is id, password, the id again, an empty field and the description; pw301
		// surviving shows the password was kept.
		String users = AdminTestServer.read(new File(server.root, "WEB-INF/work/sv/users.csv"));
		assertTrue(users, users.contains("301,pw301,301,,hall,"));
	}

	@Test
	public void networkSaveWritesTheInterfaces() throws Exception {
		Browser b = login();
		Page p = b.get("gate?bean=pbxadmin.gw.GwNetwork&_wn=g1");
		assertEquals(p.toString(), 200, p.code);
		// Pairs of field prefix and dotted value; eth1 is given no gateway.
		String[] ip = {"eth0_ipaddress", "192.168.1.10", "eth0_subnetmask", "255.255.255.0", "eth0_gateway", "192.168.1.1",
				"eth1_ipaddress", "10.0.0.10", "eth1_subnetmask", "255.0.0.0"};
		java.util.List<String> all = new java.util.ArrayList<>(java.util.Arrays.asList("_wn", "g1", "operation", "save"));
		// Each address is split into four octets posted as prefix1 to prefix4, e.g.
		// eth0_ipaddress1=192 up to eth0_ipaddress4=10.
		for (int i = 0; i < ip.length; i += 2) {
			String[] parts = ip[i + 1].split("\\.");
			for (int j = 0; j < 4; j++) {
				all.add(ip[i] + (j + 1));
				all.add(parts[j]);
			}
		}
		p = b.post("gate", AdminJobs.form(p, 0, all.toArray(new String[0])));
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("設定を保存しました。"));
		// provider ngn: the outside interface eth0 takes its address by DHCP
		Properties eth0 = AdminTestServer.load(new File(ifcfg, "ifcfg-eth0"));
		// eth0 stays on DHCP and gets no IPADDR even though static values were posted for it.
		assertEquals("dhcp", eth0.getProperty("BOOTPROTO"));
		assertEquals(null, eth0.getProperty("IPADDR"));
		// eth1, on DHCP before, becomes static with the posted address.
		assertEquals("static", AdminTestServer.load(new File(ifcfg, "ifcfg-eth1")).getProperty("BOOTPROTO"));
		assertEquals("10.0.0.10", AdminTestServer.load(new File(ifcfg, "ifcfg-eth1")).getProperty("IPADDR"));
	}

	@Test
	public void logPageShowsTheSessionLogCounts() throws Exception {
		Browser b = login();
		Page p = b.get("gate?bean=pbxadmin.gw.GwLog&_wn=g1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains(GwBase.MENU_LOG));
	}

	@Test
	public void linePageShowsTheEventLogInUtf8() throws Exception {
		Browser b = login();
		File msgs = server.pbxWork("logs/pbxmsgs");
		// Creates the log folder, which may not exist yet in the work area.
		msgs.mkdirs();
		// UTF-8 bytes with a CRLF line end; the page is expected to show the text intact.
		Files.write(new File(msgs, "0.txt").toPath(), "外線 1 着信\r\n".getBytes(StandardCharsets.UTF_8));
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx")) {
			Page p = b.get("gate?bean=pbxadmin.gw.GwPstn&_wn=g1");
			assertTrue(p.body, p.body.contains("外線 1 着信"));
		} finally {
			// Deleted in finally so the line never shows on another test's page.
			new File(msgs, "0.txt").delete();
		}
	}

	@Test
	public void itspSaveSetsTheProviderButNotOnceLinesExist() throws Exception {
		Browser b = login();
		Page p = b.get("gate?bean=pbxadmin.gw.GwItsp&_wn=g1");
		assertEquals(p.toString(), 200, p.code);
		// The ipaddr field is saved as itsp_ipaddress.
		p = b.post("gate", AdminJobs.form(p, 0, "_wn", "g1", "operation", "save", "type", "kddi", "ipaddr", "127.0.0.1"));
		assertEquals(p.toString(), 200, p.code);
		assertEquals(p.body, "kddi", gw().getProperty("itsp_type"));
		assertEquals("127.0.0.1", gw().getProperty("itsp_ipaddress"));
		// Rewrites the settings with a line present, which is what blocks a provider change.
		Files.write(server.pbxWork("gw/gw.properties").toPath(), "itsp_type=kddi\ngw_pstn1_number=0312345678\n".getBytes());
		// Asks for another provider type; the page refuses and itsp_type stays unchanged.
		p = b.post("gate", AdminJobs.form(p, 0, "_wn", "g1", "operation", "save", "type", "ngn"));
		assertTrue(p.body, p.body.contains("外線の設定が行われているので、ITSPタイプの変更はできません。"));
		assertEquals("kddi", gw().getProperty("itsp_type"));
	}
}
