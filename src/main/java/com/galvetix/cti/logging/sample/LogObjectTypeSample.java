/*
 * Writes a plain-text record of each call event to one file that every instance of the class
 * shares. The writer is opened once when the class loads, and each instance takes the next
 * sequential number in its constructor. log() prints an event banner, then the talker's fields,
 * then flushes.
 */
package com.galvetix.cti.logging.sample;

import com.galvetix.cti.logging.LogObject;
import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.TalkerLogInfo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class LogObjectTypeSample extends LogObject {
	private static PrintWriter w;
	/**
	 * Next number to hand out, starting at 1, so the first instance gets cid 1. It is static, so
	 * every instance draws from the same counter.
	 */
	private static int idCount=1;
	private final int cid;

	static {
		try {
			// The file is opened once when the class loads; if opening fails the error is logged
			// and w stays null, so log() writes nothing.
			w=new PrintWriter(new BufferedWriter(new FileWriter("sample.txt")));
		} catch(IOException e) {
			com.galvetix.util.Dump.getLogger().error("", e);
		}
	}

	public LogObjectTypeSample(LoggingPlugin logp, long callid) {
		super(logp, callid);
		// The lock is on the class object because idCount is static. Without it, two constructors
		// on different threads could read the same value and give two objects the same cid.
		synchronized(LogObjectTypeSample.class) {
			cid=idCount++;
		}
	}

	@Override
	public void log(TalkerLogInfo info, int event) {
		if(w==null)
			return;
		// Event codes other than 0, 1, 7, 12 and 202 print no banner, but they still print all the
		// field lines below.
		switch(event){
		case 0:
			w.println("***CALLING***");
			break;
		case 1:
			w.println("***INCOMING***");
			break;
		case 7:
			w.println("***TALKING***");
			break;
		case 12:
			w.println("***ENDTALKING***");
			break;
		case 202:
			w.println("***CALLTYPE_ASSIGNED***");
			break;
		}
		w.println("ID:"+cid);
		w.println("Tenant:"+info.getTenant());
		w.println("User:"+info.getUser());
		w.println("The other party URI user:"+info.getUriUser());
		w.println("My URI user:"+info.getMyUriUser());
		w.println("Call Type:"+info.getCallType());
		w.println("Response Code:"+info.getResponseCode());
		w.println("Out/In:"+(info.isOutbound()?"out":"in"));
		// Each time value goes through the Date(long) constructor, so it is read as milliseconds
		// since the epoch.
		w.println("start:"+new Date(info.getTimeInvite()));
		w.println("start talking:"+new Date(info.getTimeStartTalking()));
		w.println("end:"+new Date(info.getTimeBye()));
		// The writer is buffered, so flushing here puts the whole record in the file now rather
		// than when the buffer fills.
		w.flush();
	}
}
