/*
 * Serves a Call-Info subscription for shared line appearances. The constructor strips a line
 * marker from the user to get pbxuser2 and flags user agents whose update notifications must skip
 * alerting. makeVirtualResourceName resolves that user, and toResourceStringArrayFrom parses the
 * user's "line/N=name/M" map entries into three parallel arrays. makeContent_CallInfo walks those
 * arrays and takes each appearance's state from a parked talker or from the room manager's
 * publisher list. It joins the busy appearances, plus a wildcard idle entry when needed, into a
 * Call-Info header. toExHeader maps a publisher back to an appearance-index header value.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.IntList;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;

import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Call Info の Subscribe 受信 Data
 */
public class CallInfoStatusSubscribeData extends ResourceStatusSubscribeData implements SlaInterface
{

    public final String domain;
    public static final String resourcename = "line";
    public static final String resourcename_slash = resourcename+'/';
    /**
     * The three arrays run in parallel with equal length; both index arrays are zero-based, one
     * less than the numbers written in the map.
     */
    public short[] resourceindex; // 外線リソースへの index を保存.
    public short[] vresourceindex; // 外線リソースへの仮想 index を保存.
    public String[] vresourcename; // 外線リソースへの仮想リソースを保存.
    /**
     * The subscribed user with a line marker removed; for example "200~line" and "line-200" both
     * give "200".
     */
    public final String pbxuser2;

    /** バリエーション用 */
    public boolean ptn2 = false;	//Update時、alerting状態なら送らない

    /**
     * Compiled once from PTN_NOTIFY_ALERTING_NOT_SEND by the first constructor; changing that
     * string later has no effect.
     */
    private static Pattern ptnNotifyAlertingNotSend = null;
    public static String PTN_NOTIFY_ALERTING_NOT_SEND = "(^Linksys.*|^Cisco.*)";
    /*
     * line/ で始まる仮想リソースのみ対象とする
     */
    public static boolean STRICT_LINE_RESOURCE = true;
    public static String LINE_RESOURCE_PREFIX = "line-";
    public static String LINE_RESOURCE_SUFFIX = "~line";
    
//    SCA状態 ='idle'(0,1,2,3,4)'progressing'(5)'alerting'(6)'active'(7)'seized'(8)'held'(9)'held-private'(10)
    private final static String[] STR_SCA_STATE = new String[]{"idle","idle","idle","idle","idle","progressing","alerting","active","seized","held","held-private"};
    
    /**
     * When true, held appearances that have a parked talker also carry that talker's URI as
     * appearance-uri.
     */
    public static boolean APPEARANCE_URI_ON_HOLD = true;
    
    public static final String EVENT_CALL_INFO = "Call-info";
    public static final String EVENTKEY_CALL_INFO = "call-info";
    public String getExHeaderName()
    {
        return EVENT_CALL_INFO;
    }
    

    
    public CallInfoStatusSubscribeData(SIPsession psession, SIPpacket ppacket )
    {
        super( psession, ppacket );

        domain = SIPprotocol.getDomainFromUri(this.targetUri);
        // The suffix is checked before the prefix, so a name carrying both loses only the suffix.
        if (pbxuser.endsWith(LINE_RESOURCE_SUFFIX))
        {
            pbxuser2 = pbxuser.substring(0, pbxuser.length()-LINE_RESOURCE_SUFFIX.length());
        }
        else if (pbxuser.startsWith(LINE_RESOURCE_PREFIX))
        {
            pbxuser2 = pbxuser.substring(LINE_RESOURCE_PREFIX.length());
        }
        else
        {
            pbxuser2 = pbxuser;
        }
        
        String useragent  = ppacket.header.get("User-Agent", "user-agent");
        // The class lock keeps concurrent constructors from compiling the shared pattern twice.
        synchronized (CallInfoStatusSubscribeData.class)
        {
            if (ptnNotifyAlertingNotSend == null)
            {
                try
                {
                    ptnNotifyAlertingNotSend = Pattern.compile(PTN_NOTIFY_ALERTING_NOT_SEND);
                }
                catch (Exception e)
                {
                    Dump.out.error("", e);
                    // If the configured pattern is invalid, the fallback "^$" matches only an
                    // empty User-Agent.
                    ptnNotifyAlertingNotSend = Pattern.compile("^$");
                }
            }
        }
        // With no User-Agent header, ptn2 stays false.
        if (useragent != null && ptnNotifyAlertingNotSend.matcher(useragent).find())
        {
            ptn2 = true;
        }
    }



