/*
 * View contract that is handed the presenter of type T it works with.
 */
package br.com.raldazo.taxifonedriver.mvp;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
