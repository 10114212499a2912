/*
 * Edits the card details for a job identified by a QRU string. The form is either filled from a
 * CreditCard value object in the intent or starts blank, with the holder name taken from the job's
 * first passenger. An existing number is shown with every digit but the last four replaced by X.
 * The stored number is used unless the user edits the field, which existingCreditCardNumberChanged
 * tracks. Continue checks the number's type, the expiry against server time and the holder name,
 * in that order. On success it returns a new CreditCard under EXTRA_OUT_CREDIT_CARD without
 * storing it.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.CreditCardValidator;
import br.com.raldazo.taxifonedriver.util.DateUtil;
import br.com.raldazo.taxifonedriver.util.MaskEditTextChangedListener;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.valueobject.CreditCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreditCardDataActivity extends MessageAwareActivity {

    private static final String TAG = CreditCardDataActivity.class
            .getSimpleName();

    public static final String EXTRA_IN_CREDIT_CARD = "EXTRA_IN_CREDIT_CARD";

    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";

    public static final String EXTRA_OUT_CREDIT_CARD = "EXTRA_OUT_CREDIT_CARD";

    private EditText ccardNumberTextField, ccardValidityTextField,
            ccardHolderTextField;
    private Button continueButton;
    private TextView ccardTypeTextView;
    private CreditCardValidator creditCardValidator;
    private CreditCard existingCreditCard;
    /**
     * Becomes true on the first real edit of the number field and is never reset. Once true,
     * continue uses the typed digits instead of the stored number.
     */
    private boolean existingCreditCardNumberChanged;
    /**
     * The hidden text shown for an existing card. When the same text is restored into the field,
     * for example after a rotation, it is not treated as an edit.
     */
    private String existingCreditCardHiddenNumber;

    /**
     * The card extra is left out when null, so onCreate's hasExtra check takes the blank-form
     * branch.
     */
    public static Intent intent(String qru, CreditCard creditCard, Context context) {
        Intent intent = new Intent(context, CreditCardDataActivity.class);
        intent.putExtra(EXTRA_IN_QRU, qru);
        if (creditCard != null) {
            intent.putExtra(EXTRA_IN_CREDIT_CARD, creditCard);
        }
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credit_card_data_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
            CreditCardValidator.runAllTests();
        }

        // Form find
        ccardNumberTextField = findViewById(R.id.ccardNumberTextField);
        ccardTypeTextView = findViewById(R.id.ccardTypeTextView);
        ccardValidityTextField = findViewById(R.id.ccardValidityTextField);
        ccardHolderTextField = findViewById(R.id.ccardHolderTextField);

        continueButton = findViewById(R.id.continueButton);

        // Keeps the soft keyboard visible once the number field gains focus.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            if (hasFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        };

        ccardNumberTextField.setOnFocusChangeListener(focusListener);

        final MaskEditTextChangedListener creditCardMask = new MaskEditTextChangedListener("#### #### #### #### ####",
                ccardNumberTextField);

        if (getIntent().hasExtra(EXTRA_IN_CREDIT_CARD)) {
            existingCreditCard = (CreditCard) getIntent().getSerializableExtra(
                    EXTRA_IN_CREDIT_CARD);

            // Show only the last four digits, the rest is replaced by X
            String ccNumber = MaskEditTextChangedListener.Utils.mask("#### #### #### #### ####",
                    existingCreditCard.getNumber());
            // Example: "1234567812345678" is masked to "1234 5678 1234 5678" with last four
            // "5678". Digits become X to give "XXXX XXXX XXXX XXXX", and the result is "XXXX XXXX
            // XXXX 5678".
            String lastFourNumbers = ccNumber.substring(ccNumber.length() - 4, ccNumber.length());
            String hiddenNumber = ccNumber.replaceAll("\\d", "X");
            ccNumber = hiddenNumber.substring(0, hiddenNumber.length() - 4) + lastFourNumbers;
            existingCreditCardHiddenNumber = ccNumber;

            // This runs before the watcher is added, so it does not trigger validation. The next
            // line validates the real stored number instead of the X text.
            ccardNumberTextField.setText(ccNumber);

            validateCard(existingCreditCard.getNumber());

            String ccValidity = existingCreditCard.getExpiration();
            if (ccValidity != null) {
                // A stored "MM/yy" becomes "MM / yy" to match the mask and the parser in
                // isValidityValid.
                ccValidity = ccValidity.replace("/", " / ");
                ccardValidityTextField.setText(ccValidity);
            }

            ccardHolderTextField.setText(existingCreditCard
                    .getHolder());
        } else {
            JobPassenger jobPassenger = null;
            // The first passenger by passenger id supplies the default holder name; a null or
            // empty list leaves the field blank.
            List<JobPassenger> jobPassengers = JobPassenger.findAllByQruOrderByPassengerId(getIntent()
                    .getStringExtra(EXTRA_IN_QRU));

            if(jobPassengers != null && jobPassengers.size() > 0) {
                jobPassenger = jobPassengers.get(0);
            }

            if (jobPassenger != null
                    && !StringUtil.isNullOrEmpty((jobPassenger.getName()))) {
                String jobName = jobPassenger.getName();
                // Keeps the text before the first "(", trimmed, so "Name (note)" becomes "Name".
                jobName = jobName.split("\\(")[0].trim();

                ccardHolderTextField.setText(jobName);
            }
        }

        ccardNumberTextField.addTextChangedListener(new TextWatcher() {
            private boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }
                // Skipping the X text keeps the validator and the changed flag reflecting the
                // stored number.
                if (existingCreditCard != null && !existingCreditCardNumberChanged
                        && s.toString().equals(existingCreditCardHiddenNumber)) {
                    return;
                }

                String number = s.toString().replaceAll(" ", "");

                validateCard(number);
                int maxLength = creditCardValidator.getNumberMaxLength();
                if (maxLength != 0 && number.length() > maxLength) {
                    // exclude the exceeding numbers
                    int offsetFromEnd = number.length() - maxLength;
                    String fixedCardNumber = s.toString().substring(0, s.length() - offsetFromEnd);
                    isUpdating = true;
                    ccardNumberTextField.setText(fixedCardNumber);
                    ccardNumberTextField.setSelection(fixedCardNumber.length());
                } else {
                    creditCardMask.onTextChanged(s, start, before, count);
                }

                // Any other change, including a truncation, marks the number as edited. From then
                // on the typed digits are used.
                existingCreditCardNumberChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final MaskEditTextChangedListener validityMask = new MaskEditTextChangedListener("## / ##",
                ccardValidityTextField);
        ccardValidityTextField.addTextChangedListener(validityMask);

        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (!isCardNumberValid()) {

                    new AlertDialog.Builder(CreditCardDataActivity.this)
                            .setTitle(R.string.attention)
                            .setMessage(
                                    getString(R.string.ccard_number_invalid))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                } else if (!isValidityValid()) {

                    new AlertDialog.Builder(CreditCardDataActivity.this)
                            .setTitle(R.string.attention)
                            .setCancelable(false)
                            .setMessage(getString(R.string.Invalid_validity))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                } else if (ccardHolderTextField.getText().toString().trim()
                        .length() == 0) {

                    new AlertDialog.Builder(CreditCardDataActivity.this)
                            .setTitle(R.string.attention)
                            .setMessage(
                                    getString(R.string.field_name_impress_needed))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                } else {

                    String number;

                    // While the number is unedited, the field holds X characters, so the real
                    // stored number is taken instead.
                    if (existingCreditCard != null
                            && !existingCreditCardNumberChanged) {

                        number = existingCreditCard.getNumber();

                    } else {

                        number = ccardNumberTextField.getText().toString()
                                .replaceAll(" ", "").trim();

                    }

                    // Expiry text "MM / yy" splits into month and year and is returned as "MM/yy".
                    String[] dates = ccardValidityTextField.getText()
                            .toString().split(" / ");
                    String month = dates[0];
                    String year = dates[1];

                    br.com.raldazo.taxifonedriver.valueobject.CreditCard creditCard = new br.com.raldazo.taxifonedriver.valueobject.CreditCard();
                    creditCard.setNumber(number);
                    creditCard.setNetwork(creditCardValidator.getType());
                    creditCard.setExpiration(month + "/" + year);
                    creditCard.setHolder(ccardHolderTextField.getText()
                            .toString());

                    Intent data = new Intent();
                    data.putExtra(EXTRA_OUT_CREDIT_CARD, creditCard);
                    setResult(RESULT_OK, data);

                    finish();

                }
            }
        });
    }

    private boolean isCardNumberValid() {
        return creditCardValidator != null
                && creditCardValidator.getType().length() > 0;
    }

    private boolean isValidityValid() {
        boolean valid;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM / yy");
            // Strict parsing rejects values such as month 13. Any exception, a parse failure
            // included, counts as invalid.
            dateFormat.setLenient(false);
            Date validity = dateFormat.parse(ccardValidityTextField.getText().toString());
            validity = DateUtil.lastMomentOfMonth(validity);
            // The end of the expiry month is compared with the server time stored in Preferences,
            // not with the device clock.
            valid = validity.after(new Date(Preferences.getInstance(this).getServerTime()));
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * A new validator is built on each call, and its type drives both the label and
     * isCardNumberValid.
     */
    private void validateCard(String cardNumber) {
        creditCardValidator = new CreditCardValidator(cardNumber);
        creditCardValidator.validate();
        ccardTypeTextView.setText(creditCardValidator.getType());
    }
}
