/*
 * Keeps an in-memory log shared by the whole app and shows it in a list, newest entry first. The
 * static addLog methods can be called from any thread. They format an entry, put it at the front
 * of a static list capped at 500, and post a refresh to the activity created most recently. The
 * options menu runs two checks on the TaskExecutor: a network and internet test, and sending a
 * status message. Each check reports its outcome in a toast when it completes.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogListActivity extends MessageAwareActivity {

    private static final String TAG = "LogListActivity";
    /** Address opened by the internet test. */
    public static String INTERNET_TEST_URL = "http://www.google.com.br/";

    private ListView listView;
    /**
     * Set in the constructor, so refreshes go to whichever activity was constructed last. While it
     * is null, addLog only stores the entry and no screen is refreshed.
     */
    private static LogListActivity instance;
    /**
     * Shared by every instance and kept across activity recreation. Index 0 holds the newest
     * entry, and addLog keeps the size at 500 or less.
     */
    private static final ArrayList<String> logs = new ArrayList<>();
    private Menu menu;

    public LogListActivity() {
        super();
        instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_list_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.listView);

        // Must come after listView is assigned, because listItems calls setAdapter on it.
        listItems();
    }

    //TODO cada vez que inserir um item é criado um array maior que o anterior. Isto pode ser otimizado
    public synchronized void listItems() {
        // Each call copies the shared list into a new array and replaces the adapter, so the view
        // shows a snapshot taken at that moment. It touches the ListView, so it must run on the
        // main thread.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logs.toArray(new String[]{}));
        listView.setAdapter(arrayAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.log_list_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.internet_test_action) {
            executeInternetTestAndShow();
            return true;
        }
        if (id == R.id.send_status_message_action) {
            sendStatusMessage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void executeInternetTestAndShow() {
        // The task gets the total HTTP timeout, while the connection itself uses the shorter
        // connect timeout from the same preferences.
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<Boolean[]>() {
            @Override
            public Boolean[] doInBackground() {
                // result[0] says whether the device reports a network connection. result[1] says
                // whether a connection to INTERNET_TEST_URL could be opened.
                Boolean[] result = new Boolean[2];
                result[0] = DeviceUtil.isNetworkConnected(LogListActivity.this);
                try {
                    HttpURLConnection urlc = (HttpURLConnection) (new URL(INTERNET_TEST_URL).openConnection());
                    urlc.setConnectTimeout(Preferences.getInstance().getHttpConnectTimeout());
                    // Only opens the connection and reads no response. Any exception, including a
                    // malformed URL or a timeout, leaves result[1] false.
                    urlc.connect();
                    result[1] = true;
                } catch (Exception e) {
                    result[1] = false;
                }
                return result;
            }

            @Override
            public void onComplete(Boolean[] data) {
                // Both booleans go into the message as the text "true" or "false".
                String message = String.format(getString(R.string.connection_api_access_message), data[0].toString(), data[1].toString());
                AppToast.show(LogListActivity.this, message);
            }
        }, Preferences.getInstance().getHttpTotalTimeout());

    }

    private void sendStatusMessage() {
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
            @Override
            public RemoteServiceResponse doInBackground() {
                // Builds a status message with the code "LIVRE". onComplete looks up the display
                // label for that same code, so the two must stay in step.
                return RemoteService.postMessage(new MessageBuilder(LogListActivity.this).createStatusMessage("LIVRE"), LogListActivity.this);
            }

            @Override
            public void onComplete(RemoteServiceResponse response) {
                if (response.isSuccess()) {
                    AppToast.show(LogListActivity.this, getString(R.string.status_change_requested, TaxifoneDriverStatus.getLabel("LIVRE", getApplicationContext())));
                } else {
                    AppToast.show(LogListActivity.this, R.string.message_send_generic_error);
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());

    }

    /**
     * New entries go in at index 0 and the tail is trimmed. For example, a list of 500 grows to
     * 501, then its oldest entry is dropped. The refresh goes through the main looper because
     * callers may be on background threads.
     */
    public static synchronized void addLog(String logText){
        logs.add(0, logText);
        while (logs.size() > 500) {
            logs.remove(logs.size() - 1);
        }
        if (instance != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    instance.listItems();
                }
            });
        }
    }

    public static void addLog(Message message, String logText) {
        addLog(message, logText, null);
    }

    /**
     * Produces entries such as "[14:03:22 | <message class> | <message id> | <executor> | rot
     * <yes/no>] text - <exception class>: <exception message>". The time uses the device's default
     * time zone.
     */
    public static void addLog(Message message, String logText, Throwable tr) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between the threads that log.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Preferences preferences = Preferences.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(formatter.format(new Date()));
        sb.append(" | ");
        sb.append(message.getClass().getSimpleName());
        sb.append(" | ");
        sb.append(message.getHeader().getMessageId());
        sb.append(" | ");
        sb.append(preferences.getServiceExecutor());
        sb.append(" | ");
        sb.append("rot ");
        // The yes/no text comes from string resources, so it follows the device language.
        sb.append(TaxifoneDriverApplication.getContext().getString(preferences.getRotateServers() ? R.string.yes : R.string.no));
        sb.append("] ");
        sb.append(logText);
        // The exception part is added only when a throwable is given. A throwable with no message
        // is appended as "null".
        if (tr != null) {
            sb.append(" - ");
            sb.append(tr.getClass().getSimpleName());
            sb.append(": ");
            sb.append(tr.getMessage());
        }
        addLog(sb.toString());
    }

}
