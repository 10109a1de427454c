/*
 * Holds one route's settings, read from a property set under a given prefix, and applies them to
 * SIP calls and registrations. The constructor copies the prefixed entries and splits them into
 * inbound ("in."), outbound ("out.") and registration ("reg.") subsets, each null when empty. It
 * then turns those subsets into flags and defaults. toRouteAttribute builds an instance, either
 * directly or through a class named in the properties. Outbound call parameters, inbound invite
 * handlers and registration records are then set from these fields. The compose and process hooks
 * let subclasses change packets and addresses; here the process hooks return their input
 * unchanged.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPheaderTable;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.auth.AuthParam;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.tel.sip.InviteHandlerAttrib;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.ResponseMap;
import com.galvetix.tel.sip.stack.SdpEx;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.TraceMethodCalls;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class RouteAttribute implements InviteHandlerAttrib
{
	public static short inc=0;

	public final String name;
	/**
	 * Filled in the constructor from the source properties under the route's prefix; the
	 * in./out./reg. subsets and "routetype" are all read from it.
	 */
	public final Properties prop = new Properties();
	public final Properties propInbound;
	public final Properties propOutbound;
	public final Properties propReg;

	/** register */
	public final SIPheaderTable regHeader;
	/**
	 * When set, outbound calls reuse the registration record of the distributor's current route.
	 */
	public final boolean usePreExistingRoute;
	public final boolean regDeleteContactAll;
	/**
	 * Stays -1 when not configured; setRegRecordParams copies it only when it is above zero.
	 */
	public final short regMaxForwards;
	public final String regUriParam;
	public final boolean bRegResendRandom;
	/**
	 * Stays -1 when absent or unparsable; only values of zero or more are copied into a record.
	 */
	public final long regResendRandomRange;
	public final ResponseMap inResponseMap;

	/** register */
	public final boolean bQparam;
	public final boolean bExpiresParam;

	public final String strAllowHeader;
	public final String strSupportedHeader;
	public final boolean bUseDefaultExpires;
	public final String routetype;
	public final boolean bOutUseDefaultMaxForwards;
	public final boolean bAllowIn18x;
	public final boolean bContactInAck;
	public final boolean bContactInPrack;

	/**
	 * Constructor signature a class named by "route_attribN.class" must declare; it matches the
	 * (name, prefix, properties) arguments passed in toRouteAttribute.
	 */
	private static Class[] clsParams =
	{
		String.class /*att name*/,
		String.class /*prefix*/,
		Properties.class}
		;

	public RouteAttribute(String name, String prefix, Properties prop1)
	{
		// Must run first, because the in./out./reg. subsets below are taken from prop, not from
		// the caller's properties.
		PropertiesUtil.putPrefixEntries(prop, prop1, prefix, true);
		Properties attrprop = new Properties();
		PropertiesUtil.putPrefixEntries(attrprop, prop, "in.", true);
		// An empty subset is stored as null, so later code only tests for null.
		if(attrprop.size()>0)
			this.propInbound = attrprop;
		else
			this.propInbound = null;
		attrprop = new Properties();
		PropertiesUtil.putPrefixEntries(attrprop, prop, "out.", true);
		if(attrprop.size()>0)
			this.propOutbound = attrprop;
		else
			this.propOutbound = null;
		attrprop = new Properties();
		PropertiesUtil.putPrefixEntries(attrprop, prop, "reg.", true);
		if(attrprop.size()>0)
			this.propReg = attrprop;
		else
			this.propReg = null;

		this.name = name;
		Properties pr;
		if(this.propInbound!=null)
		{
			// "responsemap" is read here and then removed, so execAttributeForInbound's putAll
			// does not copy it into the handler's environment.
			inResponseMap = ResponseMap.newResponseMap(this.propInbound.getProperty("responsemap"));
			this.propInbound.remove("responsemap");
			bAllowIn18x = "true".equals(this.propInbound.getProperty("header.allow.18x"));
		}
		else
		{
			inResponseMap = null;
			bAllowIn18x = false;
		}
		if(this.propOutbound!=null)
		{
			pr = this.propOutbound;
			usePreExistingRoute = "true".equals(pr.getProperty("use.existing.route"));
			bOutUseDefaultMaxForwards = "true".equals(pr.getProperty("max-forwards.use.default"));
			// Contact is kept in ACK and PRACK unless the value is exactly "false"; a missing
			// value or any other value keeps it.
			bContactInAck = !"false".equals(pr.getProperty("header.contact.ack"));
			bContactInPrack = ! "false".equals(pr.getProperty("header.contact.prack"));
		}
		else
		{
			usePreExistingRoute = false;
			bOutUseDefaultMaxForwards = false;
			bContactInAck = true;
			bContactInPrack = true;
		}
		SIPheaderTable theader = null;
		if(this.propReg!=null)
		{
			pr = this.propReg;
			regDeleteContactAll = StringUtil.toBoolean(pr.getProperty("contact.remove.all"), false);
			// Falls back to -1 when missing or unparsable, which the record code treats as "not
			// set".
			regMaxForwards = StringUtil.toShort(pr.getProperty("max-forwards"), (short)(-1));
			pr.remove("contact.remove.all");
			pr.remove("max-forwards");
			// Reads header1, header2, ... and stops at the first missing index, so header1 plus
			// header3 yields only header1; each value is split at ":" into name and value.
			int ii = 1;
			String h;
			while(null != (h= pr.getProperty("header" + ii)))
			{
				if(theader==null)
					theader = new SIPheaderTable();
				theader.add(StringUtil.getLeft(h, ":"), StringUtil.getRight(h, ":"));
				ii++;
			}
			regUriParam = pr.getProperty("uriparam");
			pr.remove("uriparam");
			// The q and expires parameters stay on unless the value is exactly "false".
			bQparam = false==("false".equals(pr.getProperty("net.register.use.q-param")));
			pr.remove("net.register.use.q-param");
			bExpiresParam = false==("false".equals(pr.getProperty("net.register.use.expires-param")));
			pr.remove("net.register.use.expires-param");
			bUseDefaultExpires = StringUtil.toBoolean(pr.getProperty("use.defaultexpires"), true);
			pr.remove("use.defaultexpires");

			String s;
			s = pr.getProperty("net.register.supported");
			if(s!=null)
				strSupportedHeader = s.trim();
			else
				strSupportedHeader = null;
			pr.remove("net.register.supported");
			s = pr.getProperty("net.register.allow.header");
			if(s!=null)
				strAllowHeader = s.trim();
			else
				strAllowHeader = null;
			pr.remove("net.register.allow.header");

			// Random resend is on only for exactly "true"; its range is parsed as a long and stays
			// -1 when absent or unparsable.
			bRegResendRandom = "true".equals(pr.getProperty("time.overresend.random"));
			s = pr.getProperty("time.overresend.random.range");
			long l = -1;
			if(s!=null)
				l = StringUtil.toLong(s, -1);
			regResendRandomRange = l;
		}
		else
		{
			// Without "reg." entries, every register setting takes the value that
			// setRegRecordParams treats as "leave the record alone".
			regDeleteContactAll = false;
			regMaxForwards = -1;
			regUriParam = null;

			bQparam = true;
			bExpiresParam = true;
			strSupportedHeader = null;
			strAllowHeader = null;
			bRegResendRandom = false;
			regResendRandomRange = -1;
			bUseDefaultExpires = true;
		}

		// routetype is added as an X-Reg-Check-Sender header even when there are no "reg."
		// entries, so regHeader is non-null whenever routetype is set.
		String rt = prop.getProperty("routetype");
		routetype = rt;
		if(rt!=null)
		{
			if(theader==null)
				theader = new SIPheaderTable();
			theader.add("X-Reg-Check-Sender", rt);
		}
		this.regHeader = theader;
	}

	/**
	 * For ii=2 the prefix is "route_attrib2."; a missing name returns null. A non-empty class name
	 * is built reflectively, and any failure there is logged before falling back to a plain
	 * RouteAttribute.
	 */
	public static RouteAttribute toRouteAttribute(Properties pr, int ii)
	{
		String prefix = "route_attrib"+ii+".";
		String name = pr.getProperty(prefix+"name");
		if(name==null)
			return null;
		String cn = pr.getProperty(prefix + "class", "").trim();
		try
		{
			if(cn.length()>0)
			{
				Class cls = Class.forName(cn);
				Constructor ctr = cls.getConstructor(clsParams);
				RouteAttribute at = (RouteAttribute) ctr.newInstance(new Object[]{name, prefix, pr});
				return at;
			}
		}
		catch(Exception e)
		{
			Dump.out.error("", e);
		}
		return new RouteAttribute(name, prefix, pr);
	}

	/**
	 * Attaches this attribute to the call and copies every "out." entry into the call's
	 * environment. It then optionally hands over the route's existing registration record.
	 */
	public void execAttributeForOutbound(RouteDistributor rp, SipCallParam sp)
	{
		sp.setAttrib(this);
		if(bOutUseDefaultMaxForwards)
		{
			sp.setMaxForwards(-1);
		}
		if(propOutbound==null)
			return;
		for(Map.Entry me : propOutbound.entrySet())
		{
			String key = (String)me.getKey();
			String val = (String)me.getValue();
			sp.setExEnv(key, val);
		}
		if(usePreExistingRoute)
		{
			sp.setRegRecord(rp.getRoute().regrecord);
		}
	}
	/**
	 * Attaches this attribute to the handler, also as SdpEx when a subclass implements it, and
	 * sets the response map, which may be null. "in." entries are merged into the handler
	 * environment, and a non-blank net.sip.allow replaces the allowed-request string.
	 */
	public void execAttributeForInbound(RouteDistributor rp, InviteHandlerBase ibase)
	{
		ibase.setAttrib(this);
		if(this instanceof SdpEx)
			ibase.setSdpEx((SdpEx)this);
		ibase.setResponseMap(inResponseMap);
		String au = null;
		if(propInbound!=null)
		{
			ibase.env.pr.putAll(propInbound);
			au = (String)propInbound.get("net.sip.allow"); 
		}
		if(au!=null)
		{
			au = au.trim();
			if(au.length()>0)
				ibase.strAllowRequest = au;
		}

		// Extra distributor entries: "&foo=1" sets environment string foo to "1", and "X-A = b"
		// adds header X-A with value b. Entries without '=' or starting with '=' are ignored, and
		// a user-agent header (any case) is skipped.
		String[] ex = rp.getEx();
		if(ex!=null && ex.length>0)
		{
			for(int ii=0; ii<ex.length; ii++)
			{
				String s = ex[ii];
				if(s.charAt(0)=='&')
				{
					int eql = s.indexOf('=');
					if(eql>0)
					{
						String key = StringUtil.substrTrim(s, 1, eql);
						String val = StringUtil.substrTrim(s, eql+1, s.length());
						ibase.env.setStr(key, val);
					}
				}
				else
				{
					int eql = s.indexOf('=');
					if(eql>0)
					{
						String h = StringUtil.substrTrim(s, 0, eql);
						if(!h.equalsIgnoreCase("user-agent"))
						{
							ibase.addExHeader(h, StringUtil.substrTrim(s, eql+1, s.length()));
						}
					}
				}
			}
		}

		// Read after the merges above, so both "in." properties and "&" entries can set these
		// values. A refresher of "uas" gives 1 and "uac" gives 0; other values change nothing. An
		// unparsable pre-expire is logged and the old value is kept.
		if(ibase.sesstimer!=null)
		{
			au = ibase.env.getStr("net.sip.sesstimer.method");
			if("INVITE".equals(au))
				ibase.sesstimer.method = SIPheader.REQ_INVITE;
			au = ibase.env.getStr("net.sip.sesstimer.period.pre-expire");
			if(au!=null)
			{
				try
				{
					ibase.sesstimer.periodPreExpire = StringUtil.parseInt(au);
				}
				catch(NumberFormatException e)
				{
					Dump.out.error("", e);
				}
			}
			au = ibase.env.getStr("net.sip.sesstimer.keep.minse");
			if("true".equals(au))
				ibase.sesstimer.flagKeepMinSE = true;
			au = ibase.env.getStr("net.sip.sesstimer.refresher");
			if(au!=null)
			{
				if("uas".equals(au))
					ibase.sesstimer.refresher = 1;
				else
				if("uac".equals(au))
					ibase.sesstimer.refresher = 0;
			}
		}

		//remove or modify userinfo of contact header of inbound call.
		if("true".equals(ibase.env.pr.getProperty("sc.contact.userinfo.remove")))
			ibase.setUserContactUrl("sip:"+ibase.apMine.toString());
		else
		{
		// Used only when removal is not requested; a value of "100" gives "sip:100@" followed by
		// the local address.
		au = ibase.env.pr.getProperty("sc.contact.userinfo");
		if(au!=null && au.length()>0)
			ibase.setUserContactUrl("sip:"+au.trim()+'@'+ibase.apMine.toString());
		}
		// 100rel support is dropped only when net.sip.100rel.use.ifrequired is false; it defaults
		// to true.
		if(ibase.rel100 != null)
		{
			if(!ibase.env.getFlag("net.sip.100rel.use.ifrequired", true))
				ibase.rel100 = null;
		}
	}

	/**
	 * Builds a record keyed by the user part of toUri; public so a subclass can return its own
	 * record type.
	 */
	public RegRecord newRegRecord(Route rt,
	String cid, String from_tag, String toUri,
	long cseq, int option_number,
	String branch, AddrPort theirs, String transport, Route orgRoute)
	{
		RegRecord rec = new RegRecord(cid, from_tag,
			SipUtil.sipurlToUser(toUri), cseq, option_number,
			branch, theirs, transport, orgRoute);
		return rec;
	}

	/**
	 * Changes a record field only when the setting differs from its default, except
	 * bRandomOverResend, which is always overwritten.
	 */
	public void setRegRecordParams(RegRecord rec)
	{
		if(this.regDeleteContactAll)
		{
			rec.bUseWildCardUnReg = true;
			rec.bUseWildCardUnRegEx = true;
		}
		if(regMaxForwards > 0)
		{
			rec.maxForwards = regMaxForwards;
		}
		if(regHeader!=null)
			rec.tblHeaders = regHeader.duplicate();
		if(this.regUriParam != null)
		{
			rec.param = this.regUriParam;
		}
		if(bQparam == false)
			rec.bQparam = false;
		if(bExpiresParam == false)
			rec.bExpiresParam = false;
		if(strSupportedHeader != null)
		{
			// A configured value that trims to empty clears the record's header; a non-empty value
			// replaces it.
			if(strSupportedHeader.length()==0)
				rec.strSupportedHeader = null;
			else
				rec.strSupportedHeader = strSupportedHeader;
		}
		if(strAllowHeader != null)
		{
			if(strAllowHeader.length()==0)
				rec.strAllowHeader = null;
			else
				rec.strAllowHeader = strAllowHeader;
		}
		rec.bRandomOverResend = this.bRegResendRandom;
		if(regResendRandomRange>=0)
			rec.lenRandomRange = regResendRandomRange;
		if(this.bUseDefaultExpires == false)
			rec.bUseDefExpires = false;
	}

	/**
	 * The address hooks return the given value unchanged; subclasses override them to rewrite
	 * From/To.
	 */
	public String processFromIn(Route rt, Pattern in, String from, String to, SIPpacket req, RouteDistributor rp)
	{
		return from;
	}
	public String processToIn(Route rt, Pattern in, String to, String from, SIPpacket req, RouteDistributor rp)
	{
		return to;
	}
	public String processFromOut(Route rt, Pattern in, String from, String to, RouteDistributor rp)
	{
		return from;
	}
	public String processToOut(Route rt, Pattern in, String to, String from, RouteDistributor rp)
	{
		return to;
	}
	public void onRegisterEvent(boolean bRegistered, RegisteredRecordClient rc)
	{
	}
