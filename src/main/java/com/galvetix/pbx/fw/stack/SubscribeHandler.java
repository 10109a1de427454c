/*
 * Extends the SIP subscribe handler with a queue, lstSr, of outgoing request events.
 * putSendRequest drops events for closed sessions, queues the rest with refreshes first, and hands
 * the event to putObject. Each eventStartWait call takes the head event, folds compatible queued
 * events into it, and calls the matching send routine. Incoming multiple phone actions are split
 * for the listener, and NOTIFY packets are reused with a new CSeq and Via instead of being
 * rebuilt.
 */
package com.galvetix.pbx.fw.stack;

import com.galvetix.common.Envrnmt;
import com.galvetix.lite.Lst;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Dialog_info_xml;
import com.galvetix.net.content.application.Pidf_xml;
import com.galvetix.net.content.application.X_monitor_registrar_board;
import com.galvetix.net.content.application.X_monitor_status_board;
import com.galvetix.net.content.application.Xpidf_xml;
import com.galvetix.net.sip.SIPheaderTable;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.net.sip.ua.PhoneAction;

public class SubscribeHandler extends com.galvetix.net.sip.ua.handler.plugins.SubscribeHandler {
	//NOTIFY again
	public SIPpacket lastNotify=null;

	protected PhoneActionEventListener pael;

	/**
	 * Applied by the constructor through setT1, so changes affect only handlers created
	 * afterwards.
	 */
	public static int T1TIMER =1500;
	public static final int EVENT_SEND_CURRENT_STAT =1;
	public static final int EVENT_SEND_TERMINATE_SUBSCRIBE =2;
	public static final int EVENT_SEND_PHONE_ACTION =3;
	public static final int EVENT_REQUEST_SUBSCRIBE_REFRESH =4;
	/**
	 * Queue length beyond which putSendRequest discards every pending event before adding the new
	 * one.
	 */
	public static int MAX_REQUEXT_WAIT = 300;

	public static int MAX_CONTENTS_SIZE=500;
	public static boolean GET_TOGETHER_NOTIFY_CONTENTS = true;

	protected Lst lstSr =null;

	public SubscribeHandler() {
		setT1( T1TIMER );
	}

	public int getMaxRequestWait(){
		return MAX_REQUEXT_WAIT;
	}

