/*
 * Defines the driver status strings and the rules over them: which values are recognized, which
 * changes a driver may request from a given status, and when a change clears pendencies. change
 * stores the status, description and current job qru in Preferences. The getCurrent methods read
 * them back, substituting NO_CONNECTION or an empty description while the application is
 * disconnected.
 */
package br.com.raldazo.taxifonedriver.message;

import android.content.Context;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaxifoneDriverStatus {
    public static final String OUT_OF_SERVICE = "FORA DE SERVICO";
    public static final String START_JORNEY = "INICIO DE JORNADA";
    public static final String FREE = "LIVRE";
    public static final String BUSY = "OCUPADO";
    public static final String RUNNING = "EM CORRIDA";
    public static final String AT_PA = "NO PA";
    /**
     * Differs from AT_PA by an underscore instead of a space, so a startsWith(AT_PA) test does not
     * match it.
     */
    public static final String AT_PA_NUMBER = "NO_PA";
    public static final String NOTES_PA = "ANOTA PA";
    public static final String END_JORNEY = "FIM DE JORNADA";
    /**
     * Absent from list(), so isValid rejects it; getLabel returns it unchanged.
     */
    public static final String NO_CONNECTION = "SEM CONEXÃO";

    /**
     * Returns a new mutable ArrayList on each call, so a caller may change it without affecting
     * later calls.
     */
    public static final List<String> list() {
        return new ArrayList<>(Arrays.asList(
                OUT_OF_SERVICE, START_JORNEY, FREE, BUSY, RUNNING, AT_PA, AT_PA_NUMBER, NOTES_PA, END_JORNEY
        ));
    }

    /**
     * Prefix match, so "LIVRE 2" passes because it starts with FREE.
     */
    public static boolean isValid(String status) {
        for (String validOne : list()) {
            if (status.startsWith(validOne)) {
                return true;
            }
        }
        return false;
    }

    public static final List<String> statusDriverCanRequestChangeTo() {
        return new ArrayList<>(Arrays.asList(
                FREE, BUSY, START_JORNEY, END_JORNEY, NOTES_PA
        ));
    }

    public static final List<String> freeStatusList() {
        return new ArrayList<>(Arrays.asList(
                START_JORNEY, FREE
        ));
    }

    /**
     * Tests prefixes in order. "LIVRE" gets FREE, BUSY and END_JORNEY minus FREE, giving [BUSY,
     * END_JORNEY]. AT_PA keeps all three, BUSY and RUNNING give FREE and END_JORNEY, and
     * OUT_OF_SERVICE gives START_JORNEY. Every other status gives an empty list.
     */
    public static final List<String> statusDriverCanRequestChangeTo(String status) {
        final List<String> statusDriverCanRequestChangeTo = new ArrayList<>();
        final List<String> availableStatus = Arrays.asList(
                FREE, BUSY, END_JORNEY
        );

        if (status.startsWith(OUT_OF_SERVICE)) {
            statusDriverCanRequestChangeTo.add(START_JORNEY);
        } else if (status.startsWith(START_JORNEY)) {
            // nada
        } else if (status.startsWith(FREE)) {
            statusDriverCanRequestChangeTo.addAll(availableStatus);
            statusDriverCanRequestChangeTo.remove(FREE);
        } else if (status.startsWith(BUSY)) {
            statusDriverCanRequestChangeTo.add(FREE);
            statusDriverCanRequestChangeTo.add(END_JORNEY);
        } else if (status.startsWith(RUNNING)) {
            statusDriverCanRequestChangeTo.add(FREE);
            statusDriverCanRequestChangeTo.add(END_JORNEY);
        } else if (status.startsWith(AT_PA)) {
            statusDriverCanRequestChangeTo.addAll(availableStatus);
        } else if (status.startsWith(AT_PA_NUMBER)
                || status.startsWith(NOTES_PA)) {
            //TODO: como ficam estes status?
        } else if (status.startsWith(END_JORNEY)) {
            //TODO: como ficam estes status?
        }

        return statusDriverCanRequestChangeTo;
    }

    public static void change(String status, String currentJobQru, Context context) {
        change(status, null, currentJobQru, context);
    }

    /**
     * Order matters: the stored status is read for shouldClearPendencies before it is overwritten.
     * The qru is kept only when status equals RUNNING exactly; otherwise null is stored. status
     * must be non-null, since equals is called on it.
     */
    public static void change(String status, String description, String currentJobQru, Context context) {
        final Preferences prefs = Preferences.getInstance(context);
        if (shouldClearPendencies(prefs.getTaxifoneDriverStatus(), status)) OnPendenciesMessageAction.clearPendencies(context);
        prefs.setTaxifoneDriverStatus(status);
        prefs.setPrefTaxifoneDriverStatusDescription(description);
        prefs.setCurrentJobQru(status.equals(RUNNING) ? currentJobQru : null);
    }

    /**
     * Returns false when either side is null, for FREE to any AT_PA-prefixed status, between two
     * AT_PA-prefixed statuses, and from AT_PA to FREE. Any other change, FREE to FREE included,
     * returns true. FREE is compared with equals, so a current "LIVRE 2" gets no exemption.
     */
    public static boolean shouldClearPendencies(String currentTaxifoneDriverStatus, String newTaxifoneDriverStatus) {
        if(currentTaxifoneDriverStatus == null || newTaxifoneDriverStatus == null) return false;
        if(currentTaxifoneDriverStatus.equals(FREE) && newTaxifoneDriverStatus.startsWith(AT_PA)) return false;
        if(currentTaxifoneDriverStatus.startsWith(AT_PA) && newTaxifoneDriverStatus.startsWith(AT_PA)) return false;
        if(currentTaxifoneDriverStatus.startsWith(AT_PA) && newTaxifoneDriverStatus.equals(FREE)) return false;
        return true;
    }

    /**
     * Reads the qru from the message only for RUNNING and passes it through the three-argument
     * change, so the stored description becomes null.
     */
    public static void change(StatusMessage statusMessage, Context context) {
        String status = statusMessage.getBody().getStatus();
        String qru = status.equals(TaxifoneDriverStatus.RUNNING) ? statusMessage.getBody().getQru() : null;
        change(status, qru, context);
    }

    /**
     * While disconnected, NO_CONNECTION is reported and the stored status is left untouched.
     */
    public static String getCurrentConsideringNoConnection(){
        return TaxifoneDriverApplication.getInstance().isDisconnected()
                ? TaxifoneDriverStatus.NO_CONNECTION
                : Preferences.getInstance().getTaxifoneDriverStatus();
    }

    public static String getCurrentDescriptionConsideringNoConnection(){
        return TaxifoneDriverApplication.getInstance().isDisconnected()
                ? ""
                : Preferences.getInstance().getPrefTaxifoneDriverStatusDescription();
    }

    /**
     * Exact equals matching, so a suffixed value like "NO PA 3" falls through and is returned as
     * is; null or empty gives an empty string.
     */
    public static String getLabel(String status, Context context) {
        if (OUT_OF_SERVICE.equals(status)) {
            return context.getString(R.string.status_out_of_service);
        } else if (START_JORNEY.equals(status)) {
            return context.getString(R.string.status_start_journey);
        } else if (FREE.equals(status)) {
            return context.getString(R.string.status_free);
        } else if (BUSY.equals(status)) {
            return context.getString(R.string.status_busy);
        } else if (RUNNING.equals(status)) {
            return context.getString(R.string.status_running);
        } else if(AT_PA.equals(status)) {
            return context.getString(R.string.status_at_pa);
        } else if (AT_PA_NUMBER.equals(status)) {
            return context.getString(R.string.status_at_pa_number);
        } else if (NOTES_PA.equals(status)) {
            return context.getString(R.string.status_notes_pa);
        } else if (END_JORNEY.equals(status)) {
            return context.getString(R.string.status_end_journey);
        } else if (StringUtil.isNotNullOrEmpty(status)) {
            return status;
        }
        return "";
    }
}
