/*
 * Lists stored text messages from a recent window of days, shows a message's full text in a dialog
 * when it is tapped, and lets the user narrow the list by a filter value. showMessages owns the
 * FlowCursorList: it closes the previous one, queries a new one and hands it to the adapter.
 * onDestroy closes the last one. The distinct filter values are read once in onCreate, and the
 * filter menu appears only when there are at least two of them.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.adapter.TextMessageHistoryAdapter;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import java.util.ArrayList;

public class TextMessageHistoryActivity extends MessageAwareActivity {

    private static final String TAG = "TextMessageHistoryActivity";

    private ListView messageListView;
    private TextView noItemTextView;
    /**
     * The cursor list backs the adapter, so the tap handler reads the tapped row from it by
     * position.
     */
    private FlowCursorList<TextMessageEntity> textMessageList;
    private ArrayList<String> filters;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.text_message_history_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noItemTextView = findViewById(R.id.noItemTextView);
        messageListView = findViewById(R.id.messageListView);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                TextMessageEntity entity = textMessageList.getItem(position);
                StringBuilder text = new StringBuilder();
                text.append(getString(R.string.date_time_alert_field)).append("\n").append(DateBuilder.format(entity.getCreatedAt(), "dd/MM/yyyy HH:mm")).append("\n\n")
                    .append(getString(R.string.message_alert_field)).append("\n").append(entity.getText());
                // The answer section is added only when the message has a response, and the
                // response is shown in localized form.
                if (entity.getResponse() != null) {
                    text.append("\n\n").append(getString(R.string.answer_alert_field)).append("\n").append(entity.getResponseLocalized(TextMessageHistoryActivity.this));
                }
                // Back and outside touches cannot dismiss the dialog; only the OK button closes
                // it.
                new AlertDialog.Builder(TextMessageHistoryActivity.this)
                        .setTitle(R.string.message_alert_title)
                        .setMessage(text.toString())
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });

        // Messages are loaded before the filter values are read, with null passed as the filter.
        showMessages(null);

        filters = new ArrayList<String>();

        // Column 0 of each row holds one distinct filter value; the finally block closes the
        // cursor even if reading fails.
        Cursor distinctCursor = TextMessageEntity.listDistinctFilter();
        try {
            while (distinctCursor.moveToNext()) {
                filters.add(distinctCursor.getString(0));
            }
        } finally {
            distinctCursor.close();
        }

    }

    private void showMessages(final String filter) {

        // The previous cursor list is closed before a new query replaces it, so switching filters
        // does not leave the old one open.
        if (textMessageList != null) {
            textMessageList.close();
        }
        // messages from the last 30 days
        textMessageList = TextMessageEntity.findAllByCreatedAtGreaterThanOrEqAndFilter(
                new DateBuilder().firstMoment().plusDays(-30).build(), filter);
        // An empty result shows the no-item text and no rows.
        noItemTextView.setVisibility(textMessageList.isEmpty() ? View.VISIBLE : View.GONE);
        messageListView.setAdapter(new TextMessageHistoryAdapter(textMessageList, this));
    }

    private void showFilterDialog() {
        if (filters != null && !filters.isEmpty()) {
            // The array is built from the same list, so the tapped index which maps straight back
            // to filters.get(which).
            final String[] items = filters.toArray(new String[0]);
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.filters_alert)
                    .setItems(items, (dialog, which) -> showMessages(filters.get(which)))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor list currently shown, which showMessages set during onCreate.
        textMessageList.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // filters is filled in onCreate. With zero or one value the menu is not inflated, and the
        // filter action is absent.
        if (filters != null && filters.size() > 1) {
            getMenuInflater().inflate(R.menu.text_message_history_menu, menu);
            this.menu = menu;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.filter_action:
                showFilterDialog();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
