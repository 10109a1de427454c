package com.galvetix.pbxadmin.webservice;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxOption;
import com.galvetix.util.StringUtil;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * SOAP endpoint served through Axis that reads and writes one user's settings per call. Every
 * supported operation first checks the caller's address, then looks up the user by id in the
 * single-tenant user manager. The manager is fetched again on each call rather than kept in a
 * field.
 */
public class UserSettingsImpl implements UserSettingsIF
{

    /**
     * Set by the first call that passes the address check. Init always returns true, so the flag
     * stays true from then on.
     */
    private boolean bInit = false;

    private boolean Init()
    {
        return true;
    }

	/**
	 * The pattern is read again on every request, so a change to the property applies to the next
	 * call. If the property is absent, getProperty yields null and String.matches throws
	 * NullPointerException.
	 */
	private String getValidClientIPRegEx()
    {
		new PbxOption();
		return PbxOption.getPbxProperties()
						.getProperty("com.galvetix.pbx.Setting.CLIENT_IP_REGEX");
	}

	private boolean isValidClient()
    {
		HttpServletRequest request;

		// Axis sets this property only while it is serving a request that arrived over HTTP.
		request = (HttpServletRequest)MessageContext
				.getCurrentContext()
				.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

		String clientAddress = request.getRemoteAddr();
		System.out.println("client address is " + clientAddress);

		return clientAddress.matches(getValidClientIPRegEx());
	}

	public String getUserDescription(String userId) throws RemoteException
    {
		// The address check comes before the init step and before any user lookup, so a rejected
		// caller never reaches the user manager.
		if (!isValidClient())
			throw new RemoteException("Security Violation");
		if (!bInit) {
            bInit = Init();
		}

        UserManager userManager;
        UserInfo userInfo;
        String description;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        description = userInfo.getDesc();

        return description;
	}

    public boolean setUserDescription(String userId, String userDesc)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // Returns true whenever setDesc returns normally; the setters in this class report no
        // other outcome.
        userInfo.setDesc(userDesc);
        result = true;

