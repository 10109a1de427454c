/*
 * Declares per-user getters and setters for PBX subscriber settings, each keyed by the user's
 * number string. Getters return the current value as a String, or as an int for ringer time,
 * pattern setting, greeting type and max sessions. Each setter takes the same number plus one new
 * value and returns a boolean. Every method declares RemoteException, though this interface does
 * not extend Remote as CoAxIF and UserIF do.
 */
package com.galvetix.pbxadmin.webservice;

import java.rmi.RemoteException;

public interface UserSettingsIF {
	
	/**
	 * Each of the 21 getters in this block has a setter below with the same name suffix, listed in
	 * the same order, so the two blocks stay aligned pair by pair.
	 */
	public String getUserDescription(String number) throws RemoteException;
	public String getUserLanguage(String number) throws RemoteException;
	public String getUserPassword(String number) throws RemoteException;
	public String getForwardingDestinations(String number) throws RemoteException;
	public int getRingerTime(String number) throws RemoteException;
	public String getForwardingDestinationsAux(String number) throws RemoteException;
	public String getTransferHold(String number) throws RemoteException;
	public String getCallPickUpGroup(String number) throws RemoteException;
	public int getPatternSetting(String number) throws RemoteException;
	public int getGreetingType(String number) throws RemoteException;
	public String getMessageForwarding(String number) throws RemoteException;
	public String getForwardingEmail(String number) throws RemoteException;
	public String getEmailNotification(String number) throws RemoteException;
	public String getAttachWav(String number) throws RemoteException;
	public String getUserType(String number) throws RemoteException;
	public String getIvrType(String number) throws RemoteException;
	public String getRtpRelay(String number) throws RemoteException;
	public String getCallRecording(String number) throws RemoteException;
	public int getMaxSessions(String number) throws RemoteException;
	public String getJoinConversation(String number) throws RemoteException;
	public String getAllowJoin(String number) throws RemoteException;

	/**
	 * Setters mirror the getters above one for one, and each takes the new value in the same type
	 * its getter returns.
	 */
	public boolean setUserDescription(String number, String description) throws RemoteException;
	public boolean setUserLanguage(String number, String language) throws RemoteException;
	public boolean setUserPassword(String number, String password) throws RemoteException;
	public boolean setForwardingDestinations(String number, String dest) throws RemoteException;
	/**
	 * Ringer time goes in as an int whose parameter is named sec.
	 */
	public boolean setRingerTime(String number, int sec) throws RemoteException;
	public boolean setForwardingDestinationsAux(String number, String dest) throws RemoteException;
	public boolean setTransferHold(String number, String dest) throws RemoteException;
	public boolean setCallPickUpGroup(String number, String cpugroup) throws RemoteException;
	public boolean setPatternSetting(String number, int setting) throws RemoteException;
	public boolean setGreetingType(String number, int setting) throws RemoteException;
	public boolean setMessageForwarding(String number, String mf) throws RemoteException;
	public boolean setForwardingEmail(String number, String email) throws RemoteException;
	public boolean setEmailNotification(String number, String email) throws RemoteException;
	/**
	 * The attach flag travels as a String named enable rather than a boolean, matching the String
	 * that getAttachWav returns.
	 */
	public boolean setAttachWav(String number, String enable) throws RemoteException;
	public boolean setUserType(String number, String type) throws RemoteException;
	public boolean setIvrType(String number, String type) throws RemoteException;
	public boolean setRtpRelay(String number, String rtprelay) throws RemoteException;
	public boolean setCallRecording(String number, String callrecording) throws RemoteException;
	public boolean setMaxSessions(String number, int maxsessions) throws RemoteException;
	public boolean setJoinConversation(String number,String ccmscafletype) throws RemoteException;
	public boolean setAllowJoin(String number,String allowJoin) throws RemoteException;
}
