/*
 * Home screen showing the driver's status button, theme switch, discount button and map toggle.
 * onCreateView wires each button to an anonymous HomeFragmentDelegate that reads the fragment's
 * context, activity and discount views through overrides. It also picks the visible theme button
 * and the background from the saved theme name. Between onStart and onStop the fragment listens on
 * the EventBus: UpdateDiscountEvent refreshes the discount view through the delegate, and
 * StatusChangeEvent recolors and relabels the status button. onResume shows the status stored in
 * preferences.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.delegate.HomeFragmentDelegate;
import br.com.raldazo.taxifonedriver.event.StatusChangeEvent;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    ImageButton themeLightButton;
    ImageButton themeDarkButton;

    private FloatingActionButton discountFab;
    private FrameLayout discountFabLayout;
    private TextView discountFabTextView;

    private Button changeStatusButton;
    private FrameLayout changeStatusButtonFrameLayout;

    /**
     * Built in onCreateView, so it is null before the view exists. onStart and the event handlers
     * rely on that order.
     */
    private HomeFragmentDelegate homeFragmentDelegate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        themeLightButton = view.findViewById(R.id.themeLightButton);
        themeDarkButton = view.findViewById(R.id.themeDarkButton);

        discountFab = view.findViewById(R.id.discountFab);
        discountFabLayout = view.findViewById(R.id.discountFabLayout);
        discountFabTextView = view.findViewById(R.id.discountFabTextView);

        changeStatusButton = view.findViewById(R.id.changeStatusButton);
        changeStatusButtonFrameLayout = view.findViewById(R.id.changeStatusButtonFrameLayout);

        // The delegate holds no views of its own. It reaches them through these overrides, so it
        // always sees the fields assigned just above.
        homeFragmentDelegate = new HomeFragmentDelegate() {
            @Override
            protected Context getContext() {
                return HomeFragment.this.getContext();
            }

            @Override
            protected Activity getActivity() {
                return HomeFragment.this.getActivity();
            }

            @Override
            protected FrameLayout getDiscountFabLayout() {
                return HomeFragment.this.discountFabLayout;
            }

            @Override
            protected TextView getDiscountFabTextView() {
                return HomeFragment.this.discountFabTextView;
            }

            @Override
            protected FloatingActionButton getDiscountFab() {
                return HomeFragment.this.discountFab;
            }
        };

        // Both theme buttons do the same toggle. Only one is visible, chosen below from the saved
        // theme.
        themeLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.homeFragmentDelegate.toggleTheme();
            }
        });

        themeDarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.homeFragmentDelegate.toggleTheme();
            }
        });

        // With the light theme saved, the dark button is shown as the one to switch to, and the
        // reverse for any other theme name.
        if (Preferences.getInstance(getContext()).getAppThemeName().equals(AppThemeService.APP_THEME_NAME_LIGHT)) {
            themeLightButton.setVisibility(View.GONE);
            themeDarkButton.setVisibility(View.VISIBLE);
        } else {
            themeLightButton.setVisibility(View.VISIBLE);
            themeDarkButton.setVisibility(View.GONE);
        }

        discountFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.homeFragmentDelegate.showDiscountSelectDialog();
            }
        });

        // Discount is refreshed on creation and again in onStart, as well as on each
        // UpdateDiscountEvent.
        homeFragmentDelegate.updateDiscount();

        view.findViewById(R.id.showMapFab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.homeFragmentDelegate.toggleMap();
            }
        });

        changeStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened on the HomeActivity singleton, not on this fragment's host
                // reference.
                HomeActivity.getInstance().showChangeStatusDialog();
            }
        });

        String appThemeName = Preferences.getInstance(getContext()).getAppThemeName();
        // Stays -1 when the saved theme name matches neither the light nor the dark constant.
        int backgroundImage = -1;

        if (appThemeName.equals(AppThemeService.APP_THEME_NAME_LIGHT)) {
            backgroundImage = R.drawable.home_fragment_bg_light;
        }

        if (appThemeName.equals(AppThemeService.APP_THEME_NAME_DARK)) {
            backgroundImage = R.drawable.home_fragment_bg_dark;
        }

        view.setBackgroundResource(backgroundImage);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered from onStart to onStop, so events still arrive while the fragment is visible
        // but paused.
        EventBus.getDefault().register(this);

        homeFragmentDelegate.updateDiscount();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        showStatus(Preferences.getInstance().getTaxifoneDriverStatus());
    }
    /**
     * Maps the status text to a background color and shows its label from TaxifoneDriverStatus.
     * For example, "OCUPADO" gives #FE9505 and any unknown text gives #777777.
     */
    private void showStatus(String status) {
        int statusColor;

        // The status must not be null, since equals is called on it. "FORA DE SERVICO", "INICIO DE
        // JORNADA" and "FIM DE JORNADA" share #FE0F0F.
        if (status.equals("FORA DE SERVICO") || status.equals("INICIO DE JORNADA")) {
            statusColor = Color.parseColor("#FE0F0F");
        }
        else if (status.equals("LIVRE")) {
            statusColor = Color.parseColor("#3BC027");
        }
        else if (status.equals("OCUPADO")) {
            statusColor = Color.parseColor("#FE9505");
        }
        else if (status.equals("EM CORRIDA")) {
            statusColor = Color.parseColor("#2CA6FE");
        }
        else if (status.startsWith("NO PA")) {
            statusColor = Color.parseColor("#3BC027");
        }
        else if (status.equals("FIM DE JORNADA")) {
            statusColor = Color.parseColor("#FE0F0F");
        }
        else {
            statusColor = Color.parseColor("#777777");
        }

        changeStatusButtonFrameLayout.setBackgroundColor(statusColor);
        changeStatusButton.setText(TaxifoneDriverStatus.getLabel(status, requireContext()));
    }


    //=============================================================
    // Event bus
    //=============================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateDiscountEvent event) {
        // Another component posts UpdateDiscountEvent when the discount changes, and this
        // recomputes the discount view from the delegate.
        homeFragmentDelegate.updateDiscount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusChangeEvent event) {
        // Uses the status carried by the event, not the one stored in preferences.
        showStatus(event.getStatus());
    }

    //=============================================================
    // Classes
    //=============================================================

    public static class UpdateDiscountEvent {}

}
