/*
 * Builds the line-info NOTIFY bodies that show a subscribed phone the state of its line keys and
 * park keys. The constructor opens a notify session to the phone's address. parseContent resolves
 * the subscriber's user info and parses its virtual resource map into four parallel arrays, where
 * one index refers to one map entry. makeContent_CallInfo walks those arrays, looks up parking
 * talkers and resource publishers in the room manager, and writes one "name=label;s=x" line per
 * entry. A body equal to the last one produced is not returned. parseContent must run before any
 * content is made, because the arrays are null until then.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.IntList;
import com.galvetix.net.content.application.Text;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.EventManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.str.StrID;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.stack.NotifyHandler;
import com.galvetix.util.event.EventObj;

import java.util.List;
import java.util.StringTokenizer;

/**
 * [LineStatus.Server]
 * This class represents subscribing data for the line-info event.
 *    ====================================
 * This class can be treated in the same manner as ResourceStatusSubscribeData's child classes.
 */
public class NttCentrexSubscribeData extends ResourceStatusSubscribeData implements SlaInterface {


	public static String EX_HEADER			= "X-Ntt-Centrex-Ctrll";
	public static String SOUND_OUT_BROADCAST= "external01";
	public static String SOUND_OUT_DIRECT	= "external01";
	public static String SOUND_IN_BROADCAST	= "internal01";
	public static String SOUND_IN_DIRECT	= "internal01";
	/**
	 * Delay passed to postSendNotifyCached when makeContent_CallInfo runs in save-only mode.
	 */
	public static int DELAY_CLEANUP			= 300;


	/**
	 * resourcetype, resourcename, vresourceindex and vresourcename are filled together by
	 * toResourceStringArrayFrom, so index i in each refers to the same map entry.
	 */
	public byte[] resourcetype;
	public String[] resourcename;
	/**
	 * Zero-based: a map entry ending in "/1" is stored here as 0.
	 */
	public short[] vresourceindex;
	public String[] vresourcename;
	public static final int RESNUM_LEN = 2;
	public final static byte RTYPE_LINE = 0;
	public final static byte RTYPE_PARK = 1;
	public static int RLINE_PREFIX_LENGTH = 9;
	public final static char LINE_PREFIX = 'L';
	public final static char PARK_PREFIX = 'P';
	public static String EVENT = "line-info";
	/**
	 * Text of the last body produced. It is compared to suppress duplicates and is replayed by
	 * getCachedContent.
	 */
	private String lastSentContent = null;
	/**
	 * One flag for all resources. setUpdate ignores its index.
	 */
	public boolean update;

	protected final NotifyHandler nh;
	protected final String addrport;
	public static int LINE_COUNT = 24;
	public static char COLOR_NEW = 'r';
	public static char COLOR_SAVED = 'n';

    /**
     * @param subscribeuser subscriber
     * @param term phone's IP address and port
     */
	public NttCentrexSubscribeData(String subscribeuser, String term) {
        super( subscribeuser );
        // The subscriber is also the target, so the map that is read is the subscriber's own.
        targetuser = pbxuser;

        SIPaddrPort host;
        try {
        	// If term does not parse, host stays null and the session is still requested with a
        	// null host.
        	host = SIPaddrPort.toAddrPort(term);
        } catch (Exception e) {
        	host = null;
		}
        // The raw term is kept even when it did not parse; getPhoneAddrPort returns it.
        addrport = term;

        String callid = StrID.uniqID();
        // Capacity is 4 for "sip:", plus the user, plus 1 for '@', plus the term. For example,
        // user "200" and term "host:5060" give "sip:200@host:5060".
        StringBuffer from = new StringBuffer(4 + pbxuser.length() + term.length() + 1);
        from.append("sip:");
        from.append(pbxuser);
        from.append('@');
        from.append(term);
		// If the session cannot be made, nh stays null and release() skips it.
		NotifyHandler _nh = null;
        try {
        	_nh = EventManager.makeNotifySession(
        			this, FwService.getInstance().getProvider().scOutbound, callid,
        			from.toString(),
        			null,
        			EVENT,
        			host
        			);
        } catch (Exception e) {
        	// The failure is only logged; construction still completes.
        	Dump.out.error("", e);
		}
        nh = _nh;
    }

