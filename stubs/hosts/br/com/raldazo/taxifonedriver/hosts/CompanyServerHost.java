package br.com.raldazo.taxifonedriver.hosts;

import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.TaxifoneServiceRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the company server, on 127.0.0.1 (JDK HttpServer, ephemeral port). It serves:
 * <ul>
 * <li>POST /{webAppName}/message: the app's JSON messages. Answers {"success":true,"serverTime":ms},
 * or success false for a wrong company or licence key, then computes the downstream answer of each
 * message from what it was sent and queues it for the sending device (mobileId) after the HTTP
 * reply. Until a device's login succeeds only login answers and test echoes are released to it.</li>
 * <li>GET /config/company_{id}.properties: the company's properties file.</li>
 * <li>POST /service/{method}: the Taxifone XML service (form parameters in, XML out).</li>
 * <li>POST /portal/file/upload, over HTTPS on its own port (uploadAddress(), with LocalTls): multipart
 * uploads (token, fileName, file), as the upload host takes them.</li>
 * </ul>
 * Downstream messages wait per device as FCM data maps ("message" and "gzip") until PushDeliveryHost
 * takes them. Tests seed drivers, PAs, queues and options through the public fields and methods,
 * push server-initiated messages and read what was received.
 */
public class CompanyServerHost {

    public final String companyId;
    public final String licenseKey;
    public final String webAppName = "taxifone";

    /** Delay between the HTTP reply to a message and the queueing of its answer. */
    public long replyDelayMillis = 300;
    /** Payloads longer than this go gzip+Base64, as the app's receive path expects. */
    public int gzipThreshold = 2048;

