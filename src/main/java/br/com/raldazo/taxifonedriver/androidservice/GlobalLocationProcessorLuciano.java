package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;

/**
 * Processador de localizações sem implementação; as localizações recebidas são ignoradas.
 */
public class GlobalLocationProcessorLuciano implements GlobalLocationProcessor {

    /**
     * Both fields are kept but never read, because proccess does nothing and no event is ever
     * emitted.
     */
    private GlobalLocationNotifier notifier;

    private Location lastValidFusedLocation;

    public GlobalLocationProcessorLuciano(GlobalLocationNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void proccess(Location location) {

    }

}
