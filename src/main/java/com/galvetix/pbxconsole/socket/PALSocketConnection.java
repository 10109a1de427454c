/*
 * Frames RPC messages over an asynchronous TCP channel, where each packet is four decimal length
 * digits followed by that many bytes. Reading is a two-state loop in completed: it fills buf with
 * the 4-byte header, then with the body, and hands each body to the subclass's recvPacket. Sending
 * builds one framed buffer and allows only one outstanding write per connection through the
 * sending flag, which the shared WriteCompletionHandler clears and notifies. Incoming calls are
 * dispatched by name through the subclass's remote-proc map. close shuts the channel once, after
 * waiting for a pending write.
 */
package com.galvetix.pbxconsole.socket;

import com.galvetix.pbxconsole.RemoteProcInterface;
import com.galvetix.util.event.EventThreadManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.util.HashMap;

public abstract class PALSocketConnection extends com.galvetix.pbxconsole.socket.SocketRpc
	implements CompletionHandler<Integer, Void> {

	/**
	 * Caps both the body length accepted from a header and the outgoing message size; it also
	 * sizes buf and bBuf when each connection is built, so later changes affect only new
	 * connections.
	 */
	public static int PALSOCKET_MAX_PACKET = 2000;
	public static boolean PALSOCKET_KEEPALIVE = true;
	public static boolean PALSOCKET_NODELAY = true;
	
	public static boolean DEBUG = true;

	public static String CHARSET = "UTF8";
	protected final AsynchronousSocketChannel ch; 
	protected final String remoteip;
	
	/**
	 * True while buf collects the 4-byte length header, false while it collects the body of the
	 * announced length.
	 */
	protected boolean readHeader = true;
	/**
	 * Reused for every read; its limit marks how many bytes the current header or body needs.
	 */
	protected ByteBuffer buf;
	/**
	 * Destination into which each completed header or body is copied before parsing or recvPacket.
	 */
	protected final byte bBuf[];
	
	
	/**
	 * Message prefixes for a return value, an error return and a call, as built by SocketRpc's
	 * send helpers.
	 */
	public final static byte[] ACT_RPC_RETURN_SPACE = "S ".getBytes();
	public final static byte[] ACT_RPC_RETURN_NG_SPACE = "W ".getBytes();
	public final static byte[] SPACE = " ".getBytes();
	public final static byte[] ACT_RPC_SPACE = "M ".getBytes();

	/**
	 * Set while a write is pending and cleared by WriteCompletionHandler; guarded by this object's
	 * monitor.
	 */
	private boolean sending = false;
	/**
	 * Makes close run at most once and stops senders from waiting on a connection that is closing.
	 */
	private boolean closed = false;
	public static int SEND_TIMEOUT = 10000;

	public static Exception EXCEPTION_INACTIVE = new Exception("Connection is inactive");
	public static Exception EXCEPTION_NOT_ATTACHED = new Exception("Connection is not attached.");

	public PALSocketConnection(EventThreadManager etm, AsynchronousSocketChannel ch) throws IOException{
		super(etm);
		this.ch = ch;
		this.remoteip = ch.getRemoteAddress().toString();
		bBuf = new byte[PALSOCKET_MAX_PACKET];
		buf = ByteBuffer.allocate(PALSOCKET_MAX_PACKET);
		// Starts in header mode, so the first read collects only the 4 length digits.
		buf.limit(4);
	}
	
	public void startReading(){
		try {
			ch.setOption(StandardSocketOptions.SO_KEEPALIVE, PALSOCKET_KEEPALIVE);
		}catch(Exception ex){
			Dump.out.error("", ex);
		}
		try {
			ch.setOption(StandardSocketOptions.TCP_NODELAY, PALSOCKET_NODELAY);
		}catch(Exception ex){
			Dump.out.error("", ex);
		}
		// Issues the first read; every later read is issued from completed, so at most one read is
		// pending at a time.
		ch.read(buf, null, this);
	}

	@Override
	public void completed(Integer result, Void attachment) {
		
		try {
			if(DEBUG)Dump.out.debug("PALSocketConnection.completed() result=" + result);
			
			int len = result.intValue();
			// A negative count means the peer closed its end of the stream.
			if(len<0){
				close();
				return;
			}

			// A read may return fewer bytes than the limit, so reading continues until the buffer
			// is full; the data then runs from position 0 to the limit.
			if(buf.hasRemaining()){
				if(ch.isOpen())ch.read(buf, null, this);
				return;
			}
			// The buffer is full here, so its limit equals the header or body length.
			len = buf.limit();
			buf.position(0);

			buf.get(bBuf, 0, len);
			

			if(DEBUG)Dump.out.debug("PALSocketConnection.completed() data=" +new String(bBuf, 0, len, CHARSET));
			
			if(readHeader){
				// For a header "0057" this gives 57, and the body read then uses limit 57.
				len = parseLength(bBuf, len);
				// Clamping keeps the body read within the capacity of buf and bBuf.
				if(len>PALSOCKET_MAX_PACKET){
					Dump.out.error("Receive large packet:" + len);
					len = PALSOCKET_MAX_PACKET;
				}
				// A zero length, which also results when the header starts with a non-digit,
				// closes the connection.
				if(len==0){
					Dump.out.error("Receive packet size is zero.");
					close();
					return;
				}
	
				readHeader = false;
				
				buf.position(0);
				if(ch.isOpen()){
					buf.limit(len);
					ch.read(buf, null, this);
				}
			}else{
				// When recvPacket returns false, no further read is issued from here.
				if(recvPacket(bBuf, len)){
					buf.position(0);
					buf.limit(4);
					
					readHeader = true;
					if(ch.isOpen())ch.read(buf, null, this);
				}
			}
			
		} catch (Exception  e) {
			// Any failure while handling a header or body, including one thrown by recvPacket,
			// closes the connection.
			Dump.out.error("", e);
			close();
		}

	}
	
	@Override
	public void failed(Throwable exc, Void attachment) {
		// Read failures after close, such as those caused by closing the channel under a pending
		// read, are not logged.
		if(closed)return;
		
		Dump.out.error("PALSocketConnection read failed", exc);
		close();
	}

	
	/**
	 * Reads decimal digits from the start of buf and stops at the first non-digit or after len
	 * bytes; "12 x" gives 12, and an empty or non-digit start gives 0.
	 */
	public static int parseLength(byte[] buf, int len){
		int ret = 0;;
		for(int i=0; i<len; i++){
			char c = (char)buf[i];
			if(c <'0' || c >'9')return ret;
			
			ret = ret * 10 + (c - '0');
		}
		return ret;
	}

    
    /**
     * 
     * @param data   byte[] or String
     */
    public void send(Object[] data){
        // Each element must be a String or a byte[]; Strings are encoded with CHARSET and written
        // back into data, so the caller's array ends up holding only byte arrays. Any other type
        // fails the cast and is logged like other errors.
        try {
            // Writes
            // First 4 bytes are the decimal length 0000..9999, then message (total length is length+4)
            int msgLen =0;
            int i;
            for (i = 0; i < data.length; i++) {
                byte[] ba;
                if (data[i] instanceof String) {
                    ba = ((String) data[i]).getBytes(CHARSET);
                    // to avoid the string encoding again in loop
                    data[i] = ba;
                }
                else {
                    ba = (byte[]) data[i];
                }
                msgLen += ba.length;
            }
            // An oversized message is logged and dropped; nothing is thrown to the caller.
            if(msgLen>PALSOCKET_MAX_PACKET){
                Dump.out.error("PALSocketConnection.send(). packet size too large."+msgLen+":remoteip="+remoteip);
                return;
            }
            ByteBuffer buf = ByteBuffer.allocate(4 + msgLen);
            
            // Writes msgLen as four ASCII digits, most significant first: 57 gives 0, 0, 5, 7, so
            // "0057", and 1234 gives "1234".
            int len = msgLen;
            int a = len / 1000;
            buf.put((byte)('0'+a));
            
            len -= a * 1000;
            a = len / 100;
            buf.put((byte)('0'+a));
            
            len -= a * 100;
            a = len / 10;
            buf.put((byte)('0'+a));
            
            len -= a * 10;
            a = len;
            buf.put((byte)('0'+a));

            for (i = 0; i < data.length; i++) {
                byte[] ba = (byte[]) data[i];
                buf.put(ba);
    
                if (DEBUG) {
                    Dump.out.debug(new String(ba, CHARSET));
                }
            }
            if (DEBUG) {
                Dump.out.debug("PALSocketConnection.send(). size=" + new String(buf.array(), CHARSET));
            }
            // Flip sets the limit to the bytes written and rewinds to 0, so the write sends the
            // whole frame.
            buf.flip();

            // Only one write may be pending on an asynchronous channel. A second send waits until
            // the write handler clears the flag, or the connection is closed.
            synchronized (this) {
                while(sending && !closed)wait(SEND_TIMEOUT);
                sending = true;
                // The connection is the attachment, so the shared handler knows which connection's
                // flag to clear.
                ch.write(buf, this, getWriteCompletionHandler());
            }
        }catch(Exception ex){
            Dump.out.error("PALSocketConnection.send()", ex);
        }
    }

	/**
	 * Uses the same framing as send(Object[]) for a single string; the size cap applies to its
	 * encoded bytes, not its character count.
	 */
	public void send(String sendStr){
		try {
			byte[] bytesData = sendStr.getBytes(CHARSET);
			// Writes
			// total length of byte array is message length plus 4 bytes (length)
			final int msgLen = bytesData.length;
			if(msgLen>PALSOCKET_MAX_PACKET){
				Dump.out.error("PALSocketConnection.send(). packet size too large."+msgLen+":remoteip="+remoteip);
				return;
			}
			ByteBuffer buf = ByteBuffer.allocate(4 + msgLen);

			int len = msgLen;
			int a = len / 1000;
			buf.put((byte)('0'+a));
			
			len -= a * 1000;
			a = len / 100;
			buf.put((byte)('0'+a));
			
			len -= a * 100;
			a = len / 10;
			buf.put((byte)('0'+a));
			
			len -= a * 10;
			a = len;
			buf.put((byte)('0'+a));
			
			buf.put(bytesData);
			
			if(DEBUG) Dump.out.debug("PALSocketConnection.send(). " + sendStr);
			buf.flip();

			// Waits in SEND_TIMEOUT steps until no write is pending or the connection is closed,
			// then claims the slot before writing.
			synchronized(this){
				while(sending && !closed)wait(SEND_TIMEOUT);
				sending = true;
				ch.write(buf, this, getWriteCompletionHandler());
			}
		}catch(Exception ex){
			Dump.out.error("PALSocketConnection.send()", ex);
		}
	}
	

	// returning true makes the reader go back to the 4-byte length header
	protected abstract boolean recvPacket(byte[] buf, int dataLength) throws UnsupportedEncodingException, IOException;

	protected abstract HashMap<String, RemoteProcInterface> getRemoteProcMap();

	 
		
	/*
	 *  Section Interface : Rpc Operation
	 */
	
	@Override
	public String eventRpc(String funcName, String arg)  throws Exception {
		// The subclass supplies the name-to-proc map; the lookup synchronizes on the map object
		// itself.
		HashMap<String, RemoteProcInterface> pmap = getRemoteProcMap();
		if(pmap==null)throw new Exception("Error. No remote proc found." + funcName + " " + arg);

		RemoteProcInterface proc=null;
		synchronized(pmap){
			proc = pmap.get(funcName);
		}
		if(proc==null)throw new Exception("Error. No remote proc found." + funcName + " " + arg);
		
		if(Dump.DEBUG)Dump.out.debug("event rpc#"+funcName + "#" + arg);
		
		// The proc's return value becomes the RPC result, and its exceptions propagate to the
		// caller, which for incoming calls is SocketRpcThread.
		return proc.proc(arg);
	}

	public void close(){
		try{
			synchronized(this){
				if(closed){
					return;
				}
				// The flag is set under the lock, so among concurrent callers only the first goes
				// on to closeImpl.
				closed = true;
			}
			
			// Errors from closing are swallowed, so close never throws.
			closeImpl();
		
		}catch(Throwable ex){
		}
		if(DEBUG)Dump.out.debug("PALSocketConnection.close().  remoteip=" + remoteip);
	}

	public void closeImpl() throws Exception{ 
		synchronized(this){
			// Waits for any pending write to finish, up to SEND_TIMEOUT ms, before closing the
			// channel. Later sends see closed and do not wait.
			if(sending)wait(SEND_TIMEOUT);
			sending = true;
		}
		ch.close();
	}
	
	/**
	 * Escapes % before spaces so the %20 added for a space is not escaped again: "a b%" becomes
	 * "a%20b%25". An empty string becomes "%" so the field is never empty.
	 */
	public static String encodeString(String str){
		if(str.length()==0)return "%";
		str = com.galvetix.util.StringUtil.replace(str, "%", "%25");
		str = com.galvetix.util.StringUtil.replace(str, " ", "%20");
		return str;
	}
	
	public static String decodeString(String str){
		// A lone "%" or "~" stands for an empty string. Replacing %20 before %25 undoes
		// encodeString: "%2520" holds no %20, so it becomes "%20" as sent.
		if(str.length()==1 && (str.charAt(0) =='%' || str.charAt(0)=='~'))return "";
		str = com.galvetix.util.StringUtil.replace(str, "%20", " ");
		str = com.galvetix.util.StringUtil.replace(str, "%25", "%");
		return str;
	}

	/**
	 * One handler is shared by all connections; per-connection state arrives through the
	 * attachment.
	 */
	public static WriteCompletionHandler WCH = null;
	
	public WriteCompletionHandler getWriteCompletionHandler(){
		// Created lazily under the class lock, so concurrent first calls get the same instance.
		synchronized(WriteCompletionHandler.class){
			if(WCH==null){
				WCH = new WriteCompletionHandler();
			}
			return WCH;
		}
	}
	
	static class WriteCompletionHandler implements CompletionHandler<Integer, PALSocketConnection>{

		@Override
		public void completed(Integer result, PALSocketConnection att) {
			if(DEBUG)Dump.out.debug("WriteCompletionHandler.completed. result=" + result + ";remoteip="+att.remoteip);
			
			// Clears the pending flag under the connection's monitor and wakes one waiting sender
			// or closeImpl.
			synchronized(att){
				att.sending = false;
				att.notify();
			}
		}

		@Override
		public void failed(Throwable exc, PALSocketConnection att) {
			Dump.out.error("WriteCompletionHandler.failed.;remoteip="+att.remoteip, exc);
			
			// A failed write also releases the flag, so later sends do not wait out the full
			// timeout.
			synchronized(att){
				att.sending = false;
				att.notify();
			}
			
		}
		
	}
	
}
