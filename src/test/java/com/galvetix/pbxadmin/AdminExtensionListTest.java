/*
 * Checks two admin pages through server-side browser sessions. The super-admin's extension list,
 * filtered by type, must link each extension to pages that load, and a plain user asking for it is
 * redirected. A user's call log must show only that user's own line. Call log files are written
 * straight into each user's call directory rather than produced by calls.
 */
package com.galvetix.pbxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;
import com.galvetix.util.EasyCryptoUtil;

/** The extension list of the admin (Extensions menu) and an extension user's own call log (user menu). */
public class AdminExtensionListTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	static Browser sa;

	@BeforeClass
	public static void start() throws Exception {
		// Passwords are stored encrypted; login() posts the plain "pw1".
		String pw = EasyCryptoUtil.enc("pw1");
		server.addUser("201", "pnumber", "201", "login.password", pw);
		server.addUser("202", "pnumber", "202", "login.password", pw);
		// Ring group 301 must not be in the user list but must be in the ring group list.
		server.addUser("301", "type", "ringgroup");
		server.start();
		server.license(10);
		sa = server.loginSa();
	}

	static Browser login(String user) throws Exception {
		Browser b = server.new Browser();
		// A successful login answers 302.
		Page p = b.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "u1", "userid", user, "passwd", "pw1");
		assertEquals(p.toString(), 302, p.code);
		return b;
	}

	@Test
	public void listShowsTheExtensionsOfATypeEachLinkedToItsPages() throws Exception {
		Page p = sa.get("gate?bean=pbxadmin.web.PbxUserList&_wn=w1&etype=user");
		assertEquals(p.toString(), 200, p.code);
		assertFalse(p.body, p.body.contains("user=301"));
		List<String> links = new ArrayList<String>();
		// Captures each href to a Pbx* bean that carries user=. &amp; is turned back into & so the
		// link can be fetched.
		Matcher m = Pattern.compile("href=\"(gate\\?bean=pbxadmin\\.web\\.Pbx[A-Za-z]+&amp;[^\"]*user=[^\"]*)\"").matcher(p.body);
		while (m.find()) links.add(m.group(1).replace("&amp;", "&"));
		// Six such links in all for the users listed, each of which must load with 200.
		assertEquals(p.body, 6, links.size());
		for (String l : links) assertEquals(l, 200, sa.get(l).code);
		assertTrue(links.toString(), links.contains("gate?bean=pbxadmin.web.PbxPhones&etype=user&user=202&_wn=w1"));
		p = sa.get("gate?bean=pbxadmin.web.PbxUserList&_wn=w1&etype=ringgroup");
		assertTrue(p.body, p.body.contains("href=\"gate?bean=pbxadmin.web.PbxExtensionEdit&amp;etype=ringgroup&amp;user=301&amp;_wn=w1\""));
		assertTrue(p.body, p.body.contains("href=\"gate?bean=pbxadmin.web.PbxExtensionEdit&amp;operation=new&amp;etype=ringgroup&amp;_wn=w1\""));
		// a plain user is sent to its own account page
		p = login("201").get("gate?bean=pbxadmin.web.PbxUserList&_wn=u1");
		assertEquals(p.toString(), 302, p.code);
		assertTrue(p.location, p.location.contains("bean=pbxadmin.web.PbxExtensionEdit"));
	}

	@Test
	public void userSeesItsOwnCallLogOnly() throws Exception {
		// each side's line as the PBX writes it into <users>/<user>/call/<yyyymmdd>.call
		String ymd = new SimpleDateFormat("yyyyMMdd").format(new Date());
		long t = System.currentTimeMillis();
		for (String[] u : new String[][] {{"201", "1", "202"}, {"202", "2", "201"}}) {
			File log = new File(server.userFile(u[0]).getParentFile(), "call/" + ymd + ".call");
			log.getParentFile().mkdirs();
			// 201's line and 202's line differ in the field after the empty one, 1 and 2.
			Files.write(log.toPath(), (u[0] + ",," + u[1] + "," + u[0] + "(<sip:" + u[0] + "@127.0.0.1>)," + u[2] + "(<sip:"
					+ u[2] + "@127.0.0.1>),0," + t + ",5000,\n").getBytes(StandardCharsets.UTF_8));
		}
		Browser b = login("201");
		// The second request asks for 202's log. 201 must still see only its own side: the caller
		// cell and no callee.
		for (String q : new String[] {"", "&user=202"}) {
			Page p = b.get("gate?bean=pbxadmin.web.PbxUserLog&etype=user&_wn=u1" + q);
			assertEquals(p.toString(), 200, p.code);
			assertTrue(p.body, p.body.contains(">caller</td>"));
			assertFalse(p.body, p.body.contains(">callee</td>"));
		}
	}
}
