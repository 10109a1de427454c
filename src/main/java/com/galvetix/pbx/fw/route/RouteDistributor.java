/*
 * Finds, for one call, the first routing rule whose route and patterns accept the call's From and
 * destination strings, reserves a session slot on that route, and derives the rewritten From, To,
 * DTMF, extra parameters, confirmation guidance and target from the rule's deploy templates.
 * Subclasses supply the rule array and the call direction through getRules and isOut, and may
 * override the hooks that return null here (SIP packet, reserved resource, call owner and class,
 * room) to switch on extra checks. route calls execSub, which resumes scanning after the current
 * matchIndex, so calling route again after a match moves on to the next candidate rule. Once a
 * search finds nothing, hasNextRoute turns false and a further call clears every output. The
 * getters read the stored results and the matched Route, and release returns the session that the
 * match counted, either at once or through a delayed ReleaseTimerTask.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.lite.HMap;
import com.galvetix.lite.IntList;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.sip.SipCallInfo;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.IntCounter;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the routing state of one call. matchIndex points into getRules() at the current match, or
 * is -1 when there is none, and the str* fields hold the outputs of the last execSub. route,
 * release and the rule lookups are synchronized on the instance, so one search step and the reads
 * of its match don't interleave.
 */
public abstract class RouteDistributor {

    /**
     * Combined with Dump.DEBUG, this turns on the per-rule trace messages in execSub. The entry
     * and exit dumps in route and the "session get" message depend on Dump.DEBUG alone.
     */
    public static boolean DEBUG = false;
    public final boolean ROUTE_ONCE = true;
    /**
     * Default SIP response code. Each instance copies it into responsecode through that field's
     * initializer when it is created. getResponseCode(String) reads it again as the parse
     * fallback, so a later change affects that fallback at once but doesn't change the
     * responsecode of distributors that already exist.
     */
    public static short RESPONSE_CODE = 404;
    /**
     * When true, execSub also tests each route's named template rule at the same position and
     * caches the outcome in hMapTemplateMatch.
     */
    public static boolean TEMPLATE_MATCH = true;
    /**
     * Index into getRules() of the current match, or -1. execSub resumes scanning at matchIndex +
     * 1, and getRouteRule, getRoute and release derive the matched route from it.
     */
    protected int matchIndex = -1;
    public final RouteDistributorManager rm;
    /**
     * Original From and destination given at construction. Every rule attempt starts from these,
     * and they are passed through unchanged when no rule applies or when building the outputs
     * fails.
     */
    private final String strFrom;
    private final String strTo;
    /**
     * Caller tenant. When tenants are enabled, an empty value lets a route of any tenant through.
     */
    private final String strTenant;

    /**
     * Outputs of the last execSub. They are null after a failed or disconnecting search; otherwise
     * they hold the matched rule's rewritten values or the originals.
     */
    protected String strRouteFrom;
    protected String strRouteTo;
    protected String[] strEx;
    /**
     * Extra-parameter text that plugins and attribute hooks append through setPluginExParam during
     * one rule attempt. execSub clears it before each rule's From processing and puts it ahead of
     * the rule's own ex text.
     */
    protected String setExOneRule = "";

    /**
     * Shared zero-length result for getEx when a match has no extra parameters.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Outbound DTMF string of the match; inbound matches get an empty string.
     */
    protected String strDtmf;
    /**
     * Confirmation guidance built only for outbound rules with a deployconfirm template; otherwise
     * null.
     */
    protected GuidanceAction confirm;
    /**
     * Outbound target string of the match, empty when the rule has none.
     */
    protected String strTarget;
    /**
     * Code reported by getResponseCode. Only a disconnect rule whose deployto carries digits after
     * the marker changes it.
     */
    protected short responsecode = RESPONSE_CODE;

    /**
     * Marker that makes a match end the call instead of routing it. It works either as the prefix
     * of a rule's deployto, optionally followed by a response code as in "!486", or as the whole
     * deployfrom.
     */
    public static final String DISCONNECT = "!";
    /**
     * True until the first execSub. Together with matchIndex it lets hasNextRoute allow that first
     * search even though matchIndex starts at -1.
     */
    public boolean bFirst = true;
    /**
     * Per-distributor cache from a template name to a short[] indexed by rule position: 0 means
     * not checked yet, -1 means the template rule rejected the call, and 1 means it accepted.
     * execSub creates it lazily.
     */
    public HMap hMapTemplateMatch;
    public Object pluginObj;
    /**
     * Indexes of the rules that obtained a session, in the order they were matched across
     * successive route calls. It is created lazily with an initial capacity of six.
     */
    public IntList ilMatchedRouteRule;
    /**
     * Routes excluded from matching, filled through setDisabledRoute.
     */
    protected ArrayList alDisabledRoute;

    /**
     * This base version has no packet. execSub therefore skips registered-route matching, and
     * inbound useRequestUri rules keep the original destination. Subclasses that carry a SIP
     * request override it.
     */
    public SIPpacket getSIPpacket() {
        return null;
    }

    /**
     * @return ResourcePublisherInfo have stored to use only resource
     */
    public ResourcePublisherInfo getReservedRoute() {
        // Null here means no resource restriction: execSub considers all routes and applies the
        // per-group session pre-check.
        return null;
    }

    /**
     * @param route
     *            will be excluded from routing algorithm
     */
    public void setDisabledRoute(Route route) {
        // The list is created on first use. execSub skips any rule whose route this list contains
        // (by equals), including on every later retry of the same distributor.
        if (alDisabledRoute == null) {
            alDisabledRoute = new ArrayList();
        }
        alDisabledRoute.add(route);
    }

    /**
     * @return originator of call, null if unknown
     */
    public String getCallOwner() {
        // Because this base version returns null, outbound rules with a user pattern never match,
        // and neither do template rules with one.
        return null;
    }
    
    /**
     * @return user class of the originator to match with the pattern of outbound rules
     */
    public String getCallOwnerClass() {
        // Because this base version returns null, outbound rules with a user-class pattern never
        // match, and neither do template rules with one.
        return null;
    }

    /**
     * @return room of the call, null if no room
     */
    public Room getRoom() {
        // With no room, &{name} placeholders in deploy templates are resolved from the FwService
        // properties instead of room parameters.
        return null;
    }

    /**
     * to store additional Object using with plugin
     */
    public void setPluginObj(Object obj) {
        // Opaque slot for plugins. Nothing in this class reads it apart from the getter.
        pluginObj = obj;
    }

    public Object getPluginObj() {
        return pluginObj;
    }

    public String getPluginExParam() {
        // Returns the extra-parameter text accumulated so far for the current rule attempt.
        return setExOneRule;
    }

    public void setPluginExParam(String param) {
        // The parameter is appended verbatim, with no separator. A caller adding several entries
        // must therefore supply the commas that execSub later splits on. The text is cleared at
        // the start of every rule attempt, so additions from a rejected rule don't leak into the
        // next one.
        setExOneRule += param;
    }

