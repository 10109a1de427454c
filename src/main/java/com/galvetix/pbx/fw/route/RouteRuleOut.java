/*
 * Builds an outbound routing rule from the properties whose keys start with "rule_out" plus the
 * rule counter, on top of the settings the superclass reads. The constructor trims and arranges
 * the deploy strings, then caches flags for each one telling whether it contains '$' or particular
 * "&" markers, and where "&{" first appears. It also compiles the user and user-class match
 * patterns and parses the failure code ranges and timing options. At run time, failed() and
 * isAvailable() share the mutable recoverytime field, which takes a rule out of service and brings
 * it back once its recovery delay has passed.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.lite.AryLst;
import com.galvetix.util.StringUtil;

import java.util.Properties;
import java.util.regex.Pattern;

public class RouteRuleOut extends RouteRule {

	/**
	 * Values of disableotherpatterns, chosen in the constructor from the disableotherpatterns
	 * property and used by failed(RouteDistributor) to decide how widely a failure is reported.
	 */
	public static final short ROUTE_DISABLE_PATTERN = 0;
	public static final short ROUTE_DISABLE_ROUTE = 1;
	public static final short ROUTE_DISABLE_GROUP = 2;

	public final Pattern ptnMatchUser;
	public final Pattern ptnMatchUserClass;

	/**
	 * Each deploy string below comes with flags computed once in the constructor from the arranged
	 * string, so reading a flag needs no new search of the string.
	 */
	public final String deploydtmf;
	public final boolean deploydtmfHasDollars;
	public final boolean deploydtmfHasF;	// &f
	public final boolean deploydtmfHasU;	// &u
	public final boolean deploydtmfHasL;	// &l
	public final boolean deploydtmfHasP;	// &p
	public final boolean deploydtmfHasQ;	// &q
	public final boolean deploydtmfHasR;	// &r
	public final String deployconfirm;
	public final boolean deployconfirmHasDollars;
	public final boolean deployconfirmHasT;	// &t
	public final boolean deployconfirmHasU;	// &u
	public final boolean deployconfirmHasL;	// &l
	public final boolean deployconfirmHasP;	// &p
	public final boolean deployconfirmHasQ;	// &q
	public final boolean deployconfirmHasR;	// &r
	public final String deployconfirm_dtmf;
	public final boolean deployconfirm_dtmfHasDollars;
	public final boolean deployconfirm_dtmfHasT;	// &t
	public final boolean deployconfirm_dtmfHasU;	// &u
	public final boolean deployconfirm_dtmfHasL;	// &l
	public final boolean deployconfirm_dtmfHasP;	// &p
	public final boolean deployconfirm_dtmfHasQ;	// &q
	public final boolean deployconfirm_dtmfHasR;	// &r

	public final boolean deployfromHasU;	// &u
	public final boolean deploytoHasU;	// &u
	public final boolean deployexHasU;	// &u
	public final boolean deployfromHasL;	// &l
	public final boolean deploytoHasL;	// &l
	public final boolean deployexHasL;	// &l
	
	public final String deploytarget;
	public final boolean deploytargetHasDollars;
	public final boolean deploytargetHasF;	// &f
	public final boolean deploytargetHasU;	// &u
	public final boolean deploytargetHasL;	// &l
	public final boolean deploytargetHasP;	// &p
	public final boolean deploytargetHasQ;	// &q
	public final boolean deploytargetHasR;	// &r

	public final boolean pluginPparamHasU;	// &u
	public final boolean pluginQparamHasU;	// &u
	public final boolean pluginRparamHasU;	// &u
	public final boolean pluginPparamHasL;	// &l
	public final boolean pluginQparamHasL;	// &l
	public final boolean pluginRparamHasL;	// &l

	/**
	 * Position of the first "&{" in the arranged string, or -1 when there is none or the string
	 * has no '&' at all; stored as a short.
	 */
	public final short deploydtmfFirstIndexV;
	public final short deploytargetFirstIndexV;
	public final short deployconfirmFirstIndexV;
	public final short deployconfirm_dtmfFirstIndexV;
	
	public final boolean trynext;
	public final int noresmillis;
	/**
	 * Parallel arrays of inclusive code ranges, where entry i covers failcodesmin[i] to
	 * failcodesmax[i]; a single code is stored with min equal to max.
	 */
	public final short[] failcodesmin;
	public final short[] failcodesmax;
	public final int recoverymillis;
	public final boolean needsreg;
	public final short disableotherpatterns;
	/**
	 * 0 means no recovery is pending, a positive value is the wall-clock millisecond at which the
	 * rule may be used again, and -1 keeps the rule unavailable until recovered() is called.
	 */
	public long recoverytime = 0;
	public final short sUse100rel;
	public final int nSessionTimerExpires;



	public RouteRuleOut(Route route, String routename, Properties prop, int rulecounter) {
		super(route, routename, prop, rulecounter);
		// Every property key read below shares this prefix; for example rulecounter 3 reads
		// "rule_out3.deploydtmf".
		String key = "rule_out" + rulecounter;

		// deploydtmf
		deploydtmf = arrangeDeployString( prop.getProperty(key + ".deploydtmf", "").trim(), 't');
		deploydtmfHasDollars = deploydtmf.indexOf('$') >= 0;
		{
			// Every marker search starts at the first '&', since no marker can begin before it;
			// when the string has no '&' at all, the else branch sets all flags to false without
			// further scans.
			int idx = deploydtmf.indexOf('&');
			if ( idx >= 0 )
			{
				deploydtmfHasF  = deploydtmf.indexOf("&f", idx) >= 0;	// &f
				deploydtmfHasU  = deploydtmf.indexOf("&u", idx) >= 0;	// &u
				deploydtmfHasL  = deploydtmf.indexOf("&l", idx) >= 0;	// &l
				deploydtmfHasP  = deploydtmf.indexOf("&p", idx) >= 0;	// &p
				deploydtmfHasQ  = deploydtmf.indexOf("&q", idx) >= 0;	// &q
				deploydtmfHasR  = deploydtmf.indexOf("&r", idx) >= 0;	// &r
				// The "&{" search starts again from the beginning of the string, so the stored
				// index is an absolute position.
				idx = deploydtmf.indexOf("&{");
				deploydtmfFirstIndexV = (idx<0) ? (short)-1 : (short)idx ;
			}
			else
			{
				deploydtmfHasF  = false;	// &f
				deploydtmfHasU  = false;	// &u
				deploydtmfHasL  = false;	// &l
				deploydtmfHasP  = false;	// &p
				deploydtmfHasQ  = false;	// &q
				deploydtmfHasR  = false;	// &r
				deploydtmfFirstIndexV = (short)-1;
			}
		}
		// deployconfirm
		deployconfirm = arrangeDeployString( prop.getProperty(key + ".deployconfirm", "").trim(), 'f');
		deployconfirmHasDollars = deployconfirm.indexOf('$') >= 0;
		{
			int idx = deployconfirm.indexOf('&');
			if ( idx >= 0 )
			{
				deployconfirmHasT  = deployconfirm.indexOf("&t", idx) >= 0;	// &t
				deployconfirmHasU  = deployconfirm.indexOf("&u", idx) >= 0;	// &u
				deployconfirmHasL  = deployconfirm.indexOf("&l", idx) >= 0;	// &l
				deployconfirmHasP  = deployconfirm.indexOf("&p", idx) >= 0;	// &p
				deployconfirmHasQ  = deployconfirm.indexOf("&q", idx) >= 0;	// &q
				deployconfirmHasR  = deployconfirm.indexOf("&r", idx) >= 0;	// &r
				idx = deployconfirm.indexOf("&{");
				deployconfirmFirstIndexV = (idx<0) ? (short)-1 : (short)idx ;
			}
			else
			{
				deployconfirmHasT  = false;	// &t
				deployconfirmHasU  = false;	// &u
				deployconfirmHasL  = false;	// &l
				deployconfirmHasP  = false;	// &p
				deployconfirmHasQ  = false;	// &q
				deployconfirmHasR  = false;	// &r
				deployconfirmFirstIndexV = (short)-1;
			}
		}
		// deployconfirm_dtmf
		deployconfirm_dtmf = arrangeDeployString( prop.getProperty(key + ".deployconfirm_dtmf", "").trim(), 'f');
		deployconfirm_dtmfHasDollars = deployconfirm_dtmf.indexOf('$') >= 0;
		{
			int idx = deployconfirm_dtmf.indexOf('&');
			if ( idx >= 0 )
			{
				deployconfirm_dtmfHasT  = deployconfirm_dtmf.indexOf("&t", idx) >= 0;	// &t
				deployconfirm_dtmfHasU  = deployconfirm_dtmf.indexOf("&u", idx) >= 0;	// &u
				deployconfirm_dtmfHasL  = deployconfirm_dtmf.indexOf("&l", idx) >= 0;	// &l
				deployconfirm_dtmfHasP  = deployconfirm_dtmf.indexOf("&p", idx) >= 0;	// &p
				deployconfirm_dtmfHasQ  = deployconfirm_dtmf.indexOf("&q", idx) >= 0;	// &q
				deployconfirm_dtmfHasR  = deployconfirm_dtmf.indexOf("&r", idx) >= 0;	// &r
				idx = deployconfirm_dtmf.indexOf("&{");
				deployconfirm_dtmfFirstIndexV = (idx<0) ? (short)-1 : (short)idx ;
			}
			else
			{
				deployconfirm_dtmfHasT  = false;	// &t
				deployconfirm_dtmfHasU  = false;	// &u
				deployconfirm_dtmfHasL  = false;	// &l
				deployconfirm_dtmfHasP  = false;	// &p
				deployconfirm_dtmfHasQ  = false;	// &q
				deployconfirm_dtmfHasR  = false;	// &r
				deployconfirm_dtmfFirstIndexV = (short)-1;
			}
		}
		// deployfrom, deployto and deployex are inherited strings; here only the &u and &l markers
		// are recorded for them.
		deployfromHasU  = deployfrom.indexOf("&u") >= 0;	// &u
		deploytoHasU  = deployto.indexOf("&u") >= 0;	// &u
		deployexHasU  = deployex.indexOf("&u") >= 0;	// &u
		deployfromHasL  = deployfrom.indexOf("&l") >= 0;	// &l
		deploytoHasL  = deployto.indexOf("&l") >= 0;	// &l
		deployexHasL  = deployex.indexOf("&l") >= 0;	// &l
		
		// deploytarget
		deploytarget = arrangeDeployString( prop.getProperty(key + ".target", "").trim(), 't');
		deploytargetHasDollars = deploytarget.indexOf('$') >= 0;
		{
			int idx = deploytarget.indexOf('&');
			if ( idx >= 0 )
			{
				deploytargetHasF  = deploytarget.indexOf("&f", idx) >= 0;	// &f
				deploytargetHasU  = deploytarget.indexOf("&u", idx) >= 0;	// &u
				deploytargetHasL  = deploytarget.indexOf("&l", idx) >= 0;	// &l
				deploytargetHasP  = deploytarget.indexOf("&p", idx) >= 0;	// &p
				deploytargetHasQ  = deploytarget.indexOf("&q", idx) >= 0;	// &q
				deploytargetHasR  = deploytarget.indexOf("&r", idx) >= 0;	// &r
				idx = deploytarget.indexOf("&{");
				deploytargetFirstIndexV = (idx<0) ? (short)-1 : (short)idx ;
			}
			else
			{
				deploytargetHasF  = false;	// &f
				deploytargetHasU  = false;	// &u
				deploytargetHasL  = false;	// &l
				deploytargetHasP  = false;	// &p
				deploytargetHasQ  = false;	// &q
				deploytargetHasR  = false;	// &r
				deploytargetFirstIndexV = (short)-1;
			}
		}
		
		// matchuser
		String strMatchUser =  prop.getProperty(key + ".matchuser", "").trim();
		// The pattern is widened so it matches anywhere in the value unless it is explicitly
		// anchored; for example "10" becomes "^.*10.*$", while "^10$" is left unchanged.
		if ( strMatchUser.length() > 0 ) {
			if ( strMatchUser.charAt(0) != '^' ) {
				strMatchUser = "^.*" + strMatchUser;
			}
			if ( strMatchUser.charAt(strMatchUser.length()-1) != '$' ) {
				strMatchUser += ".*$";
			}
			// When compilation fails, the error is logged and the pattern stays null, which is the
			// same state as when no matchuser is configured.
			Pattern pat = null;
			try {
				pat = Pattern.compile( strMatchUser );
			} catch (Exception ex) {
				Dump.out.error("", ex);
			}
			ptnMatchUser = pat;
		} else {
			ptnMatchUser = null;
		}

		// matchuserclass
		String strMatchUserClass =  prop.getProperty(key + ".matchuserclass", "").trim();
		if ( strMatchUserClass.length() > 0 ) {
			if ( strMatchUserClass.charAt(0) != '^' ) {
				strMatchUserClass = "^.*" + strMatchUserClass;
			}
			if ( strMatchUserClass.charAt(strMatchUserClass.length()-1) != '$' ) {
				strMatchUserClass += ".*$";
			}
			Pattern pat = null;
			try {
				pat = Pattern.compile( strMatchUserClass );
			} catch (Exception ex) {
				Dump.out.error("", ex);
			}
			ptnMatchUserClass = pat;
		} else {
			ptnMatchUserClass = null;
		}

		// recoverymillis
		recoverymillis =
			StringUtil.toInt(prop.getProperty(key + ".recoverymillis"), 0);

		// noresmillis
		noresmillis =
			StringUtil.toInt(prop.getProperty(key + ".noresmillis"), 0);

		// failcodes: comma separated codes or "min-max" ranges
		{
			// The list is split on commas, with entries trimmed and empty ones dropped; for
			// example "486, 500-599" gives min [486, 500] and max [486, 599].
			String failcodes =
				prop.getProperty(key + ".failcodes", "");
			AryLst list = new AryLst(10);
			StringUtil.separateWithTrimAndExcludeEmpty(list, failcodes, ',');
			failcodesmin = new short[list.size()];
			failcodesmax = new short[failcodesmin.length];
			for (int i = 0; i < failcodesmin.length; ++i) {
				String code = (String)list.get(i);
				try {
					// A '-' splits the entry into a lower and an upper bound; a bound that toShort
					// cannot read takes its default of -1.
					int idx = code.indexOf('-');
					if ( idx >= 0 ) {
						failcodesmin[i] = StringUtil.toShort( code.substring(0, idx), (short)-1);
						failcodesmax[i] = StringUtil.toShort( code.substring(idx+1), (short)-1);
					} else {
						failcodesmin[i] = StringUtil.toShort( code, (short)-1);
						failcodesmax[i] = failcodesmin[i];
					}
				} catch (Exception ex) {
					// If parsing throws, the entry becomes the range -1 to -1 and the remaining
					// entries are still parsed.
					failcodesmin[i] = -1;
					failcodesmax[i] = -1;
					Dump.out.error("", ex);
				}
			}
		}

		// trynext
		trynext =
			StringUtil.toBoolean(prop.getProperty(key + ".trynext"), false);

		// needsreg
		needsreg =
			StringUtil.toBoolean(prop.getProperty(key + ".needsreg"), false);

		// disableotherpatterns
		String strDisableOtherPatterns =
				prop.getProperty(key + ".disableotherpatterns", "true");
		// The comparison is exact and case-sensitive: only "false" and "group" are special, and
		// any other value, including the default "true", selects ROUTE_DISABLE_ROUTE.
		if ("false".equals(strDisableOtherPatterns)) {
			disableotherpatterns = ROUTE_DISABLE_PATTERN;
		} else if ("group".equals(strDisableOtherPatterns)) {
			disableotherpatterns = ROUTE_DISABLE_GROUP;
		} else {
			disableotherpatterns = ROUTE_DISABLE_ROUTE;
		}

		// When the 100rel property is absent, the value is 1; the session timer likewise defaults
		// to 0.
		sUse100rel =
			StringUtil.toShort( prop.getProperty(key + ".100rel"), (short)1);

		nSessionTimerExpires =
			StringUtil.toInt( prop.getProperty(key + ".sessiontimer"), 0);

		// &u, &l in plugin parameters
		{
			// The three plugin parameter strings are inherited; only the &u and &l markers are
			// recorded for them.
			pluginPparamHasU  = pluginPparam.indexOf("&u") >= 0;	// &u
			pluginQparamHasU  = pluginQparam.indexOf("&u") >= 0;	// &u
			pluginRparamHasU  = pluginRparam.indexOf("&u") >= 0;	// &u

			pluginPparamHasL  = pluginPparam.indexOf("&l") >= 0;	// &l
			pluginQparamHasL  = pluginQparam.indexOf("&l") >= 0;	// &l
			pluginRparamHasL  = pluginRparam.indexOf("&l") >= 0;	// &l
		}

	}

	public boolean isOut() {
		return true;
	}

	/**
	 * With ROUTE_DISABLE_ROUTE or ROUTE_DISABLE_GROUP, the distributor is told of the failure,
	 * with the boolean set to true only for the group case. Any other value starts this rule's own
	 * recovery timer through failed().
	 */
	public void failed(RouteDistributor rd) {
		switch (disableotherpatterns) {
			case ROUTE_DISABLE_ROUTE:
				rd.failed(false);
				break;
			case ROUTE_DISABLE_GROUP:
				rd.failed(true);
				break;
			default:
				this.failed();
		}
	}

	/**
	 * A recoverymillis of 0 leaves the rule usable; a negative value disables it until recovered()
	 * is called; a positive value, such as 30000, disables it for 30 seconds from now.
	 */
	public void failed() {
		if (recoverymillis == 0) {
			return ;
		}
		if (recoverymillis < 0) {
			recoverytime = -1;
		} else {
			recoverytime = System.currentTimeMillis() + recoverymillis;
		}
	}

	/**
	 * Returns -1 when the rule is disabled until recovered(); otherwise the whole seconds left,
	 * truncated, so 2500 ms left gives 2. It returns 0 once the time has passed or when no
	 * recovery is pending.
	 */
	public int recoverySec() {
		if (recoverytime < 0) {
			return -1;
		}
		long d = recoverytime - System.currentTimeMillis();
		if (d > 0) {
			return (int)(d/1000L);
		} else {
			return 0;
		}
	}

	public void recovered() {
		this.recoverytime = 0;
	}

	/**
	 * Checks run in order: the superclass test, then the recovery timer, then registration when
	 * needsreg is set.
	 */
	public boolean isAvailable() {
		if (!super.isAvailable()) {
			return false;
		}
		if (recoverytime > 0) {
			// An expired timer is cleared here, so the first availability check after the deadline
			// also resets recoverytime to 0.
			if (recoverytime > System.currentTimeMillis()) {
				return false;
			}
			this.recovered();
		} else if (recoverytime < 0) {
			return false;
		}
		if (needsreg) {
			// The rule is unavailable when its linked registration reference exists but is not
			// registered, or when the route has a register URI but is not registered itself.
			if ((route.routeRegRef != null && !route.routeRegRef.registered) ||
					(!route.registered && route.hasRegisterURI())) {
				return false;
			}
		}
		return true;
	}

	protected String dtstr() {
		return "out";
	}

	/**
	 * Outbound rules give fixed answers for SDP translation (0), request-URI use (false) and
	 * remote payload use (1), whatever the properties say.
	 */
	public short transSDP() {
		return 0;// default
	}

	public boolean useRequestURI() {
		return false;
	}

	/**
	 * The code is cast to short before each inclusive range test. Ranges left at -1 by a parse
	 * failure match only a code whose short value is -1.
	 */
	public boolean isErrorCode(int code) {
		for (int idx = 0; idx < failcodesmin.length; ++idx) {
			if (failcodesmin[idx] <= (short)code && failcodesmax[idx] >= (short)code) {
				return true;
			}
		}
		return false;
	}

	public boolean tryNextRoute() {
		return trynext;
	}

	public int responseTimeout() {
		return noresmillis;
	}

	public short use100rel() {
		return sUse100rel;
	}

	public int getSessionTimerExpires() {
		return nSessionTimerExpires;
	}

	public short useRemotePayload() {
		return (short)1;
	}
}
