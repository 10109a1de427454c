/*
 * Linked-list node pairing one RadiusClient with the next idle node in RadiusClientCacheTable's
 * free list.
 */
package com.galvetix.cti.logging.type5;

import net.sourceforge.jradiusclient.RadiusClient;

public class RadiusClientCache
{
	public RadiusClient rc = null;
	public RadiusClientCache next = null;
}
