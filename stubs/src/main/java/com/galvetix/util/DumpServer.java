/* Stand-in for the maker's com.galvetix.util library (not served by any registry): receives the
 * log events that child processes send with log4j's SocketAppender and hands each to logEvent,
 * which logs it to the given logger. It listens on the loopback address only and accepts only
 * log4j and java classes in the event stream. The constructor throws when the port is taken. */
package com.galvetix.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public class DumpServer {

	protected final Logger out;
	protected final ServerSocket ss;

	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
			"maxdepth=20;maxrefs=10000;maxbytes=1048576;org.apache.log4j.**;java.lang.*;java.util.*;[Ljava.lang.*;!*");

	public DumpServer(int port, Logger out) throws IOException {
		this.out = out;
		ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "DumpServer-" + port);
		t.setDaemon(true);
		t.start();
	}

	/** Logs a received event to the logger of this server. */
	public void logEvent(LoggingEvent event) {
		if (out != null && event.getLevel().isGreaterOrEqual(out.getEffectiveLevel())) {
			out.callAppenders(event);
		}
	}

	private void accept() {
		while (!ss.isClosed()) {
			final Socket s;
			try {
				s = ss.accept();
			} catch (IOException e) {
				if (!ss.isClosed()) Dump.getLogger().error("DumpServer.accept", e);
				return;
			}
			Thread t = new Thread(new Runnable() {
				public void run() {
					read(s);
				}
			}, "DumpServer-client-" + s.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	private void read(Socket s) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
			in.setObjectInputFilter(FILTER);
			for (;;) {
				Object o = in.readObject();
				if (o instanceof LoggingEvent) logEvent((LoggingEvent) o);
			}
		} catch (java.io.EOFException e) {
			// the sender closed the connection
		} catch (Exception e) {
			Dump.getLogger().debug("DumpServer: connection ended: " + e);
		} finally {
			IOUtil.close(in);
			IOUtil.close(s);
		}
	}
}
