/*
 * Gives a monitoring console a remote-procedure channel to the PBX over one of two transports
 * chosen at construction. In SIP mode it subscribes to the x-monitor-status-board event as x-cti
 * and sends calls through an Rpc bound to that subscription. In socket mode it opens an
 * asynchronous TCP connection whose inner connection class parses framed packets and forwards
 * status to the listener. callRemoteProc dispatches by mode. The current subscription record and
 * the current socket connection are each replaced under a lock, while readers take a single
 * snapshot, so subscribeRpc or connectPALSocket must succeed before calls can work.
 */
package com.galvetix.pbxconsole.control;

import com.galvetix.lite.Lst;
import com.galvetix.net.content.application.X_monitor_status_board;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxconsole.RemoteProcInterface;
import com.galvetix.pbxconsole.control.handler.SubscribeHandler;
import com.galvetix.pbxconsole.rpc.Rpc;
import com.galvetix.pbxconsole.rpc.RpcException;
import com.galvetix.pbxconsole.socket.PALSocketConnection;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventThreadManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * CTIBean モニタリング用の機能を提供する
 */
public class CTIBean extends OperatorBean {

    /**
     * Optional; every use is null-checked, so a failed socket connect is logged only after
     * setLogger has been called.
     */
    public Logger logger=null;

    /** コントローラーに対する、Rpcオペレータ。 */
    public final OperatorBeanRpc rpc;

    /* SubscribeRecord used for RPC. */
    SubscribeRecord rpcRecord=null;

    /** Socket通信の場合に使うポート(サーバー側の) */
    public int portSocket=5051;
    /**
     * Sent as the last field of the greeting packet on each new socket connection.
     */
    public int priority=1;
    
    /**
     * Fixed at construction; selects the SIP or socket path in initialize and callRemoteProc.
     */
    private final short mode;
    
    public static short MODE_SIP    =0;
    public static short MODE_SOCKET =1;

    /**
     * コンストラクタ
     */
    public CTIBean(short mode) {
        this.mode=mode;
        // Only MODE_SIP creates the Rpc; socket mode leaves rpc null, so the SIP methods that lock
        // on rpc belong to SIP mode only; any other mode value is rejected.
        if (mode==MODE_SIP)
            rpc=new OperatorBeanRpc() ;
        else if (mode==MODE_SOCKET){
            rpc = null;
        }else {
            throw new IllegalArgumentException("Unknown mode="+mode);
        }
    }

    public String initialize (){
        // Socket mode marks the bean initialized without running the base initialization; the
        // connection itself is made later by connectPALSocket.
        if (mode==MODE_SOCKET){
            bInit=true;
            return "Success";
        } else {
            return super.initialize();
        }
    }

    public void setPbxSocketPort(int port){
        this.portSocket=port;
    }

    public String subscribeAll(int expires) {
        return "Success";
    }

    public String subscribeRpc(int expires) {
        try {
            // On success the record is published and rpc becomes the handler's phone-action
            // listener, so replies reach the Rpc; a null record returns an error and leaves the
            // field as it was.
            SubscribeRecord record= controllerSubscribe(expires);
            if (record==null)
                return "Error:subscribeRpc(); Could not create SubscribeRecord.";
            synchronized(rpc) {
                rpcRecord=record;
            }
            ((SubscribeHandler)record.hRequester).setPhoneActionEventListener(rpc);
            return "Success";
        } catch (Exception ee) {
            // An exception clears any earlier record too, so rpcEnabled reports false afterwards.
            synchronized (rpc) {
                rpcRecord=null;
            }
            return "Error:subscribeRpc(); Caught Exception:"+Util.getStackString(ee);
        }
    }

    protected boolean rpcEnabled() {
        // Usable only when the subscription is established and its state is not terminated; a
        // record that is still waiting counts as usable.
        SubscribeRecord rpcRecord=this.rpcRecord;
        return rpcRecord!=null && rpcRecord.bEstablished
        && false==("terminated".equals(rpcRecord.substate)); // waiting here is OK.
    }

    protected boolean subscAllEnabled() { return true; }

    /**
	 * 生きている Subscribeがあるか
     */
	public boolean allEnabled() { return rpcEnabled(); }

    /**
     * 現在のレコードかどうか確認する
     */
    public boolean isActiveRecord(HandlerPlugin plugin, int srid) {
        // True only when a current record exists and its id equals srid.
        SubscribeRecord rpcRecord=this.rpcRecord;
        if (rpcRecord==null) return false;
        return rpcRecord.srid==srid;
    }

