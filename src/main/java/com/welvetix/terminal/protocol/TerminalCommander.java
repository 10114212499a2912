/*
 * Builds the terminal's text commands and turns their replies into integer status codes, on top of
 * a SerialLink over the given connection. Each command is a StatusCode code followed by fields,
 * and each field is preceded by its length as three decimal digits. Synchronous commands go
 * through sendCommand and return the parsed status at once. The async ones (card, PIN, chip, event
 * check and card removal) set a pending flag, and their read*Result partner then polls through
 * receiveReply. VALUE_1 keeps the flag set, and so does VALUE_2 except in readCheckEventResult;
 * other codes clear it, and a read with no pending flag returns VALUE_10.
 */
package com.welvetix.terminal.protocol;

import com.welvetix.api.terminal.ZoopTerminalException;
import com.welvetix.commons.ZLog;
import com.welvetix.devices.DeviceConnection;
import com.welvetix.codes.NumericCode;
import com.welvetix.codes.StatusCode;

import java.io.IOException;

public final class TerminalCommander {
    /**
     * Set by removeCard and cleared by readRemoveCardResult. Unlike the other flags it is not set
     * in the constructor, so it starts at the Java default of false.
     */
    private boolean removeCardPending;
    private SerialLink protocol;
    private boolean getCardPending;
    private boolean goOnChipPending;
    private boolean getPinPending;
    private boolean checkEventPending;

    public TerminalCommander(DeviceConnection port) {
        this.protocol = new SerialLink(port);
        this.getCardPending = false;
        this.goOnChipPending = false;
        this.getPinPending = false;
        this.checkEventPending = false;
    }

    public final void disconnect() throws Exception {
        // Only drops the link's device reference; sendAndClose is the method that closes the
        // connection.
        this.protocol.release();
    }

    public final int open() throws ZoopTerminalException {
        String command = StatusCode.OPEN.getCode();
        return this.sendCommand(command, null, false);
    }

    public final int sendAndClose(String command) {
        ZLog.t(677168);
        // The text is capped at 32 characters, so its length prefix is at most 032.
        if (command.length() > 32) {
            command = command.substring(0, 32);
        }
        // For example, "bye" becomes the CLOSE code followed by 003bye.
        String cmd = StatusCode.CLOSE.getCode() + TerminalCommander.lengthPrefix(command) + command;
        int code = this.sendCommand(cmd, null, false);
        try {
            // The device is closed whatever the command returned.
            this.protocol.closeDevice();
        } catch (Exception ex) {
            ZLog.exception(677039, ex);
        }
        return code;
    }

    public final int defineWorkingKey(String data, StringBuffer reply) {
        String cmd = StatusCode.DWK.getCode() + TerminalCommander.lengthPrefix(data) + data;
        return this.sendCommand(cmd, reply, false);
    }

    public final int cancelPendingCommand() {
        int code;
        try {
            code = this.protocol.cancelFrame();
        } catch (Exception ex) {
            ZLog.exception(677160, ex);
            // Any exception is logged and reported as 0. When cancelFrame does not throw, it
            // always returns VALUE_0.
            code = 0;
        }
        return code;
    }

    public final int display(String text) {
        String cmd;
        // A null text is sent as an empty field with length "000".
        if (text == null) {
            ZLog.error(677392);
            text = "";
        }
        String inline = text;
        if (text.length() > 32) {
            inline = text.substring(0, 32);
        }
        return this.sendCommand(cmd = StatusCode.DISPLAY.getCode() + TerminalCommander.lengthPrefix(inline) + inline, null, false);
    }

    public final int getTableStamp(String params, StringBuffer result) {
        String cmd = StatusCode.GET_STATUS.getCode() + TerminalCommander.lengthPrefix(params) + params;
        return this.sendCommand(cmd, result, false);
    }

    public final int beginTableLoad(String data) {
        String cmd = StatusCode.TLI.getCode() + TerminalCommander.lengthPrefix(data) + data;
        return this.sendCommand(cmd, null, false);
    }

    public final int loadTableRecord(String data) {
        String cmd = StatusCode.TLR.getCode() + TerminalCommander.lengthPrefix(data) + data;
        return this.sendCommand(cmd, null, false);
    }

    public final int endTableLoad() {
        return this.sendCommand(StatusCode.TLE.getCode(), null, false);
    }

