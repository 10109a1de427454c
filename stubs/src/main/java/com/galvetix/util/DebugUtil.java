/* Stand-in for the maker's com.galvetix.util library (not served by any registry): runs a diagnostic
 * shell command and writes its output to a logger. */
package com.galvetix.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class DebugUtil {

	public static void runAndDumpError(String command, Logger out) {
		try {
			ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", command);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					out.error(line);
				}
			} finally {
				IOUtil.close(br);
			}
			out.error("exit code of '" + command + "': " + p.waitFor());
		} catch (Exception e) {
			out.error("cannot run '" + command + "'", e);
		}
	}
}