    /**
     * callRemoteProc()
     */
    public String callRemoteProc(String command, String body, long timeout) throws RpcException {
        // Any mode other than MODE_SIP goes to the socket path; the constructor accepts no third
        // value.
        if (mode==MODE_SIP)
            return callRemoteProcSIP(command, body, timeout);
        else
            return callRemoteProcSocket(command, body, timeout);
    }

    /**
     * callRemoteProcSIP()
     */
    public String callRemoteProcSIP(String command, String body, long timeout) throws RpcException {
        SubscribeRecord rpcRecord=this.rpcRecord;
        if (rpcRecord==null) {
            throw new RpcException(false,"Error: rpc Server not found.");
        }
        try {
            // The subscription's handler carries the request; timeout is passed straight to
            // Rpc.invoke.
            return rpc.invoke((SubscribeHandler)rpcRecord.hRequester, command, body, timeout);
        } catch (RpcException ee) {
            // A local failure, or a remote reply of HANDLER_NOT_AVAILABLE, means the subscription
            // is dead: its handler is told to die and the record is dropped, while other remote
            // errors leave it in place. In every case the exception is rethrown.
            if (ee.isRemoteError()==false||"HANDLER_NOT_AVAILABLE".equals(ee.getMessage())) { // Rpcが「もう無理」と言い切っている場合もゴミとみなす。
                ((SubscribeHandler)rpcRecord.hRequester).toDie();
                synchronized (rpc) {
                    // Comparing against the snapshot keeps a newer record, installed by a
                    // concurrent subscribeRpc, from being cleared; the listener hears ERROR_RPC
                    // only when this record was still the current one.
                    if (rpcRecord==this.rpcRecord) { // 変わってないことを確認
                        this.rpcRecord=null;
                        if (plistener!=null) {
                            plistener.eventError("ERROR_RPC");
                        }

                    }
                }
            }
            throw ee;
        }

    }

    /**
     * controllerSubscribe()
     */
    public SubscribeRecord controllerSubscribe(int expires) throws Exception {
        String event="x-monitor-status-board";
        X_monitor_status_board cont=new X_monitor_status_board();
        String mode="x-cti";
        cont.add(mode);
        SubscribeHandler hh=new SubscribeHandler(40);
        String tenant = getTenant();
        // The target user is x-cti; a tenant other than the single-tenant marker is prefixed as
        // tenant*x-cti. For example, tenant abc, host pbx and port 5060 give
        // sip:abc*x-cti@pbx:5060.
        String address;
        if (UserManager.SINGLE_TENANT.equals(tenant)) {
        	address="sip:x-cti@"+getPbxAddress()+':'+getPbxPort();
        } else {
        	address="sip:"+tenant+"*x-cti@"+getPbxAddress()+':'+getPbxPort();
        }
        hh.openstart(sipClient, address);

        // expires is in seconds and is converted to milliseconds, so 60 becomes 60000; a positive
        // subscription id is looked up in SubscribeTable, and zero or a negative id yields null.
        int srid=hh.doSubscription(event, null, expires*1000, cont, true);
        if (srid>0)
            return SubscribeTable.get(srid);
        return null;
    }
    /**
     * unsubscribeRpc()
     */
    public void unsubscribeRpc() {
        // The field is cleared first under the rpc lock so that no caller picks the record up
        // while it is torn down; a record without a handler is then simply dropped.
        SubscribeRecord rpcRecord=this.rpcRecord;
        if (rpcRecord==null) return;
        synchronized(rpc) {
            this.rpcRecord=null;
        }
        SubscribeHandler hRequester=(SubscribeHandler)rpcRecord.hRequester;
        if (hRequester==null) return;
        // unregister.
        X_monitor_status_board cont=new X_monitor_status_board();
        String mode="x-cti";
        cont.add(mode);
        // Unsubscribes with the same x-cti status-board content used to subscribe, then removes
        // the record from the handler.
        hRequester.doUnSubscription(rpcRecord, cont);
        hRequester.removeSubscribe(rpcRecord);
    }

    @Override
    public void close (){
        // The socket connection is shut before the base bean closes.
        disconnectPALSocket();
        super.close();
    }

