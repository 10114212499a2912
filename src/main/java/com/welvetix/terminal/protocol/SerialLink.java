/*
 * Frames commands for a serial device and reads its framed replies, checking a CRC-16 on each
 * frame and handling resend, negative-acknowledge and cancel bytes. transmit sends a frame through
 * sendFrame, which writes byte 22, the ISO-8859-1 payload, byte 23 and two checksum bytes, and
 * then hands over to receiveResponse. receiveResponse reads one status byte through readAckByte
 * and, depending on that byte, reads a reply framed by 22, waits longer after a 6, or reports a 21
 * so the frame is resent. When a reply is cut short or fails its checksum, retryReceive answers
 * with 21. The DeviceConnection is the only state, and TerminalCommander calls waitUntilIdle
 * before each transmit to discard leftover input.
 */
package com.welvetix.terminal.protocol;

import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.devices.DeviceConnection;
import com.welvetix.codes.NumericCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

final class SerialLink {
    private DeviceConnection device;
    /**
     * Generator polynomial for crc16, which works MSB-first with the register starting at zero and
     * no final XOR. Both ends must use the same value, or every frame fails the check.
     */
    private static int crcPolynomial = 4129;

    SerialLink(DeviceConnection port) {
        this.device = null;
        this.device = port;
    }

    /**
     * Only drops the reference. closeDevice dereferences device, so it has to be called before
     * this.
     */
    public final void release() {
        this.device = null;
    }

    /**
     * The frame is sent up to three times while the peer answers 21. After the last 21, a cancel
     * is sent unless async is set, and the result is VALUE_34.
     */
    public final int transmit(String command, StringBuffer result, boolean async) throws IOException {
        int status = NumericCode.VALUE_0.value;
        status = this.sendFrame(command, result, async);
        for (int attempt = 1; attempt < 3; ++attempt) {
            if (status != 21) break;
            ZLog.t(677135, attempt);
            status = this.sendFrame(command, result, async);
            // The extra log entry marks the third and last send.
            if (2 == attempt) {
                try {
                    ZLog.t(677348);
                }
                catch (Exception e) {
                    ZLog.exception(677264, e);
                }
            }
        }
        if (status == 21) {
            if (!async) {
                this.cancelFrame();
            }
            ZLog.t(677136);
            status = NumericCode.VALUE_34.value;
        }
        return status;
    }

    public final void closeDevice() throws Exception {
        this.device.closeConnection();
    }

    public final void waitUntilIdle() throws IOException {
        // With timeout 0, readAckByte returns VALUE_34 as soon as the input is empty, so each pass
        // consumes one leftover byte. The loop drains the buffer without waiting for new data.
        while (this.readAckByte(0) != NumericCode.VALUE_34.value) {
        }
    }

    private int sendFrame(String payload, StringBuffer output, boolean async) throws IOException {
        // An empty payload writes nothing and only waits for a reply. Its cmdLen of 0 lets an
        // async caller return at once when nothing has arrived.
        if (payload.length() > 0) {
            byte[] data = payload.getBytes("ISO-8859-1");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(data);
            content.write(23);
            byte[] protected_content = content.toByteArray();
            content.close();
            // The checksum covers the payload plus the trailing 23 but not the leading 22, and
            // receiveResponse checks incoming frames the same way.
            int crc = SerialLink.crc16(protected_content);
            byte[] checksum = new byte[]{(byte)(crc >> 8), (byte)crc};
            // Layout is 22, payload, 23, checksum high byte, checksum low byte, so the payload
            // "AB" gives a six-byte packet.
            byte[] packet = new byte[payload.length() + 1 + 1 + 2];
            packet[0] = 22;
            System.arraycopy(data, 0, packet, 1, data.length);
            packet[data.length + 1] = 23;
            System.arraycopy(checksum, 0, packet, 1 + data.length + 1, 2);
            this.device.write(packet);
        }
        return this.receiveResponse(output, async, 0, payload.length());
    }

