/*
 * Counts network bytes per day and per traffic type in a local table, and reports past days
 * upstream. Days come from the server date held in Preferences, not the phone's clock, truncated
 * to the first moment so each day has one row key per type. incrementForToday adds to today's
 * counter. sendReports sends one message for each of the seven previous days, then deletes rows
 * older than the seventh.
 */
package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.os.Build;

import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount;
import br.com.raldazo.taxifonedriver.message.NetworkTrafficMessage;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.LangUtil;

import java.util.Date;
import java.util.List;

public class NetworkTrafficService {

    private static final String TAG = "NetworkTrafficService";

    /**
     * Pattern for the report body's date: four-digit year, then two-digit month and day, with no
     * separators.
     */
    public static final String DATE_FORMAT = "yyyyMMdd";

    private Context context;

    public NetworkTrafficService(Context context) {
        this.context = context;
    }

    /**
     * Obs.: estamos considerando a data do servidor e não a data do celular.
     */
    public void incrementForToday(String type, long bytes) {
        final Date serverNow = Preferences.getInstance(context).getServerDate();
        // Truncating to the first moment makes every call on the same server day look up the same
        // row.
        final Date today = new DateBuilder(serverNow).firstMoment().build();

        // Creates the row on first use of a day and type; later calls add to it, treating stored
        // null bytes as 0. For example, a stored 1500 plus 300 bytes saves 1800.
        NetworkTrafficCount networkTrafficCount = NetworkTrafficCount.findByDateAndType(today, type);
        if (networkTrafficCount == null) {
            networkTrafficCount = new NetworkTrafficCount();
            networkTrafficCount.setDate(today);
            networkTrafficCount.setType(type);
            networkTrafficCount.setBytes(bytes);
            networkTrafficCount.save();

        } else {
            networkTrafficCount.setBytes(
                    LangUtil.valueOrElse(networkTrafficCount.getBytes(), 0L) + bytes);
            networkTrafficCount.update();
        }
    }

    /**
     * Envia os relatórios dos últimos sete dias e apaga os registros anteriores.
     */
    public void sendReports() {
        // Today is never reported here; the reports cover days -1 through -7 relative to the
        // server day.
        final Date serverNow = Preferences.getInstance(context).getServerDate();
        final Date today = new DateBuilder(serverNow).firstMoment().build();

        sendReport(new DateBuilder(today).plusDays(-1).firstMoment().build());
        sendReport(new DateBuilder(today).plusDays(-2).firstMoment().build());
        sendReport(new DateBuilder(today).plusDays(-3).firstMoment().build());
        sendReport(new DateBuilder(today).plusDays(-4).firstMoment().build());
        sendReport(new DateBuilder(today).plusDays(-5).firstMoment().build());
        sendReport(new DateBuilder(today).plusDays(-6).firstMoment().build());

        final Date sevenDaysAgo = new DateBuilder(today).plusDays(-7).firstMoment().build();
        sendReport(sevenDaysAgo);
        // The delete is strictly "less than", so the day -7 row that was just sent is kept. Only
        // rows from day -8 and older are removed.
        NetworkTrafficCount.deleteAllByDateLessThan(sevenDaysAgo);
    }

    /**
     * Sends nothing for a day with no rows. Each known type fills its own body field, and rows of
     * any other type are skipped.
     */
    private void sendReport(Date date) {
        final String dateStr = DateBuilder.format(date, DATE_FORMAT);
        final List<NetworkTrafficCount> networkTrafficCountList = NetworkTrafficCount.findByDate(date);
        if (!networkTrafficCountList.isEmpty()) {
            final NetworkTrafficMessage message = new MessageBuilder(context).createNetworkTrafficMessage();
            final NetworkTrafficMessage.NetworkTrafficMessageBody body = message.getBody();
            body.setDate(dateStr);
            body.setAndroidVersion(Build.VERSION.RELEASE);
            body.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);

            // totalIn sums MIDDLEWARE_IN, FIREBASE_IN and PROPERTIES_IN; totalOut sums
            // MIDDLEWARE_OUT and FTP_OUT. TYPE_PROPERTIES_UPDATES is set on its own field but
            // added to neither total. For example, MIDDLEWARE_IN 100, FIREBASE_IN 50 and FTP_OUT
            // 30 give totalIn 150 and totalOut 30.
            long totalIn = 0;
            long totalOut = 0;
            for (NetworkTrafficCount networkTrafficCount : networkTrafficCountList) {
                if ("MIDDLEWARE_IN".equals(networkTrafficCount.getType())) {
                    body.setMiddlewareIn(networkTrafficCount.getBytes());
                    totalIn += networkTrafficCount.getBytes();

                } else if ("MIDDLEWARE_OUT".equals(networkTrafficCount.getType())) {
                    body.setMiddlewareOut(networkTrafficCount.getBytes());
                    totalOut += networkTrafficCount.getBytes();

                } else if ("FIREBASE_IN".equals(networkTrafficCount.getType())) {
                    body.setFirebaseIn(networkTrafficCount.getBytes());
                    totalIn += networkTrafficCount.getBytes();

                } else if ("PROPERTIES_IN".equals(networkTrafficCount.getType())) {
                    body.setPropertiesIn(networkTrafficCount.getBytes());
                    totalIn += networkTrafficCount.getBytes();

                } else if ("TYPE_PROPERTIES_UPDATES".equals(networkTrafficCount.getType())) {
                    body.setPropertiesUpdates(networkTrafficCount.getBytes());

                } else if ("FTP_OUT".equals(networkTrafficCount.getType())) {
                    body.setFtpOut(networkTrafficCount.getBytes());
                    totalOut += networkTrafficCount.getBytes();
                }
            }

            body.setTotalIn(totalIn);
            body.setTotalOut(totalOut);
            int sdkInt = Build.VERSION.SDK_INT;
            // The message is sent through the static helper directly, not as a tracked message
            // job.
            UpstreamMessageService.send(message, context);
        }
    }
}
