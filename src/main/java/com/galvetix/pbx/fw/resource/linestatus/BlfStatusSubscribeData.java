/*
 * Dialog-event subscription for one watched resource, a line, a park slot, a pattern or recording.
 * initialize classifies the target by prefix into restype, and restype picks the event manager
 * that handles the subscription and the branch that builds the dialog-info body. parseContent maps
 * the target onto a virtual resource name and a publisher user within the subscriber's tenant, and
 * it marks the record as updated. makeContent and makeUpdatesContent render the current state as
 * dialog-info XML through makeBodyString. Each body advances the shared version counter, and the
 * update flag decides whether an update body is produced at all.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Dialog_info_xml;
import com.galvetix.net.content.application.Text;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.Util;

import java.util.List;

/**
 * リソース監視中データ。
 */

public class BlfStatusSubscribeData extends ResourceStatusSubscribeData
{
	public boolean route;
	
	/**
	 * Resource name inside the tenant; null when the subscriber's user could not be resolved.
	 */
	public String vresourcename;
	/**
	 * Part after the first '&' of the mapped name, or the subscriber's own user when there is
	 * none.
	 */
	public String vPublisherUser;

	/**
	 * Set to true by makeVirtualResourceName; makeUpdatesContent produces a body only while it is
	 * true, and clears it.
	 */
	public boolean update;

	/**
	 * dialog-info version, incremented after every body; it never returns to 0 once advanced.
	 */
	public short version = 0;
	
	/**
	 * Built from srid plus Util.getId() and kept across bodies, except in the terminated branch of
	 * a plain resource, which renews it every time.
	 */
	public String dialogid;	
	
	 /**
	  * Defaults to BLF until initialize finds a park, plan or recording target.
	  */
	 public byte restype = RESTYPE_BLF;
	 
	 /**
	  * 1 marks phones that report the self-use state "I-use" (status -1) in the park and active
	  * branches.
	  */
	 public byte phonetype = 0;

	public BlfStatusSubscribeData(SIPsession session, SIPpacket ssmsg)
	{
		super(session, ssmsg);
		
		// phonetype becomes 1 only when the User-Agent value starts with the prefix tested below.
		String ua = ssmsg.header.get("User-Agent", "user-agent");
		if(ua!=null && ua.startsWith("Panasonic"))
		{
			this.phonetype = 1; // panasonic
		}
		
	}

