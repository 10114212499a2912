/*
 * Shows the list of PA entries sent by the server in a ListView with a sortable header row, and
 * keeps it fresh by sending a list request through UpstreamMessageService on a per-second
 * countdown. Replies come back through onMessage. It turns each PA into a PaListItem with schedule
 * counts per time window, re-applies the sort saved in Preferences and restarts the countdown. One
 * Handler drives both the countdown and a 10-second retry, and onResume and onPause start and stop
 * them, so onCreateView must have run first. Tapping a row opens a dialog with its cars, schedules
 * and a navigation button, and car links there fetch driver details in the background.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.adapter.PaListAdapter;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.event.ViewUpdateEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PaListMessage;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.DriverResponse;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.TaxifoneServiceClient;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.ProgressDialogAsyncTask;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.UIUtil;

import com.annimon.stream.Collectors;
import com.annimon.stream.IntStream;
import com.annimon.stream.Stream;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class PaListFragment extends Fragment {

    static final String TAG = PaListFragment.class.getSimpleName();

    private static final boolean WAIT_FIRST_RESPONSE = false;

    private FloatingActionButton toggleFab;
    private FloatingActionButton goToPaFab;

    /**
     * Stays false until the first PaListMessage arrives. Until then update() restarts the
     * countdown after each request instead of arming the 10-second retry.
     */
    private boolean gotFirstResponse;

    private TextView loadingTextView;
    private TextView noItemTextView;
    private ListView listView;
    private LinearLayout headerNameLayout;
    private TextView headerNameTextView;
    private TextView headerCarsTextView;
    private TextView header15TextView;
    private TextView header30TextView;
    private TextView header30PlusTextView;
    private TextView header45TextView;
    private TextView header45PlusTextView;
    private TextView updateTimeTextView;
    private TextView updateSecsTextView;

    private PaListAdapter paListAdapter;

    /**
     * Mirrors onResume and onPause. The countdown runnable checks it, so a tick that was already
     * posted does nothing once the fragment is paused.
     */
    private boolean isResumed;

    /**
     * Created at the end of onCreateView. onShowingChanged treats null as a view that is not built
     * yet and does nothing.
     */
    private Handler handler;
    /**
     * Countdown length in seconds, read once from Preferences in onCreateView.
     */
    private int updateSecs;
    /**
     * Seconds elapsed in the current countdown. startUpdating sets it to -1, so the first tick,
     * which runs at once, brings it to 0 and shows the full count.
     */
    private int updateCurrentSecs;
    /**
     * Number of the current request attempt. update() shows one extra dot for each attempt after
     * the first, and the timeout runnable raises it before each retry.
     */
    private int updateTries;

    /**
     * Message handed in through setPaListMessage. When it is set, loadPaList replays it instead of
     * asking the server.
     */
    private PaListMessage paListMessage;
    /**
     * Rows in display order. The sort methods reorder this same list in place and hand it to the
     * adapter, so a list-view position minus the header count indexes it.
     */
    private List<PaListItem> paListItemList;

    /**
     * Runs one tick per second. With updateSecs of 30, the first tick shows 30 and later ticks
     * show 29, 28 and so on. On the tick where updateCurrentSecs reaches 30, it sends the request
     * instead of reposting itself. With updateSecs of 0, the request goes out on the very first
     * tick.
     */
    private Runnable updateRunnable = new Runnable() {
        public void run() {

            // A tick posted before onPause can still run, and returning here ends the chain
            // without sending a request.
            if (!isResumed)
                return;

            updateCurrentSecs++;

            if (updateCurrentSecs == updateSecs) {
                // A countdown-driven request starts a new series of attempts, so the dot count
                // resets.
                updateTries = 1;
                update();
            } else {
                updateSecsTextView.setText(getString(R.string.updating_in_ellipsis, updateSecs - updateCurrentSecs));
                handler.postDelayed(updateRunnable, 1000);
            }
        }
    };

    /**
     * Fires 10 seconds after a request if no reply has cleared it. onMessage removes it whenever a
     * PaListMessage arrives, so it keeps retrying only while replies are missing.
     */
    private Runnable updateTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is raised before resending, so each retry shows one more dot than the
            // attempt before it.
            updateTries++;
            PaListFragment.this.update();
        }
    };

    /**
     * Sends one list request and decides what follows it. Once a reply has been seen, a 10-second
     * timeout retries until onMessage cancels it. Before that, the countdown is restarted, so
     * requests repeat every updateSecs seconds. With updateTries of 3, the label gets two dots
     * after the base text.
     */
    private void update() {
        StringBuilder builder = new StringBuilder(getString(R.string.updating_ellipsis));
        for (int i = 1; i < updateTries; i++) {
            builder.append(".");
        }
        updateSecsTextView.setText(builder);
        Context context = TaxifoneDriverApplication.getContext();

        UpstreamMessageService.send(new MessageBuilder(context).createRequestPaListMessage(), context);

        if (gotFirstResponse) {
            handler.postDelayed(updateTimeoutRunnable, 10000);
        } else {
            startUpdating();
        }
    }

    /**
     * Builds the view and wires each header column to its sort method and the two buttons to their
     * actions. It creates the Handler last, and onResume's check for a non-null handler relies on
     * that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pa_list_fragment, container, false);

        loadingTextView = view.findViewById(R.id.loadingTextView);
        noItemTextView = view.findViewById(R.id.noItemTextView);
        listView = view.findViewById(R.id.listView);

        updateTimeTextView = view.findViewById(R.id.updateTimeTextView);
        updateSecsTextView = view.findViewById(R.id.updateSecsTextView);

        toggleFab = view.findViewById(R.id.toggleFab);
        goToPaFab = view.findViewById(R.id.goToPaFab);

        noItemTextView.setVisibility(View.GONE);

        // The header is inflated with no parent and added as the list header view. It takes list
        // position 0, so every data row is shifted by one.
        View headListView = inflater.inflate(R.layout.pa_list_header, null);
        listView.addHeaderView(headListView);

        headerNameLayout = headListView.findViewById(R.id.headerNameLayout);
        headerNameTextView = headListView.findViewById(R.id.headerNameTextView);
        headerCarsTextView = headListView.findViewById(R.id.headerCarsTextView);
        header15TextView = headListView.findViewById(R.id.header15TextView);
        header30TextView = headListView.findViewById(R.id.header30TextView);
        header30PlusTextView = headListView.findViewById(R.id.header30PlusTextView);
        header45TextView = headListView.findViewById(R.id.header45TextView);
        header45PlusTextView = headListView.findViewById(R.id.header45PlusTextView);

        // The position counts the header row, which listViewOnClick skips.
        listView.setOnItemClickListener((parent, view1, position, id) -> listViewOnClick(position));

        headerNameTextView.setText("");
        // Each header tap asks isSortAscending whether to flip the current direction (same column)
        // or to start ascending (new column). The name column listens on its whole layout and is
        // the only one that shows a toast.
        headerNameLayout.setOnClickListener(v -> sortHeaderName(isSortAscending("name"), true));

        headerCarsTextView.setText("");
        headerCarsTextView.setOnClickListener(v -> sortHeaderCars(isSortAscending("cars")));

        header15TextView.setOnClickListener(v -> sortHeaderSchedule15(isSortAscending("schedule15")));

        header30TextView.setOnClickListener(v -> sortHeaderSchedule30(isSortAscending("schedule30")));

        // colunas opcionais: podem nao existir no layout do cabecalho
        if (header30PlusTextView != null) {
            header30PlusTextView.setOnClickListener(v -> sortHeaderSchedule30Plus(isSortAscending("schedule30Plus")));
        }
        if (header45TextView != null) {
            header45TextView.setOnClickListener(v -> sortHeaderSchedule45(isSortAscending("schedule45")));
        }
        if (header45PlusTextView != null) {
            header45PlusTextView.setOnClickListener(v -> sortHeaderSchedule45Plus(isSortAscending("schedule45Plus")));
        }

        updateSecs = Preferences.getInstance().getPaListUpdate();

        // Starts empty, so the go-to button and row clicks find nothing until the first reply.
        paListItemList = new ArrayList<PaListItem>();

        // The adapter starts with no rows. The sort methods hand it paListItemList once a reply
        // has been sorted.
        paListAdapter = new PaListAdapter(new ArrayList(), getContext());
        listView.setAdapter(paListAdapter);

        // Asks the host activity, through the EventBus, to show the car queue tab. The button only
        // appears when that preference is on.
        toggleFab.setOnClickListener(v -> EventBus.getDefault().post(new ViewUpdateEvent(HomeActivity.EVENT_SHOW_TAB_CAR_QUEUE)));
        toggleFab.setVisibility(Preferences.getInstance().isShowCarQueue() ? View.VISIBLE : View.GONE);

        goToPaFab.setOnClickListener(v -> {

            // The company's remote id is used as this device's car id, the same value
            // listViewOnClick and createPaListItemList match against the car lists.
            String value = Preferences.getInstance().getCompany().getRemoteId();

            // Finds the first PA whose car list holds that id. The result is -1 when the car is in
            // no PA, and then nothing scrolls.
            int position = IntStream.range(0, paListItemList.size())
                    .filter(i -> paListItemList.get(i).cars.contains(value))
                    .findFirst()
                    .orElse(-1);
            if (position != -1) {
                // Adding the header count turns a list index into a list-view position, so index 4
                // scrolls to position 5.
                listView.smoothScrollToPosition(position + listView.getHeaderViewsCount());
            }
        });

        handler = new Handler();

        return view;
    }

    /**
     * Opens a detail dialog for the tapped row. Position 0 is the header, and position n maps to
     * paListItemList index n - 1.
     */
    private void listViewOnClick(int listViewPosition) {
        if (listViewPosition == 0) {
            // acontece quando o usuario pressiona a linha de cabecalho
            return;
        }
        PaListItem paListItem = paListItemList.get(listViewPosition - 1);
        PaListMessage.Pa pa = paListItem.pa;
        StringBuilder builder = new StringBuilder();

        // Shows the car's 1-based place in the queue: with cars 12, 7 and 30 and own id 7, the
        // text says position 2. Any exception here, such as a non-numeric remote id, is only
        // logged and the line is left out.
        try {
            Integer myCarId = Integer.parseInt(Preferences.getInstance().getCompany().getRemoteId());
            List<Integer> carIdList = paListItem.pa.carIntegerList();
            if (carIdList.contains(myCarId)) {
                builder.append(getString(R.string.you_are_in_line, carIdList.indexOf(myCarId) + 1));
                builder.append("\n\n");
            }
        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
        }

        builder.append(getString(R.string.pa_cars) + "\n");

        final Preferences preferences = Preferences.getInstance();
        String strCarList = Stream.of(pa.carList())
                .map(car -> preferences.isPaListShowDriverDetails() ? String.format("<a href=\"car://%s\">%s</a>", car, Strings.padStart(car, 3, '0')) : car)
                .collect(Collectors.joining(",  "));
        builder.append("<big>");
        builder.append(strCarList);
        builder.append("</big>");

        // Schedules appear only when the PA has any, one per line, using each schedule's toString.
        if (!pa.getSchedule().isEmpty()) {
            String strColor;
            if (Preferences.getInstance(getContext()).getAppThemeName().equals(AppThemeService.APP_THEME_NAME_DARK)) {
                strColor = "#FFFFFF";
            } else {
                strColor = "#00B3AF";
            }
            int color = ContextCompat.getColor(getContext(), R.color.colorAccent);
            builder.append("\n\n");
            builder.append(getString(R.string.pa_schedules));
            builder.append("\n");
            for (PaListMessage.Schedule schedule : pa.getSchedule()) {
                builder.append(schedule.toString());
                builder.append("\n");
            }
        }

        // The base time shown is the server time kept in Preferences, not the device clock.
        Date baseTime = new Date(Preferences.getInstance(getContext()).getServerTime());

        builder.append("\n\n" + getString(R.string.base_time) + "\n")
                .append(DateBuilder.format(baseTime, "dd/MM/yyyy HH:mm"));

        // The title puts the header's column title before the PA name and adds a space only when
        // that title is not empty.
        String title = headerNameTextView.getText().toString();
        if (StringUtil.isNotNullOrEmpty(title)) {
            title += " ";
        }
        title += pa.getName();

        // Newlines become <br> before Html.fromHtml, because HTML parsing would otherwise fold
        // them into spaces. The big tags and car links stay as markup. The dialog is not
        // cancelable, so only a button closes it.
        AlertDialog.Builder builder2 = new TaxifoneAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(Html.fromHtml(builder.toString().replaceAll("\\n", "<br>")))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null);

        LatLng latLng = pa.getLocation();
        // The Navigate button exists only for PAs with a location. It passes whatever navigation
        // app is saved, and navigateTo shows the chooser when that value is null.
        if (latLng != null) {
            builder2.setNeutralButton(R.string.navigate, (dialog, which) -> {
                String navigationApp = Preferences.getInstance(getContext()).getString("navigationAppPref");
                navigateTo(navigationApp, null, latLng.latitude, latLng.longitude, null);
            });
        }

        final AlertDialog dialog = builder2.create();

        // The movement method is set when the dialog is shown, once the message TextView exists,
        // so links in it react to touches.
        dialog.setOnShowListener(dialog1 -> {
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(new LinkMovementMethod() {
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    boolean result = false;
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        Layout layout = widget.getLayout();
                        // Maps the touch point to a character offset, first by line and then by
                        // horizontal position, and looks for a URLSpan covering that offset.
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);
                        try {
                            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                            if (link != null && link.length > 0) {
                                String url = link[0].getURL();
                                Uri uri = Uri.parse(url);
                                String scheme = uri.getScheme();
                                if ("car".equals(scheme)) {
                                    String prefix = uri.getAuthority();
                                    ShowVehicleDetailsAsyncTask task = new ShowVehicleDetailsAsyncTask(getActivity(), prefix);
                                    task.execute();
                                    result = true;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "erro inesperado", e);
                        }
                    }
                    return result;
                }
            });
        });

        dialog.show();
    }

    /**
     * Tenta navegar no aplicativo app informado.
     * app: GOOGLE MAPS ou WAZE
     * mode: (A)ddress ou (C)oordinates
     */
    private void navigateTo(String app, String mode, double latitude, double longitude, String address) {

        boolean isGoogleInstalled = DeviceUtil.isGoogleMapsInstalled(getContext());
        boolean isWazeInstalled = DeviceUtil.isWazeInstalled(getContext());

        // When only one navigation app is installed, it replaces the requested app. When neither
        // is installed, a toast ends the call. Only with both installed does the app argument
        // decide, and a null app leads to the chooser.
        if (!isGoogleInstalled || !isWazeInstalled) {
            if (isGoogleInstalled) {
                app = getString(R.string.navigation_app_google_maps_value);
            } else if (isWazeInstalled) {
                app = getString(R.string.navigation_app_waze_value);
            } else {
                AppToast.show(getContext(), getString(R.string.no_navigation_app));
                return;
            }
        }

        // Coordinates mode is the default. Address mode is used only when mode is "A" and the
        // address is not empty.
        if (mode == null) {
            mode = "C";
        }

        if (app == null) {
            showSelectNavigationAppDialog(mode, latitude, longitude, null);

        } else if (app.equals(getString(R.string.navigation_app_google_maps_value))) {
            try {
                // Coordinates are formatted with Locale.US so the decimal separator is a dot:
                // -23.5 and -46.6 become "-23.50000000,-46.60000000", which is then URL-encoded
                // into the q parameter.
                if (!mode.equals("A") || StringUtil.isNullOrEmpty(address)) {
                    address = String.format(Locale.US, "%.8f,%.8f", latitude, longitude);
                }

                String strUrl = "google.navigation:mode=d&q=" + URLEncoder.encode(address, "UTF-8");

                Uri uri = Uri.parse(strUrl);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the package sends the intent straight to Google Maps. If it cannot
                // start, the catch shows a toast.
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            } catch (Exception e) {
                AppToast.show(getContext(), getString(R.string.could_not_display_navigation));
            }
        } else if (app.equals(getString(R.string.navigation_app_waze_value))) {
            try {
                String url;
                // Waze gets a search query for addresses and an ll pair for coordinates, both with
                // navigate=yes.
                if (mode.equals("A") && !StringUtil.isNullOrEmpty(address)) {
                    url = String.format(Locale.US, "%s?q=%s&navigate=yes", "https://waze.com/ul", StringUtil.urlEncode(address));
                } else {
                    url = String.format(Locale.US, "%s?ll=%.8f,%.8f&navigate=yes", "https://waze.com/ul", latitude, longitude);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
            } catch (Exception e) {
                AppToast.show(getContext(), getString(R.string.could_not_display_navigation));
            }
        }
    }

    /**
     * Lets the user pick Google Maps or Waze and optionally save the choice as navigationAppPref.
     * OK with a choice calls navigateTo again with the same mode and target, and OK with no choice
     * only shows a toast.
     */
    private void showSelectNavigationAppDialog(final String mode, final Double latitude, final Double longitude, final String address) {

        View view = getLayoutInflater().inflate(R.layout.navigation_app_dialog, null);
        final RadioButton googleMapsRadioButton = view.findViewById(R.id.googleMapsRadioButton);
        final RadioButton wazeRadioButton = view.findViewById(R.id.wazeRadioButton);
        final CheckBox saveCheckBox = view.findViewById(R.id.saveCheckBox);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.navigation_app))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    boolean googleMapsSelected = googleMapsRadioButton.isChecked();
                    boolean wazeSelected = wazeRadioButton.isChecked();
                    String app = googleMapsSelected ?
                            getString(R.string.navigation_app_google_maps_value) :
                            (wazeSelected ? getString(R.string.navigation_app_waze_value) : null);
                    if (saveCheckBox.isChecked() && app != null) {
                        Preferences.getInstance(getContext()).putString("navigationAppPref", app);
                    }
                    if (googleMapsSelected || wazeSelected) {
                        navigateTo(app, mode, latitude, longitude, address);
                    } else {
                        AppToast.show(getContext(), getString(R.string.select_navigation_app));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        UIUtil.addAppStandardWindowFlags(dialog.getWindow());
        dialog.show();
    }

    /**
     * Registers a one-step showcase on the name header. Any failure from the showcase library is
     * only logged.
     */
    private void showTutorial() {
        try {
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "pa_list_tutorial");
            sequence.addSequenceItem(headerNameTextView,
                    "Toque nos itens do cabeçalho para ordenar.",
                    "ENTENDI");
            sequence.start();
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Removes both pending runnables so no tick or retry reaches the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpdating();
    }

    /**
     * With no stored message, it asks the server right away as attempt 1. When a message was
     * handed in through setPaListMessage, that message is shown at once instead, which also
     * restarts the countdown.
     */
    private void loadPaList() {
        if (paListMessage == null) {
            updateTries = 1;
            update();
        } else {
            onMessage(paListMessage);
        }
    }

    /**
     * Clearing both runnables first keeps only one countdown running. The direct run() shows the
     * full count immediately.
     */
    private void startUpdating() {
        stopUpdating();
        updateCurrentSecs = -1;
        updateRunnable.run();
    }

    private void stopUpdating() {
        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(updateTimeoutRunnable);
    }

    /**
     * Takes a server reply from outside and ignores messages of other types. A PaListMessage marks
     * the first response, cancels the pending retry, rebuilds the rows and restarts the countdown.
     */
    public void onMessage(Message message) {
        if (message instanceof PaListMessage) {

            gotFirstResponse = true;
            handler.removeCallbacks(updateTimeoutRunnable);

            loadingTextView.setVisibility(View.GONE);

            PaListMessage paListMessage = ((PaListMessage) message);

            // Column titles come from the message and fall back to the built-in strings when
            // empty.
            String s = paListMessage.getBody().getPaColName();
            s = StringUtil.notEmptyOrElse(s, getString(R.string.pa));
            headerNameTextView.setText(s);

            s = StringUtil.notEmptyOrElse(paListMessage.getBody().getCarColName(), getString(R.string.cars));
            headerCarsTextView.setText(s);

            List<PaListMessage.Pa> list = paListMessage.getBody().getPaList();
            if (list.isEmpty()) {
                noItemTextView.setVisibility(View.VISIBLE);
            } else {
                noItemTextView.setVisibility(View.GONE);
            }

            // Rows are rebuilt from scratch on each reply. The adapter only receives them when one
            // of the sort methods below runs.
            paListItemList = createPaListItemList(list);

            String sortValue = Preferences.getInstance(getContext()).getPaListSortColumn();
            // apos obter a lista, executa a ordenacao que foi usada anteriormente.
            if (sortValue.contains("name")) {
                sortHeaderName(sortValue.contains("asc"), false);
            } else if (sortValue.contains("cars")) {
                sortHeaderCars(sortValue.contains("asc"));
            } else if (sortValue.contains("schedule15")) {
                sortHeaderSchedule15(sortValue.contains("asc"));
            } else if (sortValue.contains("schedule30Plus")) {
                sortHeaderSchedule30Plus(sortValue.contains("asc"));
            } else if (sortValue.contains("schedule30")) {
                sortHeaderSchedule30(sortValue.contains("asc"));
            } else if (sortValue.contains("schedule45Plus")) {
                sortHeaderSchedule45Plus(sortValue.contains("asc"));
            } else if (sortValue.contains("schedule45")) {
                sortHeaderSchedule45(sortValue.contains("asc"));
            }

            // The time shown is the stored server time, formatted with the default locale.
            Date baseTime = new Date(Preferences.getInstance(getActivity()).getServerTime());
            java.text.DateFormat format = new SimpleDateFormat("HH:mm:ss");
            updateTimeTextView.setText(format.format(baseTime) + " - ");

            // Restarting here means the next request goes out updateSecs seconds after this reply.
            startUpdating();
        }
    }

    public void setPaListMessage(PaListMessage paListMessage) {
        this.paListMessage = paListMessage;
    }

    /**
     * Builds one row per PA in the given order. Schedules are counted into windows measured from
     * the stored server time: before +15 minutes, between +15 and +30, after +30, between +30 and
     * +45, and after +45. The after-30 count therefore also covers both 45 windows. With a base of
     * 10:00 and schedules at 10:05, 10:20, 10:40 and 10:50, the counts are 1, 1, 2, 1 and 1. Zero
     * counts stay null.
     */
    public List<PaListItem> createPaListItemList(List<PaListMessage.Pa> paList) {
        List<PaListItem> paListItemList = new ArrayList<>();

        String myCarId = Preferences.getInstance().getCompany().getRemoteId();
        for (PaListMessage.Pa pa : paList) {
            PaListItem paListItem = new PaListItem();
            paListItem.pa = pa;
            paListItem.name = pa.getName();
            paListItem.distance = pa.getDistance();
            List<String> cars = pa.carList();
            paListItem.cars = cars;

            // Marks rows whose car list contains this device's car id, compared after trimming the
            // stored id. With no id, every row stays unhighlighted.
            if (myCarId != null) {
                paListItem.highlighted = Stream.of(cars).filter(car -> car.equals(myCarId.trim())).findFirst().isPresent();
            }
            Preferences preferences = Preferences.getInstance(getContext());
            Date baseTime = new Date(preferences.getServerTime());

            Date in15Minutes = new DateBuilder(baseTime).plusMins(15).build();
            Integer quantity = 0;
            for (PaListMessage.Schedule schedule : pa.getSchedule()) {
                if (schedule.dtDate().before(in15Minutes)) {
                    quantity++;
                }
            }
            if (quantity > 0) {
                paListItem.schedule15 = quantity;
            }

            Date in30Minutes = new DateBuilder(baseTime).plusMins(30).build();
            quantity = 0;
            for (PaListMessage.Schedule schedule : pa.getSchedule()) {
                if (schedule.dtDate().after(in15Minutes) && schedule.dtDate().before(in30Minutes)) {
                    quantity++;
                }
            }
            if (quantity > 0) {
                paListItem.schedule30 = quantity;
            }

            quantity = 0;
            for (PaListMessage.Schedule schedule : pa.getSchedule()) {
                if (schedule.dtDate().after(in30Minutes)) {
                    quantity++;
                }
            }
            if (quantity > 0) {
                paListItem.schedule30Plus = quantity;
            }

            Date in45Minutes = new DateBuilder(baseTime).plusMins(45).build();
            quantity = 0;
            for (PaListMessage.Schedule schedule : pa.getSchedule()) {
                if (schedule.dtDate().after(in30Minutes) && schedule.dtDate().before(in45Minutes)) {
                    quantity++;
                }
            }
            if (quantity > 0) {
                paListItem.schedule45 = quantity;
            }

            quantity = 0;
            for (PaListMessage.Schedule schedule : pa.getSchedule()) {
                if (schedule.dtDate().after(in45Minutes)) {
                    quantity++;
                }
            }
            if (quantity > 0) {
                paListItem.schedule45Plus = quantity;
            }

            paListItemList.add(paListItem);
        }

        return paListItemList;
    }

    /**
     * Stores the sort as "column asc" or "column desc", the format that isSortAscending and
     * onMessage parse back.
     */
    private void saveOrdering(String column, boolean ascending) {
        String value = column + " " + (ascending ? "asc" : "desc");
        Preferences.getInstance(getContext()).setPaListSortColumn(value);
    }

    /**
     * Retorna se é para ser ascendente.
     *
     * @param sortHeaderColumnName Nome da coluna: "name", "cars", "schedule15", "schedule30", "schedule30Plus", "schedule45", "schedule45Plus"
     */
    private boolean isSortAscending(String sortHeaderColumnName) {
        String value = Preferences.getInstance(getContext()).getPaListSortColumn();
        // Expects the stored value to hold a column and a direction separated by a space. Tapping
        // the column already in use flips it: with "cars asc" stored, a tap on cars gives false. A
        // tap on any other column gives true.
        String[] arr = value.split(" ");

        String col = arr[0];
        boolean asc = arr[1].equals("asc");

        if (sortHeaderColumnName.equals(col)) {
            asc = !asc;
        } else {
            asc = true;
        }

        return asc;
    }

    /**
     * Sorts rows by name, treating null as empty. The column sorts call it first, and because
     * Collections.sort is stable, rows with equal counts stay in name order.
     */
    private void sortItemsByPaName() {
        Collections.sort(paListItemList, (item1, item2) -> {
            String field1 = (item1.name == null) ? "" : item1.name;
            String field2 = (item2.name == null) ? "" : item2.name;
            return field1.compareTo(field2);
        });
    }

    /**
     * @param ascending se é para ser ascendente.
     */
    private void sortHeaderName(boolean ascending, boolean showToast) {
        // For the name column, ascending picks distance order and descending picks alphabetical
        // order by name, and the toast says which one is in use.
        Collections.sort(paListItemList, (item1, item2) -> {
            int result;
            if (ascending) {
                result = item1.distance.compareTo(item2.distance);
            } else {
                String field1 = StringUtil.notEmptyOrElse(item1.name, "");
                String field2 = StringUtil.notEmptyOrElse(item2.name, "");
                result = field1.compareTo(field2);
            }
            return result;
        });

        // Both the first load and header taps pass through the sort methods, so this is where the
        // adapter receives the sorted rows.
        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("name", ascending);

        if (showToast) {
            if (ascending) {
                AppToast.show(getContext(), getString(R.string.list_in_order_of_area_pa));
            } else {
                AppToast.show(getContext(), getString(R.string.list_alphabetical_order));
            }
        }
    }

    /**
     * @param ascending se é para ser ascendente.
     */
    private void sortHeaderCars(boolean ascending) {
        sortItemsByPaName();
        Collections.sort(paListItemList, (item1, item2) -> {
            Integer count1 = (item1.cars == null) ? 0 : item1.cars.size();
            Integer count2 = (item2.cars == null) ? 0 : item2.cars.size();
            // Descending swaps the operands, so car counts 3, 0 and 5 become 5, 3 and 0. A null
            // car list counts as 0.
            return ascending ? count1.compareTo(count2) : count2.compareTo(count1);
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("cars", ascending);
    }

    /**
     * @param ascending se é para ser ascendente.
     */
    private void sortHeaderSchedule15(boolean ascending) {
        sortItemsByPaName();
        Collections.sort(paListItemList, (item1, item2) -> {
            // Null schedule counts, which createPaListItemList leaves for empty windows, compare
            // as 0.
            Integer count1 = (item1.schedule15 == null) ? 0 : item1.schedule15;
            Integer count2 = (item2.schedule15 == null) ? 0 : item2.schedule15;
            return ascending ? count1.compareTo(count2) : count2.compareTo(count1);
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule15", ascending);
    }

    /**
     * @param ascending se é para ser ascendente.
     */
    private void sortHeaderSchedule30(boolean ascending) {
        sortItemsByPaName();
        Collections.sort(paListItemList, (item1, item2) -> {
            Integer value1 = (item1.schedule30 == null) ? 0 : item1.schedule30;
            Integer value2 = (item2.schedule30 == null) ? 0 : item2.schedule30;
            return ascending ? value1.compareTo(value2) : value2.compareTo(value1);
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule30", ascending);
    }

    /**
     * @param ascending se é para ser ascendente.
     */
    private void sortHeaderSchedule30Plus(boolean ascending) {
        sortItemsByPaName();
        Collections.sort(paListItemList, (item1, item2) -> {
            Integer count1 = (item1.schedule30Plus == null) ? 0 : item1.schedule30Plus;
            Integer count2 = (item2.schedule30Plus == null) ? 0 : item2.schedule30Plus;
            return ascending ? count1.compareTo(count2) : count2.compareTo(count1);
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule30Plus", ascending);
    }

    /**
     * @param ascending se é para ser ascendente.
     */
    private void sortHeaderSchedule45(boolean ascending) {
        sortItemsByPaName();
        Collections.sort(paListItemList, (item1, item2) -> {
            Integer value1 = (item1.schedule45 == null) ? 0 : item1.schedule45;
            Integer value2 = (item2.schedule45 == null) ? 0 : item2.schedule45;
            return ascending ? value1.compareTo(value2) : value2.compareTo(value1);
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule45", ascending);
    }

    /**
     * @param ascending se é para ser ascendente.
     */
    private void sortHeaderSchedule45Plus(boolean ascending) {
        sortItemsByPaName();
        Collections.sort(paListItemList, (item1, item2) -> {
            Integer count1 = (item1.schedule45Plus == null) ? 0 : item1.schedule45Plus;
            Integer count2 = (item2.schedule45Plus == null) ? 0 : item2.schedule45Plus;
            return ascending ? count1.compareTo(count2) : count2.compareTo(count1);
        });

        paListAdapter.setPaList(paListItemList);
        paListAdapter.notifyDataSetChanged();

        saveOrdering("schedule45Plus", ascending);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        onShowingChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        onShowingChanged();
    }

    /**
     * Resuming loads or replays the list and restarts the timers, and pausing stops them. The
     * handler check skips both when the view has not been created yet.
     */
    private void onShowingChanged() {
        if (handler != null) {
            if (isResumed) {
                loadPaList();
            } else {
                stopUpdating();
            }
        }
    }

    /**
     * Row model built by createPaListItemList. A null schedule count means there are no schedules
     * in that window.
     */
    public static class PaListItem implements Serializable {
        public PaListMessage.Pa pa;
        public String name;
        public Long distance;
        public List<String> cars;
        public Integer carsSize;
        public boolean highlighted;
        public Integer schedule15;
        public Integer schedule30;
        public Integer schedule30Plus;
        public Integer schedule45;
        public Integer schedule45Plus;
    }

    /**
     * Fetches one driver's details off the main thread and shows them in a dialog. Being a static
     * nested class, it keeps no reference to the fragment, only to the activity given to its
     * constructor.
     */
    static class ShowVehicleDetailsAsyncTask extends ProgressDialogAsyncTask<DriverResponse> {

        private String prefix;

        public ShowVehicleDetailsAsyncTask(Activity activity, String prefix) {
            super(activity);
            this.prefix = prefix;
        }

        @Override
        protected DriverResponse doInBackground() {
            // Asks the service client built from stored preferences for the car number taken from
            // the tapped link.
            return TaxifoneServiceClient.fromPreferences().getDriverDetails(prefix);
        }

        @Override
        protected void onSuccess(DriverResponse result) {
            // A null response shows an error toast instead of the dialog.
            if (result != null) {
                View view = activity.getLayoutInflater().inflate(R.layout.driver_details, null);

                ImageView photoImageView = view.findViewById(R.id.photoImageView);
                TextView nameTextView = view.findViewById(R.id.nameTextView);
                TextView statusTextView = view.findViewById(R.id.statusTextView);
                TextView featuresTextView = view.findViewById(R.id.featuresTextView);
                TextView preferencesTextView = view.findViewById(R.id.preferencesTextView);

                String photoBase64 = result.getPhoto();
                // The photo arrives as Base64 text and is decoded into a bitmap. When there is
                // none, the image view is hidden.
                if (!StringUtil.isNullOrEmpty(photoBase64)) {
                    byte[] bytes = Base64.decode(photoBase64, Base64.DEFAULT);
                    photoImageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                } else {
                    photoImageView.setVisibility(View.GONE);
                }
                nameTextView.setText(result.getName());
                statusTextView.setText(result.getCarStatus());
                featuresTextView.setText(result.getFeatures());
                preferencesTextView.setText(result.getPrefs());

                new TaxifoneAlertDialogBuilder(activity)
                        .setTitle("Motorista")
                        .setView(view)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                AppToast.show(activity, "Erro ao obter dados do motorista.");
            }
        }
    }
}
