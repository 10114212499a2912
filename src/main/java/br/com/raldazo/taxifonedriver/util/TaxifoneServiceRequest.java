/*
 * Sends a request to the first reachable host from a stored host list and returns the response
 * body. requestUrl first makes sure a list exists, then walks the hosts starting at the saved
 * current one, trying each up to REQUEST_ATTEMPTS times. A host that succeeds becomes the new
 * current host. On a failure the list is refetched once per instance until resetState, and a
 * changed list restarts the walk. Subclasses supply the HTTP call, the network check, and the
 * fetching and storage of the list.
 */
package br.com.raldazo.taxifonedriver.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Prepara uma requisição HTTP utilizar os endereços de hosts conhecidos para o serviço Taxifone.
 *
 */
public abstract class TaxifoneServiceRequest {

    /**
     * Milliseconds slept after every failed attempt, the last one included, so a host that fails
     * all three attempts costs about three seconds on top of the calls.
     */
    private static final int TIME_BETWEEN_ATTEMPTS = 1000;

    private static final String TAG = TaxifoneServiceRequest.class.getSimpleName();

    public static final String SERVICE_HOSTS_CURRENT_PREFS_KEY = "taxifoneService.hosts.current";
    public static final String SERVICE_HOSTS_LIST_PREFS_KEY = "taxifoneService.hosts.list";
    private static final int REQUEST_ATTEMPTS = 3;

    private SimpleLogger simpleLogger;
    /**
     * Set once tryToRequestUrlUpToMaxAttempts has refetched the list; it blocks further refetches
     * there until resetState, while requestUrl's own refetches ignore it.
     */
    private boolean isConfigUpdated;

    public TaxifoneServiceRequest() {

        simpleLogger = new TaxifoneServiceRequest.SimpleLogger() {

            @Override
            public void info(String msg) {
                System.out.println(msg);
            }

            @Override
            public void error(String msg, Throwable t) {
                // The default error output prints only the throwable's class and message, not msg.
                System.err.println(t.getClass().getName() + ": " + t.getMessage());
            }
        };

    }

    public void resetState() {
        // Without this call, an instance checks the remote list on failure only once.
        isConfigUpdated = false;
    }

    public String requestUrl(String method, String body) {

        updateServiceAddressListIfNeeded();

        // Na primeira tentativa usa os hosts atuais.
        String url = requestUrlOnCurrentServiceHosts(method, body);
        if (url != null) {
            return url;
        }

        // After a full pass fails, the list is fetched again and saved. Change is judged by
        // re-reading the saved list, and only hosts missing from the old list count. Example: old
        // [a, b] and new [b] is no change, so this throws; new [a, c] retries.
        List<String> oldServiceHosts = getServiceAddressList();
        List<String> newServiceHosts = fetchServiceAddressList();

        saveServiceAddressList(newServiceHosts);

        boolean listHasChanged = !oldServiceHosts.containsAll(getServiceAddressList());

        // Se não há novos hosts, então falha.
        if (!listHasChanged) {
            throw new RuntimeException("não foi possível obter resposta do serviço; método: " + method);
        } else {
            // Se há novos hosts, tenta novamente.
            return requestUrlOnCurrentServiceHosts(method, body);
        }
    }

    /**
     * Returns the body, or null when every host failed. It recurses at most once until resetState
     * on AddressListHasChangedException, because isConfigUpdated is set before that exception is
     * thrown.
     */
    private String requestUrlOnCurrentServiceHosts(String method, String body) {
        try {

            String currentServiceHost = getCurrentServiceAddress();

            // Se corrente não existe ainda, usa o primeiro da lista.
            List<String> serviceHosts = getServiceAddressList();
            // With an empty list the current host stays as stored and the queue is empty, so this
            // returns null without making any call.
            if (!serviceHosts.contains(currentServiceHost)) {
                if (!serviceHosts.isEmpty()) {
                    currentServiceHost = serviceHosts.get(0);
                    saveCurrentServiceAddress(currentServiceHost);
                }
            }

            // Percorre a fila de hosts, começando pelo corrente
            List<String> serviceHostsQueue = queueServiceHosts(currentServiceHost);
            for (String serviceHost : serviceHostsQueue) {

                String url = tryToRequestUrlUpToMaxAttempts(serviceHost, method, body);
                if (url != null) {
                    saveCurrentServiceAddress(serviceHost);
                    return url;
                }

            }

            return null;
        } catch (AddressListHasChangedException e) {
            // Reexecuta se as configurações forem atualizadas.
            logInfo("configurações mudaram; tentando novamente com novas configurações");
            return requestUrlOnCurrentServiceHosts(method, body);
        }

    }

