/*
 * Stores voicemails through the media server's user manager and checks what each user's recording
 * plugin does with them. A local HTTP server stands in for the upload target: it queues each post
 * and answers with the status the current test sets. User 201 is given the HTTP uploader and user
 * 202 the file mover, and their settings are written before the PBX starts so they are in place
 * when it loads. Each test stores a recording, then polls the queue or the file system with a 5 s
 * limit.
 */
package com.galvetix.pbx.plugin.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.vm.MediaServerUserManager;
import com.galvetix.pbx.vm.VmIVRService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Recording plugins as the media server runs them when it stores a voicemail
 * (MediaServerUserManager.saveVmMessage; the plugin is the user's media.recording.plugin):
 * RecordingFileHttpUploader posts the recording to its URL (here this test's own HTTP server),
 * RecordingFileMove moves it to the path its DEST_PATH makes.
 */
public class RecordingPluginsTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	static final int HTTP_PORT = 16082;
	static final String PKG = "com.galvetix.pbx.plugin.recording.";
	static HttpServer http;
	/**
	 * Read by the handler on every request and shared by all tests, so a test that sets an error
	 * status must set 200 back.
	 */
	static final AtomicInteger status = new AtomicInteger(200);
	/**
	 * Each entry is the request's Content-Type, a newline, then the whole body.
	 */
	static final LinkedBlockingQueue<String> uploads = new LinkedBlockingQueue<String>();
	static File moved;

	@BeforeClass
	public static void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		http.createContext("/upload", ex -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(b);
			}
			// ISO-8859-1 maps each byte to one char, so the recording's bytes can be compared as a
			// string with no loss.
			uploads.add(ex.getRequestHeaders().getFirst("Content-Type") + "\n" + b.toString("ISO-8859-1"));
			byte[] r = "OK".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status.get(), r.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(r);
			}
		});
		http.start();
		// A sibling of the PBX directory, so moved files are not mixed into it.
		moved = new File(pbx.pbxDir().getParentFile(), "moved");
		pbx.addUser("201", "pnumber", "201", "media.recording.plugin", PKG + "RecordingFileHttpUploader");
		pbx.addUser("202", "pnumber", "202", "media.recording.plugin", PKG + "RecordingFileMove");
		pbx.setting(PKG + "RecordingFileHttpUploader.URL", "http://127.0.0.1:" + HTTP_PORT + "/upload");
		// Backslashes become slashes so a Windows path still forms a valid pattern; the move test
		// expects #to#, #from# and #fileid# to give 202/301-r<digits>.ul.
		pbx.setting(PKG + "RecordingFileMove.DEST_PATH", moved.getAbsolutePath().replace('\\', '/') + "/#to#/#from#-#fileid#.ul");
		pbx.start();
	}

	@AfterClass
	public static void stopHttp() {
		if (http != null)
			http.stop(0);
	}

	/** Stores a voicemail from 301 for user as the media server does; the recording's bytes. */
	static byte[] storeVoicemail(String user) throws Exception {
		MediaServerUserManager um = (MediaServerUserManager) VmIVRService.getInstance().getUserManager("");
		UserInfo ui = um.getUserInfo(user);
		assertNotNull("no user " + user, ui);
		// nanoTime keeps each stored recording's temp name distinct.
		File rec = new File(pbx.pbxDir(), "temp/rec-" + System.nanoTime() + ".wav");
		rec.getParentFile().mkdirs();
		byte[] data = ("RIFF-test-recording-" + user).getBytes(StandardCharsets.ISO_8859_1);
		Files.write(rec.toPath(), data);
		Properties p = new Properties();
		p.setProperty("from", "sip:301@127.0.0.1");
		// from is a SIP URI, to a bare user; the upload test expects from to reach the server as
		// just 301.
		p.setProperty("to", user);
		p.setProperty("time", String.valueOf(System.currentTimeMillis()));
		// The upload test expects this 1 to reach the server as the recording_type field.
		um.saveVmMessage(ui, rec, p, (short) 1, false);
		return data;
	}

	/** The value of the form part name in a multipart body. */
	static String field(String body, String name) {
		int i = body.indexOf("name=\"" + name + "\"");
		if (i < 0)
			return null;
		// Skips the part's headers to the blank line; the value runs to the next CRLF. For a part
		// name="to" followed by CRLF CRLF 201 CRLF this gives 201. The recording bytes hold no
		// CRLF, so the file part comes back whole.
		int v = body.indexOf("\r\n\r\n", i) + 4;
		return body.substring(v, body.indexOf("\r\n", v));
	}

	@Test
	public void voicemailIsUploadedToTheUrl() throws Exception {
		status.set(200);
		byte[] data = storeVoicemail("201");
		String up = uploads.poll(5, TimeUnit.SECONDS);
		assertNotNull("nothing was uploaded", up);
		assertTrue(up, up.startsWith("multipart/form-data"));
		assertEquals(up, "301", field(up, "from"));
		assertEquals(up, "201", field(up, "to"));
		assertEquals(up, "1", field(up, "recording_type"));
		assertEquals(up, new String(data, StandardCharsets.ISO_8859_1), field(up, "file"));
	}

	@Test
	public void failedUploadIsKeptForResending() throws Exception {
		status.set(500);
		try {
			storeVoicemail("201");
			assertNotNull("nothing was uploaded", uploads.poll(5, TimeUnit.SECONDS));
			File dir = new File(pbx.pbxDir(), "error_recfile");
			File[] props = null;
			// Polls every 100 ms for up to 5 s, as the backup may be written after saveVmMessage
			// returns.
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
				props = dir.listFiles((d, n) -> n.endsWith(".properties"));
				if (props != null && props.length > 0)
					break;
			}
			// Exactly one backup, so only this test may leave a failed upload behind.
			assertTrue("no backup in " + dir, props != null && props.length == 1);
			Properties p = new Properties();
			try (InputStream in = Files.newInputStream(props[0].toPath())) {
				p.load(in);
			}
			assertEquals("http://127.0.0.1:" + HTTP_PORT + "/upload", p.getProperty("url"));
			assertEquals("301", p.getProperty("from"));
			// The backup points to a copy of the recording kept on disk for a later resend.
			assertTrue(new File(p.getProperty("filedata-file")).isFile());
		} finally {
			status.set(200);
		}
	}

	@Test
	public void voicemailIsMovedToDestPath() throws Exception {
		byte[] data = storeVoicemail("202");
		File dir = new File(moved, "202");
		File[] files = null;
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			files = dir.listFiles();
			if (files != null && files.length > 0)
				break;
		}
		assertTrue("nothing moved to " + dir, files != null && files.length == 1);
		assertTrue(files[0].getName(), files[0].getName().matches("301-r\\d+\\.ul"));
		assertEquals(new String(data, StandardCharsets.ISO_8859_1),
				new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1));
	}
}
