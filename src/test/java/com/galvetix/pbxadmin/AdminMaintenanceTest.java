package com.galvetix.pbxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.AudioFileFormat;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;

/** The admin's maintenance screens: voice prompts, redundancy settings, backup and restore, support, menus. */
public class AdminMaintenanceTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	static Browser sa;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The support page must put this root into its agent.js script tag.
	 */
	static final String REMOTE_WEB = "http://127.0.0.1:19499/remoteweb/js/client";

	@BeforeClass
	public static void start() throws Exception {
		server.addUser("201", "pnumber", "201");
		server.addUser("311", "pnumber", "311", "name", "Carol");
		server.addUser("312", "pnumber", "312");
		// Written before start, so the admin reads it when it comes up.
		server.setting("config.properties", "com.galvetix.pbxadmin.web.PbxSupport.REMOTEWEB_JS_ROOT_URL", REMOTE_WEB);
		server.start();
		// The y licence option is set before the redundancy screen is used.
		server.license(10, "y"); // y: mirroring (redundancy)
		sa = server.loginSa();
	}

	/** A WAV file of n samples of 8 kHz 16-bit mono PCM (a tone). */
	static byte[] wav(int n) throws Exception {
		byte[] pcm = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		// Signed and little-endian, matching the byte order written above.
		AudioFormat f = new AudioFormat(8000, 16, 1, true, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), f, n), AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	@Test
	public void promptIsUploadedAsUlawAndDeleted() throws Exception {
		Page p = sa.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxPromptSys", "_wn", "w1", "type", "sa",
				"operation", "upload", "sname", "Welcome", "description", "Welcome text", "pLanguage", "en"},
				"uploadfile", "welcome.wav", wav(1600));
		assertEquals(p.toString(), 200, p.code);
		// The upload is stored as the lower-case sname under en/play/custom. Its description goes
		// under "_file." plus name, "_", language.
		File ul = server.pbxWork("en/play/custom/welcome.ul");
		assertEquals(1600, ul.length()); // one mu-law byte a sample
		assertEquals("Welcome text", AdminTestServer.load(server.pbxWork("custom_guidance_prompts.properties"))
				.getProperty("_file.welcome_en"));
		assertTrue(p.body, p.body.contains("welcome"));
		// Deleting by sel and lang removes both the file and its description entry.
		p = sa.post("gate", "bean", "pbxadmin.web.PbxPromptSys", "_wn", "w1", "type", "sa", "operation", "delete", "sel",
				"welcome", "lang", "en");
		assertEquals(p.toString(), 200, p.code);
		assertFalse(ul.exists());
		assertEquals(null, AdminTestServer.load(server.pbxWork("custom_guidance_prompts.properties"))
				.getProperty("_file.welcome_en"));
	}

	@Test
	public void redundancySettingsAreSaved() throws Exception {
		// The source is sent with spaces around it and must come back trimmed. The pattern is
		// stored as typed.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxAutoSync", "_wn", "w1", "operation", "save",
				"pbxadmin.mirror.backup.source", " http://127.0.0.1:19498/pbx ", "pbxadmin.mirror.remote.ipaddr.pattern",
				"127\\.0\\.0\\.1", "pbxadmin.autosync.userdir.enabled", "true");
		assertEquals(p.toString(), 200, p.code);
		java.util.Properties s = AdminTestServer.load(server.pbxWork("setting.properties"));
		assertEquals("http://127.0.0.1:19498/pbx", s.getProperty("pbxadmin.mirror.backup.source"));
		assertEquals("127\\.0\\.0\\.1", s.getProperty("pbxadmin.mirror.remote.ipaddr.pattern"));
		assertEquals("true", s.getProperty("pbxadmin.autosync.userdir.enabled"));
		assertTrue(p.body, p.body.contains("http://127.0.0.1:19498/pbx"));
	}

	@Test
	public void backupIsAZipThatRestoreBringsBack() throws Exception {
		// The backup comes back as the response body, a zip whose entries start with pbx/.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxManage", "_wn", "w1", "operation", "backup", "saveVmail", "on");
		assertEquals(p.toString(), 200, p.code);
		Set<String> names = new HashSet<String>();
		try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(p.bytes))) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;)
				names.add(e.getName());
		}
		assertTrue(names.toString(), names.contains("pbx/users/201/user.properties"));
		assertTrue(names.toString(), names.contains("pbx/setting.properties"));
		// changes after the backup: the user gone, a note added
		File user = server.userFile("201");
		// Changes made after the backup: if restore merged instead of replacing, the deleted user
		// would stay gone and the new note would stay.
		assertTrue(user.delete());
		File note = server.pbxWork("etc/notes/later.txt");
		note.getParentFile().mkdirs();
		java.nio.file.Files.write(note.toPath(), "x".getBytes());
		Page r = sa.multipart("gate", new String[] {"bean", "pbxadmin.web.PbxManage", "_wn", "w1", "operation",
				"restore"}, "uploadfile", "pbx.sst", p.bytes);
		assertEquals(r.toString(), 200, r.code);
		// A successful restore shows no message box.
		assertFalse(r.body, r.body.contains("<div class=\"message\""));
		assertEquals("201", AdminTestServer.load(user).getProperty("pnumber"));
		// The note written after the backup is gone, so restore replaced the notes folder and did
		// not merge into it.
		assertFalse(note.exists());
	}

	@Test
	public void backupNamedByAutorestoreFileIsRestoredAtStart() throws Exception {
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxManage", "_wn", "w1", "operation", "backup", "saveVmail", "on");
		assertEquals(p.toString(), 200, p.code);
		File zip = tmp.newFile("pbx.sst");
		java.nio.file.Files.write(zip.toPath(), p.bytes);
		// a work folder without the users, the setting naming the backup
		AdminTestServer fresh = new AdminTestServer(tmp.newFolder());
		// Set before start, because the restore runs at start.
		fresh.setting("config.properties", "pbx.autorestore.file", zip.getAbsolutePath());
		fresh.start();
		try {
			fresh.license(10);
			Page r = fresh.loginSa().get("gate?bean=pbxadmin.web.PbxUserList&_wn=w1&etype=user");
			assertTrue(r.body, r.body.contains("user=311&amp;") && r.body.contains("user=312&amp;"));
			// 311's properties must match field by field after the restore.
			assertEquals(AdminTestServer.load(server.userFile("311")), AdminTestServer.load(fresh.userFile("311")));
			// The backup file is removed once it has been restored.
			assertFalse(zip.exists());
		} finally {
			fresh.stop();
		}
	}

	@Test
	public void supportPageShowsProductIdAndRemoteSupportScript() throws Exception {
		Page p = sa.get("gate?bean=pbxadmin.web.PbxSupport&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("name=\"productId\" value=\"-0000-0000-0001\""));
		assertTrue(p.body, p.body.contains("<script type=\"text/javascript\" src=\"" + REMOTE_WEB + "/agent.js"));
	}

	@Test
	public void topAndSideMenuMarkTheShownPage() throws Exception {
		Page p = sa.get("gate?bean=pbxadmin.web.PbxNoteList&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		// the top: the page's bean and the logged-in user for the frame's scripts
		assertTrue(p.body, p.body.contains("beanname : \"pbxadmin.web.PbxNoteList\""));
		assertTrue(p.body, p.body.contains("variables[\"sessionUser\"] = \"sa\";"));
		// the side menu: the shown page's entry alone is selected
		assertTrue(p.body, p.body.contains("\"pbxadmin.web.PbxNoteList@pbxmenu\", true );"));
		assertTrue(p.body, p.body.contains("\"pbxadmin.web.PbxCallStatusList@pbxmenu\", false );"));
		p = sa.get("gate?bean=pbxadmin.web.PbxAutoSync&_wn=w1");
		assertTrue(p.body, p.body.contains("\"pbxadmin.web.PbxAutoSync@system\",  true);"));
		assertTrue(p.body, p.body.contains("\"pbxadmin.web.PbxNoteList@pbxmenu\", false );"));
	}
}