    protected String tryToRequestUrlUpToMaxAttempts(String serviceHost, String method, String body) {

        // Obtêm resposta do serviço remoto.
        for (int i = 0; i < REQUEST_ATTEMPTS; i++) {
            String url = serviceHost + "/" + method;

            try {
                HttpRequestResult httpRequestResult = makeWebCall(url, body);
                if (httpRequestResult.isSuccess()) {
                    return httpRequestResult.getBody();
                } else {
                    throw new RuntimeException("status HTTP: " + httpRequestResult.getStatusCode()
                            + "; resposta: " + httpRequestResult.getBody());
                }
            } catch (Exception e) {
                logError("erro ao realizar requisição - url: " + url + "; corpo: " + body, e);

                if (!thereIsNetworkConnection()) {
                    // With no network the original exception propagates at once, skipping retries
                    // and the list refresh. Rethrowing it needs no throws clause because the try
                    // block throws only unchecked exceptions.
                    throw e;
                }

                // The list is refetched only after the first failed attempt on a host.
                if (i == 0) {
                    if (!isConfigUpdated) {

                        List<String> newServiceHosts = fetchServiceAddressList();
                        isConfigUpdated = true;
                        if (addressListHasChanged(newServiceHosts)) {

                            saveServiceAddressList(newServiceHosts);

                            // Unwinds to requestUrlOnCurrentServiceHosts, which restarts from the
                            // current host with the newly saved list.
                            throw new AddressListHasChangedException();
                        } else {
                            logInfo("configurações não mudaram; continuando...");
                        }
                    }
                }
            }

            try {
                logInfo("tentativas de realizar requisição: " + (i + 1) + "; aguardando "
                        + TIME_BETWEEN_ATTEMPTS + " (ms) para nova tentativa");
                Thread.sleep(TIME_BETWEEN_ATTEMPTS);
            } catch (InterruptedException e) {
                logError("erro ao requisitar serviço: " + method, e);
                // An interrupt during the wait ends the request as a RuntimeException.
                throw new RuntimeException("erro ao requisitar serviço: " + method, e);
            }

        }

        return null;
    }

    private boolean addressListHasChanged(List<String> newServiceHosts) {
        // True only when the fetched list holds a host missing from the saved one; removals and
        // reordering do not count.
        return !getServiceAddressList().containsAll(newServiceHosts);
    }

    protected abstract HttpRequestResult makeWebCall(String url, String body);

    protected abstract boolean thereIsNetworkConnection();

    /**
     * Returns the host list rotated so the current host comes first, keeping cyclic order. For [a,
     * b, c, d] with current c, pos is 2 and tailLength is 2, giving [c, d, a, b]. The list is
     * returned as is when it has one host, lacks the current host or starts with it.
     */
    private List<String> queueServiceHosts(String currentServiceHost) {
        List<String> serviceAddressList = getServiceAddressList();

        if (serviceAddressList.size() == 1
                || !serviceAddressList.contains(currentServiceHost)) {
            return serviceAddressList;
        }

        String[] rotatedList = new String[serviceAddressList.size()];
        int pos = serviceAddressList.indexOf(currentServiceHost);

        if (pos == 0) {
            return serviceAddressList;
        }

        int tailLength = serviceAddressList.size() - pos;
        for (int i = 0; i < serviceAddressList.size(); i++) {
            if (i < pos) {
                rotatedList[i + tailLength] = serviceAddressList.get(i);
            } else {
                rotatedList[i - pos] = serviceAddressList.get(i);
            }
        }

        return Arrays.asList(rotatedList);
    }

    protected abstract List<String> fetchServiceAddressList();

    protected abstract List<String> getServiceAddressList();

    protected abstract String getCurrentServiceAddress();

    protected abstract void saveServiceAddressList(List<String> serviceHosts);

    protected abstract void saveCurrentServiceAddress(String serviceHost);

    class AddressListHasChangedException extends RuntimeException {
    }

    public interface SimpleLogger {
        void info(String msg);

        void error(String msg, Throwable t);
    }

    public void setSimpleLogger(TaxifoneServiceRequest.SimpleLogger simpleLogger) {
        this.simpleLogger = simpleLogger;
    }

    protected void logInfo(String msg) {
        if (simpleLogger != null) {
            simpleLogger.info(msg);
        }
    }

    protected void logError(String msg, Throwable t) {
        if (simpleLogger != null) {
            simpleLogger.error(msg, t);
        }
    }

    /**
     * Fetches the list only when there is no current host or the saved list is null or empty. An
     * empty fetch saves an empty list and an empty current host, so the check repeats on every
     * requestUrl until a fetch returns hosts.
     */
    private void updateServiceAddressListIfNeeded() {
        // Auto configuração caso não exista lista de hosts disponíveis.
        String currentServiceHost = getCurrentServiceAddress();
        List<String> serviceHosts = getServiceAddressList();
        if (currentServiceHost == null || serviceHosts == null || serviceHosts.isEmpty()) {

            List<String> newServiceHosts = fetchServiceAddressList();
            if (newServiceHosts != null && !newServiceHosts.isEmpty()) {

                saveServiceAddressList(newServiceHosts);

                String newCurrentServiceHost = newServiceHosts.get(0);
                saveCurrentServiceAddress(newCurrentServiceHost);

            } else {

                newServiceHosts = new ArrayList<>();
                saveServiceAddressList(newServiceHosts);

                currentServiceHost = "";
                saveCurrentServiceAddress(currentServiceHost);
            }

        }
    }

}
