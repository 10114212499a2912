package br.com.raldazo.taxifonedriver.util;

/*
 * Interface de callback para execuções assíncronas
 */
public interface Callback<T> {
    /**
     * Receives the result of an asynchronous execution, typed as T.
     */
    void execute(T t);
}
