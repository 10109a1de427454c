/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * the answer to one DNS query: the records found (ResolvedInetAddress for A/AAAA). */
package com.galvetix.net.dns;

import java.util.ArrayList;

public class ResolvedRecord {
	public final String name;
	public final int type;
	protected final ArrayList<Object> list = new ArrayList<Object>();

	public ResolvedRecord(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public ArrayList<?> getList() {
		return list;
	}

	public void add(Object o) {
		list.add(o);
	}
}
