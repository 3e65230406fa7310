// Stand-in for ftp4j (not served from Maven Central): a LIST line in a form this client does not read.
package it.sauronsoftware.ftp4j;

public class FTPListParseException extends Exception {

    public FTPListParseException(String message) {
        super(message);
    }
}
