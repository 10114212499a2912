/*
 * Storage for the current job's data and for the status that startJob checks before metering.
 */
package br.com.raldazo.taxifonedriver.taximeter.v1;

import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;

public abstract class TaximeterRepository {
    abstract String getStatus();

    abstract void setJobData(TaximeterJobData jobData);

    abstract TaximeterJobData getJobData();
}
