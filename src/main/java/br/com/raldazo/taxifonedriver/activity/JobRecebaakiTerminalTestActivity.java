/*
 * Runs a test card charge on a Bluetooth payment terminal and shows its progress on screen.
 * onCreate initialises the terminal SDK and, if no terminal is selected yet, starts discovery. The
 * SDK then calls back into this activity with the device list, the chosen terminal, terminal
 * messages, requests for card data or a signature, and the final payment outcome. A confirm tap
 * creates a ZoopTerminalPayment with this activity as all three of its listeners, and
 * flagProcessingPayment, the progress bar and the confirm button together track whether a charge
 * is running. Card data and the signature are collected in child activities and handed back to
 * that same payment object in onActivityResult.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing all four listener interfaces lets one instance receive payment outcomes, terminal
 * messages, extra card-data requests and device-discovery events.
 */
public class JobRecebaakiTerminalTestActivity extends MessageAwareActivity implements TerminalPaymentListener,
        ApplicationDisplayListener, ExtraCardInformationListener, DeviceSelectionListener {

    /**
     * Key for the amount, stored as a double. intent() writes it and onCreate reads it back.
     */
    public static final String EXTRA_IN_PRICE = "EXTRA_IN_QRU";
    public static final String EXTRA_OUT_SUCCESS = "EXTRA_OUT_SUCCESS";
    private static final String TAG = JobRecebaakiTerminalTestActivity.class.getSimpleName();
    /**
     * Set only in paymentSuccessful. Before that it is null, so the signature screen would receive
     * the text "null" through String.valueOf.
     */
    JSONObject joTransacaoAtual = null;
    /**
     * A new object is created on every confirm tap. It is null until the first tap, which is why
     * onActivityResult and onDestroy check it before use.
     */
    ZoopTerminalPayment zoopTerminalPayment = null;
    private Button cancelButton;
    private Button confirmButton;
    private ProgressBar progressBarProcessingPayment;
    /**
     * True from a confirm tap until a success, failure or abort callback clears it. It decides
     * whether cancel aborts the charge or closes the screen, and whether onDestroy aborts.
     */
    private boolean flagProcessingPayment;
    private String recebaakiTransactionId;

    /**
     * Created only in onCreate's discovery branch. The Bluetooth and selection callbacks call it,
     * so they depend on that branch having run.
     */
    TerminalListManager terminalListManager;
    SimpleAdapter adapter;

    /**
     * Set when discovery starts and cleared once a terminal is chosen, so onDestroy only finishes
     * a discovery that is still running.
     */
    boolean terminalListManagerDiscoveryModeIsActive = false;

    /**
     * Rows for the selection dialog. Each map holds "name" and "uri" for the two text lines, plus
     * "terminal" with the SDK's JSON object, which is sent back when the row is tapped.
     */
    ArrayList<HashMap<String, Object>> arrayListZoopTerminalDeviceListForUI;


    public JobRecebaakiTerminalTestActivity() {
    }

    /**
     * Builds the launch intent carrying the amount to charge.
     */
    public static Intent intent(double price, Context context) {
        Intent it = new Intent(context, JobRecebaakiTerminalTestActivity.class);
        it.putExtra(EXTRA_IN_PRICE, price);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.job_recebaaki_terminal_test_activity);
        setTitle("Teste Terminal Recebaaki");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DeviceUtil.hideKeyboard(this);

        final TextView messageTextView = findViewById(R.id.messageTextView);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        final RadioButton radioButtonCredit = findViewById(R.id.radioButtonCredit);

        // Falls back to 5.00 when the screen is started without the price extra.
        final double price = getIntent().getDoubleExtra(EXTRA_IN_PRICE, 5.00);
        messageTextView.setText(String.format(getString(R.string.job_confirm_ride_finish_value), price));

        progressBarProcessingPayment = findViewById(R.id.progressBarProcessingPayment);
        // Hidden until a charge starts.
        progressBarProcessingPayment.setVisibility(View.GONE);

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a charge is running, the tap only asks the SDK to abort. The idle state
                // comes back later through paymentAborted or another outcome callback.
                if (flagProcessingPayment) {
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
            public void onClick(View view) {
                // The button is disabled and the flag set before the charge starts, so a second
                // tap cannot begin a parallel payment.
                progressBarProcessingPayment.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);
                flagProcessingPayment = true;
                DeviceUtil.hideKeyboard(JobRecebaakiTerminalTestActivity.this);

                // Debit unless the credit radio button is checked.
                int chargeType = ZoopTerminalPayment.CHARGE_TYPE_DEBIT;
                if (radioButtonCredit.isChecked())
                    chargeType = ZoopTerminalPayment.CHARGE_TYPE_CREDIT;

                try {
                    // The listeners are attached before charge() so that every callback for this
                    // payment reaches this activity.
                    zoopTerminalPayment = new ZoopTerminalPayment();
                    zoopTerminalPayment.setTerminalPaymentListener(JobRecebaakiTerminalTestActivity.this);
                    zoopTerminalPayment.setApplicationDisplayListener(JobRecebaakiTerminalTestActivity.this);
                    zoopTerminalPayment.setExtraCardInformationListener(JobRecebaakiTerminalTestActivity.this);
                    // BigDecimal.valueOf(double) uses the double's shortest decimal form, so
                    // 5.10 is charged as 5.1 and not as its exact binary value.
                    zoopTerminalPayment.charge(BigDecimal.valueOf(price), chargeType);
                } catch (Exception e) {
                    // If setting up the charge throws, the UI returns to idle and the driver can
                    // try again.
                    Log.e("onClick exception", e.toString());
                    progressBarProcessingPayment.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                    flagProcessingPayment = false;
                }
            }
        });

        try {

            // The SDK gets the marketplace, seller and publishable key before any terminal or
            // payment call is made.
            ZoopAPI.getInstance().initialize(
                    this.getApplication(),
                    "ZOOP_MARKETPLACE_ID_PLACEHOLDER",
                    "ZOOP_SELLER_ID_PLACEHOLDER",
                    "ZOOP_PUBLISHABLE_KEY_PLACEHOLDER"
            );

            Button buttonCapturarAssinatura = findViewById(R.id.buttonCapturarAssinatura);
            // Signature capture stays off until the terminal asks for it in
            // cardholderSignatureRequested.
            buttonCapturarAssinatura.setEnabled(false);

            ZoopAPI.getInstance().initialize(
                    this.getApplication(),
                    "ZOOP_MARKETPLACE_ID_PLACEHOLDER",
                    "ZOOP_SELLER_ID_PLACEHOLDER",
                    "ZOOP_PUBLISHABLE_KEY_PLACEHOLDER"
            );

            // With no terminal chosen yet, the driver picks one of the terminals the SDK finds.
            if (TerminalListManager.getCurrentSelectedZoopTerminal() == null) {
                // This activity is passed in and implements DeviceSelectionListener, so discovery
                // events come back to the methods further down.
                terminalListManager = new TerminalListManager(this, getApplicationContext());
                terminalListManagerDiscoveryModeIsActive = true;
                terminalListManager.startTerminalsDiscovery();
            }
        } catch (Exception eApp) {
            // Any setup failure is only logged. The screen stays open, but without discovery.
            Log.e("onCreate MainActivity", eApp.toString());
        }



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from cancelled child screens, and results that arrive before any payment exists,
        // are ignored.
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
            Log.e("onActivityResult exception", e.toString());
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

        // The SDK may call back off the main thread, so view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept so that a later signature request can pass this transaction to the
                // signature screen.
                joTransacaoAtual = joTransacao;
                flagProcessingPayment = false;
                progressBarProcessingPayment.setVisibility(View.GONE);
                try {
                    // The transaction's "id" is stored. If the JSON has no "id", a fixed "not
                    // available" text is stored instead.
                    recebaakiTransactionId = joTransacaoAtual.getString("id");
                } catch (JSONException jsonException) {
                    recebaakiTransactionId = "nao disponivel";
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(JobRecebaakiTerminalTestActivity.this);
                dialog.setTitle("Pagamento Teste Recebaaki");
                dialog.setMessage("Pagamento Teste APROVADO.");
                // The dialog cannot be cancelled, so OK, which closes the screen, is the only way
                // out.
                dialog.setCancelable(false);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void paymentFailed(JSONObject joErro) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The details in joErro are not shown. The UI simply returns to idle so the driver
                // can retry.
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
                // Same idle reset as a failure, so another charge can be started.
                progressBarProcessingPayment.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
                flagProcessingPayment = false;
            }
        });
    }

    @Override
    public void currentChargeCanBeAbortedByUser(boolean canBeAborted) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancel is enabled whatever the value of canBeAborted.
                cancelButton.setEnabled(true);
            }
        });
    }

    @Override
    public void cardholderSignatureRequested() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Button buttonCapturarAssinatura = findViewById(R.id.buttonCapturarAssinatura);
                buttonCapturarAssinatura.setEnabled(true);
                // The click listener is attached only here, so the button can open signature
                // capture only after the terminal has asked for a signature.
                buttonCapturarAssinatura.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Intent intent = new Intent(JobRecebaakiTerminalTestActivity.this, CaptureSignatureActivity.class);
                          Bundle dados=new Bundle();
                          dados.putString("transactionJSON", String.valueOf(joTransacaoAtual));
                          intent.putExtras(dados);
                          // Request code 1 sends the captured signature to addCardholderSignature
                          // in onActivityResult.
                          startActivityForResult(intent, 1);
                      }
                  }
                );
            }
        });
    }

    @Override
    public void signatureResult(int result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Button buttonCapturarAssinatura = findViewById(R.id.buttonCapturarAssinatura);
                // The button is turned off again for any result value.
                buttonCapturarAssinatura.setEnabled(false);
            }
        });
    }

    @Override
    public void showMessage(final String sMensagem, TerminalMessageType type) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This overload updates only the main line, so comment text from an earlier
                // message stays on screen.
                TextView textViewTerminalMessage = findViewById(R.id.textViewTerminalMessage);
                textViewTerminalMessage.setText(sMensagem);
            }
        });
    }

    @Override
    public void showMessage(final String sMensagem, TerminalMessageType type, final String sComentarioSobreAMensagem) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textViewTerminalMessage = findViewById(R.id.textViewTerminalMessage);
                textViewTerminalMessage.setText(sMensagem);

                // The second line shows the SDK's comment about the message.
                TextView textViewTerminalMessageComment = findViewById(R.id.textViewMessageComment);
                textViewTerminalMessageComment.setText(sComentarioSobreAMensagem);
            }
        });
    }

    @Override
    public void cardLast4DigitsRequested() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JobRecebaakiTerminalTestActivity.this, ExtraCardInfoActivity.class);
                // The same number is sent as the extra and used as the request code.
                // ExtraCardInfoActivity then knows what to ask for, and onActivityResult knows
                // which method to call: 10 for the last four digits, 11 for the expiry date, 12
                // for the CVC.
                intent.putExtra("extraInfoToRequest", 10);
                startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public void cardExpirationDateRequested() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JobRecebaakiTerminalTestActivity.this, ExtraCardInfoActivity.class);
                // Code 11 routes the result to addCardExpirationDate.
                intent.putExtra("extraInfoToRequest", 11);
                startActivityForResult(intent, 11);
            }
        });
    }

    @Override
    public void cardCVCRequested() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JobRecebaakiTerminalTestActivity.this, ExtraCardInfoActivity.class);
                // Code 12 routes the result to addCardCVC.
                intent.putExtra("extraInfoToRequest", 12);
                startActivityForResult(intent, 12);
            }
        });
    }

    @Override
    public void bluetoothIsNotEnabledNotification() {
        // The list opens empty; the terminals found once Bluetooth is on are added to it.
        showDeviceListForUserSelection(new Vector<JSONObject>());
        // This goes through terminalListManager, which exists only if onCreate started discovery.
        terminalListManager.enableDeviceBluetoothAdapter();
    }

    @Override
    public void showDeviceListForUserSelection(Vector<JSONObject> deviceList) {
        // Each call builds a new backing list and adapter. Rows from an earlier dialog are
        // dropped, and this dialog shows only the given list plus later additions.
        arrayListZoopTerminalDeviceListForUI = new ArrayList<HashMap<String, Object>>();
        adapter = new SimpleAdapter(this, arrayListZoopTerminalDeviceListForUI, android.R.layout.simple_list_item_2,
                new String[] {"name", "uri"}, new int[] {android.R.id.text1, android.R.id.text2});
        for (JSONObject terminal : deviceList) {
            // Reuses the single-row method so that first rows and later ones are built the same
            // way. The index is passed as -1 because it is not used.
            updateDeviceListForUserSelecion(terminal, deviceList, -1);
        }
        new AlertDialog.Builder(this)
                .setTitle("Escolha o terminal")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position, and that equals its index in the
                        // backing list, so the stored JSON for that terminal goes back to the SDK.
                        terminalListManager.requestZoopDeviceSelection((JSONObject) arrayListZoopTerminalDeviceListForUI.get(which).get("terminal"));
                    }
                })
                .show();
    }

    @Override
    public void updateDeviceListForUserSelecion(JSONObject newTerminal, Vector<JSONObject> deviceList, int terminalIndex) {
        // optString keeps a terminal without a name or uri from throwing.
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("name", newTerminal.optString("name"));
        row.put("uri", newTerminal.optString("uri"));
        row.put("terminal", newTerminal);
        arrayListZoopTerminalDeviceListForUI.add(row);
        // Depends on the list and adapter made in showDeviceListForUserSelection. It refreshes the
        // open dialog so that terminals found later appear in it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deviceSelectedResult(JSONObject terminal, Vector<JSONObject> deviceList, int terminalIndex) {
        // Discovery stops once a terminal is picked. The flag is cleared so that onDestroy does
        // not finish it a second time.
        terminalListManager.finishTerminalDiscovery();
        terminalListManagerDiscoveryModeIsActive = false;
        ((TextView) findViewById(R.id.textViewTerminalMessage)).setText(terminal.optString("name"));
    }
}
