/*
 * Picks which set of extension settings in the pln Properties applies to a call, then copies that
 * set's keys back into pln with the prefix removed. configure first decides whether the caller is
 * internal (the default) or external from the room's current phase, and reduces the To URI to its
 * user part. It then walks the numbered patterns pln<N>_ptn<i>_ in order, testing the callee
 * filter, the caller route, the tag condition and the time schedule. The first pattern whose
 * schedule matches wins; otherwise the default prefix pln<N>_d_ is used. Parsed time patterns are
 * cached statically, keyed by schedule string, and the cache is cleared whenever the schedule's
 * day changes.
 */
package com.galvetix.pbx.plugin;

import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.phase.TalkingPhase;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.schedule.ScheduleParam;
import com.galvetix.pbx.schedule.TimePattern;
import com.galvetix.pbx.schedule.TimeSchedule;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Private PLN extension plugin<br>
 */
public class UserExtension extends UserCallPlugin
{

	/**
	 * Shared schedule clock. configure reads and updates its day under this object's lock, so the
	 * before/after comparison sees one consistent day change.
	 */
	public static TimeSchedule tmscd = TimeSchedule.getInstance();

	//=================================================================================
	private static HashMap hmCache = null;

	/**
	 * Returns the cached pattern for strTime, or on a miss parses it and builds it for today.
	 * Static synchronized so that all instances share hmCache safely.
	 */
	private static synchronized TimePattern getTimePattern(String strTime, long today, boolean todayChanged)
	{
		if (hmCache == null)
		{
			// For example, 100 max users gives a capacity of 120; the capacity is capped at 500.
			int initCapacity = Math.min(UserManager.getMaxUsers() + 20, 500);
			hmCache = new HashMap(initCapacity);
		}
		else
		{
			// Cached patterns were built for the previous day, so they must be discarded. A newly
			// created cache is already empty.
			if (todayChanged)
			{
				hmCache.clear();
			}
		}

		TimePattern tp = (TimePattern)hmCache.get(strTime);
		if (tp == null)
		{
			ScheduleParam sp = ScheduleParam.parse(strTime, false);
			tp = TimePattern.fromSchedulePattern(today, sp);
			hmCache.put(strTime, tp);
		}
		return tp;
	}

	// -------------------------------------------------------------------------------

