package br.com.raldazo.taxifonedriver.service;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * Resultado do envio de uma mensagem ao servidor. The server answers HTTP 200 with
 * {"success":true,"serverTime":ms} or {"success":false,"error":"texto"}; any other status, or no
 * answer at all, is a failure of the request itself. Only simple fields are kept, so the object
 * travels inside MessageJobResult both as a Serializable extra and through Gson.
 */
public class RemoteServiceResponse implements Serializable {

    private static final String DEFAULT_ERROR_MESSAGE = "Não foi possível enviar a mensagem ao servidor.";

    private int statusCode;
    private boolean success;
    private String errorMessage;
    private long serverTime;

    public RemoteServiceResponse() {
    }

    /**
     * Reads the server's answer. A 2xx body that is not the expected JSON counts as refused.
     */
    public static RemoteServiceResponse fromHttp(int statusCode, String body) {
        RemoteServiceResponse response = new RemoteServiceResponse();
        response.statusCode = statusCode;
        if (!response.isStatusCodeOK()) {
            response.errorMessage = "Servidor respondeu com status HTTP " + statusCode + ".";
            return response;
        }
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            response.success = json.has("success") && json.get("success").getAsBoolean();
            if (json.has("error") && !json.get("error").isJsonNull()) {
                response.errorMessage = json.get("error").getAsString();
            }
            if (json.has("serverTime")) {
                response.serverTime = json.get("serverTime").getAsLong();
            }
        } catch (Exception e) {
            response.success = false;
            response.errorMessage = "Resposta inválida do servidor.";
        }
        return response;
    }

    public static RemoteServiceResponse failure(String errorMessage) {
        RemoteServiceResponse response = new RemoteServiceResponse();
        response.errorMessage = errorMessage;
        return response;
    }

    /**
     * True when the server was reached and accepted the message.
     */
    public boolean isSuccess() {
        return isStatusCodeOK() && success;
    }

    /**
     * True when the HTTP exchange took place with a 2xx status, whatever the server said of the
     * message.
     */
    public boolean isStatusCodeOK() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String getErrorMessage() {
        return getErrorMessage(DEFAULT_ERROR_MESSAGE);
    }

    public String getErrorMessage(String defaultErrorMessage) {
        return TextUtils.isEmpty(errorMessage) ? defaultErrorMessage : errorMessage;
    }

    /**
     * The server's clock in epoch milliseconds, or 0 when the answer carried none.
     */
    public long getServerTime() {
        return serverTime;
    }

    void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
