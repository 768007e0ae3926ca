/*
 * Collects files into a batch and sends them to one FTP server on a background thread. configure
 * sets the server, begin clears the batch, and addFile and addFiles append to it. start hands a
 * snapshot of the settings, together with the batch, to a new thread and then resets the batch, so
 * files added afterwards belong to the next upload. Every method that touches the shared fields is
 * synchronized on the single instance, while the upload itself reads only its snapshot. Failures
 * are logged and are not reported back to the caller.
 */
package ftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.blankj.utilcode.util.LogUtils;

/**
 * Uploads log files to the FTP server that the log-device check names. The upload runs on its
 * own thread; the caller does not wait for it.
 */
public class FtpUploader {
    private static final FtpUploader INSTANCE = new FtpUploader();

    private String host;
    private int port = 21;
    private String user;
    private String password;
    private String dir;
    private List<File> files = new ArrayList<>();

    public static FtpUploader getInstance() {
        return INSTANCE;
    }

    /**
     * @param host "host" or "host:port"
     */
    public synchronized void configure(String host, String user, String password, String dir) {
        // The string is split at the last colon: "h:2121" gives host "h" and port 2121, and a
        // string with no colon sets the port back to 21. A null host stays null, and a non-numeric
        // port throws NumberFormatException before any field changes.
        int colon = host == null ? -1 : host.lastIndexOf(':');
        this.host = colon < 0 ? host : host.substring(0, colon);
        this.port = colon < 0 ? 21 : Integer.parseInt(host.substring(colon + 1));
        this.user = user;
        this.password = password;
        this.dir = dir;
    }

    public synchronized void begin() {
        files = new ArrayList<>();
    }

    public synchronized void addFiles(List<File> list) {
        files.addAll(list);
    }

    public synchronized void addFile(File file) {
        files.add(file);
    }

    public synchronized void start() {
        final String host = this.host, user = this.user, password = this.password, dir = this.dir;
        final int port = this.port;
        // The list is handed over whole and replaced rather than copied, so the thread alone holds
        // it and later addFile calls go into the new list.
        final List<File> batch = files;
        files = new ArrayList<>();
        new Thread(() -> upload(host, port, user, password, dir, batch), "ftp-upload").start();
    }

    private static void upload(String host, int port, String user, String password, String dir, List<File> batch) {
        FTPClient client = new FTPClient();
        try {
            client.connect(host, port);
            if (!client.login(user, password)) {
                LogUtils.i("ftp login refused");
                return;
            }
            // Passive mode and binary type are set after login and before any transfer; binary
            // keeps the file bytes free of line-ending conversion.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            if (dir != null && !dir.isEmpty()) {
                // The result of makeDirectory is ignored, so a directory that already exists does
                // not stop the upload; changeWorkingDirectory then decides where the files land.
                client.makeDirectory(dir);
                client.changeWorkingDirectory(dir);
            }
            for (File file : batch) {
                // A file that has been deleted since it was queued is skipped without a log line.
                if (!file.exists()) {
                    continue;
                }
                try (InputStream in = new FileInputStream(file)) {
                    // Each file is stored under its base name in the current working directory.
                    client.storeFile(file.getName(), in);
                }
            }
            client.logout();
        } catch (Exception e) {
            LogUtils.i("ftp upload failed: " + e.getMessage());
        } finally {
            // Runs on every path, including a refused login or an exception, and any error from
            // disconnect itself is swallowed.
            try {
                client.disconnect();
            } catch (Exception ignored) {
            }
        }
    }
}