	public void eventStartWait(){
		try{
			if( lstSr ==null) return;
			// Nothing is taken while tblSentMethod is non-empty; the events stay queued for a
			// later call.
			if (tblSentMethod.size() >0) return;
			SendRequestEvent sr=null;
			Content ctt=null;
			synchronized ( lstSr ) {
				if ( lstSr .size()==0 ) return;
				sr= (SendRequestEvent) lstSr .remove(0);
			}

			// A String payload is stored as extra header "net.sip.header.ex.1", which setFromEnv
			// applies when composeRequestPacket reuses lastNotify. The content passed on is then
			// null.
			if ( sr.ctt instanceof Content ) {
				ctt=(Content) sr.ctt;
			}else if( sr.ctt instanceof String ){
				env.setStr("net.sip.header.ex.1" , (String) sr.ctt );
			}

			switch ( sr.type ) {

				case EVENT_SEND_CURRENT_STAT :
					if (GET_TOGETHER_NOTIFY_CONTENTS) {
						// Later queued current-stat events for the same record (compared by
						// identity) that carry status boards are appended here, newline-separated,
						// and removed. Merging stops at the first event that would push the summed
						// getSize past MAX_CONTENTS_SIZE, for example 300 + 250 > 500, and that
						// event and everything after it stay queued.
						if (ctt instanceof X_monitor_status_board){
							X_monitor_status_board mation=(X_monitor_status_board)ctt;
							SendRequestEvent sr2;
							X_monitor_status_board mat2;
							synchronized (lstSr) {
								for(int i=0;i<lstSr.size();i++){
									sr2=(SendRequestEvent)lstSr.get(i);
									if (sr2.type==EVENT_SEND_CURRENT_STAT
									&& sr2.obj==sr.obj && sr2.ctt instanceof X_monitor_status_board) {
										mat2=(X_monitor_status_board)sr2.ctt;
										if (mation.getSize() + mat2.getSize() > MAX_CONTENTS_SIZE)
											break;
										if (mation.data.length()> 0 && mation.data.charAt(mation.data.length()-1) != '\n')
											mation.add("\n");
										mation.add(mat2.toString());
										lstSr.remove(i);
										// Steps back after removal so the element shifted into
										// slot i is examined.
										i--;
									}
								}//for i
							}
						}else if (ctt instanceof X_monitor_registrar_board){
							X_monitor_registrar_board reg=(X_monitor_registrar_board)ctt;
							SendRequestEvent sr2;
							X_monitor_registrar_board reg2;
							synchronized (lstSr) {
								for(int i=0;i<lstSr.size();i++){
									sr2=(SendRequestEvent)lstSr.get(i);
									if (sr2.type==EVENT_SEND_CURRENT_STAT
									&& sr2.obj==sr.obj && sr2.ctt instanceof X_monitor_registrar_board) {
										reg2=(X_monitor_registrar_board)sr2.ctt;
										if (reg.getSize() + reg2.getSize() > MAX_CONTENTS_SIZE)
											break;
										if (reg.data.length()> 0 && reg.data.charAt(reg.data.length()-1) != '\n')
											reg.add("\n");
										reg.add(reg2.toString());
										lstSr.remove(i);
										i--;
									}
								}//for i
							}
						}else if (ctt instanceof Xpidf_xml || ctt instanceof Pidf_xml || ctt instanceof Dialog_info_xml){
 							// only the latest queued stat of the same content type is sent
 							synchronized (lstSr) {
								// Queued stats of the same class for the same subscription are
								// removed and the last one is sent instead.
								Class cls=ctt.getClass();
								SendRequestEvent sr2;
								for(int i=0;i<lstSr.size();i++){
									sr2=(SendRequestEvent)lstSr.get(i);
									if (sr2.ctt==null) continue;
									if (sr2.type==EVENT_SEND_CURRENT_STAT && sr2.obj==sr.obj
									&& cls.equals(sr2.ctt.getClass())) {
										lstSr.remove(i);
										i--;
										// sr and ctt move to each match, so after the loop they
										// hold the last one; sr.obj is the same record either way.
										sr=sr2;
										ctt=(Content)sr2.ctt;
										if (Dump.DEBUG) Dump.out.debug("Skip sending stat :"+ctt);
									}
								}//for i
 							}
 						}
					}
					doSendCurrentStat( (SubscribeRecord) sr.obj ,ctt );
 					break;

				case EVENT_REQUEST_SUBSCRIBE_REFRESH :
					doSubscriptionRefresh( (SubscribeRecord) sr.obj ,ctt );
 					break;

				case EVENT_SEND_TERMINATE_SUBSCRIBE:
					doTerminateSubscribe( (SubscribeRecord) sr.obj ,ctt );
 					break;

				case EVENT_SEND_PHONE_ACTION :
					// merge queued phone actions into one multiple action
					PhoneAction pAct=(PhoneAction)sr.ctt;
					// Queued phone actions anywhere in the queue are folded into pAct pairwise
					// with toMultiple. Folding stops at the first action that would exceed
					// PhoneActionUtil.MAX_SIZE, leaving it queued.
					synchronized (lstSr) {
						for(int i=0;i<lstSr.size();i++){
							sr=(SendRequestEvent)lstSr.get(i);
							if (sr.type==EVENT_SEND_PHONE_ACTION) {
								PhoneAction pa=PhoneActionUtil.toMultiple(pAct,(PhoneAction)sr.ctt);
								if(pa==null) break;//Over MAX_SIZE;

								lstSr.remove(i);
								i--;
								pAct=pa;
							}
						}//for i
					}
					sendPhoneAction( pAct );
					break;

				default:
					Dump.out.error("Unknown event " + sr);
			}//switch end
		}catch(Exception ex){
			 // Any failure is logged and swallowed; the event already taken from the queue is not
			 // requeued.
			 Dump.out.error("" ,ex);
		}
	}

 
	public void putSendRequest( SendRequestEvent sr ){
		// Stats for a terminated record, and phone actions or refreshes once the handler is not
		// running, are logged and dropped. Terminate requests are always queued.
		if ( sr.type== EVENT_SEND_CURRENT_STAT ) {
			SubscribeRecord record=(SubscribeRecord)sr.obj;
			if ( record.substate.equals("terminated") ) {
				Dump.out.error("Current stat was not sent. The session is closed.1");
				return;
			}
		}else if ( sr.type== EVENT_SEND_PHONE_ACTION || sr.type == EVENT_REQUEST_SUBSCRIBE_REFRESH) {
			if ( !isRunning()) {
				Dump.out.error("Phone Action was not sent. The session is closed.2");
				return;
			}
		}

		synchronized(SubscribeHandler.class){
		if( lstSr ==null ) lstSr =new Lst(6);
		}
		synchronized ( lstSr ) {
			if( lstSr.size()> getMaxRequestWait() ){
				Dump.out.error("SubscribeHandler Event stack is full... Can not send some requests. "+sr+"; tblSentMethod.size()="+tblSentMethod.size());
				// All pending events are discarded, but sr is still queued below.
				lstSr.clear();
			}

			if( sr.type== EVENT_REQUEST_SUBSCRIBE_REFRESH ) {
				lstSr.addFirst(sr);
			}else {
				lstSr.add(sr);
			}
		}

		/* start SR.send timer */
		synchronized (this) {
			// sr goes to putObject only when at most one packet is already stacked; the events
			// themselves are read from lstSr by eventStartWait.
			if( sizeStackedPacket() <= 1 ) {
				putObject(sr);
			}
		}
	}

