package com.galvetix.pbxconsole.control;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The console application of the tests: a listener that keeps the status events, the remote
 * procedure calls it gets ("name param", each answered "client OK") and the PAL socket's
 * connection status ('1' main, '0' stand-by).
 */
public class ConsoleEvents implements PALEventListener.PALEventListener2 {
	/**
	 * Events arrive on the bean's threads. The test thread waits for them with timed polls.
	 */
	public final LinkedBlockingQueue<String[]> status = new LinkedBlockingQueue<String[]>();
	public final LinkedBlockingQueue<String> rpc = new LinkedBlockingQueue<String>();
	public final LinkedBlockingQueue<Character> connection = new LinkedBlockingQueue<Character>();

	public void eventStatus(String[] s) {
		status.add(s);
	}

	/** The first status event within ms that matches, skipping the others; null if none came. */
	public String[] awaitStatus(Predicate<String[]> match, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			String[] e = status.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (e != null && match.test(e))
				return e;
		}
		return null;
	}

	public void eventStatus(String sender, String receiver, int eventType, long roomId) {
	}

	public void eventVoiceMail(String extension) {
	}

	public void eventRegister(String extension, String expires) {
	}

	public void eventError(String message) {
	}

	public void eventPbxReset(long ts) {
	}

	public String eventRpc(String name, String param) {
		rpc.add(name + " " + param);
		// This is the answer the remote caller gets back.
		return "client OK";
	}

	public void eventDisconnected(String serverType) {
	}

	/**
	 * '1' means main and '0' means stand-by, in the order the changes came.
	 */
	public void eventConnectionStatusChanged(char connectionStatus) {
		connection.add(connectionStatus);
	}
}
