/*
 * Filters incoming fused locations by their reported accuracy and remembers the last one with
 * accuracy of 300 metres or better. A location that is good enough becomes the new reference and
 * is emitted as both input and output. A worse one is emitted with the stored reference as output
 * only if that reference is recent enough and itself accurate enough; otherwise a not-available
 * event is sent instead. The stored reference is the only state kept between calls, so the outcome
 * of each call depends on what earlier calls accepted.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;

import java.util.Date;

/**
 * Processa as localizações conforme a acuracidade e a idade da última localização válida.
 */
public class GlobalLocationProcessorRoger implements GlobalLocationProcessor {

    private GlobalLocationNotifier notifier;

    private Location lastValidFusedLocation;

    public GlobalLocationProcessorRoger(GlobalLocationNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void proccess(Location location) {

        // A latitude or longitude of exactly zero is treated as invalid, the same as a null
        // location.
        if (location != null && location.getLatitude() !=0 && location.getLongitude() != 0) {

            // Worse than 1000 m: the reference must be under 180 s old. The bands below tighten
            // this limit to 120 s and then 90 s.
            if(location.getAccuracy() > 1000) {

                if (this.lastValidFusedLocation != null) {

                    // Difference of fix timestamps in milliseconds. A new location timestamped
                    // before the reference gives a negative value, which passes the age check.
                    long timeDiferent = location.getTime() - this.lastValidFusedLocation.getTime();

                    if (timeDiferent < 180 * 1000) {

                        if (lastValidFusedLocation.getAccuracy() < 500) {

                            // The event carries the poor location as input but the stored
                            // reference as output, so subscribers keep using the last accurate
                            // position.
                            GlobalLocationUpdateEvent event = new GlobalLocationUpdateEvent(location, lastValidFusedLocation, GlobalLocationUpdateEvent.SOURCE_FUSED);
                            this.notifier.emit(event);

                        } else {

                            publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior também não é boa");
                        }

                    } else {

                        publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior é muito antiga");
                    }

                } else {

                    publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior não disponível");
                }

            } else if (location.getAccuracy() > 500) {

                if (this.lastValidFusedLocation != null) {

                    long timeDiferent = location.getTime() - this.lastValidFusedLocation.getTime();

                    // Example: accuracy 700 m with a reference 100 s old and 20 m accurate emits
                    // an update; at 130 s the reference is reported as too old.
                    if (timeDiferent < 120 * 1000) {

                        if (lastValidFusedLocation.getAccuracy() < 500) {

                            GlobalLocationUpdateEvent event = new GlobalLocationUpdateEvent(location, lastValidFusedLocation, GlobalLocationUpdateEvent.SOURCE_FUSED);
                            this.notifier.emit(event);

                        } else {

                            publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior também não é boa");
                        }

                    } else {

                        publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior é muito antiga");
                    }

                } else {

                    publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior não disponível");
                }

            } else if (location.getAccuracy() > 300) {

                if (this.lastValidFusedLocation != null) {

                    long timeDiferent = location.getTime() - this.lastValidFusedLocation.getTime();

                    if (timeDiferent < 90 * 1000) {

                        if (lastValidFusedLocation.getAccuracy() < 300) {

                            GlobalLocationUpdateEvent event = new GlobalLocationUpdateEvent(location, lastValidFusedLocation, GlobalLocationUpdateEvent.SOURCE_FUSED);
                            this.notifier.emit(event);

                        } else {

                            publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior também não é boa");
                        }

                    } else {

                        publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior é muito antiga");
                    }

                } else {

                    publishNoLocationAvailableEvent("Acuracidade da localização nao é boa e anterior não disponível");
                }

            } else {

                // Only locations with accuracy of 300 m or better reach this branch, so the
                // reference never holds a worse fix.
                this.lastValidFusedLocation = location;

                GlobalLocationUpdateEvent event = new GlobalLocationUpdateEvent(location, location, GlobalLocationUpdateEvent.SOURCE_FUSED);
                this.notifier.emit(event);

            }

        } else {

            publishNoLocationAvailableEvent("Latitude ou longitude inválida");
        }

    }

    /**
     * Emits nothing while no reference exists, so failures before the first accepted location are
     * silent. Otherwise the event carries the elapsed milliseconds between the device clock and
     * the reference fix time.
     */
    private void publishNoLocationAvailableEvent(String errorMessage){

        if (lastValidFusedLocation != null) {

            Date now = new Date();
            long messageAgeSeconds = now.getTime() - lastValidFusedLocation.getTime();

            GlobalLocationNotAvailableEvent event = new GlobalLocationNotAvailableEvent(messageAgeSeconds, errorMessage);
            this.notifier.emit(event);
        }

    }

}
