/*
 * Extends the registration record so that a registration in progress can be stopped and then
 * retried after a DNS refresh. All instances share one static list of records being registered and
 * one timer task, both set up by the first constructor. eventBeforeRegister stamps the start time
 * and adds the record. Every CHECK_LOG_INTERVAL ms the timer compares that stamp with the
 * last-modified time of the iptables log and sends registerstop for records started before a
 * recent log write. When such a stopped record's result arrives with response 408,
 * eventRegisterResult posts a runner that asks the proxy for a DNS refresh and may resend the
 * REGISTER.
 */
package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.ua.register.registerClientThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.route.RegRecord;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.util.event.EventRunnerBase;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

public class RegRecordKDDI extends RegRecord {

	public static final long PERIOD_AUTH_FAIL = -1;
	public static final long PERIOD_CONGESTION = -1;
	public static final long PERIOD_ERRORRESEND = -1;
	public static final long PERIOD_OVERRESEND = -1;
	
	public final String domainForDNS;
	
	// timestamp of start of registration of this record
	private long regStart = 0;
	
	// the flag that registration of this record is stopped or not.
	private boolean regStopped = false;
	
	/**
	 * iptables logfile path 
	 */
	public static String IPTABLES_LOGFILE = "/var/log/iptables_icmp.log";
	
	/**
	 * command line to restart rsyslog 
	 */
	public static String COMMAND_RESTART_RSYSLOG = "/etc/init.d/rsyslog restart";
	
	/**
	 * interval millisec of checking existence of such log
	 */
	public static int CHECK_LOG_INTERVAL = 2000;
	
	/**
	 * the threshold of log file size to restart rsyslog
	 */
	public static int SIZE_RSYSLOG_DELETE = 1024 * 1024;

	public static int SIP_TIMEOUT = 32000;
	
	public static ArrayList alRecord;

	public static int SLEEP_BEFORE_REREG = 1000;
	
	public RegRecordKDDI(String urlAlias, String urlServer, String szDestination, long expires,
			int authcount, String username, AddrPort apRegment, String password,
			Route route) {
		super(urlAlias, urlServer, szDestination, expires, authcount, username,
				apRegment, password, route);
		// All four retry periods are set to -1 on every instance, replacing whatever the
		// superclass set.
		periodCongestion = -1;
		periodErrorResend = -1;
		periodOverResend = -1;
		periodAuthFailResend = -1;
		String dns = null;
		// The domain refreshed in DNS is the destination when one is given and non-empty,
		// otherwise the server URL.
		if (this.szDestination != null && this.szDestination.length() > 0) {
			dns = this.szDestination;
		}
		if (dns == null) {
			domainForDNS = this.urlServer;
		}
		else {
			domainForDNS = dns;
		}

		// Called by every constructor, but only the first call creates the list and schedules the
		// task.
		initCheckLogTimer();
	}

	public void eventBeforeRegister(registerClientThread rt) {
		
		synchronized (alRecord) {
			regStart = System.currentTimeMillis();
			alRecord.add(this);
		}
		
	}

	public void eventRegisterResult(registerClientThread rt, int result) {

		boolean wasStopped;
		// State is read and reset under the lock the timer uses, so a record cannot be marked
		// stopped between clearing regStart and leaving the list.
		synchronized (alRecord) {
			regStart = 0;
			wasStopped = regStopped;
			regStopped = false;
			alRecord.remove(this);
		}

		if (wasStopped) {
			// Only a record the timer stopped and whose response is 408 (SIP Request Timeout) gets
			// a DNS refresh, which is posted to the event runner rather than run here.
			if (response == 408) {

				DnsRefreshRunnder runner = new DnsRefreshRunnder(this, rt);
				
				FwService.getInstance().etm.postRunner(runner);
				
			}
		}
		
	}

	public static synchronized void initCheckLogTimer() {

		if (alRecord != null) return;
		
		CheckLogTimerTask task = new CheckLogTimerTask();
		alRecord = new ArrayList();
		
		// The first run comes after one interval, then one every interval, every 2000 ms by
		// default.
		FwService.timer.schedule(task, CHECK_LOG_INTERVAL, CHECK_LOG_INTERVAL);
		
	}
	
	public static class CheckLogTimerTask extends TimerTask {
		public final File file = new File(IPTABLES_LOGFILE);

		public void run() {
			
			try {
				
				if (alRecord.size() > 0) {
					
					long lastmodified = file.lastModified();
					
					// The log counts only if written within the last SIP_TIMEOUT ms; at time
					// 100000 a write at 80000 passes since 80000 > 68000, and a missing file reads
					// 0 and never passes.
					if (lastmodified > (System.currentTimeMillis() - SIP_TIMEOUT)) {

						ArrayList alRefresh = null;
						
						synchronized (alRecord) {
							for (int i = 0; i < alRecord.size(); i++) {

								RegRecordKDDI rr = (RegRecordKDDI) alRecord.get(i);
								
								// A record qualifies when it began registering before the log
								// write, and regStart 0 means its result already came in; with the
								// write at 80000, a start at 75000 is stopped and one at 85000 is
								// not.
								if (rr.regStart < lastmodified && rr.regStart != 0) {
								
									if (alRefresh == null) {
										alRefresh = new ArrayList();
									}
									
									rr.regStopped = true;
									alRefresh.add(rr);
									
								}
								
							}
						}
						
						// Commands are sent after the lock is released, each in its own try, so
						// one failed send neither blocks registration events nor skips the rest.
						if (alRefresh != null) {

							for (int i = 0; i < alRefresh.size(); i++) {
								
								try {
									RegRecordKDDI rr = (RegRecordKDDI) alRefresh.get(i);
									
									FwService fws = FwService.getInstance();
									
									fws.sendCommand(fws.getProvider().sc.apProxy, "registerstop", rr.urlAlias, null);
									
								}
								catch (Exception e) {
									Dump.out.error("", e);
								}
								
							}
							
						}
						
					}
					
				}
				
				// Past SIZE_RSYSLOG_DELETE bytes (1024 * 1024 by default) the log is deleted and
				// rsyslog restarted with the configured command.
				if (file.length() > SIZE_RSYSLOG_DELETE) {
					
					file.delete();
					Runtime.getRuntime().exec(COMMAND_RESTART_RSYSLOG);
					
				}
				
			}
			catch (Throwable e) {
				// Every throwable is caught because an exception escaping a java.util.Timer task
				// cancels the timer and all later runs; even the logging is guarded.
				try {
					Dump.out.error("", e);
				}
				catch (Throwable e2) {}
			}
			
		}

	}

	/**
	 * Runner posted by eventRegisterResult that carries the record and its client thread until the
	 * event runner calls processEvent.
	 */
	public static class DnsRefreshRunnder extends EventRunnerBase {
		public final RegRecordKDDI rr;
		public final registerClientThread rct;
		
		public DnsRefreshRunnder(RegRecordKDDI rr, registerClientThread rct) {
			this.rr = rr;
			this.rct = rct;
		}
		
		public void processEvent() throws Exception {

			FwService fws = FwService.getInstance();

			String result = fws.sendCommand(fws.getProvider().sc.apProxy, "dnsautorefresh",
					rr.domainForDNS + " -i", null);
			
			// Only a reply beginning with 2 leads to re-registration, which waits
			// SLEEP_BEFORE_REREG ms before resending the REGISTER through the same client thread.
			if (result != null && result.startsWith("2")) {
				
				Thread.sleep(SLEEP_BEFORE_REREG);
				
				rct.sendRegisterPacket(rr);
				
			}
			
		}
	}

}
