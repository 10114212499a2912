package br.com.raldazo.taxifonedriver.util;

/**
 * Classe utilitária para boolean
 */
public class BooleanUtil {

    /**
     * Converter a string passada no boolean correspondente.
     * Se a string for nula ou vazia retorna {@code defaultValue}
     * @param s String a ser convertida.
     * @param defaultValue Valor padrão caso a string esteja vazia ou nula.
     * @return O boolean correspondente a string passada.
     */
    public static Boolean toBoolean(final String s, final Boolean defaultValue) {
        Boolean b = defaultValue;
        if(StringUtil.isNullOrEmpty(s)) {
            return defaultValue;
        }

        try {
            // defaultValue applies only to null or empty input. Any other text except "true", in
            // any case, yields false.
            b = Boolean.valueOf(s);
        } catch(Exception ex) {}

        return b;
    }

}
