package br.com.raldazo.taxifonedriver.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Envia um formulário multipart/form-data (campos e arquivos) por POST. finish() reads the answer
 * whatever its status; the caller checks getStatusCode().
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary = "----MultipartBoundary" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private int statusCode;
    private String responseBody;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = connection.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: application/octet-stream" + LINE_FEED + LINE_FEED);
        Files.copy(uploadFile.toPath(), outputStream);
        write(LINE_FEED);
    }

    /**
     * Closes the form, reads the answer (or the error body) and returns it.
     */
    public String finish() throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();
        statusCode = connection.getResponseCode();
        InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = input.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        responseBody = bytes.toString(charset);
        connection.disconnect();
        return responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }
}
