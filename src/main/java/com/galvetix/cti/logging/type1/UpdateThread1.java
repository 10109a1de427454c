/*
 * Base for type1 update threads. All instances share one static event thread, started by the first
 * constructor, which takes LogEventObj items off a queue. For each, it calls execUpdate on the
 * instance the event names. bInitialized turns true when that thread starts running, and until
 * then every post method drops its event. bStuck and processMaxQueueEvent are static too, so
 * limits set by one instance apply to all.
 */
package com.galvetix.cti.logging.type1;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.UpdateThread;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.SimpleEventThread;

import org.apache.log4j.Logger;

import java.util.Properties;

public abstract class UpdateThread1 implements UpdateThread {
	public final LoggingPlugin logp;

	protected final Logger logSql;

	/**
	 * Backlog threshold: once this many events are unprocessed, bStuck is set before the next
	 * event runs.
	 */
	protected static int processMaxQueueEvent=1000;
	protected static boolean bStuck=false;
	protected static boolean bInitialized=false;

	public static UpdateEventThread ev=null;

	public UpdateThread1(LoggingPlugin cti) {
		this.logp=cti;
		this.logSql=Logger.getLogger(cti.getLoggerName());
		// The class lock keeps two constructors running at once from both seeing ev null and
		// starting two threads.
		synchronized(UpdateThread1.class){
			if(ev==null){
				ev=new UpdateEventThread();
				ev.start();
			}
		}
	}
	abstract public void execUpdate(EventObj ev);
	public void postEvent(EventObj obj){
		if(!bInitialized){
			return;
		}
		ev.postEvent(obj);
	}
	public void postEventDelay(EventObj obj, long delay){
		if(!bInitialized){
			return;
		}
		ev.postEventDelay(obj, delay);
	}
	public void postFirstPriorityEvent(EventObj obj){
		if(!bInitialized){
			return;
		}
		ev.postFirstPriorityEvent(obj);
	}
	public void postFirstPriorityEventDelay(EventObj obj, long delay){
		if(!bInitialized){
			return;
		}
		ev.postFirstPriorityEventDelay(obj, delay);
	}
	protected boolean initializeDb(){
		// Reads dbthread.event.max (default 1000) as the stuck threshold and
		// dbthread.event.stack.max (default 3000) as the queue cap. The current values are passed
		// to StringUtil.toInt as fallbacks.
		if(ev != null){
			Properties p=logp.getProperties();
			processMaxQueueEvent=StringUtil.toInt(p.getProperty(
				logp.getLoggerName()+".dbthread.event.max", "1000"), processMaxQueueEvent);
			ev.setQueueEventMax(StringUtil.toInt(p.getProperty(
				logp.getLoggerName()+".dbthread.event.stack.max", "3000"), ev.getQueueEventMax()));
		}
		return true;
	}
	public void reinit(){
		// do nothing
	}
	public void eventStartTalking(TalkerLogInfoType1 tkinfo){
		// do nothing
	}

	/**
	 * <pre>
	 * 通話が完了した
	 * </pre>
	 */
	public void eventComplete(TalkerLogInfoType1 tkinfo){
		// do nothing
	}

	/**
	 * <pre>
	 * 通話開始前に呼が終了した
	 * </pre>
	 */
	public void eventCallFailed(TalkerLogInfoType1 tkinfo){
		// do nothing
	}

	static class UpdateEventThread extends SimpleEventThread {
		public void run(){
			// LogObjectType1 constructors waiting on bInitialized go ahead only after this line
			// runs.
			bInitialized=true;
			lp:while(true){
				try{
					LogEventObj e=(LogEventObj)waitEvent();
					if(Dump.out.isDebugEnabled()) {
						Dump.out.debug("CtiPluginType1.UpdateDbThread   RUN >>>>>>>>>>>>>> WAIT EVENT "+e);
					}
					// A null event ends the loop, and with it the thread.
					if(e == null){
						break lp;
					}
					// bStuck is recomputed before each event, so it clears once the backlog falls
					// below the threshold.
					bStuck=(countUnprocessedEvent() >= processMaxQueueEvent);
					e.th.execUpdate(e);
				}catch(InterruptedException ie){
					Dump.out.error("CtiPluginType1 Interrupted!! ", ie);
					break lp;
				}catch(Exception e){
					try {
						Dump.out.error("", e);
						Thread.sleep(100);
					}catch(Throwable e2){
					}
				}catch(Throwable e){
					try {
						Dump.out.error("", e);
						Thread.sleep(5000);
					}catch(Throwable e2){
					}
				}
			}
		}
	}
}
