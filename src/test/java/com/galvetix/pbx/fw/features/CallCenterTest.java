/*
 * Starts one PBX for the class with licence option A, a status-board plugin, an agent-manager
 * class and three ACD group names, then checks the agent manager's replies to am_command and that
 * a call to a queue number is answered with the queue prompt's audio. Both tests rely on these
 * settings being made before pbx.start.
 */
package com.galvetix.pbx.fw.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.net.DatagramSocket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Call center (licence option A): the agent manager the status board loads, asked by
 * am_command, and a queue number (q_) answered by the media server.
 */
public class CallCenterTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		pbx.addExtensions("201");
		pbx.licenceOptions("A");
		pbx.setting("com.galvetix.pbx.pbxplugin", "com.galvetix.pbxconsole.StatusBoard");
		pbx.setting("agentmanager.class", "com.galvetix.pbx.callcenter.AgentManager");
		pbx.setting("acdgroup0.name", "sales");
		pbx.setting("acdgroup1.name", "support");
		// a gap in the numbering ends the groups
		pbx.setting("acdgroup3.name", "hidden");
		// The prompt is written with 0x77 as its third argument, and the queue test counts RTP
		// packets whose first payload byte is 0x77.
		pbx.writePrompt("common/play/queue.ul", 1000, 0x77);
		pbx.start();
	}

	@Test
	public void showAcdListsTheConfiguredGroupsAndTheirAgents() throws Exception {
		// The reply is sorted before it is compared, so the check does not depend on the order the
		// groups are listed in; hidden is missing because acdgroup2 is not set.
		String[] groups = pbx.command("am_command", Calls.T + " show_acd").split(",");
		Arrays.sort(groups);
		assertEquals("[sales, support]", Arrays.toString(groups));
		assertEquals("", pbx.command("am_command", Calls.T + " show_acd sales"));
		assertEquals("Unknown ACD group", pbx.command("am_command", Calls.T + " show_acd hidden"));
		assertEquals("Usage: <tenant> <command> [<param1> <param2> ...]", pbx.command("am_command", Calls.T));
	}

	@Test
	public void callToTheQueueIsAnsweredWithTheQueueMusic() throws Exception {
		try (SipPhone a = new SipPhone("201");
				DatagramSocket rtp = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a);
			SipPhone.Call call = a.call("q_default");
			call.invite(SipPhone.sdp(rtp.getLocalPort()));
			call.answered();
			// rtpWith reads byte 12, the first byte after the fixed 12-byte RTP header, and counts
			// matches for 1.5 s; more than 20 are needed.
			assertTrue(Calls.rtpWith(rtp, (byte) 0x77, 1500) > 20);
			call.hangUp(null);
		}
		// Calls.idle waits up to 5 s for the room to close, and fails after closing whatever rooms
		// are left.
		Calls.idle(pbx);
	}
}