	/**
	 * PLN plugin of use private pln extension index mechanism
	 */
	protected synchronized void configure(int procMode,
		String toUri, String callID, UserInfo ui, String tag,
		Properties pln, boolean isRegistered, Room myroom)
	{
		// ------ caller route matching process ------
		//- if myroom is not NULL, current PHASE instance can be got. otherwise "route == null"
		Talker cllr = null;
		//- unknown caller route is treated as internal
		boolean isCallerInternal = true;

		// With no room there is no caller to inspect, and the caller stays internal.
		if (myroom != null)
		{
			Phase phase = myroom.getCurrentPhase();
			// With no current phase, pln is left untouched and no prefix is applied.
			if (phase == null) return;
			if (phase instanceof TalkingPhase)
			{
				TalkingPhase tkgp = (TalkingPhase)phase;
				// The caller is taken only when there is no call-up or its transfer flag is 2, and
				// only if the main mixer has exactly one chatting talker; otherwise it may be
				// null.
				if (tkgp.tCallUp == null || tkgp.tCallUp.bPhoneActionTransfer == 2)
				{
					cllr = tkgp.mxMain.getMainTalkerChattingIfOnlyOne();
				}
			}
			else
			{
				// Assumes every phase that is not a TalkingPhase is a CallingPhase.
				cllr = ((CallingPhase)phase).getCaller();
			}
		}

		//- check caller terminal's route is external or not
		if (cllr != null)
		{
			Route rt = null;
			RouteDistributor rtd = cllr.getRouteDistributor();

			//- caller internal/external route match
			if (rtd != null)
			{
				rt = rtd.getRoute();
				// Only an explicitly external route marks the caller external; a missing route
				// counts as internal.
				if (rt != null && rt.external)
				{
					isCallerInternal = false;
				}
				else
				{
					isCallerInternal = true;
				}
			}
		}

		//=================================================================================

		String callee = toUri;
		// The bare user part of the To URI is the string matched against filtertext.
		String calleeUri = SIPprotocol.getUri(callee);
		callee = SipUtil.sipurlToUser(calleeUri);

		// prefix configure
		StringBuffer sbTmpKey = null;
		String sTmpKey = null;
		String sCallerRoute = null;
		String sPln_No = null;
		String targetPrefix = null;

		if (Dump.DEBUG)
		{
			Dump.out.debug("UserExtention:" + calleeUri + ":" + callID);

		}

		//- private extension
		short pln_no = StringUtil.toShort(pln.getProperty("index"), (short)1);
		// For example, index 2 gives "pln2_"; 1 is the fallback when index is missing.
		sPln_No = "pln" + pln_no + "_";

		//- default setting
		targetPrefix = sPln_No + "d_";

		//with time-schedule in private extension
		int timeschdelcount = StringUtil.toInt(pln.getProperty(sPln_No + "ptn_count"), 0);
		// Patterns run from 1 to ptn_count. The first pattern without a noanswerforward key ends
		// the search, so later patterns are never examined.
		for (int i = 1; i <= timeschdelcount; i++)
		{
			sbTmpKey = new StringBuffer(14);
			sbTmpKey.append(sPln_No).append("ptn").append(i).append('_');
			sTmpKey = sbTmpKey.toString();

			if (pln.getProperty(sTmpKey + "noanswerforward") == null)
			{
				if (Dump.DEBUG)
				{
					Dump.out.debug("1");
				}
				break;
			}

			//- filtertype
			boolean bFilterTypeAcceptMatching = ("unmatch".equals(pln.getProperty(sTmpKey + "filtertype"))) ? false : true;
			String sFilterText = pln.getProperty(sTmpKey + "filtertext");
			if (sFilterText != null && sFilterText.length() > 0)
			{
				// In accept mode the pattern stays rejected until a token matches. In unmatch mode
				// it stays accepted unless a token matches. For example, unmatch with the callee
				// matching the second token flips isFiltered to false, and the pattern is skipped.
				boolean isFiltered = (bFilterTypeAcceptMatching) ? false : true;
				String sToken[] = StringUtil.separateToArray(sFilterText, ',');
				for (int j = 0; j < sToken.length; j++)
				{
					if (sToken[j].length() == 0)
					{
						continue;
					}
					if (StringUtilEx.matchWildcardString(callee, sToken[j]))
					{
						isFiltered = bFilterTypeAcceptMatching;
						break;
					}
				}
				if (!isFiltered)
				{
					if (Dump.DEBUG)
					{
						Dump.out.debug("5:");
					}
					continue; //- try next
				}
			}

			//- match caller-ID (endpoint route)
			//	->	any/internal/external
			sCallerRoute = pln.getProperty(sTmpKey + "callerroute");
			// A missing or unrecognised callerroute is logged as an error and its pattern is
			// skipped.
			if ("any".equals(sCallerRoute))
			{
				// ok
			}
			else if ("internal".equals(sCallerRoute))
			{
				if (isCallerInternal != true)
				{
					continue; //- try next
				}
			}
			else if ("external".equals(sCallerRoute))
			{
				if (isCallerInternal == true)
				{
					continue; //- try next
				}
			}
			else
			{
				Dump.out.error("unknown caller route : " + sCallerRoute);
				continue; //- try next
			}

			//- match tag
			String cond = pln.getProperty(sTmpKey + "tag_cond");
			if (cond != null)
			{
				cond = cond.trim();
			}
			// A blank or whitespace-only tag_cond means there is no tag condition.
			if (cond != null && cond.length() > 0)
			{
				// if "tag" is not registered by UAC, skip the following conditional-process
				if (tag == null || tag.length() == 0)
				{
					// The pattern sets a tag condition but the call has no tag, so it cannot
					// match.
					continue; //- try next
				}
				boolean bMatch = false;
				// Tokens come from the untrimmed property value; empty tokens are ignored.
				sFilterText = pln.getProperty(sTmpKey + "tag_cond");
				String sToken[] = StringUtil.separateToArray(sFilterText, ',');
				for (int j = 0; j < sToken.length; j++)
				{
					if (sToken[j].length() == 0)
					{
						continue;
					}
					if (StringUtilEx.matchWildcardString(tag, sToken[j]))
					{
						bMatch = true;
						break;
					}
				}
				if (!bMatch)
				{
					continue; //- try next
				}
			}

			//- match time-schedule
			String ts = pln.getProperty(sTmpKey + "timeschedule");
			// A pattern without a timeschedule is never selected, even when every other condition
			// passes.
			if (ts != null && ts.length() != 0)
			{
				synchronized (tmscd)
				{
					long current = System.currentTimeMillis();
					// Comparing the day before and after the update detects a date rollover, which
					// invalidates the pattern cache.
					long todayBefore = tmscd.getToday();
					tmscd.updateTodayInfo(current); // reset the Today information if date is changed
					long todayAfter = tmscd.getToday();
					boolean todayChanged = (todayAfter != todayBefore);
					TimePattern tp = getTimePattern(ts, todayAfter, todayChanged);
					if (tmscd.match(current, tp))
					{
						if (Dump.DEBUG)
						{
							Dump.out.debug("7:" + sTmpKey);
						}
						// The first schedule match wins; the break leaves the loop with this
						// prefix.
						targetPrefix = sTmpKey;
						break;
					}
					else
					{
						//- try next
					}
				}
			}
			else
			{
				if (Dump.DEBUG)
				{
					Dump.out.debug("6:" + i);
				}
				//- no time-schedule
				continue; //- try next
			}
			// A schedule that does not match falls through to the next pattern.
			continue; //- try next
		}
		if (Dump.DEBUG) Dump.out.debug("9:" + targetPrefix);

		//rest of properties are configured from targt prefix.
		HashMap sub = new HashMap(20);
		int len = targetPrefix.length();
		for (java.util.Iterator ite = pln.entrySet().iterator(); ite.hasNext();)
		{
			Map.Entry<String, Object> ent = (Map.Entry<String, Object>)ite.next();
			String key = ent.getKey();
			if (key.startsWith(targetPrefix))
			{
				// For example, prefix "pln1_ptn2_" turns key "pln1_ptn2_noanswerforward" into
				// "noanswerforward". The putAll below overwrites any existing unprefixed key.
				sub.put(key.substring(len), ent.getValue());
			}
		}
		pln.putAll(sub);

		if (Dump.DEBUG)
		{
			Dump.out.debug("10:" + "fin.");
		}
	}


	/**
	 * Prints the user part extracted from a sample URI, using the same two-step extraction as
	 * configure.
	 */
	public static void main(String[] args)
	{
		String toUri = "sip:05000000000@";

		toUri = SIPprotocol.getUri(toUri);
		String callee = SipUtil.sipurlToUser(toUri);

		System.out.println(callee);
		System.out.println("fin.");

	}



}