    public void connectPALSocket() throws Exception {
        // Connects to the PBX address on portSocket and blocks until the connect completes; on
        // failure the channel is closed and the exception rethrown, leaving any existing
        // connection untouched.
        int port=portSocket;
        String address=getPbxAddress();
        InetSocketAddress inetA=new InetSocketAddress(address, port);
        AsynchronousSocketChannel ch = AsynchronousSocketChannel.open();
        try {
            ch.connect(inetA).get();
        } catch (Exception e){
            if (logger!=null)logger.error("", e);
            try { ch.close(); } catch (IOException ce) { }
            throw e;
        }
        // Under the bean lock, the old connection is closed before the new one is installed and
        // starts reading; disconnectPALSocket takes the same lock.
        synchronized (this) {
            disconnectPALSocket();
            this.psc =new CTIBeanPALSocketConnection(this, etm, ch);
            psc.startReading();
        }
    }

    public void disconnectPALSocket () {
        synchronized (this) {
            if (psc!=null)psc.close();
            psc=null;
        }
    }

    public String callRemoteProcSocket(String command, String body, long timeout) throws RpcException {
        // Reads psc once so that a concurrent reconnect cannot swap it mid-call; with no
        // connection the call fails as server not found.
        CTIBeanPALSocketConnection cur=psc;
        if (cur!=null){
            try {
                return cur.invoke(command, body, timeout);
            } catch (RpcException ee) {
                throw ee;
            }
        }
        throw new RpcException(false,"Error: rpc Server not found.");
    }

    /**
     * Current socket connection, replaced and cleared under the bean lock.
     */
    public CTIBeanPALSocketConnection psc=null;

    /**
     * Local procedures by name, exposed to the socket connection through getRemoteProcMap; writes
     * lock on the map itself.
     */
    protected HashMap<String,RemoteProcInterface> hmMyProc=new HashMap();

    public void setRemoteProc(String name, RemoteProcInterface p){
        synchronized(hmMyProc){
            hmMyProc.put(name, p);
        }
    }

    public void setLogger(Logger logger){
        this.logger=logger;
    }
    
    /**
     * One socket session to the PBX: the constructor sends the greeting, and recvPacket dispatches
     * each received packet by its first byte. When the listener supports PALEventListener2, a
     * dedicated thread delivers status and disconnect events in order.
     */
    class CTIBeanPALSocketConnection  extends PALSocketConnection {
        private final CTIBean bean;
        /**
         * Reason for the latest close; delivered as the disconnect event.
         */
        private String connectionError="";

        private EventThread evt=null;
        /**
         * Queue shared with EventThread, guarded by its own monitor together with terminated.
         */
        private Lst events = new Lst(6);
        private boolean terminated =false;

        public CTIBeanPALSocketConnection(CTIBean bean,
                                       EventThreadManager etm,
                                       AsynchronousSocketChannel sc) throws IOException{
            super(etm, sc);
            this.bean=bean;
            // The event thread exists only for a PALEventListener2 listener; otherwise status
            // packets are dropped and no disconnect event is posted.
            if (bean.plistener instanceof PALEventListener.PALEventListener2) {
                evt = new EventThread();
                evt.start();
            }

            // Greeting sent on every new connection: I, the tenant, a separator, and the bean's
            // priority as text.
            send(new Object[]{new byte[]{'I',' '},
                              CTIBean.this.tenant,
                              SPACE,
                              String.valueOf(CTIBean.this.priority)});
        }

