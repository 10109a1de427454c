package com.galvetix.cti.logging.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvetix.cti.logging.LoggingCalls;
import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.TalkerLogInfo;
import com.galvetix.pbx.PbxTestFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The sample call-logging plugin: one text block per call event in sample.txt (working folder). */
public class LoggingPluginTypeSampleTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	static final File SAMPLE = new File("sample.txt");

	@BeforeClass
	public static void start() throws Exception {
		LoggingCalls.start(pbx, "com.galvetix.cti.logging.sample.LoggingPluginTypeSample");
	}

	@AfterClass
	public static void removeFile() {
		SAMPLE.delete();
	}

	/** How often line occurs in text. */
	static int count(String text, String line) {
		int n = 0;
		for (String l : text.split("\n"))
			if (l.equals(line))
				n++;
		return n;
	}

	@Test
	public void callEventsAreWrittenToSampleTxt() throws Exception {
		LoggingCalls.answeredCall(300);
		String text = "";
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			text = SAMPLE.isFile() ? new String(Files.readAllBytes(SAMPLE.toPath()), StandardCharsets.UTF_8) : "";
			if (count(text, "***ENDTALKING***") == 2)
				break;
		}
		assertEquals(text, 1, count(text, "***INCOMING***"));
		assertEquals(text, 1, count(text, "***CALLING***"));
		assertEquals(text, 2, count(text, "***TALKING***"));
		assertEquals(text, 2, count(text, "***ENDTALKING***"));
		// the caller's leg comes in to the PBX, the callee's goes out from it
		assertTrue(text, text.contains("User:201\nThe other party URI user:201\nMy URI user:202\n"));
		assertTrue(text, text.contains("User:202\nThe other party URI user:202\nMy URI user:201\n"));
		assertTrue(text, text.contains("Out/In:out"));
		assertTrue(text, text.contains("Out/In:in"));
	}

	/**
	 * sample.txt cannot be created when the class loads (a folder has that name): events are not
	 * written, and do not fail.
	 */
	@Test
	public void eventIsSkippedWhenSampleTxtCannotBeCreated() throws Exception {
		File kept = new File("sample.txt.kept");
		boolean had = SAMPLE.renameTo(kept);
		assertTrue(SAMPLE.mkdir());
		try {
			// the class loaded afresh, so that it opens sample.txt again
			byte[] b = Files.readAllBytes(new File(LogObjectTypeSample.class.getResource("LogObjectTypeSample.class").toURI()).toPath());
			Class<?> c = new ClassLoader(LogObjectTypeSample.class.getClassLoader()) {
				Class<?> define() {
					return defineClass(LogObjectTypeSample.class.getName(), b, 0, b.length);
				}
			}.define();
			Object lo = c.getConstructor(LoggingPlugin.class, long.class).newInstance(null, 1L);
			c.getMethod("log", TalkerLogInfo.class, int.class).invoke(lo, null, 0);
		} finally {
			SAMPLE.delete();
			if (had)
				kept.renameTo(SAMPLE);
		}
	}
}
