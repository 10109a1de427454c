/*
 * Keeps a map from phone number to the TenantAndUser that owns it, locked on the map itself, which
 * getLock exposes. loadAllUsers rebuilds a tenant's numbers from a RoomManager's user table and
 * drops that tenant's entries that belong to any other RoomManager. loadUser reconciles one user's
 * numbers. After releasing the lock, it fires refresh and virtual-number change events for every
 * number that was added, moved or removed. getUser resolves a number to its owner.
 */
package com.galvetix.pbx.fw;

import com.galvetix.lite.HMap;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VirtualNumbering {

	public static boolean ENABLED = true;

	/**
	 * Accessed by index as well as by key. Loops that remove entries run from the end so that
	 * removals do not shift indexes not yet visited.
	 */
	protected final HMap hPhoneidTu	= new HMap(500); 
	
	public void initialize(FwService fwCore){
		dump_obj.addDebugObject("vn", this);
	}
	
	public String toString(){
		synchronized( hPhoneidTu ){
			return hPhoneidTu.toString();
		}
	}

	/**
	 * With a null targetman, only the removal pass runs, and it deletes every entry of the tenant.
	 */
	public void loadAllUsers(String tenant, RoomManager targetman){

		HashMap mapU2p = new HashMap();
		synchronized( hPhoneidTu ){
			if(targetman!=null){
				targetman.tm.makeUserToPnumberAndPhoneTypeHash(mapU2p);
				for(Iterator itU2p = mapU2p.entrySet().iterator();itU2p.hasNext();){
					Map.Entry entU=(Map.Entry) itU2p.next();
					String userName = (String) entU.getKey();
					// [0]=pnumbers, [i+1]=phone type of the i-th pnumber
					String[]tcd = (String[]) entU.getValue();
					
					// Element 0 holds the user's pnumbers; blank ids are skipped.
					String[] alid = UserInfo.persePnumbers(tcd[0]);
					for(int pi=0;pi<alid.length;pi++){
						String id = alid[pi];
						if( id.length()==0 ){
							continue;
						}
						TenantAndUser tuser = new TenantAndUser(targetman, userName);
						hPhoneidTu.put(id, tuser);
	
						// The phone type of the pi-th number is at tcd[pi+1], and "" is passed
						// when it is missing. Types marked mwiWoSubscribe get a voicemail update
						// for the user.
						boolean bMwi = TalkerManager.getPhoneType(tcd.length>pi+1 ? tcd[pi+1] : "")
								.mwiWoSubscribe;
						if(bMwi )
							FwService.evman.updateVoicemail(
									new String[] { targetman.tenant,
											userName, "true" });
					}
				}// for
			}

			// Remove a deleted and updated user
			for( int i = hPhoneidTu.size()-1;i>=0;i--){
				// Drops the tenant's entries that point at a RoomManager other than targetman.
				TenantAndUser tu = (TenantAndUser) hPhoneidTu.getValue(i);
				if( tu.roomman.tenant.equals(tenant) 
						&& (tu.roomman!=targetman) ){
					hPhoneidTu.remove(i);
				}
			}
		}//synchronized
	}

	/**
	 *内線番号mapを更新する。
	 * @param roomman 対象テナント
	 * @param userName Userに関係する内線番号のみ更新する。
	 */
	public void loadUser(RoomManager roomman, String userName) {
		// The _old list holds pairs: a pnumber at an even index and its previous owner right after
		// it. The _new list holds each number whose owner is now this user or that was removed.
		ArrayList alResourceChangeVirtualNumber_old = null;
		ArrayList alEventRefsh_new = null;

		UserInfo ui = roomman.tm.getUserInfoRef(userName);
		String[] plist = null;
		if (ui != null) {
			plist = ui.getPnumbers();
		}
		
		TenantAndUser tuser = null;
		// An unknown user or an empty list removes all of the user's numbers and queues a refresh
		// for each one.
		if (plist == null || plist.length == 0) {
			// 内線番号がなくなった場合
			synchronized (hPhoneidTu) {
				for (int i = hPhoneidTu.size() - 1; i >= 0; i--) {
					TenantAndUser tu = (TenantAndUser) hPhoneidTu.getValue(i);
					if (tu.roomman == roomman && tu.user.equals(userName)) {
						if (alEventRefsh_new == null)
							alEventRefsh_new = new ArrayList();
						String pnumber = (String)hPhoneidTu.getKey(i);
						alEventRefsh_new.add(pnumber);
						hPhoneidTu.remove(i);
					}
				}
			}// sync
		} else {
			synchronized (hPhoneidTu) {
				// 内線番号リストに存在しないものはmapから削除する。
				for (int i = hPhoneidTu.size() - 1; i >= 0; i--) {
					TenantAndUser tu = (TenantAndUser) hPhoneidTu.getValue(i);
					if (tu.roomman == roomman && tu.user.equals(userName)) {
						// Keeps the user's existing TenantAndUser so that reassigned and added
						// numbers share it.
						tuser = tu;
						String pnumber = (String)hPhoneidTu.getKey(i);
						if( Util.getArrayIndexOf(plist, pnumber) < 0 ){ 
							if (alEventRefsh_new == null)
								alEventRefsh_new = new ArrayList();
							alEventRefsh_new.add(hPhoneidTu.getKey(i));
							hPhoneidTu.remove(i);
						}
					}
				}// resource for			

				for (int i = 0; i < plist.length; i++) {
					String pnumber = plist[i];
					if (pnumber.length() == 0)
						continue; // 空白の受話器
					// A number already owned by this same user is left as is. A number owned by
					// someone else is taken over, and the previous owner is recorded for an event.
					int iIndex = hPhoneidTu.getIndex(pnumber);
					if( iIndex>=0 ){
						TenantAndUser tu = (TenantAndUser) hPhoneidTu.getValue(iIndex);
						if( tu.roomman!=roomman
								|| (tu.user.equals(userName)==false) ){
							// replace
							// refresh-old
							if (alResourceChangeVirtualNumber_old == null)
								alResourceChangeVirtualNumber_old = new ArrayList(8);

							alResourceChangeVirtualNumber_old.add(pnumber);
							alResourceChangeVirtualNumber_old.add(tu);
							
							// replace
							if( tuser==null ){
								tuser = new TenantAndUser(roomman, userName);
							}
							hPhoneidTu.setValue(iIndex, tuser);
							// refresh-new
							if (alEventRefsh_new == null)
								alEventRefsh_new = new ArrayList();
							if( alEventRefsh_new.contains(pnumber)==false){
								alEventRefsh_new.add(pnumber);
							}
						}
						continue;
					}
					// no virtualnumber.
					if( tuser==null ){
						tuser = new TenantAndUser(roomman, userName);
					}
					hPhoneidTu.put(pnumber, tuser);

					if (alEventRefsh_new == null)
						alEventRefsh_new = new ArrayList();
					if( alEventRefsh_new.contains(pnumber)==false){
						alEventRefsh_new.add(pnumber);
					}
				}// ui
			}// synchronized
		}// else

		// refresh-old
		if( alResourceChangeVirtualNumber_old!=null){
			for (int i = 0; i < alResourceChangeVirtualNumber_old.size();i+=2) {
				String pnumber = (String) alResourceChangeVirtualNumber_old.get(i);
				TenantAndUser tu = (TenantAndUser) alResourceChangeVirtualNumber_old.get(i+1);
				FwService.evman.eventRefreshByPnumber(pnumber);
				FwService.rscman.eventChangeVirtualNumber(tu, pnumber);
			}
		}
		// refresh-new
		if( alEventRefsh_new!=null ){
			if( tuser==null ){
				// Needed when every number was removed and no existing entry supplied a
				// TenantAndUser.
				tuser = new TenantAndUser(roomman, userName);
			}
			for( int p=0;p<alEventRefsh_new.size();p++){
				String pnumber = (String) alEventRefsh_new.get(p);
				
				FwService.evman.eventRefreshByPnumber(pnumber);
				FwService.rscman.eventChangeVirtualNumber(tuser, pnumber);
			}
		}
	}

	/**
	 * Reads the user table directly, not the map, and returns null for a null roomman or an
	 * unknown user.
	 */
	public String[] getPhoneID(RoomManager roomman,String userName){
    	if( roomman==null )
    		return null;
		UserInfo ui = roomman.tm.getUserInfoRef(userName);
		String[] plist= null ;
		if( ui!= null ){
			plist = ui.getPnumbers();
		}
		return plist;
	}

	public TenantAndUser getUser(String pnumber) {
		synchronized (hPhoneidTu) {
			return (TenantAndUser) hPhoneidTu.get(pnumber);
		}
	}
	
	/**
	 * Callers that lock on this object block loads and lookups for as long as they hold it.
	 */
	public Object getLock(){
		return hPhoneidTu;
	}
}
