/*
 * Calls three setting IVRs from extension 201 and reads back the properties files they change. The
 * forwarding manager toggles the caller in ring group 400's phoneforward list, the pattern swap
 * sets the caller's index, and the mailbox setup deletes user 205. Prompts are told apart by the
 * one byte each file is filled with, as MsCall reports them.
 */
package com.galvetix.pbx.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;

import java.io.File;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The IVRs a phone changes settings with: the ring-group forwarding manager (fm), the pattern swap
 * (ptn) and the mailbox setup (setup).
 */
public class SettingIvrTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	/**
	 * Prompt byte values; all distinct and none is 0xff or 0x7f, which MsCall treats as silence.
	 */
	static final int ADDED = 0x21, REMOVED = 0x22, PTN_SET = 0x23, SETUP_GREETING = 0x24, PASSWORD = 0x25,
			SETUP_MENU = 0x26, DELETE_WHICH = 0x27, CONFIRM = 0x28, DELETED = 0x29;

	static File user201, user205, group400;

	@BeforeClass
	public static void start() throws Exception {
		user201 = pbx.addUser("201", "pnumber", "201");
		pbx.addExtensions("202");
		user205 = pbx.addUser("205", "pnumber", "205");
		// The ring group starts by forwarding to 202 alone. IVR 330 names it in fm.targetusers, so
		// the caller is added to or removed from this list.
		group400 = pbx.addUser("400", "type", "ringgroup", "phoneforward", "202");
		pbx.addUser("330", "type", "ivr", "stype", "fm", "fm.targetusers", "400");
		pbx.addUser("340", "type", "ivr", "stype", "ptn", "ptn.index", "2");
		pbx.addUser("350", "type", "ivr", "stype", "setup");
		pbx.start();
		pbx.writePrompt("en/play/add_forward.ul", 200, ADDED);
		pbx.writePrompt("en/play/remove_forward.ul", 200, REMOVED);
		pbx.writePrompt("en/play/fwdstart.ul", 200, PTN_SET);
		pbx.writePrompt("en/play/setup_greeting.ul", 200, SETUP_GREETING);
		pbx.writePrompt("en/play/d_password.ul", 200, PASSWORD);
		pbx.writePrompt("en/play/setup_menu.ul", 200, SETUP_MENU);
		pbx.writePrompt("en/play/setup_deletemailbox.ul", 200, DELETE_WHICH);
		pbx.writePrompt("en/play/setup_mailbox_confirm2.ul", 200, CONFIRM);
		pbx.writePrompt("en/play/setup_deleted.ul", 200, DELETED);
	}

	static Properties load(File userDir) throws Exception {
		return PbxTestFixture.load(new File(userDir, "user.properties"));
	}

	/** Calls number from 201, waits for prompt v and for the media server to end the call. */
	static void callAndHear(String number, int v) throws Exception {
		// awaitBye answers the server's BYE and clears the call, so close sends no BYE of its own.
		// Reading the properties only after the server has hung up gives the IVR time to finish.
		try (MsCall c = new MsCall("201")) {
			assertEquals(200, c.dial(number).code());
			assertTrue("no prompt " + v + ": " + c.heard(), c.awaitHeard(v, 5000));
			assertTrue("the media server did not end the call", c.awaitBye(5000));
		}
	}

	@Test
	public void forwardingManagerAddsAndRemovesTheCallerInTheRingGroup() throws Exception {
		callAndHear("330", ADDED);
		// The first call appends the caller: "202" becomes "202,201".
		assertEquals("202,201", load(group400).getProperty("phoneforward"));
		callAndHear("330", REMOVED);
		// The second call keeps the entry but marks it with "!", so the result depends on both
		// calls running in this order.
		assertEquals("202,!201", load(group400).getProperty("phoneforward"));
	}

	@Test
	public void patternSwapSetsTheCallersPattern() throws Exception {
		callAndHear("340", PTN_SET);
		// ptn.index 2: the caller's setting pattern 2 ("index" is 1-based)
		assertEquals("2", load(user201).getProperty("index"));
	}

	@Test
	public void mailboxSetupDeletesAMailbox() throws Exception {
		try (MsCall c = new MsCall("201")) {
			assertEquals(200, c.dial("350").code());
			assertTrue("no password prompt: " + c.heard(), c.awaitHeard(PASSWORD, 5000));
			// The password the setup IVR accepts.
			c.dtmf("6636#");
			assertTrue("no setup menu: " + c.heard(), c.awaitHeard(SETUP_MENU, 5000));
			c.dtmf("2");
			assertTrue(c.awaitHeard(DELETE_WHICH, 5000));
			// The extension whose mailbox is deleted, ended by #.
			c.dtmf("205#");
			assertTrue("no confirmation: " + c.heard(), c.awaitHeard(CONFIRM, 5000));
			c.dtmf("#");
			assertTrue("not deleted: " + c.heard(), c.awaitHeard(DELETED, 5000));
		}
		// Deletion removes 205's user.properties.
		assertFalse(new File(user205, "user.properties").exists());
	}
}
