/*
 * Drives admin pages of a running test server through a browser session and checks both the
 * returned page and the files the beans write under the PBX work folder. One server is shared by
 * the class and started once with users 201 and 202. Each test licenses it with its own option
 * letters through sa, and the After hook removes the licence again so options never carry over to
 * the next test. Some tests add their own users, files or a second server.
 */
package com.galvetix.pbxadmin.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;
import com.galvetix.pbxadmin.misc.AdminJobs.PbxPeer;

/**
 * Admin beans whose pages are JSPs of the war (rendered by Jasper) or plain answers: menus,
 * inbound plans, options, tenants, routes, software update, IVR designer, pick lists, log download.
 */
public class AdminBeansTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	/**
	 * A fresh folder per test, used as the work folder of a second server.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// Only 201 gets an encrypted login password, so user201 can log in as it; 202 serves as
		// the other user in lists and logs.
		server.addUser("201", "pnumber", "201", "login.password", com.galvetix.util.EasyCryptoUtil.enc("pw1"));
		server.addUser("202", "pnumber", "202");
		server.start();
	}

	@After
	public void unlicense() throws Exception {
		// Runs after every test so the next test's licence starts from none.
		AdminJobs.unlicense(server);
	}

	/**
	 * Licenses for 10 with the given options, then logs in as sa; the options last only until
	 * unlicense runs after the test.
	 */
	static Browser sa(String options) throws Exception {
		server.licenseOptions(10, options);
		return server.loginSa();
	}

	@Test
	public void frameShowsMenusAroundTheRequestedPage() throws Exception {
		Browser b = sa("");
		Page p = b.get("gate?bean=pbxadmin.web.PbxFrame&_wn=w1&go=pbxadmin.web.PbxInvoker");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("\"link\":\"pbxadmin.web.PbxTenantList\""));
		assertTrue(p.body, p.body.contains("src=\"gate?bean=pbxadmin.web.PbxInvoker&amp;_wn=w1\""));
		// Without a go parameter the frame answers 403.
		assertEquals(403, b.get("gate?bean=pbxadmin.web.PbxFrame&_wn=w1").code);
	}

	@Test
	public void conditionalExtensionIsCreatedWithItsPlan() throws Exception {
		Browser b = sa("");
		Page form = b.get("gate?bean=pbxadmin.web.PbxExtensionCond&_wn=w1&operation=new");
		Page p = b.post("gate", AdminJobs.form(form, 0, "user", "301", "plan_id", "day", "desc", "front desk",
				"d_noanswerforward", "201"));
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("Saved.") && p.body.contains("Inbound plans of 301 (conditional)"));
		String user = AdminTestServer.read(server.userFile("301"));
		assertTrue(user, user.contains("pln1_plan_id=day") && user.contains("pln1_d_noanswerforward=201")
				&& user.contains("desc=front desk"));
		// Posts the same new-extension form again for 301 with another plan; it must not save, and
		// the user file must keep no trace of that plan.
		p = b.post("gate", AdminJobs.form(form, 0, "user", "301", "plan_id", "night"));
		assertFalse(p.body, p.body.contains("Saved."));
		assertFalse(AdminTestServer.read(server.userFile("301")).contains("night"));
	}

	@Test
	public void deletingAPlanAboveTheActiveOneKeepsThatPlanActive() throws Exception {
		// 303 has two plans with index 2 on night; deleting day moves night up to pln1, so index
		// must drop from 2 to 1 to keep night active.
		server.addUser("303", "type", "conditional", "index", "2", "pln1_plan_id", "day", "pln2_plan_id", "night");
		Browser b = sa("");
		Page p = b.post("gate", "bean", "pbxadmin.web.PbxExtensionCond", "_wn", "w1", "user", "303", "operation",
				"deleteplan", "plan_id", "day");
		assertEquals(p.toString(), 200, p.code);
		String user = AdminTestServer.read(server.userFile("303"));
		assertTrue(user, user.contains("pln1_plan_id=night") && user.contains("index=1"));
	}

	@Test
	public void optionsStoreWritesSettingsAndRefusesBadValues() throws Exception {
		Browser b = sa("s");
		Page form = b.get("gate?bean=pbxadmin.web.PbxOption&_wn=w1");
		Page p = b.post("gate", AdminJobs.form(form, 0, "operation", "store", "fw.inboundsessioncount", "8",
				"vm.inboundsessioncount", "8", "com.galvetix.pbxadmin.callloglifetime", "45"));
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("Saved."));
		assertEquals("8", AdminTestServer.load(server.pbxWork("setting.properties")).getProperty("fw.inboundsessioncount"));
		assertEquals("45", AdminTestServer.load(server.pbxWork("setting.properties"))
				.getProperty("com.galvetix.pbxadmin.callloglifetime"));
		// A session count of 0 is refused and the stored value stays at the earlier 8.
		p = b.post("gate", AdminJobs.form(form, 0, "operation", "store", "fw.inboundsessioncount", "0",
				"vm.inboundsessioncount", "8"));
		assertFalse(p.body, p.body.contains("Saved."));
		assertEquals("8", AdminTestServer.load(server.pbxWork("setting.properties")).getProperty("fw.inboundsessioncount"));
	}

	@Test
	public void newTenantIsMadeAndThePbxRefreshesIt() throws Exception {
		Browser b = sa("n");
		// Each peer stands in for a PBX process and records the commands the admin sends it.
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx"); PbxPeer ms = new PbxPeer().attach(server, "piVm")) {
			Page p = b.get("gate?bean=pbxadmin.web.PbxTenantList&_wn=w1&tenant=shop1&operation=new");
			// Creating the tenant may answer with a redirect; following it gives the page to
			// check.
			if (p.code == 302) p = b.follow(p);
			assertEquals(p.toString(), 200, p.code);
			assertTrue(server.pbxWork("tenant/shop1/tenant.properties").isFile());
			// The PBX peer gets refresh_tenant and the voicemail peer refresh_tenant_ms, each with
			// the tenant name as its argument.
			String[] r = pbx.next();
			assertEquals("refresh_tenant shop1", r[0] + " " + r[1]);
			r = ms.next();
			assertEquals("refresh_tenant_ms shop1", r[0] + " " + r[1]);
		}
	}

	@Test
	public void routeIsCreatedThenUpdated() throws Exception {
		Browser b = sa("");
		Page p = b.post("gate", "bean", "pbxadmin.web.PbxRouteEdit", "_wn", "w1", "operation", "new", "name", "itsp1");
		assertEquals(p.toString(), 200, p.code);
		File route = server.pbxWork("route/settings/itsp1.properties");
		assertTrue(route.getPath(), route.isFile());
		// The form comes from the page the new post returned, so the route's own hidden fields go
		// along with desc and registrar.
		p = b.post("gate", AdminJobs.form(p, 0, "desc", "main line", "registrar", "127.0.0.1:5080"));
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("Saved."));
		assertEquals("main line", AdminTestServer.load(route).getProperty("desc"));
		assertEquals("127.0.0.1:5080", AdminTestServer.load(route).getProperty("registrar"));
	}

	@Test
	public void updateRefusesAFileThatIsNoUpdate() throws Exception {
		Browser b = sa("");
		Page p = b.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxUpdate", "_wn", "w1"}, "updatejar", "update.war",
				"not a war".getBytes(StandardCharsets.UTF_8));
		// A bad upload still answers 200; the refusal shows only in the page text.
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("The update was not installed."));
		// what a completed update sets (<app>.process.status) until the restart
		assertFalse(System.getProperties().containsValue("software.updated"));
	}

	@Test
	public void ivrDesignerAddsListsReadsAndDeletesFlows() throws Exception {
		Browser b = sa("j");
		String ivr = "gate?bean=pbxadmin.brivrserver.PbxIvrDesigner&action=";
		assertEquals("OK\n", b.get(ivr + "AddFlowData&data=welcome").body);
		// Adding the same flow name twice gives an error text rather than a second flow.
		assertEquals("Error: Flow already exists.\n", b.get(ivr + "AddFlowData&data=welcome").body);
		assertEquals("welcome", b.get(ivr + "GetFlowDataNameList").body);
		String flows = b.get(ivr + "GetFlowData&data=welcome").body;
		assertTrue(flows, flows.contains("\"welcome\""));
		// A successful delete answers with an empty body.
		assertEquals("", b.get(ivr + "DeleteFlowData&data=welcome").body);
	}

	/** An export of the IVR designer: one module template whose icon is key.png, and that icon. */
	static byte[] ivrExport(String icon) throws Exception {
		// The zip holds the module template, whose iconFile names key.png, and that icon under
		// images/ with the given text as its content.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("@ivr_module_template.txt"));
			z.write(("{\"categoryList\":[{\"name\":\"Shop\",\"moduleList\":[{\"type\":\"Greet\",\"value\":\"\","
					+ "\"desc\":\"\",\"color\":0,\"exeType\":1,\"iconFile\":\"key.png\",\"params\":[],\"jumps\":[]}]}]}")
					.getBytes(StandardCharsets.UTF_8));
			z.putNextEntry(new ZipEntry("images/key.png"));
			z.write(icon.getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	@Test
	public void ivrDesignerImportNotifiesTheIconUnderItsSuffixedName() throws Exception {
		File icons = server.pbxWork("etc/ivr/images");
		icons.mkdirs();
		// A key.png already exists, so the import must keep it and write the new icon as
		// key_1.png.
		Files.write(new File(icons, "key.png").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		Browser b = sa("j");
		Page p = b.multipart("gate", new String[] {"bean", "pbxadmin.brivrserver.PbxIvrDesigner", "action",
				"UploadImportFile", "Type", "2"}, "uploadfile", "export.bivr", ivrExport("new"));
		assertEquals(p.toString(), "OK\n", p.body);
		assertEquals("new", AdminTestServer.read(new File(icons, "key_1.png")));
		String updates = AdminTestServer.read(server.pbxWork("logs/mirror/source/updates.log"));
		// The update log records the new icon by its path below etc, with the _1 suffix.
		assertTrue(updates, updates.contains(" u-fs,-,ivr/images/key_1.png\n"));
	}

	@Test
	public void ivrDesignerImportSuffixesTheIconInAWorkFolderWithADot() throws Exception {
		// The work folder name contains a dot; the import must still name the copy key_1.png in
		// the images folder.
		AdminTestServer dotted = new AdminTestServer(tmp.newFolder("site.2"));
		File icons = dotted.pbxWork("etc/ivr/images");
		icons.mkdirs();
		Files.write(new File(icons, "key.png").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		dotted.start();
		try {
			dotted.license(10, "j");
			Page p = dotted.loginSa().multipart("gate", new String[] {"bean", "pbxadmin.brivrserver.PbxIvrDesigner",
					"action", "UploadImportFile", "Type", "2"}, "uploadfile", "export.bivr", ivrExport("new"));
			assertEquals(p.toString(), "OK\n", p.body);
			assertEquals("new", AdminTestServer.read(new File(icons, "key_1.png")));
		} finally {
			// Stopping in finally shuts the second server down even when an assertion fails.
			dotted.stop();
		}
	}

	@Test
	public void loadListsTheUsersAsJson() throws Exception {
		Browser b = sa("");
		Page p = b.get("gate?bean=pbxadmin.web.PbxLoad&_wn=w1&format=json&type=user");
		assertEquals(p.toString(), 200, p.code);
		// Users come in the order 201 then 202, in exactly this JSON layout.
		assertEquals("[{\"name\":\"201\",\"id\":\"201\"},\n{\"name\":\"202\",\"id\":\"202\"}\n]", p.body);
	}

	static Browser user201() throws Exception {
		server.licenseOptions(10, "");
		Browser b = server.new Browser();
		// A good login answers with a 302 redirect; the session then belongs to window u1.
		assertEquals(302, b.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "u1", "userid", "201", "passwd", "pw1").code);
		return b;
	}

	@Test
	public void loadGivesAUserNoUserList() throws Exception {
		Page p = user201().get("gate?bean=pbxadmin.web.PbxLoad&_wn=u1&format=json&type=user");
		assertFalse(p.body, p.body.contains("{\"name\":\"202\""));
	}

	@Test
	public void getLogDownloadsTheDaysCallLog() throws Exception {
		// The log folder is read by reflection through the server's class loader, where the admin
		// classes live.
		String logs = (String) server.loader().loadClass("com.galvetix.pbxadmin.PbxAdminBase").getMethod("getPbxLogDir")
				.invoke(null);
		File log = new File(logs, "call/20261201.call");
		log.getParentFile().mkdirs();
		// One call record; the test expects its third field 1 to come out as caller and 12000 as
		// the duration 00:00:12.
		Files.write(log.toPath(), "201,202,1,202,202,t1,1796119200000,12000\n".getBytes(StandardCharsets.UTF_8));
		Browser b = sa("");
		Page p = b.get("gate?bean=pbxadmin.web.PbxGetLog&_wn=w1&yyyy=2026&mm=12&dd=01");
		assertEquals(p.toString(), 200, p.code);
		// Only the date part of the start time is checked, as the time of day depends on the time
		// zone.
		assertTrue(p.body, p.body.startsWith("201,202,caller,202,202,2026-12-01 ") && p.body.endsWith(",00:00:12\n"));
		// A day with no log file gives an empty body.
		assertEquals("", b.get("gate?bean=pbxadmin.web.PbxGetLog&_wn=w1&yyyy=2026&mm=12&dd=02").body);
	}

	@Test
	public void getLogGivesAUserItsOwnLogOnly() throws Exception {
		for (String u : new String[] {"201", "202"}) {
			// Each user gets a log in its own call folder beside its user file, whose line starts
			// with that user's name.
			File log = new File(server.userFile(u).getParentFile(), "call/20261203.call");
			log.getParentFile().mkdirs();
			Files.write(log.toPath(), (u + ",,1,201,202,t1,1796119200000,12000\n").getBytes(StandardCharsets.UTF_8));
		}
		Browser b = user201();
		// With no user parameter, with its own number and with another user's number, 201 must
		// always get its own line back.
		for (String q : new String[] {"", "&user=201", "&user=202"}) {
			Page p = b.get("gate?bean=pbxadmin.web.PbxGetLog&_wn=u1&yyyy=2026&mm=12&dd=03" + q);
			assertTrue(q + ": " + p.body, p.body.startsWith("201,,caller,"));
		}
	}
}
