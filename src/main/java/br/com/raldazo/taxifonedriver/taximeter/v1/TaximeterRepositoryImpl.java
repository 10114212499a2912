/*
 * Keeps taximeter state in the shared Preferences instance: job data through its dedicated
 * accessors, and the status as a string under its own key.
 */
package br.com.raldazo.taxifonedriver.taximeter.v1;

import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;

import java.util.ArrayList;
import java.util.List;

public class TaximeterRepositoryImpl extends TaximeterRepository {
    private static final String TAXIMETER_STATUS_PREF = "taximeter_status";

    @Override
    public String getStatus() {
        // Defaults to an empty string, so the status check in startJob never receives null.
        return Preferences.getInstance().getString(TAXIMETER_STATUS_PREF, "");
    }

    @Override
    public void setJobData(TaximeterJobData jobData) {
        Preferences.getInstance().setTaximeterJobData(jobData);
    }

    @Override
    public TaximeterJobData getJobData() {
        return Preferences.getInstance().getTaximeterJobData();
    }

    private static List<TaximeterLog> logs = new ArrayList<>();
}
