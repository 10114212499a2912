package br.com.raldazo.taxifonedriver.androidservice;

/**
 * Notifica a aplicação sobre atualizações de localização, localização não disponível ou outros eventos relacionados à
 * localização, como por exemplo, GPS desabilitado.
 */
@FunctionalInterface
public interface GlobalLocationNotifier {

    /**
     * Receives every location event; each implementation decides how the event reaches the rest of
     * the application.
     */
    void emit(GlobalLocationEvent event);

}
