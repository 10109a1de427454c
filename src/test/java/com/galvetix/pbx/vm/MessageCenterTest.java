/*
 * Runs the media server's message center end to end from a test phone: MsCall dials msg<user>,
 * presses keys by SIP INFO and reports each prompt by the single byte value its file is filled
 * with. The setup registers the users, starts the PBX and only then writes the one-value prompt
 * files. Each test then checks the order of prompts heard and what the call left on disk: message
 * properties, the box lock, the recorded name. Every test uses its own user, so messages,
 * passwords and locks of one test never meet another's.
 */
package com.galvetix.pbx.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Voicemail retrieval (message center, msg&lt;user&gt;) of the media server, dialled from a phone. */
public class MessageCenterTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	/**
	 * Each constant is the byte a prompt file is filled with, and MsCall names a uniform
	 * non-silent packet by that byte. The values must therefore differ from one another and from
	 * 0xff and 0x7f, which MsCall drops as silence.
	 */
	static final int GREETING = 0x21, PASSWORD = 0x22, SAVED = 0x23, ERASED = 0x24, RETRIEVE = 0x25, MENU = 0x26;
	static final int OPTIONS = 0x27, PROFILE = 0x28, NEW_PW = 0x29, CONFIRM_PW = 0x2a, PW_ACCEPTED = 0x2b, PW_WRONG = 0x2c;
	static final int RECORD_MENU = 0x2d, NAME_NONE = 0x2e, NAME_CHOICE = 0x2f, TONE = 0x35, NAME_CONFIRM = 0x36,
			NAME_SAVED = 0x37, VOICE = 0x50;
	static final int MSG1 = 0x31, MSG2 = 0x32;
	/**
	 * Only 0.ul to 3.ul are written below, so counts of 0 to 3 are the ones a test can hear. NUM +
	 * 3 = 0x43 stays clear of MSG1, MSG2 and VOICE.
	 */
	static final int NUM = 0x40; // NUM + n: the spoken number n

	/**
	 * User directories returned by addUser, used after a call to find the box lock file (203) and
	 * the recorded name (204).
	 */
	static File user203, user204;

	@BeforeClass
	public static void start() throws Exception {
		// 202's messages are written straight into pbxDir/users/202/box by message(), without a
		// deposit call.
		pbx.addExtensions("201", "202");
		user203 = pbx.addUser("203", "pnumber", "203");
		user204 = pbx.addUser("204", "pnumber", "204");
		pbx.start();
		pbx.writePrompt("en/play/d_greeting.ul", 200, GREETING);
		pbx.writePrompt("en/play/d_password.ul", 200, PASSWORD);
		pbx.writePrompt("en/play/rs_1_savemsg.ul", 200, SAVED);
		pbx.writePrompt("en/play/re_1_erasemsg.ul", 200, ERASED);
		pbx.writePrompt("en/play/re_2_retrivemsg.ul", 200, RETRIEVE);
		pbx.writePrompt("en/play/rd_2_selectoperation.ul", 200, MENU);
		pbx.writePrompt("en/play/opt_choice.ul", 200, OPTIONS);
		pbx.writePrompt("en/play/personal_choice.ul", 200, PROFILE);
		pbx.writePrompt("en/play/pas_01_dial.ul", 200, NEW_PW);
		pbx.writePrompt("en/play/pas_02_dial.ul", 200, CONFIRM_PW);
		pbx.writePrompt("en/play/pas_04_passaccept.ul", 200, PW_ACCEPTED);
		pbx.writePrompt("en/play/d_pwdnotmatch.ul", 200, PW_WRONG);
		pbx.writePrompt("en/play/record_choice.ul", 200, RECORD_MENU);
		pbx.writePrompt("en/play/name_1_none.ul", 200, NAME_NONE);
		pbx.writePrompt("en/play/name_3_choice2.ul", 200, NAME_CHOICE);
		pbx.writePrompt("en/play/tone.ul", 200, TONE);
		pbx.writePrompt("en/play/name_6_confirm2.ul", 200, NAME_CONFIRM);
		pbx.writePrompt("en/play/name_7_finish.ul", 200, NAME_SAVED);
		// the numbers the shipped voice-language rules say (en/nvl/*.txt: a number by the prompt of its name)
		for (int n = 0; n <= 3; n++)
			pbx.writePrompt("en/play/" + n + ".ul", 200, NUM + n);
	}

	/** A message in the box as the voicemail deposit leaves it: r<id>.ul and r<id>.properties. */
	static File message(File box, String id, int v) throws Exception {
		box.mkdirs();
		// 8000 mu-law bytes are one second at PCMU's 8000 samples per second. All of them are v,
		// so MsCall hears the message as v.
		byte[] b = new byte[8000];
		java.util.Arrays.fill(b, (byte) v);
		Files.write(new File(box, "r" + id + ".ul").toPath(), b);
		Properties p = new Properties();
		p.setProperty("from", "sip:201@127.0.0.1");
		p.setProperty("to", "202");
		// The id doubles as the time, so the test's t - 2000 message is the older one, and the
		// test expects it to be played first.
		p.setProperty("time", id);
		File f = new File(box, "r" + id + ".properties");
		PbxTestFixture.store(p, f);
		return f;
	}

	@Test
	public void ownerHearsCountSavesOneMessageAndDeletesTheOther() throws Exception {
		File box = new File(pbx.pbxDir(), "users/202/box");
		// The two ids are 1000 ms apart, so they differ and both r<id> file pairs can sit in the
		// same box.
		long t = System.currentTimeMillis();
		File m1 = message(box, String.valueOf(t - 2000), MSG1);
		File m2 = message(box, String.valueOf(t - 1000), MSG2);
		// Closing the call hangs up before the file checks below, so the server has acted on the
		// keys by then.
		try (MsCall c = new MsCall("202")) {
			assertEquals(200, c.dial("msg202").code());
			assertTrue("no password prompt", c.awaitHeard(PASSWORD, 5000));
			// The password the boxes accept before any change; # ends the entry.
			c.dtmf("6636#");
			// the count: 2 new, 0 saved; then "1" reviews
			assertTrue("no message count: " + c.heard(), c.awaitHeard(NUM + 2, 5000));
			c.dtmf("1");
			assertTrue("first message not played: " + c.heard(), c.awaitHeard(MSG1, 5000));
			// Key 2 saves the message, which the check after the call reads as saved=true in m1's
			// properties.
			c.dtmf("2");
			assertTrue("no 'saved': " + c.heard(), c.awaitHeard(SAVED, 5000));
			assertTrue("second message not played: " + c.heard(), c.awaitHeard(MSG2, 5000));
			// Key 3 erases the message; after the call both r<id>.ul and r<id>.properties of m2
			// must be gone.
			c.dtmf("3");
			assertTrue("no 'erased': " + c.heard(), c.awaitHeard(ERASED, 5000));
			assertTrue("no retrieve prompt: " + c.heard(), c.awaitHeard(RETRIEVE, 5000));
			c.dtmf("#");
			assertTrue("no menu: " + c.heard(), c.awaitHeard(MENU, 5000));
			// awaitHeard only checks that a value came at all, so this is the one check of order.
			// Runs are collapsed, so the many packets of each prompt count once.
			assertEquals(java.util.Arrays.asList(GREETING, PASSWORD, NUM + 2), c.heard().subList(0, 3));
		}
		// The saved message keeps its audio file as well as its flag.
		assertEquals("true", PbxTestFixture.load(m1).getProperty("saved"));
		assertTrue(new File(box, m1.getName().replace(".properties", ".ul")).isFile());
		assertFalse(m2.exists());
		assertFalse(new File(box, m2.getName().replace(".properties", ".ul")).exists());
	}

	@Test
	public void ownerChangesThePasswordInTheOptionsMenu() throws Exception {
		// 203 has no messages, so the count heard is NUM + 0.
		try (MsCall c = new MsCall("203")) {
			assertEquals(200, c.dial("msg203").code());
			assertTrue(c.awaitHeard(PASSWORD, 5000));
			c.dtmf("6636#");
			assertTrue("no message count: " + c.heard(), c.awaitHeard(NUM + 0, 5000));
			// 0: options, 2: personal profile, 1: password, entered twice
			c.dtmf("0");
			assertTrue("no options menu: " + c.heard(), c.awaitHeard(OPTIONS, 5000));
			c.dtmf("2");
			assertTrue("no profile menu: " + c.heard(), c.awaitHeard(PROFILE, 5000));
			c.dtmf("1");
			assertTrue(c.awaitHeard(NEW_PW, 5000));
			c.dtmf("4321#");
			assertTrue(c.awaitHeard(CONFIRM_PW, 5000));
			c.dtmf("4321#");
			assertTrue("password not accepted: " + c.heard(), c.awaitHeard(PW_ACCEPTED, 5000));
		}
		// the next call (once the media server has left the box: its per-user lock is gone): the old
		// password is refused, the new one lets the owner in
		File lock = new File(user203, com.galvetix.pbx.common.UserInfo.LOCKFILENAME);
		// Polls every 50 ms for up to 5 s until the lock file is gone. A second call placed while
		// the lock is still there could not show whether the new password was stored.
		for (long end = System.currentTimeMillis() + 5000; lock.exists() && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		assertFalse("the box stays locked", lock.exists());
		try (MsCall c = new MsCall("203")) {
			assertEquals(200, c.dial("msg203").code());
			assertTrue("no password prompt: " + c.heard(), c.awaitHeard(PASSWORD, 5000));
			c.dtmf("6636#");
			// The old password now gets the mismatch prompt. The new one, entered in the same
			// call, then reaches the count.
			assertTrue("old password taken: " + c.heard(), c.awaitHeard(PW_WRONG, 5000));
			c.dtmf("4321#");
			assertTrue("new password refused: " + c.heard(), c.awaitHeard(NUM + 0, 5000));
		}
	}

	@Test
	public void ownerRecordsTheNameInTheOptionsMenu() throws Exception {
		try (MsCall c = new MsCall("204")) {
			assertEquals(200, c.dial("msg204").code());
			assertTrue(c.awaitHeard(PASSWORD, 5000));
			c.dtmf("6636#");
			assertTrue("no message count: " + c.heard(), c.awaitHeard(NUM + 0, 5000));
			// 0: options, 1: recordings, 1: name (none yet), 5: record
			c.dtmf("0");
			assertTrue(c.awaitHeard(OPTIONS, 5000));
			c.dtmf("1");
			assertTrue("no recording menu: " + c.heard(), c.awaitHeard(RECORD_MENU, 5000));
			c.dtmf("1");
			assertTrue(c.awaitHeard(NAME_NONE, 5000));
			assertTrue(c.awaitHeard(NAME_CHOICE, 5000));
			c.dtmf("5");
			// Waits for ten 20 ms tone packets, 200 ms of tone, before the voice is sent.
			assertTrue("no tone: " + c.heard(), c.awaitPackets(TONE, 10, 5000));
			// the owner says the name (1.5 s) and ends with #; hears it back, # keeps it
			SipPhone.sendRtp(c.rtp, c.media, 75, (byte) VOICE);
			c.dtmf("#");
			assertTrue("the recording is not played back: " + c.heard(), c.awaitHeard(VOICE, 5000));
			assertTrue(c.awaitHeard(NAME_CONFIRM, 5000));
			c.dtmf("#");
			assertTrue("name not saved: " + c.heard(), c.awaitHeard(NAME_SAVED, 5000));
		}
		File name = new File(user204, "play/name.ul");
		assertTrue(name + " missing", name.isFile());
		byte[] b = Files.readAllBytes(name.toPath());
		// At least 8000 bytes, one second of PCMU, must have been kept from the 1.5 s sent.
		assertTrue(b.length >= 8000);
		// The middle byte is checked rather than the first, so audio before or after the voice in
		// the file does not matter.
		assertEquals(VOICE, b[b.length / 2] & 0xff);
	}
}
