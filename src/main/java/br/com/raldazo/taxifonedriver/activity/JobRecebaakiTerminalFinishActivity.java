/*
 * Takes a card payment for a job's total price through a Zoop card terminal and, once approved,
 * stores the transaction id on the job. onCreate loads the job by the qru extra, shows its price,
 * initializes ZoopAPI with keys from Preferences and, when no terminal is selected, starts
 * discovery, whose callbacks fill a selection dialog. Confirm creates a ZoopTerminalPayment and
 * charges it; the SDK then calls back for messages, signature and card data, each handled on the
 * UI thread, and extra data comes back through child screens and onActivityResult.
 * flagProcessingPayment, shared by the buttons, the callbacks and onDestroy, marks a charge in
 * progress.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.DeviceSelectionListener;
import com.welvetix.api.terminal.ExtraCardInformationListener;
import com.welvetix.api.terminal.TerminalListManager;
import com.welvetix.api.terminal.TerminalMessageType;
import com.welvetix.api.terminal.TerminalPaymentListener;
import com.welvetix.api.terminal.ZoopTerminalPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class JobRecebaakiTerminalFinishActivity extends MessageAwareActivity implements TerminalPaymentListener, ApplicationDisplayListener, ExtraCardInformationListener, DeviceSelectionListener {
    private static final String TAG = "JobRecebaakiTerminalFinishActivity";
    /**
     * Intent extra holding the qru that identifies the job to charge.
     */
    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    public static final String EXTRA_OUT_SUCCESS = "EXTRA_OUT_SUCCESS";

    /**
     * True from a confirm tap until a success, failure or abort callback, or an exception from
     * charge; cancel and onDestroy read it to decide between aborting and closing.
     */
    private boolean flagProcessingPayment;
    private Button cancelButton, confirmButton;
    private Job job;
    private ProgressBar progressBarProcessingPayment;

    /**
     * The id field of the approved transaction JSON, or nao disponivel when that field is missing.
     */
    private String recebaakiTransactionId;


    /**
     * Builds the intent that opens this screen for the job with the given qru.
     */
    public static Intent intent(String qru, Context context) {
        Intent intent = new Intent(context, JobRecebaakiTerminalFinishActivity.class);
        intent.putExtra(EXTRA_IN_QRU, qru);
        return intent;
    }

    /**
     * Set only in paymentSuccessful, which follows the signature; the signature screen receives it
     * serialized as "transactionJSON", still null then.
     */
    JSONObject joTransacaoAtual = null;
    /**
     * Created only when no terminal is selected yet; the Bluetooth and device-selection callbacks
     * use it.
     */
    TerminalListManager terminalListManager;
    /**
     * Null until the first confirm tap; each tap replaces it with a new payment object.
     */
    ZoopTerminalPayment zoopTerminalPayment = null;
    SimpleAdapter adapter;
    /**
     * One row per discovered terminal, with keys name and uri for display and terminal for the raw
     * JSON passed back on selection.
     */
    ArrayList<HashMap<String, Object>> arrayListZoopTerminalDeviceListForUI;
    /**
     * Set when discovery starts and cleared once a terminal is chosen, so onDestroy only stops a
     * discovery still running.
     */
    boolean terminalListManagerDiscoveryModeIsActive = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_recebaaki_terminal_finish_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DeviceUtil.hideKeyboard(this);
        final TextView messageTextView = findViewById(R.id.messageTextView);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        final RadioButton radioButtonCredit = findViewById(R.id.radioButtonCredit);


        job = Job.findByQru(getIntent().getStringExtra(EXTRA_IN_QRU));

        List<JobPassenger> jobPassengerList = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());
        if (jobPassengerList != null && jobPassengerList.size() > 0) {
            JobPassenger jobPassenger = jobPassengerList.get(0);
        }

        // The job's total price is formatted into the confirmation text resource.
        messageTextView.setText(String.format(getString(R.string.job_confirm_ride_finish_value),
                this.job.getTotalPrice()));

        progressBarProcessingPayment = findViewById(R.id.progressBarProcessingPayment);
        // Hidden until a charge starts; the payment callbacks hide it again.
        progressBarProcessingPayment.setVisibility(View.GONE);

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a charge the tap asks the terminal to abort and leaves the flag set until
                // paymentAborted clears it; otherwise it simply closes the screen.
                if(flagProcessingPayment) {
                    zoopTerminalPayment.requestAbortCharge();
                    flagProcessingPayment = true;
                } else {
                    finish();
                }
            }
        });

        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling confirm and setting the flag before charging keeps a second tap from
                // starting a parallel charge.
                progressBarProcessingPayment.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);
                flagProcessingPayment = true;
                DeviceUtil.hideKeyboard(JobRecebaakiTerminalFinishActivity.this);

                // Credit when its radio button is checked, debit in every other case.
                int chargeType = radioButtonCredit.isChecked() ?
                        ZoopTerminalPayment.CHARGE_TYPE_CREDIT :
                        ZoopTerminalPayment.CHARGE_TYPE_DEBIT;

                try {
                    zoopTerminalPayment  = new ZoopTerminalPayment();
                    // Listeners are attached before charge so that every callback of this payment
                    // reaches this activity.
                    zoopTerminalPayment.setTerminalPaymentListener(JobRecebaakiTerminalFinishActivity.this);
                    zoopTerminalPayment.setApplicationDisplayListener(JobRecebaakiTerminalFinishActivity.this);
                    zoopTerminalPayment.setExtraCardInformationListener(JobRecebaakiTerminalFinishActivity.this);
                    // The amount goes through double and its shortest decimal form, so 12.3 stays
                    // 12.3.
                    zoopTerminalPayment.charge(BigDecimal.valueOf(job.getTotalPrice().doubleValue()), chargeType);
                } catch (Exception e) {
                    // A failure to start the charge restores the idle state, so the driver can try
                    // again.
                    android.util.Log.e("onClick exception", e.toString());
                    progressBarProcessingPayment.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                    flagProcessingPayment = false;
                }
            }
        });


        try {
            Preferences pref = Preferences.getInstance(this);
            String marketplaceId = pref.getString("recebaakiMarketplaceId");
            String sellerId = pref.getString("recebaakiSellerId");
            String publishableKey = pref.getString("recebaakiPublishableKey");

            // The first initialize happens only when all three stored keys exist.
            if (marketplaceId != null && sellerId != null && publishableKey != null) {
                ZoopAPI
                        .getInstance()
                        .initialize(getApplication(),
                                marketplaceId,
                                sellerId,
                                publishableKey);
            }


            Button buttonCapturarAssinatura = findViewById(R.id.buttonCapturarAssinatura);
            // Kept disabled until the terminal asks for a signature in
            // cardholderSignatureRequested.
            buttonCapturarAssinatura.setEnabled(false);

            ZoopAPI
                    .getInstance()
                    .initialize(getApplication(),
                            marketplaceId,
                            sellerId,
                            publishableKey);

            // With no terminal chosen yet, the driver picks one of the terminals the SDK finds.
            if (TerminalListManager.getCurrentSelectedZoopTerminal() == null) {
                terminalListManager = new TerminalListManager(this, getApplicationContext());
                terminalListManagerDiscoveryModeIsActive = true;
                terminalListManager.startTerminalsDiscovery();
            }
        } catch (Exception e) {
            // Setup errors are only logged; the screen stays open with whatever state was reached.
            android.util.Log.e("onCreate MainActivity", e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled child screens, or results arriving before any payment exists, are ignored.
        if (resultCode != RESULT_OK || zoopTerminalPayment == null) {
            return;
        }
        // The signature (1) and the card data the terminal asked for (10, 11, 12) go back to the
        // payment that asked for them.
        try {
            if (requestCode == 1) {
                zoopTerminalPayment.addCardholderSignature(data.getStringExtra(CaptureSignatureActivity.EXTRA_OUT_SIGNATURE));
            } else if (requestCode == 10) {
                zoopTerminalPayment.addCardLast4Digits(data.getStringExtra(ExtraCardInfoActivity.EXTRA_OUT_INFO));
            } else if (requestCode == 11) {
                zoopTerminalPayment.addCardExpirationDate(data.getStringExtra(ExtraCardInfoActivity.EXTRA_OUT_INFO));
            } else if (requestCode == 12) {
                zoopTerminalPayment.addCardCVC(data.getStringExtra(ExtraCardInfoActivity.EXTRA_OUT_INFO));
            }
        } catch (Exception e) {
            android.util.Log.e("onActivityResult exception", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Discovery goes on scanning, even with the screen gone, until it is finished.
        if (terminalListManagerDiscoveryModeIsActive) {
            terminalListManager.finishTerminalDiscovery();
        }
        // A charge still running when the screen goes away is aborted.
        if (flagProcessingPayment && zoopTerminalPayment != null) {
            zoopTerminalPayment.requestAbortCharge();
        }
        super.onDestroy();
    }

    @Override
    public void paymentSuccessful(final JSONObject joTransacao) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                joTransacaoAtual = joTransacao;
                flagProcessingPayment = false;
                progressBarProcessingPayment.setVisibility(View.GONE);

                try {
                    // For a transaction JSON such as one with id abc, the stored id is abc;
                    // without an id field, getString throws and the fallback text is stored.
                    recebaakiTransactionId = joTransacaoAtual.getString("id");
                } catch (JSONException e) {
                    recebaakiTransactionId = "nao disponivel";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(JobRecebaakiTerminalFinishActivity.this);
                builder.setTitle("Pagamento Recebaaki");
                builder.setMessage("Pagamento APROVADO.\nClique OK para finalizar a corrida.");
                // The dialog cannot be dismissed, so the job is only updated when the driver
                // presses OK.
                builder.setCancelable(false);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Adds the job's price to its signed totals, stores the transaction id and
                        // saves, then returns RESULT_OK with an empty intent to the caller.
                        job.addToSignedTotalPrices(job.getPrice());
                        job.setRecebaakiTransaction(recebaakiTransactionId);
                        job.save();
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void paymentFailed(final JSONObject joTransacao) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarProcessingPayment.setVisibility(View.GONE);
                confirmButton.setEnabled(true);

                flagProcessingPayment = false;
            }
        });
    }

    @Override
    public void paymentAborted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarProcessingPayment.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
                flagProcessingPayment = false;
            }
        });
    }

    @Override
    public void currentChargeCanBeAbortedByUser(final boolean bCancelavel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelButton.setEnabled(true);
            }
        });
    }

    @Override
    public void cardholderSignatureRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button buttonCapturarAssinatura = findViewById(R.id.buttonCapturarAssinatura);
                buttonCapturarAssinatura.setEnabled(true);
                buttonCapturarAssinatura.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(JobRecebaakiTerminalFinishActivity.this, CaptureSignatureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("transactionJSON", String.valueOf(joTransacaoAtual));
                        intent.putExtras(bundle);

                        startActivityForResult(intent, 1);
                    }
                });
            }
        });
    }

    @Override
    public void signatureResult(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.buttonCapturarAssinatura).setEnabled(false);
            }
        });
    }

    @Override
    public void showMessage(final String sMensagem, final TerminalMessageType viewerMessageType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.textViewTerminalMessage)).setText(sMensagem);
            }
        });
    }

    @Override
    public void showMessage(final String sMensagem, final TerminalMessageType viewerMessageType, final String sComentarioSobreAMensagem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.textViewTerminalMessage)).setText(sMensagem);
                ((TextView)findViewById(R.id.textViewMessageComment)).setText(sComentarioSobreAMensagem);
            }
        });
    }

    @Override
    public void cardLast4DigitsRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intentExtraCardInfoActivity = new Intent(JobRecebaakiTerminalFinishActivity.this, ExtraCardInfoActivity.class);
                intentExtraCardInfoActivity.putExtra ("extraInfoToRequest", 10);
                startActivityForResult(intentExtraCardInfoActivity, 10);
            }
        });
    }

    @Override
    public void cardExpirationDateRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intentExtraCardInfoActivity = new Intent(JobRecebaakiTerminalFinishActivity.this, ExtraCardInfoActivity.class);
                intentExtraCardInfoActivity.putExtra ("extraInfoToRequest", 11);
                startActivityForResult(intentExtraCardInfoActivity, 11);
            }
        });
    }

    @Override
    public void cardCVCRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intentExtraCardInfoActivity = new Intent(JobRecebaakiTerminalFinishActivity.this, ExtraCardInfoActivity.class);
                intentExtraCardInfoActivity.putExtra ("extraInfoToRequest", 12);
                startActivityForResult(intentExtraCardInfoActivity, 12);
            }
        });
    }

    @Override
    public void bluetoothIsNotEnabledNotification() {
        // The list opens empty; the terminals found once Bluetooth is on are added to it.
        showDeviceListForUserSelection(new Vector<JSONObject>());
        // Asks the SDK to switch Bluetooth on so discovery can go on.
        terminalListManager.enableDeviceBluetoothAdapter();
    }

    @Override
    public void showDeviceListForUserSelection(Vector<JSONObject> deviceList) {
        arrayListZoopTerminalDeviceListForUI = new ArrayList<HashMap<String, Object>>();
        adapter = new SimpleAdapter(this, arrayListZoopTerminalDeviceListForUI, android.R.layout.simple_list_item_2,
                new String[] {"name", "uri"}, new int[] {android.R.id.text1, android.R.id.text2});
        for (JSONObject terminal : deviceList) {
            // Each terminal is added through the same path as later discoveries; the index -1 is
            // not read there.
            updateDeviceListForUserSelecion(terminal, deviceList, -1);
        }
        new AlertDialog.Builder(this)
                .setTitle("Escolha o terminal")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped position indexes the row list in the order rows were added,
                        // and its stored terminal JSON is handed back to the SDK.
                        terminalListManager.requestZoopDeviceSelection((JSONObject) arrayListZoopTerminalDeviceListForUI.get(which).get("terminal"));
                    }
                })
                .show();
    }

    @Override
    public void updateDeviceListForUserSelecion(JSONObject newTerminal, Vector<JSONObject> deviceList, int terminalIndex) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("name", newTerminal.optString("name"));
        row.put("uri", newTerminal.optString("uri"));
        row.put("terminal", newTerminal);
        arrayListZoopTerminalDeviceListForUI.add(row);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deviceSelectedResult(JSONObject terminal, Vector<JSONObject> deviceList, int terminalIndex) {
        // Stops discovery and clears the flag, so onDestroy does not stop it a second time, then
        // shows the chosen terminal's name.
        terminalListManager.finishTerminalDiscovery();
        terminalListManagerDiscoveryModeIsActive = false;
        ((TextView) findViewById(R.id.textViewTerminalMessage)).setText(terminal.optString("name"));
    }
}
