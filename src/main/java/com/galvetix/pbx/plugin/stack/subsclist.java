/*
 * Lists every record in the subscribe table as a fixed-width text table, one line per record, with
 * the seconds left until each expires. The run method receives the request and replies with that
 * table.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;

import java.util.Enumeration;

/**
 * サブスクライブリスト.
 */
public class subsclist extends ManagementThread {
    public void run() {

	    log.println ("subsclist: processing.", loglevel, 1) ;
		Exception e = null;

        try {
            // Receive management'ed SIP package
            SIPpacket command = receive();

            sendResponseSession(command, null, makeList()) ;
        }
        catch ( Exception ex ) {
        	e = ex;
        }
        
        close(e);
    }

    public static String makeList() {

       	StringBuffer text = new StringBuffer() ;

		text.append("SRID  Event       ID       SubStat      Remain[sec]\n") ;

		Enumeration list = SubscribeTable.elements() ;
		long now = System.currentTimeMillis() ;

		while (list.hasMoreElements()) {

			SubscribeRecord subsc = (SubscribeRecord)list.nextElement() ;
			// Each field is padded with spaces and then cut to its column width, so longer values
			// are truncated; for example srid 12345678 shows as 12345.
			text.append((subsc.srid+"    ").substring(0,5)) ;
			text.append(' ') ;
			text.append((subsc.event+"           ").substring(0,11)) ;
			text.append(' ') ;
            if (null != subsc.id) {
                text.append((subsc.id+"       ").substring(0,8)) ;
    			text.append(' ') ;
            }
            else {
                // A missing id fills the same nine characters as an eight-wide id plus its
                // separator, so the later columns stay aligned.
                text.append("-        ") ;
            }
			text.append((subsc.substate+"            ").substring(0,12)) ;
			text.append(' ') ;
			// Integer division truncates toward zero: 1500 ms left shows 1, and a record already
			// expired by 1500 ms shows -1.
			text.append((subsc.timeExpired-now)/1000) ;
			text.append('\n') ;

		}

		return text.toString() ;
    }
}
