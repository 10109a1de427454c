package com.galvetix.cti.logging.type3;

import static org.junit.Assert.assertEquals;

import com.galvetix.cti.logging.LoggingCalls;
import com.galvetix.pbx.PbxTestFixture;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The JDBC call-logging plugin (type3) writing a call's legs into the shipped schema's tables. */
public class LoggingPluginType3Test {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the plugin's
	 * connection and this one see the same tables. PostgreSQL mode lets the shipped script run
	 * under H2.
	 */
	static final String DB_URL = "jdbc:h2:mem:calllog3;MODE=PostgreSQL;DB_CLOSE_DELAY=-1";
	/** The tables as the project ships them. */
	static final String SCHEMA = "src/main/webapp/WEB-INF/sql/cti_logging_type3.sql";
	static Connection db;
	/** Before the test's call: each leg's c_start lies between it and the leg's c_end. */
	static Timestamp began;

	@BeforeClass
	public static void start() throws Exception {
		db = DriverManager.getConnection(DB_URL);
		try (Statement st = db.createStatement()) {
			// The script path is relative to the working folder.
			st.execute("RUNSCRIPT FROM '" + SCHEMA + "'");
		}
		LoggingCalls.start(pbx, "com.galvetix.cti.logging.type3.LoggingPluginType3",
				"cti.logging.type3.driver", "org.h2.Driver",
				"cti.logging.type3.url", DB_URL);
	}

	@Before
	public void emptyTables() throws Exception {
		// Taken before the call, so a c_start from an earlier call fails the BETWEEN check.
		began = new Timestamp(System.currentTimeMillis());
		try (Statement st = db.createStatement()) {
			st.execute("DELETE FROM t_pbx_ua_log");
			st.execute("DELETE FROM t_pbx_call_log");
		}
	}

	@AfterClass
	public static void closeDb() throws Exception {
		if (db != null)
			db.close();
	}

	/** The rows of t_pbx_ua_log once count rows have c_end (or after waitMillis). */
	static List<String> rows(long waitMillis, int count) throws Exception {
		long end = System.currentTimeMillis() + waitMillis;
		while (true) {
			List<String> l = new ArrayList<String>();
			try (Statement st = db.createStatement();
					ResultSet rs = st.executeQuery("SELECT c_direction, c_number, c_pbx_number, c_user, c_result,"
							+ " c_start_talking IS NOT NULL, c_start BETWEEN TIMESTAMP '" + began + "' AND c_end,"
							+ " c_end IS NOT NULL FROM t_pbx_ua_log ORDER BY c_direction")) {
				while (rs.next())
					l.add(rs.getInt(1) + "," + rs.getString(2) + "," + rs.getString(3) + "," + rs.getString(4) + ","
							+ rs.getInt(5) + "," + rs.getBoolean(6) + "," + rs.getBoolean(7) + "," + rs.getBoolean(8));
			}
			int ended = 0;
			for (String r : l)
				if (r.endsWith(",true"))
					ended++;
			// After the wait, the rows found so far are returned, so a failed assertion shows what
			// was logged.
			if (ended >= count || System.currentTimeMillis() > end)
				return l;
			Thread.sleep(100);
		}
	}

	@Test
	public void answeredCallIsLoggedPerLeg() throws Exception {
		LoggingCalls.answeredCall(300);
		// direction, number, pbx number, user, result (1 disconnected), talked, started in the call, ended
		// (the callee sent no 100 Trying)
		assertEquals(Arrays.asList("1,201,202,201,1,true,true,true", "2,202,201,202,1,true,true,true"), rows(5000, 2));
	}

	@Test
	public void busyCallIsLogged() throws Exception {
		LoggingCalls.busyCall();
		// both legs logged as failed (result 2: refused), without talk (the callee sent 100 Trying)
		assertEquals(Arrays.asList("1,201,202,201,2,false,true,true", "2,202,201,202,2,false,true,true"), rows(5000, 2));
	}
}
