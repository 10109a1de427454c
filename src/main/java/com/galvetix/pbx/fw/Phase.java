package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;

/**
 * Base class for the per-room call state machines. execute returns the phase to run next, and
 * cleanup receives the phase that ran before it.
 */
public abstract class Phase {
	public static final short 
		//====== STATUS FOR ALL =========
			STATUS_IDLE = 0, 
				
		//====== STATUS FOR PICKUP/PARK/RECALL =========
			STATUS_PICKUP_ANSWERED = 103, 
			STATUS_QUEUING = 104, 
			STATUS_CALLBACK = 310,
		//====== STATUS FOR CALLMANAGER=========
			STATUS_CALLING = 201, 
			STATUS_CALLEE_ANSWERED = 202, 
			STATUS_QUEUING_START = 203,
			
		//====== GENERAL SPEECH=========
					STATUS_TALKING = 300, 
		//====== STATUS FOR Transfer =========
			STATUS_TRANSFER_INPUT = 301,
			STATUS_TRANSFER_CALLSTART = 302,
			STATUS_TRANSFER_TALKING = 303,
			
		//====== STATUS FOR Park =========
			STATUS_PARK_START = 305,
		//====== STATUS FOR Retrieve =========
			STATUS_RETRIEVE_CALLSTART = 308,
			STATUS_RETRIEVE_ANSWERED = 309;

	// Room of the phase object that is managed by.
	public final Room r;
	private short status = STATUS_IDLE;

	public Phase(Room r) {
		this.r = r;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public final short getStatus() {
		return this.status;
	}

	public abstract Phase execute(PbxEvent evt);

	/* check whether we can accept transfer command from the given talker, and return result*/
	public boolean canTransfer(Talker talker){
		return false;
	}

	/**
	 * By default no phase accepts a transfer cancel. Subclasses override this to allow one.
	 */
	public boolean canTransferCancel(Talker talker){return false;}

	public String toString() {
		return super.toString() + ":(" + this.status + ")";
	}
	
	/**
	 * Not every status constant is mapped here. STATUS_PARK_START (305) has no case, so it falls
	 * to the default and prints as "UNKNOWN(305)".
	 */
	public static String getStatusString(int bb){
		switch(bb){
		case 0: return "IDLE";
		case 104: return "QUEUING";
		case 103: return "PICKUP_ANSWERED";
		case 203: return "QUEUING_START";
		case 201: return "CALLING";
		case 202: return "CALLEE_ANSWERED";

		case 300: return "TALKING";
		case 303: return "TRANSFER_TALKING";		
		case 302: return "TRANSFER_CALLSTART";
		case 301: return "TRANSFER_INPUT";
		
		case 308: return "RETRIEVE_CALLSTART";
		case 309: return "RETRIEVE_ANSWERED";
		case 310: return "CALLBACK";
		default: return "UNKNOWN("+bb+")";		
		}		
	}

	public abstract void cleanup(Phase phaseBefore);
}
