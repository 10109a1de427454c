/*
 * Pool of RadiusClient connections, kept as a last-in-first-out stack of idle nodes. get pops an
 * idle client, or opens a new one while fewer than maxOpenedPort exist. put pushes a client back,
 * or closes it when more than maxCachedPort are open. init must run before the first get, because
 * new clients are built from the stored host, ports, secret and timeout. Only the first init call
 * takes effect.
 */
package com.galvetix.cti.logging.type5;

import net.sourceforge.jradiusclient.RadiusClient;
import net.sourceforge.jradiusclient.exception.RadiusException;

public class RadiusClientCacheTable
{

	/**
	 * Head of the idle stack; null means no idle client.
	 */
	private RadiusClientCache cacheStart = null;

	protected int maxCachedPort = 100;
	protected int maxOpenedPort = 1024;
	/**
	 * Counts clients opened and not yet closed, both idle and lent out.
	 */
	protected int cntOpenedPort = 0;
	
	protected String hostRadius = null;
	protected String sharedSecret = null;
	protected int portAuth = 1812;
	protected int portAcct = 1813;
	protected int timeoutSocket = 3000;
	
	public synchronized void init(String hostRadius, int portAuth, int portAcct, String sharedSecret, int timeoutSocket)
	{
		// Once a host is stored, later init calls change nothing.
		if (this.hostRadius == null)
		{
			this.hostRadius = hostRadius;
			this.portAuth = portAuth;
			this.portAcct = portAcct;
			this.sharedSecret = sharedSecret;
			this.timeoutSocket = timeoutSocket;
		}
	}
	
	public void setMaxCachedPort(int n)
	{
		maxCachedPort = n;
	}
	
	public void setMaxOpenedPort(int n)
	{
		maxOpenedPort = n;
	}
	
	public RadiusClientCache get() throws Exception
	{
		RadiusClientCache ret = null;
		synchronized (this)
		{
			// Pops the head and detaches it so the caller's node carries no link into the pool.
			if (cacheStart != null)
			{
				ret = cacheStart;
				if (cacheStart.next != null)
				{
					cacheStart = cacheStart.next;
					ret.next = null;
				}
				else
				{
					cacheStart = null;
				}
				return ret;
			}
		}
		
		// Only reached when no client is idle. For example, with the limit at 1024 and 1024
		// clients lent out, the next get throws.
		if (cntOpenedPort >= maxOpenedPort)
		{
			throw new RadiusException("Reached the max number of ports");
		}
		
		ret = new RadiusClientCache();
		// Opened outside the lock so a slow socket setup does not hold up put or list; if the
		// constructor throws, the count is left unchanged.
		ret.rc = new RadiusClient(hostRadius, portAuth, portAcct, sharedSecret, timeoutSocket);
		synchronized (this)
		{
			cntOpenedPort++;
		}
		return ret;
	}
	
	public synchronized void put(RadiusClientCache rcc)
	{
		// Example with maxCachedPort 10: with 11 clients open, the returned one is closed and the
		// count drops to 10; with 10 open, it is pushed back idle.
		if (cntOpenedPort > maxCachedPort)
		{
			rcc.rc.closeSocket();
			cntOpenedPort--;
		}
		else
		{
			if (cacheStart == null)
			{
				cacheStart = rcc;
			}
			else
			{
				// Pushes onto the head, so the most recently returned client is the next one get
				// hands out.
				rcc.next = cacheStart;
				cacheStart = rcc;
			}
		}
	}
	
	public synchronized String list()
	{
		RadiusClientCache rcc = cacheStart;
		StringBuilder sb = new StringBuilder();
		int len = 0;
		while (rcc != null)
		{
			// One line per idle client's local port, followed by the idle and open totals.
			sb.append(rcc.rc.getLocalPort());
			sb.append("\n");
			rcc = rcc.next;
			len++;
		}
		sb.append("cached=");
		sb.append(len);
		sb.append("\n");
		sb.append("opened=");
		sb.append(cntOpenedPort);
		sb.append("\n");
		
		return sb.toString();
	}

	public synchronized int sizeCachedPort()
	{
		// Walks the whole idle list on each call.
		RadiusClientCache rcc = cacheStart;
		int len = 0;
		while (rcc != null)
		{
			rcc = rcc.next;
			len++;
		}
		return len;
	}

	public int sizeOpenedPort()
	{
		return cntOpenedPort;
	}

}
