/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the bean
 * phones fetch their provisioning file with (gate?bean=sipadmin.web.ProvisioningDownload&file=name),
 * answered from <sv root>/provisioning when provisioning is on; no admin login needed. */
package com.galvetix.sipadmin.web;

import com.galvetix.sipadmin.SipAdminBase;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class ProvisioningDownload extends SipAdminBase {
    protected boolean exec() throws IOException {
        String name = getParam("file", "");
        if (!Provisioning.isEnable() || name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.startsWith(".")) {
            sendError(404);
            return false;
        }
        File f = new File(Provisioning.getDir(), name);
        if (!f.isFile()) {
            sendError(404);
            return false;
        }
        getResponse().setContentType("application/octet-stream");
        getResponse().setContentLength((int) f.length());
        OutputStream out = getOutputStream();
        Files.copy(f.toPath(), out);
        out.flush();
        return false;
    }
}