    public final int startGetCard(String config) {
        String cmd = StatusCode.GET_CARD.getCode() + TerminalCommander.lengthPrefix(config) + config;
        int code = this.sendCommand(cmd, null, true);
        // The flag is cleared first, so a failed send leaves readGetCardResult returning
        // VALUE_10.
        this.getCardPending = false;
        if (code == NumericCode.VALUE_0.value) {
            this.getCardPending = true;
        }
        return code;
    }

    public final int readGetCardResult(StringBuffer result, StringBuffer choices) {
        StringBuffer reply = new StringBuffer();
        if (!this.getCardPending) {
            return NumericCode.VALUE_10.value;
        }
        // receiveReply returns VALUE_1 when nothing has arrived yet, so the flag survives and the
        // caller polls again.
        int code = this.receiveReply(reply);
        // NTM replies go to choices instead of result and leave the flag set.
        if (code == NumericCode.VALUE_2.value) {
            choices.setLength(0);
            choices.append(reply.toString());
        } else {
            result.setLength(0);
            result.append(reply.toString());
            if (code != NumericCode.VALUE_1.value) {
                this.getCardPending = false;
            }
        }
        return code;
    }

    /**
     * Parses replies the same way as sendCommand, but through receivePlain, which sends no frame
     * and returns at once when no byte is buffered.
     */
    private int receiveReply(StringBuffer reply) {
        int code;
        StringBuffer raw = new StringBuffer();
        try {
            code = this.protocol.receivePlain(raw);
        } catch (IOException e) {
            e.printStackTrace();
            return NumericCode.VALUE_31.value;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return NumericCode.VALUE_31.value;
        }
        if (code == NumericCode.VALUE_0.value && raw.length() != 0) {
            String s = raw.toString();
            // Reply layout is a three-character code, three status digits, three length digits,
            // then the data. For example, "ABC001003xyz" yields status 1 and data "xyz". A reply
            // of exactly nine characters has no data field.
            if (s.length() > 9) {
                int len = Integer.parseInt(s.substring(6, 9));
                // A declared length longer than the characters received yields VALUE_33, and
                // nothing is appended.
                if (s.length() < 9 + len) {
                    return NumericCode.VALUE_33.value;
                }
                reply.append(s.substring(9, 9 + len));
            }
            if (s.substring(0, 3).equals("NTM")) {
                code = NumericCode.VALUE_2.value;
            } else {
                code = Integer.parseInt(s.substring(3, 6));
            }
        }
        return code;
    }

    public final int getInfo(String name, StringBuffer value) {
        String cmd = StatusCode.GET_INFO.getCode() + TerminalCommander.lengthPrefix(name) + name;
        return this.sendCommand(cmd, value, false);
    }

    public final int readGoOnChipResult(StringBuffer result, StringBuffer choices) {
        StringBuffer reply = new StringBuffer();
        if (!this.goOnChipPending) {
            return NumericCode.VALUE_10.value;
        }
        int code = this.receiveReply(reply);
        if (code == NumericCode.VALUE_2.value) {
            choices.setLength(0);
            choices.append(reply.toString());
        } else {
            result.setLength(0);
            result.append(reply.toString());
            if (code != NumericCode.VALUE_1.value) {
                this.goOnChipPending = false;
            }
        }
        return code;
    }

    public final int readCheckEventResult(StringBuffer result) {
        if (!this.checkEventPending) {
            return NumericCode.VALUE_10.value;
        }
        int code = this.receiveReply(result);
        if (code != NumericCode.VALUE_1.value) {
            this.checkEventPending = false;
        }
        return code;
    }

    public final int removeCard(String data) {
        // The flag is set before sending, so it stays set even if the send fails, and
        // readRemoveCardResult will then poll.
        this.removeCardPending = true;
        String cmd = StatusCode.REMOVE_CARD.getCode() + TerminalCommander.lengthPrefix(data) + data;
        return this.sendCommand(cmd, null, true);
    }