    public boolean update;

    public void setUpdate( int np, boolean update )
    {
        this.update = update;
    }
    

    /**
     * 制限先の数を取得。
     */
    public int resourceCount()
    {
        // Zero when the user could not be resolved, because the arrays are then empty.
        return vresourcename.length;
    }

    /**
     * 制限の仮想resource名を取得する
     */
    public String getVResourceName( int np )
    {
        return vresourcename[np];
    }

    /**
     * 制限の仮想resource名の末尾のインデックスを取得する
     */
    public int getVResourceIndex( int np )
    {
        return (int)vresourceindex[np];
    }

    /**
     * 仮想リソース名を生成し直す
     */
    public void parseContent()
    {
        this.makeVirtualResourceName();
    }
    
    /**
     * 別のリソースブックに移動した時の情報をリセットするメソッド
     */
    public void makeVirtualResourceName() 
    {
        // Resolves pbxuser2 rather than pbxuser, so a line-marked subscription maps to the base
        // user.
        TenantAndUser tu = FwService.getInstance().numbering.getUser(this.pbxuser2);
        String user;
        if (null!=tu)
        {
            roomman = tu.roomman;
            user = tu.user;
        }
        else
        {
            roomman = null;
            user = null;
        }
        UserInfo ui = null;
        if (roomman != null)
        {
            ui = roomman.tm.getUserInfo(user);
        }
        if (ui == null)
        {
            roomman = null;
            vPbxUser = null;
            // Empty arrays, not null, so resourceCount and the content loop see zero appearances.
            vresourcename = EMPTY_STR_ARRAY;
            vresourceindex = EMPTY_SHORT_ARRAY;
            resourceindex = EMPTY_SHORT_ARRAY;
            update = true;
            return;
        }

        vPbxUser = user;
        // Fills resourceindex, vresourceindex and vresourcename on this object from the user's
        // map.
        toResourceStringArrayFrom( ui.getUserName(), pbxuser2, ui.getVirtualResourceMap(), resourcename, this );
        update = true;
    }
    
    /**
     * @return SIPヘッダーとして使える情報を取得  フォーマットがおかしい時など、用をなさない時は null を返す。
     * @param resourcePublishername 制限対象resourcePublisherの情報
     */
    public String toExHeader(User myproxy, ResourcePublisherInfo resourcePublishername, boolean isRegResource, boolean isPostReturn, SipCallParam callParam)
    {
        StringBuffer sb = new StringBuffer(40);
        UserInfo ui = myproxy.getUserInfo();
        // The publisher index is zero-based, so publisher "line" with index 0 is looked up as
        // "line/1".
        String vres = ResourceMap.fromResource(ui.getUserName(), pbxuser2, ui.getVirtualResourceMap(), resourcePublishername.name + '/' + (resourcePublishername.index+1));
        if (vres == null)
        {
            if (Dump.DEBUG)
            {
                Dump.out.debug("resource could not find in the resource "+resourcePublishername);
            }
            return null;
        }
        int idx = vres.lastIndexOf('/');
        // The lookup result needs a '/' after at least one character; otherwise there is no
        // appearance number.
        if (idx <= 0)
        {
            if (Dump.DEBUG)
            {
                Dump.out.debug("resource could not have an index "+vres+":"+resourcePublishername);
            }
            return null;       // '/' がないか、'/' が先頭
        }
        if (STRICT_LINE_RESOURCE)
        {
            if (false==vres.startsWith(resourcename_slash))
            {
                return null;
            }
        }
        // For example, vres "line/3" with domain D gives "<sip:D>;appearance-index=3".
        String num = vres.substring(idx+1);
        sb.append('<').append("sip:").append(this.domain).append('>').append(";appearance-index=").append(num);
        return sb.toString();
    }
    