    // @see EventManager
    public String getNotifyEventType() {
        return EVENT;
    }

    // for slt
    public void setUpdate(int i, boolean value) {
        // The index is ignored because this class keeps a single update flag.
        update = value;
    }
    public int resourceCount() {
        // Number of parsed map entries; vresourcename is null until parseContent has run.
        return vresourcename.length;
    }

	/**
	 * @see NttCentrexSubscribeData#EX_HEADER
	 */
	public String getExHeaderName() {
		return EX_HEADER;
	}

	/** @see #vresourcename */
	public String getVResourceName(int i) {
        return vresourcename[i];
    }

	/** @see #vresourceindex */
	public int getVResourceIndex(int i) {
		return vresourceindex[i];
	}

    public void parseContent() {
        makeVirtualResourceName();
    }
    public void makeVirtualResourceName()
    {
        FwService service = FwService.getInstance();

        // The number must resolve to a tenant user with a room manager, and that user must have
        // user info; user stays null when there is no room manager.
        TenantAndUser tU = service.numbering.getUser(pbxuser);
        String user = null;
        if (tU != null) {
            roomman = tU.roomman;
            if (roomman != null) user = tU.user;
        } else {
            roomman = null;
        }

        UserInfo ui = null;
        if (roomman != null) {
            ui = roomman.tm.getUserInfo(user);
        }

        // If any lookup step fails, the room manager is dropped and the names become empty, so
        // content loops produce an empty body.
        if (ui == null) {
            roomman = null;

            vPbxUser = null;
            vresourcename = EMPTY_STR_ARRAY;
            vresourceindex = EMPTY_SHORT_ARRAY;

            resourcename = EMPTY_STR_ARRAY;
            // update is raised on both the failure path and the success path.
            update = true;
            return;
        }

        vPbxUser = user;

		// Replaces all four arrays from the user's virtual resource map text.
		toResourceStringArrayFrom(
				ui.getUserName(),
				pbxuser,
				ui.getVirtualResourceMap(),
				this
				);

    	update = true;
    }



	/**
	 * Builds the value of the extra header for a call of the given user.
	 *
	 * @param to user of the call
	 * @param rpi resource publisher info, never null
	 */
	public String toExHeader(
			User to,
			ResourcePublisherInfo rpi,
			boolean cantMakeCall,
			boolean newCall,
			SipCallParam sendState)
	{
		UserInfo fromui = to.getUserInfo();

		String vres;
		// Route publishers are looked up with the one-based "/n" suffix, the same form used in the
		// map. For example, name "C010" with index 0 gives "C010/1".
		if (rpi.route) {
			// rpi by route
			vres = ResourceMap.fromResource(
					fromui.getUserName(), // originating account code
					to.getPnumber(),
					fromui.getVirtualResourceMap(),
					rpi.name + '/' + (rpi.index + 1)
					);
		} else {
			// rpi by event
			String userName = to.getUser();
			// When the publisher names the called user itself and that user has a pnumber, the
			// pnumber is used directly without a map lookup.
			if (rpi.name.equals(userName)) {
				if (to.pnumber != null) {
					// use p_number
					vres = to.pnumber;
				} else {
					vres = ResourceMap.fromResource(
							fromui.getUserName(), // originating account code
							to.getPnumber(),
							fromui.getVirtualResourceMap(),
							rpi.name
							);
				}
			} else {
				vres = ResourceMap.fromResource(
						fromui.getUserName(),
						to.getPnumber(),
						fromui.getVirtualResourceMap(),
						rpi.name
						);
			}
		}

		// The route case returns "vres=label". For example, vres "L01" gives "L01=000001". Any
		// other publisher gets the fixed value "D01=000000".
		if (rpi.route) {
			StringBuffer buf = new StringBuffer(40);
			buf.append(vres);
			buf.append('=');
			buf.append(toResLabelName(vres));
			return buf.toString();
		} else {
			// D01
			return new StringBuffer(14).append("D01=000000").toString();
		}
	}

