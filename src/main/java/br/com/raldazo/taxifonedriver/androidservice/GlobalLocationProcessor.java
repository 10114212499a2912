package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;

/**
 * Processa novas localizações provenientes de diversas fontes do dispositivo móvel, conforme o algoritmo implementado.
 */
public interface GlobalLocationProcessor {

    /**
     * Called for each fused location the service receives, and also for GPS locations in
     * debuggable builds.
     */
    void proccess(Location location);

}
