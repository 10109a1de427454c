/*
 * Drives two timed jobs of the deployed admin by calling them through reflection and the server's
 * class loader, instead of waiting for their timers. The class-wide server starts with a 30-day
 * call log lifetime, recordings kept apart from the voice mail, and user 201 with voice mail and
 * recording lifetimes of 2 and 3 days. The cleanup test places files on each side of those limits
 * and runs one LogDeleteTask. The switch test stores a plan-switch timer for the coming minute,
 * then replays one scheduler round by setting TaskScheduler's private state and calling its steps,
 * and checks the command a PbxPeer standing in for the PBX receives.
 */
package com.galvetix.pbxadmin.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.misc.AdminJobs.PbxPeer;

/** The admin's timed jobs: the log cleanup task and the plan-switch scheduler. */
public class AdminTimersTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	/**
	 * A day in milliseconds; the 24L makes it a long, so products such as 31 * DAY are computed in
	 * long arithmetic.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	@BeforeClass
	public static void start() throws Exception {
		server.setting("setting.properties", "com.galvetix.pbx.Setting.CLIENT_IP_REGEX", "127\\.0\\.0\\.1",
				"com.galvetix.pbxadmin.callloglifetime", "30",
				// recordings apart from the voice mail, so that their own lifetime applies
				"com.galvetix.pbx.Setting.RECORD_IN_MAILBOX", "false");
		// Key/value pairs after the user name; the lifetimes in days are the limits the cleanup
		// test's file ages are set against.
		server.addUser("201", "pnumber", "201", "vm.delete.days", "2", "rec.delete.days", "3");
		server.start();
	}

	/**
	 * The user manager of the deployed program, got by invoking the static getUserManager through
	 * the server's loader, so its members are reached only by reflection.
	 */
	static Object userManager() throws Exception {
		return server.loader().loadClass("com.galvetix.pbxadmin.PbxAdminBase").getMethod("getUserManager", String.class)
				.invoke(null, "-");
	}

	/**
	 * Creates missing parent folders, then writes the text in the platform charset, replacing any
	 * file of that name.
	 */
	static File file(String dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void logCleanupDeletesWhatOutlivedItsLifetime() throws Exception {
		Object um = userManager();
		long now = System.currentTimeMillis();
		String calls = (String) um.getClass().getField("calllogdir").get(um);
		SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
		// Call logs are named by their day: 31 days old is past the 30-day lifetime, 29 days old
		// is within it.
		File oldCalls = file(calls, ymd.format(new Date(now - 31 * DAY)) + ".call", "x\n");
		File newCalls = file(calls, ymd.format(new Date(now - 29 * DAY)) + ".call", "x\n");
		String box = (String) um.getClass().getMethod("getUserMailBoxDir", String.class).invoke(um, "201");
		// Mailbox entries are named by their time in milliseconds; 3 days old is past user 201's 2
		// days, and the .ul file of the same stamp is expected to go with its .properties.
		File oldVm = file(box, "m" + (now - 3 * DAY) + ".properties", "saved=false\n");
		File oldVmVoice = file(box, "m" + (now - 3 * DAY) + ".ul", "");
		// Older still, but with saved=true it is expected to stay, as is the one-day-old entry.
		File savedVm = file(box, "m" + (now - 4 * DAY) + ".properties", "saved=true\n");
		File newVm = file(box, "m" + (now - DAY) + ".properties", "saved=false\n");
		String rec = (String) um.getClass().getMethod("getUserRecordDir", String.class).invoke(um, "201");
		// Recordings against the 3-day lifetime: 4 days old goes, 2 days old stays.
		File oldRec = file(rec, "r" + (now - 4 * DAY) + ".ul", "");
		File newRec = file(rec, "r" + (now - 2 * DAY) + ".ul", "");

		// as the admin's timer runs it, outside its night window (the flag the code has for that)
		Class<?> base = server.loader().loadClass("com.galvetix.pbxadmin.PbxAdminBase");
		Field window = base.getField("TEST_LOG_DELETE");
		// LogDeleteTask is an inner class, so its constructor takes a PbxAdminBase instance, built
		// here with the no-argument constructor.
		Class<?> task = server.loader().loadClass("com.galvetix.pbxadmin.PbxAdminBase$LogDeleteTask");
		Constructor<?> c = task.getConstructor(base);
		// The flag is set only for this one run and reset in finally, so it is false again even
		// when run throws.
		window.set(null, true);
		try {
			((Runnable) c.newInstance(base.getConstructor().newInstance())).run();
		} finally {
			window.set(null, false);
		}
		assertFalse(oldCalls.exists());
		assertTrue(newCalls.exists());
		assertFalse(oldVm.exists() || oldVmVoice.exists());
		assertTrue(savedVm.exists() && newVm.exists());
		assertFalse(oldRec.exists());
		assertTrue(newRec.exists());
	}

	@Test
	public void switchTimerSendsUpdatePtnAtItsTime() throws Exception {
		// switch user 201 to plan 2 at the next full minute, every day of every week
		Calendar at = Calendar.getInstance();
		// The switch time is one minute from now, formatted as HHmm into the timer text.
		at.add(Calendar.MINUTE, 1);
		String hhmm = new SimpleDateFormat("HHmm").format(at.getTime());
		// Stored as 201.scd under the PBX work folder's etc/switchtimer, which the next line
		// checks.
		server.userImpl().setPlanSwitchTimer("201", 1, "A127W31T" + hhmm + "0200");
		assertTrue(new File(server.pbxWork("etc/switchtimer"), "201.scd").isFile());

		// one round of the scheduler thread's loop, without its sleeps: reload at the next
		// interval, then run what is due at that time
		Class<?> ts = server.loader().loadClass("com.galvetix.pbxadmin.TaskScheduler");
		Object s = ts.getConstructor().newInstance();
		// timeNext is set to the interval that follows now, so the scheduler acts as if that round
		// had come.
		long next = (Long) method(ts, "CalcNextTime", long.class).invoke(null, System.currentTimeMillis());
		field(ts, "timeNext").setLong(s, next);
		Object schedule = field(ts, "ts").get(s);
		// Today's info must be built for that time before getToday is read into todayTime.
		schedule.getClass().getMethod("updateTodayInfo", long.class).invoke(schedule, next);
		field(ts, "todayTime").setLong(s, (Long) schedule.getClass().getMethod("getToday").invoke(schedule));
		// Attached as piPbx, so the admin sends its management command to the peer's socket;
		// closing marks the process stopped again.
		try (PbxPeer pbx = new PbxPeer().attach(server, "piPbx")) {
			// Reloads the timers from their files, then runs those due; the due switch sends
			// updateptn with Param "- 201" and an empty body.
			method(ts, "refreshCache", boolean.class).invoke(s, true);
			method(ts, "execUpdate").invoke(s);
			assertArrayEquals(new String[] {"updateptn", "- 201", ""}, pbx.next());
		}
		// The file's text is the failure message; index=2 shows the plan switch was also written
		// to the user file.
		assertTrue(AdminTestServer.read(server.userFile("201")), AdminTestServer.read(server.userFile("201")).contains("index=2"));
	}

	/**
	 * getDeclaredMethod finds only methods declared in that class itself; setAccessible opens the
	 * private ones.
	 */
	static Method method(Class<?> c, String name, Class<?>... types) throws Exception {
		Method m = c.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m;
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
