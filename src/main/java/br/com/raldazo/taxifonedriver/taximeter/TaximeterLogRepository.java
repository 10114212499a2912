/*
 * Collects taximeter log entries in one static list shared by the whole process and turns them
 * into text for sending.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.text.TextUtils;

import br.com.raldazo.taxifonedriver.taximeter.v1.TaximeterLog;

import java.util.ArrayList;
import java.util.List;

public class TaximeterLogRepository {

    private static List<TaximeterLog> LOGS = new ArrayList<>();

    public synchronized static void addLog(TaximeterLog taximeterLog) {
        TaximeterLogRepository.LOGS.add(taximeterLog);
    }

    public static List<TaximeterLog> getLogs() {
        return LOGS;
    }

    /**
     * Holds the class lock for the whole pass, so addLog can't add an entry between formatting and
     * clearing. Each entry becomes its fields joined by " | ", so fields a and b give "a | b" and
     * a newline.
     */
    public synchronized static String formatLogsAndClear() {
        StringBuilder logsToSend = new StringBuilder();

        for (TaximeterLog log : LOGS) {
            logsToSend.append(TextUtils.join(" | ", log.getFields()));
            logsToSend.append("\n");
        }

        LOGS.clear();

        return logsToSend.toString();
    }

}
