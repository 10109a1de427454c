package com.galvetix.pbx.fw.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Call center (job K94, licence option A): the agent manager the status board loads, asked by
 * am_command, and a queue number (q_) answered by the media server.
 */
public class CallCenterTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		pbx.addUser("201", "pnumber", "201");
		pbx.licenceOptions("A");
		pbx.setting("com.galvetix.pbx.pbxplugin", "com.galvetix.pbxconsole.StatusBoard");
		pbx.setting("agentmanager.class", "com.galvetix.pbx.callcenter.AgentManager");
		pbx.setting("acdgroup0.name", "sales");
		pbx.setting("acdgroup1.name", "support");
		// a gap in the numbering ends the groups
		pbx.setting("acdgroup3.name", "hidden");
		File queue = new File(pbx.pbxDir(), "common/play/queue.ul");
		queue.getParentFile().mkdirs();
		byte[] music = new byte[8000];
		Arrays.fill(music, (byte) 0x77);
		Files.write(queue.toPath(), music);
		pbx.start();
	}

	@Test
	public void showAcdListsTheConfiguredGroupsAndTheirAgents() throws Exception {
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
				DatagramSocket rtp = new DatagramSocket(0, InetAddress.getByName(PbxTestFixture.HOST))) {
			Calls.register(a);
			SipPhone.Call call = a.call("q_default");
			call.invite(SipPhone.sdp(rtp.getLocalPort()));
			SipPhone.Msg ok = a.await("INVITE", 10000);
			assertNotNull("no answer from the queue", ok);
			assertEquals(200, ok.code());
			call.accept(ok);
			call.ack(ok);
			assertTrue(Calls.rtpWith(rtp, (byte) 0x77, 1500) > 20);
			call.bye();
			assertEquals(200, a.await("BYE", 5000).code());
		}
		Calls.idle(pbx);
	}
}
