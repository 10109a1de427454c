/* Stand-in for the maker's com.galvetix.web library (not served by any registry): posts a form as
 * multipart/form-data (String values as fields, FileData values as files) on an HTTP connection and
 * returns the HTTP status. The body is first written to a temporary file in tempDir so that its
 * length is known. */
package com.galvetix.web;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultipartFormUtil {

    public static int actionPostMultipartFormResultString(HttpURLConnection con, HashMap param, String enc, File tempDir)
            throws IOException {
        String cs = ParamUtil.charset(enc);
        String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime()) + Long.toHexString(System.identityHashCode(param));
        if (tempDir != null && !tempDir.isDirectory()) tempDir.mkdirs();
        File body = File.createTempFile("post", ".tmp", tempDir);
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(body));
            try {
                for (Iterator it = param.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    String name = String.valueOf(e.getKey()).replace("\"", "%22");
                    Object v = e.getValue();
                    if (v instanceof FileData) {
                        FileData fd = (FileData) v;
                        String fn = new File(fd.getFileName()).getName().replace("\"", "%22");
                        String type = fd.getContentType() == null ? "application/octet-stream" : fd.getContentType();
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                                + fn + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(cs));
                        Files.copy(fd.getFile().toPath(), out);
                        out.write("\r\n".getBytes(cs));
                    } else if (v != null) {
                        if (v instanceof String[]) v = ((String[]) v).length > 0 ? ((String[]) v)[0] : "";
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                                + "\"\r\nContent-Type: text/plain; charset=" + cs + "\r\n\r\n").getBytes(cs));
                        out.write(String.valueOf(v).getBytes(cs));
                        out.write("\r\n".getBytes(cs));
                    }
                }
                out.write(("--" + boundary + "--\r\n").getBytes(cs));
            } finally {
                out.close();
            }
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            con.setFixedLengthStreamingMode(body.length());
            OutputStream os = con.getOutputStream();
            try {
                Files.copy(body.toPath(), os);
            } finally {
                os.close();
            }
            int code = con.getResponseCode();
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                while (in.read(buf) >= 0) { }
                in.close();
            }
            return code;
        } finally {
            body.delete();
        }
    }
}