    private int receiveResponse(StringBuffer output, boolean async, int retriedCount, int cmdLen) throws IOException {
        boolean incomplete = true;
        boolean ready;
        // The status byte gets 10 s after a 6 acknowledgement or when called from receivePlain
        // (retriedCount 1), and 2 s otherwise.
        int timeout = retriedCount != 1 ? 2000 : 10000;
        ready = this.waitAvailable(0);
        // Non-blocking poll: an async caller that sent nothing gets VALUE_1 at once if no byte is
        // buffered, and the read*Result methods treat that as still pending.
        if (async && cmdLen == 0 && !ready) {
            return NumericCode.VALUE_1.value;
        }
        int b = this.readAckByte(timeout);
        int status = NumericCode.VALUE_0.value;
        switch (b) {
            case 22: {
                // Holds up to 4093 payload bytes, keeping the last three slots for the 23 and the
                // two checksum bytes.
                byte[] packet = new byte[4096];
                if (this.waitAvailable(1000)) {
                    status = NumericCode.VALUE_0.value;
                    int j = 0;
                    // read the payload up to the end-of-text byte
                    while (true) {
                        b = this.device.read();
                        if (b == 23) {
                            break;
                        }
                        if (j >= packet.length - 3) {
                            break;
                        }
                        packet[j++] = (byte)b;
                        if (!this.waitAvailable(1000)) {
                            break;
                        }
                    }
                    // The labelled block lets a timeout on either checksum byte skip the
                    // assignment below, leaving incomplete true so the reply is requested again.
                    readChecksum: {
                        if (b == 23) {
                            packet[j++] = (byte)b;
                            int tries = 0;
                            while (tries < 2) {
                                if (!this.waitAvailable(1000)) {
                                    break readChecksum;
                                }
                                packet[j++] = (byte)this.device.read();
                                ++tries;
                            }
                        }
                        incomplete = false;
                    }
                    if (incomplete) {
                        ZLog.t(677469);
                        return this.retryReceive(output, async);
                    }
                    // Trace for payload "OK": j ends at 5 (O, K, 23 and two checksum bytes), so
                    // crcStart is 3. The CRC is recomputed over "OK" plus 23, and the string keeps
                    // j - 3 = 2 bytes.
                    int crcStart = j - 2;
                    int received = ((packet[crcStart] & 0xFF) << 8) + (packet[j - 1] & 0xFF);
                    int computed = SerialLink.crc16(Arrays.copyOf(packet, crcStart));
                    // On a mismatch the peer is sent a 21 and the reply is awaited again.
                    if (received != computed) {
                        ZLog.error(677422, computed);
                        ZLog.error(677423, Extras.byteArrayToHexString(packet), received);
                        return this.retryReceive(output, async);
                    }
                    output.append(new String(packet, 0, j - 3, "ISO-8859-1"));
                    return status;
                }
                // A 22 followed by nothing within 1 s is reported as VALUE_1.
                status = NumericCode.VALUE_1.value;
                break;
            }
            case 34: {
                ZLog.t(677137, timeout);
                status = NumericCode.VALUE_34.value;
                break;
            }
            case 6: {
                // In async mode a 6 ends here with status VALUE_0, and the reply is collected
                // later by polling. Otherwise the reply is awaited with the 10 s timeout.
                if (async) break;
                status = this.receiveResponse(output, async, 1, cmdLen);
                break;
            }
            case 21: {
                ZLog.t(677139);
                status = 21;
                break;
            }
            default: {
                ZLog.t(677138);
                status = NumericCode.VALUE_31.value;
            }
        }
        return status;
    }

    public final int cancelFrame() throws IOException {
        this.writeByte(24);
        int retried = 1;
        // Because of the short-circuit, a byte is read only if one arrived within 2 s. Each miss
        // or non-4 byte sends another 24, so at most four 24s are written and three answers
        // awaited, and the result is VALUE_0 either way.
        while (retried <= 3 && (!this.waitAvailable(2000) || this.device.read() != 4)) {
            ++retried;
            this.writeByte(24);
        }
        return NumericCode.VALUE_0.value;
    }

    private int readAckByte(int timeout) throws IOException {
        // VALUE_34 means no byte arrived in time. Any byte other than 21, 6 or 22 is reported as
        // 21.
        int s = NumericCode.VALUE_34.value;
        if (this.waitAvailable(timeout)) {
            s = this.device.read();
            if (s != 21 && s != 6 && s != 22) {
                s = 21;
            }
        }
        return s;
    }

    private int retryReceive(StringBuffer output, boolean async) throws IOException {
        ZLog.t(677263);
        // Writing 21 asks the peer to send its reply again. cmdLen 0 is passed, so an async caller
        // may get VALUE_1 if nothing is buffered yet.
        this.writeByte(21);
        return this.receiveResponse(output, async, 0, 0);
    }

    private Boolean waitAvailable(long timeoutMillis) throws IOException {
        long start = System.currentTimeMillis();
        // Polls every millisecond, and an interrupt is printed and swallowed. A timeout of 0 gives
        // up after the first sleep.
        while (this.device.available() == 0) {
            try {
                Thread.sleep(1L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (System.currentTimeMillis() - start <= timeoutMillis) continue;
            return false;
        }
        return true;
    }

    private static int crc16(byte[] input) {
        int crc = 0;
        for (int x = 0; x < input.length; ++x) {
            // The shift happens before the mask, so the byte's sign extension is cut off and only
            // its eight bits sit in the high half; for example, byte -1 becomes 0xFF00.
            int bits = 0xFFFF & input[x] << 8;
            for (int i = 0; i < 8; ++i) {
                // Each step tests the top bit of crc XOR the data bits. When that bit is set, crc
                // is shifted and XORed with the polynomial, otherwise only shifted, and the result
                // is kept to 16 bits.
                crc = (((crc ^ bits) & 0x8000) != 0 ? (crc << 1 & 0xFFFF) ^ crcPolynomial : crc << 1) & 0xFFFF;
                bits = 0xFFFF & bits << 1;
            }
        }
        return 0xFFFF & crc;
    }

    public final int receivePlain(StringBuffer output) throws IOException {
        // retriedCount 1 selects the 10 s status-byte timeout. With async set and cmdLen 0, an
        // empty input returns VALUE_1 first.
        return this.receiveResponse(output, true, 1, 0);
    }

    private void writeByte(int data) throws IOException {
        this.device.write(data);
    }
}
