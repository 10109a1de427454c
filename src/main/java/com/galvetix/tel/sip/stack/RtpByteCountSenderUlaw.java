/*
 * Copies bytes from an InputStream into an RTPsender's packet stack in READ_SIZE chunks and counts
 * how many were queued. write() fills each free slot after the 12-byte header and pads short reads
 * with the sender's silence byte. At end of stream it waits for the stack to drain. It returns
 * with nResult set when prevented or timed out, and throws when the sender is gone. prevent() sets
 * a flag that write() checks on every pass, and it removes still-queued bytes from the count
 * before clearing the stack.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.net.sip.ua.RTPsender;

import java.io.IOException;
import java.io.InputStream;

public class RtpByteCountSenderUlaw {
	RTPsender rtpsender = null;

    boolean requirePrevent = false; // if true, stopping RtpByteCountSender

    protected int nResult = 0; // 0 : none, 2 : prevented, 3 : bad status, 4 : timeout

    protected long lTimeout = 0; // deadline in milliseconds

    protected long lTimeIncrease = 0; // unit is millisecond, 0 : no limit time

    /**
     * Running total of bytes read into the stack; write() never resets it.
     */
    protected int nPutBytes = 0;

    public static int READ_SIZE = 160;

	public RtpByteCountSenderUlaw(RTPsender rtpsender) throws IOException {
		this(rtpsender, 0);
	}

	public RtpByteCountSenderUlaw(RTPsender rtpsender, long lTimeIncrease) throws IOException {
		this.rtpsender = rtpsender;
		// A null or dying sender is refused at construction with result 3.
		if (this.rtpsender == null || rtpsender.isDeathbedOrDie()) {
            nResult = 3;
			throw new IOException("RTPsender object is invalid.");
		}
        this.lTimeIncrease = lTimeIncrease;
	}

	/**
	 * Returns queued packets, not bytes, and 0 once the sender is gone.
	 */
	public int available() {
		if (rtpsender == null || rtpsender.isDeathbedOrDie()) {
			return 0;
		} else {
			return rtpsender.getCurrentStackCount();
		}
	}

	/**
	 * Dropping the sender makes any later write() throw.
	 */
	public void close() {
        prevent();
		rtpsender = null;
	}


    public void setTimer(long lTimeIncrease) {
        this.lTimeIncrease = lTimeIncrease;
    }

    public void clear() throws IOException, Exception {
        if (rtpsender == null || rtpsender.isDeathbedOrDie()) {
            nResult = 3;
            return;
		}

        rtpsender.clear();
    }

    public void prevent() {
        requirePrevent = true;
        // Bytes still queued are subtracted before clear() runs. For example, 1600 put with 3
        // packets pending leaves 1600 - 3*160 = 1120.
        nPutBytes -= (available() * READ_SIZE);
        try {
            clear();
        } catch (Exception e) {
        }
    }

    // if requirePrevent false, then return value is -1.
    public int getPreventBytesCount() {
        if (requirePrevent) {
            return nPutBytes;
        } else {
            return -1;
        }
    }

    public int getResult() {
        return nResult;
    }


	public void write(InputStream in) throws IOException {
        // The deadline is reset after each packet, so lTimeIncrease limits time without progress,
        // not the whole write.
        lTimeout = System.currentTimeMillis() + lTimeIncrease;
        nResult = 0;

		for (;;) {
            if (requirePrevent) {
                nResult = 2;
                return;
            }

            if (lTimeIncrease > 0 && lTimeout <= System.currentTimeMillis()) {
                // timeout.
                nResult = 4;
                return;
            }

			if (rtpsender == null || rtpsender.isDeathbedOrDie()) {
                nResult = 3;
                throw new IOException("RTPsender object is invalid.");
			}
			// While the stack is unallocated or nearly full, it sleeps two packet times and
			// retries, and the checks above still run on each pass.
			if (rtpsender.stack.bAllocated == false || rtpsender.stack.isAlmostFull()) {
				try {
					RTPsender.sleep(rtpsender.packettime * 2);
				} catch (Exception e) {
				}
				continue;
			}

			try {
                // payload is written after the 12-byte RTP header
                int readSize = in.read(rtpsender.stack.buf[rtpsender.stack.in], 12, READ_SIZE);
                // End of stream moves on to the drain loop below.
                if (readSize < 0) {
                    break;
                }
                nPutBytes += readSize;
                // A short read is padded with silence up to sizePacket; after 100 bytes, indices
                // 112 onward are filled.
                if (readSize < READ_SIZE) {
                    for (int i = (12 + readSize); i < rtpsender.stack.sizePacket; i++) {
                        rtpsender.stack.buf[rtpsender.stack.in][i] = rtpsender.byteSilence;
                    }
                }
			} catch (Exception e) {
                nResult = 3;
                throw new IOException("input stream failer.");
			}
			rtpsender.stack.incrementIn();

            lTimeout = System.currentTimeMillis() + lTimeIncrease;
		}

		// Polls every half packet time until the stack is empty. There is no timeout here, so only
		// prevent() or a dead sender ends the wait early.
		for (;;) {
            if (requirePrevent) {
                nResult = 2;
                return;
            }

            if (rtpsender == null || rtpsender.isDeathbedOrDie()) {
                nResult = 3;
                throw new IOException("RTPsender object is invalid.");
			}
			if (rtpsender.getCurrentStackCount() == 0) {
				break;
			}
			try {
				RTPsender.sleep(rtpsender.packettime / 2);
			} catch (Exception e) {
			}
		}
	}
}
