/*
 * Moves finished recordings into a folder built from the DEST_PATH template, without holding up
 * the caller's thread. eventRecorded filters by recording type and collects the tenant, metadata,
 * a file id and the file into a map. It parks the file in a temp subfolder beside it and posts the
 * map to one shared MoveThread, which it starts on first use. The thread fills #key# placeholders
 * in DEST_PATH from the map's string values, optionally picks a free #index#, checks that the
 * result stays under the template's fixed leading folder, and renames the file there. The static
 * settings are read per call or per event, so a change applies to later recordings.
 */
package com.galvetix.pbx.plugin.recording;

import com.galvetix.pbx.media.plugin.RecordingPlugin_mt;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.SimpleEventThread;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class RecordingFileMove
    implements RecordingPlugin_mt
{
    /**
     * When false, eventRecorded returns true for type 1 without touching the file.
     */
    public static boolean VOICEMAIL = true;

    /**
     * When false, type 2 recordings are skipped the same way.
     */
    public static boolean CALL_RECORDING = true;

    /**
     * When false, only types 1 and 2 are moved; any other type returns true at once.
     */
    public static boolean OTHER_TYPE = false;

    /**
     * Highest number tried for #index#; when the numbers 1 through this value all name existing
     * files, the recording is left in the temp folder.
     */
    public static int MAX_INDEX = 10;

    /**
     * Single move thread shared by all instances, created on the first eventRecorded call.
     */
    protected static MoveThread thread = null;

    /**
     * Template for the target path; #key# tokens are replaced from the event's string parameters,
     * such as #tenant#, #fileid# or any metadata key. A null or empty value makes the thread log
     * and skip each file.
     */
    public static String DEST_PATH = null;

    /**
     * When true, the target's folder is created just before the rename.
     */
    public static boolean MAKE_DIR = true;

    public RecordingFileMove()
    {
    }

    /**
     * Returns true when the type is filtered out, leaving the file where it is, and false once the
     * file has been moved to temp and queued. The caller's metadata object is changed: its from
     * and to values are replaced in place with the result of SipUtil.getUserInUri.
     */
    public boolean eventRecorded(String tenantId,
                                 String fileName,
                                 Properties roomProps,
                                 File file,
                                 Properties metadata,
                                 int type)
    {
        // The second check inside the lock makes concurrent first calls create only one thread.
        if (null == thread) {
            synchronized (MoveThread.class) {
                if (null == thread) {
                    thread = new MoveThread();
                    thread.start();
                }
            }
        }
        // type 1: voicemail, type 2: call recording
        if (OTHER_TYPE == false) {
            if (type != 1 &&
                type != 2) {
                return true;
            }
        }
        if (VOICEMAIL == false) {
            if (type == 1) {
                return true;
            }
        }
        if (CALL_RECORDING == false) {
            if (type == 2) {
                return true;
            }
        }

        // Metadata is added after tenant, so a metadata entry named tenant replaces it; fileid and
        // file are put afterwards and override metadata entries with those names.
        HashMap params = new HashMap();
        // add tenant_id
        params.put("tenant", tenantId);
        // set from & to
        {
            String from = metadata.getProperty("from");
            if (from != null) {
                metadata.setProperty("from",
                                     SipUtil.getUserInUri(from));
            }
            String to = metadata.getProperty("to");
            if (to != null) {
                metadata.setProperty("to",
                                     SipUtil.getUserInUri(to));
            }
        }
        // add metadata
        params.putAll(metadata);
        // fileid
        String name = file.getName();
        // Drops the last three characters of the file name, so a 10-character name yields its
        // first 7; a name shorter than 3 characters throws.
        params.put("fileid", name.substring(0, name.length() - 3));
        // rename file
        {
            // The file is renamed into a temp subfolder of its own folder before it is queued; the
            // event carries the temp path, so the thread moves the file from there.
            String tempDirPath = file.getParent() + "/temp";
            File tempDir = new File(tempDirPath);
            if (false == tempDir.isDirectory()) {
                tempDir.mkdirs();
            }
            File tempFile = new File(tempDirPath + '/' + file.getName());
            file.renameTo(tempFile);
            file = tempFile;
        }
        params.put("file", file);


        // put the parameters to thread
        RecordingEventObj event = new RecordingEventObj(params);
        // Posting only hands the map to the thread; the move happens later, after this method has
        // returned.
        thread.postEvent(event);
        return false;
    }

    static class MoveThread
        extends SimpleEventThread
    {
        public MoveThread()
        {
        }

        /**
         * Takes one event per loop until waitEvent returns null or the thread is interrupted; any
         * other error is logged, the loop goes on to the next event, and that file stays in the
         * temp folder.
         */
        public void run()
        {
            EventObj eobj;
            HashMap params;
            File file = null;
            String from, to;
            File tmp = null;
            String src = null;
            String dest = null;
            // DEST_PATH may still be unset here; events that arrive while it is unset are logged
            // and skipped in the loop.
            String destPath = DEST_PATH;
            boolean indexFlag = (null != destPath && 0 <= destPath.indexOf("#index#"));
            for (;;) {
                try {
                    // This is a reference comparison: DEST_PATH is re-read before each wait, and
                    // #index# detection is redone only when a new string has been assigned.
                    if (destPath != DEST_PATH) {
                        destPath = DEST_PATH;
                        indexFlag = (0 <= destPath.indexOf("#index#"));
                    }
                    
                    if (Dump.DEBUG)
                        Dump.out.debug("RecordingFileMove RUN >>>>>>>>>>>>>>");

                    eobj = waitEvent();

                    if (Dump.DEBUG)
                        Dump.out.debug("RecordingFileMove.MoveThread   RUN >>>>>>>>>>>>>> WAIT EVENT " + eobj);

                    if (null == eobj) {
                        return;
                    }
                    params = ((RecordingEventObj)eobj).getParams();
                    // check file
                    file = (File)params.get("file");
                    if (null == file) {
                        Dump.out.error("RecordingFileMove.MoveThread; file not found.");
                        continue;
                    }
                    src = file.getAbsolutePath();
                    if (null == destPath || destPath.length() == 0) {
                        Dump.out.error("RecordingFileMove.MoveThread; DEST_PATH:" + destPath);
                        Dump.out.error("File:" + src);
                        continue;
                    }
                    // dest
                    dest = createDestPath(destPath, params, indexFlag);
                    if (null != dest) {

                        dest = dest.replace('\\', '/');
                        // The base is the template cut back to the last slash before its first
                        // '#', so '/rec/#tenant#/#fileid#.wav' gives '/rec/'. After normalising,
                        // the target must lie strictly below the base, so a substituted value
                        // containing '..' that climbs out is rejected. With no '#' in the
                        // template, the base is the whole template and equals the target, so the
                        // check fails.
                        String base = destPath.replace('\\', '/');
                        int pos = base.indexOf('#');
                        if (pos >= 0) {
                            base = base.substring(0, base.lastIndexOf('/', pos) + 1);
                        }
                        if (false == isInside(new File(base), new File(dest))) {
                            Dump.out.error("RecordingFileMove.MoveThread; destination outside of DEST_PATH.");
                            Dump.out.error("Src File:" + src);
                            Dump.out.error("Dest File:" + dest);
                            continue;
                        }
                        if (MAKE_DIR == true) {
                            String str = StringUtil.getLeftLastOf(dest, "/");
                            File folder = new File(str);
                            folder.mkdirs();
                        }
                        // On failure the file stays in the temp folder.
                        if (false == file.renameTo(new File(dest))) {
                            Dump.out.error("MoveThread: Failed to move.");
                            Dump.out.error("Src File:" + src);
                            Dump.out.error("Dest File:" + dest);
                        }
                    }
                    continue;
                } catch (InterruptedException e) {
                    Dump.out.error("RecordingFileMove.MoveThread Interrupted!! ", e);
                } catch (Throwable e) {
                    Dump.out.error("MoveThread: Failed to move.", e);
                    Dump.out.error("Src File:" + src);
                    Dump.out.error("Dest File:" + dest);                    
                    continue;
                }
                break;
            }
        }

        /**
         * Both paths are made absolute and normalised, then compared by name components, so
         * '/rec/a/../b' counts as '/rec/b'; a path equal to the base is not inside.
         */
        private static boolean isInside(File base, File file)
        {
            Path basePath = base.toPath().toAbsolutePath().normalize();
            Path filePath = file.toPath().toAbsolutePath().normalize();
            return filePath.startsWith(basePath) && false == filePath.equals(basePath);
        }

        /**
         * Replaces each #key# token whose key and value are both strings, so the File entry is
         * skipped. When indexFlag is set, every #index# is replaced by 1, 2 and so on up to
         * MAX_INDEX, and the first candidate that does not exist on disk is returned; with n_1 and
         * n_2 present, the result uses 3.
         */
        protected String createDestPath(String destPath, HashMap params, boolean indexFlag)
        {
            Object okey;
            Object oval;
            String key;
            String val;
            Map.Entry entry;
            for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
                entry = (Map.Entry)iter.next();
                okey = entry.getKey();
                oval = entry.getValue();
                if ( ( okey instanceof String)
                    && (oval instanceof String)) {
                    key = (String)okey;
                    val = (String)oval;
                    destPath = destPath.replace("#" + key + "#", val);
                }
            }
            
            if (indexFlag) {
                String src = destPath;
                String tmp;
                int index;
                for (index = 1; index <= MAX_INDEX; index++) {
                    tmp = destPath.replace("#index#", String.valueOf(index));
                    File file = new File(tmp);
                    if (false == file.exists()) {
                        return tmp;
                    }
                }
                Dump.out.error("RecordingFileMove.MoveThread; max index:" + MAX_INDEX + "; path=" + destPath);
                return null;
            }
            return destPath;
        }
    }
}
