package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.net.AddrPort;
import com.galvetix.net.dns.ResolvedRecord;
import com.galvetix.net.dns.resolver.DnsHandler;
import com.galvetix.net.dns.resolver.ResolvedInetAddress;
import com.galvetix.net.sip.ua.register.registerClientThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.route.RegRecord;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.EventRunner;
import com.galvetix.util.event.ReturnEventObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * NTT Com
 */

public class RegRecordNTTCom extends RegRecord {

	/**
	 * Resend period after an authentication failure
	 */
	public static long AUTH_FAILE_RESEND_TIME = 1827387392L;


	/**
	 * Minimum time in milliseconds from a REGISTER to the next REGISTER transmission
	 */
	public static int MINIMUM_UPDATE = 32000;

	/**
	 * DNS client shared by all records
	 */
	public static DnsClient dc = null;




	public String previousUrlOriginal = null;

	/**
	 * Link destination URI (original)
	 */
	public final String originalDestination;


	/**
	 * constructor
	 */
	public RegRecordNTTCom(String username, String domain, String callid,
			long expires, int cseq, String fromtag, AddrPort apLocal,
			String proxy, Route routePair) throws IllegalArgumentException {

		// The proxy is passed as an empty string to the base class; the actual destination is
		// filled in later from the DNS answer for originalDestination.
		super(username, domain, callid, expires, cseq, fromtag, apLocal, "",
				routePair);

		// Error retry period: half of the Expires period
		this.periodCongestion = expires / 2 * 1000L;
		this.periodErrorResend = this.periodCongestion;
		this.periodOverResend = this.periodCongestion;
		this.periodAuthFailResend = RegRecordNTTCom.AUTH_FAILE_RESEND_TIME;

		// No random range
		this.lenRandomRange = 0;

		// A null or blank proxy is rejected, so originalDestination is never empty after
		// construction.
		this.originalDestination = (proxy == null) ? "" : proxy.trim();
		if( this.originalDestination.length() == 0 ){
			throw new IllegalArgumentException("Proxy Address is not set.(NTTCom)");
		}

		// A DNS setup failure is only logged, so the record is still created; dc may then hold a
		// client whose handler is null.
		try {
			RegRecordNTTCom.initDns();
		} catch (Exception e) {
			Dump.out.error("", e);
		}
	}


	/**
	 * Whether the current or previous Contact starts with the target string
	 */
	public boolean contactMatch( String target ) {

		if( this.previousUrlOriginal != null &&
				this.previousUrlOriginal.startsWith( target ) ){
			return true;
		}

		if( this.urlOriginal != null ){
			return this.urlOriginal.startsWith( target );
		}
		return false;
	}


	/**
	 * Transmitting registration will update the Contact Header.
	 */
	public void eventBeforeRegister( registerClientThread th ){
		// The old Contact is kept so that contactMatch still recognises requests sent to it after
		// the Contact changes.
		this.previousUrlOriginal = this.urlOriginal;
		this.urlOriginal = "sip:" +
			RouteAttributeNTTCom.makeRegisterContactUserRandom(16) +
				'@' + this.apInterface.toString();
		// This blocks the registering thread for up to WAIT_UPDATE_DESTINATION milliseconds while
		// the DNS thread answers.
		if( RegRecordNTTCom.dc == null ){
			// No DNS client: no address can be resolved, so clear the destination
			this.szDestination = "";
			return;
		}
		RegRecordNTTCom.dc.updateDestination( this, this.originalDestination );
		return;
	}


	static class DnsClientEventObj extends ReturnEventObj {

		protected final RegRecordNTTCom rec;

		protected final boolean bSendRegister;


		public DnsClientEventObj( int type, String requestedView,
								RegRecordNTTCom rec, boolean bSendRegister ){
			super( type, requestedView );
			this.rec = rec;
			this.bSendRegister = bSendRegister;
		}
	}


