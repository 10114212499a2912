/*
 * Builds an editable form from the profile items that Preferences supplies and posts the edited
 * values to the server. showProfileItems inflates one row per item according to its type string
 * and records each item's input widget in profileSetsByName under the item's name. save later
 * reads values back only from the widgets in that map. The save request runs through TaskExecutor
 * as a ProgressDialogTask, and the screen closes only when the response reports success. The
 * cancel button and the action bar home button both close the screen without sending anything.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.message.ProfileMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;
import br.com.raldazo.taxifonedriver.valueobject.TypedPref;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileActivity extends MessageAwareActivity {

    private static final String TAG = "ProfileActivity";

    private LinearLayout itemsLayout;
    /**
     * Maps each item name to its TypedPref and input widget. It is rebuilt by showProfileItems and
     * read by save and by the date listener. Two items with the same name keep only the later
     * entry, so only one of their values is sent.
     */
    private Map<String, ProfileSet> profileSetsByName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.itemsLayout = findViewById(R.id.itemsLayout);

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The form is built once here, so the values shown are the ones Preferences holds when the
        // activity is created.
        showProfileItems();

    }

    private void showProfileItems() {

        // A fresh map and an emptied layout mean a second call replaces the form instead of
        // appending rows to it.
        profileSetsByName = new HashMap<>();

        itemsLayout.removeAllViews();

        // Items whose type matches none of the branches below get no row and no map entry, so save
        // leaves them out of the request.
        for (final TypedPref item : Preferences.getInstance(this).getProfileItems()) {
            if ("string".equals(item.getType())) {
                View typedPrefItem = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);
                TextView labelTextView = typedPrefItem.findViewById(R.id.labelTextView);
                EditText valueEditText = typedPrefItem.findViewById(R.id.valueEditText);
                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                typedPrefItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                itemsLayout.addView(typedPrefItem);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            } else if ("number".equals(item.getType())) {
                View typedPrefItem = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);
                TextView labelTextView = typedPrefItem.findViewById(R.id.labelTextView);
                EditText valueEditText = typedPrefItem.findViewById(R.id.valueEditText);
                // Number rows share the text layout and differ only in limiting the keyboard to
                // digits; the value is still sent as the typed text.
                valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                typedPrefItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                itemsLayout.addView(typedPrefItem);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            } else if ("boolean".equals(item.getType())) {
                View typedPrefItem = getLayoutInflater().inflate(R.layout.typed_pref_switch, null);
                Switch valueSwitch = typedPrefItem.findViewById(R.id.valueSwitch);
                valueSwitch.setText(item.getName());
                // Only the exact value "1" turns the switch on; "0", any other text or null leaves
                // it off. save writes back "1" or "0".
                valueSwitch.setChecked("1".equals(item.getValue()));
                typedPrefItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                itemsLayout.addView(typedPrefItem);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueSwitch));
            } else if ("array".equals(item.getType())) {
                View typedPrefItem = getLayoutInflater().inflate(R.layout.typed_pref_spinner, null);
                TextView labelTextView = typedPrefItem.findViewById(R.id.labelTextView);
                Spinner valueSpinner = typedPrefItem.findViewById(R.id.valueSpinner);
                labelTextView.setText(item.getName());

                // The spinner starts on the stored value, or on the adapter's first entry when that
                // value is not in the list. With an empty list nothing is
                // selected, and save sends null for this item.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, item.getItems().toArray(new String[0]));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                valueSpinner.setAdapter(adapter);
                // getPosition returns -1 when the stored value is not in the list, which is why
                // the selection is set only for a non-negative index.
                int storedPosition = adapter.getPosition(item.getValue());
                if (storedPosition >= 0) {
                    valueSpinner.setSelection(storedPosition);
                }

                typedPrefItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                itemsLayout.addView(typedPrefItem);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueSpinner));
            } else if ("phone".equals(item.getType())) {
                View typedPrefItem = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);
                TextView labelTextView = typedPrefItem.findViewById(R.id.labelTextView);
                EditText valueEditText = typedPrefItem.findViewById(R.id.valueEditText);
                valueEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                // The formatting watcher inserts separators as the user types; save strips every
                // non-digit before sending, so only the digits reach the server.
                valueEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                typedPrefItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                itemsLayout.addView(typedPrefItem);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            } else if ("date".equals(item.getType())) {
                View typedPrefItem = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);
                TextView labelTextView = typedPrefItem.findViewById(R.id.labelTextView);
                final EditText valueEditText = typedPrefItem.findViewById(R.id.valueEditText);
                // With focus and key input disabled, the field can only be changed through the
                // date picker that its click listener opens.
                valueEditText.setFocusable(false);
                valueEditText.setKeyListener(null);
                final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based
                        String value = String.format("%02d/%02d/%d", day, month + 1, year);
                        // For day 7 and month index 0 the format gives "07/01/" followed by the
                        // unpadded year, and that text also becomes the field's value.
                        valueEditText.setText(value);
                        // The listener looks the item up by name when a date is picked, so the
                        // TypedPref held in the map is updated. save still reads the field text,
                        // not this value.
                        ProfileSet profileSet = profileSetsByName.get(item.getName());
                        profileSet.typedPref.setValue(value);
                    }
                };
                valueEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog always opens on the current date, not on the date already
                        // shown in the field.
                        new DatePickerDialog(ProfileActivity.this, onDateSetListener, Calendar.getInstance().get(Calendar.YEAR),
                                Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                                .show();
                    }
                });
                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                typedPrefItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                itemsLayout.addView(typedPrefItem);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            } else if ("cpf".equals(item.getType())) {
                View typedPrefItem = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);
                TextView labelTextView = typedPrefItem.findViewById(R.id.labelTextView);
                EditText valueEditText = typedPrefItem.findViewById(R.id.valueEditText);
                valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The cpf row accepts digits only and at most 11 characters; the length filter
                // also cuts text set from the stored value.
                valueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                typedPrefItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                itemsLayout.addView(typedPrefItem);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            }

        }

        // ocultar o teclado virtual
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Collects one string per form row and queues the profile update. EditText rows send their
     * text, switches send "1" or "0", and spinners send their selected entry, which is null when
     * the list is empty.
     */
    private void save() {
        final LinkedHashMap<String, String> items = new LinkedHashMap<>();

        // Iteration follows the HashMap, so the order of entries in items need not match the order
        // of the rows on screen.
        for (Map.Entry<String, ProfileSet> entry : profileSetsByName.entrySet()) {
            ProfileSet profileSet = entry.getValue();
            String value = null;
            View view = profileSet.valueView;
            if (view instanceof EditText) {
                value = ((EditText) view).getText().toString();
            } else if (view instanceof Switch) {
                value = ((Switch) view).isChecked() ? "1" : "0";
            } else if (view instanceof Spinner) {
                value = (String) ((Spinner) view).getSelectedItem();
            }
            // For example, a phone field showing "(12) 34-56" is sent as "123456".
            if ("phone".equals(profileSet.typedPref.getType()) && value != null) {
                value = value.replaceAll("\\D", "");
            }
            items.put(profileSet.typedPref.getName(), value);
        }

        // The task shows a progress dialog with the loading text and is given the HTTP total
        // timeout from Preferences.
        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                // The collected map is attached to a newly built profile message and posted
                // through RemoteService, and the response is passed to onCompleteOverride.
                ProfileMessage requestMessage = new MessageBuilder(activity).createProfileMessage();
                requestMessage.getBody().setItems(items);
                return RemoteService.postMessage(requestMessage, activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse result) {
                // On failure the form stays open with the user's edits so the save can be retried,
                // and the response's error message is shown as a toast.
                if (result.isSuccess()) {
                    AppToast.show(activity, R.string.profile_data_change);
                    ProfileActivity.this.finish();
                } else {
                    AppToast.show(activity, result.getErrorMessage());
                }
            }

        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar up arrow closes the screen, just like the cancel button.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs a profile item with the view that edits it; save chooses how to read the value from
     * the view's class.
     */
    static class ProfileSet {

        public TypedPref typedPref;
        public View valueView;

        public ProfileSet(TypedPref typedPref, View valueView) {
            this.typedPref = typedPref;
            this.valueView = valueView;
        }

    }
}