	public void eventGetObject(Object obj){}

	public void setPhoneActionEventListener(PhoneActionEventListener pael){
		this.pael= pael;
	}

	/**
	 * Without a listener, actions are dropped. A multiple action is split and each part is
	 * delivered in packed order.
	 */
	public void eventPhoneAction(PhoneAction pa){
		if(pael==null) return;

		if(pa.type==PhoneActionUtil.MULTIPLE_ACTIONS){
			PhoneAction[] singles=PhoneActionUtil.fromMultiple(pa);
			for(int i=0;i<singles.length;i++){
				pael.eventPhoneAction(singles[i],this);
			}
		}else{
			pael.eventPhoneAction(pa,this);
		}
	}

	@Override
	public SIPpacket composeRequestPacket( String method ){
		if( method != "NOTIFY" ) {
			return super.composeRequestPacket( method );
		}

		// A previously composed NOTIFY without an exception is reused. CSeq takes the next
		// seqLocal, the Subscription-State and Event headers are removed, and a fresh top Via with
		// a new branch replaces the old one before the env extra headers are applied.
		if ( lastNotify !=null && lastNotify .exception==null ) {
			seqLocal ++;
			lastNotify .putCSeq(seqLocal,method);
			lastNotify .header.remove("Subscription-State","subscription-state");
			lastNotify .header.remove("Event","event");
			lastNotify .header.remove("Via","via");
			lastNotify .header.add(0,"Via","via",SIPpacket.composeVia(apMine,lastNotify.calcBranchID()));

			//from envrnmt
			setFromEnv( lastNotify .header, env, "net.sip.header.ex.");
		}else{
			lastNotify =super.composeRequestPacket(method);
		}
		return lastNotify ;
	}




	//set from envrnmt
	public static void setFromEnv( SIPheaderTable h, Envrnmt env, String key ){
		// Reads key+1, key+2, and so on until an entry is missing or empty. Each "Name: value"
		// entry replaces header Name, an empty value removes it, and entries with no name before
		// ':' are skipped. For example, "X-Foo: bar" sets X-Foo to "bar".
		int i=1;
		String s,v;
		while( true ){
			s= env.getStr( key +i );
			if( s==null || s.length()==0 ) break;

			int j=s.indexOf(':');
			if( j>0 ){
				v=s.substring(0,j).trim();
				s=s.substring(j+1).trim();
				if( s.length() >0 ) {
					h.replace( v , s );
				}
				else{
					h.remove( v );
				}
			}
			i++;
		}
	}


	/**
	 * Queues a refresh only while r is still in SubscribeTable under its srid and this side is the
	 * subscriber. It returns true in that case, even if putSendRequest then drops the event.
	 */
	public boolean eventRequestSubscriptionRefresh(SubscribeRecord r , Content data ){
		if ( r!=null ) {
			SubscribeRecord dlogRecord= SubscribeTable.get( r.srid );
			if ( dlogRecord !=null && r.bSubscriber ) {
				putSendRequest( new SendRequestEvent( EVENT_REQUEST_SUBSCRIBE_REFRESH, r ,data));
				return true;
			}
		}
		return false;

	}
}