    public String getPbxUser()
    {
        return pbxuser2;
    }
    
    
    public Object makeUpdatesContent( boolean isUpdate )
    {
        // The argument is ignored; update mode is always used, which can drop alerting states for
        // flagged user agents.
        return this.makeContent_CallInfo( true );
    }

    /**
     * 状態通知データを作って返す。
     */
    public Object makeContent()
    {
        return this.makeContent_CallInfo( false );
    }

    public Object makeContent_CallInfo( boolean isUpdate )
    {
        // Set when any appearance is idle or has an unusable index; it causes a wildcard idle
        // entry to be appended.
        boolean safe = false;
        String prefix = "<sip:"+domain+">;appearance-index=";
        StringBuffer sb = new StringBuffer();
        if (this.roomman != null)
        {
            for (int j=0; j<vresourcename.length; j++)
            {
                short status = 2; // idle
                // Publisher slots for this virtual resource, where a list position is the
                // zero-based virtual index.
                List paParker = (List)this.roomman.targetRouteResourcePublisher.get(vresourcename[j]);

                // A negative index is treated like idle. It can come from the short cast: a map
                // value of 40000 stores 39999, which wraps to -25537.
                if (this.vresourceindex[j] < 0)
                {
                    safe = true;
                    continue;
                }
                
                // Rebuilds the one-based name, so "line" with index 0 gives "line/1".
                String resname = vresourcename[j]+'/'+(this.vresourceindex[j]+1);
                
                // 保留状態の有無判定
                Talker parkingTalker = FwService.rscman.getParkingTalker(roomman, resname);
                // A parked talker makes the appearance held (9) whatever the publisher reports.
                if (parkingTalker != null)
                {
                    status = 9; // held
                }
                else
                {
                    if (paParker != null && paParker.size() > this.vresourceindex[j])
                    {
                        Object obj = paParker.get(this.vresourceindex[j]);
                        // The empty placeholder, or a list too short to reach the index, leaves
                        // the appearance idle.
                        if (obj != ResourceManager.empty)
                        {
                            status = ((ResourcePublisherInfo)obj).state;
                        }
                    }
                }
                if (status == 2)
                {
                    safe = true;
                    continue;
                }
                
        		//ユーザエージェントによる送信抑制
                if (isUpdate && ptn2)
                {
                	// For flagged user agents, one alerting appearance suppresses the whole
                	// update.
                	if (status == 6) return null;
                }
                
                if (sb.length() != 0)
                {
                    sb.append(',');
                }
                // The index shown to the phone is the subscriber-side one (resourceindex plus
                // one), not the virtual index.
                sb.append(prefix).append(this.resourceindex[j]+1);
                
                sb.append(";appearance-state=").append(getSCAStateString(status));

                if (status == 9 && APPEARANCE_URI_ON_HOLD && parkingTalker != null)
                {
                    // 保留状態の詳細を出す
                    sb.append(";appearance-uri=\"");
                    String vuri = SipUtil.formatSipurlFromEtcForCall( parkingTalker.getVUri(), this.domain );
                    // Angle brackets are added when absent, and inner double quotes are escaped
                    // because the URI sits inside a quoted parameter.
                    if (vuri.indexOf('<') < 0)
                    {
                        vuri = '<' + vuri + '>';
                    }
                    sb.append(StringUtil.replace(vuri, "\"", "\\\""));
                    sb.append('"');
                }
            }
            if (safe || sb.length() == 0)
            {
                if (sb.length() != 0)
                {
                    sb.append(',');
                }
                sb.append(prefix).append('*').append(";appearance-state=").append(getSCAStateString((short)2));
            }
        }
        else
        {
            // No room manager means no appearances are known, so only the wildcard idle entry is
            // produced.
            if (sb.length() != 0)
            {
                sb.append(',');
            }
            sb.append(prefix).append('*').append(";appearance-state=").append(getSCAStateString((short)2));
        }
        // The header name is part of the returned string.
        return "Call-Info: "+sb.toString();
    }
    
