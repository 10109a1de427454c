/*
 * Personal IVR that takes a message for the SA user and queues an email notification to that user.
 * init must run first to supply the session, telephone and service. execute plays the SA user's
 * hold sound, records the caller into a temp file and plays it back. Its finally block queues the
 * email through MediaServerUserManager and deletes the file after a five-second pause; execute
 * returns -1 on every path.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.RecordParam;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;

import java.io.File;
import java.util.Properties;

public class NwcIvr implements PersonalIvr
{
    public static String NUMBER = "NWC";
    public static String EMAIL = "";
    /**
     * Record length limit passed to RecordParam.
     */
    public static int MAX_RECORD_LENGTH = 1200000;
    /**
     * Upper bound both for hold-sound plays and for playbacks of the recording.
     */
    public static int MAX_PLAY = 20;
    public static int MAX_REPLAY = 20;

    //--------------------------------------------------------------
    protected IVRSessionInfo ivr;
    protected SipTelephoneProvider pvd;
    protected SipTelephone  phone;
    protected Properties prop;
    protected VmIVRService service;
    //--------------------------------------------------------------
    public TelephoneEventManager getTelephoneEventManager() { return null; }

    public void init( IVRSessionInfo ivr, SipTelephoneProvider pvd, SipTelephone phone, Properties prop, IVRService service )
    {
        this.ivr = ivr;
        this.pvd = pvd;
        this.phone = phone;
        this.prop = prop;
        this.service = (VmIVRService)service;
    }

    public int execute()
    {

        int digit;
        //------------------------------------------------------------
        // play hold sound
        UserInfo ui = ivr.um.getUserInfo( UserManager.SA );
        String sfile = ivr.getSoundFileName( "hold", ui );
        PlayParam play = new PlayParam();
        play.setFileName( sfile );

        for ( int i = 0; i < MAX_PLAY; i++ )
        {
            // '!' returns -1 at once; '*' or '-' replays the hold sound, any other result moves on
            // to recording, so the sound plays at most MAX_PLAY times.
            if ( (digit = ivr.ply.playAndGetOneDtmfIfPushed(play)) == '!' ) return -1;
            switch( digit )
            {
                // play again
                case '*':
                case '-':
                    continue; // ---------
                default:
                    break; // ---------
            }
            break; //  ----------
        }

        //-----------------------------------------------------------
        File file = null;

        try
        {
            file = File.createTempFile( "rec", ".tmp", UserManager.getTempDir() );

            //---------------------------------------------------------------------------
            RecordParam record = new RecordParam( file.getAbsolutePath(), MAX_RECORD_LENGTH );
            phone.record( record );

            // An empty recording returns early; finally still deletes the temp file but sends no
            // email.
            if ( file.length() == 0 ) return -1; //-----------
            play.setFileName( file.getAbsolutePath() );

            for( int i=0; i < MAX_PLAY; i++ )
            {
                // Playback repeats until playDtmfIgnore returns false or MAX_PLAY plays are done.
                if ( false == ivr.ply.playDtmfIgnore( play ) ) break;
            } // ignore dtmf and play the recorded file

        }
        catch(Exception ex)
        {
            Dump.out.error( "", ex );

            return -1;
        }
        finally
        {
            //-------------------------------------------------------------------
            {

                if ( file != null )
                {
                    //------------------------------------------------------
                    if( file.length() != 0 && ui != null )
                    {
                        UserManager um = ivr.um;
                        long id = UserManager.getID();

                        MediaServerUserManager mediaum = (MediaServerUserManager)ivr.um;
                        mediaum.emailNotification( ui, ivr.sipuri_other, ivr.displayname_other, ivr.sipuri_mine, file, id, file.length() );
                    }

                   // The temp file is deleted only after a fixed 5000 ms sleep, which blocks this
                   // thread.
                   try { Thread.sleep( 5000 ); }
                   catch ( Exception ex ) {}
                    file.delete();
                }
            }
        }

        //---------------------------------------------------------
        return -1;
    }
}
