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

/** The admin's ARS screens: route list, route values (lines), custom fields, DID. */
public class AdminRouteScreensTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	static Browser sa;

	@BeforeClass
	public static void start() throws Exception {
		// One route per test, so no test sees another's copies, values or fields.
		for (String r : new String[] {"trunkc", "trunkv", "trunkf", "trunkd"})
			route(r);
		server.start();
		server.license(10);
		sa = server.loginSa();
	}

	/** A route as the admin saves it (route/settings/<name>.properties), template mode: its values are lines. */
	static void route(String name) throws Exception {
		File f = server.pbxWork("route/settings/" + name + ".properties");
		f.getParentFile().mkdirs();
		// Written in ISO-8859-1 as Properties reads it. The Java "\\\\d" is "\\d" in the file,
		// which loads as the regex \d.
		Files.write(f.toPath(), ("name=" + name + "\ngroup=" + name + "\nmode=template\ndesc=trunk " + name + "\n"
				+ "rule_out0.priority=10\nrule_out0.matchto=^sip:0(\\\\d+)@\nrule_out0.deployto=sip:$1@127.0.0.1:16099\n")
				.getBytes(StandardCharsets.ISO_8859_1));
	}

	static File settings(String name) {
		return server.pbxWork("route/settings/" + name);
	}

	/** Saves a new value (line) rname of route with fields (v1, value ...) as the value form does. */
	static Page newValue(String route, String rname, String... fields) throws Exception {
		// new=true makes this a new value. Without it, as in the edit below, the existing line
		// named rname is changed.
		String[] f = {"bean", "pbxadmin.web.PbxRouteVEdit", "_wn", "w1", "operation", "update", "type", "val", "new",
				"true", "routename", route, "rname", rname};
		// The caller's field pairs are appended after the fixed ones.
		String[] all = new String[f.length + fields.length];
		System.arraycopy(f, 0, all, 0, f.length);
		System.arraycopy(fields, 0, all, f.length, fields.length);
		return sa.post("gate", all);
	}

	@Test
	public void routeIsCopiedRenamedAndDeleted() throws Exception {
		// Copy writes trunkc2.properties with name set to the new name. Rename then moves it, and
		// delete removes it.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxRouteList", "_wn", "w1", "operation", "copy", "name", "trunkc",
				"newname", "trunkc2");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("cp('trunkc2')"));
		assertEquals("trunkc2", AdminTestServer.load(settings("trunkc2.properties")).getProperty("name"));
		p = sa.post("gate", "bean", "pbxadmin.web.PbxRouteList", "_wn", "w1", "operation", "rename", "name", "trunkc2",
				"newname", "trunkc3");
		assertFalse(settings("trunkc2.properties").exists());
		assertEquals("trunkc3", AdminTestServer.load(settings("trunkc3.properties")).getProperty("name"));
		assertTrue(p.body, p.body.contains("cp('trunkc3')"));
		p = sa.post("gate", "bean", "pbxadmin.web.PbxRouteList", "_wn", "w1", "operation", "delete", "name", "trunkc3");
		assertFalse(settings("trunkc3.properties").exists());
		assertFalse(p.body, p.body.contains("cp('trunkc3')"));
		// None of the three operations may touch the route that was copied.
		assertTrue(settings("trunkc.properties").isFile());
	}

	@Test
	public void routeValueIsCreatedEditedAndListed() throws Exception {
		Page p = newValue("trunkv", "line1", "v1", "0311112222", "v2", "abc", "v_password", "secret");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("<div class=\"message\" >Saved.</div>"));
		// Values are tab-separated lines in <route>.txt. v1 and v2 land in adjacent columns.
		String txt = AdminTestServer.read(settings("trunkv.txt"));
		assertTrue(txt, txt.contains("\tline1\t"));
		assertTrue(txt, txt.contains("\t0311112222\tabc\t"));
		// The edit changes v1 only, so "abc" stays in its column.
		assertFalse(txt, txt.contains("secret")); // the password is stored encrypted
		p = sa.post("gate", "bean", "pbxadmin.web.PbxRouteVEdit", "_wn", "w1", "operation", "update", "type", "val",
				"routename", "trunkv", "rname", "line1", "v1", "0399998888");
		txt = AdminTestServer.read(settings("trunkv.txt"));
		assertTrue(txt, txt.contains("\t0399998888\tabc\t"));
		assertFalse(txt, txt.contains("0311112222"));
		// the list page loads its rows as JSON
		p = sa.get("gate?bean=pbxadmin.web.PbxRouteVList&_wn=w1&routename=trunkv&operation=~");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.startsWith("{\"data\":[") && p.body.contains("\"rname\":\"line1\""));
	}

	@Test
	public void customFieldsAreSavedAndNameTheValueForm() throws Exception {
		// The form's f1 fields are stored under "f" plus the vname: f1.vname=v1 and f1.fieldname
		// become fv1.fieldname.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxRouteCFEdit", "_wn", "w1", "operation", "update", "routename",
				"trunkf", "type", "val", "f1.vname", "v1", "f1.type", "1", "f1.fieldname", "Phone number", "f1.initval",
				"03", "f1.show_list", "on", "v.desc", "Lines of trunkf");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("<div class=\"message\" >Saved.</div>"));
		java.util.Properties cf = AdminTestServer.load(settings("trunkf.cf"));
		assertEquals("Phone number", cf.getProperty("fv1.fieldname"));
		assertEquals("03", cf.getProperty("fv1.initval"));
		assertEquals("Lines of trunkf", cf.getProperty("v.desc"));
		// a new value takes the field's initial value
		newValue("trunkf", "line1");
		// The new line has no v1 given, so it takes initval 03 in its column.
		assertTrue(AdminTestServer.read(settings("trunkf.txt")), AdminTestServer.read(settings("trunkf.txt")).contains("\tline1\t\t\t\t03\t"));
		// The value form labels its fields with the stored fieldname.
		p = sa.post("gate", "bean", "pbxadmin.web.PbxRouteVEdit", "_wn", "w1", "operation", "new_val", "routename", "trunkf");
		assertTrue(p.body, p.body.contains("Phone number"));
	}

	@Test
	public void didListsTheValuesOfTemplateRoutesAndDeletesOne() throws Exception {
		// values of a template route show on the DID page once its fields give access (acc 2: anyone)
		sa.post("gate", "bean", "pbxadmin.web.PbxRouteCFEdit", "_wn", "w1", "operation", "update", "routename", "trunkd",
				"type", "val", "f1.vname", "v1", "f1.type", "1", "f1.fieldname", "DID number", "f1.show_list", "on",
				"v.acc", "2");
		newValue("trunkd", "did1", "v1", "0355556666");
		Page p = sa.get("gate?bean=pbxadmin.web.PbxRouteDid&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("<h3>trunkd</h3>"));
		// The DID page picks a value by its rname through the page script.
		assertTrue(p.body, p.body.contains("document.f.rname.value='did1'"));
		assertTrue(p.body, p.body.contains("<td>0355556666</td>"));
		p = sa.post("gate", "bean", "pbxadmin.web.PbxRouteDid", "_wn", "w1", "operation", "delete_val", "routename",
				"trunkd", "rname", "did1");
		assertEquals(p.toString(), 200, p.code);
		// delete_val removes the line from trunkd.txt as well as from the page.
		assertFalse(AdminTestServer.read(settings("trunkd.txt")).contains("did1"));
		assertFalse(p.body, p.body.contains("did1"));
	}
}