        return result;

    }

    public String getUserLanguage(String userId) throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
		}

        UserManager userManager;
        UserInfo userInfo;
        String language;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        language = userInfo.getLanguage();

        return language;
    }

    public boolean setUserLanguage(String userId, String userLanguage)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        userInfo.setLanguage(userLanguage);
        result = true;

        return result;
    }

    public String getUserPassword(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        String password;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        password = userInfo.getPassword();

        return password;
    }

    private boolean setUserPassword(UserInfo userInfo,
                                    String password,
                                    boolean bEscape)
    {
        userInfo.setPassword(password, bEscape);
        return true;
    }

    public boolean setUserPassword(String userId, String password)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        userInfo.setPassword(password);
        result = true;

        return result;
    }

	public String getForwardingDestinations(String userId) throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
		}

        UserManager userManager;
        UserInfo userInfo;
        String destinations;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        destinations = userInfo.getPhoneForwardString();
        return destinations;
	}

    public boolean setForwardingDestinations(String userId,
                                             String forwardings)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // The list arrives as one comma-separated string and is stored as an array.
        userInfo.setPhoneForward(
            StringUtil.separateToArray(forwardings, ","));

        result = true;

        return result;
    }

    public int getRingerTime(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);


        return userInfo.getRingerTime();
    }

    public boolean setRingerTime(String userId, int ringerTime)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        userInfo.setRingerTime(ringerTime);
        result = true;

        return result;

    }

    public String getForwardingDestinationsAux(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        String destinations;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        destinations = userInfo.getNoanswerForward();
        return destinations;
    }

    public boolean setForwardingDestinationsAux(String userId,
                                                String forwardings)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // Unlike setForwardingDestinations, the value is passed on whole, without splitting on
        // commas.
        userInfo.setNoanswerForward_Plane(forwardings);
        result = true;

        return result;
    }

	public String getTransferHold(String userId) throws RemoteException
    {
		// Unsupported operations throw before the address check, so every caller gets this message
		// whatever its address.
		throw new RemoteException("Method Not supported");
	}


	public boolean setTransferHold(String userId, String value) throws RemoteException
    {
		throw new RemoteException("Method Not supported");
	}

    public String getCallPickUpGroup(String userId) throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        String defaultPickupGroup;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        defaultPickupGroup = userInfo.getDefaultPickupGroup_Plane();
        return defaultPickupGroup;
    }

    public boolean setCallPickUpGroup(String userId,
                                      String defaultPickupGroup)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        userInfo.setDefaultPickupGroup_Plane(defaultPickupGroup, true);
        result = true;

        return result;
    }

    public int getPatternSetting(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);


        return userInfo.getPtnIndex();
    }

    public boolean setPatternSetting(String userId, int ptnIndex)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);


        userInfo.setPtnIndex(ptnIndex);
        result = true;

        return result;
    }

    public int getGreetingType(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);


        return userInfo.getGreetingType();
    }

    public boolean setGreetingType(String userId, int greetingType)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);


        userInfo.setGreetingType(greetingType);
        result = true;


        return result;
    }

    public String getMessageForwarding(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        String[] originMessageForwarding;
        String messageForwarding = "";

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        originMessageForwarding = userInfo.getMessageForward();
        // Entries are joined with ", ". Example: {"101", "102"} builds "101, 102, ", which the
        // trim below turns into "101, 102". An empty array gives "".
        for(int i = 0; i < originMessageForwarding.length; i++)
        {
            messageForwarding = messageForwarding+originMessageForwarding[i]+", ";
        }
        // drop the trailing ", "
        if(messageForwarding.length()>0)
            messageForwarding = messageForwarding.substring(0, messageForwarding.length()-2);
        return messageForwarding;
    }

    public boolean setMessageForwarding(String userId, String messageForwarding)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // The input is split on "," alone, while getMessageForwarding writes ", ", so the spaces
        // from a read reach separateToArray when the value is written back.
        userInfo.setMessageForward(
            StringUtil.separateToArray(messageForwarding, ","));


        result = true;

        return result;
    }

    public String getForwardingEmail(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        String destinations;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        destinations = userInfo.getEmailaddress();

        return destinations;
    }

    public boolean setForwardingEmail(String userId, String forwardings)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        userInfo.setEmailaddress(forwardings);

        result = true;

        return result;
    }

    // ret: true or false
    public String getEmailNotification(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean emailNotification;
        // Starts as "false" so the reply is always one of the two words setEmailNotification
        // accepts.
        String ret = "false";

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        emailNotification = userInfo.getEmailNotification();
        if (emailNotification)
            ret = "true";

       return ret;
    }

    public boolean setEmailNotification(String userId,
                                        String emailNotification)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean flag;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // Case is ignored, so "TRUE" and "True" are accepted. Any other word returns false and
        // leaves the user unchanged. A null string throws NullPointerException. The user lookup
        // runs before the word is checked.
        if (emailNotification.equalsIgnoreCase("true"))
            flag = true;
        else if (emailNotification.equalsIgnoreCase("false"))
            flag = false;
        else
            return false;

        userInfo.setEmailNotification(flag);

        return true;
    }

    // ret: true or false
    public String getAttachWav(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean flag;
        // Starts as "false" so the reply is always one of the two words setAttachWav accepts.
        String ret = "false";

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        flag = userInfo.getEmailAttachment();
        if (flag)
            ret = "true";

       return ret;
    }

    public boolean setAttachWav(String userId, String flg)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean flag;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // Same parsing as setEmailNotification: case is ignored, and any word other than "true" or
        // "false" returns false without touching the attachment flag.
        if (flg.equalsIgnoreCase("true"))
            flag = true;
        else if (flg.equalsIgnoreCase("false"))
            flag = false;
        else
            return false;

        userInfo.setEmailAttachment(flag);

        return true;
    }

    // ret: Admin or User
    public String getUserType(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean flag;
        // The reply is always "Admin" or "User", the two words setUserType accepts.
        String ret = "User";

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        flag = userInfo.getAdmin();
        if (flag)
            ret = "Admin";

       return ret;
    }

    public boolean setUserType(String userId, String typ)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean flag;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // Case is ignored. Any word other than "Admin" or "User" returns false and leaves the
        // admin flag unchanged.
        if (typ.equalsIgnoreCase("Admin"))
            flag = true;
        else if (typ.equalsIgnoreCase("User"))
            flag = false;
        else
            return false;

        userInfo.setAdmin(flag);

        return true;
    }

    public String getForwardingType(String userId) throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        String userPlugin;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        userPlugin = userInfo.getUserPlugin();

        // The stored plugin name is converted by toUserPluginScreen before it is returned, so the
        // reply is not the raw stored value.
        userPlugin = UserInfo.toUserPluginScreen(userPlugin);

        return userPlugin;
    }

    public String getIvrType(String userId) throws RemoteException
    {
        // Throws before the address check, so every caller gets this message.
        throw new RemoteException("Method Not supported: getIvrType");

    }

    public boolean setIvrType(String userId, String ivrType)
        throws RemoteException
    {
        throw new RemoteException("Method Not supported: setIvrType");

    }

    public String getRtpRelay(String userId) throws RemoteException
    {
        throw new RemoteException("Method Not supported");

    }

    public boolean setRtpRelay(String userId, String rtpRelay)
        throws RemoteException
    {
        throw new RemoteException("Method Not supported");

    }

    // ret: true or false
    public String getCallRecording(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean flag;
        // Starts as "false" so the reply is always one of the two words setCallRecording accepts.
        String ret="false";

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        flag = userInfo.getRecording();
        if (flag)
            ret = "true";

       return ret;
    }

    public boolean setCallRecording(String userId, String flg)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // Case is ignored. Any word other than "true" or "false" returns false and leaves
        // recording unchanged.
        if (flg.equalsIgnoreCase("true"))
            userInfo.setRecording(true);
        else if (flg.equalsIgnoreCase("false"))
            userInfo.setRecording(false);
        else
            return false;

        return true;
    }

    public int getMaxSessions(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);


        return userInfo.getMaxSessionCount();
    }

    public boolean setMaxSessions(String userId, int maxSession)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;
        boolean result = false;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);


        userInfo.setMaxSessionCount(maxSession);
        result = true;


        return result;
    }

    public String getJoinConversation(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
                bInit = Init();
        }
        UserManager userManager;
        UserInfo userInfo;
        boolean flag;
        // Starts as "false" so the reply is always one of the two words setJoinConversation
        // accepts.
        String ret = "false";

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        flag = userInfo.canJoin();
        if (flag)
            ret = "true";

       return ret;
    }

    public boolean setJoinConversation(String userId, String flg)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // Case is ignored. Any word other than "true" or "false" returns false and leaves the join
        // setting unchanged.
        if (flg.equalsIgnoreCase("true"))
            userInfo.setCanJoin(true);
        else if (flg.equalsIgnoreCase("false"))
            userInfo.setCanJoin(false);
        else
            return false;

        return true;
    }

    public String getAllowJoin(String userId)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
                bInit = Init();
        }
        UserManager userManager;
        UserInfo userInfo;
        boolean flag;
        // Starts as "false" so the reply is always one of the two words setAllowJoin accepts.
        String ret = "false";

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        flag = userInfo.allowJoin();
        if (flag)
            ret = "true";

       return ret;
    }

    public boolean setAllowJoin(String userId, String flg)
        throws RemoteException
    {
        if (!isValidClient())
            throw new RemoteException("Security Violation");
        if (!bInit) {
            bInit = Init();
        }

        UserManager userManager;
        UserInfo userInfo;

        userManager = PbxAdminBase.getUserManager(UserManager.SINGLE_TENANT);
        userInfo = userManager.getUserInfo(userId);

        // Case is ignored. Any word other than "true" or "false" returns false and leaves the
        // allow-join setting unchanged.
        if (flg.equalsIgnoreCase("true"))
            userInfo.setAllowJoin(true);
        else if (flg.equalsIgnoreCase("false"))
            userInfo.setAllowJoin(false);
        else
            return false;

        return true;
    }
}
