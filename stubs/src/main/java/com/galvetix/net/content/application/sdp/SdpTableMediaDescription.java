/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * the media descriptions of an SDP body, in order. Sdp.takeMediaDesc(media) hands out a
 * table that stands for one media description: it shares that description's lines, so
 * reading or editing it as a MediaDescription reads or edits that media. */
package com.galvetix.net.content.application.sdp;

import java.util.ArrayList;
import java.util.List;

public class SdpTableMediaDescription extends MediaDescription {
	protected List<MediaDescription> tbl = new ArrayList<MediaDescription>();
	/** Set when this table stands for the single description tbl.get(0). */
	protected boolean view;

	public SdpTableMediaDescription() {
	}

	/** A table standing for md (see the class comment). */
	public static SdpTableMediaDescription viewOf(MediaDescription md) {
		SdpTableMediaDescription t = new SdpTableMediaDescription();
		t.tbl.add(md);
		t.view = true;
		t.lines = md.lines;
		t.medianame = md.medianame;
		t.transportname = md.transportname;
		return t;
	}

	public void add(MediaDescription md) {
		tbl.add(md);
	}

	public void set(int i, MediaDescription md) {
		tbl.set(i, md);
	}

	public void clear() {
		tbl.clear();
	}

	/** The media description i (a line for a table standing for one description). */
	public Object get(int i) {
		return view ? super.get(i) : tbl.get(i);
	}

	/** Number of media descriptions (of lines for a table standing for one description). */
	public int size() {
		return view ? super.size() : tbl.size();
	}

	public void remove(int i) {
		if (view)
			super.remove(i);
		else
			tbl.remove(i);
	}

	/** The next description of this media after prev (the first when prev is null), or null. */
	public MediaDescription get(String medianame, MediaDescription prev) {
		int i = 0;
		if (prev != null) {
			i = -1;
			for (int j = 0; j < tbl.size(); j++) {
				MediaDescription m = tbl.get(j);
				if (m == prev || m.lines == prev.lines) {
					i = j + 1;
					break;
				}
			}
			if (i < 0)
				return null;
		}
		for (; i < tbl.size(); i++) {
			MediaDescription m = tbl.get(i);
			if (m != null && medianame.equals(m.medianame))
				return m;
		}
		return null;
	}

	public SdpTableMediaDescription duplicate() {
		if (view)
			return viewOf(tbl.get(0).duplicate());
		SdpTableMediaDescription t = new SdpTableMediaDescription();
		for (MediaDescription m : tbl)
			t.tbl.add(m == null ? null : m.duplicate());
		return t;
	}

	public void write(StringBuilder sb) {
		if (view) {
			super.write(sb);
			return;
		}
		for (MediaDescription m : tbl)
			if (m != null)
				m.write(sb);
	}
}