	/**
	 * Handles the registration result.
	 *
	 * On failure the previous Contact is dropped; the next transmission
	 * is kept at least MINIMUM_UPDATE milliseconds away.
	 */
	public void eventRegisterResult( registerClientThread th, int result ){

		// Only a result of 1 keeps the previous Contact; any other result means only the current
		// Contact still matches.
		if( result != 1 ){
			this.previousUrlOriginal = null;
		}

		// Error retry period setting
		this.periodCongestion = this.expires / 2 * 1000L;

		long timeNow = System.currentTimeMillis();

		// Next time to set the transmission
		if( timeNow + RegRecordNTTCom.MINIMUM_UPDATE > this.timeNextSent ){
			this.timeNextSent = timeNow + RegRecordNTTCom.MINIMUM_UPDATE;
		}
	}


	protected static synchronized void initDns() throws Exception{
		// Records share one client, and the synchronized check means only the first constructor
		// creates it.
		if( RegRecordNTTCom.dc != null ) {
			return;
		}
		RegRecordNTTCom.dc = new DnsClient();
		RegRecordNTTCom.dc.init( FwService.getInstance().etm );
	}



	/**
	 * Maximum wait for a DNS answer, in milliseconds
	 */
	public static int WAIT_UPDATE_DESTINATION = 10 * 1000;

	/**
	 * DNS re-query delay in milliseconds when no TTL is known
	 */
	public static int DEFAULT_RETRY = 60 * 1000;

	/**
	 * Event
	 * DNS cache update
	 */
	public static final int EVENT_UPDATE_DESTINATION = 0xbe;

	/**
	 * This runs on its own event thread. Only one pending EVENT_UPDATE_DESTINATION is kept at a
	 * time, so the most recent host and record win.
	 */
	static class DnsClient extends EventRunner{

		/**
		 * Address info per host
		 */
		public HashMap<String, AddressInfo> hm = new HashMap<String, AddressInfo>();

		public final DnsHandler handler;

		public DnsClient() throws Exception{

			final FwService fws = FwService.getInstance();
			final Properties conf = fws.getProperties();

			String str = conf.getProperty("nttcom.dns","").trim();
			// Without nttcom.dns, handler stays null and every update reports ERROR, so every
			// record ends up with an empty destination.
			if( str.length() == 0 ){
				Dump.out.error("RegRecordNTTCom.DnsClinet() nttcom.nds is not set.");
				handler = null;
				return;
			}

			String[] dnsList = StringUtil.separateToArray(str, ',');
			AddrPort[] dns = new AddrPort[dnsList.length];
			for( int i = 0; i < dnsList.length; ++i){
				// An entry with no colon gets the standard DNS port 53.
				if( dnsList[i].indexOf(':') < 0 ) {
					dns[i] = new AddrPort(dnsList[i], 53);
				} else {
					dns[i] = new AddrPort(dnsList[i]);
				}
			}
			int port = StringUtil.toInt(conf.getProperty("nttcom.dns.port"), 7004);

			handler = new DnsHandler( dns, fws.getProvider().sc.log,
											port, DnsHandler.SIZE_WAIT_LIST );
			int timeout = StringUtil.toInt(conf.getProperty("nttcom.dns.timout"), 1000);
			int retry = StringUtil.toInt(conf.getProperty("nttcom.dns.retry"), 3);

			handler.setQueryTimeout( timeout );
			handler.setMaxRetry( retry );
			handler.start();
		}

		public void processCleanUp(){
		}


		public void processEvent( EventObj ev ){
			switch(ev.type){
			case EVENT_UPDATE_DESTINATION:
				processUpdateDestination( (DnsClientEventObj)ev );
				break;
			}
		}

