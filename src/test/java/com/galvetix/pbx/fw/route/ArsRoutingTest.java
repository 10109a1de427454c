package com.galvetix.pbx.fw.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.fw.FwService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * ARS: a route saved by the admin (route/settings), made running at the PBX start, and dialled
 * numbers routed by its outbound rules as CallingPhase routes them (newDistributorOut + route()).
 */
public class ArsRoutingTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after a connection closes. The PBX
	 * reaches it through DB1.url and sees the table made here.
	 */
	static final String DB_URL = "jdbc:h2:mem:arstest;DB_CLOSE_DELAY=-1";
	static Connection db;

	/** One route with its outbound rules (the admin's route file, plain mode). */
	static final String ROUTE = ""
			+ "name=trunk1\n"
			+ "group=trunk1\n"
			// 0 + number: to the trunk without the 0
			+ "rule_out0.priority=10\n"
			+ "rule_out0.matchto=^sip:0(\\\\d+)@\n"
			+ "rule_out0.deployto=sip:$1@127.0.0.1:16099\n"
			// 6 + number: refused with 486
			+ "rule_out1.priority=20\n"
			+ "rule_out1.matchto=^sip:6\\\\d+@\n"
			+ "rule_out1.deployto=!486\n"
			// 9 + area: the area's number from the note "areas" (Default.lookup)
			+ "rule_out2.priority=30\n"
			+ "rule_out2.matchto=^sip:9(\\\\d+)@\n"
			+ "rule_out2.plugin=lookup\n"
			+ "rule_out2.pluginparam=areas,&t1\n"
			+ "rule_out2.pluginreturn=^(.+)$\n"
			+ "rule_out2.deployto=sip:&p1@127.0.0.1:16099\n"
			// 8 + prefix: the destination from the database DB1 (Default.query -> Db.query)
			+ "rule_out3.priority=40\n"
			+ "rule_out3.matchto=^sip:8(\\\\d+)@\n"
			+ "rule_out3.plugin=query\n"
			+ "rule_out3.pluginparam=DB1,SELECT dest FROM prefixes WHERE p='&t1'\n"
			+ "rule_out3.pluginreturn=^(.+)$\n"
			+ "rule_out3.deployto=sip:&p1@127.0.0.1:16099\n"
			// 7 + number: group 1 of the note "Regex" (Sample.regex)
			+ "rule_out4.priority=50\n"
			+ "rule_out4.matchto=^sip:7(\\\\d+)@\n"
			+ "rule_out4.plugin=Sample.regex\n"
			+ "rule_out4.pluginparam=&t1\n"
			+ "rule_out4.pluginreturn=^(.+)$\n"
			+ "rule_out4.deployto=sip:&p1@127.0.0.1:16099\n"
			// 2 + number: the port from the PBX setting ars.test.port (Default.prop, distributor form)
			+ "rule_out8.priority=55\n"
			+ "rule_out8.matchto=^sip:2(\\\\d+)@\n"
			+ "rule_out8.plugin=prop\n"
			+ "rule_out8.pluginparam=ars.test.port\n"
			+ "rule_out8.pluginreturn=^(\\\\d+)$\n"
			+ "rule_out8.deployto=sip:$1@127.0.0.1:&p1\n"
			// 1 + number: only numbers listed in the note "vip" (Default.contains, a boolean plugin)
			+ "rule_out9.priority=57\n"
			+ "rule_out9.matchto=^sip:1(\\\\d+)@\n"
			+ "rule_out9.plugin=contains\n"
			+ "rule_out9.pluginparam=vip,&t1\n"
			+ "rule_out9.deployto=sip:vip$1@127.0.0.1:16099\n"
			// 4 + number: a rule whose plugin return pattern does not compile, before a plain one
			+ "rule_out5.priority=60\n"
			+ "rule_out5.matchto=^sip:4(\\\\d+)@\n"
			+ "rule_out5.plugin=lookup\n"
			+ "rule_out5.pluginparam=areas,&t1\n"
			+ "rule_out5.pluginreturn=^([0-9$\n"
			+ "rule_out5.deployto=sip:bad&p1@127.0.0.1:16099\n"
			// 3 + number: a rule whose query fails (no such table), before a plain one
			+ "rule_out6.priority=70\n"
			+ "rule_out6.matchto=^sip:3(\\\\d+)@\n"
			+ "rule_out6.plugin=query\n"
			+ "rule_out6.pluginparam=DB1,SELECT dest FROM no_such_table WHERE p='&t1'\n"
			+ "rule_out6.pluginreturn=^(.+)$\n"
			+ "rule_out6.deployto=sip:bad&p1@127.0.0.1:16099\n"
			+ "rule_out7.priority=80\n"
			+ "rule_out7.matchto=^sip:[34](\\\\d+)@\n"
			+ "rule_out7.deployto=sip:plain$1@127.0.0.1:16099\n";

	@BeforeClass
	public static void start() throws Exception {
		db = DriverManager.getConnection(DB_URL);
		try (Statement st = db.createStatement()) {
			st.execute("CREATE TABLE prefixes(p VARCHAR(20), dest VARCHAR(40))");
			// Only prefix 55 has a row: 855 routes, and other 8 numbers find nothing.
			st.execute("INSERT INTO prefixes VALUES('55', 'db55')");
		}
		File f = new File(pbx.pbxDir(), "route/settings/trunk1.properties");
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			// The file is written in ISO-8859-1, the charset of properties files. Each \\\\d in
			// the Java text is \\d in the file and reads back as \d.
			o.write(ROUTE.getBytes(StandardCharsets.ISO_8859_1));
		}
		// Both settings must be in place before start.
		pbx.setting("DB1.url", DB_URL);
		pbx.setting("ars.test.port", "16098");
		pbx.start();
		// areas maps 100 and 200 only, so 9300 finds nothing.
		assertTrue(NoteUtils.write("areas", "100,x100\n200,x200\n"));
		// The note text is 12(3\d*). For 712345, rule_out4 passes 12345 and gets 345.
		assertTrue(NoteUtils.write("Regex", "12(3\\d*)\n"));
		// vip lists 555 and 556, so 1666 does not pass the boolean plugin.
		assertTrue(NoteUtils.write("vip", "555\n556\n"));
	}

	@AfterClass
	public static void closeDb() throws Exception {
		if (db != null)
			db.close();
	}

	/** Routes a call from 101 to number as CallingPhase does; {route name, To, response code}. */
	static String[] dial(String number) {
		RouteDistributor rd = FwService.getInstance().getRouteManager().newDistributorOut("", "sip:101@127.0.0.1",
				"sip:" + number + "@127.0.0.1", "101", null, null);
		rd.route();
		String[] r = { rd.getRouteName(), rd.getRouteTo(), String.valueOf(rd.getResponseCode()) };
		// Each dial makes its own distributor and releases it once its results have been read.
		rd.release(0, 0);
		return r;
	}

	@Test
	public void rulesRouteDialledNumbers() {
		// rule_out0 drops the leading 0: 0312345 goes to 312345 on port 16099.
		String[] r = dial("0312345");
		assertEquals("trunk1", r[0]);
		assertEquals("sip:312345@127.0.0.1:16099", r[1]);
		r = dial("6000");
		assertEquals("trunk1", r[0]);
		assertNull("a disconnect rule routes nowhere", r[1]);
		assertEquals("486", r[2]);
		// no rule: no route, the number passes as dialled
		r = dial("5000");
		assertNull(r[0]);
		assertEquals("sip:5000@127.0.0.1", r[1]);
	}

	@Test
	public void rulePluginsGiveTheDestination() {
		assertEquals("sip:x200@127.0.0.1:16099", dial("9200")[1]);
		assertEquals("sip:db55@127.0.0.1:16099", dial("855")[1]);
		assertEquals("sip:345@127.0.0.1:16099", dial("712345")[1]);
		// $1 is 777, and the port 16098 comes from ars.test.port.
		assertEquals("sip:777@127.0.0.1:16098", dial("2777")[1]);
		assertEquals("sip:vip556@127.0.0.1:16099", dial("1556")[1]);
		// the plugin gives nothing: the rule does not apply
		assertEquals("sip:9300@127.0.0.1", dial("9300")[1]);
		assertEquals("sip:1666@127.0.0.1", dial("1666")[1]);
	}

	@Test
	public void aBrokenRuleIsSkippedForTheNextOne() {
		// rule_out5's return pattern does not compile and rule_out6's table does not exist. Both
		// rules are skipped, and rule_out7 routes 4100 and 355.
		assertEquals("sip:plain100@127.0.0.1:16099", dial("4100")[1]);
		assertEquals("sip:plain55@127.0.0.1:16099", dial("355")[1]);
	}
}
