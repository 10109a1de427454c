package com.galvetix.pbx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Dial plugin commands: a phone dials 5* + digits, the PBX matches the digits against the rules
 * of dialplugin.txt (RoomManager.execPluginCommand) and runs the command class the rule names.
 */
public class DialPluginTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	/** Set by the dial plugin command "variable" through the rule below. */
	public static volatile String dialled;

	@BeforeClass
	public static void start() throws Exception {
		pbx.addExtensions("201");
		// The rule line is a pattern, a tab, then a command. For 5*1234 the digits are 1234, and
		// 1(\d+) gives $1 = 234, which the variable command stores in dialled.
		Files.write(new File(pbx.pbxDir(), "dialplugin.txt").toPath(), ("# test rules\n"
				+ "1(\\d+)\tvariable " + DialPluginTest.class.getName() + ".dialled=$1\n")
				.getBytes(StandardCharsets.UTF_8));
		pbx.start();
	}

	@Test
	public void dialledPluginCommandRunsTheRulesCommand() throws Exception {
		try (SipPhone a = new SipPhone("201")) {
			assertEquals(200, a.register(300).code());
			// Reset first, so a value left by an earlier call cannot pass the check.
			dialled = null;
			SipPhone.Call call = a.call("5*1234");
			call.invite(SipPhone.sdp(a.port + 1000));
			// The code of the final answer is not checked; the call only needs to end and be
			// ACKed.
			SipPhone.Msg r = a.await("INVITE", 10000);
			assertNotNull("no final answer to the plugin call", r);
			call.ack(r);
			assertEquals("234", dialled);

			// digits no rule matches: nothing runs
			dialled = null;
			call = a.call("5*9999");
			call.invite(SipPhone.sdp(a.port + 1000));
			r = a.await("INVITE", 10000);
			assertNotNull("no final answer to the plugin call", r);
			call.ack(r);
			// 9999 does not start with 1, so no rule runs.
			assertNull(dialled);
		}
	}
}
