/*
 * Places an outbound call and runs an IVR on it in its own thread. go finds the tenant's user
 * manager, takes a telephone from the provider's stock, registers this thread under its cid, fills
 * in the session info and starts the thread. run dials, reports "Connected", runs the IVR and then
 * calls release. release removes the cid entry, drops the call and returns the telephone to stock.
 * The static disconnect drops the call of a registered thread with events switched off. Status
 * strings go out as "ivr.outbound_response" commands only while needEvent is true, and fin sends
 * at most one final status.
 */
package com.galvetix.pbx.vm;

import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;

import java.util.HashMap;

public class VmIVROutboundThread extends Thread {

    /**
     * Ring timeout in milliseconds (20000) passed to the outbound call.
     */
    public static int RING_TIMEOUT = 20 * 1000;
    public IVRSessionInfo ivrinfo;
    public String ivrname;
    public SipTelephone phone;
    public String cid;
    /**
     * Set by the first fin call, so that later fin calls send nothing.
     */
    public boolean bFinSent = false;
    public boolean needEvent = false;
    /**
     * Set by disconnect when the call is dropped from outside the thread.
     */
    public boolean bDisconnected = false;

    public VmIVROutboundThread() {
        ivrinfo = new IVRSessionInfo();
    }

    /**
     * Removes the cid entry under the map lock first, so disconnect can no longer find this
     * thread. It then drops the call, logging errors at debug level, and returns the telephone to
     * stock. Setting phone to null means a second call to release does not push the same telephone
     * again.
     */
    protected void release() {
        HashMap hm = ((MediaServerUserManager) ivrinfo.um)
                .getCidOutboundThreadHashMap();
        synchronized (hm) {
            hm.remove(cid);
        }
        if (phone != null) {
            try {
                phone.dropCall();
            } catch (Exception e) {
                Dump.out.debug("", e);
            }
            VmIVRService.getInstance().getProvider().pushStock(phone);
        }
        phone = null;
    }

    /**
     * cidを指定して、cidに対応するIVRスレッドが存在する場合に切断します。
     */
    public static void disconnect(String tenant, String cid) {
        try {
            final VmIVRService service = VmIVRService.getInstance();
            final MediaServerUserManager um;
            um = (MediaServerUserManager) service.getUserManager(tenant);
            if (um == null) {
                Dump.out.error("VmIVROutboundThread.disconnect()"
                        + " unknown tenant:"
                        + tenant);
                return;
            }

            final HashMap hm = um.getCidOutboundThreadHashMap();
            final VmIVROutboundThread ivr;
            synchronized (hm) {
                // The lookup is done under the map lock, but the call is dropped after the lock is
                // released.
                ivr = (VmIVROutboundThread) hm.get(cid);
                if (ivr == null) {
                    if (Dump.DEBUG) {
                        Dump.out.debug("VmIVROutboundThread.disconnect() cid"
                                + " not found:"
                                + cid + ";tenant=" + tenant);
                    }
                    return;
                }
            }
            ivr.bDisconnected = true;
            // needEvent is cleared before the drop, so any fin or connected call the thread makes
            // afterwards publishes nothing.
            ivr.needEvent = false;
            ivr.phone.dropCall(); // needEvent が偽なので、以降のイベントは発行されない
        } catch (Exception e) {
            Dump.out.error("", e);
            return;
        }
    }

