package com.galvetix.pbxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;

/** The web admin as Tomcat deploys the war: start, login, pages, settings forms, login rules. */
public class AdminWebTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	static final int MAX_FAILURES = 3;

	@BeforeClass
	public static void start() throws Exception {
		server.setting("config.properties", "com.galvetix.web.util.AccessBlock.MAX_FAILURES", String.valueOf(MAX_FAILURES));
		server.start();
		// the start's one-time notice (here: a JVM other than Oracle's) shows on the first licensed visit
		server.license(10);
		server.new Browser().get("gate");
		server.license(0);
	}

	@After
	public void reset() throws Exception {
		server.license(0);
		AdminTestServer.call(server.get("com.galvetix.pbxadmin.web.PbxLogin", "ab"), "ok", "127.0.0.1");
	}

	/** Logs the system administrator of the shipped work folder in; the window's name is "w1". */
	static Browser loginSa() throws Exception {
		Browser b = server.new Browser();
		Page p = b.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "w1", "userid", "sa", "passwd",
				UserInfo.SA_DEFAULT_LOGIN_PASSWORD);
		assertEquals(p.toString(), 302, p.code);
		assertTrue(p.location, p.location.contains("bean=pbxadmin.web.PbxInvoker") && p.location.contains("_wn=w1"));
		return b;
	}

	@Test
	public void startServesLoginPageInUnlicensedState() throws Exception {
		Page p = server.new Browser().get("gate");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("value=\"pbxadmin.web.PbxLogin\""));
		assertTrue(p.body, p.body.contains("no valid licence"));
		assertEquals("", server.get("com.galvetix.pbxadmin.PbxAdminBase", "systemmessage"));
	}

	@Test
	public void unlicensedRefusesEvenTheRightPassword() throws Exception {
		Page p = server.new Browser().post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "w1", "userid", "sa",
				"passwd", UserInfo.SA_DEFAULT_LOGIN_PASSWORD);
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("no valid licence"));
	}

	@Test
	public void saLoginThenPhoneTypeListRendersCompiledPage() throws Exception {
		server.license(10);
		Browser b = loginSa();
		Page p = b.get("gate?bean=pbxadmin.web.PbxPhoneTypeList&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("id=\"table@phonetypes\""));
		p = b.get("gate?bean=pbxadmin.web.PbxPhoneTypeList&_wn=w1&operation=~list");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("\"phonetypes\""));
	}

	/**
	 * The scripts and styles the pages name are served: Dojo (dojoConfig: packages dojo, dijit,
	 * dojox under common/js/dojo/, other modules under common/js/), the theme with what it imports,
	 * and the remote-support agent the shipped setting points at.
	 */
	@Test
	public void pagesGetTheirScriptsModulesAndTheme() throws Exception {
		server.license(10);
		Browser b = loginSa();
		java.util.Set<String> urls = new java.util.TreeSet<String>();
		for (String bean : new String[] {"PbxNoteList", "PbxRouteList", "PbxRouteCFEdit&type=gval", "PbxPhoneTypeList", "PbxSupport"}) {
			Page p = b.get("gate?bean=pbxadmin.web." + bean + "&_wn=w1");
			assertEquals(p.toString(), 200, p.code);
			Matcher m = Pattern.compile("<script[^>]* src=[\"']([^\"'?]+)|href=\"([^\"?]+\\.css)").matcher(p.body);
			while (m.find()) urls.add(m.group(1) != null ? m.group(1) : m.group(2));
			m = Pattern.compile("require\\(\\s*\\[([^\\]]*)\\]|data-dojo-type=\"([^\"]+)\"").matcher(p.body);
			while (m.find()) {
				Matcher id = Pattern.compile("\"([^\"!]+)!?\"").matcher(m.group(1) != null ? m.group(1) : '"' + m.group(2) + '"');
				while (id.find()) urls.add("common/js/" + (id.group(1).matches("(dojo|dijit|dojox)/.*") ? "dojo/" : "") + id.group(1) + ".js");
			}
		}
		String theme = "common/js/dojo/dijit/themes/galvetix/galvetix.css";
		assertTrue(urls.toString(), urls.contains(theme) && urls.contains("common/js/dojo/dojo/dojo.js")
				&& urls.contains("remoteweb/js/client/agent.js") && urls.contains("common/js/PbxAdmin/PbxContentPage.js"));
		Matcher imports = Pattern.compile("@import url\\(\"([^\"]+)\"\\)").matcher(b.get(theme).body);
		while (imports.find()) urls.add(new java.net.URI(theme).resolve(imports.group(1)).toString());
		urls.removeIf(u -> u.startsWith("common/css/")); // the project's own style sheets: none shipped
		for (String u : urls) assertEquals(u, 200, b.get(u).code);
	}

	@Test
	public void exConfigSaveWritesUserConfig() throws Exception {
		server.license(10);
		Browser b = loginSa();
		Page p = b.post("gate", "bean", "pbxadmin.web.PbxExConfig", "_wn", "w1", "exprop", "pbx.message.type=2\n");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("pbx.message.type=2"));
		assertEquals("2", AdminTestServer.load(server.pbxWork("userconfig.properties")).getProperty("pbx.message.type"));
	}

	@Test
	public void wrongPasswordIsRefusedAndCounted() throws Exception {
		server.license(10);
		Browser b = server.new Browser();
		for (int i = 0; i < MAX_FAILURES; i++) {
			Page p = b.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "w1", "userid", "sa", "passwd", "x");
			assertEquals(p.toString(), 200, p.code);
			assertTrue(p.body, p.body.contains("Login failed."));
		}
		// blocked now: even the right password
		Page p = b.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "w1", "userid", "sa", "passwd",
				UserInfo.SA_DEFAULT_LOGIN_PASSWORD);
		assertEquals(p.toString(), 401, p.code);
	}

	@Test
	public void pageWithoutLoginGoesToLogin() throws Exception {
		server.license(10);
		Browser b = server.new Browser();
		Page p = b.get("gate?bean=pbxadmin.web.PbxExConfig&_wn=w2&exprop=x%3D1");
		assertEquals(p.toString(), 302, p.code);
		assertTrue(p.location, p.location.contains("bean=pbxadmin.web.PbxLogin&error=1"));
		File userconfig = server.pbxWork("userconfig.properties");
		assertFalse(userconfig.exists() && AdminTestServer.read(userconfig).contains("x=1"));
		p = b.follow(p);
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("timed out") && p.body.contains("name=\"userid\""));
	}

	@Test
	public void soapRefusesClientsWithoutClientIpSetting() throws Exception {
		try {
			server.pal().isPbxActive();
			fail("answered a client no setting allows");
		} catch (Exception e) {
			assertTrue(e.toString(), e.toString().contains("Security Violation"));
		}
	}
}
