package br.com.raldazo.taxifonedriver.hosts;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Stand-in for the upload FTP host (ftp.upload-host.example): an Apache FtpServer on 127.0.0.1 with
 * one user that may write, whose home is a new temporary directory, so a test can read back what
 * was uploaded.
 */
public class FtpHost {

    private final FtpServer server;
    private final Listener listener;
    private final File home;

    private FtpHost(String user, String password) throws Exception {
        home = Files.createTempDirectory("ftp-host").toFile();
        home.deleteOnExit();

        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        listener = listenerFactory.createListener();

        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = userManagerFactory.createUserManager();
        BaseUser baseUser = new BaseUser();
        baseUser.setName(user);
        baseUser.setPassword(password);
        baseUser.setHomeDirectory(home.getPath());
        baseUser.setAuthorities(Collections.singletonList(new WritePermission()));
        userManager.save(baseUser);

        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.addListener("default", listener);
        serverFactory.setUserManager(userManager);
        server = serverFactory.createServer();
    }

    /** Starts the host with the one user the app logs in as. */
    public static FtpHost start(String user, String password) throws Exception {
        FtpHost host = new FtpHost(user, password);
        host.server.start();
        return host;
    }

    /** "127.0.0.1:port", the value for FtpImageUploadAsyncTask.FTP_HOST. */
    public String address() {
        return "127.0.0.1:" + listener.getPort();
    }

    /** The file at a path under the user's home, e.g. "voucher/24_jan/7/qru_12.jpg". */
    public File file(String path) {
        return new File(home, path);
    }

    public void stop() {
        server.stop();
    }
}