/**
 * Adds Allow only to provisional INVITE responses from 180 to 199, e.g. 183 but not 200, and only
 * when header.allow.18x is "true" and an allowed-request string exists.
 */
public void composeResponsePacket(InviteHandlerBase base, SIPpacket res, SIPpacket reqAns, int stat, String reason, Content body)
throws Exception
{
	if(reqAns.hashrequest==SIPheader.REQ_INVITE && this.bAllowIn18x && stat >= 180 && stat < 200)
		if(base.strAllowRequest!=null)
			res.header.add("Allow", "allow", base.strAllowRequest);
}
/**
 * Strips Contact from ACK or PRACK when the matching "out." flag was set to "false".
 */
public void composeRequestPacket(InviteHandlerBase base, SIPpacket sip, String prevbranch, AuthParam authparam)
{
	if(sip.hashrequest==SIPheader.REQ_ACK)
	{
		if(!bContactInAck)
			sip.header.remove("Contact", "contact");
	}
	else
	if(sip.hashrequest==SIPheader.REQ_PRACK)
	{
		if(!bContactInPrack)
			sip.header.remove("Contact", "contact");
	}
}

/**
 * Logs an error with a call trace and stores no previous attribute.
 */
public void setPrevAttrib(InviteHandlerAttrib a)
{
	Dump.out.error("RouteAttribute.setPrevAttrib()  IMPOSSIBLE ", new TraceMethodCalls());
}
public void processAllowForSessionTimerMethod(InviteHandlerBase base, SIPpacket pq)
{
	base.defaultProcessAllowForSessionTimerMethod(pq);
}
}
