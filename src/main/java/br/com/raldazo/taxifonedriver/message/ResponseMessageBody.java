package br.com.raldazo.taxifonedriver.message;

/**
 * Body of a server reply to a request the app sent (its header's messageOriginId names the
 * request). response is the flag "SUCCESS" or "FAIL"; on a login, responseStatus is the driver
 * status to take, and on a failure responseError is the text shown to the driver. Subclasses may
 * not declare fields with these names (Gson rejects duplicate field names).
 */
public class ResponseMessageBody extends MessageBody {

    private String response;
    private String responseStatus;
    private String responseError;

    public ResponseMessageBody() {
    }

    public boolean isSuccess() {
        return "SUCCESS".equalsIgnoreCase(response);
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getResponseError() {
        return responseError;
    }
}
