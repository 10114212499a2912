/*
 * Displays the taximeter details as passive fields that the presenter fills in. onCreateView
 * inflates the layout, caches each field and clears its text, and the back button closes the host
 * activity. onActivityCreated colors the total-cost label by the app theme. onStart asks the
 * presenter to start, so setPresenter must have been called before the fragment starts. The
 * gross-cost and discount rows go through showField, which can change text and visibility
 * independently.
 */
package br.com.raldazo.taxifonedriver.feature.taximeterdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.util.AppToast;

import com.google.common.base.Preconditions;

public class TaximeterDetailsFragment extends Fragment implements TaximeterDetailsContract.View {

    private TextView costOnStartTextView;
    private TextView totalStoppedTimeTextView;
    private TextView totalDistanceFlag1TextView;
    private TextView totalDistanceFlag2TextView;
    private LinearLayout grossCostLayout;
    private TextView grossCostTextView;
    private LinearLayout discountLayout;
    private TextView discountTextView;
    private TextView totalCostLabelTextView;
    private TextView totalCostTextView;
    /**
     * Set through setPresenter by the presenter's constructor, and null until then. onStart calls
     * start on it.
     */
    private TaximeterDetailsContract.Presenter presenter;
    private TextView bandeiradaTextView;
    private TextView bandeira1TextView;
    private TextView bandeira2TextView;
    private TextView valorminimoTextView;

    public static TaximeterDetailsFragment newInstance() {
        return new TaximeterDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.taximeter_details_fragment, container, false);

        // Each id must exist in the inflated layout, because the setText calls below dereference
        // every cached field.
        costOnStartTextView = root.findViewById(R.id.costOnStartTextView);
        totalStoppedTimeTextView = root.findViewById(R.id.totalStoppedTimeTextView);
        totalDistanceFlag1TextView = root.findViewById(R.id.totalDistanceFlag1TextView);
        totalDistanceFlag2TextView = root.findViewById(R.id.totalDistanceFlag2TextView);
        grossCostLayout = root.findViewById(R.id.grossCostLayout);
        grossCostTextView = root.findViewById(R.id.grossCostTextView);
        discountLayout = root.findViewById(R.id.discountLayout);
        discountTextView = root.findViewById(R.id.discountTextView);
        totalCostLabelTextView = root.findViewById(R.id.totalCostLabelTextView);
        totalCostTextView = root.findViewById(R.id.totalCostTextView);
        bandeiradaTextView = root.findViewById(R.id.bandeiradaTextView);
        bandeira1TextView = root.findViewById(R.id.bandeira1TextView);
        bandeira2TextView = root.findViewById(R.id.bandeira2TextView);
        valorminimoTextView = root.findViewById(R.id.valorminimoTextView);

        // Blanks every field so the layout's text never shows before the presenter's first update.
        costOnStartTextView.setText("");
        totalStoppedTimeTextView.setText("");
        totalDistanceFlag1TextView.setText("");
        totalDistanceFlag2TextView.setText("");
        grossCostTextView.setText("");
        discountTextView.setText("");
        totalCostLabelTextView.setText("");
        totalCostTextView.setText("");
        bandeiradaTextView.setText("");
        bandeira1TextView.setText("");
        bandeira2TextView.setText("");
        valorminimoTextView.setText("");

        // The back button ends the whole activity, the same as the action bar's up arrow.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        };

        root.findViewById(R.id.backButton).setOnClickListener(onClickListener);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A light theme uses the primary color; any other theme uses the light warning color.
        int colorResId = AppThemeService.isAppThemeLight(getActivity()) ?
                R.color.colorPrimary : R.color.colorWarningLight;
        int totalCostLabelTextViewColor = getResources().getColor(colorResId);
        totalCostLabelTextView.setTextColor(totalCostLabelTextViewColor);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void setPresenter(TaximeterDetailsContract.Presenter presenter) {
        // A null presenter throws here rather than failing later in onStart.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showMessage(String message) {
        AppToast.show(getContext(), message);
    }

    @Override
    public void costOnStartSetText(String s) {
        costOnStartTextView.setText(s);
    }

    @Override
    public void totalStoppedTimeSetText(String s) {
        totalStoppedTimeTextView.setText(s);
    }

    @Override
    public void totalDistanceFlag1SetText(String s) {
        totalDistanceFlag1TextView.setText(s);
    }

    @Override
    public void totalDistanceFlag2SetText(String s) {
        totalDistanceFlag2TextView.setText(s);
    }

    @Override
    public void grossCostShow(String s, Boolean b) {
        showField(grossCostLayout, grossCostTextView, s, b);
    }

    @Override
    public void discountShow(String s, Boolean b) {
        showField(discountLayout, discountTextView, s, b);
    }

    /**
     * Null text leaves the current text as it is, and null visibility leaves the row as it is. For
     * example, discountShow(null, false) hides the discount row without touching its text.
     */
    private void showField(LinearLayout layout, TextView text, String s, Boolean b) {
        if (s != null)
            text.setText(s);

        if (b != null)
            layout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void totalCostShow(String s, int color) {
        // The color is applied on every call, so the red used for a total below the minimum is
        // replaced once the total reaches it.
        totalCostTextView.setText(s);
        totalCostTextView.setTextColor(color);
    }

    @Override
    public void bandeiradaTextView(String s) {
        bandeiradaTextView.setText(s);
    }

    @Override
    public void bandeira1TextView(String s) {
        bandeira1TextView.setText(s);
    }

    @Override
    public void bandeira2TextView(String s) {
        bandeira2TextView.setText(s);
    }

    @Override
    public void valorminimoTextView(String s) {
        valorminimoTextView.setText(s);
    }
}
