/*
 * Declares what the screens need from a taxi meter, whatever its implementation. They bind it to a
 * job, start and finish a session, and read price and distance. They also manage the finalization
 * and receive each update through OnTaximeterUpdate.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import br.com.raldazo.taxifonedriver.entity.Job;

public interface TaximeterAdapter {
    @FunctionalInterface
    interface OnTaximeterUpdate {
        void onTaximeterUpdate(TaximeterJobData taximeterJobData);
    }

    void connect(Job job, Runnable onConnected);

    boolean isConnected();

    void disconnect();

    void startNewSession();

    void finish();

    double getTotalPrice();

    double getTotalDistance();

    void saveFinalization();

    TaximeterJobData getLastSegment();

    TaximeterJobData getFinalization();

    TaximeterJobData getFinalizationByRideId(String rideId);

    boolean isFinalizationCancelable();

    void clearFinalization();

    void clearFinished();

    void setOnTaximeterUpdate(OnTaximeterUpdate onTaximeterUpdate);

    TaximeterConfig getTaximeterConfig();

    void clear();
}
