package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.activity.LogListActivity;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount;
import br.com.raldazo.taxifonedriver.event.NetworkTrafficEvent;
import br.com.raldazo.taxifonedriver.message.Message;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Envia mensagens ao servidor da empresa: POST do JSON da mensagem em {endereço}/message, em cada
 * endereço de Company.getWebAppAddressAndName(). Synchronous and meant for worker threads; it
 * never throws and never returns null, and an interrupt ends the wait at once with a failed
 * response. With serviceExecutor "parallel" every address is posted at once and the first 2xx
 * answer wins; otherwise the addresses are tried one after another. With rotateServers the next
 * post starts at the address that answered last.
 */
public class RemoteService {

    private static final String TAG = "RemoteService";

    private static final String MESSAGE_PATH = "/message";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private static volatile int lastServerIndex;

    /**
     * Posts to the company stored in Preferences.
     */
    public static RemoteServiceResponse postMessage(Message message, Context context) {
        return postMessage(message, null, context);
    }

    /**
     * Posts to the given company's servers, which need not be stored yet (device registration); a
     * null company means the stored one.
     */
    public static RemoteServiceResponse postMessage(Message message, Company company, Context context) {
        try {
            if (company == null) {
                company = Preferences.getInstance(context).getCompany();
            }
            if (company == null || company.getMiddlewareUrlList() == null || company.getMiddlewareUrlList().isEmpty()) {
                log(message, "empresa não configurada", null);
                return RemoteServiceResponse.failure("Empresa não configurada.");
            }
            return post(message, company, context);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log(message, "envio interrompido", e);
            return RemoteServiceResponse.failure("Envio interrompido.");
        } catch (Exception e) {
            Log.e(TAG, "erro ao enviar mensagem", e);
            log(message, "erro ao enviar", e);
            return RemoteServiceResponse.failure("Não foi possível enviar a mensagem: " + e.getMessage());
        }
    }

    private static void log(Message message, String text, Throwable throwable) {
        try {
            LogListActivity.addLog(message, text, throwable);
        } catch (Exception e) {
            Log.e(TAG, "erro ao registrar log: " + text, e);
        }
    }

    private static RemoteServiceResponse post(Message message, Company company, Context context) throws Exception {
        Preferences preferences = Preferences.getInstance(context);
        byte[] json = MessageBuilder.messageToJson(message).getBytes("UTF-8");

        List<String> addresses = company.getWebAppAddressAndName();
        int first = preferences.getRotateServers() ? lastServerIndex % addresses.size() : 0;
        List<Exchange> exchanges = new ArrayList<>();
        for (int i = 0; i < addresses.size(); i++) {
            int index = (first + i) % addresses.size();
            exchanges.add(new Exchange(index, addresses.get(index) + MESSAGE_PATH, json, preferences));
        }
        long timeout = preferences.getHttpConnectTimeout() + preferences.getHttpWriteTimeout()
                + preferences.getHttpReadTimeout();
        boolean parallel = Preferences.SERVICE_EXECUTOR_PARALLEL.equals(preferences.getServiceExecutor());

        Exchange answered = null;
        Exception lastError = null;
        try {
            for (int i = 0; i < exchanges.size() && answered == null; i++) {
                List<Exchange> group = parallel ? exchanges : Collections.singletonList(exchanges.get(i));
                try {
                    answered = EXECUTOR.invokeAny(group, timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    lastError = e;
                    log(message, "sem resposta de " + (parallel ? addresses : group.get(0).url), e);
                }
                if (parallel) {
                    break;
                }
            }
        } finally {
            countTraffic(exchanges, context);
        }

        if (answered == null) {
            Throwable cause = lastError != null && lastError.getCause() != null ? lastError.getCause() : lastError;
            return RemoteServiceResponse.failure("Não foi possível contactar o servidor"
                    + (cause != null && cause.getMessage() != null ? ": " + cause.getMessage() : "."));
        }

        lastServerIndex = answered.index;
        RemoteServiceResponse response = RemoteServiceResponse.fromHttp(answered.statusCode, answered.body);
        if (response.getServerTime() <= 0 && answered.date > 0) {
            response.setServerTime(answered.date);
        }
        if (response.getServerTime() > 0) {
            preferences.setServerTime(response.getServerTime());
        }
        EventBus.getDefault().post(new NetworkTrafficEvent());
        log(message, (response.isSuccess() ? "enviada para " : "recusada por ") + answered.url
                + (response.isSuccess() ? "" : "; " + response.getErrorMessage()), null);
        return response;
    }

    private static void countTraffic(List<Exchange> exchanges, Context context) {
        long out = 0;
        long in = 0;
        for (Exchange exchange : exchanges) {
            exchange.disconnect();
            out += exchange.bytesOut;
            in += exchange.bytesIn;
        }
        try {
            NetworkTrafficService networkTrafficService = new NetworkTrafficService(context);
            if (out > 0) {
                networkTrafficService.incrementForToday(NetworkTrafficCount.TYPE_MIDDLEWARE_OUT, out);
            }
            if (in > 0) {
                networkTrafficService.incrementForToday(NetworkTrafficCount.TYPE_MIDDLEWARE_IN, in);
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao contar tráfego", e);
        }
    }

    /**
     * One POST to one address. A status other than 2xx ends it with an exception, so invokeAny
     * keeps waiting for another address.
     */
    private static class Exchange implements Callable<Exchange> {

        private final int index;
        private final String url;
        private final byte[] json;
        private final int connectTimeout;
        private final int readTimeout;
        private volatile HttpURLConnection connection;
        private volatile long bytesOut;
        private volatile long bytesIn;
        private int statusCode;
        private String body;
        private long date;

        Exchange(int index, String url, byte[] json, Preferences preferences) {
            this.index = index;
            this.url = url;
            this.json = json;
            this.connectTimeout = preferences.getHttpConnectTimeout();
            this.readTimeout = preferences.getHttpReadTimeout();
        }

        @Override
        public Exchange call() throws IOException {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setFixedLengthStreamingMode(json.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json);
            }
            bytesOut = json.length;

            statusCode = connection.getResponseCode();
            date = connection.getDate();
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
            bytesIn = bytes.size();
            body = bytes.toString("UTF-8");
            if (statusCode < 200 || statusCode >= 300) {
                throw new IOException("status HTTP " + statusCode + " de " + url);
            }
            return this;
        }

        void disconnect() {
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }
    }
}
