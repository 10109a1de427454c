/*
 * Contract for a per-call IVR: init receives the session, SIP provider, telephone, properties and
 * service, then execute runs the call flow and returns an int.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;

import java.util.Properties;

public interface PersonalIvr
{
    public void init( IVRSessionInfo ivr, SipTelephoneProvider pvd, SipTelephone phone, Properties prop, IVRService service );
    public int execute();
    public TelephoneEventManager getTelephoneEventManager();
}
