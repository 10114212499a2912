package br.com.raldazo.taxifonedriver.util;

/**
 * Status and body of one HTTP call made by a TaxifoneServiceRequest.
 */
public class HttpRequestResult {

    private final int statusCode;
    private final String body;

    public HttpRequestResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