		/**
		 * Resolves the latest IP address of the host and returns it to the waiting caller.
		 */
		private void processUpdateDestination( DnsClientEventObj ev ){
			String host = null;
			RegRecordNTTCom rec = null;
			long retry = -1L;
			try{
				// Was not communicable DNS
				if( handler == null ) {
					Dump.out.error("DNS handler is not available.");
				} else {
					rec = ev.rec;
					host = (String) ev.obj;
					ResolvedRecord r = handler.doResolve( 1, host );

					AddressInfo info = null;
					// A new AddressInfo is filled but never put into hm, so only entries already
					// in hm keep their record list.
					synchronized( this.hm){
						info = this.hm.get(host);
						if( info != null ){
							// If you do not see this link, add to the list.
							if( !info.alRegRecord.contains(rec) ) {
								info.alRegRecord.add(rec);
							}
						} else {
							info = new AddressInfo();
							info.alRegRecord.add(rec);
						}
					}
					info.resolved = r;// null when resolving failed

					if (r != null) {
						ArrayList<?> list = r.getList();
						if (list != null) {
							int idx = 0;
							for( int i = 0; i < list.size(); ++i){
								Object addr = list.get(i);
								if (addr instanceof ResolvedInetAddress) {
									ResolvedInetAddress a = (ResolvedInetAddress)addr;
									// indexTry picks which of the resolved addresses is returned.
									// At its initial value of 0, the first address is returned.
									if( info.indexTry == idx ) {
										ev.setReturn(a.address.getHostAddress());
									}
									++idx;

									// The re-query delay is the smallest TTL among the returned
									// addresses, for example 300 and 60 give 60 seconds.
									if( retry < 0L ) {
										retry = a.ttl;
									} else if( retry > a.ttl ) {
										retry = a.ttl;
									}
								}
							}
						}
					} else {
						Dump.out.error("RegRecordNTTCom.DnsClient.processUpdateDestination( "
								+ ") could not get address for " + host );
					}
					// If no result is error
					if( !ev.hasReturn() ) {
						ev.setReturn(ReturnEventObj.ERROR);
					}

					// Send REGISTER if requested
					if( ev.bSendRegister ) {
						FwService fws = FwService.getInstance();
						fws.getProvider().sc.thRegister.sendRegisterPacket( rec );
					}
				}
			} catch( Throwable e ){
				ev.setReturn(ReturnEventObj.ERROR);
				Dump.out.error("", e);
			}finally{
				try{
					// This always runs, even after an error or a null handler, so DNS lookups keep
					// repeating. It replaces any queued update with a new one.
					synchronized(this.evQueue){
						this.removeAllEvents(  RegRecordNTTCom.EVENT_UPDATE_DESTINATION );
						DnsClientEventObj e = new DnsClientEventObj(
								RegRecordNTTCom.EVENT_UPDATE_DESTINATION,
								host, rec, true );
						// A TTL of 0, or no TTL at all, falls back to DEFAULT_RETRY.
						if( retry > 0L ){
							this.postEventDelay(
									e,
									retry * 1000L );
						} else {
							this.postEventDelay(
									e,
									RegRecordNTTCom.DEFAULT_RETRY );
						}
					}
				}catch(Exception e){
					Dump.out.error("", e);
				}
			}
		}


		/**
		 * Resolves the host and sets it as the destination of rec;
		 * returns false if no address was obtained in time.
		 */
	    public boolean updateDestination( RegRecordNTTCom rec, String host ){

	    	DnsClientEventObj ev = new DnsClientEventObj(
					RegRecordNTTCom.EVENT_UPDATE_DESTINATION,
					host, rec, false );
			// Removing and posting under the queue lock stops a scheduled refresh from slipping in
			// between the two steps.
			synchronized( this.evQueue ){
				this.removeAllEvents(  RegRecordNTTCom.EVENT_UPDATE_DESTINATION );
				this.postEvent( ev );
			}
			// A null result means the wait timed out. Both a timeout and ERROR clear the
			// destination.
			Object obj = ev.waitReturn(RegRecordNTTCom.WAIT_UPDATE_DESTINATION);
			if( obj != null && obj != ReturnEventObj.ERROR ){
				Dump.out.debug("RegRecordNTTCom.updateDestination() IP address for "
						+ host + " is " + obj );
				rec.szDestination = (String)obj;
				return true;
			}
			// No address resolved: clear the destination
			rec.szDestination = "";
			return false;
		}

	}

	/**
	 * Class that holds additional information for the following IP address of the host
	 */
	static class AddressInfo{
		public ArrayList<RegRecord> alRegRecord = new ArrayList<RegRecord>();
		public ResolvedRecord resolved = null;
		public int indexTry = 0;
	}

}
