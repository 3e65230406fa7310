// Stand-in for ftp4j (not served from Maven Central): the members the app calls, as a thin layer over the served Apache Commons Net FTP client.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private boolean passive = true;
    private volatile boolean authenticated;
    private volatile boolean aborted;

    public FTPClient() {
        ftp.setConnectTimeout(10_000);
        ftp.setDefaultTimeout(15_000);
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /** Connects and returns the server's welcome lines; a refusal is an FTPException. */
    public synchronized String[] connect(String host, int port) throws IOException, FTPException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            int code = ftp.getReplyCode();
            ftp.disconnect();
            throw new FTPException(code, ftp.getReplyString());
        }
        return ftp.getReplyStrings();
    }

    public synchronized void login(String user, String password) throws IOException, FTPException {
        if (!ftp.login(user, password)) {
            throw refused();
        }
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        if (passive) {
            ftp.enterLocalPassiveMode();
        } else {
            ftp.enterLocalActiveMode();
        }
        authenticated = true;
    }

    /** Leaves the server (QUIT first when asked) and closes the connection. */
    public synchronized void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand && ftp.isConnected()) {
                ftp.logout();
            }
        } finally {
            authenticated = false;
            ftp.disconnect();
        }
    }

    public synchronized void changeDirectory(String path) throws IOException, FTPException {
        if (!ftp.changeWorkingDirectory(path)) {
            throw refused();
        }
    }

    /** The size of a remote file (SIZE). */
    public synchronized long fileSize(String path) throws IOException, FTPException {
        String size = ftp.getSize(path);
        if (size == null) {
            throw refused();
        }
        return Long.parseLong(size.trim());
    }

    /** The entries of the current directory. */
    public synchronized FTPFile[] list() throws IOException {
        org.apache.commons.net.ftp.FTPFile[] entries = ftp.listFiles();
        FTPFile[] files = new FTPFile[entries.length];
        for (int i = 0; i < entries.length; i++) {
            org.apache.commons.net.ftp.FTPFile e = entries[i];
            int type = e.isDirectory() ? FTPFile.TYPE_DIRECTORY : e.isSymbolicLink() ? FTPFile.TYPE_LINK : FTPFile.TYPE_FILE;
            files[i] = new FTPFile(e.getName(), type, Math.max(0, e.getSize()),
                    e.getTimestamp() == null ? null : e.getTimestamp().getTime(), e.getLink());
        }
        return files;
    }

    /** Downloads a remote file into localFile from byte restartAt on (REST), telling the listener each block. */
    public void download(String remoteFileName, File localFile, long restartAt, FTPDataTransferListener listener)
            throws IOException, FTPException {
        aborted = false;
        InputStream in;
        synchronized (this) {
            ftp.setRestartOffset(restartAt);
            in = ftp.retrieveFileStream(remoteFileName);
        }
        if (in == null) {
            throw refused();
        }
        if (listener != null) {
            listener.started();
        }
        try (RandomAccessFile out = new RandomAccessFile(localFile, "rw")) {
            out.setLength(restartAt);
            out.seek(restartAt);
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                out.write(buf, 0, n);
                if (listener != null) {
                    listener.transferred(n);
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                if (aborted) {
                    listener.aborted();
                } else {
                    listener.failed();
                }
            }
            throw e;
        } finally {
            in.close();
        }
        synchronized (this) {
            if (!ftp.completePendingCommand()) {
                throw refused();
            }
        }
        if (listener != null) {
            listener.completed();
        }
    }

    /** Stops a running download from another thread (ABOR first when asked). */
    public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException {
        aborted = true;
        try {
            if (sendAbortCommand) {
                ftp.abort();
            }
        } catch (SocketException e) {
            // the data connection is already closed
        } finally {
            ftp.disconnect();
        }
    }

    private FTPException refused() {
        return new FTPException(ftp.getReplyCode(), ftp.getReplyString());
    }
}
