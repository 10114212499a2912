package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;

import com.welvetix.api.ZoopSignatureView;

import org.json.JSONObject;

/**
 * Takes the cardholder's signature for the approved transaction in "transactionJSON". The
 * signature data is the screen's result under EXTRA_OUT_SIGNATURE; the payment screen hands it to
 * the terminal payment.
 */
public class CaptureSignatureActivity extends MessageAwareActivity {

    public static final String EXTRA_OUT_SIGNATURE = "EXTRA_OUT_SIGNATURE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_signature_activity);

        ZoopSignatureView signatureView = findViewById(R.id.signatureView);
        TextView amountTextView = findViewById(R.id.amountTextView);
        try {
            JSONObject transaction = new JSONObject(getIntent().getStringExtra("transactionJSON"));
            amountTextView.setText(getString(R.string.value, transaction.getDouble("amount")));
        } catch (Exception e) {
            amountTextView.setText(null);
        }

        findViewById(R.id.clearButton).setOnClickListener(view -> signatureView.clear());
        findViewById(R.id.okButton).setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_SIGNATURE, signatureView.getSignatureData()));
            finish();
        });
    }
}
