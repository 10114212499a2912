package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;

/**
 * Asks the driver for a card datum the terminal could not read: the last 4 digits (10), the
 * expiry date (11) or the security code (12), as "extraInfoToRequest" says. The typed value is the
 * screen's result under EXTRA_OUT_INFO.
 */
public class ExtraCardInfoActivity extends MessageAwareActivity {

    public static final String EXTRA_OUT_INFO = "EXTRA_OUT_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_card_info_activity);

        int extraInfoToRequest = getIntent().getIntExtra("extraInfoToRequest", 10);
        TextView infoTextView = findViewById(R.id.infoTextView);
        EditText infoEditText = findViewById(R.id.infoEditText);
        infoTextView.setText(extraInfoToRequest == 10 ? R.string.card_last_4_digits
                : extraInfoToRequest == 11 ? R.string.card_expiration_date : R.string.security_code);

        findViewById(R.id.okButton).setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_INFO, infoEditText.getText().toString()));
            finish();
        });
    }
}
