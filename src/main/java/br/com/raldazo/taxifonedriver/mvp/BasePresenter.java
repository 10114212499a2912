/*
 * Presenter contract with a single start() hook to begin its work.
 */
package br.com.raldazo.taxifonedriver.mvp;

public interface BasePresenter {

    void start();

}
