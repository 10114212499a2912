package br.com.raldazo.taxifonedriver.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the card-present payment gateway the terminal SDK talks to, on 127.0.0.1 (the SDK
 * reaches it through ZoopAPI.setZoopPaymentsReplacementURL(url())). One marketplace with its
 * publishable key (HTTP Basic user; other keys are refused) and its sellers; a seller not active
 * gets 402. It serves the seller's settings (the gateway's zone master key, ZMK, among them),
 * registers terminals by serial number and binds them to a seller, initialises a terminal with its
 * applications and the PIN/PAN working key (ETag, 304), and charges: it decrypts the card number,
 * checks it against the card accounts a test opens (Luhn, expiry, balance, EMV amount, a swiped
 * card's CVC) and approves or declines with an issuer response code. Charges are idempotent by
 * X-Zoop-TUID; a confirmation PUT {"confirm":false} and a void with the same card reverse one;
 * signatures attach to receipts.
 */
public class PaymentGatewayHost {

    private static final String GPE_CODE = "01";
    private static final Pattern SETTINGS = Pattern.compile("/v1/marketplaces/([^/]+)/sellers/([^/]+)/settings");
    private static final Pattern TERMINAL = Pattern.compile("/v1/terminals/([^/]+)");
    private static final Pattern INITIALIZATION = Pattern.compile("/v1/terminals/([^/]+)/initialization");
    private static final Pattern CHARGES = Pattern.compile("/v1/marketplaces/([^/]+)/card-present/transactions");
    private static final Pattern VOID = Pattern.compile("/v1/marketplaces/([^/]+)/card-present/transactions/([^/]+)/void");
    private static final Pattern CONFIRMATION = Pattern.compile("/v1/marketplaces/([^/]+)/transactions/([^/]+)/confirmation");
    private static final Pattern SIGNATURE = Pattern.compile("/v1/marketplaces/([^/]+)/receipts/([^/]+)/signature");

    private final HttpServer server;
    private final String marketplaceId;
    private final String publishableKey;
    private final byte[] zoneMasterKey = new byte[16];
    private final byte[] pinKey = new byte[16];
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Boolean> sellers = new ConcurrentHashMap<>();
    private final Map<String, Object[]> settings = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> terminals = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
    private final Map<String, String> transactionsByTuid = new ConcurrentHashMap<>();
    private final Map<String, String> pans = new ConcurrentHashMap<>();
    private final Map<String, String> signatures = new ConcurrentHashMap<>();

    private PaymentGatewayHost(String marketplaceId, String publishableKey) throws Exception {
        this.marketplaceId = marketplaceId;
        this.publishableKey = publishableKey;
        random.nextBytes(zoneMasterKey);
        random.nextBytes(pinKey);
        setting("ZMK", CardTerminalHost.hex(zoneMasterKey));
        setting("GPECK", GPE_CODE);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static PaymentGatewayHost start(String marketplaceId, String publishableKey) throws Exception {
        PaymentGatewayHost host = new PaymentGatewayHost(marketplaceId, publishableKey);
        host.server.start();
        return host;
    }

    /** Base for ZoopAPI.setZoopPaymentsReplacementURL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addSeller(String sellerId, boolean active) {
        sellers.put(sellerId, active);
    }

    /** A setting every seller gets, dated now. */
    public void setting(String key, String value) {
        settings.put(key, new Object[] {value, new Date()});
    }

    /** Opens a card account with the card's CVC and its balance in cents. */
    public void openAccount(String pan, String holder, String cvc, long balanceCents) {
        accounts.put(pan, new JSONObject(Map.of("holder", holder, "cvc", cvc, "balance", balanceCents)));
    }

    public long balance(String pan) {
        return accounts.get(pan).optLong("balance");
    }

    public JSONObject transaction(String id) {
        return transactions.get(id);
    }

    public String signature(String receiptId) {
        return signatures.get(receiptId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = read(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = null == auth ? null : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", -1)[0];
            if (!publishableKey.equals(user)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"gateway\"");
                send(exchange, 401, error(401, "authentication_error", "invalid_key", null));
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Matcher m;
            if ("GET".equals(method) && (m = SETTINGS.matcher(path)).matches()) {
                settings(exchange, m.group(1), m.group(2), Long.parseLong(query.getOrDefault("updated_since", "0")));
            } else if ("POST".equals(method) && "/v1/terminals".equals(path)) {
                createTerminal(exchange, json);
            } else if ("GET".equals(method) && "/v1/terminals/search".equals(path)) {
                JSONObject terminal = terminalBySerial(query.get("serial_number"));
                send(exchange, null == terminal ? 404 : 200, null == terminal ? error(404, "invalid_request_error", "not_found", null) : terminal);
            } else if ("PUT".equals(method) && (m = TERMINAL.matcher(path)).matches()) {
                reassignTerminal(exchange, m.group(1), json.optString("customer"));
            } else if ("GET".equals(method) && (m = INITIALIZATION.matcher(path)).matches()) {
                initialize(exchange, m.group(1), query.get("customer"));
            } else if ("POST".equals(method) && (m = CHARGES.matcher(path)).matches() && marketplaceId.equals(m.group(1))) {
                charge(exchange, json, exchange.getRequestHeaders().getFirst("X-Zoop-TUID"));
            } else if ("POST".equals(method) && (m = VOID.matcher(path)).matches() && marketplaceId.equals(m.group(1))) {
                voidTransaction(exchange, m.group(2), json.getJSONObject("payment_method"));
            } else if ("PUT".equals(method) && (m = CONFIRMATION.matcher(path)).matches() && marketplaceId.equals(m.group(1))) {
                confirm(exchange, m.group(2), json.optBoolean("confirm", true));
            } else if ("PUT".equals(method) && (m = SIGNATURE.matcher(path)).matches() && marketplaceId.equals(m.group(1))
                    && signatures.containsKey(m.group(2))) {
                signatures.put(m.group(2), json.getString("signature"));
                send(exchange, 200, new JSONObject(Map.of("id", m.group(2), "signature", "attached")));
            } else {
                send(exchange, 404, error(404, "invalid_request_error", "not_found", null));
            }
        } catch (Exception e) {
            send(exchange, 500, error(500, "api_error", "server_error", null));
        } finally {
            exchange.close();
        }
    }

    /** Settings changed after updated_since (seconds). */
    private void settings(HttpExchange exchange, String marketplace, String seller, long updatedSince) throws Exception {
        if (!marketplaceId.equals(marketplace) || !sellers.containsKey(seller)) {
            send(exchange, 404, error(404, "invalid_request_error", "not_found", null));
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Object[]> setting : settings.entrySet()) {
            Date updated = (Date) setting.getValue()[1];
            if (updated.getTime() / 1000 > updatedSince) {
                items.put(new JSONObject().put("key", setting.getKey()).put("value", setting.getValue()[0]).put("updated_at", format.format(updated)));
            }
        }
        send(exchange, 200, new JSONObject().put("items", items));
    }

    private void createTerminal(HttpExchange exchange, JSONObject request) throws Exception {
        if (!sellers.containsKey(request.optString("customer"))) {
            send(exchange, 400, error(400, "invalid_request_error", "invalid_customer", null));
        } else if (null != terminalBySerial(request.getString("serial_number"))) {
            send(exchange, 409, error(409, "invalid_request_error", "duplicate_serial_number", null));
        } else {
            String id = newId("term");
            JSONObject terminal = new JSONObject(request.toString()).put("id", id).put("code", String.format("%08d", terminals.size() + 1));
            terminals.put(id, terminal);
            send(exchange, 201, terminal);
        }
    }

    private void reassignTerminal(HttpExchange exchange, String id, String customer) throws Exception {
        JSONObject terminal = terminals.get(id);
        if (null == terminal || !sellers.containsKey(customer)) {
            send(exchange, 404, error(404, "invalid_request_error", "not_found", null));
        } else {
            terminal.put("customer", customer);
            send(exchange, 200, terminal);
        }
    }

    private JSONObject terminalBySerial(String serialNumber) {
        for (JSONObject terminal : terminals.values()) {
            if (terminal.optString("serial_number").equals(serialNumber)) {
                return terminal;
            }
        }
        return null;
    }

    /** The terminal's applications and working key for a seller it is bound to. */
    private void initialize(HttpExchange exchange, String terminalId, String seller) throws Exception {
        JSONObject terminal = terminals.get(terminalId);
        if (null == terminal || !terminal.optString("customer").equals(seller)) {
            send(exchange, 404, error(404, "invalid_request_error", "not_found", null));
            return;
        }
        if (!sellers.get(seller)) {
            send(exchange, 402, error(402, "invalid_request_error", "seller_authorization_refused", null));
            return;
        }
        JSONObject parameters = new JSONObject()
                .put("emvApplicationsParameters", new JSONArray()
                        .put(new JSONObject().put("code", "01").put("applicationKind", "1"))
                        .put(new JSONObject().put("code", "02").put("applicationKind", "2")))
                .put("encryptionParameters", new JSONArray()
                        .put(new JSONObject().put("code", GPE_CODE).put("workingKey", CardTerminalHost.hex(des(Cipher.ENCRYPT_MODE, zoneMasterKey, pinKey, null)))))
                .put("merchantDetails", new JSONObject().put("merchantCode", seller).put("terminalCode", terminal.getString("code")));
        String etag = "\"" + CardTerminalHost.hex(MessageDigest.getInstance("SHA-256").digest(parameters.toString().getBytes(StandardCharsets.UTF_8))).substring(0, 16) + "\"";
        exchange.getResponseHeaders().add("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            send(exchange, 200, new JSONObject().put("Parameters", parameters));
        }
    }

    private synchronized void charge(HttpExchange exchange, JSONObject request, String tuid) throws Exception {
        if (null != tuid && transactionsByTuid.containsKey(tuid)) {
            send(exchange, 201, transactions.get(transactionsByTuid.get(tuid)));
            return;
        }
        JSONObject terminal = terminals.get(request.getJSONObject("point_of_sale").optString("identification_number"));
        if (null == terminal) {
            send(exchange, 400, error(400, "invalid_request_error", "invalid_point_of_sale", null));
            return;
        }
        String seller = terminal.getString("customer");
        if (!sellers.get(seller)) {
            send(exchange, 402, error(402, "invalid_request_error", "seller_authorization_refused", null));
            return;
        }
        JSONObject paymentMethod = request.getJSONObject("payment_method");
        String pan = pan(paymentMethod);
        String track2 = paymentMethod.getString("track2");
        String expiry = track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5);
        BigDecimal amount = new BigDecimal(request.getString("amount"));
        long cents = amount.movePointRight(2).longValueExact();
        JSONObject account = accounts.get(pan);
        String responseCode = null;
        if (null == account || !luhn(pan)) {
            responseCode = "14";
        } else if (expiry.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
            responseCode = "54";
        } else if (paymentMethod.has("emv_data") && cents != Long.parseLong(tlv(paymentMethod.getString("emv_data"), "9F02"))) {
            responseCode = "05";
        } else if (!paymentMethod.has("emv_data") && !account.getString("cvc").equals(paymentMethod.optString("security_code"))) {
            // a swiped card is charged with the CVC the cardholder gave
            responseCode = "N7";
        } else if (cents > account.getLong("balance")) {
            responseCode = "51";
        }
        if (null != responseCode) {
            send(exchange, 402, error(402, "card_error", "card_declined", responseCode));
            return;
        }
        account.put("balance", account.getLong("balance") - cents);
        String id = newId("txn");
        String receipt = newId("rcpt");
        JSONObject transaction = new JSONObject()
                .put("id", id).put("resource", "transaction").put("status", "succeeded")
                .put("amount", amount.setScale(2).toPlainString()).put("currency", request.optString("currency"))
                .put("description", request.opt("description")).put("payment_type", request.getString("payment_type"))
                .put("on_behalf_of", seller).put("sales_receipt", receipt)
                .put("authorization_code", String.format("%06d", random.nextInt(1000000)))
                .put("payment_method", new JSONObject().put("first4_digits", pan.substring(0, 4)).put("last4_digits", pan.substring(pan.length() - 4))
                        .put("holder_name", account.getString("holder")).put("expiration_year", "20" + expiry.substring(0, 2)).put("expiration_month", expiry.substring(2)))
                .put("point_of_sale", request.getJSONObject("point_of_sale"))
                .put("installment_plan", request.opt("installment_plan")).put("metadata", request.opt("metadata"));
        transactions.put(id, transaction);
        pans.put(id, pan);
        signatures.put(receipt, "");
        if (null != tuid) {
            transactionsByTuid.put(tuid, id);
        }
        send(exchange, 201, transaction);
    }

    private synchronized void confirm(HttpExchange exchange, String id, boolean confirm) throws Exception {
        JSONObject transaction = transactions.get(id);
        if (null == transaction) {
            send(exchange, 404, error(404, "invalid_request_error", "not_found", null));
            return;
        }
        if (!confirm) {
            reverse(transaction, "canceled");
        }
        send(exchange, 200, transaction);
    }

    private synchronized void voidTransaction(HttpExchange exchange, String id, JSONObject paymentMethod) throws Exception {
        JSONObject transaction = transactions.get(id);
        if (null == transaction || !pans.get(id).equals(pan(paymentMethod))) {
            send(exchange, 404, error(404, "invalid_request_error", "not_found", null));
            return;
        }
        reverse(transaction, "canceled");
        send(exchange, 200, transaction);
    }

    private void reverse(JSONObject transaction, String status) throws Exception {
        if ("succeeded".equals(transaction.getString("status"))) {
            JSONObject account = accounts.get(pans.get(transaction.getString("id")));
            account.put("balance", account.getLong("balance") + new BigDecimal(transaction.getString("amount")).movePointRight(2).longValueExact());
            transaction.put("status", status);
        }
    }

    /** The card number: its first six digits from track 2, the rest from the PIN key's block. */
    private String pan(JSONObject paymentMethod) throws Exception {
        String clear = new String(des(Cipher.DECRYPT_MODE, pinKey, CardTerminalHost.unhex(paymentMethod.getString("encrypted_card_number")), new byte[8]), StandardCharsets.US_ASCII);
        return paymentMethod.getString("track2").substring(0, 6) + clear.replace("F", "");
    }

    private static String tlv(String data, String wanted) {
        for (int i = 0; i < data.length(); ) {
            int tagEnd = i + ((0x1F == (Integer.parseInt(data.substring(i, i + 2), 16) & 0x1F)) ? 4 : 2);
            int length = Integer.parseInt(data.substring(tagEnd, tagEnd + 2), 16);
            if (data.substring(i, tagEnd).equals(wanted)) {
                return data.substring(tagEnd + 2, tagEnd + 2 + 2 * length);
            }
            i = tagEnd + 2 + 2 * length;
        }
        return "-1";
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            sum += (1 == i % 2) ? (digit * 2) / 10 + (digit * 2) % 10 : digit;
        }
        return 0 == sum % 10;
    }

    /** 3DES with a double-length key (ECB without iv, CBC with it). */
    private static byte[] des(int mode, byte[] key, byte[] data, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(null == iv ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
        if (null == iv) {
            cipher.init(mode, tripleDesKey(key));
        } else {
            cipher.init(mode, tripleDesKey(key), new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    /** K1 K2 as K1 K2 K1, the form every provider takes. */
    static SecretKeySpec tripleDesKey(byte[] key) {
        byte[] full = new byte[24];
        System.arraycopy(key, 0, full, 0, 16);
        System.arraycopy(key, 0, full, 16, 8);
        return new SecretKeySpec(full, "DESede");
    }

    private String newId(String prefix) {
        return prefix + "_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static JSONObject error(int status, String type, String category, String responseCode) {
        try {
            JSONObject error = new JSONObject().put("status_code", status).put("type", type).put("category", category);
            if (null != responseCode) {
                error.put("response_code", responseCode);
            }
            return new JSONObject().put("error", error);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) throws Exception {
        Map<String, String> query = new ConcurrentHashMap<>();
        if (null != rawQuery) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