    /**
     * strServer becomes the destination string strTo. responsecode has already taken the current
     * RESPONSE_CODE through its field initializer before this body runs.
     */
    public RouteDistributor(RouteDistributorManager rm, String strTenant, String strOriginalFrom, String strServer) {
        this.rm = rm;
        this.strFrom = strOriginalFrom;
        this.strTo = strServer;
        this.strTenant = strTenant;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void connected(Talker talker) {
    }

    /**
     * Only a routed match holds a session. Disconnect matches, failed searches and the
     * pass-through fallback leave either strRouteTo or the route null, so nothing is decremented
     * for them. With a positive releasedelay, the counters are handed to a ReleaseTimerTask that
     * rm schedules after that delay, and the slot stays counted until it runs.
     */
    public synchronized void release(final int direction, int code) {
        Route route = getRoute();
        if (strRouteTo != null && route != null) {
            IntCounter sessCounterRoute = route.sessCounterRoute;
            IntCounter[] sessCounterGroup = route.sessCounterGroup;
            String[] group = route.group;
            if (route.releasedelay <= 0) {
                rm.decrementSession(sessCounterRoute, sessCounterGroup, group);
            } else {
                ReleaseTimerTask task = new ReleaseTimerTask(rm, sessCounterRoute, sessCounterGroup, group);
                rm.delayRelease(task, route.releasedelay);
            }
        }

    }

    /**
     * @param conf time counters of the call phases
     */
    public void endAllPhase(long[] conf) {
    }

    /**
     * Runs one search step. The first call scans from rule 0, and later calls continue after the
     * previous match. Callers read the outcome afterwards through the getters.
     */
    public synchronized void route() {
        if (Dump.DEBUG) {
            Dump.out.debug(this);
        }
        execSub(getRules(),isOut());
        if (Dump.DEBUG) {
            Dump.out.debug(this);
        }
    }

    /**
     * @return connecting route, return null if there is no connecting route
     */
    public Route getRoute() {
        // Null both when nothing matched and before the first search.
        RouteRule rule = getRouteRule();
        if (rule == null) {
            return null;
        }
        return rule.route;
    }

    /**
     * @return all rule applied to the server
     */
    abstract protected RouteRule[] getRules();

    /**
     * @return connecting RouteRule, return null if there is no connecting RouteRule
     */
    public synchronized RouteRule getRouteRule() {
        // This calls getRules() again, so a subclass must keep returning the array that execSub
        // scanned, or matchIndex will point at a different rule.
        if (matchIndex < 0) {
            return null;
        }
        return getRules()[matchIndex];
    }

    /**
     * @return true: if the next route exists
     */
    public synchronized boolean hasNextRoute() {
        // After the first search, only a routed or disconnecting match (matchIndex >= 0) permits
        // another one. A search that found nothing leaves -1 and ends the sequence.
        return bFirst || matchIndex >= 0;
    }

    /**
     * Scans rules from matchIndex + 1 and stops at the first one that passes every filter in this
     * order: disabled route, registered PBX route, availability, tenant, reserved resource,
     * template, per-group session limit, From/To rewriting and patterns, outbound user and
     * user-class patterns, then plugins P, Q and R. A passing rule either disconnects or must win
     * rm.incrementSession. ioflag true selects the outbound attribute hooks and the RouteRuleOut
     * cast.
     */
    protected void execSub(RouteRule[] rules,boolean ioflag) {

        // + cond
        if (!hasNextRoute()) {
            // No further candidate, so all outputs are cleared and callers see a failed search.
            strRouteFrom = null;
            strRouteTo = null;
            strDtmf = null;
            strEx = null;
            confirm = null;
            strTarget = null;
            matchIndex = -1;

            return;
        }
        // - cond

        // + resource
        ResourcePublisherInfo resource = getReservedRoute();
        // With a reserved resource, only the routes rm lists under that resource's name may match.
        Route[] resroutes = null;
        if (resource != null) {
            resroutes = rm.getRouteArrayByResource(resource.name);
        }
        // - resource

        int first = matchIndex;

        // The scan start was captured in first just above, before matchIndex is reset, so a retry
        // after a match at index 2 begins at index 3.
        bFirst = false;
        // On a retry, the previous match's outputs are reset to their empty forms. On the first
        // search this is skipped, and the fields keep their initial values until a match or the
        // fallback at the end sets them.
        if (matchIndex >= 0) {
            matchIndex = -1;
            strRouteFrom = null;
            strRouteTo = null;
            strDtmf = "";
            strEx = EMPTY_STRING_ARRAY;
            confirm = null;
            strTarget = "";
        }

        if (rules.length == 0) {
            // With no rules the call passes through unchanged. matchIndex stays -1, so getRoute
            // returns null and release does nothing.
            strRouteFrom = strFrom;
            strRouteTo = strTo;
            strDtmf = "";
            strEx = EMPTY_STRING_ARRAY;
            confirm = null;
            strTarget = "";

            return;
        }

        Route regroute = null;
        
        // + Registered Route Match
        SIPpacket sipPacket = getSIPpacket();
        // Request URI of the SIP request, normalized through removeSubscriberParam and
        // beforeSemicolon. It is also reused below as the destination for useRequestUri rules.
        String sendperUri = null;
        if (sipPacket != null) {
            sendperUri = SipUtil.getUri(sipPacket.request);
            sendperUri = SIPprotocol.removeSubscriberParam(sendperUri);
            sendperUri = SipCallInfo.beforeSemicolon(sendperUri);
            // Looks up a registration record for that URI. Only a RegRecord whose route has regin
            // set, and whose attribute routetype equals the X-PBX-Sender header value, becomes
            // regroute.
            RegisteredRecordClient client_regRecord = rm.sv.getProvider().sc.getRegisterClient()
                    .getRecordContact(sendperUri);
            if (client_regRecord instanceof RegRecord) {
                RegRecord client_regrec = (RegRecord) client_regRecord;

                Route recroute = client_regrec.route;
                if (recroute != null && recroute.regin == true) {
                    RouteAttribute attrib = recroute.attribute;
                    if (attrib != null && attrib.routetype != null) {
                        String pbxtype = sipPacket.header.get("X-PBX-Sender", "x-pbx-sender");
                        if (attrib.routetype.equals(pbxtype)) {
                            regroute = recroute;
                        }
                    }
                }
            }

        }
        // - Registered Route Match

        if (DEBUG && Dump.DEBUG) {
            Dump.out.debug(" gogo " + rules.length);
        }

        // A disabled route, a failed check or a refused session moves the loop on with continue,
        // so the first rule that completes every step wins.
        for (int i = first + 1; i < rules.length; i++) {
            RouteRule rule = rules[i];
            Route route = rule.route;
            if (DEBUG && Dump.DEBUG) {
                Dump.out.debug("Start search: Route:" + route.name + ", Pattern:" + rule.name);
            }
            if (alDisabledRoute != null && alDisabledRoute.contains(route)) {
                continue;
            }
            // + PBX routing check
            Route pbxroute = route;
            // A route without its own register URI is compared through routeRegRef instead.
            if (route.hasRegisterURI() == false) {
                pbxroute = route.routeRegRef;
            }

            // Once a registered route has been identified, every rule whose route resolves to a
            // different route is skipped.
            if (pbxroute != regroute && regroute != null && regroute.regin == true) {
                // skip the route because it is not matched with the PBX route
                continue;
            }
            RouteAttribute attrib = route.attribute;
            // regOnly rules need the resolved route to be the same object as regroute. With no
            // regroute, that only holds when pbxroute is also null.
            if (rule.regOnly() == true && pbxroute != regroute) {
                continue;
            }
            // - PBX routing check

            if (route.isAvailable() == true && rule.isAvailable() == true) {
                // With tenants enabled, a route with a non-empty tenant only serves callers of
                // that tenant. A caller with an empty tenant passes any route.
                if (UserManager.TNT && route.tenant.length() != 0) {
                    if (strTenant.length() > 0 && !route.tenant.equals(strTenant)) {
                        // テナントが違う
                        if (DEBUG && Dump.DEBUG) {
                            Dump.out.debug("The tenant of the rule does not match " + route.tenant + "|" + strTenant);
                        }
                        continue;
                    }
                }
                // Routes outside the reserved list are skipped, as determined by
                // Util.getArrayIndexOf.
                if (resroutes != null) {
                    if (Util.getArrayIndexOf(resroutes, route) < 0) {
                        if (DEBUG && Dump.DEBUG) {
                            Dump.out.debug("It is not reserved route. " + route.name + "; reserved:" + resource);
                        }
                        continue;
                    }
                }

                // strOrgTo is the destination this rule is matched against, and it defaults to the
                // original strTo.
                String strOrgTo = strTo;
                // Inbound rules flagged useRequestUri match the SIP request URI instead. They use
                // the normalized URI from above, or, when that is null, derive it again from the
                // packet through SIPprotocol.getUri. Without a packet the original destination
                // stays. This branch checks isOut() rather than ioflag before casting.
                if (!isOut() && ((RouteRuleIn) rule).useRequestUri) {
                    if (sendperUri != null) {
                        strOrgTo = sendperUri;
                    } else {
                        if (sipPacket != null) {
                            strOrgTo = SipCallInfo.beforeSemicolon(SIPprotocol.removeSubscriberParam(SIPprotocol
                                    .getUri(sipPacket.request)));
                        }
                    }
                }

                short[] templateMatchResult = null;

                // Template check: the route's named template supplies a rule at the same position
                // (rule.pos), tested against the original From and strOrgTo, plus the owner and
                // class for outbound template rules. The result is cached per template name, so
                // two routes sharing template T evaluate position 1 only once per distributor.
                if (TEMPLATE_MATCH) {
                    if (route.template != null) {
                        if (hMapTemplateMatch != null) {
                            templateMatchResult = (short[]) hMapTemplateMatch.get(route.template);
                        }
                        if (templateMatchResult == null) {

                            // A new cache array is sized by this route's rule count and starts
                            // with every position at 0, meaning not yet checked.
                            templateMatchResult = new short[route.rule.length];
                            if (hMapTemplateMatch == null) {
                                // Sized from the number of known templates plus two.
                                hMapTemplateMatch = new HMap(rm.hMapNameTemplate.size() + 2);
                            }

                            hMapTemplateMatch.put(route.template, templateMatchResult);
                        }

                        // A cached -1 is a rejection, so the rule is skipped without running the
                        // patterns again.
                        if (templateMatchResult[rule.pos] < 0) {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("template does not match. " + rule.name + "; template:" + route.template);
                            }
                            continue;
                        } else if (templateMatchResult[rule.pos] == 0) {
                            // If rm.hMapNameTemplate has no template under that name, the entry
                            // stays 0 and the rule proceeds as if the template had accepted it.
                            // The lookup repeats for the next rule that uses it.
                            Route template = (Route) rm.hMapNameTemplate.get(route.template);
                            boolean isStop = false;

                            if (template != null) {
                                RouteRule srule = template.rule[rule.pos];
                                if (srule.ptnMatchFrom != null) {
                                    // Template patterns use find(), so an unanchored pattern
                                    // accepts any From that contains a match. The From tested here
                                    // is the original, not the attribute-processed one.
                                    Matcher templateMatchFrom = srule.ptnMatchFrom.matcher(strFrom);
                                    if (!templateMatchFrom.find()) {
                                        templateMatchResult[rule.pos] = -1; // 不一致
                                        if (DEBUG && Dump.DEBUG) {
                                            Dump.out.debug("template does not match. (From) " + rule.name + ";" + route.template
                                                    + ";" + templateMatchFrom.toString());
                                        }
                                        continue;
                                    }
                                }

                                if (srule.ptnMatchTo != null) {
                                    Matcher templateMatchTo = srule.ptnMatchTo.matcher(strOrgTo);
                                    if (!templateMatchTo.find()) {
                                        templateMatchResult[rule.pos] = -1; // set not match
                                        if (DEBUG && Dump.DEBUG) {
                                            Dump.out.debug("template does not match. (To) " + rule.name + ";" + route.template
                                                    + ";" + templateMatchTo.toString());
                                        }
                                        continue;
                                    }
                                }

                                // User and user-class checks apply only when the template rule is
                                // an outbound rule. A missing owner or class counts as a mismatch
                                // and is cached as -1 like any other rejection.
                                if (srule instanceof RouteRuleOut) {
                                    RouteRuleOut srulex = (RouteRuleOut) srule;

                                    Matcher templateUserMatcher = null;
                                    if (srulex.ptnMatchUser != null) {
                                        String user = getCallOwner();
                                        if (user == null) {
                                            isStop = true;
                                            templateMatchResult[rule.pos] = -1; // set not match
                                            if (DEBUG && Dump.DEBUG) {
                                                Dump.out.debug("template does not match. (User 1) " + rule.name + ";"
                                                        + route.template + ";" + srulex.ptnMatchUser.toString());
                                            }
                                        } else {
                                            templateUserMatcher = srulex.ptnMatchUser.matcher(user);
                                            if (templateUserMatcher.find()) {
                                            } else {
                                                templateMatchResult[rule.pos] = -1; // set not match
                                                isStop = true;
                                                if (DEBUG && Dump.DEBUG) {
                                                    Dump.out.debug("template does not match. (User 2) " + rule.name + ";"
                                                            + route.template + srulex.ptnMatchUser.toString());
                                                }
                                            }
                                        }
                                    }
                                    // isStop carries the rejection out of the nested branches so
                                    // the outer loop can continue.
                                    if (isStop) {
                                        continue;
                                    }
                                    
                                    Matcher templateUserClassMatcher = null;
                                    if (srulex.ptnMatchUserClass != null) {
                                        String user = getCallOwnerClass();
                                        if (user == null) {
                                            isStop = true;
                                            templateMatchResult[rule.pos] = -1; // set not match
                                            if (DEBUG && Dump.DEBUG) {
                                                Dump.out.debug("template does not match. (User Class 1) " + rule.name + ";"
                                                        + route.template + ";" + srulex.ptnMatchUserClass.toString());
                                            }
                                        } else {
                                            templateUserClassMatcher = srulex.ptnMatchUserClass.matcher(user);
                                            if (templateUserClassMatcher.find()) {
                                            } else {
                                                templateMatchResult[rule.pos] = -1; // set not match
                                                isStop = true;
                                                if (DEBUG && Dump.DEBUG) {
                                                    Dump.out.debug("template does not match. (User Class 2) " + rule.name + ";"
                                                            + route.template + srulex.ptnMatchUserClass.toString());
                                                }
                                            }
                                        }
                                    }
                                    if (isStop) {
                                        continue;
                                    }
                                }

                                // + パターンマッチ
                                templateMatchResult[rule.pos] = 1; // set match
                                // - パターンマッチ

                            }

                        }
                    }

                }

                // Session pre-check, skipped for reserved resources. For each group index covered
                // by both route.sessCounterGroup and rule.maxlines, a negative limit means
                // unlimited; otherwise the current count must stay below the limit. For example,
                // maxlines {10, -1} with group counts {10, 3} fails at index 0, because 10 is not
                // below 10.
                if (resource == null) {
                    boolean hit = false;
                    for (int j = 0; j < route.sessCounterGroup.length; j++) {

                        // maxlineがrouteよりも少なくてもルール単位で設定されていたら処理する

                        int maxsessions = -1;
                        // Groups beyond the length of the rule's maxlines are not checked.
                        if (j < rule.maxlines.length) {
                            maxsessions = rule.maxlines[j];
                        } else {
                            break;
                        }

                        if (maxsessions < 0 || route.sessCounterGroup[j].count < maxsessions) {
                            // セッション数OK！
                        } else {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("max sessions idx=" + j + ", max=" + rule.maxlines[j] + "; sessions="
                                        + route.sessCounterGroup[j].count);
                            }
                            // hit turns the inner break into a skip of the whole rule.
                            hit = true;
                            break;
                        }

                    }
                    if (hit) {
                        continue;
                    }
                }
                // セッション数チェック終了

                if (DEBUG && Dump.DEBUG) {
                    Dump.out.debug("match direction:" + ioflag);
                }

                // + From/To 照合処理
                setExOneRule = "";
                // The attribute may rewrite the From before pattern matching, through
                // processFromOut or, for inbound calls, processFromIn with the SIP packet. A null
                // result rejects the rule. The hooks receive this distributor and may call
                // setPluginExParam, which is why setExOneRule was cleared just before.
                String strNewFrom;
                if (attrib != null) {
                	if (ioflag == true) {
                        strNewFrom = attrib.processFromOut(route, rule.ptnMatchFrom, strFrom, rule.pluginParamFrom, this);
                	}else{
                        strNewFrom = attrib.processFromIn(route, rule.ptnMatchFrom, strFrom, rule.pluginParamFrom,
                                sipPacket, this);
                	}
                } else {
                    strNewFrom = strFrom;
                }
                if (strNewFrom == null) {
                    if (DEBUG && Dump.DEBUG) {
                        Dump.out.debug("unmatch from:" + strNewFrom);
                    }
                    continue;
                }
                // f keeps the From match so its groups can be substituted into deploy templates
                // and plugin parameters later. It stays null when the rule has no From pattern,
                // and that turns off every From-group substitution.
                Matcher f = null;
                if (rule.ptnMatchFrom != null) {
                    f = rule.ptnMatchFrom.matcher(strNewFrom);
                    if (f.find() == false) {
                        if (DEBUG && Dump.DEBUG) {
                            Dump.out.debug("unmatch from:" + strNewFrom + ";" + f.toString());
                        }
                        continue;
                    }
                }

                // The destination goes through the attribute the same way; a null result rejects
                // the rule.
                String strNewTo;
                if (attrib != null) {
                	if(ioflag==true){
                        strNewTo = attrib.processToOut(route, rule.ptnMatchTo, strOrgTo, rule.pluginParamTo, this);
                	}else{
                        strNewTo = attrib.processToIn(route, rule.ptnMatchTo, strOrgTo, rule.pluginParamTo, sipPacket, this);
                	}
                } else {
                    strNewTo = strOrgTo;
                }
                if (strNewTo == null) {
                    if (DEBUG && Dump.DEBUG) {
                        Dump.out.debug("unmatch to:" + strNewTo);
                    }
                    continue;
                }
                // t keeps the To match for later substitution, or stays null when the rule has no
                // To pattern.
                Matcher t = null;
                if (rule.ptnMatchTo != null) {
                    t = rule.ptnMatchTo.matcher(strNewTo);
                    if (t.find() == false) {
                        if (DEBUG && Dump.DEBUG) {
                            Dump.out.debug("unmatch to:" + strNewTo + ";" + t.toString());
                        }
                        continue;
                    }
                }

                // Outbound only: rulex is the rule as RouteRuleOut, and u and l keep the owner and
                // owner-class matches. A rule with a user or class pattern is skipped when the
                // owner or class is null. For inbound rules rulex stays null, which switches off
                // every &u and &l substitution below.
                Matcher u = null;
                Matcher l = null;
                RouteRuleOut rulex = null;
                if (ioflag==true) {
                    rulex = (RouteRuleOut) rule;
                    if (rulex.ptnMatchUser != null) {
                        String user = getCallOwner();
                        if (user == null) {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("User does not match. callowner= null;" + rule.name + ";"
                                        + rulex.ptnMatchUser.toString());
                            }
                            continue;
                        }
                        u = rulex.ptnMatchUser.matcher(user);
                        if (u.find() == false) {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("User does not match." + rule.name + ";" + rulex.ptnMatchUser.toString()
                                        + ";user" + user);
                            }
                            continue;
                        }
                    }
                    if (rulex.ptnMatchUserClass != null) {
                        String userClass = getCallOwnerClass();
                        if (userClass == null) {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("User class does not match. callownerclass=null;" + rule.name + ";"
                                        + rulex.ptnMatchUserClass.toString() + "; user class:" + userClass);
                            }
                            continue;
                        }
                        l = rulex.ptnMatchUserClass.matcher(userClass);
                        if (l.find() == false) {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("User class does not match." + rule.name + ";"
                                        + rulex.ptnMatchUserClass.toString() + "; user class:" + userClass);
                            }
                            continue;
                        }
                    }
                }
                // - From/To 照合処理

                // + Plugin処理

                Matcher p = null;
                // Plugin P is a method invoked with a null receiver. It receives its parameter
                // string after the &f, &t, &u and &l markers are expanded from the matchers. A
                // null return, a false Boolean, a string form that fails the rule's return
                // Pattern, or any exception rejects the rule. A Pattern that matches keeps matcher
                // p for later &p markers.
                if (rule.pluginP != null) {
                    String checkparam = rule.pluginPparam;
                    // A plugin with no declared return kind never passes.
                    if (rule.pluginPreturn == null) {
                        if (DEBUG && Dump.DEBUG) {
                            Dump.out.debug("Plugin does not match. p1");
                        }
                        continue;
                    }
                    // Each marker is turned into $ just before its own matcher's replaceAll, so
                    // each matcher sees only its own group references. replaceAll rewrites the
                    // matcher's input: From pattern ^0(\d+)$ on 0312 with parameter x&f1 gives
                    // x312. With an unanchored pattern, the From text outside the match stays in
                    // the result.
                    if (rule.pluginPparamHasF && f != null) {
                        String rep = StringUtil.replace(checkparam, "&f", "$");
                        checkparam = f.replaceAll(rep);

                    }
                    if (rule.pluginPparamHasT && t != null) {
                        String rep = StringUtil.replace(checkparam, "&t", "$");
                        checkparam = t.replaceAll(rep);
                    }
                    if (rulex != null) {
                        if (rulex.pluginPparamHasU && u != null) {
                            String rep = StringUtil.replace(checkparam, "&u", "$");
                            checkparam = u.replaceAll(rep);
                        }
                        if (rulex.pluginPparamHasL && l != null) {
                            String rep = StringUtil.replace(checkparam, "&l", "$");
                            checkparam = l.replaceAll(rep);
                        }
                    }
                    Object ret;
                    try {
                        // Type 1 plugins also receive this distributor, the route and the rule;
                        // other plugins get the parameter string alone.
                        if (rule.pluginPtype == 1) {
                            ret = rule.pluginP.invoke(null, new Object[] { checkparam, this, route, rule });
                        } else {
                            ret = rule.pluginP.invoke(null, new Object[] { checkparam });
                        }
                        if (ret == null) {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("Plugin does not match. p2");
                            }
                            continue;
                        }
                        // pluginPreturn is either boolean.class, which makes the result a Boolean
                        // verdict, or a Pattern the result's string form must contain. A result of
                        // the wrong type fails its cast and lands in the catch below.
                        if (boolean.class.equals(rule.pluginPreturn)) {
                            if (false == ((Boolean) ret).booleanValue()) {
                                if (DEBUG && Dump.DEBUG) {
                                    Dump.out.debug("Plugin returned false. p");
                                }
                                continue;
                            }
                        } else {
                            Pattern ptn = (Pattern) rule.pluginPreturn;
                            if (ptn == null) {
                                continue;
                            }
                            String s = String.valueOf(ret);
                            p = ptn.matcher(s);

                            if (p.find() == false) {
                                if (DEBUG && Dump.DEBUG) {
                                    Dump.out.debug("Plugin return string does not match. p");
                                }
                                continue;
                            }
                        }

                    } catch (Exception e) {
                        // A failing plugin is logged and treated as a non-match, so the scan moves
                        // on to the next rule.
                        Dump.out.error("", e);
                        continue;
                    }
                }

                // Q----------
                Matcher q = null;
                // Plugin Q works like P and may also use &p, the groups of P's result. It runs
                // after P so that those groups exist.
                if (rule.pluginQ != null) {
                    String checkparam = rule.pluginQparam;
                    if (rule.pluginQreturn == null) {
                        if (DEBUG && Dump.DEBUG) {
                            Dump.out.debug("Plugin does not match. q1");
                        }
                        continue;
                    }
                    // Q substitutes the same markers in the same order as P, adding &p before the
                    // outbound-only &u and &l.
                    if (rule.pluginQparamHasF && f != null) {

                        String rep = StringUtil.replace(checkparam, "&f", "$");
                        checkparam = f.replaceAll(rep);

                    }
                    if (rule.pluginQparamHasT && t != null) {
                        String rep = StringUtil.replace(checkparam, "&t", "$");
                        checkparam = t.replaceAll(rep);
                    }
                    if (rule.pluginQparamHasP && p != null) {
                        String rep = StringUtil.replace(checkparam, "&p", "$");
                        checkparam = p.replaceAll(rep);
                    }
                    if (rulex != null) {
                        if (rulex.pluginQparamHasU && u != null) {
                            String rep = StringUtil.replace(checkparam, "&u", "$");
                            checkparam = u.replaceAll(rep);
                        }
                        if (rulex.pluginQparamHasL && l != null) {
                            String rep = StringUtil.replace(checkparam, "&l", "$");
                            checkparam = l.replaceAll(rep);
                        }
                    }
                    Object ret;
                    try {
                        if (rule.pluginQtype == 1) {
                            ret = rule.pluginQ.invoke(null, new Object[] { checkparam, this, route, rule });
                        } else {
                            ret = rule.pluginQ.invoke(null, new Object[] { checkparam });
                        }
                        if (ret == null) {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("Plugin does not match. q2");
                            }
                            continue;
                        }
                        // Q's verdict follows the same two forms as P's, and its matcher q feeds
                        // the later &q markers.
                        if (boolean.class.equals(rule.pluginQreturn)) {
                            if (false == ((Boolean) ret).booleanValue()) {
                                if (DEBUG && Dump.DEBUG) {
                                    Dump.out.debug("Plugin returned false. q");
                                }
                                continue;
                            }
                        } else {
                            Pattern ptn = (Pattern) rule.pluginQreturn;
                            if (ptn == null) {
                                continue;
                            }
                            String s = String.valueOf(ret);
                            q = ptn.matcher(s);

                            if (q.find() == false) {
                                if (DEBUG && Dump.DEBUG) {
                                    Dump.out.debug("Plugin return string does not match. q");
                                }
                                continue;
                            }
                        }

                    } catch (Exception e) {
                        Dump.out.error("", e);
                        continue;
                    }
                }

                // R----------
                Matcher r = null;
                // Plugin R follows Q and may also reference &p and &q, so the three plugins form a
                // chain in that order.
                if (rule.pluginR != null) {
                    String checkparam = rule.pluginRparam;
                    if (rule.pluginRreturn == null) {
                        if (DEBUG && Dump.DEBUG) {
                            Dump.out.debug("Plugin does not match. r1");
                        }
                        continue;
                    }
                    if (rule.pluginRparamHasF && f != null) {
                        String rep = StringUtil.replace(checkparam, "&f", "$");
                        checkparam = f.replaceAll(rep);

                    }
                    if (rule.pluginRparamHasT && t != null) {
                        String rep = StringUtil.replace(checkparam, "&t", "$");
                        checkparam = t.replaceAll(rep);
                    }
                    if (rule.pluginRparamHasP && p != null) {
                        String rep = StringUtil.replace(checkparam, "&p", "$");
                        checkparam = p.replaceAll(rep);
                    }
                    // &q is substituted only when Q declared a return Pattern that matched; a
                    // Boolean-returning Q leaves q null.
                    if (rule.pluginRparamHasQ && q != null) {
                        String rep = StringUtil.replace(checkparam, "&q", "$");
                        checkparam = q.replaceAll(rep);
                    }

                    if (rulex != null) {
                        if (rulex.pluginRparamHasU && u != null) {
                            String rep = StringUtil.replace(checkparam, "&u", "$");
                            checkparam = u.replaceAll(rep);
                        }
                        if (rulex.pluginRparamHasL && l != null) {
                            String rep = StringUtil.replace(checkparam, "&l", "$");
                            checkparam = l.replaceAll(rep);
                        }
                    }
                    Object ret;
                    try {
                        if (rule.pluginRtype == 1) {
                            ret = rule.pluginR.invoke(null, new Object[] { checkparam, this, route, rule });
                        } else {
                            ret = rule.pluginR.invoke(null, new Object[] { checkparam });
                        }
                        if (ret == null) {
                            if (DEBUG && Dump.DEBUG) {
                                Dump.out.debug("Plugin does not match. r2");
                            }
                            continue;
                        }
                        // R's verdict follows the same two forms, and its matcher r feeds the &r
                        // markers in the deploy templates.
                        if (boolean.class.equals(rule.pluginRreturn)) {
                            if (false == ((Boolean) ret).booleanValue()) {
                                if (DEBUG && Dump.DEBUG) {
                                    Dump.out.debug("Plugin returned false. r");
                                }
                                continue;
                            }
                        } else {
                            Pattern ptn = (Pattern) rule.pluginRreturn;
                            if (ptn == null) {
                                continue;
                            }
                            String s = String.valueOf(ret);
                            r = ptn.matcher(s);

                            if (r.find() == false) {
                                if (DEBUG && Dump.DEBUG) {
                                    Dump.out.debug("Plugin return string does not match. r");
                                }
                                continue;
                            }
                        }

                    } catch (Exception e) {
                        Dump.out.error("", e);
                        continue;
                    }
                }

                // - Plugin処理

                if ((rule.deployto != null && rule.deployto.startsWith(DISCONNECT)) || DISCONNECT.equals(rule.deployfrom)) {
                    // 切断
                    strRouteFrom = null;
                    // Disconnect match: the call ends here without taking a session, so the
                    // outputs are cleared while matchIndex still records the rule. release then
                    // sees a null strRouteTo and decrements nothing, and hasNextRoute still allows
                    // a retry.
                    strRouteTo = null;
                    strDtmf = null;
                    strEx = null;
                    confirm = null;
                    strTarget = null;
                    matchIndex = i;

                    // A deployto such as "!486" sets responsecode from the text after the marker.
                    // A deployfrom of "!" alone keeps the current responsecode.
                    if (rule.deployto != null && rule.deployto.startsWith(DISCONNECT)) {
                        responsecode = getResponseCode(rule.deployto.substring(DISCONNECT.length()));
                    }
                    if (DEBUG && Dump.DEBUG) {
                        Dump.out.debug("Disconnect " + rule.deployto);
                    }

                    return;
                }
                // The session slot is taken here through rm.incrementSession, which receives
                // rule.maxlines and may refuse. On refusal the loop continues with the next rule.
                // The pre-check above is skipped for reserved resources, so for them this call is
                // the only limit check.
                boolean seccondCheck = false;

                seccondCheck = rm.incrementSession(route.sessCounterRoute, route.sessCounterGroup, route.group,
                        rule.maxlines);

                if (seccondCheck == false) {
                    if (DEBUG && Dump.DEBUG) {
                        Dump.out.debug("failed to increase the session counter " + i + ";" + rule.maxlines);
                    }
                } else {
                    // From here the rule holds a session, so matchIndex is set before the outputs
                    // are built. Even if building throws, the match and its session remain, and
                    // release can return the session.
                    matchIndex = i;
                    Room room = getRoom();
                    try {

                        if (ilMatchedRouteRule == null) {
                            ilMatchedRouteRule = new IntList(6);
                        }
                        // Each successful match is appended, so after two retries the list might
                        // read 0, 3, 5.
                        ilMatchedRouteRule.addInt(i);

                        // FROM作成

                        if (rule.deployfrom.length() > 0) {

                            // New From: the deployfrom template with &{name} values filled in,
                            // then $n from the From match and &t, &u, &l, &p, &q, &r from the
                            // other matchers. An empty deployfrom keeps the attribute-processed
                            // From. For example, "&{pfx}$1" with pfx=81, From pattern ^0(\d+)$ and
                            // From 0312 gives 81312.
                            this.strRouteFrom = applyParamsToDeploy(rule.deployfrom, rule.deployfromFirstIndexV, room);

                            if (f != null && rule.deployfromHasDollars) {
                                strRouteFrom = f.replaceAll(strRouteFrom);
                            }

                            if (rule.deployfromHasT && t != null) {
                                strRouteFrom = StringUtil.replace(strRouteFrom, "&t", "$");
                                strRouteFrom = t.replaceAll(strRouteFrom);
                            }
                            if (rulex != null) {
                                if (rulex.deployfromHasU && u != null) {
                                    strRouteFrom = StringUtil.replace(strRouteFrom, "&u", "$");
                                    strRouteFrom = u.replaceAll(strRouteFrom);
                                }
                                if (rulex.deployfromHasL && l != null) {
                                    strRouteFrom = StringUtil.replace(strRouteFrom, "&l", "$");
                                    strRouteFrom = l.replaceAll(strRouteFrom);
                                }
                            }

                            if (rule.deployfromHasP && p != null) {
                                strRouteFrom = StringUtil.replace(strRouteFrom, "&p", "$");
                                strRouteFrom = p.replaceAll(strRouteFrom);
                            }
                            if (rule.deployfromHasQ && q != null) {
                                strRouteFrom = StringUtil.replace(strRouteFrom, "&q", "$");
                                strRouteFrom = q.replaceAll(strRouteFrom);
                            }
                            if (rule.deployfromHasR && r != null) {
                                strRouteFrom = StringUtil.replace(strRouteFrom, "&r", "$");
                                strRouteFrom = r.replaceAll(strRouteFrom);
                            }

                        } else {
                            // Keeps the From as the attribute processed it, not the original.
                            strRouteFrom = strNewFrom;
                        }
                        // FROM作成終了

                        // + FROM EX作成
                        if (rule.deployex.length() > 0) {

                            // The rule's ex text is expanded like the From template, with $n taken
                            // from the From match.
                            String tmpx = applyParamsToDeploy(rule.deployex, rule.deployexFirstIndexV, room);

                            if (f != null && rule.deployexHasDollars) {
                                tmpx = f.replaceAll(tmpx);
                            }
                            if (rule.deployexHasT && t != null) {

                                String rep = StringUtil.replace(tmpx, "&t", "$");
                                tmpx = t.replaceAll(rep);
                            }
                            if (rulex != null) {
                                if (rulex.deployexHasU && u != null) {

                                    String rep = StringUtil.replace(tmpx, "&u", "$");
                                    tmpx = u.replaceAll(rep);
                                }
                                if (rulex.deployexHasL && l != null) {

                                    String rep = StringUtil.replace(tmpx, "&l", "$");
                                    tmpx = l.replaceAll(rep);
                                }

                            }
                            if (rule.deployexHasP && p != null) {

                                String rep = StringUtil.replace(tmpx, "&p", "$");
                                tmpx = p.replaceAll(rep);

                            }
                            if (rule.deployexHasQ && q != null) {

                                String rep = StringUtil.replace(tmpx, "&q", "$");
                                tmpx = q.replaceAll(rep);

                            }

                            if (rule.deployexHasR && r != null) {

                                String rep = StringUtil.replace(tmpx, "&r", "$");
                                tmpx = r.replaceAll(rep);

                            }

                            // Plugin additions in setExOneRule come first, and the combined
                            // comma-separated text is split into strEx.
                            String exRuleString = setExOneRule + ',' + tmpx;
                            strEx = StringUtil.separateToArrayWithEscape(exRuleString, ',', true, true);

                        } else if (setExOneRule.length() > 0) {

                            // With no rule ex text, only the plugin additions become strEx.
                            strEx = StringUtil.separateToArrayWithEscape(setExOneRule, ',', true, true);

                        } else {
                            strEx = EMPTY_STRING_ARRAY;
                        }
                        // 作成終了

                        // TO作成

                        if (rule.deployto.length() > 0) {

                            // In the To template, $n refers to the To match and &fn to the From
                            // match, the reverse of the From template.
                            this.strRouteTo = applyParamsToDeploy(rule.deployto, rule.deploytoFirstIndexV, room);

                            if (t != null && rule.deploytoHasDollars) {
                                strRouteTo = t.replaceAll(strRouteTo);
                            }
                            if (rule.deploytoHasF && f != null) {
                                strRouteTo = StringUtil.replace(strRouteTo, "&f", "$");
                                strRouteTo = f.replaceAll(strRouteTo);
                            }
                            if (rulex != null) {
                                if (rulex.deploytoHasU && u != null) {
                                    strRouteTo = StringUtil.replace(strRouteTo, "&u", "$");
                                    strRouteTo = u.replaceAll(strRouteTo);
                                }
                                if (rulex.deploytoHasL && l != null) {
                                    strRouteTo = StringUtil.replace(strRouteTo, "&l", "$");
                                    strRouteTo = l.replaceAll(strRouteTo);
                                }
                            }
                            if (rule.deploytoHasP && p != null) {
                                strRouteTo = StringUtil.replace(strRouteTo, "&p", "$");
                                strRouteTo = p.replaceAll(strRouteTo);
                            }
                            if (rule.deploytoHasQ && q != null) {
                                strRouteTo = StringUtil.replace(strRouteTo, "&q", "$");
                                strRouteTo = q.replaceAll(strRouteTo);
                            }
                            if (rule.deploytoHasR && r != null) {
                                strRouteTo = StringUtil.replace(strRouteTo, "&r", "$");
                                strRouteTo = r.replaceAll(strRouteTo);
                            }

                        } else {
                            // Keeps the destination as the attribute processed it, which for
                            // useRequestUri rules starts from the request URI.
                            strRouteTo = strNewTo;
                        }

                        // TO作成終了

                        if (ioflag==true && rulex != null) {

                            // DTMF作成

                            if (rulex.deploydtmf.length() > 0) {
                                // DTMF, confirmation and target exist only for outbound rules.
                                // Inbound matches get an empty DTMF and target and no
                                // confirmation.
                                strDtmf = applyParamsToDeploy(rulex.deploydtmf, rulex.deploydtmfFirstIndexV, room);

                                if (t != null && rulex.deploydtmfHasDollars) {
                                    strDtmf = t.replaceAll(strDtmf);
                                }
                                if (rulex.deploydtmfHasF && f != null) {
                                    strDtmf = StringUtil.replace(strDtmf, "&f", "$");
                                    strDtmf = f.replaceAll(strDtmf);
                                }
                                if (rulex.deploydtmfHasU && u != null) {
                                    strDtmf = StringUtil.replace(strDtmf, "&u", "$");
                                    strDtmf = u.replaceAll(strDtmf);
                                }
                                if (rulex.deploydtmfHasL && l != null) {
                                    strDtmf = StringUtil.replace(strDtmf, "&l", "$");
                                    strDtmf = l.replaceAll(strDtmf);
                                }

                                if (rulex.deploydtmfHasP && p != null) {
                                    strDtmf = StringUtil.replace(strDtmf, "&p", "$");
                                    strDtmf = p.replaceAll(strDtmf);
                                }
                                if (rulex.deploydtmfHasQ && q != null) {
                                    strDtmf = StringUtil.replace(strDtmf, "&q", "$");
                                    strDtmf = q.replaceAll(strDtmf);
                                }
                                if (rulex.deploydtmfHasR && r != null) {
                                    strDtmf = StringUtil.replace(strDtmf, "&r", "$");
                                    strDtmf = r.replaceAll(strDtmf);
                                }

                            } else {
                                strDtmf = "";
                            }
                            // DTMF作成終了

                            if (rulex.deployconfirm.length() > 0) {
                                // The confirmation play text and its DTMF are each expanded with
                                // the same markers, and both go into a new GuidanceAction.
                                String strConfirmPlay = applyParamsToDeploy(rulex.deployconfirm,
                                        rulex.deployconfirmFirstIndexV, room);

                                if (f != null && rulex.deployconfirmHasDollars) {

                                    strConfirmPlay = f.replaceAll(strConfirmPlay);

                                }
                                if (rulex.deployconfirmHasT && t != null) {
                                    String rep = StringUtil.replace(strConfirmPlay, "&t", "$");
                                    strConfirmPlay = t.replaceAll(rep);

                                }
                                if (rulex.deployconfirmHasU && u != null) {
                                    String rep = StringUtil.replace(strConfirmPlay, "&u", "$");
                                    strConfirmPlay = u.replaceAll(rep);

                                }
                                if (rulex.deployconfirmHasL && l != null) {
                                    String rep = StringUtil.replace(strConfirmPlay, "&l", "$");
                                    strConfirmPlay = l.replaceAll(rep);

                                }
                                if (rulex.deployconfirmHasP && p != null) {
                                    String rep = StringUtil.replace(strConfirmPlay, "&p", "$");
                                    strConfirmPlay = p.replaceAll(rep);

                                }
                                if (rulex.deployconfirmHasQ && q != null) {
                                    String rep = StringUtil.replace(strConfirmPlay, "&q", "$");
                                    strConfirmPlay = q.replaceAll(rep);

                                }
                                if (rulex.deployconfirmHasR && r != null) {
                                    String rep = StringUtil.replace(strConfirmPlay, "&r", "$");
                                    strConfirmPlay = r.replaceAll(rep);

                                }

                                // ************* confirm_dtmf
                                String strConfirmDtmf = applyParamsToDeploy(rulex.deployconfirm_dtmf,
                                        rulex.deployconfirm_dtmfFirstIndexV, room);

                                if (f != null && rulex.deployconfirm_dtmfHasDollars) {

                                    strConfirmDtmf = f.replaceAll(strConfirmDtmf);

                                }
                                if (rulex.deployconfirm_dtmfHasT && t != null) {
                                    String rep = StringUtil.replace(strConfirmDtmf, "&t", "$");
                                    strConfirmDtmf = t.replaceAll(rep);

                                }
                                if (rulex.deployconfirm_dtmfHasU && u != null) {
                                    String rep = StringUtil.replace(strConfirmDtmf, "&u", "$");
                                    strConfirmDtmf = u.replaceAll(rep);

                                }
                                if (rulex.deployconfirm_dtmfHasL && l != null) {
                                    String rep = StringUtil.replace(strConfirmDtmf, "&l", "$");
                                    strConfirmDtmf = l.replaceAll(rep);

                                }
                                if (rulex.deployconfirm_dtmfHasP && p != null) {
                                    String rep = StringUtil.replace(strConfirmDtmf, "&p", "$");
                                    strConfirmDtmf = p.replaceAll(rep);

                                }
                                if (rulex.deployconfirm_dtmfHasQ && q != null) {
                                    String rep = StringUtil.replace(strConfirmDtmf, "&q", "$");
                                    strConfirmDtmf = q.replaceAll(rep);

                                }
                                if (rulex.deployconfirm_dtmfHasR && r != null) {
                                    String rep = StringUtil.replace(strConfirmDtmf, "&r", "$");
                                    strConfirmDtmf = r.replaceAll(rep);

                                }

                                // An empty confirmation DTMF after substitution falls back to
                                // Setting.CONFIRM_DEFAULT_DTMF.
                                if (strConfirmDtmf.length() == 0) {
                                    strConfirmDtmf = Setting.CONFIRM_DEFAULT_DTMF;
                                }
                                confirm = new GuidanceAction();
                                confirm.play = strConfirmPlay;
                                confirm.dtmf = strConfirmDtmf;
                            }

                            if (rulex.deploytarget.length() > 0) {

                                // The target template is expanded like the To template, with $n
                                // from the To match.
                                strTarget = applyParamsToDeploy(rulex.deploytarget, rulex.deploytargetFirstIndexV, room);

                                if (t != null && rulex.deploytargetHasDollars) {
                                    strTarget = t.replaceAll(strTarget);
                                }
                                if (rulex.deploytargetHasF && f != null) {
                                    strTarget = StringUtil.replace(strTarget, "&f", "$");
                                    strTarget = f.replaceAll(strTarget);
                                }
                                if (rulex.deploytargetHasU && u != null) {
                                    strTarget = StringUtil.replace(strTarget, "&u", "$");
                                    strTarget = u.replaceAll(strTarget);
                                }
                                if (rulex.deploytargetHasL && l != null) {
                                    strTarget = StringUtil.replace(strTarget, "&l", "$");
                                    strTarget = l.replaceAll(strTarget);
                                }
                                if (rulex.deploytargetHasP && p != null) {
                                    strTarget = StringUtil.replace(strTarget, "&p", "$");
                                    strTarget = p.replaceAll(strTarget);
                                }
                                if (rulex.deploytargetHasQ && q != null) {
                                    strTarget = StringUtil.replace(strTarget, "&q", "$");
                                    strTarget = q.replaceAll(strTarget);
                                }
                                if (rulex.deploytargetHasR && r != null) {
                                    strTarget = StringUtil.replace(strTarget, "&r", "$");
                                    strTarget = r.replaceAll(strTarget);
                                }

                            } else {
                                strTarget = "";
                            }

                        } else {
                            // Inbound match, or an outbound direction without a RouteRuleOut: no
                            // DTMF, target or confirmation.
                            strDtmf = "";
                            strTarget = "";
                            confirm = null;
                        }
                    } catch (Exception e) {
                        // Any failure while building outputs falls back to the original From and
                        // To with empty extras. The matchIndex, session and ilMatchedRouteRule
                        // entry set above stay in place, so release still returns the session.
                        Dump.out.error("", e);
                        strRouteFrom = strFrom;
                        strRouteTo = strTo;
                        strDtmf = "";
                        strEx = EMPTY_STRING_ARRAY;
                        confirm = null;
                        strTarget = "";
                    }

                    if (Dump.DEBUG) {
                        Dump.out.debug("session get!" + route.name + ":" + rule.name);
                    }

                    // Stops the scan at the first rule that obtained a session.
                    return;
                }

            } else if (DEBUG && Dump.DEBUG) {
                Dump.out.debug("The rule does not Available " + rule.name);
            }
        }
        if (DEBUG && Dump.DEBUG) {
            Dump.out.debug(" exit for ");
        }

        // Scan exhausted. A call from an identified registered route gets no pass-through, and all
        // outputs are cleared.
        if (regroute != null && regroute.regin == true) {
            // nothing matched for the registered route, matchIndex remains -1
            strRouteFrom = null;
            strRouteTo = null;
            strDtmf = null;
            strEx = null;
            confirm = null;
            strTarget = null;
            matchIndex = -1;

            return;
        }

        // A reserved-resource call likewise fails rather than passing through.
        if (resource != null) {
            strRouteFrom = null;
            strRouteTo = null;
            strDtmf = null;
            strEx = null;
            confirm = null;
            strTarget = null;
            matchIndex = -1;

            return;
        }

        // Otherwise the call passes through with its original From and To but no matched route.
        // Because matchIndex is -1, hasNextRoute becomes false, and the next route call clears
        // these outputs.
        strRouteFrom = strFrom;
        strRouteTo = strTo;
        matchIndex = -1;

    }

    /**
     * Expands &{name} placeholders left to right, starting at index, the position of the first
     * "&{" (negative when there is none). Each name is looked up in the room's parameters, or in
     * the FwService properties when room is null. A missing value or an empty name becomes empty
     * text. For example, "sip:&{pfx}100" with index 4 and pfx=81 yields "sip:81100".
     */
    private static String applyParamsToDeploy(String deploy, int index, Room room) {
        if (index < 0)
            return deploy;
        // Without a closing brace, the rest is returned as is, including this marker and any later
        // ones.
        int i = deploy.indexOf('}', index + 2);
        if (i < 0)
            return deploy;
        String name = deploy.substring(index + 2, i), value = "";
        if (name.length() > 0) {
            if (room == null) {
                value = FwService.getInstance().getProperties().getProperty(name);
            } else {
                value = room.getParam(name);
            }
        }
        if (value == null)
            value = "";
        String result = deploy.substring(0, index) + value + deploy.substring(i + 1);
        // The next search starts after the inserted value, so a value that itself contains "&{" is
        // not expanded again.
        i = result.indexOf("&{", index + value.length());
        if (i >= 0)
            return applyParamsToDeploy(result, i, room);
        return result;
    }

    /**
     * Holds the matched route's counters and group names, so the delayed decrement doesn't depend
     * on the distributor's later state, even after a retry moves matchIndex.
     */
    static class ReleaseTimerTask extends TimerTask {
        private final RouteDistributorManager rm;
        private final IntCounter scR;
        private final IntCounter[] scG;
        private final String[] group;

        public ReleaseTimerTask(RouteDistributorManager rm, IntCounter scR, IntCounter[] scG, String[] group) {
            this.rm = rm;
            this.scR = scR;
            this.scG = scG;
            this.group = group;
        }

        public void run() {
            // Throwables are caught so nothing escapes run. On a java.util.Timer, an escaping
            // exception would cancel that timer and its other tasks.
            try {
                rm.decrementSession(scR, scG, group);
            } catch (Throwable e) {
                try {
                    // Logging is guarded as well, so a logging failure can't escape run either.
                    Dump.out.error("", e);
                } catch (Throwable t) {
                }
            }
        }

    }

    public static void main(String[] args) throws Exception {
    }

    public String getRouteFrom() {
        // Null after a failed or disconnecting search.
        return strRouteFrom;
    }

    public String getRouteTo() {
        return strRouteTo;
    }

    public String getDtmf() {
        return strDtmf;
    }

    public String[] getEx() {
        // Null after a failed or disconnecting search, and possibly also before the first match;
        // otherwise it may be EMPTY_STRING_ARRAY.
        return strEx;
    }

    public GuidanceAction getConfirmAction() {
        // Null unless the matched outbound rule had a deployconfirm template, or after
        // cancelConfirmAction.
        return confirm;
    }

    public void cancelConfirmAction() {
        confirm = null;
    }

    public String getTarget() {
        return strTarget;
    }

    public String getTenant() {
        // Tenant of the matched route, not the caller's tenant.
        Route route = getRoute();
        if (route == null) {
            return null;
        }
        return route.tenant;
    }

    public boolean isLineKey() {
        Route route = getRoute();
        if (route == null) {
            return false;
        }
        return route.linekey;
    }

    public boolean isExternal() {
        Route route = getRoute();
        if (route == null) {
            return false;
        }
        return route.external;
    }

    public String getRouteName() {
        Route route = getRoute();
        if (route == null) {
            return null;
        }

        return route.name;
    }

    public String getRouteGroup() {

        Route route = getRoute();
        if (route == null) {
            return null;
        }
        // Only the first group name is reported, even though a route may belong to several.
        return route.group[0];
    }

    public String getRouteResource() {

        Route route = getRoute();
        if (route == null) {
            return null;
        }
        return route.resource;
    }

    public KeyRecord getKeyRecord() {
        Route route = getRoute();
        if (route == null) {
            return null;
        }
        return route.keyrecord;
    }

    public int getResponseTimeout() {
        // This base version reports -1; subclasses may override it to supply a timeout.
        return -1;
    }

    /**
     * @param flag true: setting all failed routes in the same group or false:setting only the original
     */
    public void failed(boolean flag) {
        // With flag true, every route in rm.hmRoute whose groups Util.contains relates to the
        // current route's groups is marked failed. That branch reads the current route's groups,
        // so it needs a matched route.
        Route route = getRoute();
        if (flag == true) {
            Set set = rm.hmRoute.entrySet();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Route tmp = (Route) entry.getValue();
                if (Util.contains(route.group, tmp.group)) {
                    tmp.failed();
                }
            }

        } else {
            if (route != null) {
                route.failed();
            }
        }
    }

    /**
     * @return responsecode(in pattern match), return default if responsecode do not exist
     */
    public short getResponseCode() {
        // Defaults to RESPONSE_CODE as it was at construction; a disconnect rule with digits after
        // "!" changes it.
        return responsecode;
    }

    /**
     * @param str
     * @return response code value
     */
    public short getResponseCode(String str) {
        // Parses the text as a short, with RESPONSE_CODE given to StringUtil.toShort as the
        // default; for example, "486" gives 486.
        return StringUtil.toShort(str, RESPONSE_CODE);
    }

    /**
     * @return return attribute information of route, return null if the route is not set
     */
    public RouteAttribute getAttribute() {
        Route route = getRoute();
        return (route == null) ? null : route.attribute;
    }

    /**
     * @param name
     * @return return defined attribute name out value
     */
    public String getEnvVal(String name) {
        // Entries of strEx of the form &name=value take precedence, found through
        // StringUtil.getIndexOfStartsWith. The value is returned with spaces removed, so "&prefix=
        // 0 0" gives "00". Otherwise the route attribute's outbound or inbound properties are
        // consulted by direction, ignoring empty values. Null means neither source has the name.
        String[] ex = getEx();
        if (ex != null && ex.length > 0) {
            String key = '&' + name + '=';
            int idx = StringUtil.getIndexOfStartsWith(ex, key);
            if (idx >= 0)
                return StringUtil.replace(ex[idx].substring(key.length()), " ", "");
        }

        RouteAttribute attrib = getAttribute();
        if (attrib != null) {
            Properties prop = isOut() ? attrib.propOutbound : attrib.propInbound;
            if (prop != null) {
                String val = prop.getProperty(name);
                if (val != null && val.length() > 0)
                    return val;
            }
        }
        return null;
    }

    /**
     * Direction supplied by the subclass. True selects the outbound attribute hooks, the
     * RouteRuleOut cast and the outbound property set. False makes execSub cast rules to
     * RouteRuleIn for the useRequestUri check.
     */
    abstract boolean isOut();
}
