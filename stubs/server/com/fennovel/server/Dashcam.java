/*
 * Stand-in for the dashcam on its own Wi-Fi hotspot (a device; never part of the app): an FTP
 * server (the served Apache FtpServer) on 127.0.0.1:21, the address and port that the app finds
 * as the hotspot's gateway, serving a folder of a few small photos and videos to the app's
 * anonymous login. Its hotspot is switched by the back-end's command channel (Media).
 */
package com.fennovel.server;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class Dashcam {

    /** The dashcam's SD card: folder, file name, minutes before now it was made. */
    static final Object[][] CARD = {
            {"DVRMEDIA/PHOTO", "IMG_0001.jpg", 90},
            {"DVRMEDIA/PHOTO", "IMG_0002.jpg", 60},
            {"DVRMEDIA/CarRecorder/GENERAL", "MOV_0001.mp4", 80},
            {"DVRMEDIA/CarRecorder/GENERAL", "MOV_0002.mp4", 50},
            {"DVRMEDIA/CarRecorder/EVENT", "EVT_0001.mp4", 40},
    };

    private final FtpServer ftp;
    private final Path card;

    private Dashcam(FtpServer ftp, Path card) {
        this.ftp = ftp;
        this.card = card;
    }

    /** Starts the dashcam's FTP server with its card's files. */
    public static Dashcam start() throws IOException, FtpException {
        Path card = Files.createTempDirectory("dashcam");
        long now = System.currentTimeMillis();
        for (Object[] file : CARD) {
            Path dir = Files.createDirectories(card.resolve((String) file[0]));
            Path path = dir.resolve((String) file[1]);
            Files.write(path, ((String) file[1]).endsWith(".jpg") ? Media.JPEG : Media.MP4);
            path.toFile().setLastModified(now - (Integer) file[2] * 60_000L);
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(true);
        factory.setConnectionConfig(connections.createConnectionConfig());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(card.toString());
        users.save(anonymous);
        factory.setUserManager(users);
        FtpServer ftp = factory.createServer();
        ftp.start();
        return new Dashcam(ftp, card);
    }

    public void stop() {
        ftp.stop();
        try (Stream<Path> paths = Files.walk(card)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the back-end last switched the dashcam's hotspot on ("WIFI,ON"). */
    public static boolean hotspotOn(StandInServer server, String imei) {
        return Boolean.TRUE.equals(Media.of(server).wifi.get(imei));
    }
}