    /** ConfigMessage body sent in answer to ConfigRequestMessage. */
    public final JsonObject config = new JsonObject();
    /** Extra lines of the company properties file. */
    public final Map<String, String> properties = new LinkedHashMap<>();
    /** Options offered by PaymentOptionsMessage answers. */
    public final List<String> paymentOptions = new ArrayList<>();
    /** Options asked for in the first round of GenerateJobMessage (lists of GenerateJobResponseMessage); empty = none. */
    public final JsonObject generateJobOptions = new JsonObject();
    /** Car queues: name -> plates. */
    public final Map<String, List<String>> carQueues = new LinkedHashMap<>();
    public String placeSearchKey = "";
    public String mapKey = "";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JsonObject> drivers = new HashMap<>();
    private final Map<String, JsonObject> pas = new LinkedHashMap<>();
    private final Map<String, JsonObject> jobs = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    /** The cars in each PA, in the order they arrived in it. */
    private final Map<String, Set<Device>> arrivals = new HashMap<>();
    private final Map<Long, String> transactions = new HashMap<>();
    private final List<JsonObject> received = new ArrayList<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Message, transaction and qru numbers, unique in the process (the app drops repeated message ids). */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final HttpServer server;
    private final HttpsServer uploadServer;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "CompanyServerHost");
        thread.setDaemon(true);
        return thread;
    });

    private static class Device {
        String mobileId;
        String remoteId;
        String username;
        boolean loggedIn;
        String status = "LIVRE";
        String qru;
        String latitude;
        String longitude;
        int lastKm;
        final List<String> seen = new ArrayList<>();
        final List<Map<String, String>> queue = new ArrayList<>();
        final List<Map<String, String>> held = new ArrayList<>();
        final Map<String, Map<String, String>> sent = new HashMap<>();
    }

    private CompanyServerHost(String companyId, String licenseKey) throws Exception {
        this.companyId = companyId;
        this.licenseKey = licenseKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/" + webAppName + "/message", this::handleMessage);
        server.createContext("/config/", this::handleProperties);
        server.createContext("/service/", this::handleService);
        uploadServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        uploadServer.setHttpsConfigurator(new HttpsConfigurator(LocalTls.context()));
        uploadServer.createContext("/portal/file/upload", this::handleUpload);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "CompanyServerHost-http");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts the server of the company with this id and licence key on an ephemeral port. */
    public static CompanyServerHost start(String companyId, String licenseKey) throws Exception {
        CompanyServerHost host = new CompanyServerHost(companyId, licenseKey);
        host.server.start();
        host.uploadServer.start();
        return host;
    }

    public void stop() {
        server.stop(0);
        uploadServer.stop(0);
    }

    /** "127.0.0.1:port" of the upload endpoint, the value for HttpImageUploadAsyncTask.UPLOAD_HOST. */
    public String uploadAddress() {
        return "127.0.0.1:" + uploadServer.getAddress().getPort();
    }

    /** "127.0.0.1:port" */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" */
    public String url() {
        return "http://" + address();
    }

    /** The company as the app stores it, pointing at this server. */
    public Company company(String remoteId) {
        Company company = new Company();
        company.setCompanyId(companyId);
        company.setCompanyName("Empresa " + companyId);
        company.setMiddlewareUrlList(new ArrayList<>(Arrays.asList(url())));
        company.setLicenseKey(licenseKey);
        company.setWebAppName(webAppName);
        company.setRemoteId(remoteId);
        return company;
    }

    /**
     * Points the app's settings at this server: the stored company, the host of the company
     * properties file and the Taxifone service hosts.
     */
    public void pointAppAt(android.content.Context context, String remoteId) {
        Preferences preferences = Preferences.getInstance(context);
        preferences.setCompany(company(remoteId));
        preferences.putString(AuthenticationService.PREF_COMPANY_PROPERTIES_HOST, address());
        preferences.putString(TaxifoneServiceRequest.SERVICE_HOSTS_LIST_PREFS_KEY, url() + "/service");
        preferences.putString(TaxifoneServiceRequest.SERVICE_HOSTS_CURRENT_PREFS_KEY, url() + "/service");
    }

    public synchronized void addDriver(String username, String password, String name) {
        passwords.put(username, password);
        JsonObject driver = new JsonObject();
        driver.addProperty("name", name);
        drivers.put(username, driver);
    }

    /** A PA: a circle of radius metres around lat,lng, colour "#RRGGBB". */
    public synchronized void addPa(String name, double lat, double lng, double radius, String color) {
        JsonObject pa = new JsonObject();
        pa.addProperty("lat", lat);
        pa.addProperty("lng", lng);
        pa.addProperty("radius", radius);
        pa.addProperty("color", color);
        pas.put(name, pa);
        devices.values().stream().filter(device -> device.latitude != null).forEach(this::arrive);
    }

    // ---------------------------------------------------------------- what was received

    public synchronized List<JsonObject> received(String messageType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : received) {
            if (messageType.equals(header(message, "messageType"))) {
                list.add(message);
            }
        }
        return list;
    }

    /** Waits for the first message of the type received from now on or before; null on timeout. */
    public synchronized JsonObject awaitReceived(String messageType, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (received(messageType).isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        List<JsonObject> list = received(messageType);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    public synchronized byte[] upload(String fileName) {
        return uploads.get(fileName);
    }

    // ---------------------------------------------------------------- downstream

    /** Takes every data map queued for the device. */
    public synchronized List<Map<String, String>> takeDownstream(String mobileId) {
        Device device = device(mobileId);
        List<Map<String, String>> list = new ArrayList<>(device.queue);
        device.queue.clear();
        return list;
    }

    /** Waits until something is queued for the device; false on timeout. */
    public synchronized boolean awaitDownstream(String mobileId, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (device(mobileId).queue.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return !device(mobileId).queue.isEmpty();
    }

    /** Queues a server-initiated message for the device and returns its messageId. */
    public synchronized String push(String mobileId, String messageType, JsonObject body) {
        return queue(device(mobileId), messageType, body, "");
    }

    /** A job for the device (NORMAL, OFERTA, DIRETO or SILENCIOSO) with one passenger. */
    public synchronized String offerJob(String mobileId, String type, String qru, String passengerName,
                                        String addressOrigin, String addressDestination) {
        JsonObject passenger = new JsonObject();
        passenger.addProperty("id", "1");
        passenger.addProperty("name", passengerName);
        passenger.addProperty("addressOrigin", addressOrigin);
        passenger.addProperty("addressDestination", addressDestination);
        JsonObject job = new JsonObject();
        job.addProperty("qru", qru);
        job.addProperty("title", "Corrida " + qru);
        job.add("passengers", new JsonArray());
        job.getAsJsonArray("passengers").add(passenger);
        jobs.put(qru, job);
        return queue(device(mobileId), "JobMessage", withType(job, type), "");
    }

    /** A job the caller wrote whole (qru, passengers, payment type, flags), offered as offerJob's. */
    public synchronized String offerJob(String mobileId, String type, JsonObject job) {
        jobs.put(job.get("qru").getAsString(), job);
        return queue(device(mobileId), "JobMessage", withType(job, type), "");
    }

    /** The base cancels the driver's job; the driver is then free, and is sent that status. */
    public synchronized String cancelJob(String mobileId, String qru) {
        Device device = device(mobileId);
        JsonObject body = new JsonObject();
        body.addProperty("qru", qru);
        body.addProperty("status", "Cancelada");
        String messageId = queue(device, "JobUpdateMessage", body, "");
        device.status = "LIVRE";
        device.qru = null;
        JsonObject status = new JsonObject();
        status.addProperty("status", device.status);
        queue(device, "StatusMessage", status, "");
        return messageId;
    }

    /** type: TOAST, AREA_CHANGE, DIALOG, QUIZ, ALARM, INPUT or INBOX. */
    public synchronized String sendText(String mobileId, String type, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("text", text);
        body.addProperty("soundType", "NONE");
        return queue(device(mobileId), "TextMessage", body, "");
    }

    public synchronized String logoff(String mobileId) {
        return queue(device(mobileId), "LogoffMessage", null, "");
    }

    /**
     * The base sends a new driver the login details: a data-and-notification push that carries
     * messageType LoginDetailsMessage and the company and remote id to configure.
     */
    public synchronized void sendLoginDetails(String mobileId, String remoteId) {
        Map<String, String> data = new HashMap<>();
        data.put("messageType", "LoginDetailsMessage");
        data.put("companyId", companyId);
        data.put("remoteId", remoteId);
        data.put("gcm.n.e", "1");
        data.put("gcm.n.title", "Dados de acesso");
        data.put("gcm.n.body", "Toque para configurar o aplicativo.");
        device(mobileId).queue.add(data);
        notifyAll();
    }

    /** Queues an earlier message to the device again, unchanged, as a resend after a lost delivery. */
    public synchronized void resend(String mobileId, String messageId) {
        device(mobileId).queue.add(device(mobileId).sent.get(messageId));
        notifyAll();
    }

    private Device device(String mobileId) {
        String key = mobileId == null ? "" : mobileId;
        Device device = devices.get(key);
        if (device == null) {
            device = new Device();
            device.mobileId = key;
            devices.put(key, device);
        }
        return device;
    }

    private String queue(Device device, String messageType, JsonObject body, String originId) {
        String messageId = Long.toString(NEXT_ID.getAndIncrement());
        JsonObject header = new JsonObject();
        header.addProperty("source", "SERVER");
        header.addProperty("date", System.currentTimeMillis());
        header.addProperty("company", companyId);
        header.addProperty("remoteId", device.remoteId);
        header.addProperty("messageId", messageId);
        header.addProperty("mobileId", device.mobileId);
        header.addProperty("messageOriginId", originId);
        header.addProperty("messageType", messageType);
        JsonObject message = new JsonObject();
        message.add("header", header);
        if (body != null) {
            message.add("body", body);
        }
        String json = message.toString();
        Map<String, String> data = new HashMap<>();
        if (json.length() > gzipThreshold) {
            data.put("message", gzipBase64(json));
            data.put("gzip", "true");
        } else {
            data.put("message", json);
            data.put("gzip", "false");
        }
        device.sent.put(messageId, data);
        boolean released = device.loggedIn || "LoginResponseMessage".equals(messageType) || "DownstreamTestMessage".equals(messageType);
        (released ? device.queue : device.held).add(data);
        notifyAll();
        return messageId;
    }

    private static String gzipBase64(String json) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- message endpoint

    private void handleMessage(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject message = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                received.add(message);
                notifyAll();
            }
            if (!companyId.equals(header(message, "company")) || !licenseKey.equals(header(message, "taxifoneLicenseKey"))) {
                reply.addProperty("success", false);
                reply.addProperty("error", "Empresa ou licença inválida.");
            } else {
                reply.addProperty("success", true);
                reply.addProperty("serverTime", System.currentTimeMillis());
                scheduler.schedule(() -> answer(message), replyDelayMillis, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            reply.addProperty("success", false);
            reply.addProperty("error", "Mensagem inválida: " + e.getMessage());
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    /** Computes the downstream answer of one upstream message (protocol map, section 3.5). */
    private synchronized void answer(JsonObject message) {
        Device device = device(header(message, "mobileId"));
        String messageId = header(message, "messageId");
        if (device.seen.contains(messageId)) {
            return;
        }
        device.seen.add(messageId);
        device.remoteId = header(message, "remoteId");
        if (header(message, "locationLatitude") != null && !header(message, "locationLatitude").isEmpty()) {
            device.latitude = header(message, "locationLatitude");
            device.longitude = header(message, "locationLongitude");
            arrive(device);
        }
        JsonObject in = message.has("body") && message.get("body").isJsonObject() ? message.getAsJsonObject("body") : new JsonObject();
        JsonObject out = new JsonObject();
        switch (header(message, "messageType")) {
            case "LoginMessage": {
                String username = string(in, "username");
                boolean ok = username != null && passwords.containsKey(username) && passwords.get(username).equals(string(in, "password"));
                out.addProperty("response", ok ? "SUCCESS" : "FAIL");
                if (ok) {
                    out.addProperty("responseStatus", device.status);
                    out.addProperty("qru", device.qru);
                    out.addProperty("mapKey", mapKey);
                } else {
                    out.addProperty("responseError", "Usuário ou senha inválidos.");
                }
                queue(device, "LoginResponseMessage", out, messageId);
                if (ok) {
                    device.username = username;
                    device.loggedIn = true;
                    device.queue.addAll(device.held);
                    device.held.clear();
                }
                return;
            }
            case "LogoutMessage":
                device.loggedIn = false;
                return;
            case "ConfigRequestMessage":
                queue(device, "ConfigMessage", config.deepCopy(), messageId);
                return;
            case "StatusMessage":
                device.status = string(in, "status");
                device.qru = string(in, "qru");
                out.addProperty("status", device.status);
                out.addProperty("qru", device.qru);
                out.addProperty("description", string(in, "description"));
                if (device.status != null && device.status.startsWith("NO PA")) {
                    int position = 0;
                    for (Device other : devices.values()) {
                        if (other.status != null && other.status.startsWith("NO PA")) {
                            position++;
                        }
                    }
                    out.addProperty("position", Integer.toString(position));
                }
                queue(device, "StatusMessage", out, messageId);
                return;
            case "RequestJobMessage":
                if (device.qru != null && jobs.containsKey(device.qru)) {
                    queue(device, "JobMessage", withType(jobs.get(device.qru), "DIRETO"), messageId);
                }
                return;
            case "SelectPendencyMessage":
                takePendency(string(in, "qru"));
                if (jobs.containsKey(string(in, "qru"))) {
                    queue(device, "JobMessage", withType(jobs.get(string(in, "qru")), "NORMAL"), messageId);
                }
                return;
            case "JobUpdateMessage":
                if ("Finalizada".equals(string(in, "status"))) {
                    boolean known = jobs.containsKey(string(in, "qru"));
                    out.addProperty("qru", string(in, "qru"));
                    out.addProperty("status", "Finalizada");
                    out.addProperty("success", known);
                    if (known) {
                        out.add("price", in.get("price"));
                        out.add("totalPrice", in.get("totalPrice"));
                        jobs.get(string(in, "qru")).addProperty("finished", true);
                    } else {
                        out.addProperty("message", "Corrida não encontrada: " + string(in, "qru"));
                    }
                    queue(device, "JobUpdateMessage", out, messageId);
                }
                return;
            case "NetworkTrafficMessage":
                out.addProperty("date", string(in, "date"));
                queue(device, "NetworkTrafficMessage", out, messageId);
                return;
            case "RequestPaListMessage":
                queue(device, "PaListMessage", paList(device), messageId);
                return;
            case "CarQueueRemoveMessage":
                List<String> cars = carQueues.get(string(in, "queue"));
                if (cars != null) {
                    cars.remove(string(in, "car"));
                }
                queue(device, "CarQueueMessage", carQueues(), messageId);
                return;
            case "CarQueueRequestMessage":
                queue(device, "CarQueueMessage", carQueues(), messageId);
                return;
            case "RequestReportMessage": {
                StringBuilder html = new StringBuilder("<h3>" + string(in, "report") + "</h3><ul>");
                for (Map.Entry<String, JsonObject> job : jobs.entrySet()) {
                    if (job.getValue().has("finished")) {
                        html.append("<li>").append(job.getKey()).append("</li>");
                    }
                }
                out.addProperty("response", "SUCCESS");
                out.addProperty("content", html.append("</ul>").toString());
                queue(device, "ReportMessage", out, messageId);
                return;
            }
            case "PaymentOptionsMessage": {
                long transactionId = NEXT_ID.getAndIncrement();
                transactions.put(transactionId, string(in, "type"));
                out.addProperty("response", "SUCCESS");
                out.addProperty("transactionId", transactionId);
                out.addProperty("type", string(in, "type"));
                out.add("currentKm", in.get("currentKm"));
                out.addProperty("askKm", !in.has("currentKm"));
                // The driver's last km, as the base remembers the one it was sent
                out.addProperty("lastKm", device.lastKm);
                if (in.has("currentKm")) {
                    device.lastKm = in.get("currentKm").getAsInt();
                }
                JsonArray options = new JsonArray();
                paymentOptions.forEach(options::add);
                out.add("options", options);
                out.addProperty("html", "<p>Pagamento em " + string(in, "type") + "</p>");
                queue(device, "PaymentOptionsMessage", out, messageId);
                return;
            }
            case "PaymentMessage": {
                boolean ok = in.has("transactionId") && transactions.containsKey(in.get("transactionId").getAsLong())
                        && paymentOptions.contains(string(in, "option"));
                out.addProperty("response", "SUCCESS");
                out.add("transactionId", in.get("transactionId"));
                out.addProperty("success", ok);
                out.addProperty("message", ok ? "Pagamento aprovado." : "Transação ou opção de pagamento inválida.");
                if (ok) {
                    transactions.remove(in.get("transactionId").getAsLong());
                }
                queue(device, "PaymentMessage", out, messageId);
                return;
            }
            case "GenerateJobMessage":
                out.addProperty("response", "SUCCESS");
                if (string(in, "companyCode") == null || string(in, "reOrName") == null
                        || string(in, "companyCode").isEmpty() || string(in, "reOrName").isEmpty()) {
                    out.addProperty("status", "F");
                    out.addProperty("message", "Informe a empresa e o passageiro.");
                } else if (generateJobOptions.size() > 0 && !in.has("costCenter") && !in.has("departmentId") && !in.has("extra1")) {
                    out.addProperty("status", "O");
                    generateJobOptions.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
                } else {
                    String qru = Long.toString(NEXT_ID.getAndIncrement());
                    out.addProperty("status", "S");
                    out.addProperty("message", "Corrida gerada: " + qru);
                    queue(device, "GenerateJobResponseMessage", out, messageId);
                    offerJob(device.mobileId, "DIRETO", qru, string(in, "reOrName"), "", "");
                    return;
                }
                queue(device, "GenerateJobResponseMessage", out, messageId);
                return;
            case "DownstreamTestMessage":
                queue(device, "DownstreamTestMessage", null, messageId);
                return;
            default:
                // RegistryMobile, Acknowledge, Location, LocationBuffer, TaximeterLog, Profile,
                // MessageToBase, TextResponse, ApiError and the other job updates need no answer.
        }
    }

    /** A car that comes into a PA goes to the end of its line; one that leaves it, out of it. */
    private void arrive(Device device) {
        pas.forEach((name, pa) -> {
            Set<Device> line = arrivals.computeIfAbsent(name, key -> new LinkedHashSet<>());
            if (distance(device, pa.get("lat").getAsDouble(), pa.get("lng").getAsDouble()) <= pa.get("radius").getAsDouble()) {
                line.add(device);
            } else {
                line.remove(device);
            }
        });
    }

    private JsonObject paList(Device requester) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : pas.entrySet()) {
            JsonObject pa = entry.getValue();
            double lat = pa.get("lat").getAsDouble();
            double lng = pa.get("lng").getAsDouble();
            List<String> cars = new ArrayList<>();
            for (Device device : arrivals.getOrDefault(entry.getKey(), new LinkedHashSet<>())) {
                cars.add(device.remoteId);
            }
            JsonObject item = new JsonObject();
            item.addProperty("n", entry.getKey());
            item.addProperty("c", String.join(", ", cars));
            // The app sorts by distance unchecked: 0 while the requester's position is unknown.
            item.addProperty("d", requester.latitude == null ? 0 : Math.round(distance(requester, lat, lng)));
            item.addProperty("l", lat + "," + lng);
            item.add("sc", schedules.getOrDefault(entry.getKey(), new JsonArray()).deepCopy());
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("paList", list);
        body.addProperty("carColName", "Carros");
        body.addProperty("paColName", "PA");
        return body;
    }

    private JsonObject carQueues() {
        JsonArray queues = new JsonArray();
        carQueues.forEach((name, cars) -> {
            JsonObject queue = new JsonObject();
            queue.addProperty("name", name);
            JsonArray plates = new JsonArray();
            cars.forEach(plates::add);
            queue.add("cars", plates);
            queues.add(queue);
        });
        JsonObject body = new JsonObject();
        body.add("queues", queues);
        return body;
    }

    private static double distance(Device device, double lat, double lng) {
        double dLat = Math.toRadians(lat - Double.parseDouble(device.latitude));
        double dLng = Math.toRadians(lng - Double.parseDouble(device.longitude));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(Double.parseDouble(device.latitude))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject withType(JsonObject job, String type) {
        JsonObject copy = job.deepCopy();
        copy.remove("finished");
        copy.addProperty("type", type);
        return copy;
    }

    private static String header(JsonObject message, String field) {
        return string(message.getAsJsonObject("header"), field);
    }

    private static String string(JsonObject object, String field) {
        JsonElement element = object == null ? null : object.get(field);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    // ---------------------------------------------------------------- properties file

    private void handleProperties(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/config/company_" + companyId + ".properties") || exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, path.startsWith("/config/company_" + companyId) ? 401 : 404, "text/plain", "");
            return;
        }
        StringBuilder content = new StringBuilder()
                .append("companyName=Empresa ").append(companyId).append('\n')
                .append("middlewareUrlList=").append(url()).append('\n')
                .append("licenseKey=").append(licenseKey).append('\n')
                .append("webAppName=").append(webAppName).append('\n')
                .append(TaxifoneServiceRequest.SERVICE_HOSTS_LIST_PREFS_KEY).append('=').append(url()).append("/service\n");
        synchronized (this) {
            properties.forEach((key, value) -> content.append(key).append('=').append(value).append('\n'));
        }
        send(exchange, 200, "text/plain; charset=UTF-8", content.toString());
    }

    // ---------------------------------------------------------------- XML service

    private void handleService(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> xml = new LinkedHashMap<>();
        String error = null;
        synchronized (this) {
            switch (exchange.getRequestURI().getPath().substring("/service/".length())) {
                case "placeSearchKey":
                    if (companyId.equals(params.get("companyId"))) {
                        xml.put("key", placeSearchKey);
                    } else {
                        error = "Empresa desconhecida.";
                    }
                    break;
                case "driverRegistration":
                    for (String field : Arrays.asList("companyId", "name", "cpf", "email", "mobile")) {
                        if (params.get(field) == null || params.get(field).isEmpty()) {
                            error = "Campo obrigatório: " + field;
                        }
                    }
                    if (error == null) {
                        registrations.add(params);
                        xml.put("msg", "Cadastro recebido, " + params.get("name") + ". A empresa entrará em contato.");
                    }
                    break;
                case "prefixPosition":
                case "driver": {
                    Device car = null;
                    for (Device device : devices.values()) {
                        if (params.get("prefix") != null && params.get("prefix").equals(device.remoteId)) {
                            car = device;
                        }
                    }
                    if (car == null) {
                        error = "Prefixo não encontrado: " + params.get("prefix");
                    } else {
                        xml.put("prefix", car.remoteId);
                        xml.put("car_status", car.status);
                        xml.put("features", "");
                        xml.put("position", car.latitude == null ? "" : car.latitude + "," + car.longitude);
                        JsonObject driver = drivers.get(car.username);
                        xml.put("name", driver == null ? "" : string(driver, "name"));
                        xml.put("photo", photos.getOrDefault(car.username, ""));
                        xml.put("prefs", "");
                    }
                    break;
                }
                case "paAreas": {
                    StringBuilder areas = new StringBuilder();
                    for (Map.Entry<String, JsonObject> pa : pas.entrySet()) {
                        // A square around the circle, as the entrance area.
                        double lat = pa.getValue().get("lat").getAsDouble();
                        double lng = pa.getValue().get("lng").getAsDouble();
                        double d = pa.getValue().get("radius").getAsDouble() / 111320;
                        areas.append(areas.length() > 0 ? "|" : "").append(pa.getKey()).append(";E;")
                                .append(lat - d).append(',').append(lng - d).append(':')
                                .append(lat - d).append(',').append(lng + d).append(':')
                                .append(lat + d).append(',').append(lng + d).append(':')
                                .append(lat + d).append(',').append(lng - d);
                    }
                    xml.put("areas", areas.toString());
                    break;
                }
                case "pa": {
                    JsonObject pa = pas.get(params.get("name"));
                    if (pa == null) {
                        error = "PA não encontrado: " + params.get("name");
                    } else {
                        xml.put("radius", pa.get("radius").getAsDouble());
                        xml.put("center", pa.get("lat").getAsDouble() + "," + pa.get("lng").getAsDouble());
                        xml.put("color", string(pa, "color"));
                    }
                    break;
                }
                default:
                    send(exchange, 404, "text/plain", "");
                    return;
            }
        }
        StringBuilder out = new StringBuilder("<response><status>").append(error == null ? "OK" : "ERROR").append("</status>");
        if (error != null) {
            out.append("<error>").append(escape(error)).append("</error>");
        }
        xml.forEach((name, value) -> out.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>'));
        send(exchange, 200, "text/xml; charset=UTF-8", out.append("</response>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- uploads

    private void handleUpload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        if (contentType != null && contentType.contains("boundary=")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                int nameStart = part.indexOf("name=\"");
                if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
                    continue;
                }
                String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
                String content = part.substring(headersEnd + 4, part.length() - 2);
                if (part.substring(0, headersEnd).contains("filename=\"")) {
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        if (file == null || fields.get("fileName") == null || fields.get("token") == null) {
            send(exchange, 400, "text/plain; charset=UTF-8", "Campos token, fileName e file são obrigatórios.");
            return;
        }
        synchronized (this) {
            uploads.put(fields.get("fileName"), file);
        }
        send(exchange, 200, "text/plain; charset=UTF-8", "OK");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- pending jobs, PA schedules, driver photos

    /** Jobs waiting for a driver to take them: qru -> description, in the order added. */
    private final Map<String, String> pendencies = new LinkedHashMap<>();
    /** Jobs scheduled at each PA: [{dt: "yyyy-MM-dd HH:mm", obs}]. */
    private final Map<String, JsonArray> schedules = new HashMap<>();
    /** Base64 photo of each driver (username), sent with the driver's details. */
    private final Map<String, String> photos = new HashMap<>();

    /** A job waiting for a driver at the address; every logged-in device gets the new list. */
    public synchronized void addPendency(String qru, String address) {
        JsonObject passenger = new JsonObject();
        passenger.addProperty("id", "1");
        passenger.addProperty("addressOrigin", address);
        JsonObject job = new JsonObject();
        job.addProperty("qru", qru);
        job.add("passengers", new JsonArray());
        job.getAsJsonArray("passengers").add(passenger);
        jobs.put(qru, job);
        pendencies.put(qru, address);
        pushPendencies();
    }

    /** A job scheduled at the PA for that time, listed with the PA. */
    public synchronized void addSchedule(String pa, Date time, String obs) {
        JsonObject schedule = new JsonObject();
        schedule.addProperty("dt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
        schedule.addProperty("obs", obs);
        schedules.computeIfAbsent(pa, name -> new JsonArray()).add(schedule);
    }

    public synchronized void setDriverPhoto(String username, byte[] photo) {
        photos.put(username, Base64.getEncoder().encodeToString(photo));
    }

    /** A pending job taken by one driver leaves everyone's list. */
    private void takePendency(String qru) {
        if (pendencies.remove(qru) != null) {
            pushPendencies();
        }
    }

    private void pushPendencies() {
        JsonArray jobList = new JsonArray();
        pendencies.forEach((qru, description) -> {
            JsonObject pendency = new JsonObject();
            pendency.addProperty("qru", qru);
            pendency.addProperty("description", description);
            jobList.add(pendency);
        });
        JsonObject body = new JsonObject();
        body.add("jobList", jobList);
        for (Device device : devices.values()) {
            if (device.loggedIn) {
                queue(device, "PendenciesMessage", body.deepCopy(), "");
            }
        }
    }
}
