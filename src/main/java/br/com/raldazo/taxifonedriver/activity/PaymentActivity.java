/*
 * Lets the driver pay an account or cash-flow charge with a stored credit card. On create it fills
 * the card spinner from the local repository and posts a payment-options job. Its reply either
 * asks for the current km, which posts the job again with that km, or shows the HTML details and
 * the option list. Paying checks the chosen option and card, asks for confirmation, then posts a
 * payment message in a background task. The result comes back as a PaymentMessageJob result or as
 * a pushed PaymentMessage, and both are shown in a dialog. The transaction id is read from the
 * paymentOptionsMessage field that the options reply fills, so no payment can be sent before that
 * reply arrives.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.message.PaymentOptionsMessage;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.PaymentMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.PaymentOptionsMessageJob;
import br.com.raldazo.taxifonedriver.repository.CreditCardRepository;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.UIUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.annimon.stream.Stream;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends MessageAwareActivity {

    private static final String TAG = PaymentActivity.class.getSimpleName();
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    /**
     * Tags the card-scanner launch so onActivityResult can tell its result apart from others.
     */
    private static final int REQUEST_CODE_ADD_CREDIT_CARD = 0;

    private WebView detailsWebView;
    private Spinner optionsSpinner;
    /**
     * Parallel to ccOptionValues: the title at a spinner position belongs to the value at the same
     * index. The first entry ("select") and the last entry ("add card") have null values.
     */
    private List<String> ccOptionTitles = new ArrayList<>();
    private List<CreditCardValues> ccOptionValues = new ArrayList<>();
    private Spinner creditCardSpinner;
    private Button payButton;
    private String type;
    private PaymentOptionsMessage paymentOptionsMessage;

    /**
     * The type string is sent to the server with every payment-options request. The title is only
     * shown in the action bar.
     */
    public static Intent intent(String type, String title, Context context) {
        var i = new Intent(context, PaymentActivity.class);
        i.putExtra(EXTRA_TYPE, type);
        i.putExtra(EXTRA_TITLE, title);
        return i;
    }

    public static Intent myAccountIntent(Context context) {
        return intent("minha conta", context.getString(R.string.my_account), context);
    }

    public static Intent checkoutIntent(Context context) {
        return intent("caixa", context.getString(R.string.cash_flow), context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        detailsWebView = findViewById(R.id.detailsWebView);
        optionsSpinner = findViewById(R.id.optionsSpinner);
        creditCardSpinner = findViewById(R.id.creditCardSpinner);
        payButton = findViewById(R.id.payButton);
        // Extras are read without a null check, so the screen expects to be started through
        // intent() or one of its two wrappers.
        type = getIntent().getExtras().getString(EXTRA_TYPE, "");
        setTitle(getIntent().getExtras().getString(EXTRA_TITLE, ""));
        final var repository = new CreditCardRepository();
        // Position 0 is the "select" placeholder, so no card is chosen at start.
        setupCreditCardSpinnerValues(repository.list(), 0);
        creditCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final var selectedValue = (String) parent.getItemAtPosition(position);
                // Picking the trailing "add card" entry opens the scanner. The listener also fires
                // for the initial selection, but that is position 0 and never matches.
                if (selectedValue.equals(getString(R.string.ccard_add))) {
                    var intent = new Intent(PaymentActivity.this, CreditCardAddScanActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADD_CREDIT_CARD);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        payButton.setOnClickListener(v -> validatePayment());
        // A null km asks for the options without a reading. A km is sent only after the server
        // asks for one.
        sendPaymentOptionsMessage(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_ADD_CREDIT_CARD) {
            final var repository = new CreditCardRepository();
            final var creditCards = repository.list();
            // Falls back to the placeholder, which also moves the selection off the "add card"
            // entry when the scan is cancelled.
            var selectedIndex = 0;
            if (resultCode == RESULT_OK) {
                final var extraOutCreditCard = (CreditCardValues) intent.getSerializableExtra("extraOutCreditCard");
                if (extraOutCreditCard != null) {
                    // Adds 1 because the placeholder takes spinner position 0. For example, a new
                    // card at list index 2 is selected at position 3. If it is not found, indexOf
                    // returns -1 and this gives 0, the placeholder.
                    selectedIndex = creditCards.indexOf(extraOutCreditCard) + 1;
                }
            }
            setupCreditCardSpinnerValues(creditCards, selectedIndex);
        }
    }

    /**
     * Rebuilds both lists from scratch in the layout [select, card aliases…, add card], so titles
     * and values stay aligned by index. The adapter then takes the new title list.
     */
    private void setupCreditCardSpinnerValues(List<CreditCardValues> creditCards, int selectedIndex) {
        ccOptionTitles = new ArrayList<>();
        ccOptionValues = new ArrayList<>();
        ccOptionTitles.add(getString(R.string.select));
        ccOptionValues.add(null);
        for (var creditCard : creditCards) {
            ccOptionTitles.add(creditCard.getAlias());
            ccOptionValues.add(creditCard);
        }
        ccOptionTitles.add(getString(R.string.ccard_add));
        ccOptionValues.add(null);
        var adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ccOptionTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        creditCardSpinner.setAdapter(adapter);
        creditCardSpinner.setSelection(selectedIndex);
    }

    private void validatePayment() {
        // Nothing happens until the payment options are shown; a reply that only asks for the km
        // shows none.
        if (optionsSpinner.getSelectedItem() == null) {
            return;
        }
        // Finds the card by comparing aliases with the selected title. The placeholder and "add
        // card" entries hold null values and never match, which leads to the alert. If two cards
        // share an alias, the first one wins.
        final var optSelecetdCard = Stream.of(ccOptionValues).filter(i -> i != null && i.getAlias().equals(creditCardSpinner.getSelectedItem().toString())).findFirst();
        if (optSelecetdCard.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage(getString(R.string.select_credit_card))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            confirmPayment(optSelecetdCard.get());
        }
    }

    private void confirmPayment(CreditCardValues selectedCard) {
        final var selectedPay = optionsSpinner.getSelectedItem().toString();
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.attention)
                .setMessage(String.format(getString(R.string.confirm_with_card), selectedPay, selectedCard.getAlias()))
                .setPositiveButton(R.string.yes, (dialog, which) -> sendPayMessage(paymentOptionsMessage.getBody().transactionId, selectedPay, selectedCard))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void sendPaymentOptionsMessage(Integer km) {
        // The reply comes back in onReceiveMessageJob, which either asks for the km or shows the
        // options.
        var messageJob = new PaymentOptionsMessageJob(type, km);
        postMessageJob(messageJob, getString(R.string.get_payment_data));
    }

    private void sendPayMessage(Long transactionId, String selectedPay, CreditCardValues creditCard) {
        var progressDialogTask = new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                // The message is built from the spinner's current choice and the stored options
                // reply. The method's transactionId and selectedPay parameters are only passed on
                // to the retry below.
                final var selectedPay = optionsSpinner.getSelectedItem().toString();
                final var message = new MessageBuilder(activity).createPaymentMessage(paymentOptionsMessage.getBody().transactionId, selectedPay, creditCard);
                return RemoteService.postMessage(message, activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
                // A successful post only means the message was delivered. The loading dialog stays
                // up until a PaymentMessage arrives through onMessage, which dismisses it.
                if (response != null && response.isSuccess()) {
                    showLoadingProgressDialog(getString(R.string.loading));
                } else {
                    // A null or failed response offers to resend with the same arguments.
                    // Declining closes the screen.
                    new AlertDialog.Builder(PaymentActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.attention)
                            .setMessage(getString(R.string.message_send_try_again_error))
                            .setPositiveButton(R.string.yes, (dialog, which) -> sendPayMessage(transactionId, selectedPay, creditCard))
                            .setNegativeButton(R.string.no, (dialog, which) -> PaymentActivity.this.finish())
                            .show();
                }
            }
        };
        TaskExecutor.getInstance().queue(progressDialogTask, Preferences.getInstance().getHttpTotalTimeout());
    }


    @Override
    protected void onReceiveMessageJob(MessageJob msgJob) {
        if (msgJob instanceof PaymentOptionsMessageJob) {
            final var job = (PaymentOptionsMessageJob) msgJob;
            final var result = job.getResult();
            // When the options job fails, nothing is shown, so the option spinner stays empty and
            // Pay does nothing.
            if (result.isSucess()) {
                paymentOptionsMessage = (PaymentOptionsMessage) result.getResponseMessage();
                // A missing askKm counts as false.
                if (LangUtil.valueOrElse(paymentOptionsMessage.getBody().askKm, false)) {
                    showKmDialog();
                } else {
                    showOptions();
                }
            }
        } else if (msgJob instanceof PaymentMessageJob) {
            final var job = (PaymentMessageJob) msgJob;
            final var result = job.getResult();
            // The body is read before the success check, because both branches show its message
            // and fall back to a fixed text only when that message is null.
            final var msgBody = result.getResponseMessage().getBody();
            if (result.isSucess()) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage(msgBody.message == null ? getString(R.string.payment_successful) : msgBody.message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage(msgBody.message == null ? getString(R.string.could_not_pay) : msgBody.message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    @Override
    protected void onMessage(Message message) {
        if (message instanceof PaymentMessage) {
            proccessResponsePaymentMessage((PaymentMessage) message);
        }
    }

    private void showOptions() {
        // The server's HTML summary is loaded as ISO-8859-1 text.
        detailsWebView.loadData(paymentOptionsMessage.getBody().html, "text/html", "ISO-8859-1");
        var adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, paymentOptionsMessage.getBody().options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionsSpinner.setAdapter(adapter);
    }

    private void showKmDialog() {
        var view = getLayoutInflater().inflate(R.layout.payment_km_dialog, null);
        var kmStartTextView = (TextView) view.findViewById(R.id.kmStartTextView);
        var kmEditText = (EditText) view.findViewById(R.id.kmEditText);
        var distanceTextView = (TextView) view.findViewById(R.id.distanceTextView);
        // A missing last reading is treated as 0, so any positive km is then accepted.
        final int lastKm = LangUtil.valueOrElse(paymentOptionsMessage.getBody().lastKm, 0);
        kmStartTextView.setText(getString(R.string.initial_km) + lastKm);
        distanceTextView.setVisibility(View.GONE);
        // Gives a live distance preview while typing. For example, with last 1200, typing 1250
        // shows 50, while typing 1100 or unparseable text hides the line.
        var showDistance = new Runnable() {
            public void run() {
                try {
                    if (kmEditText.getText().toString().trim().isEmpty()) {
                        distanceTextView.setVisibility(View.GONE);
                        return;
                    }
                    // Parses with the current locale's number format; intValue drops any fraction,
                    // so 1250,7 counts as 1250.
                    int current = NumberFormat.getInstance(LocaleUtil.getCurrent(PaymentActivity.this)).parse(kmEditText.getText().toString()).intValue();
                    int dist = current - lastKm;
                    if (dist > 0) {
                        distanceTextView.setText(String.format(getString(R.string.total_distance), dist));
                        distanceTextView.setVisibility(View.VISIBLE);
                    } else {
                        distanceTextView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    distanceTextView.setVisibility(View.GONE);
                }
            }
        };
        kmEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showDistance.run();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        var dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.km)
                .setView(view)
                .setPositiveButton(
                        android.R.string.ok,
                        (dialog_interface, which) -> {
                            // Stays null when parsing fails, which leads to the "invalid" toast.
                            Integer current = null;
                            try {
                                current = NumberFormat.getInstance(LocaleUtil.getCurrent(PaymentActivity.this)).parse(kmEditText.getText().toString()).intValue();
                            } catch (Exception e) {
                            }
                            if (current == null) {
                                AppToast.show(PaymentActivity.this, R.string.current_km_invalid);
                            } else if (current.equals(lastKm)) {
                                AppToast.show(PaymentActivity.this, R.string.current_km_cannot_be_equal_to_last_one);
                            } else if (current < lastKm) {
                                AppToast.show(PaymentActivity.this, R.string.current_km_must_be_greater_than_last_one);
                            } else {
                                // Only a km greater than the last one is sent. It returns here so
                                // the dialog is not reopened.
                                sendPaymentOptionsMessage(current);
                                return;
                            }
                            // A refused km is typed again.
                            showKmDialog();
                        }
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The soft keyboard is requested visible and the field focused, so the driver can type the
        // reading at once.
        UIUtil.addAppStandardWindowFlags(dialog.getWindow());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        kmEditText.requestFocus();
        dialog.show();
    }

    /**
     * Formata um EditText para aceitar valores de até uma casa decimal com máscara.
     * EX: 63 -> 6,3  e  123 -> 12,3
     */
    public static TextWatcher createOneDecimalMask(EditText editText, JobActivity.DecimalMaskValueChangeListener listener) {
        return new TextWatcher() {

            // Holds the last text this watcher wrote, so that text is not reformatted again when
            // it comes back.
            String current = "";

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!s.toString().equals(current)) {
                        // Detached while it rewrites the field, otherwise setText would call
                        // onTextChanged again without end.
                        editText.removeTextChangedListener(this);
                        var str = s.toString();
                        // When characters were added and the last one is a separator, a 0 is
                        // appended. For example, "6," becomes "6,0", which cleans to 60 and shows
                        // 6,0.
                        if (count != 0) {
                            final var l = str.substring(str.length() - 1);
                            if (l.contains(".") || l.contains(",")) {
                                str += "0";
                            }
                        }
                        // All separators are removed and the digits are read as tenths. For
                        // example, typing 5 after "6,3" gives "6,35", then 635, then 63,5.
                        var cleanString = str.replaceAll("[,.]", "");
                        // Empty text (everything deleted) counts as 0 and shows 0,0 in a comma
                        // locale.
                        var parsed = Double.parseDouble(StringUtil.notEmptyOrElse(cleanString, "0.0"));
                        var formatted = new DecimalFormat("0.0").format(parsed / 10);
                        current = formatted;
                        editText.setText(formatted);
                        editText.setSelection(formatted.length());
                        editText.addTextChangedListener(this);
                        if (listener != null) {
                            // The listener gets the digit value before the divide by ten, so it
                            // receives 635 while the field shows 63,5.
                            listener.execute(parsed);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }
            }
        };
    }

    private void proccessResponsePaymentMessage(final PaymentMessage responseMessage) {
        // Closes the loading dialog that a successful post in sendPayMessage left open.
        dismissLoadingProgressDialog();
        var msg = responseMessage.getBody().message;
        if (responseMessage.getBody().success) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage(msg == null ? getString(R.string.payment_successful) : msg)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage(msg == null ? getString(R.string.could_not_pay) : msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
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

    private ProgressDialog progressDialog;

    /**
     * Reuses a single dialog. If it is already showing, it is dismissed first and then shown again
     * with the new message.
     */
    private void showLoadingProgressDialog(String title) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, 0);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.wait);
            progressDialog.setMessage(title);
            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }

    private void dismissLoadingProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
