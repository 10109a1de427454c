/*
 * Moves finished recordings under DEST_PATH as WAV files, using a fixed date-and-parties naming
 * scheme instead of a template. eventRecorded filters by type, builds a
 * 'yyyy_MM_dd/<party>_<party>_<HHmmss>.wav' name stored as the fname metadata entry, parks the
 * file in a temp subfolder and posts the parameters to one shared MoveThread. The thread joins
 * DEST_PATH, an optional tenant folder and fname, and checks that the result stays below that
 * folder. It then adds a numeric suffix if the name is taken, writes the WAV and deletes the
 * source.
 */
package com.galvetix.pbx.plugin.recording;

import com.galvetix.pbx.media.plugin.RecordingPlugin_mt;
import com.galvetix.sound.SoundUtil;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.DateUtil;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.SimpleEventThread;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public class RecordingFileMove2
    implements RecordingPlugin_mt
{
    /**
     * Off by default here: type 1 recordings are skipped unless this is set to true.
     */
    public static boolean VOICEMAIL = false;

    /**
     * When false, type 2 recordings return true without being moved.
     */
    public static boolean CALL_RECORDING = true;

    /**
     * When false, types other than 1 and 2 return true without being moved.
     */
    public static boolean OTHER_TYPE = false;

    /**
     * Shared by all instances and started on the first eventRecorded call.
     */
    protected static MoveThread thread = null;

    /**
     * Root folder for moved files; a null or empty value makes the thread log and skip each file.
     */
    public static String DEST_PATH = null;

    public static boolean MAKE_DIR = true;

    /**
     * SimpleDateFormat is not thread-safe, so every use below locks the formatter it uses.
     */
    protected static SimpleDateFormat sdHHMMSS = new SimpleDateFormat("HHmmss");
    protected static SimpleDateFormat sdYYYY_MM_DD = new SimpleDateFormat("yyyy_MM_dd");

    // [default: false] when true, files are stored in a sub folder named after the tenant.
    public static boolean TENANT_FOLDER = false;

    public RecordingFileMove2()
    {
    }

    /**
     * Returns true when the type is filtered out and false once the file is queued. The caller's
     * metadata gains an fname entry.
     */
    public boolean eventRecorded(String tenantId,
                                 String fileName,
                                 Properties roomProps,
                                 File file,
                                 Properties metadata,
                                 int type)
    {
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
        Date now = new Date();
        DateUtil.getInstance();

        HashMap params = new HashMap();
        // add tenant_id
        params.put("tenant", tenantId);
        // set from & to
        String from = metadata.getProperty("from");
        // Only local copies are reduced; the metadata's own from and to entries are passed on as
        // received.
        if (from != null) {
            from = SipUtil.getUserInUri(from);
        }
        String to = metadata.getProperty("to");
        if (to != null) {
            to = SipUtil.getUserInUri(to);
        }
        
        // Outgoing calls, where calltype is exactly 'o', put to before from; any other or missing
        // calltype puts from first. A missing party prints as 'null' in the name.
        boolean bOut = "o"
                       .equals(metadata.getProperty("calltype"));
        
        String prefix = "";

        String hhmmss;
        synchronized(sdHHMMSS) {
            hhmmss = sdHHMMSS.format(now);
        }
        String wavName;
        if (bOut) {
            wavName = to + '_' + from + '_' + hhmmss;
        }
        else {
            wavName = from + '_' + to + '_' + hhmmss;
        }
        
        String dirAndName;
        synchronized(sdYYYY_MM_DD) {
            // E.g. 2 pm 5 s on a day gives "yyyy_MM_dd/100_200_140005.wav" with the date filled
            // in; two calls between the same parties in the same second map to the same name
            // here, and the move thread adds a numbered suffix to the later one.
            dirAndName = sdYYYY_MM_DD.format(now) + '/' + wavName + ".wav";
        }
        // Set before putAll, so fname reaches the thread through the parameters; any fname the
        // caller supplied is overwritten.
        metadata.setProperty("fname", dirAndName);
        // add metadata
        params.putAll(metadata);

        // fileid
        String name = file.getName();
        // Drops the last three characters of the file name; names shorter than three characters
        // throw.
        params.put("fileid", name.substring(0, name.length() - 3));
        // rename file
        {
            // The event carries the temp path, so the thread reads the recording from there.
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
         * Handles one event per loop until waitEvent returns null or the thread is interrupted;
         * any other error is logged and that file stays in the temp folder.
         */
        public void run()
        {
            EventObj eobj;
            HashMap params;
            File file = null;
            String src = null;
            String dest = null;
            String destPath = DEST_PATH;
            File dstFile, dstDir;
            for (;;) {
                try {
                    // DEST_PATH is re-read before each wait, so a changed root applies to the next
                    // event.
                    if (destPath != DEST_PATH) {
                        destPath = DEST_PATH;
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
                        Dump.out.error("RecordingEglobalPlugin.MoveThread; file not found.");
                        continue;
                    }

                    src = file.getAbsolutePath();
                    if (null == destPath || destPath.length() == 0) {
                        Dump.out.error("RecordingEglobalPlugin.MoveThread; DEST_PATH:" + destPath);
                        Dump.out.error("File:" + src);
                        continue;
                    }
                    // dest
                    String tenant;
                    // With TENANT_FOLDER set, DEST_PATH '/rec' and tenant 't1' give '/rec/t1/<date
                    // folder>/<name>.wav'; without it the tenant part is empty.
                    if (TENANT_FOLDER)
                    {
                        tenant = "/" + params.get("tenant");
                    }
                    else
                    {
                        tenant = "";
                    }
                    dest = destPath + tenant + '/' + params.get("fname");

                    dstFile = new File(dest);
                    // The containment check uses the tenant folder as its base, so an fname that
                    // normalises to a path outside it is rejected.
                    if (false == isInside(new File(destPath + tenant), dstFile)) {
                        Dump.out.error("RecordingEglobalPlugin.MoveThread; destination outside of DEST_PATH.");
                        Dump.out.error("Src File:" + src);
                        Dump.out.error("Dest File:" + dest);
                        continue;
                    }

                    // A name already taken gets a numbered suffix, e.g. "100_200_140005_1.wav".
                    String baseDest = dest.substring(0, dest.length() - ".wav".length());
                    for (int n = 1; dstFile.exists(); n++) {
                        dest = baseDest + '_' + n + ".wav";
                        dstFile = new File(dest);
                    }

                    // Missing parent folders, such as a new date folder, are created before
                    // writing.
                    dstDir = dstFile.getParentFile();
                    if (null != dstDir && false == dstDir.isDirectory()) {
                        dstDir.mkdirs();
                    }
                    // The source is deleted only after the conversion returns; if the conversion
                    // throws, the catch below logs it and the temp file remains.
                    SoundUtil.ulawToUlawWav(file, dstFile);
                    file.delete();
                    continue;
                } catch (InterruptedException e) {
                    Dump.out.error("RecordingEglobalPlugin.MoveThread Interrupted!! ", e);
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
         * Compares absolute, normalised paths by name components; the base itself does not count
         * as inside.
         */
        private static boolean isInside(File base, File file)
        {
            Path basePath = base.toPath().toAbsolutePath().normalize();
            Path filePath = file.toPath().toAbsolutePath().normalize();
            return filePath.startsWith(basePath) && false == filePath.equals(basePath);
        }
    }
}