        protected boolean recvPacket(byte[] packet, int size) throws UnsupportedEncodingException, IOException{
            int pos;
            int pos2;
            // Fields start at index 2, after the type byte and one separator, and are separated by
            // spaces; any parse failure records the packet in connectionError, closes the
            // connection and returns false.
            switch (packet[0]) {
                case 'E':
                    pos=Util.getArrayIndexOf(packet,(byte)' ',2,size);
                    if (pos<=0) {
                        connectionError ="Parse Error: "+new String(packet,0,size,CHARSET);
                        close();
                        return false;
                    }
                    String errorCode0=new String(packet,2,pos-3,CHARSET);
                    // For E, the text after the second field becomes connectionError and the
                    // connection closes.
                    connectionError =decodeString(new String(packet,pos+1,size-(pos+1)));
                    close();
                    return false;

                case 'M':
                    byte b=' ';
                    pos=Util.getArrayIndexOf(packet,b,2,size);
                    if (pos<=0) {
                        connectionError ="Parse Error: "+new String(packet,0,size,CHARSET);
                        close();
                        return false;
                    }
                    // M carries a command, an error code and a message; the message is the whole
                    // remainder, so it may contain spaces. For example, "M dial 0 ok now" gives
                    // command dial, code 0 and message "ok now" before decoding.
                    String command=new String(packet,2,pos-2,CHARSET);
                    pos2=Util.getArrayIndexOf(packet,b,pos+1,size);
                    if (pos2<=0) {
                        connectionError ="Parse Error: "+new String(packet,0,size,CHARSET);
                        close();
                        return false;
                    }
                    String errorCode=new String(packet,pos+1,pos2-(pos+1));
                    String errorMessage=new String(packet,pos2+1,size-(pos2+1));
                    recvFunc(command, errorCode, decodeString(errorMessage));
                    return true;
                    
                case 'W':
                    // W carries a command and an error text; S below carries a command and a
                    // return value, and both use the remainder for the second part.
                    pos=Util.getArrayIndexOf(packet,b=' ',2,size);
                    if (pos<=0) {
                        connectionError ="Parse Error: "+new String(packet,0,size,CHARSET);
                        close();
                        return false;
                    }
                    String command2=new String(packet,2,pos-2,CHARSET);
                    String errmsg=new String(packet,pos+1,size-(pos+1));
                    recvError(command2, decodeString(errmsg));
                    return true;

                case 'S':
                    pos=Util.getArrayIndexOf(packet,b=' ',2,size);
                    if (pos<=0) {
                        connectionError ="Parse Error: "+new String(packet,0,size,CHARSET);
                        close();
                        return false;
                    }
                    String command3=new String(packet,2,pos-2,CHARSET);
                    String R=new String(packet,pos+1,size-(pos+1));
                    recvReturn(command3, decodeString(R));
                    return true;

                case 'i':
                    // i is a status packet with its status character at index 2: 0 and 1 keep the
                    // connection, - means another connection took over, and anything else closes
                    // the connection as unknown.
                    if (size<3) {
                        connectionError ="Parse Error: "+new String(packet,0,size,CHARSET);
                        close();
                        return false;
                    }
                    char status = (char)packet[2];
                    // The PALEventListener2 listener hears every status, including those that then
                    // close the connection.
                    if (bean.plistener instanceof PALEventListener.PALEventListener2)((PALEventListener.PALEventListener2)bean.plistener).eventConnectionStatusChanged(status);
                    if (status=='0'||status=='1'){
                        return true;
                    } else if (status=='-') {
                        connectionError ="Status Relpaced by another connection."+new String(packet,0,size,CHARSET);
                        close();
                        return false;
                    } else {
                        connectionError ="Status Error: Unknown Status."+new String(packet,0,size,CHARSET);
                        close();
                        return false;
                    }
                default:
                    // Any other type is split into fields the same way separate does and queued
                    // for the event thread; it is ignored for listeners without PALEventListener2.
                    if (bean.plistener instanceof PALEventListener.PALEventListener2){
                        int p1=0;
                        int p2=0;
                        String[] sp = new String[Util.count(packet, p1, size, (byte) ' ')+1];

                        sp[p2++]=String.valueOf((char)packet[p1]);
                        p1+=2;
                        while(true){
                            int pos3=Util.getArrayIndexOf(packet, (byte)' ', p1, size);
                            if (pos3<0){
                                if (size>p1){
                                    sp[p2]=decodeString(new String(packet,p1,size-p1,CHARSET));
                                } else {
                                    sp[p2]="";
                                }
                                break;
                            }
                            sp[p2]=decodeString(new String(packet,p1,pos3-p1,CHARSET));
                            p2++;
                            p1=pos3+1;
                        }
                        if (evt!=null)postEvent(sp);
                    }
            }
            return true;
        }

        protected HashMap<String,RemoteProcInterface> getRemoteProcMap(){
            return bean.hmMyProc;
        }
        
        @Override
        public void closeImpl() throws Exception{
            // After the base close, the stored reason is queued before termination is flagged, so
            // the event thread still delivers it; that thread checks terminated only when the
            // queue is empty.
            super.closeImpl();
            if (evt!=null) postEvent(connectionError);
            terminateThread();
        }

        private void postEvent(Object param) {
            synchronized(events){
                events.add(param);
                // Wakes the event thread if it is blocked in wait.
                events.notify();
            }
        }

        private void terminateThread() {
            synchronized(events){
                terminated=true;
                events.notify();
            }
        }
        
