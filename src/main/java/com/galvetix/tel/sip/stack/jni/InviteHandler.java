/*
 * Connects SIP INVITE call handling to a native media library through JNI. loadLib loads the
 * native libraries once per class, runs the native static init and starts native worker threads
 * that call back into the static native* methods. Those methods find the owning handler by session
 * id across all registered SIPclient instances and pass it digits, timeouts and SRTP/ICE
 * parameters. Each handler passes its sid into every native call, sets up its native session once
 * under lock, and releases it once via close0 from whichever of close, eventEndTalking or doOnHook
 * runs first.
 */
package com.galvetix.tel.sip.stack.jni;

import com.galvetix.lite.AryLst;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.sdp.SdpInvalidException;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.RTPreceiverBase;
import com.galvetix.net.sip.ua.RTPsenderBase;
import com.galvetix.net.sip.ua.SIPclient;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.tel.sip.MediaInfo;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.telephony.Dtmf;
import com.galvetix.util.Base64Util;
import com.galvetix.util.ReflectUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.util.Properties;

public class InviteHandler extends InviteHandlerBase {
	/**
	 * When true, each native library load is skipped if its loadLibrary.jsig or
	 * loadLibrary.brmediaex system property is already "true"; when false, loads always run and
	 * the properties are still set afterwards.
	 */
	public static boolean LOAD_ONCE = false;
	/**
	 * Gates changePhase0: only when true is a phase change forwarded to native, and then only for
	 * phase 4.
	 */
	public static boolean MEDIAEX_TALKING_PHASE = false;
	/**
	 * Milliseconds of spacing kept between phone.lastInbandTime and delivery of a received digit
	 * in eventGetObject; zero or negative turns the wait off.
	 */
	public static int INBAND_DTMF_INTERVAL = 200;

	/**
	 * bInit is set on the first loadLib call whether or not loading succeeds; bLoaded is set only
	 * after the libraries load and initStatic returns without throwing.
	 */
	private static boolean bInit = false;
	private static boolean bLoaded = false;

	public static boolean isLoaded() {
		return bLoaded;
	}

