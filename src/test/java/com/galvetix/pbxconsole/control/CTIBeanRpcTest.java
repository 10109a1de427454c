/*
 * Exercises CTIBean's remote procedures against one PBX that runs the StatusBoard plugin, with
 * extensions 102 and 103, the PAL and call-center licence options, and the PAL socket on a fixed
 * port. The PBX's rpctest calls the client's test.method back, so each round trip shows twice: in
 * callRemoteProc's answer and in the ConsoleEvents rpc queue. Socket tests build their beans with
 * socketBean, connect them and read connection state characters from the events; one compares two
 * priorities, one turns the static Setting.PWS off around a call. The SIP test subscribes for RPC
 * and waits until the bean reports all enabled.
 */
package com.galvetix.pbxconsole.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SipPhone;
import com.galvetix.pbxconsole.RemoteProcInterface;
import com.galvetix.pbxconsole.StatusBoardPwsTest;
import com.galvetix.pbxconsole.rpc.RpcException;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CTIBean's remote procedures with the PBX's StatusBoard ("rpctest", which calls the client's
 * "test.method" back): in socket mode over the PAL socket (StatusBoard.PALSocketListener, opened
 * with the call-center licence option), in SIP mode over an x-cti status-board subscription.
 */
public class CTIBeanRpcTest {

