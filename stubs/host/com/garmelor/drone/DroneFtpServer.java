/* Stand-in for the drone's FTP server (where firmware uploads land), on Apache FtpServer. */
package com.garmelor.drone;

import com.fh.hdutil.FTPClientUtil;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * Serves one folder over FTP on the device address and FTPClientUtil.FTP_PORT, with write access
 * for the account FTPClientUtil logs in with. Uploaded files land in that folder.
 */
public class DroneFtpServer {
    private final FtpServer server;
    private final File folder;

    private DroneFtpServer(FtpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Starts serving folder (created if missing) on address, e.g. the loopback device address. */
    public static DroneFtpServer start(String address, File folder) throws FtpException {
        folder.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(address);
        listener.setPort(FTPClientUtil.FTP_PORT);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(FTPClientUtil.FTP_USER);
        user.setPassword(FTPClientUtil.FTP_PASSWORD);
        user.setHomeDirectory(folder.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return new DroneFtpServer(server, folder);
    }

    /** The folder uploads land in. */
    public File getFolder() {
        return folder;
    }

    public void stop() {
        server.stop();
    }
}