    public final int readRemoveCardResult(StringBuffer result) {
        StringBuffer reply = new StringBuffer();
        if (!this.removeCardPending) {
            return NumericCode.VALUE_10.value;
        }
        int code = this.receiveReply(reply);
        // Here the NTM data is copied into result and the flag is kept. Data from other replies is
        // dropped, and every code except VALUE_1 and VALUE_2 clears the flag.
        if (code == NumericCode.VALUE_2.value) {
            result.setLength(0);
            result.append(reply.toString());
        } else if (code != NumericCode.VALUE_1.value) {
            this.removeCardPending = false;
        }
        return code;
    }

    public final int goOnChip(String amount, String mode, String payload) {
        // The three fields come in order, each with its own length. Amount "100", mode "1" and an
        // empty payload append "0031000011000" after the code.
        String cmd = StatusCode.GET_OFFLINE_CODE.getCode() + TerminalCommander.lengthPrefix(amount) + amount + TerminalCommander.lengthPrefix(mode) + mode + TerminalCommander.lengthPrefix(payload) + payload;
        // goOnChipPending is set whatever the send returns.
        this.goOnChipPending = true;
        return this.sendCommand(cmd, null, true);
    }

    public final int finishChip(String name, String key, StringBuffer output) {
        String cmd = StatusCode.FUNCTION.getCode() + TerminalCommander.lengthPrefix(name) + name + TerminalCommander.lengthPrefix(key) + key;
        return this.sendCommand(cmd, output, false);
    }

    public final int readGetPinResult(StringBuffer result, StringBuffer choices) {
        StringBuffer reply = new StringBuffer();
        if (!this.getPinPending) {
            return NumericCode.VALUE_10.value;
        }
        int code = this.receiveReply(reply);
        if (code == NumericCode.VALUE_2.value) {
            choices.setLength(0);
            choices.append(reply.toString());
        } else {
            result.setLength(0);
            result.append(reply.toString());
            if (code != NumericCode.VALUE_1.value) {
                this.getPinPending = false;
            }
        }
        return code;
    }

    public final int getPin(String config) {
        // getPinPending is set before sending and whatever the outcome.
        this.getPinPending = true;
        String cmd = StatusCode.GET_PIN.getCode() + TerminalCommander.lengthPrefix(config) + config;
        return this.sendCommand(cmd, null, true);
    }

    public final int checkEvent(String data) {
        // checkEventPending is set before sending and whatever the outcome.
        this.checkEventPending = true;
        String cmd = StatusCode.CARD_KEY.getCode() + TerminalCommander.lengthPrefix(data) + data;
        return this.sendCommand(cmd, null, true);
    }

    /**
     * This arms getCardPending before sending the bare GET_CARD code. startGetCard, by
     * contrast, arms it only on VALUE_0.
     */
    public final int restartGetCard() {
        String command = StatusCode.GET_CARD.getCode();
        this.getCardPending = true;
        return this.sendCommand(command, null, true);
    }

    private int sendCommand(String command, StringBuffer result, boolean async) {
        StringBuffer response;
        int status;
        block3 : {
            response = new StringBuffer();
            try {
                // Leftover input is discarded first, so an old byte is not taken as this command's
                // answer.
                this.protocol.waitUntilIdle();
                status = this.protocol.transmit(command, response, async);
            } catch (IOException e) {
                e.printStackTrace();
                return NumericCode.VALUE_31.value;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return NumericCode.VALUE_31.value;
            }
            // A status other than VALUE_0, or an empty reply such as after an async 6
            // acknowledgement, is returned unchanged.
            if (status != NumericCode.VALUE_0.value || response.length() == 0) break block3;
            String line = response.toString();
            if (line.length() > 9) {
                int len = Integer.parseInt(line.substring(6, 9));
                if (line.length() < 9 + len) {
                    return NumericCode.VALUE_33.value;
                }
                // A null result skips copying the data, but the declared length is still checked
                // against the reply.
                if (result != null) {
                    result.append(line.substring(9, 9 + len));
                }
            }
            // The final status comes from the reply text and replaces the link-level one. NTM maps
            // to VALUE_2, and any other code maps to the three digits that follow it.
            if (line.substring(0, 3).equals("NTM")) {
                status = NumericCode.VALUE_2.value;
            } else {
                status = Integer.parseInt(line.substring(3, 6));
            }
        }
        return status;
    }

    private static String lengthPrefix(String data) {
        // Pads to three digits with leading zeros, so "hello" gives "005". Lengths of 1000 or more
        // produce four digits.
        return String.format("%03d", data.length());
    }
}
