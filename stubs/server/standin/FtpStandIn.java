/*
 * Runs an Apache FtpServer on the given host and port with a single account that may write, homed
 * in the given folder, and announces passive data connections on that same host.
 */
package standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/** The FTP side (Apache FtpServer): one account, files kept under a folder the tests can read. */
final class FtpStandIn {

    /** The app's Constant.FTPUser / Constant.FTPPassword (not read from the class: loading it freezes the app's addresses). */
    static final String USER = "ftpuser";
    static final String PASSWORD = "YOUR_FTP_PASSWORD";

    private final FtpServer server;

    FtpStandIn(String host, int port, File root) throws IOException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(host);
        listenerFactory.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(host);
        data.setPassiveExternalAddress(host);
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            users.save(user);
            serverFactory.setUserManager(users);
            server = serverFactory.createServer();
            server.start();
        } catch (FtpException | RuntimeException e) {
            throw new IOException("FTP stand-in could not start on port " + port, e);
        }
    }

    void stop() {
        server.stop();
    }
}
