/*
 * Pairs an FTP listing entry with its absolute path and an open flag.
 */
package com.fennovel.app.entitys;

import it.sauronsoftware.ftp4j.FTPFile;

public class FileBean {
    public FTPFile  fileInfo;
    public String  absPath;
    public boolean isopen = false;//默认不打开

}
