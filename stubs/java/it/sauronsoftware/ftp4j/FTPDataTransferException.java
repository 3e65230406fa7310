// Stand-in for ftp4j (not served from Maven Central): the data connection of a transfer failed.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
