package br.com.raldazo.taxifonedriver.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * Stand-in for a Bluetooth card terminal (pinpad) speaking the SDK's serial protocol: frames of
 * 0x16, payload, 0x17 and a CRC-16/XMODEM, ACK/NAK, CAN answered with EOT; commands "CCC" with
 * 3-digit-length fields, answers "CCC" + status + length + data. It pairs itself with Robolectric's
 * Bluetooth adapter and serves the RFCOMM socket that the SDK's BluetoothSPPIOConnection opens to
 * it (the shadow hands one socket at a time; after each link a fresh one is made). It answers from
 * what it is sent: OPN, DSP, CLO, GIN (its identity), DWK (a new session key, RSA-encrypted with the
 * modulus received), GTS and TLI/TLR/TLE (the tables it holds), GCR (the record of the card a test
 * presents, its PAN encrypted under the session key; it waits for a card), GOC (the cardholder's
 * PIN or, for a card without one, a signature; EMV data for the amount), FNC (the card's last word on the issuer's
 * answer) and RMC (the card taken out). CAN drops the command waiting for a card.
 */
public class CardTerminalHost {

    /** A card as the cardholder presents it; pin null means the card asks for a signature. */
    public static final class Card {
        final String pan;
        final String holder;
        final String expiry;
        final boolean chip;
        final String pin;
        boolean refusesIssuerApproval;

        public Card(String pan, String holder, String expiryYYMM, boolean chip, String pin) {
            this.pan = pan;
            this.holder = holder;
            this.expiry = expiryYYMM;
            this.chip = chip;
            this.pin = pin;
        }

        /** The chip declines at the finish even when the issuer approved. */
        public Card refusingIssuerApproval() {
            refusesIssuerApproval = true;
            return this;
        }
    }

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final String serialNumber;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tableVersions = new HashMap<>();
    private final Map<String, Map<String, String>> tables = new HashMap<>();
    private final Thread thread;
    private volatile boolean running = true;
    private volatile Card presented;
    private volatile String display = "";

    private BluetoothSocket nextSocket;
    private PipedInputStream nextFromHost;
    private OutputStream toHost;
    private byte[] lastFrame;
    private byte[] sessionKey;
    private String loadingAcquirer;
    private String loadingVersion;
    private Map<String, String> loadingTable;
    private String[] waitingCardRead;
    private String lastCardRead;
    private Card inserted;
    private int transactionCounter;

