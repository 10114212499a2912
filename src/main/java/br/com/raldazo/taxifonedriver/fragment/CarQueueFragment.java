/*
 * Shows up to five car queues received from the server as columns of plate buttons, and keeps
 * requesting fresh data while the fragment is resumed. onResume registers on the EventBus and
 * calls update, which sends a queue request and arms a 10 second timeout that resends with one
 * more dot in the status text if no reply comes. When a CarQueueMessage arrives, pending callbacks
 * are cancelled, the columns are redrawn and UpdateRunnable counts down one tick per second until
 * the configured interval triggers the next update. onPause unregisters and stops both runnables,
 * and each runnable also checks isResumed and its own canceled flag.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.event.ViewUpdateEvent;
import br.com.raldazo.taxifonedriver.message.CarQueueMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarQueueFragment extends Fragment {

    private static final String TAG = "CarQueueFragment";

    /**
     * Milliseconds update waits for a car queue reply before UpdateTimeoutRunnable sends the
     * request again.
     */
    private static final int UPDATE_TIMEOUT = 10000;

    /**
     * Requests sent in the current round. update adds one dot per try beyond the first, so 3 gives
     * "Atualizando..." plus two dots. It is reset to 1 only when the countdown starts a new round.
     */
    private int updateTries = 1;

    private CarQueueMessage carQueueMessage;

    private Handler handler;

    private TextView loadingTextView;
    private TextView noItemTextView;

    private LinearLayout column1Layout;
    private LinearLayout column1CarsLayout;
    private Button column1TitleButton;

    private LinearLayout column2Layout;
    private LinearLayout column2CarsLayout;
    private Button column2TitleButton;

    private LinearLayout column3Layout;
    private LinearLayout column3CarsLayout;
    private Button column3TitleButton;

    private LinearLayout column4Layout;
    private LinearLayout column4CarsLayout;
    private Button column4TitleButton;

    private LinearLayout column5Layout;
    private LinearLayout column5CarsLayout;
    private Button column5TitleButton;

    /**
     * Both runnables return early while this is false, so callbacks already posted before onPause
     * do nothing.
     */
    private boolean isResumed;

    private TextView updateSecsTextView;
    private TextView updateTimeTextView;

    /**
     * Ticks counted in the current countdown. UpdateRunnable compares it with the configured
     * update interval.
     */
    private int updateCurrentSecs;

    private FloatingActionButton toggleFab;

    /**
     * Fresh instances are created in startUpdating and update because cancel sets a flag that is
     * never cleared. These first instances let stopUpdating run before any update.
     */
    private UpdateRunnable updateRunnable = new UpdateRunnable();
    private UpdateTimeoutRunnable updateTimeoutRunnable = new UpdateTimeoutRunnable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_queue_fragment, container, false);

        loadingTextView = view.findViewById(R.id.loadingTextView);
        noItemTextView = view.findViewById(R.id.noItemTextView);
        updateTimeTextView = view.findViewById(R.id.updateTimeTextView);
        updateSecsTextView = view.findViewById(R.id.updateSecsTextView);

        noItemTextView.setVisibility(View.GONE);

        column1Layout = view.findViewById(R.id.column1Layout);
        column1CarsLayout = view.findViewById(R.id.column1CarsLayout);
        column1TitleButton = view.findViewById(R.id.column1TitleButton);

        column2Layout = view.findViewById(R.id.column2Layout);
        column2CarsLayout = view.findViewById(R.id.column2CarsLayout);
        column2TitleButton = view.findViewById(R.id.column2TitleButton);

        column3Layout = view.findViewById(R.id.column3Layout);
        column3CarsLayout = view.findViewById(R.id.column3CarsLayout);
        column3TitleButton = view.findViewById(R.id.column3TitleButton);

        column4Layout = view.findViewById(R.id.column4Layout);
        column4CarsLayout = view.findViewById(R.id.column4CarsLayout);
        column4TitleButton = view.findViewById(R.id.column4TitleButton);

        column5Layout = view.findViewById(R.id.column5Layout);
        column5CarsLayout = view.findViewById(R.id.column5CarsLayout);
        column5TitleButton = view.findViewById(R.id.column5TitleButton);

        toggleFab = view.findViewById(R.id.toggleFab);

        column1Layout.setVisibility(View.GONE);
        column2Layout.setVisibility(View.GONE);
        column3Layout.setVisibility(View.GONE);
        column4Layout.setVisibility(View.GONE);
        column5Layout.setVisibility(View.GONE);

        // The button asks HomeActivity over the EventBus to show the PA list tab.
        toggleFab.setOnClickListener(v -> {
            EventBus.getDefault().post(new ViewUpdateEvent(HomeActivity.EVENT_SHOW_TAB_PA_LIST));
        });

        toggleFab.setVisibility(Preferences.getInstance().isShowCarQueue() ? View.VISIBLE : View.GONE);

        // With no argument, the Handler binds to the looper of the calling thread, here the main
        // thread, so every posted runnable touches views on the UI thread.
        handler = new Handler();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before update sends its request, so the reply is delivered as a
        // MessageEvent.
        EventBus.getDefault().register(this);

        isResumed = true;

        update();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        isResumed = false;

        // Drops the pending countdown and timeout so nothing reposts itself while the fragment is
        // paused.
        stopUpdating();
    }

    private void startUpdating() {
        // The first run increments this to 1. With an interval of 30 the text starts at
        // "Atualizando em 29..." and update fires on the 30th tick, about 29 seconds later.
        updateCurrentSecs = 0;

        updateRunnable = new UpdateRunnable();
        // The first tick runs synchronously, and later ticks are posted one second apart.
        updateRunnable.run();
    }

    private void stopUpdating() {
        // Marking both canceled makes any instance that still runs return at once, and
        // removeCallbacks then drops whatever is queued.
        if (updateRunnable != null) updateRunnable.cancel();
        if (updateTimeoutRunnable != null) updateTimeoutRunnable.cancel();

        // handler is null until onCreateView has run.
        if (handler == null) return;

        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(updateTimeoutRunnable);
    }

    private void update() {
        StringBuilder dotsString = new StringBuilder();
        dotsString.append("Atualizando...");

        // The loop appends updateTries minus one dots, so the first try shows no extra dot.
        for (int i = 1; i < updateTries; i++) {
            dotsString.append(".");
        }

        updateSecsTextView.setText(dotsString);

        // The answer is not returned here. It comes back later as a MessageEvent and is handled in
        // onMessage.
        UpstreamMessageService.send(
            new MessageBuilder(getContext()).createRequestCarQueueMessage(),
            getContext()
        );

        // Each request gets its own timeout. The reply path cancels it through stopUpdating, and
        // otherwise it fires after UPDATE_TIMEOUT and calls update again.
        updateTimeoutRunnable = new UpdateTimeoutRunnable();
        handler.postDelayed(updateTimeoutRunnable, UPDATE_TIMEOUT);
    }

