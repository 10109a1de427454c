package com.galvetix.pbxadmin.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.galvetix.pbx.SipPhone;
import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;
import com.galvetix.pbxadmin.misc.AdminJobs;

/**
 * An outside line of the gateway edition at work: saved on the gateway pages into the shipped route
 * templates of a running PBX, it registers with the ITSP and carries calls between the ITSP and its
 * local destination (here a PBX at an address of 127.0.0.1). In name order: the first line's
 * registration comes before the second line's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GatewayCallTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	static Browser sa;
	static SipPhone itsp, local;

	@BeforeClass
	public static void start() throws Exception {
		server.pbxSettings();
		server.start();
		server.license(10, "h");
		sa = server.loginSa();
		assertTrue(sa.invoke("start").body.contains("<td>Running</td>"));
		itsp = new SipPhone("itsp");
		local = new SipPhone("pbx");
		Browser b = server.new Browser();
		b.post("gate", "bean", "pbxadmin.gw.GwLogin", "_wn", "g1", "previous", "pbxadmin.gw.GwLogin", "password", "bgateway");
		Page p = b.get("gate?bean=pbxadmin.gw.GwItsp&_wn=g1");
		// no start error: the shipped settings and route templates are there, also after the PBX's start
		assertFalse(p.body, p.body.contains("正常に起動できません"));
		p = b.post("gate", AdminJobs.form(p, 0, "_wn", "g1", "operation", "save", "type", "kddi", "ipaddr", "127.0.0.1:" + itsp.port));
		assertTrue(p.body, p.body.contains("設定を更新しました。"));
		p = b.get("gate?bean=pbxadmin.gw.GwPstnEdit&_wn=g1&operation=new&number=0312345678");
		p = b.post("gate", AdminJobs.form(p, 0, "_wn", "g1", "operation", "save", "ipaddress1_pri", "127", "ipaddress2_pri", "0",
				"ipaddress3_pri", "0", "ipaddress4_pri", "1", "local_port_pri", String.valueOf(local.port), "user", "u1", "password", "p1"));
		assertTrue(p.body, p.body.contains("設定を更新しました。"));
	}

	@AfterClass
	public static void stop() throws Exception {
		if (itsp != null) itsp.close();
		if (local != null) local.close();
		if (sa != null) sa.invoke("stop");
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	/** An INVITE of phone from user to user, sent to the PBX of the gateway. */
	static void invite(SipPhone phone, String from, String to) throws Exception {
		phone.send("INVITE sip:" + to + "@127.0.0.1:" + server.fwPort + " SIP/2.0", new String[] {
				"Via: " + phone.via("z9hG4bK" + SipPhone.newId()), "Max-Forwards: 70",
				"From: <sip:" + from + "@127.0.0.1:" + phone.port + ">;tag=" + SipPhone.newId(), "To: <sip:" + to + "@127.0.0.1>",
				"Call-ID: " + SipPhone.newId() + "@127.0.0.1", "CSeq: 1 INVITE", "Contact: " + phone.contact(),
				"Content-Type: application/sdp" }, SipPhone.sdp(phone.port + 1000), new InetSocketAddress("127.0.0.1", server.fwPort));
	}

	@Test
	public void lineRegistersAndCarriesCallsBothWays() throws Exception {
		// the line registers its number at the ITSP's address with its user and password
		SipPhone.Msg reg = itsp.await("REGISTER", 15000);
		assertNotNull("the ITSP got no REGISTER", reg);
		assertTrue(reg.get("From"), reg.get("From").startsWith("<sip:0312345678@127.0.0.1:" + itsp.port + ">"));
		assertTrue(reg.get("To"), reg.get("To").startsWith("<sip:0312345678@127.0.0.1:" + itsp.port + ">"));
		itsp.respond(reg, 401, "Unauthorized", null, null, "WWW-Authenticate: Digest realm=\"itsp\", nonce=\"n1\", algorithm=MD5");
		reg = itsp.await("REGISTER", 5000);
		String uri = reg.start.split(" ")[1];
		String expect = md5(md5("u1:itsp:p1") + ":n1:" + md5("REGISTER:" + uri));
		assertTrue(reg.get("Authorization"), reg.get("Authorization").contains("username=\"u1\"")
				&& reg.get("Authorization").contains("response=\"" + expect + "\""));
		itsp.respond(reg, 200, "OK", null, null);
		// the ITSP calls the line's number: the call goes on to the line's local destination
		invite(itsp, "0398765432", "0312345678");
		SipPhone.Msg inv = local.await("INVITE", 10000);
		assertNotNull("the local side got no INVITE", inv);
		assertEquals("INVITE sip:0312345678@127.0.0.1:" + local.port + " SIP/2.0", inv.start);
		local.respond(inv, 486, "Busy Here", SipPhone.newId(), null);
		assertEquals(486, itsp.await("INVITE", 5000).code());
		// the local side calls from the line's number: the call goes out to the ITSP
		invite(local, "0312345678", "0398765432");
		inv = itsp.await("INVITE", 10000);
		assertNotNull("the ITSP got no INVITE", inv);
		assertEquals("INVITE sip:0398765432@127.0.0.1:" + itsp.port + " SIP/2.0", inv.start);
		assertTrue(inv.get("From"), inv.get("From").startsWith("<sip:0312345678@127.0.0.1:" + itsp.port + ">"));
		itsp.respond(inv, 486, "Busy Here", SipPhone.newId(), null);
		assertEquals(486, local.await("INVITE", 5000).code());
	}

	@Test
	public void lineToATerminalRegisteredAtTheGateway() throws Exception {
		try (SipPhone terminal = new SipPhone("301")) {
			assertEquals(200, server.register(terminal).code());
			Browser b = server.new Browser();
			b.post("gate", "bean", "pbxadmin.gw.GwLogin", "_wn", "g1", "previous", "pbxadmin.gw.GwLogin", "password", "bgateway");
			// the terminal saved at the gateway, with the PBX started from the admin
			Page p = b.get("gate?bean=pbxadmin.gw.GwExtEdit&_wn=g1&operation=new&id=301");
			p = b.post("gate", AdminJobs.form(p, 0, "_wn", "g1", "operation", "save", "password", "pw301"));
			assertTrue(p.toString(), p.body.contains("設定を更新しました。"));
			p = b.get("gate?bean=pbxadmin.gw.GwPstnEdit&_wn=g1&operation=new&number=0311112222");
			p = b.post("gate", AdminJobs.form(p, 0, "_wn", "g1", "operation", "save", "local_type_pri", "reg", "local_pri", "301",
					"user", "u2", "password", "p2"));
			assertTrue(p.body, p.body.contains("設定を更新しました。"));
			invite(itsp, "0398765432", "0311112222");
			SipPhone.Msg inv = terminal.await("INVITE", 10000);
			assertNotNull("the terminal got no INVITE", inv);
			assertEquals("INVITE sip:301@127.0.0.1:" + terminal.port + " SIP/2.0", inv.start);
			terminal.respond(inv, 486, "Busy Here", SipPhone.newId(), null);
			assertEquals(486, itsp.await("INVITE", 5000).code());
		}
	}
}