	public static boolean isInitializedStatic() {
		return bInit;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Registered SIPclient instances searched by getHandlerFromAll; every access goes through a
	 * static synchronized method.
	 */
	private static AryLst aryClient = new AryLst();
	/**
	 * Set once by initialize under lock; the close paths use it to decide whether close0 is
	 * needed.
	 */
	protected boolean initialized = false;

	private static native void initStatic0(Properties pd, Properties pdd);

	private native void initialize0(long sid, boolean b1, boolean b2, boolean talker, short suppl, byte ami, byte vmi);

	private native void setExSpeak0(long sid, short speak);

	private native void setExListen0(long sid, boolean listen);

	private native void close0(long sid);

	private static native boolean workthread0(int idx);

	private native boolean getExListen0(long sid);

	private native short getExSpeak0(long sid);

	private native void changePhase0(long sid, int phase);

	private native void setMainExHandler0(long sid, long sidExHandler, short type);

	private native void setPayloadMapping0(long sid, byte remote, byte local);

	private native void setPayloadMappingVideo0(long sid, int payloadType, byte[] remote, byte[] local);

	private static native String getInfo0(String key);

	public native void setExInfo0(long sid, String key, String val);

	/**
	 * Same as the three-argument form with pdd null, so initStatic reads dtmf.properties from
	 * workdir.
	 */
	public static synchronized boolean loadLib(String path, java.util.Properties pd) {
		return loadLib(path, pd, null);
	}

	/**
	 * When true, libraries are resolved by System.loadLibrary on the library path; when false,
	 * files under path are loaded with System.load.
	 */
	public static boolean LOAD_FROM_LIB = false;

	/**
	 * Only the first call does any work; later calls return that first outcome even if it failed.
	 * Any Throwable from loading or native init is logged with path and leaves the result false,
	 * so callers must check the return value.
	 */
	public static synchronized boolean loadLib(String path, java.util.Properties pd, java.util.Properties pdd) {
		if (bInit) {
			return bLoaded;
		}
		bInit = true;

		SipTelephoneProvider.initStatic();
		try {
			boolean loadJsig = StringUtil.toBoolean(pd.getProperty("brmediaex.jsig.load", "true"), true);

			if (LOAD_FROM_LIB) {
				String s = System.getProperty("os.name");
				// Compares the first five characters of os.name with "Windo"; jsig is loaded only
				// on non-Windows hosts and only when brmediaex.jsig.load is true, which is the
				// default.
				boolean jsig = (false == s.substring(0, Math.min(s.length(), 5)).equalsIgnoreCase("Windo") && loadJsig);

				if (jsig && (!LOAD_ONCE || false == "true".equals(System.getProperty("loadLibrary.jsig", "false")))) {
					System.loadLibrary("jsig");
					System.setProperty("loadLibrary.jsig", "true");
				}
				if (!LOAD_ONCE || false == "true".equals(System.getProperty("loadLibrary.brmediaex", "false"))) {
					System.loadLibrary("brmediaex");
					System.setProperty("loadLibrary.brmediaex", "true");
				}
			} else {
				String os = System.getProperty("os.name");
				String s = os.substring(0, Math.min(os.length(), 5));

				String arch = System.getProperty("os.arch");
				// Any architecture other than x86 or i386 gets its own subfolder, e.g. path
				// /native with os.arch amd64 becomes /native/amd64; the result is also handed to
				// native code as nativepath.
				if (false == "x86".equals(arch) && false == "i386".equals(arch)) {
					path = path + "/" + arch;
				}
				pd.setProperty("nativepath", path);

				boolean jsig = (false == s.equalsIgnoreCase("Windo") && loadJsig);

				if (jsig) {
					// With LINUX_JSIG_SUBFOLDER set, jsig is first tried under java.home; if that
					// throws, the same subfolder is retried under java.home/jre, and a second
					// failure goes to the outer catch.
					if (LINUX_JSIG_SUBFOLDER != null) {
						String sJavaHome = System.getProperty("java.home");
						try {
							System.load(toLibName(sJavaHome + LINUX_JSIG_SUBFOLDER, s, "jsig"));
						} catch (Throwable t1) {
							if (sJavaHome.endsWith("/jre")) {
							} else {
								sJavaHome += "/jre";
							}
							if (!LOAD_ONCE || false == "true".equals(System.getProperty("loadLibrary.jsig", "false"))) {
								String lib = toLibName(sJavaHome + LINUX_JSIG_SUBFOLDER, s, "jsig");
								System.load(lib);
								System.setProperty("loadLibrary.jsig", "true");
							}
						}
					} else if (!LOAD_ONCE || false == "true".equals(System.getProperty("loadLibrary.jsig", "false"))) {
						System.loadLibrary("jsig");
						System.setProperty("loadLibrary.jsig", "true");
					}
				}

				// An explicit brmediaex path property overrides the computed path, arch suffix
				// included, for the main library only; jsig was already resolved above.
				path = pd.getProperty("com.galvetix.tel.sip.stack.jni.brmediaex.path", path);
				if (!LOAD_ONCE || false == "true".equals(System.getProperty("loadLibrary.brmediaex", "false"))) {
					System.load(toLibName(path, s, "brmediaex"));
					System.setProperty("loadLibrary.brmediaex", "true");
				}
			}

			// initStatic0 is a native method, so it can only run after the library load above;
			// bLoaded is set only if it returns normally.
			initStatic(pd, pdd);
			bLoaded = true;
		} catch (Throwable e) {
			Dump.out.error("" + path, e);
		}

		return bLoaded;
	}

	/**
	 * Builds a file name from the five-character os prefix: ("/opt/n", "Linux", "jsig") gives
	 * /opt/n/libjsig.so, while ("/opt/n", "Windo", "jsig") gives /opt/n/jsig.dll.
	 */
	public static String toLibName(String path, String os, String libName) {
		return os.equalsIgnoreCase("Windo") ? (path + "/" + libName + ".dll") : (path + "/lib" + libName + ".so");
	}

	/**
	 * Subfolder under java.home holding the jsig library; null means jsig is loaded by name from
	 * the library path.
	 */
	public static String LINUX_JSIG_SUBFOLDER = null;

	/**
	 * A null pdd falls back to workdir/dtmf.properties, then to an empty Properties, so
	 * initStatic0 never gets a null pdd; three worker threads then start unless
	 * TEST_NOT_RUN_WARKTHREAD is set.
	 */
	protected static void initStatic(Properties pd, Properties pdd) {
		if (pdd == null) {
			pdd = Util.loadPropertiesNullIfNotExist(pd.getProperty("workdir", "") + "/dtmf.properties");
		}
		if (pdd == null) {
			pdd = new Properties();
		}
		Dump.out.debug(" initStatic .. pdd= " + pdd);
		initStatic0(pd, pdd);
		if (false == TEST_NOT_RUN_WARKTHREAD) {
			for (int i = 0; i < 3; i++) {
				(new NativeWorkThread(i)).start();
			}
		}
	}

	/**
	 * Runs native event processing for one worker index: workthread0 is called again while it
	 * returns true, a false return ends the thread, and an Exception is logged and the loop starts
	 * over with a fresh call.
	 */
	static class NativeWorkThread extends Thread {
		private final int idx;

		public NativeWorkThread(int idx) {
			this.idx = idx;
		}

		public void run() {
			for (; ; ) {
				try {
					boolean ret = workthread0(idx);
					while (ret) {
						ret = workthread0(idx);
					}
					Dump.out.debug("NativeWorkThread exit " + idx);
					break;
				} catch (Exception e) {
					Dump.out.error("", e);
				}
			}
		}
	}

	/**
	 * Guards initialized and bClosed so initialize0 and close0 each run at most once and no setup
	 * happens after close.
	 */
	public Object lock = new Object();

	/**
	 * Native setup runs under lock and is skipped if already initialized or closed; SDP analysis,
	 * mute settings and the initialized event run after the lock is released. An
	 * SdpInvalidException from analysis reaches the caller, other exceptions are only logged.
	 */
	@Override
	public void initialize(boolean first, boolean second, boolean talker, boolean forceSuppl) throws SdpInvalidException {
		synchronized (lock) {
			if (initialized || bClosed) {
				return;
			}
			initialized = true;
			// Video RTP objects are created only when the phone has video media info; they use
			// native index 2.
			if (phone.vmi != null) {
				newRTPVideoReceiver();
				newRTPVideoSender();
			}

			// Bit flags for the native session: SRTP 1 (only with forceSuppl also true), ICE 2,
			// DTLS-SRTP 4, isFbAvailable 8; e.g. forceSuppl with SRTP and ICE available gives 3.
			short suppl = (short) ((forceSuppl && phone.isSrtpAvailable() ? 1 : 0)
					+ (phone.isIceAvailable() ? 2 : 0)
					+ (phone.isDtlsSrtpAvailable() ? 4 : 0)
					+ (phone.isFbAvailable() ? 8 : 0));
			// The audio flag is 1 when the phone has audio media info; the video argument is the
			// video media type, or 0 without video.
			initialize0(sid, first, second, talker, suppl, (phone.ami != null ? (byte) 1 : (byte) 0), phone.vmi != null ? phone.vmi.type : (byte) 0);
		}

		Sdp sdp = getLastReceivedSdp();
		SIPpacket siPpacket = getSIPpacketOfLastReceivedSdp();
		try {
			if (sdp != null && phone != null) {
				phone.analyzeSdp(sdp, siPpacket);
			}

			if (phone != null) {
				// Without a direct phone the RTP receiver and sender are unmuted; with one, both
				// are muted.
				if (phone.getDirectPhone() == null) {
					muteOffRtpReceiver();
					muteOffRtpSender();
				} else {
					muteOnRtpReceiver();
					muteOnRtpSender();
				}
				phone.eventInitialized();
			}
		} catch (SdpInvalidException se) {
			throw se;
		} catch (Exception ee) {
			Dump.out.error("", ee);
		}
	}

	/**
	 * Adds a client only if indexOfIdentified does not already find it, so repeated registration
	 * leaves one entry.
	 */
	public static synchronized void addClient(SIPclient client) {
		if (aryClient.indexOfIdentified(client) < 0) {
			aryClient.add(client);
		}
	}

	public static synchronized void removeClient(SIPclient client) {
		aryClient.remove(client);
	}

	/**
	 * Searches from the most recently added client backwards and returns the first handler
	 * registered for sid, or null when none has it.
	 */
	public static synchronized HandlerPlugin getHandlerFromAll(long sid) {
		HandlerPlugin h = null;
		for (int i = aryClient.size() - 1; i >= 0; i--) {
			h = ((SIPclient) aryClient.get(i)).getHandler(sid);
			if (h != null) {
				return h;
			}
		}
		return h;
	}

	/**
	 * Hands the digit to putObject as a Character, the type eventGetObject passes to
	 * eventCatchInbandDtmf; unknown sids and handlers of other types are ignored.
	 */
	public static void nativeEventDtmfInband(long sid, char digit) {
		HandlerPlugin handler = getHandlerFromAll(sid);
		if (handler instanceof InviteHandler) {
			InviteHandler ibh = (InviteHandler) handler;
			ibh.putObject(new Character(digit));
		}
	}

	//call in vm.
	public void eventCatchInbandDtmf(char digit) {
		if (phone != null) {
			phone.event(digit);
		}
	}

	/**
	 * Before passing a Dtmf or Character on, waits when the receive DTMF type is 0. With an
	 * interval of 200, a lastInbandTime 50 ms ago gives a 150 ms sleep, 170 ms ago leaves 30, not
	 * above 40, so no sleep, and a future time is capped at 200. Other object types are ignored.
	 */
	public void eventGetObject(Object obj) {
		if (obj instanceof Dtmf) {
			SipTelephone phone = this.phone;
			if (INBAND_DTMF_INTERVAL > 0 && phone != null) {
				if (phone.getCurrentSessionRecvDtmfType() == 0) {
					long aLong = INBAND_DTMF_INTERVAL - (System.currentTimeMillis() - phone.lastInbandTime);
					if (aLong > 40) {
						if (aLong >= INBAND_DTMF_INTERVAL) {
							aLong = INBAND_DTMF_INTERVAL;
						}
						try {
							Thread.sleep(aLong);
						} catch (Exception e) {
						}
					}
				}
			}
			eventCatchDtmf((Dtmf) obj);
		} else if (obj instanceof java.lang.Character) {
			SipTelephone phone = this.phone;
			if (INBAND_DTMF_INTERVAL > 0 && phone != null) {
				if (phone.getCurrentSessionRecvDtmfType() == 0) {
					long aLong = INBAND_DTMF_INTERVAL - (System.currentTimeMillis() - phone.lastInbandTime);
					if (aLong > 40) {
						if (aLong >= INBAND_DTMF_INTERVAL) {
							aLong = INBAND_DTMF_INTERVAL;
						}
						try {
							Thread.sleep(aLong);
						} catch (Exception e) {
						}
					}
				}
			}
			eventCatchInbandDtmf(((Character) obj).charValue());
		}
	}

	//called in native shared memory with native-worker-thread.
	protected void nativeEvent(int code, String log) {
		return;
	}

	//called in native shared memory with native-worker-thread.
	public static void nativeEvent(long sid, int code, String log) {
		HandlerPlugin handler = getHandlerFromAll(sid);
		if (handler instanceof InviteHandler) {
			InviteHandler ibh = (InviteHandler) handler;
			ibh.nativeEvent(code, log);
		}
	}

	//called in native shared memory with native-worker-thread.
	public static void nativeEventDtmfRFC2833(long sid, int digit) {
		HandlerPlugin handler = getHandlerFromAll(sid);
		if (handler instanceof InviteHandler) {
			InviteHandler ibh = (InviteHandler) handler;
			Dtmf dtmf = new Dtmf(digit);
			dtmf.srctype = 1;
			ibh.putObject(dtmf);
		}
	}

	//called in native shared memory with native-worker-thread.
	public static void nativeEventRtpSessionTimeout(long sid) {
		HandlerPlugin handler = getHandlerFromAll(sid);
		if (handler instanceof InviteHandler) {
			InviteHandler ibh = (InviteHandler) handler;
			ibh.eventRtpSessionTimeOut();
		}
	}

	/**
	 * Returns the handler's speaker filter handles, or an empty array rather than null when sid
	 * maps to no InviteHandler.
	 */
	public static long[] nativeGetSpeakFilter(long sid) {
		HandlerPlugin handler = getHandlerFromAll(sid);
		if (handler instanceof InviteHandler) {
			return ((InviteHandler) handler).getSpeakerFilter();
		}
		return new long[0];
	}

	public long[] getSpeakerFilter() {
		//no filters.
		return new long[0];
	}

	public static long[] nativeGetListenFilter(long sid) {
		HandlerPlugin handler = getHandlerFromAll(sid);
		if (handler instanceof InviteHandler) {
			return ((InviteHandler) handler).getListenFilter();
		}
		return new long[0];
	}

	public long[] getListenFilter() {
		//no filters.
		return new long[0];
	}

	/**
	 * Routes native log text by type: 0 to error, 1 to debug; any other type is dropped.
	 */
	public static void nativeEventDump(String msg, int type) {
		switch (type) {
			case 0:
				Dump.out.error(msg);
				break;
			case 1:
				Dump.out.debug(msg);
				break;
		}
	}

	//called in native shared memory with native-worker-thread.
	public void nativeSetRtpInfoEx(short type, short rtptype, byte[] info, short isIce, String iceUfragSend, String icePwdSend, short isCrypto, String cryptoSend) {
		// ice/srtp ////////////////////////////////////////////////////
		if (rtptype != 0) {
			// A nonzero rtptype means info holds raw key bytes, so nativeSetRtpInfo builds the
			// crypto text; ICE credentials are then stored separately. Type 1 selects audio media
			// info, anything else video.
			nativeSetRtpInfo(type, rtptype, info);

			if (isIce != 0) {
				MediaInfo targetMediaInfo = (type == 1 ? phone.ami : phone.vmi);
				if (targetMediaInfo != null) {
					synchronized (phone.lockMedia) {
						targetMediaInfo.iceUfragSend = iceUfragSend;
						targetMediaInfo.icePwdSend = icePwdSend;
					}
				}
			}
		} else {
			// With rtptype 0 the native side supplies cryptoSend as ready text; ICE and crypto
			// values are written under phone.lockMedia.
			MediaInfo targetMediaInfo = (type == 1 ? phone.ami : phone.vmi);
			if (targetMediaInfo != null) {
				synchronized (phone.lockMedia) {
					if (isIce != 0) {
						targetMediaInfo.iceUfragSend = iceUfragSend;
						targetMediaInfo.icePwdSend = icePwdSend;
					}
					boolean update = false;
					// The session counter rises only on the first crypto value for this media info
					// and only while the handler is open; later values replace the text without
					// counting.
					if (isCrypto != 0) {
						if (targetMediaInfo.cryptoSend == null && false == bClosed) {
							update = true;
						}
						targetMediaInfo.cryptoSend = cryptoSend;
					}
					if (update) {
						synchronized (InviteHandler.class) {
							// cryptoSessionTotal is shared by all handlers, so it is incremented
							// under the class lock.
							cryptoSessionTotal++;
						}
					}
				}
			}
		}
		/////////////////////////////////////////////////////////
	}

	//called in native shared memory with native-worker-thread.
	public void nativeSetRtpInfo(short type, short rtptype, byte[] info) {
		boolean update = false;
		// Type 1 selects audio media info, any other value video; a missing target is logged and
		// nothing is stored.
		MediaInfo targetMediaInfo = (type == 1 ? phone.ami : phone.vmi);
		if (targetMediaInfo == null) {
			Dump.out.error("InviteHandler.nativeSetRtpInfo() mi=null; index=" + type);
			return;
		}
		synchronized (phone.lockMedia) {
			if (rtptype == 1) {
				//AES_CM_128_HMAC_SHA1_32
				if (targetMediaInfo.cryptoSend == null && false == bClosed) {
					update = true;
				}
				// Produces the suite name and the Base64 of info after a leading space; e.g. key
				// bytes that encode to ABC give " AES_CM_128_HMAC_SHA1_32 inline:ABC".
				targetMediaInfo.cryptoSend = " AES_CM_128_HMAC_SHA1_32 inline:" + Base64Util.encode(info);
			} else if (rtptype == 2) {
				//AES_CM_128_HMAC_SHA1_80
				if (targetMediaInfo.cryptoSend == null && false == bClosed) {
					update = true;
				}
				targetMediaInfo.cryptoSend = " AES_CM_128_HMAC_SHA1_80 inline:" + Base64Util.encode(info);
			} else {
				// Unknown rtptype values are logged and leave cryptoSend and the counter
				// unchanged.
				Dump.out.error("InviteHandler.nativeSetRtpInfo() unknown type=" + rtptype + "; sid=" + sid);
			}
			if (update) {
				synchronized (InviteHandler.class) {
					cryptoSessionTotal++;
				}
			}
		}
	}

	public static int cryptoSessionTotal = 0;
	public static int MAX_CRYPTO_SESSION = 250;

	// RTPsenderBase
	protected RTPsenderBase newRTPsender() {
		return new RTPsenderExN(this);
	}

	// RTPreceiverBase
	protected RTPreceiverBase newRTPreceiver() {
		// The audio receiver keeps the default native index 1; the video objects below are set to
		// 2.
		return new RTPreceiverExN(this);
	}

	protected void newRTPVideoReceiver() {
		RTPreceiverExN r = new RTPreceiverExN(this);
		r.setIndex((short) 2);
		rtpVideoReceiver = r;
	}

	protected void newRTPVideoSender() {
		RTPsenderExN r = new RTPsenderExN(this);
		r.setIndex((short) 2);
		rtpVideoSender = r;
	}

	public RTPreceiverBase rtpVideoReceiver;
	public RTPsenderBase rtpVideoSender;

	@Override
	public RTPreceiverBase getRTPVideoReceiver() {
		return rtpVideoReceiver;
	}

	@Override
	public RTPsenderBase getRTPVideoSender() {
		return rtpVideoSender;
	}

	@Override
	public void setExSpeak(short type) {
		// Ex speak and listen state lives only in the native session for sid; the getters below
		// read it back from native rather than from a Java field.
		setExSpeak0(sid, type);
	}

	@Override
	public void setExListen(boolean b) {
		setExListen0(sid, b);
	}

	@Override
	public short getExSpeak() {
		return getExSpeak0(sid);
	}

	@Override
	public boolean getExListen() {
		return getExListen0(sid);
	}

	//only debug purpose.
	public static boolean TEST_NOT_RUN_WARKTHREAD = false;

	/**
	 * Set by any of the three close paths and checked by initialize and the crypto counters.
	 */
	private boolean bClosed = false;

	public boolean isHandlerClosed() {
		return bClosed;
	}

	@Override
	public void changePhase(int phase) {
		super.changePhase(phase);
		// super.changePhase always runs; the native session hears only phase 4 and only with
		// MEDIAEX_TALKING_PHASE on.
		if (MEDIAEX_TALKING_PHASE && phase == 4) {
			changePhase0(sid, phase);
		}
	}

	/**
	 * close, eventEndTalking and doOnHook share one rule after their super call: a handler never
	 * initialized is only marked closed, which also blocks a later initialize; otherwise close0
	 * runs only for the first of them.
	 */
	@Override
	public void close() {
		super.close();
		synchronized (lock) {
			if (false == initialized) {
				bClosed = true;
				return;
			}
			if (false == bClosed) {
				bClosed = true;
				close0(sid);
			}
		}
	}

	/**
	 * Same one-time release as close; whichever path runs first calls close0.
	 */
	@Override
	public void eventEndTalking() {
		super.eventEndTalking();
		synchronized (lock) {
			if (false == initialized) {
				bClosed = true;
				return;
			}
			if (false == bClosed) {
				bClosed = true;
				close0(sid);
			}
		}
	}

	@Override
	public void doOnHook(boolean b) throws Exception {
		super.doOnHook(b);
		synchronized (lock) {
			if (false == initialized) {
				bClosed = true;
				return;
			}
			if (false == bClosed) {
				bClosed = true;
				close0(sid);
			}
		}
	}

	public static String getInfo(String key) {
		return getInfo0(key);
	}

	/**
	 * With no argument prints system properties and exits; otherwise treats args[0] as the native
	 * path, loads with the system properties as pd and exits.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println(System.getProperties());
			System.exit(0);
		}

		com.galvetix.util.Dump.initializeForConsole(true);
		Properties pd = System.getProperties();

		ReflectUtil.setStaticField(pd, true);

		loadLib(args[0], pd);
		System.out.println("fin.");
		System.exit(0);

	}

	@Override
	public void setPayloadMapping(byte type, byte payload) {
		// type goes to native as the remote value and payload as the local value.
		setPayloadMapping0(sid, type, payload);
	}

	@Override
	public void setPayloadMappingVideo(int index, byte[] remoteFormat, byte[] localFormat) {
		setPayloadMappingVideo0(sid, index, remoteFormat, localFormat);
	}

	@Override
	public void setExInfo(String key, String val) {
		setExInfo0(sid, key, val);
	}

	@Override
	public void setMainExHandler(InviteHandlerBase main, short suppl) {
		// A null main handler is sent as sid -1.
		setMainExHandler0(sid, main == null ? -1L : main.sid, suppl);
	}
}