    @Override
	public Object makeUpdatesContent(boolean onlyupdates) {
        // The caller's flag becomes saveOnly: true caches the body, schedules a cached notify and
        // returns null.
        return makeContent_CallInfo(true, onlyupdates);
    }

    @Override
	public Object makeContent() {
        // Builds the full body, which is still subject to duplicate suppression against
        // lastSentContent.
        return makeContent_CallInfo(false, false);
    }

    /**
     * [LineStatus.Server]
	 * This method returns a body in <tt>line-info</tt> form.
     * @param saveOnly only caches the content and schedules a cached notify, returning null.
     * @return the content, or null if it equals the last sent content.
     */
    public Object makeContent_CallInfo(boolean onlyupdates, boolean saveOnly) {
    	// The array holds one slot for each parsed resource used in the loops below.
    	String[] ss = new String[vresourcename.length];

        // Without a room manager, every slot stays null and each resource is later written as
        // unavailable (";s=n").
        if (roomman != null) {
                final int size = vresourcename.length;
                for (int ri = 0; ri < size; ri++) {
                    // The publisher list is keyed by virtual resource name, and its positions line
                    // up with vresourceindex.
                    List rpiList = (List) roomman.targetRouteResourcePublisher.get(vresourcename[ri]);
                    switch (resourcetype[ri]) {
                    case RTYPE_LINE:
                        {
                            ResourcePublisherInfo rpi = null;
                            // State 2 is the default and maps to 'n' in notifyResourceForLine.
                            short lineState = 2;
                            // The one-based key used for the parking lookup. For example, "C010"
                            // with index 0 gives "C010/1".
                            String vr = vresourcename[ri] + '/' + (vresourceindex[ri] + 1);
                            // return park orbit state first
                            Talker parkingTalker =
                                FwService.rscman.getParkingTalker(roomman, vr);
                            // A parked call takes precedence over any publisher state; state 9
                            // maps to 'h'.
                            if (parkingTalker != null) {
                                // parked
                                lineState = 9;
                            } else
                            if (rpiList != null && rpiList.size() > vresourceindex[ri]) {
                                Object o = rpiList.get(vresourceindex[ri]);
                                if (o != ResourceManager.empty) {
                                    rpi = (ResourcePublisherInfo) o;
                                    lineState = rpi.state;
                                }
                            }
                            // The parking talker is passed if there is one; otherwise the talker
                            // of a route publisher. Publishers that are not route publishers pass
                            // null.
                            final Talker TALKER = parkingTalker != null
                                    ? parkingTalker
                                    : (rpi != null && rpi.route ? rpi.talker
                                            : null);

							ss[ri] = notifyResourceForLine(
									resourcename[ri],
		                            toResLabelName(resourcename[ri]),
									lineState, TALKER);
                        }
                        break;
                    case RTYPE_PARK:
                        {
                            //--- park orbit ---
                            String orbit = vresourcename[ri];
                            Talker parkingTalker = FwService.rscman.getParkingTalker(roomman, orbit);
                            // An orbit with no parked talker leaves its slot null and is written
                            // as ";s=n". An occupied orbit is always written with 'h'.
                            if (parkingTalker != null) {
								ss[ri] = notifyResourceForPark(
		        						resourcename[ri],
		        						toResLabelName(resourcename[ri]), parkingTalker);
                            }
                        }
                        break;
                    }
                }
        }

		final Text content = new Text();
        content.init();

        // Each resource produces exactly one line ending in LFCR, in map order. For example,
        // "L01=000001;s=a".
        for (int ri = 0; ri < vresourcename.length; ri++) {
        	if (ss[ri] == null) {
				content.add(getUnavailableLine(
						resourcename[ri],
						toResLabelName(resourcename[ri])
						));
				content.add(ResourceStatusSubscribeData.LFCR);
        	} else {
				content.add(ss[ri]);
				content.add(ResourceStatusSubscribeData.LFCR);
        	}
        }

        // Save-only stores the body as the last sent content without returning it, so a later call
        // with identical text returns null.
        if (saveOnly) {
        	lastSentContent = content.data.toString();
        	FwService.rscman.postSendNotifyCached(this, DELAY_CLEANUP);
        	return null;
        }


        // Returns null when the new text equals the last body produced, so unchanged state causes
        // no NOTIFY.
        if (lastSentContent != null) {
        	final String nowContent = content.data.toString();
        	if (lastSentContent.equals(nowContent) ) {
        		return null;
        	}
        }

		lastSentContent = content.data.toString();
    	return content;
    }

