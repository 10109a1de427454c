/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * the registrar's binding store. SIPsvListener loads the class named by net.registrar.plugins
 * (or registered.class) and keeps every REGISTER binding in it; the admin reads the same store.
 * Contract for implementors:
 *  - urlAlias is the address-of-record as "sip:<user>" (SIPsvListener drops the host: one domain),
 *    urlOriginal is the contact URI; (urlAlias, urlOriginal) identifies a binding.
 *  - append(r) stores r, replacing a stored record with the same urlAlias and urlOriginal.
 *  - remove(r) removes the record with r's urlAlias and urlOriginal (true when one was found).
 *  - lookup(aor) gives the most recently updated record whose urlAlias equals aor
 *    (case-insensitive), or null; lookupArry(aor) all of them (empty array when none);
 *    lookupByContact(c) the record whose urlOriginal equals c, or null.
 *  - read(v, from, count) adds count records starting at index from; readAll(v) adds all.
 *  - refresh(kadb) adds every stored record to kadb.
 * Expiry is done by SIPsvListener through remove(), so a wrapping store sees each removal. */
package com.galvetix.net.sip.sv.registrar;

import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.sip.sv.registrar.keepalive.KeepAliverDatabase;

import java.util.Properties;
import java.util.Vector;

public interface RegisteredDB {
	void init(Properties prop, Logging log, LogLevel loglevel) throws Exception;

	boolean append(RegisteredRecord r) throws Exception;

	boolean remove(RegisteredRecord r) throws Exception;

	void clear() throws Exception;

	void close() throws Exception;

	int getCount() throws Exception;

	RegisteredRecord lookup(String aor) throws Exception;

	RegisteredRecord[] lookupArry(String aor) throws Exception;

	RegisteredRecord lookupByContact(String contact) throws Exception;

	void read(Vector v, int from, int count) throws Exception;

	void readAll(Vector v) throws Exception;

	void refresh(KeepAliverDatabase kadb) throws Exception;
}
