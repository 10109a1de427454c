/*
 * Extends the user manager for the voice-mail media server. It caches user info, counts active
 * calls per user, stores recordings in user mailbox or recording folders, and posts email and
 * update events. In a typical delivery, sendMessages reads the temporary full flags that
 * setMessageFullFlag sets and queues email through emailNotification. It then calls saveVmMessage
 * for each user with room. saveVmMessage reserves a unique file with reserveVmFile, copies or
 * moves the recording in, writes a properties file beside it, runs the user's recording plugin and
 * posts update events. When disk writes fail, the code frees space by deleting the shared reserve
 * file, then by cutting the recording shorter.
 */
package com.galvetix.pbx.vm;

import com.galvetix.lite.CacheMap;
import com.galvetix.lite.HashCounter;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.media.plugin.RecordingPlugin;
import com.galvetix.pbx.media.plugin.RecordingPlugin_mt;
import com.galvetix.sound.SoundUtil;
import com.galvetix.tel.sip.RtpUtil;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventObj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MediaServerUserManager extends UserManager
{
    // -----------------------------------------------------------
    public static int MAX_MAIL_QUEUE = 500;

    // -----------------------------------------------------------
    protected final VmIVRService sv;

    /**
     * Holds cloned UserInfo objects keyed by user name; every access synchronizes on the cache
     * itself (see getUserInfo).
     */
    private CacheMap cacheUi;

    private static boolean bInitStatic = false;
    /**
     * Per-user active call counts; increment, decrement and read all lock this object, so login,
     * logout and getCount never interleave.
     */
    protected HashCounter hcCalls = new HashCounter();
    public HashMap hmCidOutboundThread = null;
    public static String MAIL_SENDER = null;
    /**
     * Extra attempts reserveVmFile makes after a failed file creation; with 5, up to six generated
     * names are tried.
     */
    public static int RETRY_NEW_FILE = 5;
    /**
     * Amount handed to FileUtil.cutFromBack each time saveVmMessage shortens a recording to free
     * disk space.
     */
    public static int CUTFILE_DISKFULL = 8000;
    /**
     * Pause in milliseconds taken before every cut except the first one of a saveVmMessage call.
     */
    public static int SLEEP_RETRY_CUTFILE = 1000;
    /**
     * Cut budget shared by both retry paths inside one saveVmMessage call; once it reaches zero,
     * the next failure ends in an IOException.
     */
    public static int TRY_CUT = 2;

    //--------------------------------------------------------------
    public synchronized HashMap getCidOutboundThreadHashMap()
    {
        // Created on first call; the method lock keeps two threads from each creating their own
        // map.
        if ( hmCidOutboundThread == null )
            hmCidOutboundThread = new HashMap();

        return hmCidOutboundThread;
    }

    //--------------------------------------------------------------
    public MediaServerUserManager( final VmIVRService sv, String tenant, Properties prop )
    {
        super( tenant, prop );

        initStatic();
        this.sv = sv;
        Properties p = VmIVRService.getInstance().getProperties();
        // Cache sizing comes from the service singleton's properties, not from the prop argument;
        // 128 and 3 are the fallback values given to StringUtil.toInt.
        int p1 = StringUtil.toInt( p.getProperty("vm.um.uicache.size"), 128 );
        int p2 = StringUtil.toInt( p.getProperty("vm.um.uicache.count"), 3 );
        cacheUi = new CacheMap(p1, p2);
    }

    //-------------------------------------------------------
    private static void initStatic()
    {
        if ( bInitStatic ) return; // ----
        bInitStatic = true;
    }

    //-------------------------------------------------------
    public void incrementCallsCounter( String p_user )
    {
        synchronized(hcCalls)
        {
            hcCalls.login( p_user );
        }
    }

    //-------------------------------------------------------
    public void decrementCallsCounter( String p_user )
    {
        synchronized(hcCalls)
        {
            hcCalls.logout( p_user );
        }
    }

    //-------------------------------------------------------
    public int getCallsCounter( String p_user )
    {
        synchronized(hcCalls)
        { return hcCalls.getCount( p_user ); }
    }

    //-------------------------------------------------------
    public boolean setMessageFullFlag( HashMap hmcc )
    {
        // Marks each user temporarily full when its message count has reached its maximum, for
        // example count 10 with maximum 10, and not full at count 9. Returns true if at least one
        // user still has room, and false for an empty map.
        boolean anyNoFull = false;

       for( Iterator it = hmcc.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry me = (Map.Entry)it.next();
                UserInfo objectUiTmp = (UserInfo)me.getValue();

                if (objectUiTmp.getMessageCount() < objectUiTmp.getMaxMessageCount())
                {
                    anyNoFull = true;
                    objectUiTmp.setTempMessageFull(false);
                }
                else objectUiTmp.setTempMessageFull(true);
            }

       return anyNoFull;
    }

    //-------------------------------------------------------
    public void emailNotification( Object userinfos, String from, String from_display, String to, File filewav, long id, long filelen )
    {
        MailEventObj eobj = new MailEventObj();
        eobj.userinfos = userinfos;
        eobj.from_displayname = from_display;
        eobj.from = from;
        eobj.to = to;
        eobj.lt = id;
        eobj.size = filelen;

        File wavtmp = null;

        try
        {
            // A given recording is first converted into a temporary WAV in the temp dir. A failed
            // conversion logs and returns before any email is queued, so no user is notified.
            if ( filewav != null )
            {
                try
                {
                    wavtmp = File.createTempFile( "temp", ".wav", getTempDir() );
                    SoundUtil.ulawToUlawWav( filewav, wavtmp );
                }
                catch( Exception ex )
                {
                    Dump.out.error( "", ex );
                    return;
                }
            }
        }
        catch ( Exception ex )
        {
            Dump.out.error( "", ex );
        }

        //------------------------------------------
        if ( userinfos instanceof List )
        {
            List a1 = (List)userinfos;

            for (int i = 0; i < a1.size(); i++ )
            {
                UserInfo ui = (UserInfo)a1.get(i);

                // The call time is formatted by each recipient's own getUserTimeString, so users
                // in the same list can get different time text.
                String datetime = ui.getUserTimeString( id );
                // Recording length text is RtpUtil.byteCountToTime of the byte count, divided by
                // 1000 and truncated; a result of 12345 gives "12".
                String ms = String.valueOf( (int)(RtpUtil.byteCountToTime(filelen) / 1000) );
                // Commas in the stored address list become semicolons before it goes into the
                // command text.
                String pAddress = StringUtil.replace( ui.getEmailaddress(), ",", ";" );
                String pCc = "";
                String subject = ui.getEmailSubject();
                // One builder is reused: placeholders are expanded in the subject, then it is
                // cleared and refilled with the body for the same expansion.
                StringBuilder sb = new StringBuilder( subject.length() + 20 );
                sb.append( subject );
                replaceMailString( sb, to, from, from_display, ui.getUserName(), datetime, ms );
                subject = sb.toString();
                sb.setLength( 0 );
                sb.append( ui.getEmailBody() );
                replaceMailString( sb, to, from, from_display, ui.getUserName(), datetime, ms );
                // The WAV goes only to users who want attachments; wavtmp is still null when no
                // recording was given.
                String pText = createEmailCommandText( pAddress, pCc, subject, sb.toString(), id, (ui.getEmailAttachment())?wavtmp:null );
                // Mail is not sent here; the command text is posted as a type 7 event for the
                // admintool.
                sendCommandToAdmintool( "email", "", pText );
            }
        }
        else if ( userinfos instanceof UserInfo )
        {
            UserInfo ui = (UserInfo)userinfos;

            // Same steps as the list branch, for one user.
            String datetime = ui.getUserTimeString( id );
            String ms = String.valueOf( (int)(RtpUtil.byteCountToTime(filelen) / 1000) );
            String pAddress = StringUtil.replace( ui.getEmailaddress(), ",", ";" );
            String pCc = "";
            String subject = ui.getEmailSubject();
            StringBuilder sb = new StringBuilder( subject.length() + 20 );
            sb.append( subject );
            replaceMailString( sb, to, from, from_display, ui.getUserName(), datetime, ms );
            subject = sb.toString();
            sb.setLength( 0 );
            sb.append( ui.getEmailBody() );
            replaceMailString( sb, to, from, from_display, ui.getUserName(), datetime, ms );
            String pText = createEmailCommandText( pAddress, pCc, subject, sb.toString(), id, (ui.getEmailAttachment())?wavtmp:null );
            sendCommandToAdmintool( "email", "", pText );
        }
        else
        {
            Dump.out.error( "MediaServerUserManager.emailNotification() Unknown class:" + userinfos.getClass() );
        }

    }

    //--------------------------------------------------------------
    public String createEmailCommandText( String p_address, String p_cc, String subject, String body, long p_time, File p_file )
    {
        // Builds newline-separated lines: escaped address, cc, subject and body, the numeric time,
        // and an escaped attachment path only when a file is given. Each line ends in a newline,
        // so no file gives five lines and a file gives six.
        StringBuilder sb = new StringBuilder( 400 );
        sb.append( StringUtil.escape(p_address) ).append( '\n' ); // 1
        sb.append( StringUtil.escape(p_cc) ).append( '\n' ); // 2
        sb.append( StringUtil.escape(subject) ).append( '\n' ); // 3
        sb.append( StringUtil.escape(body) ).append( '\n' ); // 4
        sb.append( p_time ).append( '\n' ); // 5
        if ( p_file != null )
        {
            sb.append( StringUtil.escape( p_file.getAbsolutePath() ) ).append( '\n' ); // 6
        }
        return sb.toString();
    }

    //--------------------------------------------------------------
    public void replaceMailString( StringBuilder sb, String to, String from, String from_display, String username, String datetime, String ms )
    {
        // These three placeholders are replaced only when present. The number forms take just the
        // user part of the SIP URI via SipUtil.getUserInUri.
        if ( sb.indexOf("{to-number}") >= 0 )
        {
            StringUtil.replace(sb, "{to-number}",SipUtil.getUserInUri(to) );
        }
        if ( sb.indexOf("{from-number}") >= 0 )
        {
            StringUtil.replace(sb, "{from-number}",SipUtil.getUserInUri(from) );
        }
        if ( sb.indexOf("{from-displayname}") >= 0 )
        {
            StringUtil.replace(sb, "{from-displayname}", from_display );
        }

        // The remaining placeholders are replaced unconditionally with raw values. {to} and {from}
        // cannot match inside {to-number} or {from-number} because the character after the name
        // differs.
        StringUtil.replace(sb, "{user}", username );
        StringUtil.replace(sb, "{to}", to );
        StringUtil.replace(sb, "{from}", from );
        StringUtil.replace(sb, "{time}", datetime );
        StringUtil.replace(sb, "{recording-length}", ms );
    }

    //--------------------------------------------------------------
    public boolean sendMessages( IVRSessionInfo ivr, File file, Properties prop, HashMap hmcc, HashMap hmcc0, String from, String to )
    {
        // Each incoming key is copied with a "forwarded." prefix, so it cannot clash with the keys
        // set below; values must be Strings or the cast throws.
        Properties fwd = new Properties();

        if ( prop != null )
        {
            for( Iterator it = prop.entrySet().iterator(); it.hasNext(); )
                {
                    Map.Entry me = (Map.Entry)it.next();
                    Object k = me.getKey();
                    String v = (String)me.getValue();
                    fwd.setProperty( "forwarded." + k, v );
                }
        }
        //--------------------------------------------------------------
        long time = getID();
        Properties prop1 = new Properties();
        prop1.setProperty("from", from);
        prop1.setProperty("from-displayname", ivr.displayname_other);
        prop1.setProperty("to", to);
        prop1.setProperty("time", String.valueOf(time) );
        prop1.putAll( fwd );

        if ( ivr.parameter != null )
        {
            prop1.setProperty( "param", ivr.parameter );
        }

        // exparam must split on ';' into at least five fields. Field 0 is the rid; a non-empty
        // field 4 is split on ':' into tid, calltype and optional ex-param, otherwise field 1 is
        // the tid. Example: "r;t;x;y;7:in:p" gives rid r, tid 7, calltype in, ex-param p.
        String ss[] = StringUtil.separateToArray( ivr.exparam, ';' );
        prop1.setProperty( "rid", ss[0] );

        if ( ss[4].length() > 0 )
        {
            String br[] = StringUtil.separateToArray( ss[4], ':' );
            prop1.setProperty( "tid", br[0] );
            prop1.setProperty( "calltype", br[1] );
            if (br.length >=3) prop1.setProperty( "ex-param", br[2] );
        }
        else
        {
            prop1.setProperty( "tid", ss[1] );
        }

        //--------------------------------------------------------------
        boolean bsavewav = false;
        ArrayList emaillist = null;

        // Every user in hmcc who has email notification is queued for mail whatever its mailbox
        // state; bsavewav notes whether any queued user wants the recording attached.
        for( Iterator it = hmcc.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry me = (Map.Entry)it.next();
            UserInfo objectUiTmp = (UserInfo)me.getValue();

            if ( objectUiTmp.getEmailNotification() )
            {
                if ( objectUiTmp.getEmailAttachment() ) bsavewav = true;
                if ( emaillist == null ) emaillist = new ArrayList(4);
                emaillist.add( objectUiTmp );
            }
        }

        // h counts users in hmcc0 not marked temporarily full; full users can still get an email
        // but get no stored message.
        int h = 0;
        for( Iterator it = hmcc0.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry me = (Map.Entry)it.next();
            UserInfo objectUiTmp = (UserInfo)me.getValue();

            try
            {
                if (objectUiTmp.getTempMessageFull())
                {
                    if ( objectUiTmp.getEmailNotification() )
                    {
                        if ( objectUiTmp.getEmailAttachment() ) bsavewav = true;
                        if ( emaillist == null ) emaillist = new ArrayList(4);
                        emaillist.add( objectUiTmp );
                    }
                    continue; // ---
                }
                h++;

                if ( objectUiTmp.getEmailNotification() )
                {
                    if ( objectUiTmp.getEmailAttachment() ) bsavewav = true;
                    if ( emaillist == null ) emaillist = new ArrayList(4);
                    emaillist.add( objectUiTmp );
                }
            }
            catch( Exception ex )
            {
                Dump.out.error( "", ex );
            }
        }

        // Email is queued before saving: with a single recipient the save moves the source file
        // away, which would leave nothing to convert or attach afterwards.
        if ( emaillist != null && emaillist.size() > 0 )
        {
            emailNotification( emaillist, from, ivr.displayname_other, to, bsavewav?file:null, time, file.length() );
        }

        for( Iterator it = hmcc0.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry me = (Map.Entry)it.next();
            UserInfo objectUiTmp = (UserInfo)me.getValue();

            try
            {
                if ( objectUiTmp.getTempMessageFull() ) continue; // -----
		
                // reprepare properties ( username )
                prop1.setProperty( "to", objectUiTmp.getUserName() );
                // With more than one non-full user, each save copies the recording so the source
                // stays for the next; with exactly one, it is moved. The first failed save logs
                // and returns false, and later users get no copy.
                saveVmMessage( objectUiTmp, file, prop1, (short) 1, h > 1 );
            }
            catch( Exception ex )
            {
                Dump.out.error( "", ex );
                return false;
            }
        }

        return true; // OK
    }

    //--------------------------------------------------------------
    public File reserveVmFile( UserInfo ui, short typeVM )
    {
        // Creates an empty unique file in the recording folder (typeVM 2) or the mailbox folder
        // and returns it, or null. If the folder cannot be made and the reserve file exists, it
        // waits, deletes that file and tries once more. Each name comes from a fresh getID, and
        // createNewFile succeeds only for a name not yet present, so two callers never receive the
        // same file.
        int tryfile = RETRY_NEW_FILE;

        String duser = null;
        String filename = null;

        File filedir = null;

        //--------------------------------------------------------------
        if ( typeVM == 2 )
        { filedir = new File( ui.getUserRecordDir() ); }
        else
        { filedir = new File( ui.getUserMailBoxDir() ); }

        if ( !filedir.isDirectory() )
        {
            filedir.mkdirs();
            if ( !filedir.isDirectory() )
            {
                // reserving file
                if ( VmIVRThread.reserveFile != null && VmIVRThread.reserveFile.isFile() )
                {
                    try { Thread.sleep( VmIVRThread.SLEEP_DELETE_RESERVE_FILE ); }
                    catch ( Exception ex ) {}
                    boolean delfile0 = VmIVRThread.reserveFile.delete();

                    Dump.out.error( "Deleting ..reserve.file 0:"+delfile0 );

                    filedir.mkdirs();
                    if ( !filedir.isDirectory() ) return null; // -------
                }
            }
        }

        //-------------------------------------------------------------- 
        for(;;)
        {
            duser = String.valueOf( getID() );

            if ( typeVM == 2 )
            { filename = ui.getRecordFileName( duser ); }
            else
            { filename = ui.getMessageFileName( duser ); }

            File file = new File( filename );

            try
            {
                if ( !file.exists() && file.createNewFile() ) return file; // -----
            }
            catch( Exception iex )
            {
                try { Dump.out.error ( "Filed to create file." + iex.getMessage() + file.getAbsolutePath() ); }
                catch ( Exception ex1 ) {}
            }

            // Post-decrement check: with RETRY_NEW_FILE 5, the values 5 down to 0 are tested, so
            // the loop gives up after the sixth failed name.
            if ( tryfile-- <= 0 )
            {
                Dump.out.error( "Filed to create file. for user:" + ui.getUserName() );
                break; // --------
            }
        }

        //---------------------------------------------------------------
        return null;
    }

    //--------------------------------------------------------------
    public String saveVmMessage( UserInfo uinfo, File file, Properties prop, short typeVM, boolean doClean ) throws IOException
    { return saveVmMessage( uinfo, file, null, prop, typeVM, doClean, false ); }

    /**
     * Stores a recording as one user message and returns its id: the stored file name minus its
     * first and last three characters, so a ten-character name gives characters 1 to 6. doClean
     * copies the source and keeps it; otherwise the source is moved. Returns null for a disabled
     * user whose copy or move failed, and throws IOException when a folder, file or the cut budget
     * runs out.
     */
    public String saveVmMessage( UserInfo uinfo, File file, File fileMsg, Properties prop, short typeVM, boolean doClean, boolean eventLog ) throws IOException
    {
        int tryfile = TRY_CUT;
        String duserMp3 = null;
        File filedir = null;

        // False only for recordings (typeVM 2) while Setting.RECORD_IN_MAILBOX is off. It decides
        // whether a properties file is written and which notify prefix is used.
        boolean isRecordInMailbox = true;

        //--------------------------------------------------------------
        if ( typeVM == 2 )
        {
            filedir = new File( uinfo.getUserRecordDir() );
            if ( !Setting.RECORD_IN_MAILBOX ) isRecordInMailbox = false;
        }
        else
        {
            filedir = new File( uinfo.getUserMailBoxDir() );
        }

        //--------------------------------------------------------------
        File file1 = null;

        // A caller-given target file skips folder creation and file reservation.
        if ( fileMsg == null )
        {
            if ( !filedir.isDirectory() )
            {
                filedir.mkdirs();
                if ( !filedir.isDirectory() )
                {
                    // reserving file
                    if ( VmIVRThread.reserveFile != null && VmIVRThread.reserveFile.isFile() )
                    {
                        try { Thread.sleep( VmIVRThread.SLEEP_DELETE_RESERVE_FILE ); }
                        catch ( Exception ex ) {}
                        boolean delfile0 = VmIVRThread.reserveFile.delete();

                        Dump.out.error( "Deleting ..reserve.file 0:"+delfile0 );

                        filedir.mkdirs();
                        if ( !filedir.isDirectory() )
                            throw new java.io.IOException( "Could not create directory. 1. " + filedir.getAbsolutePath() );
                    }
                }
            }

            //-------------------------------------------------------------------
            file1 = reserveVmFile( uinfo, typeVM );

            if ( file1 == null ) throw new java.io.IOException( "Could not create file. user: " + uinfo.getUserName() );
        }
        else
        {
            file1 = fileMsg;
        }

        //--------------------------------------------------------------
        String fnamewav = file1.getName();
        duserMp3 = fnamewav.substring(1, fnamewav.length() - 3 );

        //--------------------------------------------------------------
        File filetemp = file1;

        //-----------------------
        for(;;)
        {
            // Breaking out of this block means the copy or move failed, and the code below frees
            // disk space and loops; reaching the end of the block always returns.
            stored:
            {
                if ( doClean )
                {
                    filetemp.delete();
                    try
                    {
                        FileUtil.copy( file, filetemp );
                    }
                    catch ( Exception ex )
                    {
                        Dump.out.error( "", ex );
                        Dump.out.error( "Failed to copy file." + file.getAbsolutePath() + " : " + filetemp.getAbsolutePath() + ";" + VmIVRThread.getDiskSpaceString() );
                        break stored; // -----------
                    }
                }
                else
                {
                    filetemp.delete();
                    if ( !FileUtil.move( file, filetemp ) )
                    {
                        Dump.out.error( "Failed to move file." + file.getAbsolutePath() + " : " + filetemp.getAbsolutePath() + ";" + VmIVRThread.getDiskSpaceString() );
                        break stored; // ------------
                    }
                }

                //--------------------------------------------------------------
                String propfname0 = null;

                //  SAVE PROPERTIES IVR
                if ( isRecordInMailbox )
                {
                    if ( typeVM==2 )
                        propfname0 = uinfo.getRecordPropertiesFileName( duserMp3 );
                    else
                        propfname0 = uinfo.getMessagePropertiesFileName( duserMp3 );

                    // Saving properties retries on failure. It first deletes the reserve file,
                    // then cuts the stored recording shorter, and throws once the shared tryfile
                    // budget is zero.
                    for(;;)
                    {
                        try { Util.saveProperties( propfname0, prop, "" ); break; /* OK */ }
                        catch( Exception pex )
                        {
                            if ( tryfile==0 ) throw new java.io.IOException( pex.getMessage() ); // ------

                            if ( VmIVRThread.reserveFile != null && VmIVRThread.reserveFile.isFile() )
                            {
                                try { Thread.sleep( VmIVRThread.SLEEP_DELETE_RESERVE_FILE ); }
                                catch ( Exception ex9 ) {}
                                boolean delfile2 = VmIVRThread.reserveFile.delete();
                                Dump.out.error( "Deleting ..reserve.file 2:" + delfile2 );
                            }
                            else
                            {
                                // wait before every retry but the first
                                if ( TRY_CUT != tryfile )
                                {
                                    try { Thread.sleep( SLEEP_RETRY_CUTFILE ); }
                                    catch ( Exception ex1 ) { throw new java.io.IOException( ex1.getMessage() ); } // ------
                                }

                                try { FileUtil.cutFromBack( filetemp, CUTFILE_DISKFULL ); }
                                catch ( Exception ex ) { Dump.out.error( "", ex ); }

                                // A cut that leaves the file empty, or an exhausted budget, ends
                                // in an IOException rather than storing an empty message.
                                if ( filetemp.length() > 0 && tryfile > 0 ) tryfile--;
                                else throw new java.io.IOException( "Cut file size down to zero. 2. " + filetemp.length() + "; retry:" + tryfile ); // ---------
                            }
                        }
                    }
                }

                //-------------------------------------
                boolean rn = runRecordingPlugin( uinfo, filetemp, typeVM, prop );

                if (eventLog)
                {
                    Dump.out.info( "Recording file is stored in the user's folder. File=" +
                                   filetemp.getAbsolutePath() + "; file size=" + filetemp.length() +
                                   "; user=" + uinfo.getUserName() + "; store=" + rn);
                }

                //--------------------------------------------------------------
                if ( rn )
                {
                    //-------------------------------------------------------------------
                    if( typeVM != 2 || uinfo.recordInMailBox() )
                    {
                        // The mailbox update event goes out for messages and for recordings that
                        // the user keeps in the mailbox.
                        sendUpdateVm( uinfo.getUserName(), duserMp3 );
                    }

                    //-------------------------------------------------------------------
                    if ( isRecordInMailbox )
                    {
                        // The notify text starts with "u-ub" for mailbox-stored items and "u-ur"
                        // otherwise, then tenant, user and message id, joined by commas.
                        updatedNotify( "u-ub," + tenant + ',' + uinfo.getUserName() + ',' + duserMp3 );
                    }
                    else
                    {
                        updatedNotify( "u-ur," + tenant + ',' + uinfo.getUserName() + ',' + duserMp3 );
                    }
                }
                else
                {
                    // the plugin did not keep the file
                    if ( Setting.RECORDING_FILE_DELETE ) filetemp.delete();
                    // The properties file is removed whether or not the recording itself is
                    // deleted.
                    if ( propfname0 != null ) new File( propfname0 ).delete();
                }

                return duserMp3; ///  ------
            }

            // copy or move failed: free disk space and retry
            if ( false == super.isUserEnabled( uinfo.getUserName() ) )
            {
                runRecordingPlugin( uinfo, file, typeVM, prop );
                file.delete();
                return null;
                //--------------
            }

            // Once the reserve file is gone, each later round cuts the source recording instead.
            if ( VmIVRThread.reserveFile != null && VmIVRThread.reserveFile.isFile() )
            {
                try { Thread.sleep( VmIVRThread.SLEEP_DELETE_RESERVE_FILE ); }
                catch ( Exception ex1 ) {}
                boolean delfile1 = VmIVRThread.reserveFile.delete();
                Dump.out.error( "Deleting ..reserve.file 1:" + delfile1 );
            }
            else
            {
                // wait before every retry but the first
                if ( TRY_CUT != tryfile )
                {
                    try { Thread.sleep( SLEEP_RETRY_CUTFILE ); }
                    catch ( Exception ex1 ) { throw new java.io.IOException( ex1.getMessage() ); }
                }

                try { FileUtil.cutFromBack( file, CUTFILE_DISKFULL ); }
                catch ( Exception ex ) { Dump.out.error( "", ex ); }

                // With TRY_CUT 2 and no reserve file, the first failure cuts without waiting and
                // leaves 1, the second waits, cuts and leaves 0, and the third cuts again, then
                // throws.
                if ( file.length() > 0 && tryfile > 0 ) tryfile--;
                else throw new java.io.IOException( "Cut file size down to zero. 1. " + file.length() + "; retry:" + tryfile );
            }
        }
        //---------------------------
    }

    /**
     * Loads the plugin class named in the user's settings, makes a new instance per call and
     * returns whether the file is kept. An empty name, a class implementing neither interface, or
     * any exception yields true. The _mt form also gets the tenant; call type 2 is passed as 2,
     * any other as 1.
     */
    private boolean runRecordingPlugin( final UserInfo uinfo, final File file, final short call_type, final Properties prop )
    {
        String s0 = uinfo.getRecordingPlugin();
        boolean rn = true;

        if ( s0.length() > 0 )
        {
            try
            {
                Class obj = Class.forName( s0 );
                if ( RecordingPlugin.class.isAssignableFrom( obj ) )
                    rn = ( ( RecordingPlugin ) obj.newInstance() ).eventRecorded
                         ( uinfo.getUserName(), uinfo.getProperties(), file, prop, ( (call_type == 2) ? 2 : 1 ) );
                else if ( RecordingPlugin_mt.class.isAssignableFrom( obj ) )
                    rn = ( ( RecordingPlugin_mt ) obj.newInstance() ).eventRecorded
                         ( uinfo.um.tenant, uinfo.getUserName(), uinfo.getProperties(), file, prop, ( (call_type == 2) ? 2 : 1 ) );
            }
            catch ( Exception ex )
            {
                Dump.out.error( "", ex );
            }
        }
        return rn;
    }

    //---------------------------------------------------------------
    public void sendUpdateVm( String duser, String uid )
    { sv.msevman.postEvent( new EventObj( 2, tenant+' '+duser+' '+uid ) ); }

    /**
     * Event type 2 carries tenant and user separated by a space; the two-argument form appends the
     * message id the same way.
     */
    public void sendUpdateVm( String duser )
    { sv.msevman.postEvent( new EventObj( 2, tenant+' '+duser ) ); }

    /**
     * Event type 3 carries tenant and a name.
     */
    public void sendUpdatePtn( String name )
    { sv.msevman.postEvent( new EventObj( 3, tenant+' '+name ) ); }

    //-------------------------------------------------------
    // NOTHING 
    public void sendUpdatePnum( String uid ) { }
    public void sendUpdateRscMap( String name ) { }

    //-------------------------------------------------------------------
    // for ETC COMMAND
    public void sendCommand( String command, String extension, String data )
    { sv.msevman.postEvent( new VmIVRService.CommandEventObj( 6, command, extension, data ) ); }

    // for admintool
    public void sendCommandToAdmintool( String command, String extension, String data )
    { sv.msevman.postEvent( new VmIVRService.CommandEventObj( 7, command, extension, data ) ); }

    //-------------------------------------------------------------------
    public UserInfo getUserInfo( String duser )
    {
        // Callers always get an object separate from the cached one. A miss loads from the base
        // manager, caches a clone and returns the loaded object.
        synchronized( cacheUi )
        {
            String duserKey = duser;
            UserInfo uiSaved = (UserInfo)cacheUi.get( duserKey );

            if ( uiSaved == null )
            {
                UserInfo ui = super.getUserInfo( duser );
                if ( ui != null )
                {
                    // non modified userinfo
                    cacheUi.put( duserKey, ui.clone() ); // clone for safe
                    return ui;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                // A hit returns cloneUserInfo of the cached copy; null evicts the entry, and a
                // changed modified value replaces the cached copy with a clone of the new object.
                UserInfo ui = uiSaved.cloneUserInfo();

                if ( ui == null )
                {
                    cacheUi.remove( duserKey );
                    return null;
                }

                if ( ui.modified != uiSaved.modified )
                {
                    cacheUi.put( duserKey, ui.clone() ); // replaces the old saved object
                }

                return ui;
            }
        }
    }


}
