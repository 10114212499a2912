/*
 * Collects a new credit card's number, expiry, security code, holder name and either a CPF or a
 * passport, saves it through CreditCardRepository and returns it as the activity result under
 * EXTRA_OUT_CREDIT_CARD. The number can be typed or scanned with card.io once the camera
 * permission is granted. Each change to the number field builds a fresh CreditCardValidator, which
 * sets the type label and caps the digit count, and a scan result is written into the same field
 * so it takes the same path. Text masks format the number, expiry, CVV and CPF fields. The CPF and
 * passport fields replace each other on screen, and their watchers switch the save button on or
 * off. Save runs its checks in a fixed order and shows only the first failure in a dialog.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.repository.CreditCardRepository;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.BrazilUtils;
import br.com.raldazo.taxifonedriver.util.CreditCardValidator;
import br.com.raldazo.taxifonedriver.util.DateUtil;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.MaskEditTextChangedListener;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreditCardAddScanActivity extends MessageAwareActivity {

    private static final String TAG = CreditCardAddScanActivity.class
            .getSimpleName();

    /**
     * Extra key for the credit card returned as this activity's result.
     */
    public static final String EXTRA_OUT_CREDIT_CARD = "extraOutCreditCard";


    /**
     * Request code for scan credit card intent
     */
    private static final int REQUEST_CODE_SCAN_CARD = 0;

    /**
     * Request code for camera permission
     */
    private static final int PERMISSION_REQUEST_ACCESS_CAMERA = 0;


    private Toolbar toolbar;
    private EditText ccardNumberTextField, ccardValidityTextField, ccardCvvTextField, ccardHolderTextField, ccardCpfTextField,ccardPassportTextField;
    private Button saveButton;
    /**
     * Replaced by validateCard on every number edit. It stays null until the number field first
     * changes, which is why isCardNumberValid checks for null.
     */
    private CreditCardValidator creditCardValidator;
    private TextView cvvMessageTextView;
    private TextView ccardTypeTextView;
    private RadioButton cpfRadioButton;
    private RadioButton passportRadioButton;

    /**
     * Several listeners use views that are only assigned later in this method (saveButton,
     * cvvMessageTextView, ccardCpfTextField, ccardPassportTextField). They only fire on user input
     * after onCreate returns, so every one of these assignments must stay in this method.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credit_card_add_scan_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The validator's self-tests run on each creation, but only when the application reports
        // itself debuggable.
        if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
            CreditCardValidator.runAllTests();
        }

        // Form find
        ccardNumberTextField = findViewById(R.id.ccardNumberTextField);
        // Five groups of four allow up to 20 digits. This mask is not registered as a watcher; the
        // watcher below calls it only when the number is within the detected length.
        final MaskEditTextChangedListener creditCardMask = new MaskEditTextChangedListener("#### #### #### #### ####",
                ccardNumberTextField);
        ccardNumberTextField.addTextChangedListener(new TextWatcher() {
            // Set just before this watcher's own setText, so that the nested onTextChanged it
            // triggers is skipped once instead of validating and masking the truncated text again.
            private boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }

                // Drops the mask's spaces so the length counts digits only.
                String number = s.toString().replaceAll(" ", "");

                validateCard(number);
                int maxLength = creditCardValidator.getNumberMaxLength();
                // A maximum of zero means no limit is applied. Example: with a maximum of 16,
                // typing a 17th digit gives "1234 5678 1234 5678 9" (17 digits, 21 chars), so
                // offsetFromEnd is 1 and the field is reset to its first 20 chars, "1234 5678 1234
                // 5678".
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
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ccardTypeTextView = findViewById(R.id.ccardTypeTextView);
        // The type label stays empty until validateCard sets a type.
        ccardTypeTextView.setText("");

        findViewById(R.id.scanYourCardButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted the scan starts at once. Otherwise the
                // request's outcome arrives in onRequestPermissionsResult, which starts the scan
                // on a grant.
                if (ContextCompat.checkSelfPermission(CreditCardAddScanActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    scanCard();
                } else {
                    ActivityCompat.requestPermissions(CreditCardAddScanActivity.this, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_ACCESS_CAMERA);
                }
            }
        });

        ccardValidityTextField = findViewById(R.id.ccardValidityTextField);
        final MaskEditTextChangedListener validityMask = new MaskEditTextChangedListener("## / ##",
                ccardValidityTextField);
        // The "## / ##" mask produces the "MM / yy" text that isValidityValid parses and that save
        // splits on " / ".
        ccardValidityTextField.addTextChangedListener(validityMask);

        ccardCvvTextField = findViewById(R.id.ccardCvvTextField);
        final MaskEditTextChangedListener cvvMask = new MaskEditTextChangedListener("####",
                ccardCvvTextField);
        ccardCvvTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cvvMask.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each CVV change, the hint reads the following_digits text followed by the
                // typed digits. cvvMessageTextView is only assigned at the end of onCreate.
                cvvMessageTextView.setText(getResources().getString(R.string.following_digits) + s.toString());
            }
        });

        ccardHolderTextField = findViewById(R.id.ccardHolderTextField);


        cpfRadioButton = findViewById(R.id.cpfRadioButton);
        // CPF starts selected, and the passport field is hidden further down, so only the CPF
        // field shows at first.
        cpfRadioButton.setChecked(true);
        cpfRadioButton.setOnClickListener(v -> {
            ccardCpfTextField.setVisibility(View.VISIBLE);
            ccardPassportTextField.setVisibility(View.GONE);

            ccardCpfTextField.requestFocus();

            // Clearing the unselected document matters because save stores both the CPF and the
            // passport text, so only the chosen one ends up non-empty.
            ccardPassportTextField.setText("");
        });

        passportRadioButton = findViewById(R.id.passportRadioButton);
        passportRadioButton.setOnClickListener(v -> {
            ccardCpfTextField.setVisibility(View.GONE);
            ccardPassportTextField.setVisibility(View.VISIBLE);

            ccardCpfTextField.setText("");

            ccardPassportTextField.requestFocus();
        });

        ccardCpfTextField = findViewById(R.id.ccardCpfTextField);
        final MaskEditTextChangedListener cpfMask = new MaskEditTextChangedListener("###.###.###-##", ccardCpfTextField);
        ccardCpfTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cpfMask.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentStringInField = s
                        .toString();
                if (currentStringInField.length() == 14) {  // 14 characters: a fully typed, masked CPF
                    DeviceUtil.hideKeyboard(CreditCardAddScanActivity.this);
                    // The save button's enabled state depends only on the CPF and passport fields.
                    // The card fields are checked only when save is clicked.
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });

        ccardPassportTextField = findViewById(R.id.ccardPassportTextField);
        ccardPassportTextField.setVisibility(View.GONE);
        ccardPassportTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                // Any non-empty passport text enables save; its content is checked again only for
                // emptiness on click.
                if(!text.isEmpty()) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });

        saveButton = findViewById(R.id.saveButton);
        // Stays disabled until a CPF or passport watcher enables it.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(view -> {

            // The accepted networks are used both for the flag check and for the list in its error
            // message.
            List<String> cardListAccepted = Preferences
                    .getInstance(CreditCardAddScanActivity.this).getCreditCardNetworks();

            // Checks run in order: number, expiry, holder, document choice, CPF or passport,
            // network. The first failure shows a dialog and nothing is saved.
            if (!isCardNumberValid()) {
                new AlertDialog.Builder(CreditCardAddScanActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.ccard_number_invalid))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else if (!isValidityValid()) {
                new AlertDialog.Builder(CreditCardAddScanActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.Invalid_validity))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else if (ccardHolderTextField.getText().toString().trim().length() == 0) {
                new AlertDialog.Builder(CreditCardAddScanActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.field_name_impress_needed))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else if (!cpfRadioButton.isChecked() &&
                    !passportRadioButton.isChecked()) {
                new AlertDialog.Builder(CreditCardAddScanActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.invalid_passport))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else if (cpfRadioButton.isChecked() &&
                    (ccardCpfTextField.getText().toString().length() != 14
                            || !BrazilUtils.isCPF(ccardCpfTextField.getText().toString()))) {
                new AlertDialog.Builder(CreditCardAddScanActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.invalid_cpf))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else if (passportRadioButton.isChecked() &&
                    (StringUtil.isNullOrEmpty(ccardPassportTextField.getText().toString()))) {
                new AlertDialog.Builder(CreditCardAddScanActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.invalid_passport))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else if (!creditCardValidator.validateCardFlag(cardListAccepted)) {
                // Example with networks [A, B, C]: the prefix, then " A", then ", B", then a space
                // and the last-item string formatted with C. A single network adds only " A", and
                // an empty list leaves just the prefix.
                StringBuilder creditCardBuilder =  new StringBuilder(getString(R.string.ccard_flag_accepted));

                for (int i = 0; i < cardListAccepted.size(); i++) {
                    if(i == 0) {
                        creditCardBuilder.append(" ");
                        creditCardBuilder.append(cardListAccepted.get(0));
                    } else if(i == cardListAccepted.size() -1) {
                        creditCardBuilder.append(" " + String.format(getString(R.string.ccard_message_last_item_on_networklist),cardListAccepted.get(i)));
                    } else {
                        creditCardBuilder.append(", ");
                        creditCardBuilder.append(cardListAccepted.get(i));
                    }
                }

                new AlertDialog.Builder(CreditCardAddScanActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(creditCardBuilder.toString())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {

                String number = ccardNumberTextField.getText().toString()
                        .replaceAll(" ", "").trim();  //Remove the spaces added on layout

                // The alias is the last four digits followed by the detected type, for example
                // "5678 " plus the type.
                String lastFourNumbers = number.substring(number.length() -4, number.length());

                // Create new entity
                CreditCardValues creditCardValues = new CreditCardValues();
                creditCardValues.setAlias(lastFourNumbers + " " + creditCardValidator.getType());
                creditCardValues.setNetwork(creditCardValidator.getType());
                creditCardValues.setHolderName(ccardHolderTextField.getText().toString());
                creditCardValues.setHolderCpf(ccardCpfTextField.getText().toString());
                creditCardValues.setHolderPassport(ccardPassportTextField.getText().toString());
                creditCardValues.setNumber(number);

                // Masked text such as "MM / yy" splits into month and year and is stored as
                // "MM/yy".
                String[] dates =  ccardValidityTextField.getText().toString().split(" / ");
                creditCardValues.setExpirationDate(dates[0] + "/" + dates[1]);
                creditCardValues.setSecurityCode(ccardCvvTextField.getText().toString().trim());

                // Save the card
                CreditCardRepository creditCardRepositoryImpl = new CreditCardRepository();
                // The card is stored before it is handed back, so the caller gets an entry that is
                // already saved.
                creditCardRepositoryImpl.save(creditCardValues);

                Intent data = new Intent();
                data.putExtra(EXTRA_OUT_CREDIT_CARD, creditCardValues);

                setResult(RESULT_OK, data);

                finish();
            }
        });
        cvvMessageTextView = findViewById(R.id.cvvMessageTextView);
    }

    /**
     * These extras hide the card.io logo, mark the sender as not PayPal, and skip card.io's manual
     * entry and confirmation screens. The result comes back to onActivityResult under
     * REQUEST_CODE_SCAN_CARD.
     */
    private void scanCard() {
        Intent scanIntent = new Intent(CreditCardAddScanActivity.this, CardIOActivity.class);

        scanIntent.putExtra("io.card.payment.useCardIOLogo", false);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);

        startActivityForResult(scanIntent, REQUEST_CODE_SCAN_CARD);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanCard();
                }
        }
    }

    /**
     * The number counts as valid when the last validateCard run produced a non-empty type.
     */
    private boolean isCardNumberValid() {
        return creditCardValidator != null
                && creditCardValidator.getType().length() > 0;
    }

    /**
     * The parsed month is moved to its last moment, so a card expiring this month is accepted
     * until the month ends. Text that cannot be parsed counts as invalid. The comparison uses the
     * device clock.
     */
    private boolean isValidityValid() {
        boolean valid;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM / yy");
            Date validity = dateFormat.parse(ccardValidityTextField.getText().toString());
            validity = DateUtil.lastMomentOfMonth(validity);
            valid = validity.after(new Date());
        } catch (ParseException e) {
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_CODE_SCAN_CARD:
                // A cancelled scan, or one without a scanResult extra, leaves the form unchanged.
                if (intent != null && intent.hasExtra("io.card.payment.scanResult")) {
                    CreditCard scanResult
                            = intent.getParcelableExtra("io.card.payment.scanResult");

                    // This separate validator only sets the label. The setText below also fires
                    // the number watcher, which replaces creditCardValidator.
                    CreditCardValidator validator = new CreditCardValidator(scanResult.cardNumber);
                    validator.validate();

                    ccardTypeTextView.setText(validator.getType());

                    ccardNumberTextField.setText(scanResult.cardNumber);

                    // A zero month or year means the scan gave no expiry, and the field keeps its
                    // text. Example: month 3 with a four-digit year ending in 27 becomes "03 /
                    // 27".
                    if (scanResult.expiryMonth != 0 && scanResult.expiryYear != 0) {
                        ccardValidityTextField.setText(String.format("%02d / %02d", scanResult.expiryMonth, scanResult.expiryYear % 100));
                    }

                    // The keyboard is shown only if the expiry field actually took focus.
                    if (ccardValidityTextField.requestFocus()) {
                        DeviceUtil.showKeyboard(CreditCardAddScanActivity.this);
                    }
                }
                break;
        }
    }

    /**
     * Up finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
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
     * A new validator is built on each call, so the type label always matches the current digits.
     */
    private void validateCard(String cardNumber) {
        creditCardValidator = new CreditCardValidator(cardNumber);
        creditCardValidator.validate();
        ccardTypeTextView.setText(creditCardValidator.getType());
    }
}
