// Stand-in for ftp4j (not served from Maven Central): the server sent a reply that is not FTP.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

    public FTPIllegalReplyException(String message) {
        super(message);
    }
}