    public static void toResourceStringArrayFrom( String user, String targetUri, String vResourceDefine, String prefixResourceName, CallInfoStatusSubscribeData resource)
    {
        // With "line" this matches only keys that start with "line/".
        prefixResourceName = prefixResourceName + '/';
        // Each CR/LF-separated entry is expected in the form "line/N=name/M"; for example
        // "line/2=trunk/5" yields name "trunk", virtual index 4 and index 1.
        StringTokenizer st = new StringTokenizer(vResourceDefine, "\r\n");
        AryLst alist = new AryLst(6);
        IntList vidxlist = new IntList(6);
        IntList idxlist = new IntList(6);
        while (st.hasMoreTokens())
        {
            String str_resourceName = st.nextToken();
            int idx_eq = str_resourceName.indexOf('=');
            // Entries with no '=' or a leading '=' are skipped.
            if (idx_eq <= 0)
            {
                continue;
            }
            String resourceName1 = str_resourceName.substring(0, idx_eq);
            if (!resourceName1.startsWith(prefixResourceName))
            {
                continue;
            }
            resourceName1 = resourceName1.substring(prefixResourceName.length());
            int resourceIndex;
            try
            {
                resourceIndex = Integer.parseInt(resourceName1);
                if (resourceIndex <= 0)
                {
                    continue;
                }
                String str_vresource = str_resourceName.substring(idx_eq+1);
                int idx_vresourceIndex = str_vresource.indexOf("/");
                // The split uses the first '/', so a value with no '/' or one that starts with '/'
                // is skipped.
                if (idx_vresourceIndex <= 0)
                {
                    continue;
                }
                // Non-numeric numbers throw NumberFormatException, which skips only that entry;
                // zero or negative numbers are skipped as well.
                int vresourceIndex = Integer.parseInt(str_vresource.substring(idx_vresourceIndex+1));
                if (vresourceIndex <= 0)
                {
                    continue;
                }
                alist.add(str_vresource.substring(0, idx_vresourceIndex));
                vidxlist.addInt(vresourceIndex);
                idxlist.addInt(resourceIndex);
            }
            catch (NumberFormatException e)
            {
                continue;
            }
        }
        // When nothing matched, the shared empty arrays are used.
        if (alist.size() == 0)
        {
            resource.resourceindex = EMPTY_SHORT_ARRAY;
            resource.vresourcename = EMPTY_STR_ARRAY;
            resource.vresourceindex = EMPTY_SHORT_ARRAY;
            return;
        }
        resource.resourceindex = new short[alist.size()];
        resource.vresourcename = new String[alist.size()];
        resource.vresourceindex = new short[alist.size()];
        for (int i=0; i<idxlist.size(); i++)
        {
            // Numbers are stored zero-based and narrowed to short, so values above 32768 wrap
            // around.
            resource.resourceindex[i] = (short)(idxlist.getInt(i)-1);
            resource.vresourceindex[i] = (short)(vidxlist.getInt(i)-1);
            resource.vresourcename[i] = (String)alist.get(i);
        }
    }

	/**
	 * Indexes 0 to 4 all give "idle", and 5 to 10 give the named states; any other code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getSCAStateString(short appearance_state)
    {
       	return STR_SCA_STATE[(int)appearance_state];
    }

}