    private CardTerminalHost(String address, String name) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        serialNumber = address.replace(":", "");
        prepareSocket();
        thread = new Thread(this::run, "pinpad " + name);
        thread.setDaemon(true);
    }

    /** Pairs a terminal of this address and name with the phone and starts answering it. */
    public static CardTerminalHost install(String address, String name) throws Exception {
        CardTerminalHost host = new CardTerminalHost(address, name);
        host.thread.start();
        return host;
    }

    /** The cardholder inserts (chip) or swipes the card, now or while the terminal asks for it. */
    public void present(Card card) {
        presented = card;
    }

    /** What the terminal's display shows. */
    public String display() {
        return display;
    }

    public void stop() {
        running = false;
        thread.interrupt();
    }

    private void prepareSocket() throws IOException {
        // The shadow gives every caller the same socket until it is reset
        ShadowBluetoothDevice.reset();
        nextSocket = device.createRfcommSocketToServiceRecord(SPP);
        // What the phone writes reaches the terminal at once (a pipe's reader otherwise wakes each second)
        nextFromHost = new PipedInputStream(4096);
        shadowOf(nextSocket).setOutputStream(new PipedOutputStream(nextFromHost) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                super.write(b, off, len);
                flush();
            }

            @Override
            public void write(int b) throws IOException {
                super.write(b);
                flush();
            }
        });
    }

    private void run() {
        try {
            while (running) {
                if (null == nextSocket) {
                    prepareSocket();
                }
                ShadowBluetoothSocket socket = shadowOf(nextSocket);
                nextSocket = null;
                serve(nextFromHost, socket.getInputStreamFeeder());
            }
        } catch (Exception e) {
            if (running) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Answers one link until the phone closes it. */
    private void serve(InputStream fromHost, OutputStream out) throws Exception {
        toHost = out;
        sessionKey = null;
        waitingCardRead = null;
        BlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (int b = fromHost.read(); -1 != b; b = fromHost.read()) {
                    bytes.add(b);
                }
            } catch (IOException e) {
                // the phone's side went away
            }
            bytes.add(-1);
        }, "pinpad reader");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            Integer b = bytes.poll(20, TimeUnit.MILLISECONDS);
            if (null == b) {
                if (null != waitingCardRead && null != presented) {
                    answerCardRead();
                }
            } else if (-1 == b) {
                return;
            } else if (0x18 == b) {
                waitingCardRead = null;
                write(new byte[] {0x04});
            } else if (0x15 == b && null != lastFrame) {
                write(lastFrame);
            } else if (0x16 == b) {
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                for (b = bytes.poll(1, TimeUnit.SECONDS); null != b && 0x17 != b && -1 != b; b = bytes.poll(1, TimeUnit.SECONDS)) {
                    payload.write(b);
                }
                Integer high = bytes.poll(1, TimeUnit.SECONDS);
                Integer low = bytes.poll(1, TimeUnit.SECONDS);
                byte[] data = payload.toByteArray();
                payload.write(0x17);
                if (null == high || null == low || crc(payload.toByteArray()) != ((high << 8) | low)) {
                    write(new byte[] {0x15});
                } else {
                    write(new byte[] {0x06});
                    command(new String(data, StandardCharsets.ISO_8859_1));
                }
            }
        }
    }

    private void command(String payload) throws Exception {
        String code = payload.substring(0, 3);
        List<String> fields = new ArrayList<>();
        for (int i = 3; i + 3 <= payload.length(); ) {
            int length = Integer.parseInt(payload.substring(i, i + 3));
            fields.add(payload.substring(i + 3, i + 3 + length));
            i += 3 + length;
        }
        String field = fields.isEmpty() ? "" : fields.get(0);
        switch (code) {
            case "OPN":
                answer(code, 0, "");
                break;
            case "DSP":
                display = field;
                answer(code, 0, "");
                break;
            case "CLO":
                display = field;
                prepareSocket();
                answer(code, 0, "");
                break;
            case "GIN":
                answer(code, "00".equals(field) ? 0 : 11, "00".equals(field) ? identity() : "");
                break;
            case "DWK":
                answer(code, 0, keyExchange(field));
                break;
            case "GTS":
                answer(code, 0, tableVersions.getOrDefault(field, "0000000000"));
                break;
            case "TLI":
                loadingAcquirer = field.substring(0, 2);
                loadingVersion = field.substring(2);
                loadingTable = new HashMap<>();
                answer(code, 0, "");
                break;
            case "TLR":
                loadingTable.put(field.substring(0, 2), field.substring(2));
                answer(code, 0, "");
                break;
            case "TLE":
                tables.put(loadingAcquirer, loadingTable);
                tableVersions.put(loadingAcquirer, loadingVersion);
                answer(code, 0, "");
                break;
            case "GCR":
                cardRead(field);
                break;
            case "GOC":
                goOnChip(fields.get(0), fields.get(2));
                break;
            case "FNC":
                boolean approved = null != inserted && field.startsWith("000") && !inserted.refusesIssuerApproval;
                answer(code, 0, approved ? "0" : "1");
                break;
            case "RMC":
                display = field;
                inserted = null;
                answer(code, 0, "");
                break;
            default:
                answer(code, 11, "");
        }
    }

    /** GCR: acquirer, type, amount, date, time, table version, applications (acquirer + record), contactless. */
    private void cardRead(String request) throws IOException {
        String acquirer = request.substring(0, 2);
        if (!request.substring(28, 38).equals(tableVersions.get(acquirer))) {
            answer("GCR", 20, "");
            return;
        }
        waitingCardRead = new String[] {request.substring(2, 4), request.substring(40, 40 + 4 * Integer.parseInt(request.substring(38, 40)))};
        lastCardRead = request;
        answer("NTM", 0, "INSIRA OU PASSE O CARTAO");
    }

    private void answerCardRead() throws Exception {
        Card card = presented;
        presented = null;
        String type = waitingCardRead[0];
        String applications = waitingCardRead[1];
        waitingCardRead = null;
        String selected = null;
        for (int i = 0; null == selected && i < applications.length(); i += 4) {
            String kind = tables.getOrDefault(applications.substring(i, i + 2), Collections.emptyMap()).get(applications.substring(i + 2, i + 4));
            if (null != kind && ("99".equals(type) || "00".equals(type) || type.endsWith(kind))) {
                selected = applications.substring(i, i + 4) + "0" + kind;
            }
        }
        if (null == selected) {
            answer("GCR", 41, "");
            return;
        }
        inserted = card.chip ? card : null;
        String serviceCode = card.chip ? "201" : "101";
        String masked = card.pan.substring(0, 6) + card.pan.substring(6).replaceAll(".", "0");
        String track1 = "B" + masked + "^" + card.holder + "^" + card.expiry + serviceCode + "0000000000";
        String track2 = masked + "=" + card.expiry + serviceCode + "0000000000";
        String encryptedPan = encryptPan(card.pan);
        String record = (card.chip ? "03" : "00") + "0" + selected.substring(4) + selected.substring(0, 4)
                + two(track1.length()) + pad(track1, 76)
                + two(track2.length()) + pad(track2, 37)
                + "000" + pad("", 104)
                + two(encryptedPan.length()) + pad(encryptedPan, 19)
                + "00" + pad("CARTAO", 16) + serviceCode + pad(card.holder, 26) + card.expiry + "31"
                + pad("", 29) + "076" + "000";
        answer("GCR", 0, record);
    }

    /** GOC: amount, mode, tags wanted. The cardholder types the card's PIN when it has one. */
    private void goOnChip(String amount, String tagList) throws Exception {
        Card card = inserted;
        if (null == card) {
            answer("GOC", 11, "");
            return;
        }
        if (null != card.pin) {
            answer("NTM", 0, "SENHA:  ****");
        }
        transactionCounter++;
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < tagList.length(); ) {
            int end = i + ((0x1F == (Integer.parseInt(tagList.substring(i, i + 2), 16) & 0x1F)) ? 4 : 2);
            String tag = tagList.substring(i, end);
            String value = tagValue(tag, card, amount);
            if (null != value) {
                tags.append(tag).append(String.format("%02X", value.length() / 2)).append(value);
            }
            i = end;
        }
        answer("GOC", 0, "2" + (null == card.pin ? "10" : "01") + tags);
    }

    private String tagValue(String tag, Card card, String amount) throws Exception {
        switch (tag) {
            case "9F02":
                return amount;
            case "5F2A":
                return "0986";
            case "9A":
                return lastCardRead.substring(16, 22);
            case "9C":
                return "00";
            case "95":
                return "0000000000";
            case "9F27":
                return "80";
            case "9F36":
                return String.format("%04X", transactionCounter);
            case "9F26":
                byte[] digest = MessageDigest.getInstance("SHA-256").digest((card.pan + amount + transactionCounter).getBytes(StandardCharsets.US_ASCII));
                return hex(digest).substring(0, 16);
            default:
                return null;
        }
    }

    private String identity() {
        return pad("PAX", 20) + pad("D180", 19) + " " + pad("1.00.05", 20) + "2.12" + pad("1.0", 16) + pad(serialNumber, 20);
    }

    /** DWK: "2" + RSA modulus in hex + exponent "010001"; the answer carries a new session key. */
    private String keyExchange(String request) throws Exception {
        BigInteger modulus = new BigInteger(request.substring(1, request.length() - 6), 16);
        BigInteger exponent = new BigInteger(request.substring(request.length() - 6), 16);
        sessionKey = new byte[16];
        random.nextBytes(sessionKey);
        String block = "T1" + pad("", 9).replace(' ', '0') + hex(sessionKey) + pad("", 84).replace(' ', '0') + "X";
        byte[] encrypted = new BigInteger(1, block.getBytes(StandardCharsets.US_ASCII)).modPow(exponent, modulus).toByteArray();
        byte[] out = new byte[128];
        int n = Math.min(128, encrypted.length);
        System.arraycopy(encrypted, encrypted.length - n, out, 128 - n, n);
        return hex(out);
    }

    /** The last 16 digits as one 3DES block under the session key; longer PANs keep their head. */
    private String encryptPan(String pan) throws Exception {
        String head = pan.substring(0, pan.length() - 16);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, PaymentGatewayHost.tripleDesKey(sessionKey));
        return head + hex(cipher.doFinal(unhex(pan.substring(pan.length() - 16))));
    }

    private void answer(String code, int status, String data) throws IOException {
        String payload = code + String.format("%03d%03d", status, data.length()) + data;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x16);
        byte[] body = (payload + (char) 0x17).getBytes(StandardCharsets.ISO_8859_1);
        frame.write(body);
        int crc = crc(body);
        frame.write(crc >> 8);
        frame.write(crc & 0xFF);
        lastFrame = frame.toByteArray();
        write(lastFrame);
    }

    private void write(byte[] bytes) {
        try {
            toHost.write(bytes);
            toHost.flush();
        } catch (IOException e) {
            // the phone closed the link
        }
    }

    /** CRC-16/XMODEM over the payload and the 0x17 that ends it. */
    private static int crc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (0 != (crc & 0x8000)) ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    private static String two(int n) {
        return String.format("%02d", n);
    }

    private static String pad(String s, int length) {
        return String.format("%-" + length + "s", s).substring(0, length);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
