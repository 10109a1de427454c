/*
 * Holds the state of one IVR call: the user number, the SIP URIs of both sides, the user info, and
 * the record and play helpers that init creates from the telephone and service. reinit clears the
 * call-specific fields and keeps um, rec, ply, the thread references and bFirstAction.
 * getSoundFileName resolves a prompt through the user when one is known, and otherwise through the
 * user manager's common system prompts.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.PlayUtil;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;

import java.util.Properties;

/**
 * This class is used to store some variables between activities.
 *
 *
 */
public class IVRSessionInfo
{	
	public String 		usernumber	; // local user number
	public String 		parameter    = null; // parameter setting of alerting/hairpin setting
	public String    exparam      = ""; // extended paramter for IVR script
	public long 		timeStart   = 0; 	
	public UserInfo userinfo;
	public UserManager um;
	
	public boolean 	bFirstAction;
	public String  	sipuri_other;
	public String  	displayname_other;
	public String  	sipuri_mine;
	public int     	waitTalk		= 0;
	
	public VmIVRThread inThd;
	public VmIVROutboundThread outThd;
	
	public RecordUtil rec;
	public PlayUtil   ply;
	private boolean bStop 	    = false;
	
	public void init( final SipTelephoneProvider tp, final SipTelephone phone, final Properties env, final IVRService service )
	{
		// RecordUtil gets this session object itself, so it sees later changes to these fields.
		this.rec=new RecordUtil(this, tp, phone, env, service );
		this.ply=new PlayUtil( tp, phone, env, service );
	}
	
	/**
	 * Only URIs, user number, user info, parameters and timers are reset; displayname_other and
	 * bStop keep their values.
	 */
	public void reinit()
	{	
		sipuri_other 		= null;
		sipuri_mine  		= null;
		usernumber   		= null;
		userinfo     		= null;
		this.parameter = null;
		this.exparam = "";

		timeStart = 0;
		waitTalk	= 0;
	}	
		
	public String getSoundFileName(String dt, UserInfo userinfo)
	{
		String file;
		if ( userinfo != null)
		{
			file = userinfo.getPrivateOrSystemPlayFileName(dt);
		}
		else
		{
			// um must be set when userinfo is null, or this line throws a NullPointerException.
			file = um.getSystemCommonPlayFileName(dt);
		}
		return file;
	}
	
}
