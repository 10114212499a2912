package br.com.raldazo.taxifonedriver.hosts;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS for the HTTPS host stand-ins on 127.0.0.1, in place of the public certificates of the real
 * hosts: one self-signed certificate for 127.0.0.1 and localhost, made by the JDK's keytool once
 * per run, serves every HTTPS stand-in, and this JVM's HTTPS clients are made to trust it (as a
 * phone trusts the real hosts' authorities).
 */
public final class LocalTls {

    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext context;

    private LocalTls() {
    }

    /** The context that both serves and trusts the stand-in certificate. */
    public static synchronized SSLContext context() throws Exception {
        if (context == null) {
            File keyStoreFile = File.createTempFile("stand-in-tls", ".p12");
            keyStoreFile.delete();
            keyStoreFile.deleteOnExit();
            Process keytool = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes());
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool falhou: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

            SSLContext.setDefault(sslContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            context = sslContext;
        }
        return context;
    }
}