    public void go(String cid, String tenant, String dst2, String src,
            String ivrname, String parameter, boolean needevent)
            throws Exception {
        final VmIVRService ivrservice = VmIVRService.getInstance();
        // An unknown tenant throws before any telephone is taken or any entry is registered.
        this.ivrinfo.um = ivrservice.getUserManager(tenant);
        if (this.ivrinfo.um == null) {
            throw new IllegalArgumentException("UnknownTenant :" + tenant);
        }
        this.ivrinfo.userinfo = ivrinfo.um.getUserInfo(src);
        final SipTelephoneProvider pvd;
        pvd = ivrservice.getProvider();
        // If no telephone is in stock, this throws before registration, so there is nothing to
        // undo.
        phone = (SipTelephone) pvd.getStock();
        if (phone == null) {
            throw new IllegalStateException("No outbound resource: cid=" + cid
                    + ";tenant="
                    + tenant + ";dst=" + dst2);
        }
        // um.getCidOutboundThreadHashMap()にput()する。
        // removeはrelease()で行う。
        final HashMap hm = ((MediaServerUserManager) ivrinfo.um)
                .getCidOutboundThreadHashMap();
        synchronized (hm) {
            // Registers the thread before it starts, so disconnect can find it as soon as the call
            // is placed.
            hm.put(cid, this);
        }
        this.cid = cid;
        this.needEvent = needevent;
        this.ivrinfo.outThd = this;
        this.ivrinfo.displayname_other = dst2; // dst
        this.ivrinfo.sipuri_other = dst2; // dst
        this.ivrinfo.sipuri_mine = src;
        this.ivrinfo.parameter = parameter;
        this.ivrinfo.bFirstAction = true;
        this.ivrinfo.exparam = "";
        this.ivrinfo.timeStart = System.currentTimeMillis();
        this.ivrinfo.usernumber = src;
        this.ivrname = ivrname;
        this.ivrinfo.init(pvd, phone, ivrinfo.um.prop,
                ivrservice);
        try {
            // If start fails, release undoes the registration and returns the telephone. The
            // exception is not rethrown, so go returns normally.
            this.start();
        } catch (Exception e) {
            release();
        }
    }

    /**
     * 発信してIVRを実行します。終了時にリソースを解放します。
     */
    public void run() {
        try {
            final SipCallParam sendcall = new SipCallParam(this.ivrinfo.sipuri_other,
                    RING_TIMEOUT);
            sendcall.setMyAddress(this.ivrinfo.sipuri_mine);
            sendcall.setExHeader("X-PBX-Param", "pin");

            final PersonalIvr ivr;
            // Only the "pin" IVR is supported. Any other name reports a failure and returns, and
            // finally still calls release.
            if ("pin".equals(this.ivrname)) {
                ivr = new PinIvr();
            } else {
                fin("Failed:Unknown_IVR_name:" + ivrname);
                return;
            }

            ivr.init(this.ivrinfo, this.phone.getProvider(),
                    this.phone,
                    this.ivrinfo.um.prop,
                    VmIVRService.getInstance());

            // A non-zero result reports "Failed:" followed by the terminate code and the Q.850
            // code, for example "Failed:<terminate>:<q850>".
            final int code = this.phone.call(sendcall);
            if (code != 0) {
                fin("Failed:" + this.phone.getTerminateCode() +
                        ":" + phone.getQ850Code());
                return;
            }

            connected();
            // The IVR's return code is ignored, and release always runs afterwards.
            ivr.execute();
        } catch (Throwable e) {
            // SystemLog までの例外出力は行わない
            // SystemLog は、fin()に文字列で統一する。
            fin("Error:Unknown");
            Dump.out.error("", e);
        } finally {
            try {
                // Errors from release are swallowed so that the thread can end.
                release();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 自動コールバックのステータスを管理するAPIレスポンス文字列を出力します。
     */
    public void connected() {
        event("Connected");
    }

    /**
     * Only the first final status is published. Later calls, for example after "Error:Unknown",
     * return at once.
     */
    public void fin(String code) {
        if (bFinSent)
            return; // すぐにreturnする
        bFinSent = true;
        event(code);
    }

    /**
     * 自動コールバックのステータスを管理するAPIイベント文字列イベントを発行します。<br>
     * needEventが偽の場合は発行しません。<br>
     */
    public void event(String code) {
        if (!this.needEvent) {
            return; // すぐにreturnする
        }
        // Builds "tenant ivrname cid code", for example "t1 pin c42 Connected". The extra 3 in the
        // capacity covers the three separating spaces.
        final StringBuilder bf = new StringBuilder(code.length() + ivrinfo.um.tenant.length() + ivrname.length() +
                cid.length() + 3);
        bf.append(ivrinfo.um.tenant).append(' ')
                .append(ivrname).append(' ').append(cid).append(' ').append(
                code);
        ((MediaServerUserManager) ivrinfo.um).sendCommand(
                "ivr.outbound_response", bf.toString(), null);
    }
}
