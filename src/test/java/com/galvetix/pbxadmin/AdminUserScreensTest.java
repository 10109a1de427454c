/*
 * Drives the admin's extension screens through one shared test server and one logged-in system
 * administrator, then checks both the pages returned and the files the server writes under its
 * work folder. The class rule starts the server once for all tests, and start adds two users
 * before the server starts so that the start sees them. It then licenses the server and logs the
 * administrator in. Forms that carry a token are fetched first, and sst pulls the token out so the
 * next post can send it back. The tests share user 201 and the server state, and none resets
 * either.
 */
package com.galvetix.pbxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;

/** The admin's screens of extensions and their stored data: users, schedules, phones, voicemail, notes, IVR log. */
public class AdminUserScreensTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	/**
	 * The administrator's session, logged in once in start and shared by the tests.
	 */
	static Browser sa;

	@BeforeClass
	public static void start() throws Exception {
		server.addUser("201", "pnumber", "201");
		// a user of an older version: a forwarding value for each plan, slash-separated
		server.addUser("204", "pnumber", "204", "busyforward", "211/212/213");
		// Users are added before the start, so the start's conversion of older user data runs over
		// user 204 (see oldUsersForwardingValuesGoToTheirPlans).
		server.start();
		server.license(10, "j"); // j: scripts and IVRs (the IVR log)
		sa = server.loginSa();
	}

	static String sst(Page p) {
		// Only a lowercase hexadecimal value matches. A page without the hidden field fails the
		// test here, with the page body as the message, rather than later as a refused post.
		Matcher m = Pattern.compile("name=\"sst\" value=\"([0-9a-f]+)\"").matcher(p.body);
		assertTrue(p.body, m.find());
		return m.group(1);
	}

	@Test
	public void newExtensionIsCreatedThenStoredAndItsUserLogsIn() throws Exception {
		// Opens the new-user form. Its next_operation value, new_edit, is what the following post
		// sends as operation.
		Page p = sa.get("gate?bean=pbxadmin.web.PbxExtensionEdit&_wn=w1&operation=new&etype=user");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("name=\"next_operation\" value=\"new_edit\""));
		for (String field : new String[] {"name", "login.password", "login.password2", "password", "password2"})
			assertTrue(field, p.body.contains("name=\"" + field + "\""));
		// Names and values go as alternating pairs. uitype is sent empty, and sst carries the
		// token of the form just fetched.
		p = sa.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxExtensionEdit", "_wn", "w1", "operation",
				"new_edit", "etype", "user", "uitype", "", "user", "203", "name", "Alice", "login.password", "pw203",
				"login.password2", "pw203", "password", "4321", "password2", "4321", "sst", sst(p)}, null, null, null);
		assertEquals(p.toString(), 200, p.code);
		File f = server.userFile("203");
		assertTrue(f.isFile());
		assertEquals("user", AdminTestServer.load(f).getProperty("type"));
		assertEquals("Alice", AdminTestServer.load(f).getProperty("name"));
		// the user logs in to the admin with that password and sees the page of the extension
		Browser alice = server.new Browser();
		// A fresh browser has no session. A successful login answers with a 302 redirect, not with
		// the page itself.
		p = alice.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "w1", "userid", "203", "passwd", "pw203");
		assertEquals(p.toString(), 302, p.code);
		p = alice.get("gate?bean=pbxadmin.web.PbxExtensionEdit&_wn=w1&etype=user&user=203");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("value=\"Alice\""));
		// saved again as the form posts it: the passwords' placeholders keep them
		String loginPassword = AdminTestServer.load(f).getProperty("login.password");
		// Fetched again only to get a fresh token for the post.
		p = sa.get("gate?bean=pbxadmin.web.PbxExtensionEdit&_wn=w1&etype=user&user=203");
		p = sa.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxExtensionEdit", "_wn", "w1", "operation",
				"store", "etype", "user", "user", "203", "name", "Alice", "login.password", "********",
				"login.password2", "********", "email", "a203@localhost", "sst", sst(p)}, null, null, null);
		assertEquals(p.toString(), 200, p.code);
		assertEquals("a203@localhost", AdminTestServer.load(f).getProperty("email"));
		// Posting ******** must leave the stored value exactly as it was.
		assertEquals(loginPassword, AdminTestServer.load(f).getProperty("login.password"));
		// a second one of the same name is refused
		p = sa.get("gate?bean=pbxadmin.web.PbxExtensionEdit&_wn=w1&operation=new&etype=user");
		// Only the already existing number 203 is posted. The refusal comes back as a page with a
		// message div, not as an error code.
		p = sa.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxExtensionEdit", "_wn", "w1", "operation",
				"new_edit", "etype", "user", "uitype", "", "user", "203", "sst", sst(p)}, null, null, null);
		assertTrue(p.body, p.body.contains("<div class=\"message\" >"));
	}

	@Test
	public void oldUsersForwardingValuesGoToTheirPlans() throws Exception {
		// the start converts it (PbxUserManager.updateFromOldVersion): values 1 and 2 go to plans 1 and 2
		java.util.Properties u = AdminTestServer.load(server.userFile("204"));
		assertEquals("user", u.getProperty("type"));
		assertEquals("212", u.getProperty("pln1_d_busyforward"));
		assertEquals("213", u.getProperty("pln2_d_busyforward"));
		// 211, the first of the three old values, is not checked. The old busyforward key must be
		// gone after the conversion.
		assertEquals(null, u.getProperty("busyforward"));
	}

	@Test
	public void planSwitchScheduleIsSaved() throws Exception {
		// num selects the slot, and the slot is the line of the file, so slot 2 becomes the second
		// line.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxExtensionPlanSwitchSchedule", "_wn", "w1", "user", "201",
				"num", "2", "operation", "save", "ys", "2026", "ms", "01", "ds", "01", "ye", "2026", "me", "12", "de",
				"31", "day1", "on", "day7", "on", "date", "1,15", "timesw1", "on", "hs1", "09", "ms1", "30", "p1", "2");
		assertEquals(p.toString(), 200, p.code);
		// slot 2 of the user's schedules; slot 1 left empty
		String[] lines = AdminTestServer.read(server.pbxWork("etc/switchtimer/201.scd")).split("\r?\n");
		assertEquals("", lines[0]);
		// The line starts with P and the posted start and end dates, and it ends with D and the
		// date list 1,15. It is followed by T, the hour and minute 0930 and the plan 2 from p1.
		assertEquals("P2026010120261231A065W00D1,15T09302", lines[1]);
		p = sa.get("gate?bean=pbxadmin.web.PbxExtensionPlanSwitchSchedule&_wn=w1&user=201&num=2");
		// The edit page shows the stored line back in its schedule field.
		assertTrue(p.body, p.body.contains("name=\"schedule\" value=\"P2026010120261231A065W00D1,15T09302\""));
	}

	@Test
	public void phonesAreSaved() throws Exception {
		// The first and third fields hold the same number.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxPhones", "_wn", "w1", "user", "201", "operation", "save",
				"pnumber1", "201", "pnumber2", "2011", "pnumber3", "201");
		assertEquals(p.toString(), 200, p.code);
		// the repeated number is dropped
		assertEquals("201,2011", AdminTestServer.load(server.userFile("201")).getProperty("pnumber"));
		// The form comes back with the kept numbers in their fields, 2011 in the second.
		assertTrue(p.body, p.body.contains("name=\"pnumber2\" id=\"pnumber2\" value=\"2011\""));
	}

	@Test
	public void voicemailMessageIsListedAndDeleted() throws Exception {
		// a message as the media server stores it (users/<user>/box/r<id>.ul and .properties)
		File box = server.pbxWork("users/201/box");
		box.mkdirs();
		String id = "1765500000000";
		// The recording is 800 zero bytes. The checks below look only at whether the files exist
		// and how the list shows them.
		Files.write(new File(box, "r" + id + ".ul").toPath(), new byte[800]);
		// The id is both the file names' suffix and the time field. The list names the message's
		// checkbox cb_<id> and shows the caller as the user part of the from address, 202.
		Files.write(new File(box, "r" + id + ".properties").toPath(),
				("from=sip:202@127.0.0.1\ntime=" + id + "\n").getBytes(StandardCharsets.UTF_8));
		Page p = sa.get("gate?bean=pbxadmin.web.PbxMessageList&_wn=w1&user=201");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("name=\"cb_" + id + "\""));
		assertTrue(p.body, p.body.contains(">202<"));
		// selvm names the message by the same id. Deleting it removes both of its files.
		p = sa.post("gate", "bean", "pbxadmin.web.PbxMessageList", "_wn", "w1", "user", "201", "operation", "deletevm",
				"selvm", id);
		assertEquals(p.toString(), 200, p.code);
		assertFalse(new File(box, "r" + id + ".ul").exists());
		assertFalse(new File(box, "r" + id + ".properties").exists());
		assertTrue(p.body, p.body.contains(">No messages<"));
	}

	@Test
	public void noteIsSavedAndListed() throws Exception {
		// A successful save answers with a 302 redirect to the note list, which follow then loads.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxNoteEdit", "_wn", "w1", "operation", "save", "note", "greet",
				"note_text", "function hello() { return 'hi'; }", "description", "Greeting", "useraccess", "1");
		assertEquals(p.toString(), 302, p.code);
		// The note text is stored exactly as given in etc/notes/<note>.txt.
		assertEquals("function hello() { return 'hi'; }", AdminTestServer.read(server.pbxWork("etc/notes/greet.txt")));
		p = sa.follow(p);
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("go('pbxadmin.web.PbxNoteEdit&note=greet')"));
		assertTrue(p.body, p.body.contains("Greeting"));
		p = sa.get("gate?bean=pbxadmin.web.PbxNoteEdit&_wn=w1&note=greet");
		// On the edit page the text sits inside the textarea, with each single quote escaped as
		// &#39;.
		assertTrue(p.body, p.body.contains("name=note_text cols=80 rows=24>function hello() { return &#39;hi&#39;; }<"));
	}

	@Test
	public void ivrLogShowsTheDaysLinesAndCsv() throws Exception {
		// a line as the media server writes it (VmIVRService.loggingIvr) in <calllogdir>/<yyyymmdd>.ivr
		long t = System.currentTimeMillis();
		// The log file is named for the day of t, so the day posted below finds it.
		String ymd = new SimpleDateFormat("yyyyMMdd").format(new Date(t));
		File log = server.pbxWork("logs/call/" + ymd + ".ivr");
		log.getParentFile().mkdirs();
		// The sixth field is the time t in milliseconds and the seventh is 5000, which both the
		// page and the CSV show as 00:00:05.
		Files.write(log.toPath(), ("2000000001,1,0312345678,201,flow1," + t + ",5000,start>menu>end,completed\r\n")
				.getBytes(StandardCharsets.UTF_8));
		// Name and value pairs for the day: the year is characters 0 to 3 of ymd, the month 4 and
		// 5, and the day 6 and 7.
		String[] day = {"yyyy", ymd.substring(0, 4), "mm", ymd.substring(4, 6), "dd", ymd.substring(6, 8)};
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxIvrLog", "_wn", "w1", "operation", "submit", day[0], day[1],
				day[2], day[3], day[4], day[5]);
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains(">flow1</td><td class=logcts  align=center >0312345678</td>"));
		// The > signs of the path are escaped in the HTML view.
		assertTrue(p.body, p.body.contains(">00:00:05</td><td class=logcts align=left >start&gt;menu&gt;end</td>"));
		p = sa.post("gate", "bean", "pbxadmin.web.PbxIvrLog", "_wn", "w1", "operation", "csv", day[0], day[1], day[2],
				day[3], day[4], day[5]);
		assertEquals(p.toString(), 200, p.code);
		// The CSV repeats the line with t formatted as yyyy-MM-dd HH:mm:ss and the duration as
		// 00:00:05, while the path keeps its raw > signs.
		assertTrue(p.body, p.body.startsWith("2000000001,1,0312345678,201,flow1,"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)) + ",00:00:05,start>menu>end,completed"));
	}
}