    /**
     * Label of a resource: "0000" followed by the name without its first character,
     * or "000000" for names shorter than three characters.
     */
    public static String toResLabelName(String vRes) {
    	if (vRes == null || vRes.length() < 3) {
    		return "000000";
    	}
		// For example, "P12" gives "000012".
		return "0000" + vRes.substring(1);
    }

	public Object getCachedContent() {
 		// Null until a body has been built or saved at least once.
 		if (lastSentContent == null) {
 			return null;
 		}
		final Text content = new Text();
        content.init();
		content.add(lastSentContent);
		return content;
	}

    // for Unavailable(n)
	private String getUnavailableLine(String vRes, String label) {
		StringBuffer buf = new StringBuffer(30);
		buf.append(vRes);
		buf.append('=');
		buf.append(label);
		buf.append(";s=n");
		return buf.toString();
	}
	private String notifyResourceForPark(String vRes, String label, Talker talker) {
		StringBuffer buf = new StringBuffer(30);
		buf.append(vRes);
		buf.append('=');
		buf.append(label);
		buf.append(";s=");
		buf.append('h');
		return buf.toString();
	}
	private String notifyResourceForLine(String vRes, String label, short leaseState, Talker talker) {
		StringBuffer buf = new StringBuffer(30);
		buf.append(vRes);
		buf.append('=');
		buf.append(label);
		buf.append(";s=");

		int c;
		// The lease state is first reduced to one of four letters. The checks below only turn 'p'
		// into 'a', or 'a' into 'p'; 'n' and 'h' keep their letter.
		switch (leaseState) {
			case 3 :
			case 4 :
			case 5 :
			case 7 :
			case 8 :
				c = 'a';
				break;
			case 6 :
				c = 'p';
				break;
			case 9 :
			case 10 :
				c = 'h';
				break;
			default:
				c = 'n';
				break;
		}

		boolean stateByRoute = false;

		// 'n' is final whatever the talker.
		if ('n' == c) {
		} else if (talker == null) {
			if ('p' == c) {
				// a held line without a talker is shown as active
				c = 'a';
			}
		} else if (null == talker.getRoom()) {
			// orphan talker
			if ('p' == c) {
				c = 'a';
			}
		} else {
			// found talker
			User u = talker.getRoom().getUser(vPbxUser);
			// If the subscriber is not in the talker's room, or has join status 16, a held line is
			// shown as active.
			if (u == null || u.getJoinStatus() == 16) {
				if ('p' == c) {
					c = 'a';
				} else if ('h' == c && vPbxUser.equals(talker.getUriUser())) {
					// self parked
					stateByRoute = true;
				}
			} else {
				if ('p' == c) {
					// a held line stays held
				} else {
					ResourcePublisherInfo channel_rpi = u.getRouteRPI();
					// The publisher must be a route publisher and must be the same object as the
					// talker's route publisher.
					if (channel_rpi != null && channel_rpi.route && channel_rpi == talker.getRouteRPI()) {
						// it has a channel with same rpi
						stateByRoute = true;
					}
				}

				// an active line whose phone is in status 3 is shown as held
				if (null != u.phone && 'a' == c &&
						u.phone.getStatus() == 3) {
					c = 'p';
				}
			}
		}

		buf.append((char) c);
		return buf.toString();
	}


