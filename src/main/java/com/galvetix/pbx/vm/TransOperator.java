/*
 * Holds the session objects for an operator-transfer step. execute passes the codes -1, 2 and 4
 * straight through and maps any other code to 0. Because returncode is fixed at 0, execute returns
 * 0.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;

import java.util.Properties;

public class TransOperator implements VoiceMailStaticValues {
    protected final VmIVRThread ivr;
    protected final SipTelephoneProvider pvd;
    protected final SipTelephone phone;
    protected final Properties prop;
    protected final IVRService service;

    public TransOperator(VmIVRThread ivr, SipTelephoneProvider pvd,
            SipTelephone phone, Properties prop, IVRService service) {
        this.ivr = ivr;
        this.pvd = pvd;
        this.phone = phone;
        this.prop = prop;
        this.service = service;
    }

    public int execute() {
        int returncode = 0;
        switch (returncode) {
            case -1 :
            case 2 :
            case 4 :
                return returncode;
        }
        return 0;
    }
}
