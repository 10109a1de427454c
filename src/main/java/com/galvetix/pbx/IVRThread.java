package com.galvetix.pbx;

import com.galvetix.tel.CallEventListener;
import com.galvetix.tel.CallInfo;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.util.event.EventRunnerBase;

import java.util.Properties;

/**
 * Class for IVR to handle CallEvents. This CallEventListener deals with sequence of an inbound call. 
 * It means that flow chart - DTMF, announcement, dial routing etc. Thus to customize the flow chart, 
 * this event listener must be implemented by API user.
 */
public abstract class IVRThread extends EventRunnerBase implements CallEventListener {

    /**
     * default 1000 msec
     */
    public static int ERROR_SLEEP = 1000;

    protected SipTelephoneProvider pvd = null;
    protected SipTelephone phone = null;
    protected int nChannel;
    protected Properties prop = null;
    protected IVRService service;

    private boolean bPhoneUsing = false;

    /**
     * 
     * @param pvd sip telephone service provider
     * @param nth channel on which this object works
     * @param prop Properties of the service
     */
    public void init(SipTelephoneProvider pvd, int nth, Properties prop, IVRService service) {
        this.pvd = pvd;
        this.nChannel = nth;
        // The handler is tied to channel nth for its whole life.
        this.phone = (SipTelephone) this.pvd.getTelephone(nChannel);
        this.prop = prop;
        this.service = service;

        // If the phone cannot be opened, no listener is set and this channel never answers.
        if (!phone.open()) {
        	return;
        }

        phone.setCallEventListener(this);
        phone.waitCallAsync();
    }

    public void changeTheOtherPartyCodec(SipTelephone tel) {}

    /**
     * Telephone specified by the argument receives a ringing event. Specific IVR process 
     * run at this event.
     * 
     * @param tel
     * @param cinfo
     */
    public boolean eventRinging(SipTelephone tel, CallInfo cinfo) {

        // Only one ringing call is taken per channel; a second ring while busy is refused.
        synchronized (tel) {
            if (bPhoneUsing) {
                Dump.out.error("IVRThread.. eventRinging..phone is used.");
                return false;
            }
            this.bPhoneUsing = true;
        }

        service.etm.postRunner(this);
        return true;
    }

    public void processEvent() {

        try {
            boolean bGo = true;

            // Waits up to 10 s for the connection to start, but only while the provider's sc is
            // running.
            synchronized (phone) {
                if (!phone.getConnectStart()) {
                    if (!service.getProvider().sc.isRunning()) {
                        bGo = false;
                    } else {
                        phone.wait(10 * 1000);
                        if (!phone.getConnectStart()) {
                            bGo = false;
                        }
                    }
                }
            }

            if (bGo) {
                this.execInbound();
            } else {
                this.finishAndNext();
            }
        } catch (Exception e) {
            Dump.out.error("", e);
            this.finishAndNext();
        }
    }

    /**
     * Idempotent: the flag check makes a second call return without dropping the call again.
     */
    public void finishAndNext() {

        synchronized (phone) {
            if (!bPhoneUsing) return;
            bPhoneUsing = false;
        }

        phone.dropCall();
        phone.setInviteHandler(null);
        // Re-arms the channel so it can receive the next inbound call.
        phone.waitCallAsync();
    }

    abstract public void execInbound();

}
