package com.adeel.library;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the easyFTP library (no registry serves it): a small FTP client handing on to
 * Apache commons-net, in binary passive mode. The host may carry a port as "host:port"; without
 * one the FTP default port 21 is used.
 */
public class easyFTP {

    private final FTPClient ftpClient = new FTPClient();

    /**
     * Connects and logs in. Throws IOException when the server refuses the connection or the login.
     */
    public void connect(String host, String user, String password) throws IOException {
        int port = FTP.DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        ftpClient.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            String reply = ftpClient.getReplyString();
            ftpClient.disconnect();
            throw new IOException("conexão FTP recusada: " + reply);
        }
        if (!ftpClient.login(user, password)) {
            String reply = ftpClient.getReplyString();
            ftpClient.disconnect();
            throw new IOException("login FTP recusado: " + reply);
        }
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        ftpClient.enterLocalPassiveMode();
    }

    /**
     * Returns false when the directory does not exist or cannot be entered.
     */
    public boolean setWorkingDirectory(String directory) throws IOException {
        return ftpClient.changeWorkingDirectory(directory);
    }

    public boolean makeDir(String directory) throws IOException {
        return ftpClient.makeDirectory(directory);
    }

    /**
     * Stores the stream under the given name in the working directory and closes the stream.
     * Throws IOException when the server does not accept the file.
     */
    public void uploadFile(InputStream inputStream, String fileName) throws IOException {
        try {
            if (!ftpClient.storeFile(fileName, inputStream)) {
                throw new IOException("envio FTP recusado: " + ftpClient.getReplyString());
            }
        } finally {
            inputStream.close();
        }
    }
}
