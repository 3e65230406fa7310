// Stand-in for ftp4j (not served from Maven Central): the transfer was stopped by abortCurrentDataTransfer.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

    public FTPAbortedException() {
        super("data transfer aborted");
    }
}
