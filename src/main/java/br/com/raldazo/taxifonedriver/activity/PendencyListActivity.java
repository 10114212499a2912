/*
 * Shows the pending items held by OnPendenciesMessageAction and lets the driver pick one after a
 * confirmation dialog. The pick is posted as a select-pendency message in a background task with a
 * progress dialog, and the result is reported in a toast. Each incoming PendenciesMessage makes
 * the screen read the list again from that same source, beep if the count changed and rebuild the
 * adapter.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.adapter.PendencyAdapter;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.List;

public class PendencyListActivity extends MessageAwareActivity {

    private final static String TAG = PendencyListActivity.class.getSimpleName();
    private List<PendenciesMessage.Pendency> pendencies;
    private ListView itemsListView;
    private TextView noItemTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pendency_list_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noItemTextView = findViewById(R.id.noItemTextView);
        itemsListView = findViewById(R.id.itemsListView);
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from this same list in showPendencies, so a clicked
                // position indexes the list directly.
                PendenciesMessage.Pendency pendency = pendencies.get(position);
                new TaxifoneAlertDialogBuilder(PendencyListActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.pendency_confirm_selection))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectPendency(pendency);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        pendencies = OnPendenciesMessageAction.getPendencies();
        showPendencies();
    }

    private void selectPendency(final PendenciesMessage.Pendency pendency) {
        var progressDialogTask = new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {

            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                final var mb = new MessageBuilder(activity);
                // Only the pendency's qru value identifies it to the server.
                return RemoteService.postMessage(mb.createSelectPendencyMessage(pendency.getQru()), activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
                if (response.isSuccess()) {
                    AppToast.show(activity, R.string.pendency_selected_successfuly);
                } else {
                    // On failure, the server's error text is shown as it is.
                    AppToast.show(activity, response.getErrorMessage());
                }
            }

        };
        TaskExecutor.getInstance()
                .queue(
                        progressDialogTask,
                        Preferences.getInstance().getHttpTotalTimeout()
                );
    }

    private void showPendencies() {
        // This only ever hides the empty-list text, never shows it again, so its first visibility
        // comes from the layout.
        if (!pendencies.isEmpty()) {
            noItemTextView.setVisibility(View.GONE);
        }
        // A new adapter is made on each refresh, so the list always shows the latest pendencies.
        itemsListView.setAdapter(new PendencyAdapter(pendencies, this));
    }

    @Override
    protected void onMessage(final Message message) {
        if (message instanceof PendenciesMessage) {
            // The message itself is not read. The list is fetched again from
            // OnPendenciesMessageAction.
            final List<PendenciesMessage.Pendency> newPendencies = OnPendenciesMessageAction.getPendencies();
            // The beep depends only on the count, so a same-size list with different items
            // refreshes without a sound.
            if (pendencies.size() != newPendencies.size()) {
                SoundService.play(R.raw.beep3, this);
            }
            pendencies = newPendencies;
            showPendencies();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //up button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
