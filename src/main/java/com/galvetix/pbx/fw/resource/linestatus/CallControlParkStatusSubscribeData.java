/*
 * Tracks one park-status or recording-status subscription for a target number that is cut from the
 * Event header value. Phones come in two dialects. The PHONETYPE_PANA type uses the received
 * session, and any other type gets a notify session of its own. initialize sets restype, which
 * picks the manager that getSubscribeEventInterface returns. makeVirtualResourceName resolves the
 * user and maps the target number to a virtual resource name, then raises update. makeContent
 * builds a status body from park or recorder state. makeUpdatesContent does the same but returns
 * null unless update is set, and clears the flag as it goes.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.lite.Lst;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Callcontrol;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.EventManager;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;
import com.galvetix.pbx.fw.stack.mediarelay.jni.SubscribeHandler;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.stack.NotifyHandler;
import com.galvetix.tel.sip.stack.SIPclientEx;
import com.galvetix.util.event.EventObj;

public class CallControlParkStatusSubscribeData extends ResourceStatusSubscribeData
{
    public boolean route;
    /**
     * Null when the user or its user info cannot be resolved; both content builders then report
     * the idle body.
     */
    public String vresourcename;
    /**
     * Raised by makeVirtualResourceName on every path and by setUpdate. The content builders clear
     * it when they are called in update mode.
     */
    public boolean update;
    public final String targetnumber;
    /**
     * Stays 0 until initialize succeeds; 0 falls to the default branch of
     * getSubscribeEventInterface and to the idle body in the content builders.
     */
    public byte restype=0; // 1=パーク状態, 3=録音状態
    
    /**
     * Narrowed from the constructor's int; only PHONETYPE_PANA is tested, so every other value
     * behaves like PHONETYPE_NAKAYO.
     */
    public final byte phonetype;
    public final static String EVENT_PARK = "park";
    public final static String EVENT_PARK_NAKAYO = "callpark";
    public final static byte PHONETYPE_PANA = 0;
    public final static byte PHONETYPE_NAKAYO = 1;
    
    /**
     * Null for the PHONETYPE_PANA type or when session creation failed; release and notifyHandler
     * both allow for that.
     */
    protected final NotifyHandler nh;
    
    public CallControlParkStatusSubscribeData(SubscribeHandler handler, SIPpacket ppacket, int phonetype)
    {
        super(handler, ppacket);
        // The header is looked up under both spellings of its name.
        event = ppacket.header.get("Event",  "event" );
        this.phonetype = (byte)phonetype;
        // Any phone type other than PHONETYPE_PANA takes the else branch.
        if (this.phonetype == PHONETYPE_PANA)
        {
            // phone type は Panasonic
            targetnumber = event.substring("park;number=".length());
            nh = null;
        }
        else
        {
            // phone type は Nakayo
            targetnumber = event.substring("callpark;number=".length());
            // The dialog headers of the received SUBSCRIBE are handed to makeNotifySession so that
            // later NOTIFYs go out on a session built here.
            String to  = ppacket.header.get("To",        "to" );
            String fr  = ppacket.header.get("From",      "from" );
            String cid = ppacket.header.get( "Call-ID", "call-id" );
            NotifyHandler ntfh;
            try
            {
                ntfh = EventManager.makeNotifySession(this, (SIPclientEx)handler.client, cid, fr, to, event, null);
            }
            catch (Exception e)
            {
                // On failure the error is logged and the subscription continues without a notify
                // handler.
                Dump.out.error("", e);
                ntfh = null;
            }
            nh = ntfh;
        }
    }
    
    /**
     * 同じレコードかを判断
     */
    public boolean isSameRecord(SubscribeData recordobj)
    {
        if (false==(recordobj instanceof CallControlParkStatusSubscribeData))
        {
            return false;
        }

        // 対象番号の判断
        if (false==this.targetnumber.equals(((CallControlParkStatusSubscribeData)recordobj).targetnumber))
        {
            return false;
        }
        return super.isSameRecord(recordobj);
    }    

    
    /**
     * Content データ等をチェックしたり、読み取ったり、する
     * @return  true= 正常,  false=エラー
     */
    public boolean initialize(Content content) 
    {
        // restype is chosen only when the superclass accepted the content; on failure it keeps its
        // previous value.
        boolean rslt = super.initialize(content);
        
        if (rslt)
        {
            // 対象番号の判断
            if (targetnumber.equals(Setting.PREFIX_REC) || targetnumber.equals(Setting.PREFIX_REC_RESOURCE))
            {
            	restype=3;
            }
            else
            {
                restype=1;
            }
        }
        
        return rslt;
    }

    
    /**
     * 管理クラスを返す
     */
    public SubscribeEvenInterface getSubscribeEventInterface() 
	{
	    // Recording subscriptions go to evman; park subscriptions and an unset restype go to
	    // rscman.
	    switch(restype)
	    {
	    case 3:
	    	return FwService.evman;
	    default:
		return FwService.rscman;
	    }
	}

    
    
    /**
     * np is ignored because this subscription always has exactly one resource.
     */
    public void setUpdate(int np, boolean update) 
    {
        this.update = update;
    }

    /**
     * 制限の仮想resource名を取得する
     */
    public String getVResourceName(int np)
    {
        return vresourcename;
    }

    /**
     * 制限先の数を取得。常に1を返す。
     */
    public int resourceCount()
    {
        return 1;
    }

    
    public NotifyHandler notifyHandler() 
    {
        return nh;
    }

    /**
     * エラーの時、このSUBSCRIBEに返す response code を取得
     */
    public String getErrorResponseCode()
    {
        return "200";
    }

    /**
     * 手動でSUBSCRIBE Session を作っているか、または パケットから変換して作ったか
     */
    public boolean isManualSubscribe()
    {
    	if (phonetype == PHONETYPE_PANA)
			return false;
		return true;
    }

       
    /**
     * 終了処理
     */
    public void release()
    {
        if (nh != null)
        {
            nh.toDie();
        }
    }
    
     
    /**
     * SUBSCRIBE handler が異常終了したことを通知されるメソッド。
     */
    public void handlerClosed() 
    {
        //指定のSUBSCRIBE Session が強制終了された
    	FwService.rscman.postEvent(new EventObj(6002, this));
    }
    
     
    
    /**
     * 別のリソースブックに移動した時、リソースブック関係の情報をリセットしてから、リソースブックを指定しなおして parseContent() すべき
     */
    public void parseContent()
    {
        // Cleared first, but makeVirtualResourceName sets it true on both of its paths, so update
        // is true when this returns.
        update = false;

        makeVirtualResourceName();
    }
    
    
    /**
     * リソースブック関係の情報をリセットしてから、リソースブックを取得し直す仮想リソース名を生成する
     */
    public void makeVirtualResourceName() 
    {
        // The lookup uses the raw pbxuser; if the tenant, its room manager or the user info is
        // missing, roomman, vPbxUser and vresourcename are all cleared.
        TenantAndUser tu = FwService.getInstance().numbering.getUser(this.pbxuser);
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
            vresourcename = null;
            update = true;
            return;
        }

        vPbxUser = user;
        // The target number is translated through the user's virtual resource map into the name
        // that park and recorder queries use.
        vresourcename = ResourceMap.toResource(user, pbxuser, ui.getVirtualResourceMap(), targetnumber);
        update = true;
    }
    
    
    /**
     * 更新時の状態通知データを作って返す。
     * @return 更新がなければnull。
     */
    public Object makeUpdatesContent(boolean isUpdate)
    {
        // The isUpdate argument is ignored; true is always passed, so this call uses up the
        // pending update.
        if (phonetype == PHONETYPE_PANA)
        {
            return makeContentForPana(true);
        }
        else
        {
            return makeContentForNakayo(true);
        }
    }
    
    /**
     * 状態通知データを作って返す。
     */
    public Object makeContent()
    {
        if (phonetype == PHONETYPE_PANA)
        {
            return makeContentForPana(false);
        }
        else
        {
            return makeContentForNakayo(false);
        }
    }

    
    /**
     * Picks a shared body by phone type only; isUpdate true gives busy and false gives idle.
     */
    public Content makeContentForRecording( boolean isUpdate )
    {
        if (phonetype == PHONETYPE_PANA)
        {
            if (isUpdate)
            {
                return panaBusyContent;
            }
            return panaIdleContent;
        }
        if (isUpdate)
        {
            return nakayoBusyContent;
        }
        return nakayoIdleContent;
    }
    
    
    public Object makeContentForPana( boolean isUpdate )
    {
        if (isUpdate)
        {
            // In update mode, null means nothing changed; clearing the flag makes the next update
            // call return null until the flag is raised again.
            if (false==update)
            {
                return null;
            }
            update = false;
        }

        if (vresourcename == null)
        {
            return panaIdleContent;
        }
        
        // For a park slot the parking user decides the body: the subscriber's own user gives own
        // (2), another user gives busy (1), and nobody gives idle (0).
        if (this.restype == 1)
        {
            String talkername = null;
            
            if(roomman!=null) 
            {
                 talkername = FwService.rscman.getParkingUser( roomman, vresourcename );
            }
            
            if (talkername != null)
            {
                if (talkername.equals(vPbxUser))
                {
                    return panaOwnContent;
                }
                else
                {
                    return panaBusyContent;
                }
            }
            else
            {
                return panaIdleContent;
            }
        }
        else if (this.restype == 3)
        {
    		// For recording, the body is busy when any recorder's main talker belongs to vPbxUser;
    		// the scan runs from the end of the list and stops at the first match.
    		Lst reclist = roomman.recorder;
    		for(int j=reclist.size()-1; j>=0; j--)
    		{
    			Recorder rec = (Recorder)reclist.get(j);
    			Talker maintalker = rec.getMainTalker();
    			if(null!=maintalker && vPbxUser.equals(maintalker.getUser()))
    			{	
    				return panaBusyContent;
    			}
    		}
            return panaIdleContent;
        }
        return panaIdleContent;
    }
    
    public Object makeContentForNakayo( boolean isUpdate )
    {
        if (isUpdate)
        {
            if (false==update)
            {
                return null;
            }
            update = false;
        }

        if (vresourcename == null)
        {
            return nakayoIdleContent;
        }

        // For this dialect a parked slot is reported with the parked talker's virtual URI user,
        // not with an own/busy split.
        if (this.restype == 1)
        {
            Talker t = null;
            String announce = null;
            
            if(roomman!=null) 
            {
                 t = FwService.rscman.getParkingTalker( roomman, vresourcename );
                 if (t!= null)
                 {
                     announce = t.getVUriUser();
                 }
            }
            
            if (announce != null)
            {
                // A new Callcontrol is built for each call, because its content depends on the
                // talker; the element "state=1/" is followed by the URI user.
                Callcontrol cc = new Callcontrol();
                cc.add("state=1/");
                cc.add(announce);
                return cc;
            }
            // Reached when the slot is empty or the parked talker has no virtual URI user.
            return nakayoIdleContent;
        }
        else if (this.restype == 3)
        {
    		Lst reclist = roomman.recorder;
    		for(int j=reclist.size()-1; j>=0; j--)
    		{
    			Recorder rec = (Recorder)reclist.get(j);
    			Talker maintalker = rec.getMainTalker();
    			if(null!=maintalker && vPbxUser.equals(maintalker.getUser()))
    			{	
    				return nakayoBusyContent;
    			}
    		}
            return nakayoIdleContent;
        }
        return nakayoIdleContent;
    }
    
    
    
    
    // パナソニック
    private final static Callcontrol panaIdleContent = new Callcontrol();
    /**
     * These bodies are static and are returned as they are, so every subscription shares them and
     * a change to one would show in all of them.
     */
    private final static Callcontrol panaBusyContent = new Callcontrol();
    private final static Callcontrol panaOwnContent = new Callcontrol();
    static
    {
        // Fixed values: "0" for idle, "1" for busy and "2" for parked by the subscriber's own
        // user.
        panaIdleContent.add("0");
        panaBusyContent.add("1");
        panaOwnContent.add("2");
    }

    // Nakayo
    public final static Callcontrol nakayoIdleContent = new Callcontrol();
    public final static Callcontrol nakayoBusyContent = new Callcontrol();        // 状態＝通話中
    static
    {
        // These are public and shared; makeContentForRecording also hands them out.
        nakayoIdleContent.add("state=0");
        nakayoBusyContent.add("state=1");
    }

}
