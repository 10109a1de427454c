/*
 * Builds one named rule from a Properties set and tests calls against it. The constructor reads
 * every setting under keys of the form "<name>.<setting>" into final fields, so a rule never
 * changes after it is built. Most of those fields are boolean switches and multiline-user policies
 * that are only held here. match reads just the direction, the route patterns, the linekey flag
 * and the user patterns. A call passes only if it clears the direction check, the route-pattern
 * check and the user-pattern check, in that order.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;

import java.util.Properties;

public class RoomResourceRule
{
	/**
	 * Codes for caller_multiline_user_policy and callee_multiline_user_policy: "shift" maps to 0
	 * and "single" to 2. Any other text, including an absent key, maps to MULTI (1).
	 */
	public static final short MULTILINE_USER_SHIFT = 0;
	public static final short MULTILINE_USER_MULTI = 1;
	public static final short MULTILINE_USER_SINGLE = 2;

	/**
	 * Alias for SINGLE, so its value is 2.
	 */
	public static final short MULTILINE_USER_RESERVATION_POLYCY = MULTILINE_USER_SINGLE;

	/**
	 * Codes for condition_route_direction. IN rejects calls where isFrmCaller is true and OUT
	 * rejects calls where it is false.
	 */
	public static final short IN = 0; // in
	public static final short OUT = 1; // out
	public static final short INOUT = 2; // in-out
	public static final short NOROUTE = 3; // noroute

	/**
	 * Used when the direction key is absent or holds an unknown word. match treats it like INOUT,
	 * because it falls into the default case and still runs the route-pattern check.
	 */
	public static final short INOUT_NOROUTE = 4; // in-out or noroute

	public final String name;

	/**
	 * Static and not final, so the value is shared by every rule and can be reassigned at run
	 * time.
	 */
	public static boolean RSC_LIFETIME = true;
	public static boolean ROUTE_REMOVE_USER = false;

	/**
	 * Trimmed, comma-separated wildcard patterns tested against dfrm in match. An absent key gives
	 * the input "", which is split by separateToArrayWithTrim.
	 */
	public final String[] condition_route;
	public final boolean condition_route_linekey;
	public final short condition_route_direction;

	public final String[] condition_user;
	public final String user_prefix;

	public final boolean apply_after;

	public final boolean caller_route_enabled;
	public final boolean caller_priority_route_specified;
	public final boolean caller_user_enabled;
	public final boolean caller_priority_user_specified;
	public final boolean caller_both_enabled;
	public final boolean caller_priority_route;
	public final boolean callee_use_another_route;
	public final boolean callee_route_enabled;
	public final boolean callee_route_override_caller_user;
	public final boolean callee_route_override_caller_specificuser;
	public final boolean callee_user_override_caller_route;
	public final boolean callee_user_override_caller_specifiedroute;
	public final boolean callee_user_enabled;
	public final boolean callee_both_enabled;
	public final boolean callee_priority_route;

	public final boolean disconnect_noresource;

	public final boolean caller2_route_enabled;
	public final boolean caller2_priority_route_specified;
	public final boolean caller2_user_enabled;
	public final boolean caller2_priority_user_specified;
	public final boolean caller2_both_enabled;
	public final boolean caller2_priority_route;
	public final boolean caller2_use_another_route;
	public final boolean callee2_use_another_route;
	public final boolean callee2_route_enabled;
	public final boolean callee2_route_override_caller_user;
	public final boolean callee2_route_override_caller_specificuser;
	public final boolean callee2_user_override_caller_route;
	public final boolean callee2_user_override_caller_specifiedroute;
	public final boolean callee2_user_enabled;
	public final boolean callee2_both_enabled;
	public final boolean callee2_priority_route;

	public final boolean callpark_turnon_route;
	public final boolean callpickup_turnon_route;

	public final boolean refer_replace_turnoff_route;
	public final boolean refer_noreplace_turnoff_route;
	public final boolean pbxtransfer_callee_override_route;
	public final boolean pbxtransfer_callee_use_anoter_route;

	public final short caller_multiline_user_policy;
	public final short callee_multiline_user_policy;

	/**
	 * Every key is prefixed with the rule name. For name "r1" the direction is read from
	 * "r1.condition_route_direction". All final fields must be set on every path through here.
	 */
	public RoomResourceRule(String name, Properties prop)
	{
		this.name = name;

		{
			// route
			this.condition_route = StringUtil.separateToArrayWithTrim(prop
				.getProperty(this.name + ".condition_route", ""), ',');

			// True when one of the route entries is exactly "<linekey>". In that case match skips
			// the route-pattern check for calls flagged as linekey.
			this.condition_route_linekey = (Util.getArrayIndexOf(this.condition_route,
				"<linekey>") >= 0);
		}

		{
			// user
			String users = prop.getProperty(this.name + ".condition_user", "");
			this.condition_user = StringUtil.separateToArrayWithTrim(users, ',');
		}

		// user prefix
		this.user_prefix = prop.getProperty(this.name + ".user_prefix", "");

		{
			// caller, caller2
			String dir = prop.getProperty(this.name + ".condition_route_direction");

			// Matching is exact and case-sensitive. For example, "IN" or a missing key falls
			// through to INOUT_NOROUTE.
			if ("in".equals(dir)) condition_route_direction = IN;
			else if ("out".equals(dir)) condition_route_direction = OUT;
			else if ("inout".equals(dir)) condition_route_direction = INOUT;
			else if ("noroute".equals(dir)) condition_route_direction = NOROUTE;
			else condition_route_direction = INOUT_NOROUTE;
		}

		{
			// caller
			this.caller_route_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".caller_route_enabled"), true);

			// Each flag passes the "<name>.<setting>" value to StringUtil.toBoolean, with the
			// literal after it as the second argument. The literals differ from setting to
			// setting, so check each one before changing it.
			this.caller_priority_route_specified = StringUtil.toBoolean(prop
				.getProperty(this.name + ".caller_priority_route_specified"), false);
			this.caller_user_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".caller_user_enabled"), true);

			this.caller_priority_user_specified = StringUtil.toBoolean(prop
				.getProperty(this.name + ".caller_priority_user_specified"), true);
			this.caller_both_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".caller_both_enabled"), false);

			this.caller_priority_route = StringUtil
				.toBoolean(prop.getProperty(this.name + ".caller_priority_route"), true);
		}

		{
			// callee
			this.callee_use_another_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee_use_another_route"), true);
			this.callee_route_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".callee_route_enabled"), true);
			this.callee_user_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".callee_user_enabled"), true);

			this.callee_route_override_caller_user = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee_route_override_caller_user"), true);
			this.callee_route_override_caller_specificuser = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee_route_override_caller_specificuser"), true);

			this.callee_user_override_caller_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee_user_override_caller_route"), false);
			this.callee_user_override_caller_specifiedroute = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee_user_override_caller_specifiedroute"), false);
			this.callee_both_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".callee_both_enabled"), false);
			this.callee_priority_route = StringUtil.toBoolean(prop.getProperty(this.name + ".callee_priority_route"), true);
		}

		{
			// callee2
			this.callee2_use_another_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee2_use_another_route"), false);
			this.callee2_route_enabled = StringUtil
				.toBoolean(prop.getProperty(this.name + ".callee2_route_enabled"), true);
			this.callee2_user_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".callee2_user_enabled"), true);

			// Here both route-override flags pass false. callee2_use_another_route above also
			// passes false, while callee_use_another_route passes true.
			this.callee2_route_override_caller_user = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee2_route_override_caller_user"), false);
			this.callee2_route_override_caller_specificuser = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee2_route_override_caller_specificuser"), false);

			this.callee2_user_override_caller_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee2_user_override_caller_route"), false);
			this.callee2_user_override_caller_specifiedroute = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".callee2_user_override_caller_specifiedroute"), false);
			this.callee2_both_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".callee2_both_enabled"), false);
			this.callee2_priority_route = StringUtil.toBoolean(prop.getProperty(this.name + ".callee2_priority_route"),
				true);
		}

		{
			// caller2
			this.caller2_route_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".caller2_route_enabled"), true);

			// Passes true, whereas caller_priority_route_specified passes false.
			this.caller2_priority_route_specified = StringUtil.toBoolean(prop
				.getProperty(this.name + ".caller2_priority_route_specified"), true);
			this.caller2_user_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".caller2_user_enabled"), true);

			this.caller2_priority_user_specified = StringUtil.toBoolean(prop
				.getProperty(this.name + ".caller2_priority_user_specified"), true);
			this.caller2_both_enabled = StringUtil.toBoolean(prop.getProperty(this.name + ".caller2_both_enabled"), false);

			this.caller2_priority_route = StringUtil.toBoolean(prop.getProperty(this.name + ".caller2_priority_route"),
				true);
			this.caller2_use_another_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".caller2_use_another_route"), true);
		}

		{
			this.disconnect_noresource = StringUtil.toBoolean(prop
				.getProperty(this.name + ".disconnect_noresource"), false);
		}

		{
			// turnon_route
			this.callpark_turnon_route = StringUtil.toBoolean(prop.getProperty(this.name + ".callpark_turnon_route"), true);
			this.callpickup_turnon_route = StringUtil.toBoolean(prop.getProperty(this.name + ".callpickup_turnon_route"),
				true);

			// turnoff_route
			this.refer_replace_turnoff_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".refer_replace_turnoff_route"), true);
			this.refer_noreplace_turnoff_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".refer_noreplace_turnoff_route"), true);

			// PBXTransfer
			this.pbxtransfer_callee_override_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".pbxtransfer_callee_override_route"), true);
			this.pbxtransfer_callee_use_anoter_route = StringUtil.toBoolean(prop.getProperty(this.name
				+ ".pbxtransfer_callee_use_anoter_route"), true);

		}

		{
			//caller_multiline_user_policy
			String policy = prop.getProperty(this.name + ".caller_multiline_user_policy");
			// Same mapping as the callee policy below. For example, "shift" gives 0, "single"
			// gives 2, and "multi", "" or null give 1.
			if ("shift".equals(policy)) caller_multiline_user_policy = MULTILINE_USER_SHIFT;
			else if ("single".equals(policy)) caller_multiline_user_policy = MULTILINE_USER_SINGLE;
			else caller_multiline_user_policy = MULTILINE_USER_MULTI;
		}
		{
			//callee_multiline_user_policy
			String policy = prop.getProperty(this.name + ".callee_multiline_user_policy");
			if ("shift".equals(policy)) callee_multiline_user_policy = MULTILINE_USER_SHIFT;
			else if ("single".equals(policy)) callee_multiline_user_policy = MULTILINE_USER_SINGLE;
			else callee_multiline_user_policy = MULTILINE_USER_MULTI;
		}

		// Read last, after all other settings.
		this.apply_after = StringUtil.toBoolean(prop.getProperty(this.name + ".apply_after"), true);

	}

	/**
	 * The checks must all pass, in this order: direction, then route patterns against dfrm
	 * (skipped for NOROUTE), then user patterns against rfrm. For example, a rule with direction
	 * "out", condition_route "100" and condition_user "*" rejects an incoming call, because
	 * isFrmCaller is false.
	 */
	public boolean match(String dfrm, String rfrm, String dto, boolean isFrmCaller, boolean isLinekey)
	{
		switch (condition_route_direction)
		{
		case IN: {
			// in
			if (isFrmCaller == true) return false;
			break;
		}
		case OUT: {
			// out
			if (isFrmCaller == false) return false;
			break;
		}

		// NOROUTE accepts only an empty dfrm. Any non-empty value rejects the call here.
		case NOROUTE: {
			// noroute
			if (dfrm.length() > 0) return false;
			break;
		}

		// Both INOUT and INOUT_NOROUTE land here and pass without a direction test.
		case INOUT:
		default: {
			// in-out
		}
		}

		// NOROUTE already required an empty dfrm, so it does not run the route patterns.
		if (condition_route_direction != NOROUTE)
		{
			// Needs both conditions: the rule lists "<linekey>" and the caller passes isLinekey
			// true.
			if (condition_route_linekey && isLinekey) {
				// a linekey rule accepts a linekey call regardless of route
			}
			else {
				boolean routeOk = false;
				// The scan stops at the first matching pattern, so the scan order does not change
				// the result.
				for (int i = condition_route.length - 1; i >= 0; i--) {
					if (StringUtilEx.matchWildcardString(dfrm, condition_route[i])) {
						routeOk = true;
						break;
					}
				}

				// An empty condition_route list also ends here, so such a rule can only match
				// linekey calls or NOROUTE calls.
				if (routeOk == false) return false;
			}
		}

		// Any one matching user pattern accepts the call. If condition_user is empty, match always
		// returns false once it gets here.
		for (int i = condition_user.length - 1; i >= 0; i--) {
			if (StringUtilEx.matchWildcardString(rfrm, condition_user[i])) return true;
		}
		return false;
	}

}
