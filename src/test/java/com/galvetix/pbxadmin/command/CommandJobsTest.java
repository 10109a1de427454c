package com.galvetix.pbxadmin.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.AdminTestServer.Page;
import com.galvetix.pbxadmin.misc.AdminJobs;
import com.galvetix.pbxadmin.misc.AdminJobs.PbxPeer;

/**
 * The admin's HTTP entries for scripts (command/* and the plain-text web beans): start/stop,
 * raw management commands, third-party calls, route update, DHCP hook, echo. The PBX is a
 * {@link PbxPeer} at the port the admin believes it runs on, except for the start itself.
 */
public class CommandJobsTest {

	/**
	 * One server serves every test in the class, so anything a test changes on it (licence,
	 * fields, files) carries over unless that test restores it.
	 */
	@ClassRule
	public static AdminTestServer server = new AdminTestServer();

	@BeforeClass
	public static void start() throws Exception {
		// Settings are written before start(); the values are regular expressions, so the dots are
		// escaped.
		server.pbxSettings();
		server.setting("setting.properties", "com.galvetix.pbx.Setting.CLIENT_IP_REGEX", "127\\.0\\.0\\.1",
				"pbxadmin.3pcc.remote.ip", "127\\.0\\.0\\.1");
		server.start();
	}

	@After
	public void unlicense() throws Exception {
		// Runs after every test, so a licence set by one test never reaches the next.
		AdminJobs.unlicense(server);
	}

	@Test
	public void actionStartRunsThePbxInProcessThenStopEndsIt() throws Exception {
		// A licence of 10 with no option letters. This test starts the PBX in-process itself
		// rather than standing it in with a PbxPeer.
		server.licenseOptions(10, "");
		Page p = server.new Browser().get("gate?bean=pbxadmin.command.PbxAction&action=start");
		assertEquals(p.toString(), "OK\n", p.body);
		// With the in-process PBX running and no calls, getrooms with "- count" answers 0; the "+"
		// in the query is the URL-encoded space.
		p = server.new Browser().get("gate?bean=pbxadmin.command.PbxCommand&cmd=getrooms&param=-+count");
		assertEquals(p.toString(), "0\n", p.body);
		p = server.new Browser().get("gate?bean=pbxadmin.command.PbxAction&action=stop");
		assertEquals(p.toString(), "OK\n", p.body);
		// The stop is checked by reflection through the server's own class loader, where the
		// admin's classes live; isServiceActive is static, hence invoke(null).
		assertEquals(Boolean.FALSE, server.loader().loadClass("com.galvetix.pbxadmin.PbxAdminBase")
				.getMethod("isServiceActive").invoke(null));
		// An action the bean doesn't know is answered with an error line naming it, not with an
		// HTTP error code.
		p = server.new Browser().get("gate?bean=pbxadmin.command.PbxAction&action=dance");
		assertEquals(p.toString(), "Error: Unknown Action. :dance\n", p.body);
	}

