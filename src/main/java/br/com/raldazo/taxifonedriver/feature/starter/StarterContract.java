/*
 * Declares the starter screen's view and presenter pair: the view shows a text message and the
 * presenter adds no methods of its own.
 */
package br.com.raldazo.taxifonedriver.feature.starter;

import br.com.raldazo.taxifonedriver.mvp.BasePresenter;
import br.com.raldazo.taxifonedriver.mvp.BaseView;

public interface StarterContract {
    interface View extends BaseView<StarterContract.Presenter> {
        void showMessage(String message);
    }

    interface Presenter extends BasePresenter {
    }
}
