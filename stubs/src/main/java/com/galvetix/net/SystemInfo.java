/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * facts about the host for the start-up log: the distribution (/etc/os-release or the file
 * set by init) and the network interfaces with their addresses. */
package com.galvetix.net;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemInfo {
	private static boolean disabled;
	private static String fileInterfaces, patnInterfaces, fileGateway, patnGateway;

	/** Turns the information off (getters return null). */
	public static void disable() {
		disabled = true;
	}

	/**
	 * Files (path or file: URL) to read interface and gateway text from, each with an optional
	 * regular expression selecting the lines to report.
	 */
	public static void init(String urlInterfaces, String patnInterfaces, String urlGateway, String patnGateway) {
		fileInterfaces = urlInterfaces;
		SystemInfo.patnInterfaces = patnInterfaces;
		fileGateway = urlGateway;
		SystemInfo.patnGateway = patnGateway;
	}

	/** PRETTY_NAME of /etc/os-release, or null. */
	public static String getDistribution() {
		if (disabled)
			return null;
		try {
			for (String l : Files.readAllLines(new File("/etc/os-release").toPath(), StandardCharsets.UTF_8))
				if (l.startsWith("PRETTY_NAME="))
					return l.substring(12).replace("\"", "").trim();
		} catch (Exception e) {
			// no os-release
		}
		return null;
	}

	/** Interfaces and their addresses ("eth0=192.0.2.5,fe80::1 ..."), plus the gateway text; or null. */
	public static String getAddressInfo() {
		if (disabled)
			return null;
		StringBuilder sb = new StringBuilder();
		if (fileInterfaces != null) {
			sb.append(select(fileInterfaces, patnInterfaces));
		} else {
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (!ni.isUp())
						continue;
					StringBuilder a = new StringBuilder();
					for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
						if (a.length() > 0)
							a.append(',');
						a.append(ia.getHostAddress());
					}
					if (sb.length() > 0)
						sb.append(' ');
					sb.append(ni.getName()).append('=').append(a);
				}
			} catch (Exception e) {
				return null;
			}
		}
		if (fileGateway != null) {
			String g = select(fileGateway, patnGateway);
			if (g.length() > 0)
				sb.append(" gateway: ").append(g);
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	private static String select(String url, String patn) {
		String path = url.startsWith("file:") ? url.substring(5) : url;
		StringBuilder sb = new StringBuilder();
		try {
			Pattern p = patn == null || patn.length() == 0 ? null : Pattern.compile(patn);
			for (String l : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
				if (p != null) {
					Matcher m = p.matcher(l);
					if (!m.find())
						continue;
					l = m.groupCount() > 0 && m.group(1) != null ? m.group(1) : l;
				}
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(l.trim());
			}
		} catch (Exception e) {
			// unreadable file: nothing to report
		}
		return sb.toString();
	}
}
