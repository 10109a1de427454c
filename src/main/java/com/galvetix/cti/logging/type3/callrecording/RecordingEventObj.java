/*
 * Event of type EVENTTYPE_RECORDED that carries a recording file with the tenant, c_id and c_seq
 * that the upload thread uses to build the file's storage path.
 */
package com.galvetix.cti.logging.type3.callrecording;

import com.galvetix.util.event.EventObj;

import java.io.File;

public class RecordingEventObj extends EventObj {

	public final static int EVENTTYPE_RECORDED = 1;
	public final long c_id;
	public final short c_seq;
	public final String tenant;
	
	public RecordingEventObj( String tenant, File f,
			long c_id, short c_seq ) {
		
		super(EVENTTYPE_RECORDED,f);
		this.c_id = c_id;
		this.c_seq = c_seq;
		this.tenant = tenant;
	}

	
	public File getFile() {
		// The constructor hands the File to super as the payload, so casting obj back always
		// yields it.
		return (File)(obj);
	}
	
	public String getEventString(int type) {
		switch( type ) {
		case EVENTTYPE_RECORDED:
			return "EVENTTYPE_RECORDED";
		}
		return "unknownevent(" + type + ")";
	}
}
