/*
 * Loads route definitions from property files in the route running-status directory and derives
 * lookup tables from them: in and out rules sorted by priority, per-group session counters, routes
 * by resource and routes by base name. A new manager is filled either from scratch or from a
 * previous manager (rdmold). The old routes' SIP registrations are removed first, then the tables
 * are rebuilt. The manager then waits for the old registrations to report unregistered, installs
 * itself through sv.setRouteManager, and registers the new routes. Session counting and
 * registration callbacks update static on/off flags and post external commands through the
 * service's event runner when those flags change.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.net.sip.ua.register.registerClientThread;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.sip.SipClient;
import com.galvetix.util.FileUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.IntCounter;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventRunnerBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;

public class RouteDistributorManager {
	public static long MAXLOCK = 7000;
	public static long MAXWAIT = 10000;
	public static long WAITINTERVAL = 200;

	public final FwService sv;
	/**
	 * Group name to IntCounter, static so counts survive a reload; initSessionCounters replaces it
	 * with a map that holds only the groups the current routes use.
	 */
	private static HashMap hmGroupSess = new HashMap();
	public HashMap hmRoute = new HashMap();
	public HashMap hmBaseRoute = new HashMap();
	/**
	 * Resource to routes; it holds ArrayList values while it is built, and every value is a
	 * Route[] after initResourceToRouteHash.
	 */
	protected HashMap hmResourceToRoute = new HashMap();
	/**
	 * Enabled rules of all routes, in ascending priority order; built by initRuleArrays.
	 */
	public RouteRule[] routeRuleIn;
	public RouteRule[] routeRuleOut;
	public final HashMap hMapNameTemplate = new HashMap();

	/**
	 * Attribute definitions keyed by attribute name, loaded from route_attrib.properties and
	 * shared by every manager.
	 */
	public static final HashMap hMapAttrib = new HashMap();

	/**
	 * Poll interval in milliseconds and poll budget for the unregister waits; with the defaults
	 * one wait lasts at most about 15 seconds.
	 */
	public static int WAIT_ONE = 1000;
	public static int WAIT_COUNT = 15;

	public static boolean REMOVE_ZERO_COUNTER = false;

	/**
	 * When set, changes in registration or call state run the matching external command; bRegOn
	 * and bCallOn hold the last reported state, so a command runs only when the state flips.
	 */
	public static boolean COMMAND_ON_ARS_REG = false;
	public static boolean COMMAND_ON_ARS_CALL = false;
	public static boolean bCallOn = false;
	public static boolean bRegOn = false;
	public static String COMMAND_REG_ON = "../sxpbxinfo voipline register";
	public static String COMMAND_REG_OFF = "../sxpbxinfo voipline notregister";
	public static String COMMAND_CALL_ON = "../sxpbxinfo voipcall connect";
	public static String COMMAND_CALL_OFF = "../sxpbxinfo voipcall disconnect";
	/**
	 * Matched with indexOf against an attribute name, so any attribute name that is a substring of
	 * this value counts as a match, and an empty name does too.
	 */
	public static String LINE_ARS_TYPE = "d";

	/**
	 * Group counters start from zero after this, and attributes are reread from disk.
	 */
	public static void initStatic() {
		hMapAttrib.clear();
		hmGroupSess.clear();
		loadAttrib();
	}

	public RouteDistributorManager(FwService sv) {
		this.sv = sv;
	}

	public String toString() {
		return super.toString();
	}

	public Route getRoute(String routename) {
		return (Route) hmRoute.get(routename);
	}

	/**
	 * Returns false and changes nothing when no active route has that name.
	 */
	public boolean setTenant(String routename, String tenant) {
		Route r = getRoute(routename);

		if (null == r)
			return false;

		r.tenant = tenant;

		return true;
	}

	public RouteDistributor newDistributorOut(String tenant,
			String distributorName, String destination, String thread,
			ResourcePublisherInfo pubInfo, Room room) {
		return new RouteDistributorOut(this, tenant, distributorName,
				destination, thread, pubInfo, room);
	}

	public RouteDistributor newDistributorIn(String route, String intDN,
			String extDN, SIPpacket sp) {
		return new RouteDistributorIn(this, route, intDN, extDN, sp);
	}

	/**
	 * Empty name reloads everything; a name without '*' reloads that name and its "name*..."
	 * instances; a name containing '*' reloads just that one route.
	 */
	public void initManager(RouteDistributorManager rdmold, boolean lock, String name) {

		if (0 == name.length())
			initManagerAll(rdmold);
		else if ((-1) == name.indexOf('*'))
			initManagerOneTemplate(rdmold, lock, name);
		else
			initManagerOneRoute(rdmold, lock, name);
		
	}

	/**
	 * Only removes the records from the register client and detaches them; it does not wait, so
	 * callers pair it with waitUnregistered before registering again.
	 */
	private static void startUnregister(FwService sv, HashMap hmez) {

		registerClientThread rc = sv.getProvider().sc.getRegisterClient();

		Set set = hmez.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route route = (Route) me.getValue();

			RegRecord rr = route.regrecord;
			if (rr != null) {
				rc.remove(rr);
			}
			route.regrecord = null;
		}

	}

	/**
	 * Same as startUnregister, limited to routes whose attribute name equals type; routes without
	 * an attribute are left alone.
	 */
	private static void startUnregisterOfType(FwService sv, HashMap hmez, String type) {

		registerClientThread rc = sv.getProvider().sc.getRegisterClient();

		Set set = hmez.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route route = (Route) me.getValue();

			if (null == route.attribute)
				continue;

			if (!type.equals(route.attribute.name))
				continue;

			RegRecord rr = route.regrecord;
			if (rr != null) {
				rc.remove(rr);
			}
			route.regrecord = null;
		}

	}

	private static void startRegister(FwService sv, HashMap hmez) {

		SipClient sc = sv.getProvider().sc;
		registerClientThread rc = sc.getRegisterClient();

		Set set = hmez.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route route = (Route) me.getValue();

			route.register(sc, rc);

		}

	}

	/**
	 * A route matches when its name equals name or continues with '*' right after it: for "abc",
	 * "abc" and "abc*x" match, but "abcd*x" does not.
	 */
	private static void startRegister(FwService sv, HashMap hmez, String name) {

		SipClient sc = sv.getProvider().sc;
		registerClientThread rc = sc.getRegisterClient();

		Set set = hmez.entrySet();
		int len = name.length();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route route = (Route) me.getValue();

			String routename = route.name;
			boolean bok = false;
			if (routename.startsWith(name)) {
				if (routename.length() == len) {
					bok = true;
				} else if ('*' == routename.charAt(len)) {
					bok = true;
				}
			}
			if (false == bok)
				continue;

			route.register(sc, rc);

		}

	}

	private static void startRegisterOfType(FwService sv, HashMap hmez, String type) {

		SipClient sc = sv.getProvider().sc;
		registerClientThread rc = sc.getRegisterClient();

		Set set = hmez.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route route = (Route) me.getValue();

			if (null == route.attribute)
				continue;

			if (!type.equals(route.attribute.name))
				continue;

			route.register(sc, rc);

		}

	}

	/**
	 * Polls each route's registered flag, which registerResult sets. The poll budget is shared
	 * across all routes, so after WAIT_COUNT sleeps in total it returns even if some routes are
	 * still registered. An interruption or other exception is logged and ends the wait.
	 */
	private static void waitUnregistered(FwService sv, HashMap hmez) {

		registerClientThread rc = sv.getProvider().sc.getRegisterClient();

		int wait = WAIT_COUNT;
		try {
			Set set = hmez.entrySet();
			for (Iterator it = set.iterator(); it.hasNext();) {
				Map.Entry me = (Map.Entry) it.next();
				Route route = (Route) me.getValue();

				while (route.registered) {
					Thread.sleep(WAIT_ONE);
					if (0 < --wait)
						continue;

					return;
				}
			}
		} catch (Exception e) {
			Dump.out.error("", e);
		}
	}

	private static void waitUnregisteredOfType(FwService sv, HashMap hmez, String type) {

		registerClientThread rc = sv.getProvider().sc.getRegisterClient();

		int wait = WAIT_COUNT;
		try {
			Set set = hmez.entrySet();
			for (Iterator it = set.iterator(); it.hasNext();) {
				Map.Entry me = (Map.Entry) it.next();
				Route route = (Route) me.getValue();

				if (null == route.attribute)
					continue;

				if (!type.equals(route.attribute.name))
					continue;

				while (route.registered) {
					Thread.sleep(WAIT_ONE);
					if (0 < --wait)
						continue;

					return;
				}
			}
		} catch (Exception e) {
			Dump.out.error("", e);
		}
	}

	/**
	 * List variant used after a partial reload; it walks the list from the end with the same
	 * shared poll budget.
	 */
	private static void waitUnregistered(FwService sv, ArrayList ar) {

		registerClientThread rc = sv.getProvider().sc.getRegisterClient();

		int wait = WAIT_COUNT;
		try {
			for (int i = ar.size() - 1; 0 <= i; i--) {
				Route route = (Route) ar.get(i);

				while (route.registered) {
					Thread.sleep(WAIT_ONE);
					if (0 < --wait)
						continue;

					return;
				}
			}
		} catch (Exception e) {
			Dump.out.error("", e);
		}
	}

	/**
	 * Blocks between unregistering and registering again, so a new registration does not overlap
	 * the removal of the previous one.
	 */
	public void registerAll(boolean isSelectRemote, boolean loadAfterParse) {
		startUnregister(sv, hmRoute);
		waitUnregistered(sv, hmRoute);

		startRegister(sv, hmRoute);
	}

	/**
	 * A null or empty type falls back to re-registering every route.
	 */
	public void registerOfType(boolean isSelectRemote, boolean loadAfterParse, String type) {
		if (null == type || 0 == type.length()) {
			registerAll(isSelectRemote, loadAfterParse);
			return;
		}

		startUnregisterOfType(sv, hmRoute, type);
		waitUnregisteredOfType(sv, hmRoute, type);

		startRegisterOfType(sv, hmRoute, type);
	}

	/**
	 * Unregistering the old routes starts before parsing, so their removal runs while the tables
	 * are built; the wait comes only after the rebuild and before installing. If the directory
	 * cannot be listed, it returns early and the old manager stays installed. Disabled routes are
	 * skipped.
	 */
	private void initManagerAll(RouteDistributorManager rdmold) {

		String articleRouteDir = UserManager.getRouteRunningStatusDir();
		String[] artarr = new File(articleRouteDir).list();

		if (null == artarr)
			return;

		if (null != rdmold)
			startUnregister(sv, rdmold.hmRoute);

		for (int i = 0; i < artarr.length; i++) {
			if (false == artarr[i].endsWith(".properties"))
				continue;

			Properties def = Util.loadPropertiesNullIfNotExist(articleRouteDir
					+ "/" + artarr[i]);

			if (null == def)
				continue;

			Route r = Route.toRoute(this, def, false, hMapAttrib);
			if (r.disabled)
				continue;

			// Template files are kept as named templates rather than active routes.
			if (artarr[i].startsWith("@template_")) {
				hMapNameTemplate.put(r.name, r);
			} else {
				hmRoute.put(r.name, r);
			}
		}

		initRuleArrays();
		initSessionCounters();
		initResourceToRouteHash();
		initBaseRouteHash();

		if (null != rdmold)
			waitUnregistered(sv, rdmold.hmRoute);

		sv.setRouteManager(this);

		startRegister(sv, hmRoute);

	}

	/**
	 * Loads the route stored under the encoded name and every instance file starting with encoded
	 * plus Route.SEP_ENCODED. The template definition is read only when at least one instance was
	 * found. Old routes that do not match the name are carried over unchanged, along with their
	 * registrations.
	 */
	private void initManagerOneTemplate(RouteDistributorManager rdmold,
			boolean lock, String name) {
		String encoded = FileUtil.encodeFileName(name, "UTF8");

		registerClientThread rc = sv.getProvider().sc.getRegisterClient();

		String articleRouteDir = UserManager.getRouteRunningStatusDir();
		String[] artarr = new File(articleRouteDir).list();

		if (null == artarr)
			return;

		Route r;
		Properties def = Util.loadPropertiesNullIfNotExist(articleRouteDir
				+ "/" + encoded + ".properties");
		if (null != def) {
			r = Route.toRoute(this, def, false, hMapAttrib);
			if (!r.disabled)
				hmRoute.put(r.name, r);
		}

		final String strRouteOfTemplate = encoded + Route.SEP_ENCODED;
		int count = 0;
		for (int i = 0; i < artarr.length; i++) {
			String s = artarr[i];
			if (false == s.endsWith(".properties"))
				continue;
			if (false == s.startsWith(strRouteOfTemplate))
				continue;

			def = Util.loadPropertiesNullIfNotExist(articleRouteDir + "/" + s);
			if (null == def)
				continue;

			r = Route.toRoute(this, def, false, hMapAttrib);
			if (r.disabled)
				continue;

			hmRoute.put(r.name, r);
			count += 1;
		}

		// Template file names carry a doubled ".properties" suffix, as the comment above notes.
		if (0 < count) {
			// The admin (PbxRoute) saves the template as "@template_<name>.properties.properties".
			def = Util.loadPropertiesNullIfNotExist(articleRouteDir + "/"
					+ "@template_" + encoded + ".properties.properties");
			if (null != def) {
				r = Route.toRoute(this, def, false, hMapAttrib);
				if (!r.disabled)
					hMapNameTemplate.put(r.name, r);
			}
		}

		// Old routes matching the name are dropped in favour of the ones just loaded. Those that
		// held a registration record lose it and are collected, so the wait below covers only
		// them.
		ArrayList list = new ArrayList();
		Map.Entry me;
		int len = name.length();
		Set set = rdmold.hmRoute.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			me = (Map.Entry) it.next();
			String routename = (String) me.getKey();
			boolean bok = false;
			if (routename.startsWith(name)) {
				if (routename.length() == len) {
					bok = true;
				} else if ('*' == routename.charAt(len)) {
					bok = true;
				}
			}
			Route old = (Route) me.getValue();

			if (false == bok) {
				hmRoute.put(old.name, old);
			} else {
				RegRecord regrecord = old.regrecord;
				if (null != regrecord) {
					rc.remove(regrecord);
					list.add(old);
				}
				old.regrecord = null;
			}
		}

		// Old templates are copied, except the one being reloaded; that one is replaced only if it
		// was read above.
		set = rdmold.hMapNameTemplate.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			me = (Map.Entry) it.next();
			if (((String) me.getKey()).equals(name)) {
				continue;
			}
			Route old = (Route) me.getValue();
			hMapNameTemplate.put(old.name, old);
		}

		initRuleArrays();
		initSessionCounters();
		initResourceToRouteHash();
		initBaseRouteHash();

		waitUnregistered(sv, list);

		sv.setRouteManager(this);

		// Only the reloaded routes are registered; carried-over routes keep their existing
		// registration.
		startRegister(sv, hmRoute, name);

	}

	/**
	 * Starts from full copies of the old route and template maps. The loaded route replaces the
	 * entry under its own name, and rorg receives the entry it displaced. If the file is missing
	 * or the route is disabled, the entry under name is removed instead.
	 */
	private void initManagerOneRoute(RouteDistributorManager rdmold, boolean lock,
			String name) {
		String encoded = FileUtil.encodeFileName(name, "UTF8");
		String articleRouteDir = UserManager.getRouteRunningStatusDir();
		String[] artarr = new File(articleRouteDir).list();

		if (null == artarr)
			return;

		Route rorg = null;
		Route r = null;

		hmRoute.putAll(rdmold.hmRoute);
		hMapNameTemplate.putAll(rdmold.hMapNameTemplate);

		Properties def = Util.loadPropertiesNullIfNotExist(articleRouteDir + "/"
				+ encoded + ".properties");
		if (null != def) {
			Route rnew = Route.toRoute(this, def, false, hMapAttrib);
			if (!rnew.disabled) {
				rorg = (Route) hmRoute.put(rnew.name, rnew);
				r = rnew;
			}
		}

		if (null == r) {
			rorg = (Route) hmRoute.remove(name);
		}

		SipClient sc = sv.getProvider().sc;
		registerClientThread rc = sc.getRegisterClient();
		boolean bUnregisterDone = false;
		if (null != rorg) {
			RegRecord rr = rorg.regrecord;
			if (rr != null) {
				rc.remove(rr);
				bUnregisterDone = true;
			}
		}

		initRuleArrays();
		initSessionCounters();
		initResourceToRouteHash();
		initBaseRouteHash();

		// Waits at most Route.REG_WAIT_COUNT polls for the replaced route to report unregistered;
		// any exception ends the wait without logging.
		try {
			if (bUnregisterDone) {
				for (int count = 0; count < Route.REG_WAIT_COUNT && rorg.registered; count++) {
					Thread.sleep(Route.REG_WAIT_TIMEMILLIS);
				}
			}
		} catch (Exception e) {

		}
		sv.setRouteManager(this);

		if (null != r) {
			r.register(sc, rc);
		}

	}

	/**
	 * Rebuilds the sorted rule arrays and resolves each route's registration reference. Parsing of
	 * registeruri happens once per Route object, with a null registerRefStr marking it unparsed,
	 * so carried-over routes keep their split values. Example: "sip:a@b, trunk" becomes uri
	 * "sip:a@b" and ref "trunk"; ">main" becomes uri "" and ref ">main"; text without a comma
	 * gives ref "".
	 */
	private void initRuleArrays() {
		ArrayList arlistIn = new ArrayList(hmRoute.size() * 2 + 10);
		ArrayList arlistOut = new ArrayList(hmRoute.size() * 2 + 10);

		Set set = hmRoute.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route r = (Route) me.getValue();

			// registeruri is either ">ref" or "uri,ref"; split off the reference part once
			String regUri = r.registeruri;
			if (null == r.registerRefStr) {
				if (0 < regUri.length()) {
					if ('>' == regUri.charAt(0)) {
						r.registerRefStr = regUri;
						r.registeruri = "";
					} else {
						int i = regUri.indexOf(',');
						if (0 <= i) {
							r.registeruri = regUri.substring(0, i).trim();
							r.registerRefStr = regUri.substring(i + 1).trim();
						} else {
							r.registerRefStr = "";
						}
					}
				} else {
					r.registerRefStr = "";
				}
			}

			regUri = r.registerRefStr;
			if (0 < regUri.length()) {

				// A ">X" reference selects a route whose registeruri equals X. Otherwise, if the
				// reference has no '*' and the route name does, the sibling name is tried first:
				// route "tpl*1" with ref "main" looks up "tpl*main". Failing that, the reference
				// is taken as a full route name; the result stays null when nothing matches.
				Route rref = null;
				loop: {
					if ('>' == regUri.charAt(0)) {
						String refname = StringUtil.substrTrim(regUri, 1, regUri
								.length());
						if (0 < refname.length()) {

							for (Iterator it2 = hmRoute.entrySet().iterator(); it2
									.hasNext();) {
								Map.Entry me2 = (Map.Entry) it2.next();
								Route ref = (Route) me2.getValue();

								if (refname.equals(ref.registeruri)) {
									rref = ref;
									break loop;
								}
							}
						}
						break loop;
					}
					if (-1 == regUri.indexOf('*')) {
						int i = r.name.indexOf('*');
						if (-1 != i) {
							String refname = r.name.substring(0, i + 1)
									+ regUri;
							rref = (Route) hmRoute.get(refname);
						}
					}
					if (null == rref)
						rref = (Route) hmRoute.get(regUri);
				}

				r.routeRegRef = rref;
			}

			int len = r.rule.length;
			// Insertion sort: each enabled rule goes before the first rule with a strictly greater
			// priority, so equal priorities keep arrival order. Priorities arriving as 5, 3, 5
			// give 3, 5, 5; arrival order across routes follows HashMap iteration.
			loop2: for (int i = 0; i < len; i++) {
				RouteRule ru = r.rule[i];
				if (ru.disabled)
					continue;

				int prio = ru.priority;

				if (ru.isOut()) {
					for (int j = 0; j < arlistOut.size(); j++) {
						RouteRule rruOld = (RouteRule) arlistOut.get(j);
						if (rruOld.priority <= prio)
							continue;

						arlistOut.add(j, ru);
						continue loop2;
					}
					arlistOut.add(ru);

				} else {
					for (int j = 0; j < arlistIn.size(); j++) {
						RouteRule rruOld = (RouteRule) arlistIn.get(j);
						if (rruOld.priority <= prio)
							continue;

						arlistIn.add(j, ru);
						continue loop2;
					}
					arlistIn.add(ru);

				}
			}
		}

		routeRuleIn = new RouteRule[arlistIn.size()];
		arlistIn.toArray(routeRuleIn);
		routeRuleOut = new RouteRule[arlistOut.size()];
		arlistOut.toArray(routeRuleOut);

	}

	/**
	 * Routes that already have group counters, which are carried-over objects, keep them and
	 * re-publish them in the new map. A new route takes, for each group, the counter another route
	 * already put in the new map, else the counter from the previous static table, else a fresh
	 * one. This way routes in the same group share one counter. Each new route gets a fresh route
	 * counter.
	 */
	private void initSessionCounters() {
		HashMap hmgpNew = new HashMap(hmRoute.size() + 4);

		Set set = hmRoute.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route r = (Route) me.getValue();
			if (null != r.sessCounterGroup) {
				for (int i = 0; i < r.group.length; i++) {
					hmgpNew.put(r.group[i], r.sessCounterGroup[i]);
				}
				continue;
			}

			IntCounter ism;
			r.sessCounterGroup = new IntCounter[r.group.length];
			for (int i = 0; i < r.group.length; i++) {
				ism = (IntCounter) hmgpNew.get(r.group[i]);
				if (null == ism) {
					if (null == (ism = (IntCounter) hmGroupSess
							.get(r.group[i]))) {
						ism = new IntCounter();
					}
					hmgpNew.put(r.group[i], ism);
				}
				r.sessCounterGroup[i] = ism;
			}
			r.sessCounterRoute = new IntCounter();

		}
		hmGroupSess = hmgpNew;
	}

	/**
	 * Groups routes by the part of the name before the first '*'. A key with one route maps to
	 * that Route, and a key with several maps to a Route[]. For example, "sales*1" and "sales*2"
	 * give "sales" mapped to a Route[2], so readers must handle both value types.
	 */
	private void initBaseRouteHash() {
		Set set = hmRoute.entrySet();
		String key;
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route r = (Route) me.getValue();

			// group routes by the part of the name before '*'
			int idx = r.name.indexOf("*");
			if (0 <= idx) key = r.name.substring(0, idx);
			else		  key = r.name;

			Object o = hmBaseRoute.get(key);
			if (null == o) {
				hmBaseRoute.put(key, r);
			} else if (o instanceof ArrayList) {
				((ArrayList)o).add(r);
			} else if (o instanceof Route) {
				ArrayList ar = new ArrayList();
				ar.add(o);
				ar.add(r);
				hmBaseRoute.put(key, ar);
			}
		}
		// replace collected lists by Route arrays
		set = hmBaseRoute.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Object o = me.getValue();
			if (o instanceof ArrayList) {
				ArrayList ar = (ArrayList)o;
				Route[] ro = new Route[ar.size()];
				ar.toArray(ro);
				me.setValue(ro);
			}
		}
	}

	private void initResourceToRouteHash() {
		Set set = hmRoute.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			Route r = (Route) me.getValue();

			ArrayList arlist = (ArrayList) hmResourceToRoute.get(r.resource);
			if (null == arlist) {
				arlist = new ArrayList();
				hmResourceToRoute.put(r.resource, arlist);
			}
			arlist.add(r);
		}

		set = hmResourceToRoute.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			ArrayList arlist = (ArrayList) me.getValue();
			Route[] forward = new Route[arlist.size()];
			arlist.toArray(forward);
			me.setValue(forward);
		}
	}

	/**
	 * Returns null when no route uses the resource.
	 */
	public Route[] getRouteArrayByResource(String resource) {
		return (Route[]) hmResourceToRoute.get(resource);
	}

	public boolean isLinekeyResource(String resource) {
		Route[] routeArray = getRouteArrayByResource(resource);
		if (null == routeArray)
			return false;
		for (int i = 0; i < routeArray.length; i++) {
			if (routeArray[i].linekey)
				return true;
		}
		return false;
	}

	/**
	 * Reads attributes numbered from 1 until toRouteAttribute returns null. An exception at one
	 * index is logged and the next index is tried. A later attribute with the same name replaces
	 * an earlier one.
	 */
	private static void loadAttrib() {
		Properties def = null;
		try {
			def = Util
					.loadPropertiesNullIfNotExist(UserManager
							.getRouteWorkDirReadOnly()
							+ "/route_attrib.properties");
		} catch (Exception e) {
			Dump.out.error("", e);
		}
		if (null == def)
			return;
		int i = 1;
		for (;; i++) {
			try {
				RouteAttribute ra = RouteAttribute.toRouteAttribute(def, i);
				if (null == ra)
					break;

				hMapAttrib.put(ra.name, ra);
			} catch (Exception e) {
				Dump.out.error("", e);
			}
		}
	}

	private void debugSessiontable() {
		if (Dump.DEBUG) {
			String sdebug = hmGroupSess.toString();
			Dump.out.debug(sdebug);
		}
	}

	public static synchronized String getSessionTableString() {
		return hmGroupSess.toString();
	}

	/**
	 * Checks, then increments, under this manager's lock. Group i is refused once its count
	 * reaches limitSess[i]; a negative limit means no limit, and groups past the end of limitSess
	 * are not checked. With limit 2, count 1 passes and becomes 2, while count 2 refuses. All
	 * counters change only if every check passes. A route counter going from 0 to 1 re-evaluates
	 * the call state.
	 */
	public synchronized boolean incrementSession(IntCounter ec, IntCounter[] ism,
			String[] group, int[] limitSess) {
		int i;
		for (i = 0; i < ism.length; i++) {
			if (limitSess.length <= i)
				break;
			if (0 > limitSess[i])
				continue;
			if (limitSess[i] > ism[i].count)
				continue;

			return false;
		}

		for (i = 0; i < ism.length; i++) {
			ism[i].count += 1;
			if (Dump.DEBUG)
				Dump.out.debug("session counter incremented:" + group[i]
						+ ":" + ism[i].count);
		}

		ec.count += 1;

		if (COMMAND_ON_ARS_CALL) {
			if (1 == ec.count)
				refreshArsCallForPublicLine();
		}

		debugSessiontable();

		return true;
	}

	/**
	 * A counter already at zero is left unchanged and an error is logged, so counts never go
	 * negative. When the route counter reaches 0, the call state is re-evaluated.
	 */
	public synchronized void decrementSession(IntCounter ec, IntCounter[] ism,
			String[] group) {

		IntCounter sessm;
		for (int i = 0; i < ism.length; i++) {
			sessm = ism[i];
			if (0 >= sessm.count) {
				Dump.out.error("RouteDistributorManager.decrementSession() value in the session table will be negative.");
				continue;
			}
			sessm.count -= 1;
		}
		if (0 < ec.count) {
			ec.count -= 1;
		} else {
			Dump.out.error("RouteDistributorManager.decrementSession() value in the route session table will be negative.");
		}

		if (COMMAND_ON_ARS_CALL) {
			if (0 == ec.count)
				refreshArsCallForPublicLine();
		}

		if (Dump.DEBUG)
			Dump.out.debug("decrement session table");
		debugSessiontable();
	}

	public void delayRelease(TimerTask task, int millis) {
		FwService.timer.schedule(task, millis);
	}

	/**
	 * Assumes every client handed in is a RegRecord; any other type throws ClassCastException.
	 */
	public KeyRecord requestRegistrationKey(RegisteredRecordClient rrc) {
		return ((RegRecord) rrc).route.keyrecord;
	}

	/**
	 * Stores the outcome that the unregister waits poll. It then forwards the event to the route's
	 * attribute and, for attribute types listed in LINE_ARS_TYPE, re-evaluates the registration
	 * state.
	 */
	public void registerResult(boolean registerSuccess, RegisteredRecordClient rrc) {
		Route route = ((RegRecord) rrc).route;

		route.registered = registerSuccess;

		if (null != route.attribute) {
			route.attribute.onRegisterEvent(registerSuccess, rrc);
			if (COMMAND_ON_ARS_REG) {
				if ((-1) != LINE_ARS_TYPE.indexOf(route.attribute.name)) {
					refreshArsRegForPublicLine();
				}
			}
		}
	}

	/**
	 * Call state is on when any route of a listed attribute type has an active session. The
	 * compare-and-set under the class lock lets only the thread that flips bCallOn post the
	 * command, which then runs asynchronously on the event runner.
	 */
	private void refreshArsCallForPublicLine() {

		boolean anythingRegistered = false;
		Route r = null;
		Set set = hmRoute.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			r = (Route) me.getValue();

			if (null == r.attribute) {
				continue;
			}
			if ((-1) == LINE_ARS_TYPE.indexOf(r.attribute.name)) {
				continue;
			}
			if (r.sessCounterRoute.count > 0) {
				anythingRegistered = true;
				break;
			}
		}

		synchronized (RouteDistributorManager.class) {
			if (anythingRegistered == bCallOn) {
				return;
			}
			bCallOn = anythingRegistered;
		}
		String command = (anythingRegistered) ? COMMAND_CALL_ON : COMMAND_CALL_OFF;

		NotifyCommand runner = new NotifyCommand(command);
		sv.etm.postRunner(runner);
	}

	/**
	 * Same scheme as the call state, but it uses the registered flag and ignores localhost routes.
	 */
	public void refreshArsRegForPublicLine() {
		boolean anythingRegistered = false;
		Route r = null;
		Set set = hmRoute.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			r = (Route) me.getValue();

			if (r.bLocalhost)
				continue;
			if (null == r.attribute) {
				continue;
			}
			if ((-1) == LINE_ARS_TYPE.indexOf(r.attribute.name)) {
				continue;
			}
			if (r.registered) {
				anythingRegistered = true;
				break;
			}
		}

		synchronized (RouteDistributorManager.class) {
			if (anythingRegistered == bRegOn) {
				return;
			}
			bRegOn = anythingRegistered;
		}
		String command = (anythingRegistered) ? COMMAND_REG_ON : COMMAND_REG_OFF;

		NotifyCommand runner = new NotifyCommand(command);
		sv.etm.postRunner(runner);
	}

    /**
     * Runs the command line on the event runner thread and reads only the first line of its
     * standard output. No output is logged as an error; otherwise the line is logged at debug
     * level.
     */
    class NotifyCommand extends EventRunnerBase {
        final String cmd;
        public NotifyCommand(String cmd) {
            this.cmd = cmd;
        }
        public void processEvent() {
            InputStream is = null;
            BufferedReader brd = null;
            try {
                Process proc = Runtime.getRuntime().exec(cmd);
                is = proc.getInputStream();
                brd = new BufferedReader(new InputStreamReader(is));
                String line = brd.readLine();
                if (line == null) {
                    Dump.out.error("Command:" + cmd + "; return=" + line);
                }
                else {
                    if (Dump.DEBUG)
                        Dump.out.debug("Command:" + cmd + "; return=" + line);
                }
            } catch (Exception e) {
                Dump.out.error("Command failed:" + cmd, e);
            } finally {
                IOUtil.close(is);
                IOUtil.close(brd);
            }
        }
    }

    public static String routeNameToGroupName(String sroute) {
        return StringUtil.getLeft(sroute, "/");
    }
}