	@Test
	public void rawCommandGoesToTheTargetAndAnswersItsReply() throws Exception {
		// Two peers are attached, under piPbx and piVm; the target value "ms" is expected to reach
		// the second one.
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx"); PbxPeer ms = new PbxPeer().attach(server, "piVm")) {
			pbx.answer = "2";
			Page p = server.new Browser().post("gate", "bean", "pbxadmin.web.PbxCommand", "cmd", "getrooms", "param", "- count");
			assertEquals(p.toString(), "2\n", p.body);
			// The peer records each command as {command, parameter, body}; with no text posted,
			// the body element is empty.
			assertArrayEquals(new String[] {"getrooms", "- count", ""}, pbx.next());
			ms.answer = "ok ms";
			// The same command under the command package with a target: text goes as the body and
			// the parameter stays empty.
			p = server.new Browser().post("gate", "bean", "pbxadmin.command.PbxCommand", "cmd", "ms.info", "target", "ms",
					"text", "a body");
			assertEquals(p.toString(), "ok ms\n", p.body);
			assertArrayEquals(new String[] {"ms.info", "", "a body"}, ms.next());
			// A target name with no mapping is answered with 404 rather than an error body.
			p = server.new Browser().post("gate", "bean", "pbxadmin.command.PbxCommand", "cmd", "x", "target", "nowhere");
			assertEquals(p.toString(), 404, p.code);
		}
	}

	@Test
	public void thirdPartyCallWaitsForThePbxResponse() throws Exception {
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx")) {
			pbx.answer = "succeeded:room7";
			// A one-element array lets the lambda hand the received command back to the test
			// thread.
			String[][] sent = new String[1][];
			Thread answer = new Thread(() -> {
				try {
					String[] r = sent[0] = pbx.next();
					// The second space-separated token of the parameter is the id the admin
					// generated. The post on the test thread only returns once threepccresponse
					// with that id arrives, so the reply has to be sent from this second thread.
					String id = r[1].split(" ")[1];
					AdminJobs.toAdmin(server, "threepccresponse", "succeeded:" + id, null);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			answer.start();
			Page p = server.new Browser().post("gate", "bean", "pbxadmin.web.Pbx3PCC", "user", "201", "from", "201",
					"to", "0312345678,202", "type", "3", "time-talk", "30");
			// A bounded wait, so a stuck answer thread cannot hang the test.
			answer.join(10000);
			// The page body is the peer's own answer, not the "succeeded:<id>" that was handed to
			// the admin.
			assertEquals(p.toString(), "succeeded:room7\n", p.body);
			assertEquals("threepcc3", sent[0][0]);
			// Type 3 yields threepcc3. The parameter holds the id, the talk time 30 and three
			// comma lists built from user 201, from 201 and the two numbers in "to".
			assertTrue(sent[0][1], sent[0][1].matches("- \\d+ 30 201,0312345678,201 201,201,0312345678 201,201,202"));
		}
	}

	@Test
	public void routeUpdateSendsCallExec() throws Exception {
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx")) {
			pbx.answer = "Error:no routes";
			// Unlike the command beans, this page's body has no trailing newline.
			Page p = server.new Browser().get("gate?bean=pbxadmin.web.PbxExecRouteUpdate");
			// the PBX's answer passed on
			assertEquals(p.toString(), "Error:no routes", p.body);
			assertArrayEquals(new String[] {"call_exec", "route_update", ""}, pbx.next());
		}
	}

	@Test
	public void arsVariableIsSetInTheMatchingValuesAndTheirRoutesReloaded() throws Exception {
		// a template route whose rule takes the port from its values' first variable (&v1, column 7)
		Files.write(server.pbxWork("route/settings/trunks.properties").toPath(), ("name=trunks\nmode=template\n"
				+ "rule_out0.priority=10\nrule_out0.matchto=^sip:0(\\\\d+)@\nrule_out0.deployto=sip:$1@127.0.0.1:&v1\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		// Tab-separated value rows: the first row is empty, the others put a line name in column 3
		// and a port in column 7 (counting from 1), the columns that selectindex and setindex
		// refer to.
		Files.write(server.pbxWork("route/settings/trunks.txt").toPath(),
				"1\t\t\t\t\t\t\n1\t\tline1\t\t\t\t16090\n1\t\tline2\t\t\t\t16091".getBytes(StandardCharsets.UTF_8));
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx")) {
			// Selects the rows whose column 3 matches line2 and sets their column 7 to 16092;
			// update=true adds a reload of all routes.
			Page p = server.new Browser().get("gate?bean=pbxadmin.command.PbxSetArsVariables&routename=trunks"
					+ "&selectindex=3&pattern=line2&setindex=7&value=16092&update=true");
			assertEquals(p.toString(), "OK", p.body);
			String txt = AdminTestServer.read(server.pbxWork("route/settings/trunks.txt"));
			assertTrue(txt, txt.contains("\tline1\t\t\t\t16090") && txt.contains("\tline2\t\t\t\t16092"));
			// The running route's file name joins the route name and the value with %2A, the
			// URL-encoded "*".
			assertTrue(AdminTestServer.read(server.pbxWork("route/running/trunks%2Aline2.properties")).contains(":16092"));
			// the PBX reloads the changed value's route, then (update=true) all routes
			assertArrayEquals(new String[] {"ars_update", "re-reg trunks%2Aline2", ""}, pbx.next());
			assertArrayEquals(new String[] {"ars_update", "re-reg", ""}, pbx.next());
		}
	}

	@Test
	public void stopInAMultiPbxModelAsksThePbxForItsCallsAndWarns() throws Exception {
		// The test licence is built through the server's class loader so that the UserManager's
		// field gets an instance of the admin's own copy of the class.
		server.set("com.galvetix.pbx.common.UserManager", "lic", server.loader()
				.loadClass(AdminTestServer.Licensed.class.getName()).getConstructor(int.class, String.class, String.class)
				.newInstance(10, "", "B3")); // B3: multi-PBX
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx")) {
			// The peer reports one active call, so the stop is expected to warn instead of going
			// ahead.
			pbx.answer = "1";
			Page p = server.loginSa().post("gate", "bean", "pbxadmin.web.PbxInvoker", "_wn", "w1", "operation", "stop",
					"mode", "both_servers");
			assertTrue(p.body, p.body.contains("There are active calls. Shut down the PBX"));
			// The call count is asked with the same getrooms "- count" command the script entry
			// sends.
			assertArrayEquals(new String[] {"getrooms", "- count", ""}, pbx.next());
		}
	}

	@Test
	public void dhcpAddressChangeReRegistersRoutes() throws Exception {
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx")) {
			pbx.answer = "succeeded";
			Page p = server.new Browser().get("gate?bean=pbxadmin.command.PbxAddressChangedByDHCP&ip=127.0.0.1");
			assertEquals(p.toString(), "succeeded\n", p.body);
			assertArrayEquals(new String[] {"ars_reg_bytype", "all true true", ""}, pbx.next());
		}
	}

	@Test
	public void scriptEntriesRefuseAddressesTheSettingDoesNotAllow() throws Exception {
		// ptnRemoteIP is the static pattern the admin checks client addresses against; the server
		// is already running, so it is swapped directly by reflection.
		java.lang.reflect.Field allowed = server.loader().loadClass("com.galvetix.pbxadmin.PbxAdminBase")
				.getDeclaredField("ptnRemoteIP");
		allowed.setAccessible(true);
		// Kept so the finally block can restore it; otherwise every later test in the class would
		// get 404.
		Object pattern = allowed.get(null);
		// as with a CLIENT_IP_REGEX that matches no address
		allowed.set(null, java.util.regex.Pattern.compile("(?!)"));
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx")) {
			assertEquals(404, server.new Browser().get("gate?bean=pbxadmin.command.PbxAction&action=stop").code);
			assertEquals(404, server.new Browser().get("gate?bean=pbxadmin.web.PbxCommand&cmd=getrooms").code);
			assertEquals(404, server.new Browser().get("gate?bean=pbxadmin.command.PbxAddressChangedByDHCP&ip=127.0.0.1").code);
			// Refused requests reach the peer with nothing at all.
			assertEquals(null, pbx.received.poll());
		} finally {
			allowed.set(null, pattern);
		}
	}

	@Test
	public void echoShowsParametersEscaped() throws Exception {
		// %3Cb%3E decodes to <b>. The echo lists every parameter, the bean included, HTML-escaped
		// and each followed by <br>.
		Page p = server.new Browser().get("gate?bean=pbxadmin.PbxEcho&a=%3Cb%3E");
		assertEquals(p.toString(), "bean=pbxadmin.PbxEcho<br>a=&lt;b&gt;<br>", p.body);
	}
}