// =============================================================
// Event bus
// =============================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        onMessage(event.getMessage());
    }

    private void onMessage(Message message) {
        // Other message types reaching the bus are ignored by this fragment.
        if (message instanceof CarQueueMessage) {
            // Stops the pending timeout first so a reply that has arrived does not trigger a
            // resend, then restarts the countdown after rendering.
            stopUpdating();

            loadingTextView.setVisibility(View.GONE);

            carQueueMessage = (CarQueueMessage) message;

            render();

            startUpdating();
        }
    }

// =============================================================
// Render
// =============================================================

    private void render() {
        // Uses the server time stored in preferences, not the device clock, formatted as HH:mm:ss.
        Date date = new Date(Preferences.getInstance(getActivity()).getServerTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        updateTimeTextView.setText(timeFormat.format(date) + " - ");

        List<CarQueueMessage.Queue> queues = carQueueMessage.getBody().getQueues();

        // With no queues every column is hidden by passing null, and the empty-state text is shown
        // instead.
        if (queues.isEmpty()) {
            noItemTextView.setVisibility(View.VISIBLE);

            renderQueue(column1Layout, column1TitleButton, column1CarsLayout, null);
            renderQueue(column2Layout, column2TitleButton, column2CarsLayout, null);
            renderQueue(column3Layout, column3TitleButton, column3CarsLayout, null);
            renderQueue(column4Layout, column4TitleButton, column4CarsLayout, null);
            renderQueue(column5Layout, column5TitleButton, column5CarsLayout, null);
        } else {
            noItemTextView.setVisibility(View.GONE);

            // Only the first five queues are drawn. getQueue returns null past the end, so with
            // three queues columns 4 and 5 are hidden.
            renderQueue(column1Layout, column1TitleButton, column1CarsLayout, getQueue(0, queues));
            renderQueue(column2Layout, column2TitleButton, column2CarsLayout, getQueue(1, queues));
            renderQueue(column3Layout, column3TitleButton, column3CarsLayout, getQueue(2, queues));
            renderQueue(column4Layout, column4TitleButton, column4CarsLayout, getQueue(3, queues));
            renderQueue(column5Layout, column5TitleButton, column5CarsLayout, getQueue(4, queues));
        }
    }

    private @Nullable CarQueueMessage.Queue getQueue(int index, List<CarQueueMessage.Queue> queues) {
        // Guards against a null list and any index at or beyond its size.
        if (queues == null || queues.size() <= index) {
            return null;
        }

        return queues.get(index);
    }

    private void renderQueue(LinearLayout queueLayout, Button queueTitleButton, LinearLayout carsLayout, @Nullable CarQueueMessage.Queue queue) {
        // Old plate buttons are removed before the null check, so a hidden column keeps no stale
        // buttons.
        carsLayout.removeAllViews();

        if (queue == null) {
            queueLayout.setVisibility(View.GONE);
            return;
        }

        queueLayout.setVisibility(View.VISIBLE);

        queueTitleButton.setText(queue.getName());

        for (String plate : queue.getCars()) {
            Button carButton = new Button(getContext());
            carButton.setText(plate);
            // Each button captures its own plate and queue for the removal dialog.
            carButton.setOnClickListener(v -> showCarChangeQueueDialog(plate, queue));
            carsLayout.addView(carButton);
        }
    }

// =============================================================
// Actions
// =============================================================

    private void showCarChangeQueueDialog(String plate, CarQueueMessage.Queue queue) {
        // Only queue admins get the dialog, so for other drivers tapping a plate does nothing.
        if (!Preferences.getInstance().isCarQueueAdmin()) return;

        // Not cancelable, so only Yes or No can close the dialog. Yes sends the removal request
        // for this plate and queue name.
        new AlertDialog.Builder(getContext()).setCancelable(false)
            .setTitle(R.string.attention)
            .setMessage(getString(R.string.monitor_remove_car))
            .setPositiveButton(
                R.string.yes,
                (_dialog, _option) -> sendCarQueueRemoveMessage(plate, queue.getName())
            )
            .setNegativeButton(R.string.no, null)
            .show();
    }

    private void sendCarQueueRemoveMessage(String plate, String queueName) {
        // Restarting the countdown after sending resets updateCurrentSecs, so the next refresh
        // comes one full interval after the removal request.
        stopUpdating();

        UpstreamMessageService.send(
            new MessageBuilder(getContext()).createCarQueueRemoveMessage(plate, queueName),
            getContext()
        );

        startUpdating();
    }

// =============================================================
// Runnables
// =============================================================

    private class UpdateTimeoutRunnable implements Runnable {

        boolean canceled;

        void cancel() {
            this.canceled = true;
        }

        public void run() {
            // Returns without resending once the reply has cancelled this instance or the fragment
            // has paused.
            if (canceled || !isResumed) return;

            // Counts the retry so update shows one more dot.
            updateTries++;

            update();
        }

    }

    private class UpdateRunnable implements Runnable {

        boolean canceled;

        void cancel() {
            this.canceled = true;
        }

        public void run() {
            // Stops the countdown after cancellation or pause, since it would otherwise keep
            // reposting itself.
            if (canceled || !isResumed) return;

            updateCurrentSecs++;

            int updateIntervalSec = Preferences.getInstance().getCarQueueUpdateInterval();

            // When the count reaches the interval, a new round starts with updateTries back at 1.
            // The countdown is not reposted and resumes only after the next reply.
            if (updateCurrentSecs == updateIntervalSec) {
                updateTries = 1;

                update();
            } else {
                String updateText = "Atualizando em " + (updateIntervalSec - updateCurrentSecs) + "...";

                updateSecsTextView.setText(updateText);

                // Reposts the instance held in updateRunnable, which startUpdating set to this
                // one, for the next one-second tick.
                handler.postDelayed(updateRunnable, 1000);
            }
        }

    }

}
