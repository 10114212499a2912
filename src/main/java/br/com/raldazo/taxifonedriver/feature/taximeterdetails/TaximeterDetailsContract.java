/*
 * Defines the taximeter details view and presenter pair. The view has one setter per displayed
 * field. The two methods that take a Boolean also switch a row's visibility, and totalCostShow
 * takes a resolved color. The presenter receives the taximeter configuration and the job data to
 * render.
 */
package br.com.raldazo.taxifonedriver.feature.taximeterdetails;

import br.com.raldazo.taxifonedriver.mvp.BasePresenter;
import br.com.raldazo.taxifonedriver.mvp.BaseView;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;

public interface TaximeterDetailsContract {
    interface View extends BaseView<Presenter> {

        void showMessage(String message);

        void costOnStartSetText(String s);

        void totalStoppedTimeSetText(String s);

        void totalDistanceFlag1SetText(String s);

        void totalDistanceFlag2SetText(String s);

        void grossCostShow(String s, Boolean b);

        void discountShow(String s, Boolean b);

        void totalCostShow(String s, int color);

        void bandeiradaTextView(String s);

        void bandeira1TextView(String s);

        void bandeira2TextView(String s);

        void valorminimoTextView(String s);
    }

    interface Presenter extends BasePresenter {
        void show(TaximeterConfig taximeterConfig, TaximeterJobData data);
    }
}
