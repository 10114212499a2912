/*
 * Collects a driver's sign-up data for one company, captures document photos through the camera
 * app, uploads them one at a time, and then posts the registration form. onCreate rejects a
 * missing company id, wires the fields and scan buttons, asks for camera permission and fetches
 * the place search key that the address picker needs. Each scan button creates a temp file in the
 * app's files directory and gives the camera a FileProvider URI to write into. onActivityResult
 * forgets the file if the capture is cancelled. Once validateAndContinue passes, a chain starts:
 * proof of residence, driver license, vehicle document, condutax, license, and finally the
 * registration request. Each step starts the next only from its completion callback with a true
 * result, so any failure ends the chain with a toast.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.MyFirebaseMessagingService;
import br.com.raldazo.taxifonedriver.asynctask.HttpImageUploadAsyncTask;
import br.com.raldazo.taxifonedriver.service.AddressService;
import br.com.raldazo.taxifonedriver.service.GenericResponse;
import br.com.raldazo.taxifonedriver.service.PlaceSearchKeyResponse;
import br.com.raldazo.taxifonedriver.service.TaxifoneServiceClient;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.BrazilUtils;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.MaskEditTextChangedListener;
import br.com.raldazo.taxifonedriver.util.ProgressDialogAsyncTask;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewDriverAccountActivity extends MessageAwareActivity {

    /**
     * Intent extra keys read in onCreate: the company id is required and finishes the activity
     * when absent, while the company name is optional and only controls the header label.
     */
    public static final String EXTRA_IN_COMPANY_ID = "EXTRA_IN_COMPANY_ID";
    public static final String EXTRA_IN_COMPANY_NAME = "EXTRA_IN_COMPANY_NAME";

    private static final String TAG = "NewDriverAccountActivity";
    private static final String UPLOAD_DIRECTORY = "driver/";
    /**
     * Incremented on every proof-of-residence scan tap and used only to build the label shown in
     * proofOfAddressEditText. Being static, it keeps counting across instances of this activity
     * within the same process.
     */
    private static int proofOfResidenceCount = 0;
    private static int driverLicenseCount = 0;
    private static final int REQUEST_CODE_SCAN_DRIVER_LICENSE = 3;
    private static int vehicleLicenseCount = 0;
    private static final int REQUEST_CODE_SCAN_VEHICLE_LICENSE = 4;

    /**
     * Permission and activity request codes are matched in different callbacks, so
     * PERMISSION_REQUEST_CAMERA sharing the value 1 with REQUEST_CODE_SCAN_LICENSE does not
     * collide. The activity codes 0 to 5 are all distinct and select the branch in
     * onActivityResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    private static final int REQUEST_CODE_SCAN_CONDUTAX = 0;
    private static final int REQUEST_CODE_SCAN_LICENSE = 1;
    private static final int REQUEST_CODE_SCAN_PROOF_OF_RESIDENCE = 2;
    private static final int REQUEST_CODE_SEARCH_ADDRESS = 5;

    private String companyId;
    /**
     * Stays null until the background fetch in onCreate succeeds, and is passed to
     * AddressSearchActivity as is, even when still null.
     */
    private String placeSearchKey;

    private TextView companyNameTextView;

    private EditText nameEditText;
    private EditText rgEditText;
    private EditText cpfEditText;
    private EditText addressEditText;
    private EditText mobileEditText;
    private EditText emailEditText;
    private EditText proofOfAddressEditText;
    private EditText driverLicenseEditText;
    private EditText vehicleLicenseEditText;
    private EditText condutaxEditText;
    private EditText licenseEditText;
    /**
     * Each photo file is assigned when its scan starts, set to null when the camera result is not
     * OK, and deleted in the upload completion callback. Validation checks both non-null and
     * exists() before any upload begins.
     */
    private File proofOfResidencePhotoFile;
    private File driverLicensePhotoFile;
    private File vehicleLicensePhotoFile;
    private File condutaxPhotoFile;
    private File licensePhotoFile;
    /**
     * Set only from a successful address search result. Validation requires it, and
     * doDriverRegistration reads the street, number, neighborhood, city, state and postal code
     * from it.
     */
    private Address selectedAddress;

    /**
     * Builds the launch intent for this screen. A null or empty company name is left out, so
     * onCreate hides the name label instead of showing an empty one.
     */
    public static Intent intent(String companyId, String companyName, Context context) {

        Intent intent = new Intent(context, NewDriverAccountActivity.class);
        intent.putExtra(EXTRA_IN_COMPANY_ID, companyId);

        if(!StringUtil.isNullOrEmpty(companyName)) {
            intent.putExtra(EXTRA_IN_COMPANY_NAME, companyName);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_driver_account_activity);

        companyId = getIntent().getStringExtra(EXTRA_IN_COMPANY_ID);

        // Without a company id, neither the service URL lookup nor the upload directory can be
        // formed. Returning right after finish() skips all view wiring and the network fetch.
        if(StringUtil.isNullOrEmpty(companyId)) {
            AppToast.show(this, R.string.invalid_company);
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        companyNameTextView = findViewById(R.id.companyNameTextView);
        nameEditText = findViewById(R.id.nameEditText);
        rgEditText = findViewById(R.id.rgEditText);
        cpfEditText = findViewById(R.id.cpfEditText);
        addressEditText = findViewById(R.id.addressEditText);
        mobileEditText = findViewById(R.id.mobileEditText);
        emailEditText = findViewById(R.id.emailEditText);
        proofOfAddressEditText = findViewById(R.id.proofOfAddressEditText);
        driverLicenseEditText = findViewById(R.id.driverLicenseEditText);
        vehicleLicenseEditText = findViewById(R.id.vehicleLicenseEditText);
        condutaxEditText = findViewById(R.id.condutaxEditText);
        licenseEditText = findViewById(R.id.licenseEditText);

        String companyName = getIntent().getStringExtra(EXTRA_IN_COMPANY_NAME);

        if(StringUtil.isNullOrEmpty(companyName)) {
            companyNameTextView.setVisibility(View.GONE);
        }
        else {
            companyNameTextView.setText(companyName);
        }

        // The mask is driven only through onTextChanged by the watcher below. The other two
        // watcher methods are empty, so the mask sees every edit to the CPF field, and the field
        // keeps the masked text that is later validated and sent.
        MaskEditTextChangedListener cpfMask = new MaskEditTextChangedListener("###.###.###-##", cpfEditText);

        cpfEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cpfMask.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The address is never typed; tapping the field opens the search screen, and the chosen
        // Address comes back through onActivityResult under REQUEST_CODE_SEARCH_ADDRESS.
        addressEditText.setOnClickListener((v) -> {

            Intent intent = new Intent(this, AddressSearchActivity.class);

            intent.putExtra(AddressSearchActivity.EXTRA_PLACE_SEARCH_KEY, placeSearchKey);

            startActivityForResult(intent, REQUEST_CODE_SEARCH_ADDRESS);
        });

        // Disabled so the user cannot type into it. Its text is only the label set by
        // onActivityResult after a successful capture.
        proofOfAddressEditText.setEnabled(false);

        // Formats the number as it is typed. doDriverRegistration strips every non-digit before
        // sending, so the formatting never reaches the server.
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Unlike the other scan buttons, this one needs no text field to be filled first. The
        // counter is bumped before the temp file is created, so a tap whose file creation fails
        // still advances the label number. If creation throws, the previous file reference is kept
        // and the error is only logged.
        findViewById(R.id.scanProofOfAddressButton).setOnClickListener((v) -> {

            try {
                proofOfResidenceCount++;
                File file = File.createTempFile("comprovante_residencia", "jpg", getFilesDir());
                proofOfResidencePhotoFile = file;

                takePhoto(REQUEST_CODE_SCAN_PROOF_OF_RESIDENCE, file);
            }
            catch(Exception e) {
                Log.d(TAG, "erro inesperado");
            }
        }); 

        // A photo of the driver license can only be taken after its number is typed; otherwise an
        // alert asks for the field. The same rule applies to the vehicle document, condutax and
        // license buttons below.
        findViewById(R.id.scanDriverLicenseButton).setOnClickListener((v) -> {

                    if (driverLicenseEditText.getText().toString().isEmpty()) {
                        AlertDialogUtil.showAlert(this, R.string.fill_field_qualification);

                    }else {

                        try {
                            File file = File.createTempFile("habilitacao", "jpg", getFilesDir());
                            driverLicensePhotoFile = file;

                            takePhoto(REQUEST_CODE_SCAN_DRIVER_LICENSE, file);
                        } catch (Exception e) {
                            Log.d(TAG, "erro inesperado");
                        }
                    }
        });

        findViewById(R.id.scanvehicleLicenseButton).setOnClickListener((v) -> {

            if (vehicleLicenseEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, R.string.fill_field_vehicle_document);

            }else {

                try {
                    File file = File.createTempFile("documento_veiculo", "jpg", getFilesDir());
                    vehicleLicensePhotoFile = file;

                    takePhoto(REQUEST_CODE_SCAN_VEHICLE_LICENSE, file);
                } catch (Exception e) {
                    Log.d(TAG, "erro inesperado");
                }
            }
        });

        findViewById(R.id.scanCondutaxButton).setOnClickListener((v) -> {

            if (condutaxEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, R.string.fill_field_condutax_field);

            }else {

                try {
                    File file = File.createTempFile("condutax", "jpg", getFilesDir());
                    condutaxPhotoFile = file;

                    takePhoto(REQUEST_CODE_SCAN_CONDUTAX, file);
                } catch (Exception e) {
                    Log.d(TAG, "erro inesperado");
                }
            }
        });

        findViewById(R.id.scanLicenseButton).setOnClickListener((v) -> {

            if (licenseEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, R.string.fill_field_license_field);

            }else {

                try {
                    File file = File.createTempFile("license", "jpg", getFilesDir());
                    licensePhotoFile = file;

                    takePhoto(REQUEST_CODE_SCAN_LICENSE, file);
                } catch (Exception e) {
                    Log.d(TAG, "erro inesperado");
                }
            }
        });

        findViewById(R.id.okButton).setOnClickListener((v) -> validateAndContinue());

        // Debug builds prefill the plain text fields to speed up manual testing. The address, the
        // photos and the driver and vehicle document numbers still have to be entered.
        if(TaxifoneDriverApplication.getInstance().isDebuggable()) {
            nameEditText.setText("Motorista Exemplo");
            rgEditText.setText("12.345.678-9");
            cpfEditText.setText("111.444.777-35");
            mobileEditText.setText("11900000000");
            emailEditText.setText("motorista@mail.example");
            condutaxEditText.setText("123456");
            licenseEditText.setText("987654");
        }

        // Asked for up front because every document step needs the camera; a refusal finishes the
        // activity in onRequestPermissionsResult.
        requestCameraPermission();

        // Fetches the place search key in the background: it resolves the company's service URL,
        // then asks that service for the key. An exception is logged and turns into a null result.
        new ProgressDialogAsyncTask<PlaceSearchKeyResponse>(this) {

            @Override
            protected PlaceSearchKeyResponse doInBackground() {

                try {
                    String serviceUrl = TaxifoneServiceClient.fetchServiceUrl(companyId);
                    TaxifoneServiceClient serviceClient = new TaxifoneServiceClient(serviceUrl);
                    return serviceClient.getPlaceSearchKey(companyId);
                }
                catch(Exception e) {
                    Log.e(TAG, errorMessage, e);
                    return null;
                }
            }

            @Override
            protected void onSuccess(PlaceSearchKeyResponse result) {

                // A null result would throw on isStatusSuccess, and this catch turns that into the
                // same toast as a non-success status. In both cases placeSearchKey stays null.
                try {

                    if(result.isStatusSuccess()) {
                        placeSearchKey = result.getKey();
                    }
                    else {
                        AppToast.show(NewDriverAccountActivity.this, R.string.new_driver_unable_to_fetch_config);
                    }
                }
                catch(Exception e) {
                    AppToast.show(NewDriverAccountActivity.this, R.string.new_driver_unable_to_fetch_config);
                }
            }
        }.execute();
    }

    /**
     * Below Android M the permission is granted at install time, so nothing is asked. When the
     * system says a rationale should be shown, a non-cancelable dialog explains why: OK runs this
     * method again, and Cancel closes the screen.
     */
    private void requestCameraPermission() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.msssage_enable_camera_1) + getString(R.string.msssage_enable_camera_2))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestCameraPermission())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                        .show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            }
        }
    }

    /**
     * Only the camera request is handled here. An empty grant array, as with an interrupted
     * request, counts as a denial and finishes the activity just like an explicit refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == PERMISSION_REQUEST_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    /**
     * Asks the camera app to write the full-size image into photoFile through a content URI. The
     * authority is the package name plus ".provider", which must match the FileProvider declared
     * for the app. Any failure, such as no camera app or a file outside the provider paths, is
     * logged and reported with a toast.
     */
    private void takePhoto(int requestCode, File photoFile) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {

            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(intent, requestCode);

        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
            AppToast.show(this, R.string.could_not_get_photo);
        }
    }

    /**
     * For the camera requests only the result code matters, because the image is already in the
     * file given to takePhoto and the returned data is ignored. A non-OK result drops the file
     * reference, so validation asks for that photo again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SCAN_PROOF_OF_RESIDENCE) {

            if(resultCode == RESULT_OK) {

                AppToast.show(this, R.string.get_photo_success);
                // Shows a label, not the real temp file name. For example, after the second scan
                // tap in this process, proofOfResidenceCount is 2 and the field reads
                // comprovante_residencia2.jpg.
                proofOfAddressEditText.setText("comprovante_residencia" + proofOfResidenceCount + ".jpg");
            }
            else {
                proofOfResidencePhotoFile = null;
                proofOfAddressEditText.setText("");
            }

        }
        else if(requestCode == REQUEST_CODE_SCAN_DRIVER_LICENSE) {

            if(resultCode == RESULT_OK) {

                AppToast.show(this, R.string.get_photo_success);
            }
            else {
                driverLicensePhotoFile = null;
            }

        }else if(requestCode == REQUEST_CODE_SCAN_VEHICLE_LICENSE) {

            if(resultCode == RESULT_OK) {

                AppToast.show(this, R.string.get_photo_success);
            }
            else {
                vehicleLicensePhotoFile = null;
            }

        }
        else if(requestCode == REQUEST_CODE_SCAN_CONDUTAX) {

            if(resultCode == RESULT_OK) {

                AppToast.show(this, R.string.get_photo_success);
            }
            else {
                condutaxPhotoFile = null;
            }

        }
        else if(requestCode == REQUEST_CODE_SCAN_LICENSE) {

            if(resultCode == RESULT_OK) {

                AppToast.show(this, R.string.get_photo_success);
            }
            else {
                licensePhotoFile = null;
            }
        }
        else if(requestCode == REQUEST_CODE_SEARCH_ADDRESS) {

            // A cancelled search keeps any earlier selectedAddress and text. On OK, the Address is
            // read from the extras and shown through AddressService.formatAddress.
            if(resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                selectedAddress = (Address) extras.get(AddressSearchActivity.EXTRA_ADDRESS);
                String address = AddressService.formatAddress(selectedAddress);
                addressEditText.setText(address);
            }
        }
    }

    /**
     * Starts one background upload of photoFile to uploadDirectory/uploadFilename, with a progress
     * message. A null or missing file shows a toast and calls neither callback, so an upload chain
     * stops at that step.
     */
    private void processAndSendPhoto(File photoFile, String uploadDirectory, String uploadFilename, String taskDescription, Consumer<Boolean> onCompleteCallback, Consumer<Throwable> onError) {

        if(photoFile != null && photoFile.exists()) {

            new HttpImageUploadAsyncTask.Builder(this, taskDescription)
                .setImageFile(photoFile)
                .setUploadDirectory(uploadDirectory)
                .setUploadFileName(uploadFilename)
                .setOnCompleteCallback(onCompleteCallback)
                .setOnErrorCallback(onError)
                .execute();
        }
        else {
            AppToast.show(this, R.string.image_not_found);
        }
    }
    /**
     * Checks the fields in order and stops at the first problem with an alert, so the user fixes
     * one field at a time. The CPF must both be non-empty and pass BrazilUtils.isCPF. The condutax
     * number and photo are required only when the driver_registration_condutax_required resource
     * is true. Nothing is uploaded until every check passes.
     */
    private void validateAndContinue() {

        DeviceUtil.hideKeyboard(this);

        if(nameEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, R.string.name_field_required);
            return;
        }

        // Checked after getRg strips non-digits, so an RG made only of punctuation counts as
        // empty.
        if(getRg().isEmpty()) {
            AlertDialogUtil.showAlert(this, R.string.rg_field_required);
            return;
        }

        String cpf = cpfEditText.getText().toString();

        if(cpf.isEmpty()) {
            AlertDialogUtil.showAlert(this, R.string.cpf_field_required);
            return;
        }

        if(!BrazilUtils.isCPF(cpf)) {
            AlertDialogUtil.showAlert(this, R.string.invalid_cpf_number);
            return;
        }

        if(selectedAddress == null) {
            AlertDialogUtil.showAlert(this, R.string.address_field_required);
            return;
        }

        if(mobileEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, R.string.cellular_field_required);
            return;
        }

        if(emailEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, R.string.email_field_required);
            return;
        }

        if(proofOfResidencePhotoFile == null || !proofOfResidencePhotoFile.exists()) {
            AlertDialogUtil.showAlert(this, R.string.proof_Address_field_required);
            return;
        }

        if(driverLicenseEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, R.string.qualification_field_required);
            return;
        }

        if(driverLicensePhotoFile == null || !driverLicensePhotoFile.exists()) {
            AlertDialogUtil.showAlert(this, R.string.take_picture_qualification);
            return;
        }

        if(vehicleLicenseEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, R.string.vehicle_document_field_required);
            return;
        }

        if(vehicleLicensePhotoFile == null || !vehicleLicensePhotoFile.exists()) {
            AlertDialogUtil.showAlert(this, R.string.take_picture_vehicle_document);
            return;
        }

        if(getResources().getBoolean(R.bool.driver_registration_condutax_required)) {

            if(condutaxEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, R.string.condutax_field_required);
                return;
            }

            if(condutaxPhotoFile == null || !condutaxPhotoFile.exists()) {
                AlertDialogUtil.showAlert(this, R.string.take_picture_condutax);
                return;
            }
        }
        if(licenseEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, R.string.license_field_required);
            return;
        }

        if(licensePhotoFile == null || !licensePhotoFile.exists()) {
            AlertDialogUtil.showAlert(this, R.string.take_picture_license);
            return;
        }

        // Starts the upload chain; each upload method calls the next one from its completion
        // callback.
        uploadProofOfResidencePhoto();
    }

    /**
     * First step of the chain. The file goes to driver/ plus the company id and is named from the
     * CPF field text, masking included. For example, CPF 111.444.777-35 gives
     * compr_res_111.444.777-35.jpg.
     */
    private void uploadProofOfResidencePhoto() {

        String failMessage = getString(R.string.could_not_send_proof_residence);

        processAndSendPhoto(proofOfResidencePhotoFile, UPLOAD_DIRECTORY + companyId, "compr_res_" + cpfEditText.getText().toString() + ".jpg", getString(R.string.send_proof_residence), (result) -> {

            // Deleted before the result is checked, so after a failed upload the photo has to be
            // taken again. Validation then reports it missing because exists() is false.
            proofOfResidencePhotoFile.delete();

            if(result) {
                uploadDriverLicensePhoto();
            }
            else {
                AppToast.show(this, failMessage);
            }

        }, (error) -> AppToast.show(this, String.format("%s: %s", failMessage, error instanceof HttpImageUploadAsyncTask.UploadException ? error.getMessage() : LangUtil.createThrowableSummary(error))));
    }

    /**
     * Second step: uploads the driver license photo as habilitacao_ plus the CPF text and, on
     * success, continues with the vehicle document. Its messages are fixed strings rather than
     * string resources.
     */
    private void uploadDriverLicensePhoto() {

        String failMessage = "Não foi possível enviar Habilitação";

        processAndSendPhoto(driverLicensePhotoFile, UPLOAD_DIRECTORY + companyId, "habilitacao_" + cpfEditText.getText().toString() + ".jpg", "Enviando Habilitação", (result) -> {

            driverLicensePhotoFile.delete();

            if(result) {
                uploadVehicleLicensePhoto();
            }
            else {
                AppToast.show(this, "Não foi possível enviar Habilitação");
            }

        }, (error) -> AppToast.show(this, String.format("%s: %s", failMessage, error instanceof HttpImageUploadAsyncTask.UploadException ? error.getMessage() : LangUtil.createThrowableSummary(error))));
    }

    /**
     * Third step: uploads the vehicle document photo as doc_veiculo_ plus the CPF text, then
     * continues with condutax.
     */
    private void uploadVehicleLicensePhoto() {

        String failMessage = getString(R.string.could_not_send_vehicle_document);

        processAndSendPhoto(vehicleLicensePhotoFile, UPLOAD_DIRECTORY + companyId, "doc_veiculo_" + cpfEditText.getText().toString() + ".jpg", getString(R.string.send_vehicle_document), (result) -> {

            vehicleLicensePhotoFile.delete();

            if(result) {
                uploadCondutaxPhoto();
            }
            else {
                AppToast.show(this, failMessage);
            }

        }, (error) -> AppToast.show(this, String.format("%s: %s", failMessage, error instanceof HttpImageUploadAsyncTask.UploadException ? error.getMessage() : LangUtil.createThrowableSummary(error))));
    }

    /**
     * Fourth step. When condutax is not required and no photo exists, it jumps straight to the
     * license upload, so the chain still reaches registration.
     */
    private void uploadCondutaxPhoto() {

        String failMessage = getString(R.string.could_not_send_condutax);

        if(condutaxPhotoFile == null || !condutaxPhotoFile.exists()) {
            uploadLicensePhoto();
            return;
        }

        // Named by the typed condutax number instead of the CPF, for example condutax-123456.jpg.
        processAndSendPhoto(condutaxPhotoFile, UPLOAD_DIRECTORY + companyId, "condutax-" + condutaxEditText.getText().toString() + ".jpg", getString(R.string.sending_condutax),
                (result) -> {

                    condutaxPhotoFile.delete();

                    if(result) {
                        uploadLicensePhoto();
                    }
                    else {
                        AppToast.show(this, failMessage);
                    }

                }, (error) -> AppToast.show(this, String.format("%s: %s", failMessage, error instanceof HttpImageUploadAsyncTask.UploadException ? error.getMessage() : LangUtil.createThrowableSummary(error))));
    }

    /**
     * Last upload: the license photo is named alvara- plus the typed license number. Only a true
     * result starts the registration request.
     */
    private void uploadLicensePhoto() {

        String failMessage = getString(R.string.could_not_send_license);

        processAndSendPhoto(licensePhotoFile, UPLOAD_DIRECTORY + companyId, "alvara-" + licenseEditText.getText().toString() + ".jpg", getString(R.string.send_license), (result) -> {

            licensePhotoFile.delete();

            if(result) {
                doDriverRegistration();
            }
            else {
                AppToast.show(this, failMessage);
            }

        }, (error) -> AppToast.show(this, String.format("%s: %s", failMessage, error instanceof HttpImageUploadAsyncTask.UploadException ? error.getMessage() : LangUtil.createThrowableSummary(error))));
    }

    /**
     * Sends the registration after all photos are on the server. The service URL is resolved again
     * for the company; a null URL or an exception shows a toast and returns null.
     */
    private void doDriverRegistration() {

        new ProgressDialogAsyncTask<GenericResponse>(this, getString(R.string.loading)) {

            protected GenericResponse doInBackground() {

                try {

                    String serviceUrl = TaxifoneServiceClient.fetchServiceUrl(companyId);

                    if(serviceUrl != null) {

                        // LinkedHashMap keeps the parameters in insertion order. The version is
                        // fixed at 100, and each address part is taken as is from selectedAddress,
                        // so parts the geocoder left out are put as null. The condutax value is
                        // sent even when empty.
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("companyId", companyId);
                        params.put("version", "100");
                        params.put("name", nameEditText.getText().toString());
                        params.put("rg", getRg());
                        params.put("cpf", cpfEditText.getText().toString());
                        params.put("addressStreet", selectedAddress.getThoroughfare());
                        params.put("addressNumber", selectedAddress.getSubThoroughfare());
                        params.put("addressNeighborhood", selectedAddress.getSubLocality());
                        params.put("addressCity", selectedAddress.getSubAdminArea());
                        params.put("addressState", selectedAddress.getAdminArea());
                        params.put("addressPostalCode", selectedAddress.getPostalCode());
                        params.put("email", emailEditText.getText().toString());
                        // Only digits are sent, for example "(11) 90000-0000" becomes 11900000000.
                        params.put("mobile", mobileEditText.getText().toString().replaceAll("\\D", ""));
                        params.put("condutax", condutaxEditText.getText().toString());
                        params.put("alvara", licenseEditText.getText().toString());

                        params.put("driverLicense", driverLicenseEditText.getText().toString());
                        params.put("vehicleLicense", vehicleLicenseEditText.getText().toString());

                        // Sends the device's push messaging token with the registration.
                        params.put("messagingServiceToken", MyFirebaseMessagingService.getFirebaseInstanceToken());

                        TaxifoneServiceClient serviceClient = new TaxifoneServiceClient(serviceUrl);

                        return serviceClient.driverRegistration(params);
                    }
                    else {
                        AppToast.show(NewDriverAccountActivity.this, R.string.could_not_get_server_address);
                    }
                }
                catch(Exception e) {
                    AppToast.show(NewDriverAccountActivity.this, NewDriverAccountActivity.this.getString(R.string.error) + LangUtil.createThrowableSummary(e));
                    Log.d(TAG, "erro inesperado", e);
                }

                return null;
            }

            // A null result means the background step already reported the problem, so nothing
            // more is shown. On success, a dialog shows the server message and closes the screen
            // on OK. On failure, the form stays open with the server error or a default text.
            // Because the uploaded photos were already deleted, a retry needs new captures.
            protected void onSuccess(GenericResponse result) {

                if(result == null) {
                    return;
                }

                if(result.isStatusSuccess()) {

                    new AlertDialog.Builder(NewDriverAccountActivity.this)
                        .setTitle(R.string.attention)
                        .setCancelable(false)
                        .setMessage(result.getMsg())
                        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> NewDriverAccountActivity.this.finish())
                        .show();
                }
                else {

                    new AlertDialog.Builder(NewDriverAccountActivity.this)
                        .setTitle(R.string.attention)
                        .setCancelable(false)
                        .setMessage(StringUtil.valueOrElse(result.getError(), getString(R.string.unable_to_register)))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                }
            }

        }.execute();

    }

    /**
     * Returns the RG with every non-digit removed, for example 12.345.678-9 becomes 123456789.
     * Both validation and the request use this value.
     */
    private String getRg() {
        return rgEditText.getText().toString().replaceAll("\\D", "");
    }

    /**
     * The action bar's up arrow, enabled in onCreate, simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Answers the base class's keepScreenOn hook with false for this screen.
     */
    @Override
    protected boolean keepScreenOn() {
        return false;
    }
}
