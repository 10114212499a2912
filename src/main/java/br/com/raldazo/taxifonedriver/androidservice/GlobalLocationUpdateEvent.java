package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;

/**
 * Evento de atualização de localização.
 */
public class GlobalLocationUpdateEvent implements GlobalLocationEvent {

    /**
     * Identifies which listener produced the event. Fused events may carry an earlier location as
     * output.
     */
    public static final String SOURCE_FUSED = "fused";
    public static final String SOURCE_NETWORK = "network";
    public static final String SOURCE_GPS = "gps";
    public static final String SOURCE_NOT_AVAILABLE = "not_available";

    /**
     * For network and GPS events, input and output are the same object. For fused events, the
     * output may be the last valid fused location.
     */
    private Location inputLocation;
    private Location outputLocation;

    /**
     * Has no setter, unlike the two locations.
     */
    private String source;

    /**
     * Construtor.
     *
     * @param inputLocation Localização de entrada, conforme recebida.
     * @param outputLocation Localização de saída, que é a última localização fused válida ou a própria localização
     *                       de entrada, conforme o algoritmo utilizado.
     * @param source Origem da localização.
     */
    public GlobalLocationUpdateEvent(Location inputLocation, Location outputLocation, String source) {

        this.inputLocation = inputLocation;
        this.outputLocation = outputLocation;
        this.source = source;
    }

    public Location getInputLocation() {
        return inputLocation;
    }

    public void setInputLocation(Location inputLocation) {
        this.inputLocation = inputLocation;
    }

    public Location getOutputLocation() {
        return outputLocation;
    }

    public void setOutputLocation(Location outputLocation) {
        this.outputLocation = outputLocation;
    }

    public String getSource() {
        return source;
    }

}
