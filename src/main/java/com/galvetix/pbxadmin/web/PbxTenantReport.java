/*
 * Gives system administrators a CSV download of every tenant's limits and feature flags; other
 * users are redirected. With operation "csv", each user manager is refreshed and written back into
 * pum, and one row per tenant is appended. Column totals accumulate in the same loop. A CRC32 is
 * taken over the header, rows and totals line, then a footer with the time, part of the product id
 * and that checksum is appended. download_cvs streams the result. Any other operation just loads
 * pum for the page.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

import javax.servlet.http.HttpServletResponse;

public class PbxTenantReport extends PbxAdminBase {

	/**
	 * Milliseconds to pause after each tenant row; 0 adds no delay.
	 */
	public int SLEEP = 0;

	public static String DL_CONTENTTYPE = "application/csv";
	/**
	 * Used only to get the bytes for the checksum; download_cvs writes content.getBytes() with the
	 * platform default charset.
	 */
	public static String CSV_ENCODE = "UTF8";

	public PbxUserManager[] pum = null;
	
	public String DELETE_FAILED()          { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.DELETE_FAILED");}
	public String CANNNOT_DELETE_IF_ACTIVE() { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.CANNNOT_DELETE_IF_ACTIVE");}
	public String INVALID_CHARACTER()      { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.INVALID_CHARACTER");}
	public String CANNOT_CREATE_TENANT()   { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.CANNOT_CREATE_TENANT");}
	public String TENANT_ALLREADY_EXIST1() { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.TENANT_ALLREADY_EXIST1");}
	public String TENANT_ALLREADY_EXIST2() { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.TENANT_ALLREADY_EXIST2");}
	
	public PbxTenantReport() {
		setCheckScope("adminscope");
		topic_number = 100;
	}

	protected boolean exec() throws IOException {
		if ( false == checkAccess((short)0)) return false;
		
		if (! isSA()) {
			// The redirect target depends on UserManager.TNT: the tenant list when it is set, the
			// user list otherwise.
			if (UserManager.TNT) {
				go("pbxadmin.web.PbxTenantList");
			} else {
				go("pbxadmin.web.PbxUserList");
			}
			return false;
		}
		
		message = getParam("message", "");
		String operation = getParam("operation", "");
		getParam("tenant", null);
		pum = getUserManagers();


		if ("csv".equals(operation)) {

			int allU = 0;
			int allAI = 0;
			int allS = 0;
			int allR = 0;
			int allG = 0;
			int tVM = 0;
			int tAA = 0;
			int tCNF = 0;
			int tSCH = 0;
			int tCAL = 0;
			int tRRTD = 0;
			int tQ = 0;
			int tPal = 0;
			int allCl = 0;	// concurrent license
			int allSc = 0;	// scheduler license

			StringBuffer sb = new StringBuffer(4000);
			// Fourteen labelled columns, in the same order each row and the totals line append
			// them; the flag below adds two unlabelled, unspaced columns.
			sb.append("Tenant, Users, Assigned IDs, Concurrent, Recording, G729, VM, AA, CNF, SCH, REC, RRTD, Q, PAL\r\n");

			boolean bHitachi = PbxUserManager.isHitachi();

			for (int i = 0; i < pum.length; i++){

				// Written back into pum, so the field holds the refreshed managers after the
				// report is built.
				pum[i] = refreshUserManager(pum[i].tenant);
				int maxU = pum[i].getMaxTenantUserCount();
				int maxAI = pum[i].getMaxTenantAssignIdCount();
				int maxS = pum[i].getMaxTenantSessionCount();
				int maxR = pum[i].getMaxTenantRecordingCount();
				int maxG = pum[i].getMaxTenantG729Count();
				int maxCl = pum[i].maxCl;			// concurrent license (Hitachi)
				int maxSc = pum[i].maxSc;	// scheduler license (Hitachi)

				sb.append(pum[i].tenant).append(", ");
				sb.append(String.valueOf(maxU)).append(", ");
				sb.append(String.valueOf(maxAI)).append(", ");
				sb.append(String.valueOf(maxS)).append(", ");
				sb.append(String.valueOf(maxR)).append(", ");
				sb.append(String.valueOf(maxG)).append(", ");
				sb.append(pum[i].tnt_VOICEMAIL_DOWNLOAD ? "1, " : "0, ");
				sb.append(pum[i].tnt_AUTOATTENDANT ? "1, " : "0, ");
				sb.append(pum[i].tnt_CONFERENCE ? "1, " : "0, ");
				sb.append(pum[i].tnt_SCHEDULE ? "1, " : "0, ");
				sb.append(pum[i].tnt_CALL_RECORDING ? "1, " : "0, ");
				sb.append(pum[i].tnt_ROUNDROBIN_TOPDOWN ? "1, " : "0, ");
				sb.append(pum[i].tnt_CALL_QUEUING ? "1, " : "0, ");
				sb.append(pum[i].tnt_PAL ? "1" : "0");

				if (bHitachi) {
					sb.append(',');
					sb.append(maxCl).append(',');
					sb.append(maxSc);
				}

				sb.append("\r\n");

				// The first five totals are plain sums of each tenant's limits.
				allU += maxU;
				allAI += maxAI;
				allS += maxS;
				allR += maxR;
				allG += maxG;
				allCl = maxCl;
				allSc = maxSc;

				// A feature total adds a tenant's assigned-ID limit only when that feature is on.
				// With tenants at maxAI 10 and 5 and voicemail on only for the first, tVM is 10.
				if (pum[i].tnt_VOICEMAIL_DOWNLOAD) tVM += maxAI;
				if (pum[i].tnt_AUTOATTENDANT) tAA += maxAI;
				if (pum[i].tnt_CONFERENCE) tCNF += maxAI;
				if (pum[i].tnt_SCHEDULE) tSCH += maxAI;
				if (pum[i].tnt_CALL_RECORDING) tCAL += maxAI;
				if (pum[i].tnt_ROUNDROBIN_TOPDOWN) tRRTD += maxAI;
				if (pum[i].tnt_CALL_QUEUING) tQ += maxAI;
				if (pum[i].tnt_PAL) tPal += maxAI;

				// A failed or interrupted sleep is ignored and the loop goes on.
				try {
					Thread.sleep(SLEEP);
				} catch (Exception e) {
				}
			}
			sb.append("Totals, ");
			sb.append(allU).append(", ");
			sb.append(allAI).append(", ");
			sb.append(allS).append(", ");
			sb.append(allR).append(", ");
			sb.append(allG).append(", ");
			sb.append(tVM).append(", ");
			sb.append(tAA).append(", ");
			sb.append(tCNF).append(", ");
			sb.append(tSCH).append(", ");
			sb.append(tCAL).append(", ");
			sb.append(tRRTD).append(", ");
			sb.append(tQ).append(", ");
			sb.append(tPal);

			if (bHitachi) {
				sb.append(',');
				sb.append(allCl).append(',');
				sb.append(allSc);
			}

			sb.append("\r\n");

			// Computed before the footer is appended, so the checksum covers the header, rows and
			// totals only; its hex form becomes the last line.
			CRC32 crc = new CRC32();
			crc.update(sb.toString().getBytes(CSV_ENCODE));
			sb.append("\r\nReport generated on ")
			.append(getDateTime())
			.append(" for ")
			.append(PbxUserManager.getPID().substring(6))
			.append("\r\n")
			.append(Long.toHexString(crc.getValue()));

			download_cvs(getResponse(), DL_CONTENTTYPE, sb.toString());
			// Returns false because the response body has already been written.
			return false;
		}

		return true;
	}
	private String getDateTime () {
		// Server local time in 24-hour form, e.g. 2-digit month, day, hour, minute and second
		// after a 4-digit year.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
	/**
	 * Sets the content type and an attachment file name, then writes the whole content. On any
	 * exception it logs it and sends 404. The output stream is flushed and closed in every case.
	 */
	public void download_cvs(HttpServletResponse response, String contentType, String content)
		throws IOException {

		InputStream ins = null;
		OutputStream out = null;
		try {
			out = response.getOutputStream();

			response.setContentType(contentType);
			response.setHeader("Content-Disposition", "attachment; filename=\"tenant_report.csv\"");

			InputStream in1 = null;
			InputStream in2 = null;

			try {
				out.write(content.getBytes());
			} finally {
				IOUtil.close(in1);
				IOUtil.close(in2);
			}
		} catch (Exception e) {

			Dump.out.error("", e);
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		} finally {
			IOUtil.flushAndClose(out);
			IOUtil.close(ins);
		}
	}
	public String getMenu(final int level) {
		// Level 1 selects the software menu group; every other level selects the report entry.
		if (level == 1) return "software";
		return "pbx_report";
	}
}
