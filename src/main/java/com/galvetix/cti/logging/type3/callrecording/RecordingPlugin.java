/*
 * Receives recording callbacks and hands matching recordings to a single background thread that
 * files them into storage. eventRecorded checks the recording's "param" property and moves the
 * file into a tmp subdirectory. It then posts a RecordingEventObj to the static UploadThread. That
 * thread takes events one at a time and renames each file under STRAGE_ROOT into a tenant and
 * id-bucket directory. The upload thread and STRAGE_ROOT are static, so every plugin instance
 * feeds the same queue.
 */
package com.galvetix.cti.logging.type3.callrecording;

import com.galvetix.pbx.media.plugin.RecordingPlugin_mt;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.SimpleEventThread;

import java.io.File;
import java.util.Properties;

public class RecordingPlugin
implements
RecordingPlugin_mt {

	public static String STRAGE_ROOT = "";
	
	protected static UploadThread thread = null;
	
	public RecordingPlugin() {
	}
	
	@Override
	public boolean eventRecorded( String cstname, String cmpname, Properties props,
			File f, Properties p1, int type ) {

		// The thread is created and started lazily on the first callback, under a lock on
		// UploadThread.class, so only one upload thread exists. It is running before any event is
		// posted.
		if( thread == null ) {
			synchronized( UploadThread.class ) {
				if( thread == null ) {
					thread = new UploadThread();
					thread.start();
				}
			}
		}
		
		// Recordings of type 1 are not processed here.
		if( type == 1 ) {
			return true;
		}
		
		// Every early exit returns true. Only a fully valid param returns false, after the file
		// has been moved and queued.
		String param = p1.getProperty( "param" );
		if( param != null && param.length() != 0 ){
			String[] strarray = StringUtil.separateToArray( param, '-' );
			// expects "lt-<id>-<seq>"
			if( strarray.length <= 2 ) {
				return true;
			}
			
			if( strarray[0].equals("lt") == false ) {
				return true;
			}
			
			// For example, param "lt-123456-2" gives c_id 123456 and c_seq 2. An unparsable part
			// falls back to 0, and a 0 in either value ends processing.
			long c_id      = StringUtil.toLong( strarray[1], 0 );
			short c_seq    = StringUtil.toShort(strarray[2], (short)0 );
			if( c_id == 0 || c_seq == 0 ) {
				return true;
			}
			
			// The file moves to <its directory>/tmp/<same name>, and the event carries this new
			// path for the upload thread.
			File newfile = new File( f.getParentFile().getAbsolutePath() + "/tmp" );
			newfile.mkdirs();
			newfile = new File( newfile.getAbsolutePath() + '/' + f.getName() );

			f.renameTo(newfile);
			// add to event-queue
			RecordingEventObj eobj = new RecordingEventObj(cstname, newfile, c_id, c_seq );
			thread.postEvent( eobj );
			return false; // not deleting the file.
		}
		return true;
	}

	
	/**
	 * Blocks on waitEvent and handles one RecordingEventObj per pass. A null event ends the loop,
	 * and an interrupt stops the thread. Any other throwable is logged, then the thread pauses 5
	 * seconds and carries on with the next event.
	 */
	static class UploadThread extends SimpleEventThread {
		
		public void run() {
			
			for( ;; ){
				
				try {
					
					if( Dump.out.isDebugEnabled() ) {
						Dump.out.debug("RecordingPlugin.UploadThread RUN >>>>>>>>>>>>>>");
					}
					
					EventObj eobj = waitEvent();
					
					if( Dump.out.isDebugEnabled() ) {
						Dump.out.debug("RecordingPlugin.UploadThread"+
								"   RUN >>>>>>>>>>>>>> WAIT EVENT "+ eobj);
					}

					
					if( eobj == null ) {
						break;
					}
					
					RecordingEventObj recobj = (RecordingEventObj)eobj;

					if( Dump.out.isDebugEnabled() ) {
						Dump.out.debug("RecordingPlugin.UploadThread"+
							"   RUN >>>>>>>>>>>>>> WAIT EVENT " + recobj.getFile().getAbsolutePath() );
					}
					
					File srcfile = recobj.getFile();
					
					StringBuffer sb = new StringBuffer();
					sb.append( STRAGE_ROOT );
					sb.append( File.separatorChar );
					sb.append( recobj.tenant );
					sb.append( File.separatorChar );
					// Files are bucketed by c_id / 10000. For example, c_id 123456 for tenant "t1"
					// gives the directory STRAGE_ROOT/t1/12.
					sb.append( recobj.c_id / 10000  );
					
					if( Dump.out.isDebugEnabled() ) {
						Dump.out.debug("RecordingPlugin.UploadThread" +
								"   sb=" + sb.toString() );
					}
					
					boolean ret = (new File( sb.toString() )).mkdirs();

					if( Dump.out.isDebugEnabled() ) {
						Dump.out.debug( "Mkdir:" + ret );
					}
					
					sb.append( '/' );
					sb.append( recobj.c_id );
					sb.append( '_' );
					sb.append( recobj.c_seq );
					sb.append( '_' );
					
					// The name gets the first free number. Continuing the example with c_seq 2, it
					// tries 123456_2_1.ul, then 123456_2_2.ul, and so on.
					int file_seq = 1;
					File targetfile = null;
					for(;;) {
						targetfile = new File( sb.toString() + file_seq + ".ul");
						if( ! targetfile.isFile() ) {
							// not exists.
							if( srcfile.renameTo( targetfile ) ) {
								break;
							}
							
							// The rename failed and no file appeared at the target, so the event
							// is dropped and the source file stays where it is. If the target does
							// exist by now, the loop tries the next number.
							if( ! targetfile.isFile() ) {
								// ERROR CASE
								// RENAME FAILED OR PERMISSION ERROR..
								Dump.out.error("RecordingPlugin.UploadThread" +
										" can not upload the file!! ");
								Dump.out.error("Source file:" + srcfile.getAbsolutePath());
								Dump.out.error("Target file:" + targetfile.getAbsolutePath());
								break;
							}
						}
						
						// exists. then try next number.
						file_seq++;
					}
					
				} catch( InterruptedException e ) {
					Dump.out.error("RecordingPlugin.UploadThread Interrupted!! ", e );
					return;
				} catch( Throwable t ) {
					Dump.out.error("", t);
					try{ Thread.sleep(5000);}catch(Throwable ignore) {}
				}
			}
		}
	}
}