	/**
	 * Parses the virtual resource map ("L01=C010/1" for lines, "P01=C010" for park orbits)
	 * into the resource arrays of the given data.
	 * @param userName
	 * @param pbxUser
	 * @param _content virtual resource map
	 * @param data
	 */
	public static void toResourceStringArrayFrom(
			String userName,
			String pbxUser,
			String _content,
			NttCentrexSubscribeData data)
	{
		StringTokenizer toks;

		// Entries are separated by CR or LF, and each is trimmed. Blank lines and lines without a
		// leading name before '=' are skipped.
		toks = new StringTokenizer(_content, "\r\n");

		AryLst _resourcename = new AryLst(6); // String
		AryLst vresource_out = new AryLst(6); // String
		IntList _vIndex = new IntList(6);
		IntList _type = new IntList(6);
		AryLst _history = new AryLst(6); // String
		while (toks.hasMoreTokens()) {
			String tok = toks.nextToken().trim();
			int eq = tok.indexOf('=');
			if (eq <= 0) {
				continue;
			}

			String lv = tok.substring(0, eq);
			if (lv.length() == 0) {
				continue;
			}

			int resourceType = -1;
			char c = lv.charAt(0);
			// Only names starting with 'L' (line) or 'P' (park) are kept; any other entry is
			// dropped.
			switch (c) {
			case NttCentrexSubscribeData.LINE_PREFIX:
				resourceType = RTYPE_LINE;
				break;
			case PARK_PREFIX:
				resourceType = RTYPE_PARK;
				break;
			default:
				continue;
			}


			String rv = null;
			int fragment = 0;
			rv = tok.substring(eq + 1);
			rv = rv.trim();
			int slash = rv.indexOf('/');
			// An entry with a slash must be a line and must have a positive integer index. For
			// example, "L01=C010/1" stores "C010" with index 1, while "L01=C010/0" and "L01=C010/"
			// are skipped.
			if (slash > 0) {
				// "L01=C010/1": only a line has an index after the slash
				if (resourceType != RTYPE_LINE) {
					continue;
				}
				String numStr = rv.substring(slash + 1);
				try {
					fragment = Integer.parseInt(numStr);
					if (fragment <= 0) {
						continue;
					}
					// virtual resource name
					vresource_out.add(rv.substring(0, slash));
					_vIndex.addInt(fragment);

				} catch (NumberFormatException ne) {
					continue;
				}

			} else {
				// "P01=C010": a park orbit has no index
				if (resourceType != RTYPE_LINE) {
					// rv is vresourcename
					vresource_out.add(rv);
					_vIndex.addInt(0);
				} else {
					continue;
				}
			}

			// The name and type are added only after the virtual name and index succeed, which
			// keeps all four lists the same length.
			_resourcename.add(lv);
			_type.addInt(resourceType);
		}

		int len = vresource_out.size();
		// With no valid entries, the shared empty arrays are used and resourceCount returns 0.
		if (len==0) {
			data.resourcetype = ResourceStatusSubscribeData.EMPTY_BYTE_ARRAY;
			data.resourcename = ResourceStatusSubscribeData.EMPTY_STR_ARRAY;

			data.vresourcename = ResourceStatusSubscribeData.EMPTY_STR_ARRAY;
			data.vresourceindex = ResourceStatusSubscribeData.EMPTY_SHORT_ARRAY;
			return;
		}
		data.resourcetype = new byte[len];
		data.resourcename = new String[len];

		data.vresourcename = new String[len];
		data.vresourceindex = new short[len];

		for (int i = 0 ; i < _resourcename.size() ; i++) {
			data.resourcename[i] = (String) _resourcename.get(i);
			data.resourcetype[i] = (byte) _type.getInt(i);

			// Converts the one-based map index to zero-based. Values above 32768 wrap when cast to
			// short.
			data.vresourceindex[i] = (short) (_vIndex.getInt(i)-1);
			data.vresourcename[i] = (String) vresource_out.get(i);
		}
	}




	public NotifyHandler notifyHandler() {
		return nh;
	}

	public boolean isManualSubscribe() {
		return true;
	}

    public void release() {
        // nh is null when the constructor could not make the session.
        if (nh != null) {
            nh.toDie();
        }
    }


    public void handlerClosed() {
		// Reports the closed handler by posting an event that carries this object to the resource
		// manager.
		FwService.rscman.postEvent(new EventObj(6002, this));
    }


	@Override
	public String getPhoneAddrPort() {
		return addrport;
	}
}
