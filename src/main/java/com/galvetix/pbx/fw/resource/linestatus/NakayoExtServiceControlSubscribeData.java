/*
 * Tracks a SIP subscription to the "Ext-service-control" event and builds its notify bodies, one
 * "name-state=/value" line per subscribed key. The constructor opens a notify session from the
 * SUBSCRIBE request. parseContent reads the requested keys from the request body and calls
 * makeVirtualResourceName, which maps each key to a voicemail, plan, recording or BLF resource.
 * The two content builders read those parallel arrays, plus the update flag and the recording
 * flag, to render current states. Per-key arrays are only allocated by parseContent, so it must
 * run before any content builder.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Dialog_info_xml;
import com.galvetix.net.content.application.Text;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.VoiceInfoManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.EventManager;
import com.galvetix.pbx.fw.resource.PtnWatcher;
import com.galvetix.pbx.fw.resource.VmWatcher;
import com.galvetix.pbx.fw.stack.mediarelay.jni.SubscribeHandler;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.stack.NotifyHandler;
import com.galvetix.tel.sip.stack.SIPclientEx;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;

import java.util.ArrayList;
import java.util.List;

public class NakayoExtServiceControlSubscribeData extends ResourceStatusSubscribeData implements VmWatcher, PtnWatcher {
	
	public static short VM_TYPE = 1;
	public static short BLF_TYPE = 1;
	public static String VM_DISPLAY = "MSG";
	public static String VM_DISPLAY_NEW = "n:";
	public static String VM_DISPLAY_READ = "r:";
	public static String VM_DISPLAY_SAVED = "s:";

	// BLF state string, indexed by the publisher state
	private static final String[] STR_BLF_STATE = {
		"0", "0", "0",
		"1", "1", "1", "1",
		"2", "1", "2", "2"
	};
	/**
	 * Keys from the request body, each cut to its first three characters; every array below is
	 * sized to match this one and shares its index.
	 */
	protected String[] resourcefullname;
	public byte[] resourcetype;
	public byte[] vresourcetype;
	public String[] vresourcename;
	public String[] vmWatcherUser;
	public String[] fwWatcherUser;

	/**
	 * Body last produced, compared against only when checkupdate is set so that an unchanged body
	 * is not sent twice.
	 */
	private String lastSentContent = null;

	public static final byte RTYPE_1 = 1;
	public static final byte RTYPE_2 = 2;
	public static final byte RTYPE_3 = 3;

	public static final byte VTYPE_NONE = 0;
	public static final byte VTYPE_VM = 1;
	public static final byte VTYPE_PLAN = 2;
	public static final byte VTYPE_REC = 3;
	public static final byte VTYPE_BLF = 4;

	protected final NotifyHandler nh;
	protected final String addrport;
	protected boolean bRecord = false;
	private boolean recording = false;

	public static final String EVENT = "Ext-service-control";
	public static final String EVENT_KEY = "ext-service-control";
	
	/**
	 * Default value is TRUE because a newly created data always has an update
	 */
	public boolean update = true;
	
	/**
	 * The To, From and Call-ID headers and the remote address of the request become the notify
	 * session. If creating it throws, the error is logged and nh stays null, which release
	 * tolerates.
	 */
	public NakayoExtServiceControlSubscribeData(final SubscribeHandler subscribeHandler, final SIPpacket req) {
		super(subscribeHandler, req);
		final String toTag = req.header.get( "To", "to" );
		final String fromTag = req.header.get( "From", "from" );
		final String callId = req.header.get( "Call-ID", "call-id" );
		addrport = req.apRemote.toString();
		NotifyHandler nh_wk = null;
		try {
			SIPclientEx cl = (SIPclientEx)subscribeHandler.client;
			nh_wk = EventManager.makeNotifySession( this, cl, callId, fromTag, toTag, EVENT, req.apRemote );
		} catch ( Exception e ) {
			Dump.out.error( "", e );
		}
		nh = nh_wk;
	}
	
	public String[] getVmWatcherUsers() {
		return vmWatcherUser;
	}
	
	public String[] getPtnWatcherUsers() {
		return fwWatcherUser;
	}
	
	public String getNotifyEventType() {
		return EVENT;
	}

	/**
	 * The index is ignored; one flag covers the whole subscription.
	 */
	public void setUpdate(int idx, boolean rscEnabled) {
		update = rscEnabled;
	}
	
	public int resourceCount() {
		return vresourcename.length;
	}
	
	public String getVResourceName(int idx) {
		return vresourcename[idx];
	}

	public NotifyHandler notifyHandler() {
		return nh;
	}
	
	public String getErrorResponseCode() {
		return "200";
	}
	
	public void parseContent() {
		// Splits the body on newlines, drops trimmed lines shorter than three characters and keeps
		// the first three characters of the rest. The loop runs backwards so removing an entry
		// does not shift entries not yet visited.
		String arg = content.toString();
		// parse resource statuses 
		ArrayList<String> res_list = new ArrayList<String>();
		StringUtil.separate(res_list, arg, '\n');
		for ( int i = res_list.size()-1; i >= 0; i-- ) {
			final String t = res_list.get( i ).trim();
			if ( t.length() < 3 ) {
				res_list.remove( i );
			}
			else {
				res_list.set( i, t.substring( 0, 3 ) );
			}
		}
		resourcefullname = new String[ res_list.size() ];
		res_list.toArray( resourcefullname );
		resourcetype = new byte[ resourcefullname.length ];
		vresourcetype = new byte[ resourcefullname.length ];
		vresourcename = new String[ resourcefullname.length ];
		vmWatcherUser = new String[ resourcefullname.length ];
		fwWatcherUser = new String[ resourcefullname.length ];
		for ( int i = 0; i < resourcefullname.length; i++ ) {
			// The number after the first character picks the range, for example "x05" gives 5 and
			// RTYPE_1, "x12" gives RTYPE_2, "x20" gives RTYPE_3.
			int val = StringUtil.toInt( resourcefullname[ i ].substring( 1 ), 1 );
			if ( val <= 8 ) {
				resourcetype[ i ] = RTYPE_1;
			}
			else if ( val <= 16 ) {
				resourcetype[ i ] = RTYPE_2;
			}
			else {
				resourcetype[ i ] = RTYPE_3;
			}
		}
		makeVirtualResourceName();
	}
	
	/**
	 * Resolves the subscriber to a tenant user and classifies every key through that user's
	 * virtual resource map. Resets the update flag, so the next checked build is sent, and clears
	 * the recording flag.
	 */
	public void makeVirtualResourceName() {
		update = true;
		recording = false;
		TenantAndUser tau = FwService.getInstance().numbering.getUser(pbxuser);
		String no = null;
		if (tau != null) {
			roomman = tau.roomman;
			no = tau.user;
		}
		else {
			roomman = null;
		}
		UserInfo ui = null;
		if ( roomman != null ) {
			ui = roomman.tm.getUserInfo( no );
		}
		bRecord = false;
		// Without user info, every key becomes VTYPE_NONE and vPbxUser is null, which makes
		// makeContent_EVENT report "0" for all keys.
		if ( ui == null ) {
			roomman = null; 
			vPbxUser = null;
			update = true;
			for ( int i = 0; i < resourcefullname.length; i++ ) {
				vresourcename[ i ] = "";
				vresourcetype[ i ] = VTYPE_NONE;
			}
		}
		else{
			vPbxUser = no;
			for ( int i = 0; i < resourcefullname.length; i++ ) {
				final String virtualName = ResourceMap.toResource( vPbxUser, pbxuser, ui.getVirtualResourceMap(),resourcefullname[ i ] );
				if ( virtualName.startsWith( Setting.PREFIX_PLAN ) &&
						virtualName.length() > Setting.PREFIX_PLAN.length() ) {
					vresourcetype[ i ] = VTYPE_PLAN;
					// A plan name may carry "&user" naming whose setting is watched; without it
					// the subscriber itself is used. A ':' right after the prefix is also
					// stripped, leaving the bare target name.
					int idx = virtualName.indexOf( '&' );
					String vname = null;
					if ( idx >= 0 ) {
						fwWatcherUser[ i ] = virtualName.substring( idx + 1 );
						vname = virtualName.substring( 0, idx );
					} 
					else {
						fwWatcherUser[ i ] = vPbxUser;
						vname = virtualName;
					}
					if ( vname.length() > Setting.PREFIX_PLAN.length() &&
							':' == vname.charAt( Setting.PREFIX_PLAN.length() ) ) {
						vresourcename[ i ] = vname.substring( Setting.PREFIX_PLAN.length() + 1 );	
					}
					else {
						vresourcename[ i ] = vname;
					}
				}
				else if ( virtualName.equals(Setting.PREFIX_REC) || virtualName.equals(Setting.PREFIX_REC_RESOURCE) ) {
					vresourcetype[ i ] = VTYPE_REC;
					vresourcename[ i ] = virtualName;
					bRecord = true;
				}
				else if ( virtualName.startsWith(Setting.MC_PREFIX) ) {
					if (virtualName.length() == Setting.MC_PREFIX.length()) {
						vresourcename[ i ] = virtualName;
						vresourcetype[ i ] = VTYPE_VM;
						vmWatcherUser[ i ] = vPbxUser;
					}
					else {
						vresourcename[ i ] = Setting.MC_PREFIX;
						vresourcetype[ i ] = VTYPE_VM;
						vmWatcherUser[ i ] = virtualName.substring(Setting.MC_PREFIX.length());
					}
				}
				else {
					vresourcetype[ i ] = VTYPE_BLF;
					vresourcename[ i ] = virtualName;
				}
			}
		}	
	}
	
	public Object makeUpdatesContent(boolean rscEnabled) {
		return makeContent_EVENT(true);
	}

	public Object makeContent() {
		return makeContent_EVENT(false);
	}

	/**
	 * With checkupdate, returns null unless the update flag is set and clears the flag before
	 * building. With checkupdate, it also returns null when the body equals the last one built,
	 * though the flag stays cleared.
	 */
	public Object makeContent_EVENT(boolean checkupdate) {
		Text content = new Dialog_info_xml();
		content.init();
		if ( checkupdate ) {
			if ( !update ) {
				return null; 
			}
			update = false;
		}
		
		StringBuffer sb = content.data;
		sb.ensureCapacity( resourcefullname.length * 18 + 8 );
		// vPbxUser is only null after makeVirtualResourceName found no user info, so every key is
		// reported as 0.
		if ( vPbxUser == null ) {
			for ( int L = 0; L < resourcefullname.length; L++ ) {
				// ResourceFullName-state=/State 
				sb.append( resourcefullname[ L ] ).append( "-state=/" ).append( "0" ).append( "\n" );
			}
			return content;
		}
		for ( int i = 0; i < resourcefullname.length; i++ ) {
			switch ( vresourcetype[ i ] ) {
			case VTYPE_VM:
				final UserInfo ui = roomman.tm.getUserInfo( vmWatcherUser[ i ] );
				if ( ui == null ) {
					// ResourceFullName-state=/State 
					sb.append( resourcefullname[ i ] ).append( "-state=/" ).
						append( "0" ).append( "\n" );
				}
				else {
					// Zero means no messages to show, so the plain 0 state is written.
					long vi = ui.getMessageCountsOfTwoStatus();
					if ( vi == 0 ) {
						// ResourceFullName-state=/State 
						sb.append( resourcefullname[ i ] ).append( "-state=/" ).
							append( "0" ).append( "\n" );
					}
					else {
						short newcnt = VoiceInfoManager.getUnreadUnsavedCount(vi);
						short savedcnt = VoiceInfoManager.getSavedCount(vi);
						
						String MWItype;
						// With VM_TYPE 1, unread messages give "2" and read or saved ones give
						// "1". For example, 3 new and 1 saved under MWI_FLAG_TYPE 1 produce
						// "key-state=/2/MSG(n:3,s:1)".
						if ( VM_TYPE == 1 ) {
							MWItype = newcnt > 0 ? "2" : "1";
						}
						else {
							MWItype = newcnt > 0 ? "1" : "0";
						}
						
						if (Setting.MWI_FLAG_TYPE == 1) {
							sb.append( resourcefullname[ i ] ).
							append( "-state=/" ).append( MWItype ).append('/').
							append( VM_DISPLAY ).append( '(' ).
							append( VM_DISPLAY_NEW ).append( newcnt ).append( ',' ).
							append( VM_DISPLAY_SAVED ).append( savedcnt ).append( ")\n" );
						}
						else {
							// The other flag type adds the read-but-unsaved count between the new
							// and saved counts.
							short readcnt = VoiceInfoManager.getReadUnsavedCount(vi);
							sb.append( resourcefullname[ i ] ).
							append( "-state=/" ).append( MWItype ).append('/').
							append( VM_DISPLAY ).append( '(' ).
							append( VM_DISPLAY_NEW ).append( newcnt ).append( ',' ).
							append( VM_DISPLAY_READ ).append( readcnt ).append( ',' ).
							append( VM_DISPLAY_SAVED ).append( savedcnt ).append( ")\n" );
						}
					}
				}
				
				break;
			case VTYPE_PLAN:
				boolean b = false;
				final UserInfo ui1 = roomman.tm.getUserInfo( fwWatcherUser[ i ] );
				if ( ui1 != null ) {
					final UserInfo ui2 = roomman.tm.getUserInfo( vresourcename[ i ] );
					if ( ui2 != null ) {
						// The plan is lit when the watcher's setting index is one less than the
						// target's pattern index; for example, setting 2 against pattern 3 gives
						// state 1.
						if ( ui1.getSettingIndex() == ui2.getPtnIndex() - 1 ) {
							sb.append( resourcefullname[ i ] ).append( "-state=/" ).
								append( "1" ).append( "\n" );
							b = true;
						}
					}
				}
				if ( !b ) {
					sb.append( resourcefullname[ i ] ).append( "-state=/" ).
						append( "0" ).append( "\n" );
				}
				break;
			case VTYPE_REC:
				if ( recording ) {
					sb.append( resourcefullname[ i ] ).append( "-state=/" ).
						append( "1" ).append( "\n" );
				} else {
					sb.append( resourcefullname[ i ] ).append( "-state=/" ).
						append( "0" ).append( "\n" );
				}
				break;
			case VTYPE_BLF:
				List<?> rpList = null;
				if ( roomman != null ) {
					rpList = (List<?>)roomman.targetUserResourcePublisher.get( vresourcename[ i ] );
				}
				// Starts at 2, meaning idle. A publisher in state 7 wins and ends the scan, while
				// any other state that is not 2 raises it to 5.
				int state = 2;
				Talker cc = null;
				if ( rpList != null ) {
					for ( int L = 0, M = rpList.size(); L < M; L++ ) {
						Object obj = rpList.get( L );
						if ( obj == ResourceManager.empty || obj == null ) {
							continue;
						}
						ResourcePublisherInfo rpi = (ResourcePublisherInfo)obj;
						if ( rpi.state == 7 ) {
							state = 7;
							cc = rpi.talker;
							break;
						}
						if ( rpi.state != 2 ) {
							state = 5;
							cc = rpi.talker;
						}
					}
				}
				final String tmpState = STR_BLF_STATE[ state ];
				// When BLF_TYPE is not 1, the "2" value is reported as "1", so only "0" and "1"
				// are sent.
				if ( BLF_TYPE != 1 ) {
					if ( "2".equals(tmpState) ) {
						sb.append( resourcefullname[ i ] ).append( "-state=/" ).append( "1" ).append( "\n" );
					} else {
						sb.append( resourcefullname[ i ] ).append( "-state=/" ).append( tmpState ).append( "\n" );
					}
				} else {
					sb.append( resourcefullname[ i ] ).append( "-state=/" ).append( tmpState ).append( "\n" );
				}
				break;
			default:
				sb.append( resourcefullname ).append( "-state=/" ).
					append( "0" ).append( "\n" );
			}
		}
		final String s = sb.toString();
		if ( checkupdate ) {
			if ( s.equals( lastSentContent ) ) {
				return null;
			}
		}
		// Stored even when checkupdate is false, so a full build also resets the baseline for
		// later checked builds.
		lastSentContent = s;
		
		return content;
	}
	
	/**
	 * Stores the recording flag so later full builds reflect it, and returns a body holding only
	 * the recording keys. Returns null when no key maps to recording or the user is unresolved,
	 * and in that case the flag is left unchanged.
	 */
	public Content makeContentForRecording(boolean recording) {
		if ( bRecord && vPbxUser != null ) {
			this.recording = recording;
			Text content = new Dialog_info_xml();
			content.init();
			StringBuffer sb = content.data;
			sb.ensureCapacity( resourcefullname.length * 18 + 8 );
			for ( int i = 0; i < resourcefullname.length; i++ ) {
				if ( VTYPE_REC == vresourcetype[ i ] ) {
					if ( this.recording ) {
						sb.append( resourcefullname[ i ] ).append( "-state=/" ).
							append( "1" ).append( "\n" );
					} else {
						sb.append( resourcefullname[ i ] ).append( "-state=/" ).
							append( "0" ).append( "\n" );
					}
				}
			}
			return content;
		}
		
		else {
			return null;
		}
	}
	
	public boolean isManualSubscribe() {
		return true;
	}
	
	/**
	 * Ends the notify session if the constructor managed to create one.
	 */
	public void release() {
		if ( nh != null ) {
			nh.toDie();
		}
	}
	
	public void handlerClosed() {
		// Hands this subscription to the resource manager's event queue instead of cleaning it up
		// here.
		FwService.rscman.postEvent(new EventObj(6002, this));
	}

	public String getPhoneAddrPort() {
		return addrport;
	}
}
