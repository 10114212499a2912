/*
 * Final payment confirmation for a job paid by stored card, typed card or PayPal: it shows the
 * price, any discount and the total, asks for a security code (or the first CPF digits for PayPal)
 * and optionally a driver rating. onCreate loads the Job by its QRU and sets up the views for the
 * payment type. For a typed card with no card on record, it first opens CreditCardDataActivity,
 * whose result comes back through onActivityResult and showCreditCard. confirm() checks the input,
 * records the code or card on the job together with the current total, saves the job and returns
 * RESULT_OK.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.valueobject.CreditCard;
import br.com.raldazo.taxifonedriver.valueobject.PriceCreditCard;
import br.com.raldazo.taxifonedriver.valueobject.PriceSecCode;

public class JobSecCodeFinishActivity extends MessageAwareActivity {

    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    public static final String EXTRA_IN_PAYMENT_TYPE = "EXTRA_IN_PAYMENT_TYPE";
    /**
     * Values for EXTRA_IN_PAYMENT_TYPE. onCreate branches on each of them, and a missing extra
     * counts as a pre-registered card.
     */
    public static final int PAYMENT_TYPE_CARD_PRE = 0;
    public static final int PAYMENT_TYPE_CARD_TYPED = 1;
    public static final int PAYMENT_TYPE_PAYPAL = 2;
    /**
     * Identifies the card-data form's result in onActivityResult.
     */
    private static final int REQUEST_CODE_GET_CARD_DATA = 0;
    private static final String TAG = JobSecCodeFinishActivity.class.getSimpleName();
    private CheckBox willNotRateCheckBox;
    /**
     * Non-null only on the typed-card path once card data exists. confirm uses it to choose
     * between recording a card and recording a plain code.
     */
    private CreditCard creditCard;
    private Button changeCardDataButton;
    private RatingBar ratingBar;
    private TextView driverRatingTextView;
    private TextView priceTextView;
    private TextView discountTextView;
    private TextView totalPriceTextView;
    private TextView cardTextView;
    private EditText secCodeEditText;
    private int paymentType;
    private Job job;

    public static Intent intent(String qru, int paymentType, Context context) {
        Intent it = new Intent(context, JobSecCodeFinishActivity.class);
        it.putExtra(EXTRA_IN_QRU, qru);
        it.putExtra(EXTRA_IN_PAYMENT_TYPE, paymentType);
        return it;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.job_seccode_finish_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        priceTextView = findViewById(R.id.priceTextView);
        discountTextView = findViewById(R.id.discountTextView);
        totalPriceTextView = findViewById(R.id.totalPriceTextView);
        cardTextView = findViewById(R.id.cardTextView);
        secCodeEditText = findViewById(R.id.secCodeEditText);
        changeCardDataButton = findViewById(R.id.changeCardDataButton);
        driverRatingTextView = findViewById(R.id.driverRatingTextView);
        ratingBar = findViewById(R.id.ratingBar);
        willNotRateCheckBox = findViewById(R.id.willNotRateCheckBox);

        paymentType = getIntent().getIntExtra(EXTRA_IN_PAYMENT_TYPE, PAYMENT_TYPE_CARD_PRE);
        // The job found here is used without a null check, so the QRU extra must name a stored
        // job.
        job = Job.findByQru(getIntent().getStringExtra(EXTRA_IN_QRU));

        // With no discount, only the total is shown. Otherwise the base price is shown, plus the
        // percent, or the fixed value when the percent is zero.
        if (job.getDiscountPercent().doubleValue() == 0 && job.getDiscountValue().doubleValue() == 0) {
            priceTextView.setVisibility(View.GONE);
            discountTextView.setVisibility(View.GONE);
        } else {
            priceTextView.setText(String.format(LocaleUtil.getCurrent(this), getString(R.string.value), job.getPrice()));
            if (job.getDiscountPercent().doubleValue() != 0) {
                discountTextView.setText(String.format(LocaleUtil.getCurrent(this), getString(R.string.discount), job.getDiscountPercent()));
            } else if (job.getDiscountValue().doubleValue() != 0) {
                discountTextView.setText(String.format(LocaleUtil.getCurrent(this), getString(R.string.discount), job.getDiscountValue()));
            }
        }
        totalPriceTextView.setText(String.format(LocaleUtil.getCurrent(this), getString(R.string.total_value), job.getTotalPrice()));

        if (paymentType == PAYMENT_TYPE_CARD_PRE) {
            cardTextView.setText(getString(R.string.card) + job.getCcNumber());
            secCodeEditText.setHint(LangUtil.valueOrElse(job.getCcCodeName(), getString(R.string.security_code)));
        }

        if (paymentType == PAYMENT_TYPE_PAYPAL) {
            cardTextView.setText(getString(R.string.paypal_account) + job.getCcNumber());
            secCodeEditText.setHint(LangUtil.valueOrElse(job.getCcCodeName(), getString(R.string.first_digits_cpf)));
        }

        // For a stored card or PayPal, the expected code is on the job. A code already signed for
        // this total is filled in ahead of time.
        if (paymentType == PAYMENT_TYPE_CARD_PRE || paymentType == PAYMENT_TYPE_PAYPAL) {
            changeCardDataButton.setVisibility(View.GONE);
            PriceSecCode psc = job.getPriceSecCode(job.getTotalPrice());
            if (psc != null) {
                secCodeEditText.setText(psc.getSecCode());
            }
            secCodeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The keyboard closes as soon as the text equals the job's code, for example
                    // when the last digit of a correct code is typed.
                    if (editable.toString().equals(job.getCcCode())) {
                        DeviceUtil.hideKeyboard(JobSecCodeFinishActivity.this);
                    }
                }
            });
            DeviceUtil.showKeyboard(this);
        }
        if (paymentType == PAYMENT_TYPE_CARD_TYPED) {
            secCodeEditText.setHint(R.string.security_code);
            changeCardDataButton.setVisibility(View.GONE);

            PriceCreditCard pcc = job.getPriceCreditCard(job.getTotalPrice());
            // A card already recorded for this total is reused. Otherwise the card form opens at
            // once.
            creditCard = pcc == null ? null : pcc.getCreditCard();

            if (creditCard == null) {
                startActivityForResult(CreditCardDataActivity.intent(job.getQru(), null, this),
                        REQUEST_CODE_GET_CARD_DATA);
            } else {
                secCodeEditText.setText(creditCard.getCvv());
                showCreditCard();
            }
        }
        // Passes the current card, which may be null, to the card form.
        changeCardDataButton.setOnClickListener((v) ->
                startActivityForResult(CreditCardDataActivity.intent(job.getQru(), creditCard, this),
                        REQUEST_CODE_GET_CARD_DATA));
        if (job.isAskDriverRating()) {
            // A null rating shows 0 stars, and values above 5 are capped, so 7 shows as 5.
            float rating = job.getRating() == null ? 0f : job.getRating().floatValue();
            rating = rating > 5 ? 5 : rating;
            ratingBar.setRating(rating);
            if (!job.isShowNotRate()) {
                willNotRateCheckBox.setVisibility(View.GONE);
            }
        } else {
            driverRatingTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            willNotRateCheckBox.setVisibility(View.GONE);
        }

        findViewById(R.id.cancelButton).setOnClickListener(v -> finish());
        findViewById(R.id.confirmButton).setOnClickListener(v -> confirm());
    }

    private void showCreditCard() {
        String number = creditCard.getNumber();
        // Keeps the last four characters and replaces each earlier digit with X, so
        // "4111111111111111" becomes "XXXXXXXXXXXX1111". Characters other than digits are kept,
        // and the number needs at least four characters.
        String last4Digits = number.substring(number.length() - 4, number.length());
        String numberMasked = number.replaceAll("\\d", "X");
        numberMasked = numberMasked.substring(0, numberMasked.length() - 4) + last4Digits;
        cardTextView.setText(getString(R.string.card) + numberMasked);
        changeCardDataButton.setVisibility(View.VISIBLE);
    }

    private void confirm() {
        DeviceUtil.hideKeyboard(this);
        String val = secCodeEditText.getText().toString();
        // Blank or whitespace-only input is rejected.
        if (val.trim().isEmpty()) {
            AppToast.show(this, R.string.security_code_field_mandatory);
            return;
        }
        // Without a typed card, the value must equal the job's code exactly. With a card, any
        // non-blank text is accepted as its CVV.
        if (creditCard == null && !val.equals(job.getCcCode())) {
            AppToast.show(this, getString(paymentType == PAYMENT_TYPE_PAYPAL ?
                    R.string.incorrect_first_digits_cpf :
                    R.string.security_code_invalid));
            return;
        }
        // A rating is required unless the driver ticks the opt-out box. The float is truncated, so
        // 3.5 is stored as 3.
        if (job.isAskDriverRating() && !willNotRateCheckBox.isChecked()) {
            if (ratingBar.getRating() == 0) {
                AppToast.show(this, R.string.select_driver_rating);
                return;
            }
            job.setRating((int) ratingBar.getRating());
        }
        // Stored with the current total and both payment-field prices. onCreate looks it up again
        // by total through getPriceSecCode or getPriceCreditCard.
        if (creditCard == null) {
            job.addToSignedPriceSecCodes(job.getTotalPrice(), job.getPaymentField1Price(), job.getPaymentField2Price(),
                    val);
        } else {
            creditCard.setCvv(val);
            job.addToSignedPriceCreditCards(job.getTotalPrice(), job.getPaymentField1Price(), job.getPaymentField2Price(),
                    creditCard);
        }
        // Persists the rating together with the signed code or card.
        job.save();

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled card form closes this screen only if no card was captured before, because
        // otherwise there would be nothing to confirm with.
        if (requestCode == REQUEST_CODE_GET_CARD_DATA) {
            if (resultCode == RESULT_OK) {
                // The card comes back as a Serializable extra and replaces any previous one.
                creditCard = (CreditCard) data.getSerializableExtra("EXTRA_OUT_CREDIT_CARD");
                showCreditCard();
            } else if (creditCard == null) {
                finish();
            }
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

}
