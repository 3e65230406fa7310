// Stand-in for ftp4j (not served from Maven Central): hears the progress of a download.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    /** length: bytes received since the last call */
    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
