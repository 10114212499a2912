/*
 * Shows a form where the user picks entries from up to four nested levels, a cost center and two
 * extra values, then posts a new generate-job request. onCreate reads the original request and the
 * server's options response from the intent extras, binds the response body into
 * GenerateJobOptionsVM, and preselects the first entry of each level through the recursive
 * setLevel and setCostCenter. The OK button runs save, which rebuilds the request in the
 * background from the original message's fields plus the current choices, and shows a toast when
 * the post completes. The server's later GenerateJobResponseMessage arrives through onMessage,
 * which shows its text and closes the screen when the status is "S".
 */
package br.com.raldazo.taxifonedriver.feature.generatejob;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.MessageAwareActivity;
import br.com.raldazo.taxifonedriver.databinding.GenerateJobOptionsActivityBinding;
import br.com.raldazo.taxifonedriver.dto.Department;
import br.com.raldazo.taxifonedriver.dto.Level;
import br.com.raldazo.taxifonedriver.message.GenerateJobMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class GenerateJobOptionsActivity extends MessageAwareActivity {
    
    // Constants

    private static String TAG = "GenerateJobOptionsActivity";

    /**
     * Intent extra keys are prefixed with the simple class name, giving for example
     * "GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_MESSAGE"; callers must use these same
     * constants when putting the extras.
     */
    public static String EXTRA_GENERATE_JOB_MESSAGE = GenerateJobOptionsActivity.class.getSimpleName() + ".EXTRA_GENERATE_JOB_MESSAGE";
    public static String EXTRA_GENERATE_JOB_RESPONSE_MESSAGE = GenerateJobOptionsActivity.class.getSimpleName() + ".EXTRA_GENERATE_JOB_RESPONSE_MESSAGE";

    // View attributes

    private TextView level1NameTextView;
    private LinearLayout level1Layout;
    private Spinner level1Spinner;
    
    private TextView level2NameTextView;
    private LinearLayout level2Layout;
    private Spinner level2Spinner;

    private TextView level3NameTextView;
    private LinearLayout unitLayout;
    private Spinner unitSpinner;

    private TextView level4NameTextView;
    private LinearLayout departmentLayout;
    private Spinner departmentSpinner;

    private TextView level5NameTextView;
    private LinearLayout costCenterLayout;
    private Spinner costCenterSpinner;

    private ViewGroup extra1Layout;
    private TextView extra1TextView;
    private EditText extra1EditText;
    private Spinner extra1Spinner;

    private ViewGroup extra2Layout;
    private TextView extra2TextView;
    private EditText extra2EditText;
    private Spinner extra2Spinner;

    // Internal state attributes

    /** Generate job message received through the intent extras */
    private GenerateJobMessage originalGenerateJobMessage;
    /**
     * Options response body whose lists decide which sections are filled; save also reads
     * extra1List and extra2List from it to choose between the text field and the spinner.
     */
    private GenerateJobResponseMessage.Body messageBody;
    
    private GenerateJobOptionsVM vm;

    // Public methods

    public GenerateJobOptionsActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without extras, a fresh response with an empty level-4 list is used and
        // originalGenerateJobMessage stays null, so the cascade below finds nothing to preselect.
        GenerateJobResponseMessage message = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            originalGenerateJobMessage = (GenerateJobMessage) extras.getSerializable(EXTRA_GENERATE_JOB_MESSAGE);
            message = (GenerateJobResponseMessage) extras.getSerializable(EXTRA_GENERATE_JOB_RESPONSE_MESSAGE);
        } else {
            message = new GenerateJobResponseMessage();
            List<Department> departmentList = new ArrayList<>();
            message.getBody().level4List = departmentList;
        }

        messageBody = message.getBody();

        // The data-binding content view must be set before the findViewById calls below, which
        // would otherwise find no views.
        GenerateJobOptionsActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.generate_job_options_activity);
        vm = new GenerateJobOptionsVM();
        vm.setMessageBody(message.getBody());
        binding.setVm(vm);

        // Setting views
        level1NameTextView = findViewById(R.id.level1NameTextView);
        level1Layout = findViewById(R.id.level1Layout);
        level1Spinner = findViewById(R.id.level1Spinner);
        
        level2NameTextView = findViewById(R.id.level2NameTextView);
        level2Layout = findViewById(R.id.level2Layout);
        level2Spinner = findViewById(R.id.level2Spinner);

        level3NameTextView = findViewById(R.id.level3NameTextView);
        unitLayout = findViewById(R.id.unitLayout);
        unitSpinner = findViewById(R.id.unitSpinner);

        level4NameTextView = findViewById(R.id.level4NameTextView);
        departmentLayout = findViewById(R.id.departmentLayout);
        departmentSpinner = findViewById(R.id.departmentSpinner);

        level5NameTextView = findViewById(R.id.level5NameTextView);
        costCenterLayout = findViewById(R.id.costCenterLayout);
        costCenterSpinner = findViewById(R.id.costCenterSpinner);

        extra1Layout = findViewById(R.id.extra1Layout);
        extra1TextView = findViewById(R.id.extra1TextView);
        extra1EditText = findViewById(R.id.extra1EditText);
        extra1Spinner = findViewById(R.id.extra1Spinner);

        extra2Layout = findViewById(R.id.extra2Layout);
        extra2TextView = findViewById(R.id.extra2TextView);
        extra2EditText = findViewById(R.id.extra2EditText);
        extra2Spinner = findViewById(R.id.extra2Spinner);

        // Each label falls back to a fixed Portuguese default when the server sends no name for
        // that level.
        level1NameTextView.setText(LangUtil.valueOrElse(messageBody.level1Name, "Nível 1"));
        level2NameTextView.setText(LangUtil.valueOrElse(messageBody.level2Name, "Nível 2"));
        level3NameTextView.setText(LangUtil.valueOrElse(messageBody.level3Name, "Unidade"));
        level4NameTextView.setText(LangUtil.valueOrElse(messageBody.level4Name, "Departamento"));
        level5NameTextView.setText(LangUtil.valueOrElse(messageBody.level5Name, "Centro de Custo"));

        findViewById(R.id.okButton).setOnClickListener(v -> save());

        // Preselection starts at the highest level that has entries and cascades downward from
        // there. For example, with level1List null and level2List holding [A], level 2 selects A
        // and levels 3 and 4 follow A's first children. When only costCenters has entries, just
        // the cost center list is filled.
        if (!LangUtil.isNullOrEmpty(messageBody.level1List)) {
            setLevel(messageBody.level1List, 1);
        } else if (!LangUtil.isNullOrEmpty(messageBody.level2List)) {
            setLevel(messageBody.level2List, 2);
        } else if (!LangUtil.isNullOrEmpty(messageBody.level3List)) {
            setLevel(messageBody.level3List, 3);
        } else if (!LangUtil.isNullOrEmpty(messageBody.level4List)) {
            setLevel(messageBody.level4List, 4);
        } else if (!LangUtil.isNullOrEmpty(messageBody.costCenters)) {
            setCostCenter(messageBody.costCenters);
        }
    }

    /**
     * Selects the first entry of levelList at the given level, publishes the list, then recurses
     * into that entry's first-child chain. At level 4 it stops and hands the first department's
     * cost centers to setCostCenter. Callers pass only non-empty lists, because get(0) would throw
     * on an empty one.
     */
    private void setLevel(List<? extends Level> levelList, int levelNumber) {
        vm.getLevelObservable(levelNumber).set(levelList.get(0));
        vm.getLevelListObservable(levelNumber).set(levelList);

        // Level-4 entries must be Department instances, or these casts throw ClassCastException.
        if (levelNumber == 4) {
            if (!LangUtil.isNullOrEmpty(((Department) levelList.get(0)).getCostCenters()))
                setCostCenter(((Department) levelList.get(0)).getCostCenters());
        } else if (!LangUtil.isNullOrEmpty(levelList.get(0).getChildren())) {
            setLevel(levelList.get(0).getChildren(), levelNumber + 1);
        }
    }

    /**
     * Selects the first cost center and publishes the whole list; costCenterList must be
     * non-empty, which both callers check first.
     */
    private void setCostCenter(List<String> costCenterList) {
        vm.costCenterObservable.set(costCenterList.get(0));
        vm.costCenterListObservable.set(costCenterList);
    }

    /**
     * Runs the post off the UI thread, bounded by the configured HTTP total timeout. A successful
     * onComplete only confirms the request was sent; the screen closes later, when onMessage
     * receives a response with status "S".
     */
    private void save() {
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
            @Override
            public RemoteServiceResponse doInBackground() {
                // Copies type, company code, reOrName, phone and password from the request
                // received in the extras, so originalGenerateJobMessage must be non-null here.
                GenerateJobMessage message = new MessageBuilder(GenerateJobOptionsActivity.this).createGenerateJobMessage(
                        originalGenerateJobMessage.getBody().getType(),
                        originalGenerateJobMessage.getBody().getCompanyCode(),
                        originalGenerateJobMessage.getBody().getReOrName(),
                        originalGenerateJobMessage.getBody().getPhone(),
                        originalGenerateJobMessage.getBody().getPassword());

                // This local messageBody is the outgoing request body; the activity's options
                // response body is reached as GenerateJobOptionsActivity.this.messageBody.
                GenerateJobMessage.Body messageBody = message.getBody();
                Department department = (Department) departmentSpinner.getSelectedItem();

                // The department is optional; when nothing is selected, no department id is set.
                if (department != null)
                    messageBody.setDepartmentId(department.getId());

                // Stores the selected cost center string, or null when the spinner has no
                // selection.
                messageBody.setCostCenter((String) costCenterSpinner.getSelectedItem());
                // When the response offered no extra1 choices, the typed text is sent; otherwise
                // the spinner's selected string is sent. extra2 follows the same rule on the next
                // line.
                messageBody.setExtra1(LangUtil.isNullOrEmpty(GenerateJobOptionsActivity.this.messageBody.extra1List) ? extra1EditText.getText().toString() : (String) extra1Spinner.getSelectedItem());
                messageBody.setExtra2(LangUtil.isNullOrEmpty(GenerateJobOptionsActivity.this.messageBody.extra2List) ? extra2EditText.getText().toString() : (String) extra2Spinner.getSelectedItem());

                // The response returned here is passed to onComplete.
                return RemoteService.postMessage(message, GenerateJobOptionsActivity.this);
            }

            @Override
            public void onComplete(RemoteServiceResponse response) {
                if (response.isSuccess()) {
                    AppToast.show(GenerateJobOptionsActivity.this, "Geração de corrida solicitada.");
                } else {
                    AppToast.show(GenerateJobOptionsActivity.this, R.string.message_send_generic_error);
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    @Override
    protected void onMessage(Message message) {
        if (message instanceof GenerateJobResponseMessage) {
            GenerateJobResponseMessage genJobResponseMessage = (GenerateJobResponseMessage) message;

            // Shows the server's text only when it is non-empty.
            if (!StringUtil.isNullOrEmpty(genJobResponseMessage.getBody().message)) {
                AppToast.show(GenerateJobOptionsActivity.this, genJobResponseMessage.getBody().message);
            }

            // Any status other than "S" leaves the form open so the user can change the choices
            // and send again.
            if ("S".equals(genJobResponseMessage.getBody().status))
                finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's Up button, enabled in onCreate, just closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