	@Override
	public boolean initialize(Content contents)
	{
		// super.initialize already ran parseContent; restype is only refined when it succeeded.
		boolean ret = super.initialize(contents);
		if(ret)
		{
			String targetuser = this.targetuser;

			// Prefixes are tested in this order, so a pickup target counts as a park even if it
			// also starts with a park prefix. Recording targets match only on exact equality.
			if(targetuser.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE))
			{
				restype = RESTYPE_PARK;
			}
			else if(targetuser.startsWith(Setting.PREFIX_PARK) || targetuser.startsWith(Setting.PREFIX_PARK2))
			{
				restype = RESTYPE_PARK;
			}
			else if(targetuser.startsWith(Setting.PREFIX_PLAN))
			{
				restype = RESTYPE_PLAN;
			}
			else if(targetuser.equals(Setting.PREFIX_REC) || targetuser.equals(Setting.PREFIX_REC_RESOURCE))
			{
				restype = RESTYPE_REC;
			}
		}
		return ret;
	}

	@Override
	public SubscribeEvenInterface getSubscribeEventInterface()
	{
		// Plan and recording subscriptions go to evman; BLF and park go to rscman.
		switch(restype)
		{
		case RESTYPE_PLAN:
		case RESTYPE_REC:
			return FwService.evman;

		default:
			return FwService.rscman;
		}
	}

	/**
	 * vresourcenameの割り当て状態が更新されたのでupdate状態にする
	 */
	@Override
	public void setUpdate(int id, boolean update)
	{
		// id is ignored because this record covers exactly one resource, as resourceCount reports.
		this.update = update;
	}
	
	@Override
	public String getVResourceName(int id)
	{
		return vresourcename;
	}
	@Override
	public int resourceCount()
	{
		return 1;
	}

	/**
	 * targetUserを仮想resource名に変換する。
	 */
	public void parseContent()
	{
		// makeVirtualResourceName sets update back to true on both of its exits, so after this
		// call an update body is always pending.
		this.update = false;
		this.makeVirtualResourceName();
	}

	/**
	 *  登録されているユーザのTenantAndUserを取得する
	 */
	public void makeVirtualResourceName()
	{
	        // Resolves the subscriber to a tenant and user; without a room manager and user info
	        // everything is cleared below.
	        TenantAndUser tu = FwService.getInstance().numbering.getUser(pbxuser);
			String user = null;
			if(tu != null)
			{
				this.roomman = tu.roomman;
				user = tu.user;
			}
			else
			{
				this.roomman = null;
			}
			
			UserInfo ui = null;
			if(this.roomman != null)
			{
				ui = roomman.tm.getUserInfo(user);
			}
			
			// With no user info the resource is unknown; makeContent then reports it as
			// terminated.
			if(ui == null)
			{
				roomman = null;
				vPbxUser = null;
				vresourcename = null;
				update = true;
				return;
			}
			
			vPbxUser = user;
			
			String targetuser = this.targetuser;
			
			// A pickup resource name is looked up without its prefix.
			if (targetuser.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE)) 
			{
					targetuser = targetuser.substring(Setting.PREFIX_PARK_PICKUP_RESOURCE.length());
			}
			
			// A user watching itself watches its own line, with no mapping needed.
			if(pbxuser.equals(targetuser))
			{
				vresourcename = vPbxUser;
			}
			else
			{
				// Otherwise the tenant's virtual resource map translates the target; the result is
				// used unchecked, so it must not be null.
				vresourcename = ResourceMap.toResource(user, pbxuser, ui.getVirtualResourceMap(), targetuser);
			}

			// The mapped form "resource&publisher" is split at the first '&'; for example
			// "201&305" gives vresourcename "201" and vPublisherUser "305".
			int pos = vresourcename.indexOf('&');
			if (pos >= 0)
			{
				vPublisherUser = vresourcename.substring(pos + 1);
				vresourcename = vresourcename.substring(0, pos);
			}
			else 
			{
				vPublisherUser = vPbxUser;
			}
			
			update = true;
	}
	
	public Object makeUpdatesContent(boolean isUpdate)
	{
		// isUpdate is ignored; passing true makes this return null unless an update is pending.
		return makeContent_EVENT_DIALOG(true);
	}
	
	public Object makeContent()
	{
		return makeContent_EVENT_DIALOG(false);
	}
	

	public Content makeContentForRecording(boolean rec)
	{
		Text content = new Dialog_info_xml();
		content.init();
		
		String body;
		// Recording on is rendered as state 7 (confirmed) and off as state 2 (terminated), with no
		// remote party.
		if(rec == true)
		{
			//ON
			body = makeBodyString(this.version, this.dialogid, false, (short) 7, this.targetUri, null);
		}
		else
		{
			//OFF
			body = makeBodyString(this.version, this.dialogid, false, (short) 2, this.targetUri, null);
		}

		// short overflow wraps from 32767 to -32768, which is reset to 1 so the version stays
		// positive.
		this.version++;
		if(this.version<=0)
			this.version = 1;

		content.add(body);
		return content;
	}
	
	public Object makeContent_EVENT_DIALOG(boolean recursive) 
	{
		Text content = new Dialog_info_xml();
		content.init();

		// The update path renders only once per pending update and consumes the flag before
		// building.
		if(recursive)
		{
			if(!this.update)
			{
				return null;
			}
			this.update = false;
		}
		
		String body = null;
		String vresourcename = this.vresourcename;
		
		// An unresolved resource always yields a terminated body.
		if(vresourcename == null)
		{
			if(this.dialogid == null)
				this.dialogid = String.valueOf(this.srid) + Util.getId();
			body = makeBodyString(this.version, this.dialogid, false, (short) 2, this.targetUri, null);
			this.version++;
			if(this.version<=0)
				this.version = 1;

			content.add(body);
			
			return content;
		}
		else if(this.restype == RESTYPE_PARK)
		{
			// Park slots are reported by whether rscman finds a user parked in the slot.
			String parkeduser = null;
			if(this.roomman != null)
				parkeduser= FwService.rscman.getParkingUser(roomman, vresourcename);
			
			UserInfo parkinguserinfo = null;
			
			if(this.dialogid == null)
				this.dialogid = String.valueOf(this.srid) + Util.getId();
			
			// A parked call shows as confirmed; a flagged phone that parked it itself sees "I-use"
			// instead.
			if(parkeduser!=null)
			{
				//parking
				if(this.phonetype == 1 && parkeduser.equals(this.vPbxUser))
				{
					// panasonic
					body = makeBodyString(this.version, this.dialogid, true, (short) -1, this.targetUri, null);
				}
				else
				{
					body = makeBodyString(this.version, this.dialogid, false, (short) 7, this.targetUri, null);
				}
			}
			else
			{
				//clear
				body = makeBodyString(this.version, this.dialogid, false, (short) 2, this.targetUri, null);
			}

			
			this.version++;
			if(this.version<=0)
				this.version = 1;
			content.add(body);
			return content;
		}
		else if(this.restype == RESTYPE_PLAN)
		{
			if(this.dialogid == null)
				this.dialogid = String.valueOf(this.srid) + Util.getId();

			if(this.roomman == null)
			{
				body = makeBodyString(this.version, this.dialogid, false, (short) 2, this.targetUri, null);
			}

			UserInfo ui = this.roomman.tm.getUserInfo(vPublisherUser);
			if(ui == null)
			{
				body = makeBodyString(this.version, this.dialogid, false, (short) 2, this.targetUri, null);
			}
			
			UserInfo ri = this.roomman.tm.getUserInfo(vresourcename);
			if(ri == null)
			{
				body = makeBodyString(this.version, this.dialogid, false, (short) 2, this.targetUri, null);
			}
			
			if(body==null)
			{
				
				// The plan is active when the publisher's setting index plus one equals the
				// resource's pattern index; for example setting index 0 and pattern index 1 give
				// confirmed.
				if(((ui.getSettingIndex() + 1) == ri.getPtnIndex()))
				{
					body = makeBodyString(this.version, this.dialogid, false, (short) 7, this.targetUri, null);
				}
				else
				{
					body = makeBodyString(this.version, this.dialogid, false, (short) 2, this.targetUri, null);
				}
			}
			
			this.version++;
			if(this.version<=0)
				this.version = 1;

			content.add(body);

			return content;
		}

		/* Resourceの稼働状況がTrying or Ringing の時
		 *  otherwise -> terminated 
		 */

		List publisherlist = null;
		// Plain resources take their state from the publishers registered under the resource name
		// in the room manager.
		if(this.roomman != null)
		{
			publisherlist= (List)this.roomman.targetUserResourcePublisher.get(vresourcename);
		}
		Talker talker = null;
		int state = 2;
		if(publisherlist != null)
		{
			int size = publisherlist.size();

			ResourcePublisherInfo info;

			//もしもTrying,EarlyでないTalkerがあれば，それを保存しておく
			Object o;
			// A publisher in state 7 wins and stops the scan. Otherwise the last publisher not in
			// state 2 is kept with state 5 (early). Empty markers and null slots are skipped.
			for(int j = 0; j < size; j++)
			{
				o = publisherlist.get(j);
				if(o == ResourceManager.empty)
					continue;
				if(null == o) continue;

				info = (ResourcePublisherInfo)o;
				if(info.state == 7)
				{
					talker = info.talker;
					state = 7;
					break;
				}
				else if(info.state != 2)
				{
					talker = info.talker;
					state = 5;
				}
			}
		}

		if((talker!=null) && (false == ResourcePublisherInfo.isTerminated((short) state)))
		{
			//Active
			boolean initiator = false;
			SipTelephone phone  = talker.phone;
			if(phone!=null)
			{
				// The resource is the initiator when its phone's call is not outbound.
				if(phone.isOutbound() == false)
				{
					initiator = true;
				}
			}


			if(this.dialogid == null)
				this.dialogid = String.valueOf(this.srid) + Util.getId();

			// On a flagged phone, a talker that is the subscriber's own user is shown as "I-use".
			if(this.phonetype == 1)
			{
				// panasonic
				UserInfo ui = talker.getUserInfo();
				if(ui != null && ui.getUserName().equals(this.vPbxUser))
				{
					state = -1;
				}
			}
			
			body = makeBodyString(this.version, this.dialogid, initiator, (short) state, this.targetUri, SipUtil.getUri(talker.getVUri()));
			
		}
		else
		{
			//Terminated
			this.dialogid = String.valueOf(this.srid) + Util.getId();
			
			// No active talker means terminated, and the dialog id was renewed just above.
			body = makeBodyString(this.version, this.dialogid, false, (short) 2, this.targetUri, null);
		}
		
		this.version++;
		if(this.version<=0)
			this.version = 1;

		content.add(body);
		return content;
	}

	/**
	 * dialog-info の XML 本文を生成する。
	 * status が -1 の場合は "I-use" を状態とする。
	 */
	public static String makeBodyString(final short version, final String dial, final boolean initiator, final short status, final String resourceName, final String uri)
	{
		// A remote URI is given only for an active call; it switches on the direction attribute
		// and the local and remote elements.
		final boolean createRemote = (uri != null);

		/* version id が0で、terminateのメッセージを作る場合は
		 * dialog要素無しの空のdialog-info メッセージを生成する
		 */
		
		final StringBuffer xmlbody = new StringBuffer(500);
		xmlbody.append("<?xml version=\"1.0\" ?>\n"); 
		xmlbody.append("<dialog-info xmlns=\"urn:ietf:params:xml:ns:dialog-info\" version=\"");
		xmlbody.append(version);
		xmlbody.append("\" state=\"");
		xmlbody.append("full");
		xmlbody.append("\" ");
		xmlbody.append("entity=\"");
		xmlbody.append(resourceName);
		xmlbody.append("\">\n");

		// The very first body (version 0) for a terminated state carries no dialog element.
		if(version == 0 && ResourcePublisherInfo.isTerminated(status))
		{
			xmlbody.append("</dialog-info>");
			return xmlbody.toString();
		}

		
		xmlbody.append("<dialog id=\"");
		xmlbody.append(dial);
		xmlbody.append("\" ");
		if(createRemote == true)
		{
			xmlbody.append("direction=\"");
			xmlbody.append(initiator?"initiator":"recipient");
			xmlbody.append("\" ");
		}
		
		
		// Status -1 bypasses the table. Other values index STR_BLF_STATE, so they must lie in 0 to
		// 10, or an ArrayIndexOutOfBoundsException is thrown.
		String statustext = (status == -1) ? "I-use" : getBlfStateString(status);
		
		xmlbody.append(">\n");
		
		xmlbody.append("<state>");
		xmlbody.append(statustext);
		xmlbody.append("</state>\n");
		
		
		
		// Local and remote identities are written only together with a remote URI.
		if((createRemote == true) && (statustext.length()>0))
		{
			// Required local/remote if early
			xmlbody.append("<local><identity>");
			xmlbody.append(resourceName);
			xmlbody.append("</identity></local>\n");

			xmlbody.append("<remote>\n");
			xmlbody.append("<identity>");
			xmlbody.append(uri);
			xmlbody.append("</identity>\n");
			xmlbody.append("<target uri=\"");
			xmlbody.append(uri);
			xmlbody.append("\"></target>");
			xmlbody.append("</remote>\n");
		}

		xmlbody.append("</dialog>");
		xmlbody.append("</dialog-info>");
		return xmlbody.toString();
	}
	
	public static String getBlfStateString(short state)
	{
		// Maps a numeric state to its text; for example 5 gives "early" and 7 gives "confirmed".
		return STR_BLF_STATE[state];
	}


	/**
	 * Indexes 0 to 2 read terminated, 3 trying, 4 proceeding, 5, 6 and 8 early, and 7, 9 and 10
	 * confirmed.
	 */
	private static final String[] STR_BLF_STATE = 
	{
		"terminated" , 
		"terminated" , 
		"terminated" , 
		"trying" , 
		"proceeding",
		"early",
		"early",
		"confirmed",
		"early",
		"confirmed", 
		"confirmed"
	};

	/**
	 * Event package name for these dialog subscriptions.
	 */
	public final static String EVENT_DIALOG = "dialog";
}
