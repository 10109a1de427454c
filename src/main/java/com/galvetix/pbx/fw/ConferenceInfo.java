package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;

/**
 * Conference
 */
public class ConferenceInfo implements PbxEvent.EventListener {
	protected final Room room;
	public Talker host;
	public final String hostuser;
	public final boolean bOneHost;
	public final boolean bBroadcast;

	/**
	 * Constructor
	 * @param room Room
	 * @param host host caller talker
	 * @param hostuser host user
	 * @param bOneHost host permission
	 * @param bJoin register as event listener of the room
	 * @param bBroadcast broadcast
	 */
	public ConferenceInfo(Room room, Talker host, String hostuser, boolean bOneHost, boolean bJoin, boolean bBroadcast) {
		this.room = room;
		this.host = host;
		this.hostuser = hostuser;
		this.bOneHost = bOneHost;
		this.bBroadcast = bBroadcast;
		if (bJoin) {
			room.addEventListener(this);
		}
		// The snapshot of the talker list is taken under the room lock, and join runs on it after
		// the lock is released. Null slots in the snapshot are skipped.
		Object[] talkers;
		int size, i;
		synchronized (room.talkers) {
			talkers = room.talkers.getRefer();
			size = room.talkers.referSize();
		}
		for (i = 0; i < size; i++) {
			Talker talker = (Talker) talkers[i];
			if (null != talker) {
				join(talker);
			}
		}
	}

	/**
	 * Join talker
	 * @param talker talker
	 * @return Success/Failure
	 */
	public boolean join(Talker talker) {
		// Once a host is set, the host passes through and, in broadcast mode, every other talker
		// is muted.
		if (null != host) {
			if (talker == host) {
				return true;
			}
			if (bBroadcast) {
				talker.setCanSpeak(false);
			}
			return true;
		}
		// With one host, the first talker whose user equals hostuser becomes host. Without one
		// host, hostuser may speak but no host is recorded.
		if (bOneHost) {
			if (talker.getUser().equals(hostuser)) {
				host = talker;
			} else {
				if (bBroadcast) {
					talker.setCanSpeak(false);
				}
			}
		} else {
			if (bBroadcast) {
				if (false == talker.getUser().equals(hostuser)) {
					talker.setCanSpeak(false);
				}
			}
		}
		return true;
	}

	/*
	 * (Non Javadoc)
	 * @see com.galvetix.pbx.fw.PbxEvent.EventListener#eventBegin(java.lang.Object)
	 */
	public void eventBegin(Object evt) {
	}

	/*
	 * (Non Javadoc)
	 * @see com.galvetix.pbx.fw.PbxEvent.EventListener#eventBeforeExec(java.lang.Object, com.galvetix.pbx.fw.PbxEvent)
	 */
	public boolean eventBeforeExec(Object evt, PbxEvent act) {
		return true;
	}

	/*
	 * (Non Javadoc)
	 * @see com.galvetix.pbx.fw.PbxEvent.EventListener#eventAfterExec(java.lang.Object, com.galvetix.pbx.fw.PbxEvent)
	 */
	public void eventAfterExec(Object evt, PbxEvent act) {
		// Events from anyone but the host are ignored. Type 12 from the host ends the whole room.
		if (act.talker != host) {
			return;
		}
		if (act.type == 12) {
			room.finish();
		}
	}

	/*
	 * (Non Javadoc)
	 * @see com.galvetix.pbx.fw.PbxEvent.EventListener#eventEnd(java.lang.Object)
	 */
	public void eventEnd(Object evt) {
	}
}
