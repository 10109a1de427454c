/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.common, not served by any
 * registry): the client's dialogs by Call-ID. */
package com.galvetix.net.sip.common;

import com.galvetix.net.sip.ua.handler.HandlerPlugin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SIPthreadTable {
	private final Hashtable tbl = new Hashtable();

	public void put(String callid, HandlerPlugin h) {
		tbl.put(callid, h);
	}

	public HandlerPlugin get(String callid) {
		return callid == null ? null : (HandlerPlugin) tbl.get(callid);
	}

	/** Removes the entry only while it still belongs to h. */
	public void remove(String callid, HandlerPlugin h) {
		synchronized (tbl) {
			if (callid != null && tbl.get(callid) == h)
				tbl.remove(callid);
		}
	}

	public List list() {
		synchronized (tbl) {
			return new ArrayList(tbl.values());
		}
	}

	public int size() {
		return tbl.size();
	}

	public String toString() {
		return "SIPthreadTable" + tbl.keySet();
	}
}
