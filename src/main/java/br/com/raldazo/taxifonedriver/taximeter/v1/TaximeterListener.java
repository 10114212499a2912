/*
 * Callbacks a taximeter owner receives: readiness, a start failure with its connection result, and
 * each job data change.
 */
package br.com.raldazo.taxifonedriver.taximeter.v1;

import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;

import com.google.android.gms.common.ConnectionResult;

public interface TaximeterListener {
    void readyToStart();
    void failOnStart(ConnectionResult connResult);
    void onTaximeterUpdate(TaximeterJobData jobData);
}
