/*
 * Sends SIP NOTIFY requests as a subscription handler and runs a receive loop that waits for their
 * responses. open() copies in the shared stack objects, builds the log prefix, opens the socket
 * and sets the per-phase timeouts. init(...) then resolves the peer URI, the target address and
 * the local Contact. sendNOTIFY(Content) builds the request from that state and the stored event.
 * runImple() dispatches provisional responses and clears each sent CSeq when its final response
 * arrives; when onetime is set it stops after the first final response, and close() runs once the
 * loop ends.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPthreadTable;
import com.galvetix.net.sip.common.SessionPhase;
import com.galvetix.net.sip.ua.SIPclient;
import com.galvetix.net.sip.ua.handler.SubscribeFrame;
import com.galvetix.tel.sip.SipClientUtil;
import com.galvetix.tel.sip.SipUtil;

import java.net.DatagramSocket;

public class NotifyHandler extends SubscribeFrame {
	/**
	 * When true, the receive loop ends after the first final response to a sent request; when
	 * false, it keeps waiting for more. The no-argument constructor sets it to true.
	 */
	public final boolean onetime;
	/**
	 * Goes into the Event header that sendNOTIFY(Content) adds; init(...) sets it.
	 */
	public String event;

	public NotifyHandler() {
		onetime = true;
	}
	public NotifyHandler(boolean onetime) {
		this.onetime = onetime;
	}

	/**
	 * Must run before init(...) or either sendNOTIFY, because both of them read client, which is
	 * assigned here.
	 */
	public void open(String callid, DatagramSocket socket, Envrnmt env, Logging log, Logging logSession, SIPthreadTable tblSIPthread, SIPclient client, int statSide) throws Exception {

		this.callid = callid;
		this.env = env;
		this.log = log;
		this.logSession = logSession;
		this.tblSIPthread = tblSIPthread;
		this.client = client;
		this.statSide = statSide;
		this.socket = socket;

		// Console and file log levels come from the environment and default to 0 and 10.
		loglevel = new LogLevel(env.getInt("net.sip.loglevel.console", 0), env.getInt("net.sip.loglevel.file", 10));
		{
			StringBuffer sb = new StringBuffer();
			sb.append("session.");
			sb.append(sid);
			sb.append(": ");
			strLogPrefix = sb.toString();
		}
		if (loglevel.Require(1)) {
			StringBuffer sb = new StringBuffer();
			sb.append(strLogPrefix);
			sb.append("start ");
			sb.append(getClass().getName());
			sb.append(": side=");
			if (this.statSide == 0)
				sb.append("src\n");
			else
				sb.append("dst\n");
			log.println(sb.toString(), loglevel, 1);
		}

		init();
		openSocket(socket);

		// Timeouts are indexed by session phase, as the trailing comments number them. The receive
		// loop also tests phase 5 and skips the disconnect when a receive times out in that phase.
		// With defaults, phase 1 allows 60000 ms.
		ssphase = new SessionPhase(new long[]{
				0L, // 0
				env.getLong("net.sip.notify.timeout.requesting", 60000), // 1
				env.getLong("net.sip.notify.timeout.established", 120000),  // 2
				env.getLong("net.sip.notify.timeout.pending", 120000),  // 3
				env.getLong("net.sip.notify.timeout.active", 120000),  // 4
				env.getLong("net.sip.notify.timeout.terminated", 60000), // 5
		});
        changePhase(0);

        maxForwards = env.getInt("net.sip.max-forwards", maxForwards);
		// A configured Max-Forwards of zero or less falls back to 70.
		if (maxForwards <= 0)
			maxForwards = 70;

		bAllowReceivingTimeout = true;
		bSendSameContentInAll = true;
	}

	public void init(String headerUrlYou, String headerUrlMine, String event, AddrPort apTarget) throws Exception {

		this.headerUrlYou = headerUrlYou;
		this.urlYou = SipUtil.getUri(headerUrlYou);
		// If the header has no "sip:" text, the bare URI from SipUtil.getUri replaces it, so later
		// headers always carry a usable URI.
		if (this.headerUrlYou.indexOf("sip:") < 0) {
			this.headerUrlYou = urlYou;
		}

		this.apTarget = apTarget;
		// The target is the explicit argument, else the client's proxy, else an address parsed
		// from the peer URI. A parse failure is rethrown with the URL in the message.
		if (this.apTarget == null) {
			this.apTarget = client.apProxy;
			if (this.apTarget == null) {
				try {
					this.apTarget = SIPaddrPort.toAddrPort(urlYou);
				} catch (Exception e) {
					throw new Exception("Notify SIP url.'" + urlYou + '\'');
				}
			}
		}
		// The local address is the interface the client picks for reaching the target, and the
		// Contact built below uses it.
		this.apMine = client.util.getLocalInterface(this.apTarget.getInetAddr(), client);

		// With no own header given, the peer's URI plus our tag is used.
		if (headerUrlMine == null) {
			this.headerUrlMine = urlYou + ";tag=" + tagMine;
		} else {
			this.headerUrlMine = headerUrlMine;
		}
		urlContactMine = "sip:" + apMine.toString();
		this.event = event;
	}

	public void runImple() {

		try {
			SIPpacket recv = null;

			boolean bDisconnected = false;
			// Every path except a provisional response, a non-onetime final response or an
			// interrupted receive ends the loop, so close() runs once the loop is left.
			for (; isExistence();) {
				try {
					recv = receive();

					// A null packet means the receive was interrupted, which just retries, or it
					// timed out. The first timeout outside phase 5 disconnects and keeps
					// listening; the next one ends the loop.
					if (recv == null) {
						if (isInterruptedReceive())
							continue;

						// on receive timeout, disconnect once unless already terminated
						if (!bDisconnected && ssphase.phase != 5) {
							bDisconnected = true;
							doDisconnect();
							continue;
						}
						break;
					}

					// A packet with sign 0 is dispatched and then ends the loop.
					if (recv.sign == 0) {
						dispatch(recv);
						break;
					}

					String strCSeq = recv.header.get("CSeq", "cseq");
					// A response whose CSeq matches no request this handler sent ends the loop
					// without being dispatched.
					if (tblSentMethod.get(strCSeq) == null) {
						break;
					}

                    // A 1xx response is only dispatched and the wait goes on. A final response
                    // removes its CSeq, so a repeat of it later ends the loop at the check above.
                    if (recv.responsecode < 200) {
                        // 1xx
                        dispatch(recv);
                        continue;
                    } else {
                        tblSentMethod.remove(strCSeq);

                        if (onetime) {
                            break;
                        } else {
                            continue;
                        }
                    }
				} catch (Exception e) {

					if (loglevel.Require(4)) {
						StringBuffer sb = new StringBuffer();
						sb.append(strLogPrefix);
						sb.append("warning: exception: ");
						sb.append(e.toString());
						sb.append(" recv=\"");
						if (recv != null && recv.request != null)
							sb.append(recv.request);
						sb.append('\"');
						log.println(sb.toString(), loglevel, 4);
					}
					log.print(e, loglevel, 8);
					if (ssphase.result == 6)
						ssphase.result = 3;

					// A disconnect is attempted only if a packet was received before the failure.
					if (recv != null) {
						try {
							doDisconnect();
						} catch (Exception e2) {
							log.println(e, loglevel, 4);
						}
					}
					break;
				}
			}
		} catch (Exception e) {

			if (loglevel.Require(4)) {
				StringBuffer sb = new StringBuffer();
				sb.append(strLogPrefix);
				sb.append("warning: exception: ");
				sb.append(e.toString());
				log.println(sb.toString(), loglevel, 4);
			}
			log.print(e, loglevel, 8);
		}

		// Runs whether the loop ended normally or the outer catch took over.
		close();
	}

	/**
	 * Uses the target, headers and event set by init(...). It blocks in
	 * SipClientUtil.waitForRequestCompleteForHandlerPlugin before sending; the three-argument
	 * overload has no such call.
	 */
	public void sendNOTIFY(Content c) throws Exception {
		SIPpacket ppReq = composeRequestPacket("NOTIFY");
		ppReq.header.add("Event", "event", this.event);
		ppReq.content = c;

		SipClientUtil.waitForRequestCompleteForHandlerPlugin(this);

		sendSipPacket(ppReq, apTarget, true);
	}

	/**
	 * Repeats the peer and target setup of init(...), but keeps an already-set apTarget, always
	 * rebuilds the own header from the peer URI and tag, and sends the event argument without
	 * storing it.
	 */
	public void sendNOTIFY(String headerUrlYou, String event, Content c) throws Exception {
		this.headerUrlYou = headerUrlYou;
		this.urlYou = SipUtil.getUri(headerUrlYou);
		if (this.headerUrlYou.indexOf("sip:") < 0) {
			this.headerUrlYou = urlYou;
		}

        if (apTarget == null) {
		    apTarget = client.apProxy;
            if (apTarget == null) {
                try {
                    apTarget = SIPaddrPort.toAddrPort(urlYou);
                } catch (Exception e) {
                    throw new Exception("Notify SIP url.'" + urlYou + '\'');
                }
            }
        }
		this.apMine = client.util.getLocalInterface(this.apTarget.getInetAddr(), client);
		this.headerUrlMine = urlYou + ";tag=" + tagMine;
		urlContactMine = "sip:" + apMine.toString();
		SIPpacket ppReq = composeRequestPacket("NOTIFY");
		ppReq.header.add("Event", "event", event);
		ppReq.content = c;
		sendSipPacket(ppReq, apTarget, true);
	}
}