	/**
	 * Must match on both sides: it is given to the PBX as statusboard.socket.port and set on every
	 * socket-mode bean.
	 */
	static final int PAL_SOCKET_PORT = 18051;

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// the test licence with the PAL and call-center options
		pbx.addExtensions("102", "103");
		pbx.licenceOptions("xA");
		pbx.setting("com.galvetix.pbx.pbxplugin", "com.galvetix.pbxconsole.StatusBoard");
		pbx.setting("statusboard.socket.port", String.valueOf(PAL_SOCKET_PORT));
		pbx.setting("statusboard.savedata.switch", "true");
		pbx.start();
	}

	/** A socket-mode bean of the given priority whose "test.method" the PBX's rpctest calls back. */
	static CTIBean socketBean(ConsoleEvents events, int priority) {
		// initialize must answer "Success" before the bean is returned; connecting is left to the
		// caller.
		CTIBean bean = new CTIBean(CTIBean.MODE_SOCKET);
		bean.setPbxAddress(PbxTestFixture.HOST);
		bean.setPbxSocketPort(PAL_SOCKET_PORT);
		bean.priority = priority;
		bean.setEventListener(events);
		// Records each callback with its parameter in events.rpc and answers "client OK".
		bean.setRemoteProc("test.method", new RemoteProcInterface() {
			public String proc(String param) {
				events.rpc.add("test.method " + param);
				return "client OK";
			}
		});
		assertEquals("Success", bean.initialize());
		return bean;
	}

	@Test
	public void socketClientCallsTheStatusBoardsTestProcWhichCallsBack() throws Exception {
		ConsoleEvents events = new ConsoleEvents();
		CTIBean bean = socketBean(events, 1);
		try {
			bean.connectPALSocket();
			// '1' on the connection queue marks the bean connected.
			assertEquals(Character.valueOf('1'), events.connection.poll(5, TimeUnit.SECONDS));
			// A parameter with a space and a percent sign arrives at test.method unchanged, as the
			// next line checks.
			assertEquals("TextRemoteProc: OK", bean.callRemoteProc("rpctest", "hello 100%", 5000));
			assertEquals("test.method hello 100%", events.rpc.poll(5, TimeUnit.SECONDS));
		} finally {
			bean.close();
		}
	}

	@Test
	public void theLowestPriorityNumberIsTheMainConnectionAndOnlyItIsServed() throws Exception {
		ConsoleEvents standby = new ConsoleEvents(), main = new ConsoleEvents();
		// Priority 2 connects first and becomes main ('1'); once priority 1 connects, it gets '1'
		// and the first gets '0'.
		CTIBean first = socketBean(standby, 2);
		CTIBean second = socketBean(main, 1);
		try {
			first.connectPALSocket();
			assertEquals(Character.valueOf('1'), standby.connection.poll(5, TimeUnit.SECONDS));
			second.connectPALSocket();
			assertEquals(Character.valueOf('1'), main.connection.poll(5, TimeUnit.SECONDS));
			assertEquals(Character.valueOf('0'), standby.connection.poll(5, TimeUnit.SECONDS));
			assertEquals("TextRemoteProc: OK", second.callRemoteProc("rpctest", "a", 5000));
			try {
				// The stand-by call, with a 1 s timeout, must fail with an RpcException that is
				// not flagged as a remote error.
				first.callRemoteProc("rpctest", "b", 1000);
				fail("the stand-by connection was served");
			} catch (RpcException e) {
				assertFalse(e.isRemoteError());
			}
		} finally {
			// Both are closed in finally, whatever assertion failed.
			first.close();
			second.close();
		}
	}

	@Test
	public void socketClientGetsTheEndOfACallWithoutPws() throws Exception {
		ConsoleEvents events = new ConsoleEvents();
		// Priority 3 is also used as given by the test's note, above the 1 and 2 of the other
		// tests.
		CTIBean bean = socketBean(events, 3); // above the other tests' 1 and 2, in case the PBX sees this close late
		// Setting.PWS is a static in this JVM, saved here and restored in finally so other tests
		// get their value back.
		boolean pws = Setting.PWS;
		Setting.PWS = false;
		try (SipPhone callee = new SipPhone("102"); SipPhone caller = new SipPhone("103")) {
			bean.connectPALSocket();
			assertEquals(Character.valueOf('1'), events.connection.poll(5, TimeUnit.SECONDS));
			// The call rings and is cancelled at once; its end reaches the bean as a status record
			// whose first field is "R".
			StatusBoardPwsTest.ring(callee, caller).cancel();
			// "R <user> <tid> ...": a talker of the call was removed
			assertNotNull("no end of the call on the PAL socket", events.awaitStatus(s -> "R".equals(s[0]), 5000));
		} finally {
			Setting.PWS = pws;
			bean.close();
		}
	}

	@Test
	public void sipClientCallsTheStatusBoardsTestProcOverItsSubscription() throws Exception {
		ConsoleEvents events = new ConsoleEvents();
		CTIBean bean = new CTIBean(CTIBean.MODE_SIP);
		bean.setPbxAddress(PbxTestFixture.HOST);
		// Fixed local ports 18111 to 18114 and the PBX's FW_PORT serve the SIP mode.
		bean.setPbxPort(String.valueOf(PbxTestFixture.FW_PORT));
		bean.setLocalPort("18111");
		bean.setRegisterNotifyPort("18112");
		bean.setWebServerPort("18113");
		bean.setWebService("http://127.0.0.1:18114/pbx/services/pal");
		// The status board's log root goes to a temporary folder.
		bean.setStatusBoardProperty("pal.log.rootdir", tmp.newFolder("opbeanlog").getAbsolutePath());
		bean.setMode(OperatorBean.MODE_EVENT);
		bean.setEventListener(events);
		try {
			assertEquals("Success", bean.initialize());
			assertEquals("Success", bean.subscribeRpc(600));
			long end = System.currentTimeMillis() + 5000;
			// Polls every 20 ms for up to 5 s until allEnabled, then goes on whether or not it
			// came; the RPC call that follows does the checking.
			while (!bean.allEnabled() && System.currentTimeMillis() < end)
				Thread.sleep(20);
			assertEquals("TextRemoteProc: OK", bean.callRemoteProc("rpctest", "hello 100%", 5000));
			assertEquals("test.method hello 100%", events.rpc.poll(5, TimeUnit.SECONDS));
		} finally {
			bean.close();
		}
	}
}
