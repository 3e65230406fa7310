// Stand-in for ftp4j (not served from Maven Central): a small real FTP client over a Socket (USER/PASS, CWD/PWD, passive LIST/RETR with REST, SIZE, ABOR, QUIT) for the dashcam's FTP server; when the camera can't be reached, connect fails with an IOException.
package it.sauronsoftware.ftp4j;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FTPClient {

    public static final int TYPE_AUTO = 0;
    public static final int TYPE_TEXTUAL = 1;
    public static final int TYPE_BINARY = 2;

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /** "drwxr-xr-x 1 owner [group] size Mon dd hh:mm|yyyy name" */
    private static final Pattern UNIX = Pattern.compile(
            "^([-dl])\\S{9}\\S?\\s+\\d+\\s+\\S+\\s+(?:\\S+\\s+)?(\\d+)\\s+([A-Za-z]{3})\\s+(\\d{1,2})\\s+(\\d{1,2}:\\d{2}|\\d{4})\\s+(.+)$");
    /** "MM-dd-yy hh:mmAM <DIR>|size name" */
    private static final Pattern DOS = Pattern.compile(
            "^(\\d{2}-\\d{2}-\\d{2,4})\\s+(\\d{1,2}:\\d{2}(?:AM|PM)?)\\s+(<DIR>|\\d+)\\s+(.+)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern PASV = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    private String host;
    private boolean connected;
    private boolean authenticated;
    private int type = TYPE_AUTO;
    private volatile Socket dataSocket;
    private volatile boolean aborted;
    private volatile boolean abortSent;
    /** guards the control writer: ABOR may be sent from another thread during a transfer */
    private final Object writeLock = new Object();

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /** Only passive mode is done by this client. */
    public void setPassive(boolean passive) {
        if (!passive) {
            throw new IllegalArgumentException("active mode is not supported");
        }
    }

    public void setType(int type) {
        if (type != TYPE_AUTO && type != TYPE_TEXTUAL && type != TYPE_BINARY) {
            throw new IllegalArgumentException("bad type " + type);
        }
        this.type = type;
    }

    public String[] connect(String host) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        return connect(host, 21);
    }

    /** Opens the control connection and reads the welcome; returns its lines. */
    public synchronized String[] connect(String host, int port)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (connected) {
            throw new IllegalStateException("Client already connected to " + this.host);
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            s.setSoTimeout(READ_TIMEOUT);
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            socket = s;
            Reply welcome = readReply();
            if (!welcome.isSuccess()) {
                throw welcome.toException();
            }
            this.host = host;
            connected = true;
            return welcome.lines;
        } finally {
            if (!connected) {
                closeQuietly(s);
                socket = null;
            }
        }
    }

    public synchronized void login(String user, String password)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        authenticated = false;
        Reply reply = command("USER " + user);
        if (reply.code == 331 || reply.code == 332) {
            reply = command("PASS " + (password == null ? "" : password));
        }
        if (!reply.isSuccess()) {
            throw reply.toException();
        }
        authenticated = true;
    }

    /** Ends the session (REIN) but keeps the connection; a server without REIN is taken as logged out. */
    public synchronized void logout() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        authenticated = false;
        Reply reply = command("REIN");
        if (!reply.isSuccess() && reply.code != 500 && reply.code != 502) {
            throw reply.toException();
        }
    }

    /** Closes the connection, after QUIT when sendQuitCommand. */
    public synchronized void disconnect(boolean sendQuitCommand)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        try {
            if (sendQuitCommand) {
                Reply reply = command("QUIT");
                if (!reply.isSuccess()) {
                    throw reply.toException();
                }
            }
        } finally {
            connected = false;
            authenticated = false;
            closeQuietly(socket);
            socket = null;
        }
    }

    public synchronized void changeDirectory(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        Reply reply = command("CWD " + path);
        if (!reply.isSuccess()) {
            throw reply.toException();
        }
    }

    public synchronized String currentDirectory()
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        Reply reply = command("PWD");
        if (!reply.isSuccess()) {
            throw reply.toException();
        }
        String line = reply.lines[0];
        int start = line.indexOf('"');
        int end = line.lastIndexOf('"');
        if (start < 0 || end <= start) {
            throw new FTPIllegalReplyException(line);
        }
        return line.substring(start + 1, end).replace("\"\"", "\"");
    }

    /** size in bytes of a remote file (SIZE) */
    public synchronized long fileSize(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        setDataType(true);
        Reply reply = command("SIZE " + path);
        if (!reply.isSuccess()) {
            throw reply.toException();
        }
        try {
            return Long.parseLong(reply.lines[0].substring(4).trim());
        } catch (RuntimeException e) {
            throw new FTPIllegalReplyException(reply.lines[0]);
        }
    }

    public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException, FTPListParseException {
        return list(null);
    }

    /** Lists the current directory, or the files matching fileSpec. */
    public synchronized FTPFile[] list(String fileSpec) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException,
            FTPListParseException {
        checkConnected();
        setDataType(false);
        List<String> lines = new ArrayList<>();
        Socket data = openData();
        try {
            Reply reply = command(fileSpec == null || fileSpec.isEmpty() ? "LIST" : "LIST " + fileSpec);
            if (reply.code != 125 && reply.code != 150) {
                throw reply.toException();
            }
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(data.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
                if (aborted) {
                    closeData(data);
                    drainAbort();
                    throw new FTPAbortedException();
                }
                throw new FTPDataTransferException("LIST failed", e);
            }
        } finally {
            closeData(data);
        }
        Reply done = readReply();
        if (!done.isSuccess()) {
            throw done.toException();
        }
        List<FTPFile> files = new ArrayList<>();
        for (String line : lines) {
            FTPFile file = parse(line);
            if (file != null && !".".equals(file.getName()) && !"..".equals(file.getName())) {
                files.add(file);
            }
        }
        return files.toArray(new FTPFile[0]);
    }

    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException {
        download(remoteFileName, localFile, 0, listener);
    }

    /** Downloads into localFile; with restartAt > 0 appends from that offset (REST). */
    public void download(String remoteFileName, File localFile, long restartAt, FTPDataTransferListener listener)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException {
        if (restartAt > 0) {
            // keep exactly the first restartAt bytes, then append the rest
            try (RandomAccessFile raf = new RandomAccessFile(localFile, "rw")) {
                raf.setLength(restartAt);
            }
        }
        try (OutputStream out = new FileOutputStream(localFile, restartAt > 0)) {
            download(remoteFileName, out, restartAt, listener);
        }
    }

    public synchronized void download(String remoteFileName, OutputStream out, long restartAt,
                                      FTPDataTransferListener listener) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        checkConnected();
        setDataType(true);
        Socket data = openData();
        try {
            if (restartAt > 0) {
                Reply rest = command("REST " + restartAt);
                if (rest.code != 350) {
                    throw rest.toException();
                }
            }
            Reply reply = command("RETR " + remoteFileName);
            if (reply.code != 125 && reply.code != 150) {
                throw reply.toException();
            }
            if (listener != null) {
                listener.started();
            }
            try {
                InputStream in = data.getInputStream();
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    if (listener != null) {
                        listener.transferred(n);
                    }
                }
                out.flush();
            } catch (IOException e) {
                if (aborted) {
                    closeData(data);
                    drainAbort();
                    if (listener != null) {
                        listener.aborted();
                    }
                    throw new FTPAbortedException();
                }
                if (listener != null) {
                    listener.failed();
                }
                throw new FTPDataTransferException("RETR " + remoteFileName + " failed", e);
            }
        } finally {
            closeData(data);
        }
        Reply done = readReply();
        if (!done.isSuccess()) {
            if (listener != null) {
                listener.failed();
            }
            throw done.toException();
        }
        if (listener != null) {
            listener.completed();
        }
    }

    /** Stops a running transfer from another thread; the transfer throws FTPAbortedException. */
    public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException, FTPIllegalReplyException {
        Socket data = dataSocket;
        if (data == null) {
            return;
        }
        aborted = true;
        if (sendAbortCommand) {
            abortSent = true;
            synchronized (writeLock) {
                writer.write("ABOR\r\n");
                writer.flush();
            }
        }
        closeQuietly(data);
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Client not connected");
        }
    }

    /** TYPE I for downloads, TYPE A for listings, unless set otherwise */
    private void setDataType(boolean binary) throws IOException, FTPIllegalReplyException, FTPException {
        boolean useBinary = type == TYPE_BINARY || (type == TYPE_AUTO && binary);
        Reply reply = command(useBinary ? "TYPE I" : "TYPE A");
        if (!reply.isSuccess()) {
            throw reply.toException();
        }
    }

    /** PASV and connect to the address the server gives (its control address when it gives 0.0.0.0) */
    private Socket openData() throws IOException, FTPIllegalReplyException, FTPException {
        Reply reply = command("PASV");
        if (reply.code != 227) {
            throw reply.toException();
        }
        Matcher m = PASV.matcher(reply.lines[0]);
        if (!m.find()) {
            throw new FTPIllegalReplyException(reply.lines[0]);
        }
        String address = m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
        if ("0.0.0.0".equals(address)) {
            address = host;
        }
        int port = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
        Socket data = new Socket();
        try {
            data.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            data.setSoTimeout(READ_TIMEOUT);
        } catch (IOException e) {
            closeQuietly(data);
            throw e;
        }
        aborted = false;
        abortSent = false;
        dataSocket = data;
        return data;
    }

    private void closeData(Socket data) {
        dataSocket = null;
        closeQuietly(data);
    }

    /** After an abort: the transfer's reply (426 or 226), then the ABOR reply if one was sent. */
    private void drainAbort() {
        try {
            Reply reply = readReply();
            if (abortSent && (reply.code == 426 || reply.code == 451)) {
                readReply();
            }
        } catch (IOException | FTPIllegalReplyException e) {
            // the control connection is lost or confused; the next command reports it
        }
    }

    private Reply command(String line) throws IOException, FTPIllegalReplyException {
        synchronized (writeLock) {
            writer.write(line + "\r\n");
            writer.flush();
        }
        return readReply();
    }

    /** Reads one reply, multi-line ones ("123-" ... "123 ") included. */
    private Reply readReply() throws IOException, FTPIllegalReplyException {
        List<String> lines = new ArrayList<>();
        String first = reader.readLine();
        if (first == null) {
            connected = false;
            authenticated = false;
            closeQuietly(socket);
            throw new IOException("FTP connection closed");
        }
        if (first.length() < 3 || !first.substring(0, 3).matches("\\d{3}")) {
            throw new FTPIllegalReplyException(first);
        }
        lines.add(first);
        String code = first.substring(0, 3);
        if (first.length() > 3 && first.charAt(3) == '-') {
            String line;
            do {
                line = reader.readLine();
                if (line == null) {
                    throw new FTPIllegalReplyException("unterminated reply " + code);
                }
                lines.add(line);
            } while (!(line.startsWith(code) && (line.length() == 3 || line.charAt(3) == ' ')));
        }
        return new Reply(Integer.parseInt(code), lines.toArray(new String[0]));
    }

    private static FTPFile parse(String line) throws FTPListParseException {
        if (line.startsWith("total ")) {
            return null;
        }
        Matcher m = UNIX.matcher(line);
        if (m.matches()) {
            int type = m.group(1).equals("d") ? FTPFile.TYPE_DIRECTORY
                    : m.group(1).equals("l") ? FTPFile.TYPE_LINK : FTPFile.TYPE_FILE;
            String name = m.group(6);
            String link = null;
            if (type == FTPFile.TYPE_LINK && name.contains(" -> ")) {
                link = name.substring(name.indexOf(" -> ") + 4);
                name = name.substring(0, name.indexOf(" -> "));
            }
            return new FTPFile(name, type, Long.parseLong(m.group(2)), unixDate(m.group(3), m.group(4), m.group(5)), link);
        }
        m = DOS.matcher(line);
        if (m.matches()) {
            boolean dir = m.group(3).equalsIgnoreCase("<DIR>");
            return new FTPFile(m.group(4), dir ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE,
                    dir ? 0 : Long.parseLong(m.group(3)), dosDate(m.group(1), m.group(2)), null);
        }
        throw new FTPListParseException(line);
    }

    /** "Jan 5 12:30" (this year, or last year if that is in the future) or "Jan 5 2019" */
    private static Date unixDate(String month, String day, String timeOrYear) {
        try {
            if (timeOrYear.contains(":")) {
                Calendar now = Calendar.getInstance();
                SimpleDateFormat f = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.US);
                Date date = f.parse(month + " " + day + " " + now.get(Calendar.YEAR) + " " + timeOrYear);
                if (date.getTime() > now.getTimeInMillis() + 24L * 3600 * 1000) {
                    date = f.parse(month + " " + day + " " + (now.get(Calendar.YEAR) - 1) + " " + timeOrYear);
                }
                return date;
            }
            return new SimpleDateFormat("MMM d yyyy", Locale.US).parse(month + " " + day + " " + timeOrYear);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date dosDate(String date, String time) {
        String pattern = (date.length() > 8 ? "MM-dd-yyyy" : "MM-dd-yy")
                + (time.toUpperCase(Locale.US).endsWith("M") ? " hh:mma" : " HH:mm");
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date + " " + time.toUpperCase(Locale.US));
        } catch (ParseException e) {
            return null;
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static final class Reply {
        final int code;
        final String[] lines;

        Reply(int code, String[] lines) {
            this.code = code;
            this.lines = lines;
        }

        boolean isSuccess() {
            return code >= 200 && code < 300;
        }

        FTPException toException() {
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line.length() > 4 ? line.substring(4) : line).append('\n');
            }
            return new FTPException(code, sb.toString().trim());
        }
    }
}
