package com.galvetix.pbxconsole.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;
import com.galvetix.pbx.Setting;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The operator console library against the PBX: OperatorBean's status-board client (WSIPClient)
 * subscribes x-monitor-status-board at the PBX, whose StatusBoard plugin (PAL licence option)
 * accepts it and notifies the talkers' status.
 */
public class OperatorBeanStatusBoardTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String clientIpRegex;

	@BeforeClass
	public static void start() throws Exception {
		clientIpRegex = Setting.CLIENT_IP_REGEX;
		pbx.addExtensions("101", "102", "103");
		// the test licence with the PAL option
		pbx.licenceOptions("x");
		pbx.setting("com.galvetix.pbx.pbxplugin", "com.galvetix.pbxconsole.StatusBoard");
		pbx.setting("com.galvetix.pbx.Setting.CLIENT_IP_REGEX", "127\\.0\\.0\\.1");
		pbx.start();
	}

	@AfterClass
	public static void restore() {
		Setting.CLIENT_IP_REGEX = clientIpRegex;
	}

	/** An operator bean in event mode on the PBX, on local ports port to port + 2, logging to folder. */
	static OperatorBean newBean(ConsoleEvents events, int port, String folder) throws Exception {
		OperatorBean bean = new OperatorBean();
		bean.setPbxAddress(PbxTestFixture.HOST);
		bean.setPbxPort(String.valueOf(PbxTestFixture.FW_PORT));
		bean.setLocalPort(String.valueOf(port));
		bean.setRegisterNotifyPort(String.valueOf(port + 1));
		bean.setWebServerPort(String.valueOf(port + 2));
		bean.setWebService("http://127.0.0.1:18104/pbx/services/pal");
		bean.setPbxWebService("http://127.0.0.1:18104/pbx/services/UserImpl");
		bean.setStatusBoardProperty("pal.log.rootdir", tmp.newFolder(folder).getAbsolutePath());
		bean.setMode(OperatorBean.MODE_EVENT);
		bean.setEventListener(events);
		return bean;
	}

	/** Starts the bean, registers both phones, watches 102 (callee) and has caller (103) call it. */
	static SipPhone.Call watchAndCall(OperatorBean bean, SipPhone callee, SipPhone caller) throws Exception {
		assertEquals("Success", bean.initialize());
		assertEquals(200, callee.register(600).code());
		assertEquals(200, caller.register(600).code());
		// what subscribe_status sends (after its SOAP check of the PAL licence)
		bean.sipClient.roomSubscribe("sip:101@" + PbxTestFixture.HOST + ":" + PbxTestFixture.FW_PORT,
				new String[] { "102" }, 600);
		SipPhone.Call call = caller.call("102");
		call.invite(SipPhone.sdp(caller.port + 1000));
		return call;
	}

	@Test
	public void statusBoardSubscriberGetsTheStatusOfACall() throws Exception {
		ConsoleEvents events = new ConsoleEvents();
		OperatorBean bean = newBean(events, 18101, "opbeanlog");
		try (SipPhone callee = new SipPhone("102"); SipPhone caller = new SipPhone("103")) {
			SipPhone.Call call = watchAndCall(bean, callee, caller);
			SipPhone.Msg inv = callee.await("INVITE", 5000);
			assertNotNull("callee got no INVITE", inv);
			callee.respond(inv, 180, "Ringing", SipPhone.newId(), null);
			// "U <user> <other> <status> <room> <tid> ...": the watched user's line starts ringing
			String[] e = events.awaitStatus(s -> "U".equals(s[0]) && "102".equals(s[1])
					&& String.valueOf(PALEventListener.EventType.STARTRINGING).equals(s[3]), 5000);
			assertNotNull("no ringing status of 102 from the status board", e);
			assertEquals("103", e[2]);
			call.cancel();
		} finally {
			bean.close();
		}
	}

	@Test
	public void statusTimeOfALineBeingCalledIsConnecting() throws Exception {
		ConsoleEvents events = new ConsoleEvents();
		OperatorBean bean = newBean(events, 18111, "opbeanlog2");
		try (SipPhone callee = new SipPhone("102"); SipPhone caller = new SipPhone("103")) {
			SipPhone.Call call = watchAndCall(bean, callee, caller);
			assertNotNull("callee got no INVITE", callee.await("INVITE", 5000));
			// the PBX calls 102 (CALLING), which has not answered with 180 yet
			assertNotNull("no calling status of 102 from the status board", events.awaitStatus(s -> "U".equals(s[0])
					&& "102".equals(s[1]) && String.valueOf(PALEventListener.EventType.CALLING).equals(s[3]), 5000));
			assertEquals("Connecting 103", bean.showStatus("102"));
			assertTrue(bean.showStatusTS("102"), bean.showStatusTS("102").startsWith("Connecting 103 "));
			call.cancel();
		} finally {
			bean.close();
		}
	}
}
