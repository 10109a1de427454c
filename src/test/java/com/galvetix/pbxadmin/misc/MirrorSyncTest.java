package com.galvetix.pbxadmin.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.AdminTestServer.Page;

/**
 * Mirror / auto-sync: a primary admin and a secondary admin on 127.0.0.1, set up on their
 * redundancy screens; what changes on the primary reaches the secondary's work folder.
 */
public class MirrorSyncTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static AdminTestServer primary, secondary;

	@BeforeClass
	public static void start() throws Exception {
		primary = new AdminTestServer(tmp.newFolder("primary"));
		primary.setting("setting.properties", "com.galvetix.pbx.Setting.CLIENT_IP_REGEX", "127\\.0\\.0\\.1");
		secondary = new AdminTestServer(tmp.newFolder("secondary"));
		secondary.setting("config.properties", "com.galvetix.admintool.autosync.SecondarySite.POLL_INTERVAL", "200");
		primary.start();
		secondary.start();
		// the redundancy screens (licence option y): the primary serves 127.0.0.1, the secondary
		// takes the primary as its source
		redundancy(primary, "", "127\\.0\\.0\\.1");
		redundancy(secondary, "http://127.0.0.1:" + primary.port + "/pbx", "");
	}

	/**
	 * Option y is granted only around the post, and unlicense in finally brings back the start's
	 * licence even when the post fails.
	 */
	static void redundancy(AdminTestServer s, String source, String requesters) throws Exception {
		s.licenseOptions(10, "y");
		try {
			Page p = s.loginSa().post("gate", "bean", "pbxadmin.web.PbxAutoSync", "_wn", "w1", "operation", "save",
					"pbxadmin.mirror.backup.source", source, "pbxadmin.mirror.remote.ipaddr.pattern", requesters,
					"pbxadmin.autosync.userdir.enabled", "false");
			assertEquals(p.toString(), 200, p.code);
		} finally {
			AdminJobs.unlicense(s);
		}
		// The saved source is read back from setting.properties; for the primary that is the empty
		// string.
		assertEquals(source, AdminTestServer.load(s.pbxWork("setting.properties")).getProperty("pbxadmin.mirror.backup.source"));
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			// the secondary's polling thread outlives the deploy: end it
			Object site = secondary.get("com.galvetix.pbxadmin.PbxAdminBase", "secondarysite");
			java.lang.reflect.Field f = site.getClass().getDeclaredField("thread");
			f.setAccessible(true);
			Thread poll = (Thread) f.get(site);
			if (poll != null) {
				poll.interrupt();
				poll.join(5000);
			}
			// The secondary stops first, and the primary in finally, so the primary stops even
			// when ending the secondary throws.
			secondary.stop();
		} finally {
			primary.stop();
		}
	}

	/**
	 * Polls every 100 ms for up to 10 s and asks for the path again each round; the file is
	 * returned whether or not the text came, and the caller asserts.
	 */
	static File await(AdminTestServer s, String user, String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		File f = s.userFile(user);
		while (!(f.isFile() && AdminTestServer.read(f).contains(text)) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			f = s.userFile(user);
		}
		return f;
	}

	@Test
	public void userMadeOnThePrimaryAppearsOnTheSecondary() throws Exception {
		assertTrue(primary.userImpl().createUser("301", "pw301"));
		// "password=" marks a user file that was written with its password.
		File f = await(secondary, "301", "password=");
		assertTrue("not mirrored: " + f, f.isFile());
		assertEquals(AdminTestServer.load(primary.userFile("301")).getProperty("password"),
				AdminTestServer.load(f).getProperty("password"));
		// and a change of it
		primary.userImpl().setUserProperties("301", new String[] {"desc"}, new String[] {"mirrored"});
		// The change is awaited by its new text, since the file already exists from the first
		// step.
		f = await(secondary, "301", "mirrored");
		assertEquals("mirrored", AdminTestServer.load(f).getProperty("desc"));
	}
}
