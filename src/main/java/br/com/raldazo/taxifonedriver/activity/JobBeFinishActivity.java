/*
 * Confirms that a ride is finished for one passenger of a job. The job and passenger are found by
 * the QRU and passenger id passed in the intent. The passenger's RE and password may be asked for,
 * and a driver rating may be given, before the confirm button saves the job and returns RESULT_OK.
 * While the screen is visible, a taximeter adapter is connected when the job's taximeter flag is
 * set and the saved taximeter config is valid; it is disconnected in onStop. Cancelling, or
 * pressing up, clears a pending taximeter finalization when the adapter allows it, then closes the
 * screen without setting a result.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.service.JobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterAdapter;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterV1Adapter;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterV2Adapter;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

public class JobBeFinishActivity extends MessageAwareActivity
{
    private static final String TAG = JobBeFinishActivity.class.getSimpleName();

    private Job job;
    private ProgressDialog progressDialog;
    private TaximeterAdapter taximeter;

    public static final String EXTRA_OUT_SUCCESS = "EXTRA_OUT_SUCCESS";
    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    public static final String EXTRA_IN_PASSENGER_ID = "PASSENGER_ID";

    /**
     * Builds the intent that onCreate reads: the QRU and passenger id extras identify the job and
     * the passenger.
     */
    public static Intent intent( String qru, String passengerId, Context context )
    {
        Intent intent = new Intent( context, JobBeFinishActivity.class );
        intent.putExtra( JobBeFinishActivity.EXTRA_IN_QRU, qru );
        intent.putExtra( JobBeFinishActivity.EXTRA_IN_PASSENGER_ID, passengerId );
        return intent;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.job_be_finish_activity );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        TextView messageTextView = findViewById( R.id.messageTextView );
        EditText reEditText = findViewById( R.id.reEditText );
        EditText passwordEditText = findViewById( R.id.passwordEditText );
        TextView driverRatingTextView = findViewById( R.id.driverRatingTextView );
        RatingBar ratingBar = findViewById( R.id.ratingBar );
        CheckBox willNotRateCheckBox = findViewById( R.id.willNotRateCheckBox );

        String qru = getIntent().getStringExtra( EXTRA_IN_QRU );
        job = Job.findByQru( qru );
        JobPassenger passenger = JobPassenger.findByQruAndPassengerId( qru, getIntent().getStringExtra( EXTRA_IN_PASSENGER_ID ) );

        // The confirmation text shows the job's total price only when the job allows it.
        if( job.isShowFinishPrice() )
        {
            messageTextView.setText( String.format( getString( R.string.job_confirm_ride_finish_value ), job.getTotalPrice() ) );
        }
        else
        {
            messageTextView.setText( String.format( getString( R.string.job_confirm_ride_finish ) ) );
        }

        reEditText.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 )
            {
            }

            @Override
            public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 )
            {
            }

            @Override
            public void afterTextChanged( Editable editable )
            {
                // Hides the keyboard once the typed RE matches and the password either matches or
                // is not required, so the driver can reach the confirm button.
                boolean matchTypedRe = editable.toString().equals( passenger.getRe() );
                String typedPassword = passwordEditText.getText().toString();
                boolean matchTypedOrNotNecessary = JobService.askPasswordFinish( job, passenger ) ? passenger.passwordMatch( typedPassword ) : true;
                if( matchTypedOrNotNecessary && matchTypedRe )
                {
                    DeviceUtil.hideKeyboard( JobBeFinishActivity.this );
                }
            }
        } );
        // The RE and password fields are hidden when the job service says they are not needed, and
        // the confirm handler skips the same checks.
        if( !JobService.askReFinish( job, passenger ) )
        {
            reEditText.setVisibility( View.GONE );
        }

        if( !JobService.askPasswordFinish( job, passenger ) )
        {
            passwordEditText.setVisibility( View.GONE );
        }

        // Numeric passwords get a numeric keypad
        String password = StringUtil.notEmptyOrElse( passenger.getPassword(), "" );
        // The \d+ pattern needs at least one digit, so an empty password gets the text keypad.
        if( password.matches( "\\d+" ) )
        {
            passwordEditText.setInputType( InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER );
        }
        else
        {
            passwordEditText.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
        }
        passwordEditText.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 )
            {

            }

            @Override
            public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 )
            {

            }

            @Override
            public void afterTextChanged( Editable editable )
            {
                String newPassword = editable.toString();
                if( passenger.passwordMatch( newPassword ) )
                {
                    DeviceUtil.hideKeyboard( JobBeFinishActivity.this );
                }
            }
        } );

        // One-step, five-star bar starting at zero; a zero rating is treated below as no rating
        // chosen.
        ratingBar.setNumStars( 5 );
        ratingBar.setStepSize( 1 );
        ratingBar.setRating( 0 );

        if( job.isAskDriverRating() )
        {
            // A missing stored rating starts at 0, and values above 5 are capped, so a stored 7
            // shows as 5 stars.
            float initialRating = job.getRating() == null ? 0 : job.getRating();
            ratingBar.setRating( initialRating > 5 ? 5 : initialRating );
            // The "will not rate" box is offered only when rating is asked and the job allows
            // skipping it.
            if( !job.isShowNotRate() )
            {
                willNotRateCheckBox.setVisibility( View.GONE );
            }
        }
        else
        {
            driverRatingTextView.setVisibility( View.GONE );
            ratingBar.setVisibility( View.GONE );
            willNotRateCheckBox.setVisibility( View.GONE );
        }

        // Cancelling clears a cancelable taximeter finalization first, then closes without setting
        // a result.
        findViewById( R.id.cancelButton ).setOnClickListener( v ->
        {
            cancelFinalization();
            finish();
        } );

        findViewById( R.id.confirmButton ).setOnClickListener( v ->
        {
            DeviceUtil.hideKeyboard( JobBeFinishActivity.this );

            // The checks run in order: RE, then password, then rating. The first one that fails
            // shows a toast and returns, so nothing is saved.
            if( JobService.askReFinish( job, passenger ) )
            {
                if( !reEditText.getText().toString().equals( passenger.getRe() ) )
                {
                    AppToast.show( JobBeFinishActivity.this, R.string.invalid_authentication );
                    return;
                }
            }
            if( JobService.askPasswordFinish( job, passenger ) )
            {
                String typedPassword = passwordEditText.getText().toString();
                if( !passenger.passwordMatch( typedPassword ) )
                {
                    AppToast.show( JobBeFinishActivity.this, R.string.invalid_authentication );
                    return;
                }
            }
            if( job.isAskDriverRating() && !willNotRateCheckBox.isChecked() )
            {
                if( ratingBar.getRating() == 0 )
                {
                    AppToast.show( JobBeFinishActivity.this, R.string.job_select_driver_rating );
                    return;
                }
                // With a step size of 1, the rating is always a whole number, so the int cast
                // keeps its value.
                job.setRating( (int) ratingBar.getRating() );
            }
            // The price is added to the signed totals and the job is saved only after every check
            // has passed.
            job.addToSignedTotalPrices( job.getPrice() );
            job.save();

            setResult( Activity.RESULT_OK, new Intent() );
            finish();
        } );

        DeviceUtil.showKeyboard( JobBeFinishActivity.this );
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The taximeter is set up on each start, and the matching disconnect happens in onStop.
        if( isTaximeterActiveAndValid() && job != null )
        {
            // Version "2" picks the V2 adapter; any other value, including null, uses V1.
            this.taximeter = "2".equals( job.getTaximeterVersion() ) ? new TaximeterV2Adapter( this, job ) : new TaximeterV1Adapter( this, job );

            // The progress dialog cannot be cancelled; the connect callback dismisses it once the
            // taximeter is ready.
            progressDialog = new ProgressDialog( this, 0 );
            progressDialog.setCancelable( false );
            progressDialog.setTitle( R.string.wait );
            progressDialog.setMessage( getString( R.string.taximeter_initializing ) );
            progressDialog.show();

            this.taximeter.connect( job, () -> progressDialog.dismiss() );
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if( this.taximeter != null )
        {
            this.taximeter.disconnect();
        }
    }

    private boolean isTaximeterActiveAndValid()
    {
        // The taximeter counts as usable only when the job's flag is set and a saved config exists
        // and reports itself valid.
        boolean isTaximeterActive = job.isFlagTaximeterActive();
        if( isTaximeterActive )
        {
            TaximeterConfig config = Preferences.getInstance().getTaximeterConfig();
            return config != null && config.isValid();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case android.R.id.home:
            {
                cancelFinalization();
                finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected( item );
            }
        }
    }

    private void cancelFinalization()
    {
        // Finalization is cleared only when there is an adapter and it says its finalization can
        // be cancelled.
        if( taximeter != null && taximeter.isFinalizationCancelable() )
        {
            taximeter.clearFinalization();
        }
    }
}