        class EventThread extends Thread {
            @Override
            public void run () {
                // Blocks while the queue is empty and returns only once terminated is set and
                // nothing is left. Events are removed one at a time under the lock and delivered
                // outside it, so a slow listener never holds up postEvent.
                while (true) {
                    try {
                        synchronized(events) {
                            while (events.size()==0) {
                                if (terminated)return;
                                events.wait();
                            }
                        }

                        while (true) {
                            Object event=null;
                            synchronized(events) {
                                if (events.size()>0)event=events.removeFirst();
                                else break;
                            }
                            // A String[] is a status packet and becomes eventStatus; a String is
                            // the close reason and becomes eventDisconnected.
                            if (event instanceof String[]){
                                ((PALEventListener.PALEventListener2)bean.plistener).eventStatus((String[])event);
                            } else if (event instanceof String) {
                                ((PALEventListener.PALEventListener2)bean.plistener).eventDisconnected((String)event);
                            }                                    
                        }
                    } catch (Throwable t){
                        // A Throwable from a listener is logged and the loop goes on, so one
                        // failing event does not stop delivery of later ones.
                        Dump.out.error("", t);
                    }
                }
            }
        }
    }  


    /**
     * Rpc bound to this bean's current subscription, using the base bean's event thread manager.
     */
    class OperatorBeanRpc extends Rpc {

        public OperatorBeanRpc() {
            super(OperatorBean.etm);
        }

        @Override
        public  boolean isHandlerAvailable(com.galvetix.pbx.fw.stack.SubscribeHandler hRequester) {
            SubscribeRecord rpcRecord=CTIBean.this.rpcRecord;
            // A handler counts as available only while it belongs to the current record, so a
            // replaced or dropped subscription is refused.
            if (rpcRecord==null) return false;
            return (SubscribeHandler)rpcRecord.hRequester==hRequester;
        }

        @Override
        public  String eventRpc(String command, String body) throws Exception {
            // Incoming requests are answered by the PAL listener; without one, the request fails.
            if (plistener!=null) {
                return plistener.eventRpc(command, body);
            }
            throw new Exception("Error: PAL Event Listener not found.");
        }
    }

    /**
     * Splits a packet into its type character followed by its space-separated fields, each passed
     * through decodeString; the byte after the type is skipped as a separator. The array gets one
     * slot per space plus one: "F a-a a aa a" has four spaces, giving five slots that hold F, a-a,
     * a, aa and a before decoding. A trailing space yields an empty last field, so "F a " gives F,
     * a and an empty string.
     */
    public static String[] separate(byte [] packet,int size) throws Exception{
        int p=0;
        int p2=0;
        String[] sp = new String[Util.count(packet, p, size, (byte) ' ')+1];

        // M
        sp[p2++]=String.valueOf((char)packet[p]);
        
        p+=2;
        while(true){
            int pos=Util.getArrayIndexOf(packet, (byte)' ', p, size);
            if (pos<0){
                if (size>p){
                    sp[p2]=PALSocketConnection.decodeString(new String(packet,p,size-p,PALSocketConnection.CHARSET));
                } else {
                    sp[p2]="";
                }
                break;
            }
            sp[p2]=PALSocketConnection.decodeString(new String(packet,p,pos-p,PALSocketConnection.CHARSET));
            p2++;
            p=pos+1;
        }
        return sp;
    }

    /**
     * Manual test: connects in socket mode to a local PBX socket, keeps the process alive for 95
     * seconds so that events can arrive, then exits.
     */
    public static void main2(String [] args) throws Exception{
        com.galvetix.util.Dump.initializeForConsole(true);
        CTIBean b=new CTIBean(MODE_SOCKET);
        b.initialize();

        String tenant="abcd";
        b.tenant=tenant;
        b.setPbxAddress("127.0.0.1");
        b.setPbxWebService("http://localhost:8080/pbx/services/UserImpl");
        b.setPbxSocketPort(15059);

        b.connectPALSocket();

        Thread.sleep(95*1000);

        System.out.println("fin.");
        System.exit(0);
    }

    /**
     * separate() の動作確認
     */
    public static void main(String [] args) throws Exception{
        // Prints the fields separate produces for a sample packet, joined with commas.
        String src="F a-a a aa a";
        byte [] packet=src.getBytes("UTF8");
        int size=packet.length;            

        String[] sp=separate(packet, size);
        System.out.println(StringUtil.join(sp, ","));

        System.out.println("fin.");
        System.exit(0);
    }
}
