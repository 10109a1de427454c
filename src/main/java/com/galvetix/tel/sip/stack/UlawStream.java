/*
 * Sink that takes byte ranges through write until close is called.
 */
package com.galvetix.tel.sip.stack;

public interface UlawStream {
	public void write(byte[] array, int off, int len);
	public void close();
}
