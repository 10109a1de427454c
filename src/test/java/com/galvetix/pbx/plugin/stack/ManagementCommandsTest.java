/*
 * Sends management commands to a PBX with no calls and checks the text each one returns. One
 * route, line1, is written to the route settings before the start so it is running from the first
 * test. Tests that change shared PBX state restore it in finally blocks: the static field read by
 * variable, and the set of running routes.
 */
package com.galvetix.pbx.plugin.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbxadmin.web.PbxRoute;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Management commands the PBX handles with no call in progress, sent as the admin sends them
 * (ManagementClient.invokeManagementPacket to the PBX; class pbx.plugin.stack.command).
 */
public class ManagementCommandsTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	/**
	 * The first assertion shows this field holds 404 at the start.
	 */
	static final String FIELD = "com.galvetix.pbx.fw.route.RouteDistributor.RESPONSE_CODE";

	@BeforeClass
	public static void start() throws Exception {
		File f = new File(pbx.pbxDir(), "route/settings/line1.properties");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("name=line1\nrule_out0.priority=1\nrule_out0.matchto=^sip:0\n"
				+ "rule_out0.deployto=sip:$0@127.0.0.1:16099\n").getBytes(StandardCharsets.ISO_8859_1));
		pbx.start();
	}

	@Test
	public void variableReadsAndSetsAStaticField() throws Exception {
		assertEquals("404", pbx.command("variable", FIELD));
		assertEquals("succeeded.", pbx.command("variable", FIELD + "=503"));
		try {
			assertEquals("503", pbx.command("variable", FIELD));
		} finally {
			// Sets the field back to 404 so later tests see the default value.
			pbx.command("variable", FIELD + "=404");
		}
		// An argument with no dot is not taken as a class and field, so a usage text comes back.
		assertTrue(pbx.command("variable", "nodots").startsWith("Usage:"));
	}

	@Test
	public void infoCommandsDescribeTheIdlePbx() throws Exception {
		assertEquals("0", pbx.command("getrooms", "- count"));
		// Without the count option the command gives a usage error.
		assertTrue(pbx.command("getrooms", "-").startsWith("Error: Usage"));
		// the route made running at start: not registered, no registration reference
		assertEquals("line1,u,u\n", pbx.command("ars_info", ""));
		// One named route comes back as one line with no trailing newline, unlike the full list.
		assertEquals("line1,u,u", pbx.command("ars_info", "2 line1"));
		assertEquals("Error: Uknown Route Name", pbx.command("ars_info", "2 nosuch"));
	}

	@Test
	public void callExecAndPbxscriptRunTheirHandlers() throws Exception {
		assertEquals("hello there", pbx.command("call_exec", "test hello there"));
		// An unknown handler name comes back as the text null.
		assertEquals("null", pbx.command("call_exec", "nosuch x"));
		assertTrue(NoteUtils.write("greet", "function hello(sv, p) { return 'hi ' + JSON.parse(p).name; }\n"));
		assertEquals("hi pbx", pbx.command("pbxscript", "greet hello {\"name\":\"pbx\"}"));
		assertEquals("failed", pbx.command("pbxscript", "greet"));
	}

	@Test
	public void routeUpdateReloadsTheRunningRoutes() throws Exception {
		// a route the admin saved and made running after the start
		File f = new File(pbx.pbxDir(), "route/settings/line2.properties");
		Files.write(f.toPath(), "name=line2\n".getBytes(StandardCharsets.ISO_8859_1));
		// Regenerates the running route files, but the PBX still does not know line2 until
		// route_update reloads them.
		PbxRoute.makeAllRunningRouteProperties();
		try {
			assertEquals("Error: Uknown Route Name", pbx.command("ars_info", "2 line2"));
			assertEquals("OK", pbx.command("call_exec", "route_update"));
			assertEquals("line2,u,u", pbx.command("ars_info", "2 line2"));
		} finally {
			// The file is deleted and the routes regenerated and reloaded, so line2 is gone for
			// the other tests.
			f.delete();
			PbxRoute.makeAllRunningRouteProperties();
			pbx.command("call_exec", "route_update");
		}
	}
}
