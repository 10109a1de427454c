/* Stand-in for the maker's com.galvetix.web library (not served by any registry): one uploaded
 * (or to-be-uploaded) file: the name the sender gave, its content type and the file on disk. */
package com.galvetix.web;

import java.io.File;

public class FileData {
    private final String fileName;
    private final String contentType;
    private final File file;

    public FileData(String fileName, String contentType, File file) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public File getFile() {
        return file;
    }
}
