/* Stand-in for the maker's com.galvetix.util library (not served by any registry): sends a file
 * to the browser as a download. */
package com.galvetix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

public class HttpUtil {

	/** Writes the file as an attachment named fileName with the content type. */
	public static void downloaded(HttpServletResponse res, File f, String fileName, String contentType) throws IOException {
		res.setContentType(contentType == null ? "application/octet-stream" : contentType);
		res.setHeader("Content-Length", String.valueOf(f.length()));
		String ascii = fileName.replaceAll("[^\\x20-\\x7e]|[\"\\\\]", "_");
		res.setHeader("Content-Disposition", "attachment; filename=\"" + ascii + "\"; filename*=UTF-8''"
				+ URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
		InputStream in = new FileInputStream(f);
		OutputStream out = res.getOutputStream();
		try {
			IOUtil.inToOut(in, out);
			out.flush();
		} finally {
			IOUtil.close(in);
		}
	}
}
