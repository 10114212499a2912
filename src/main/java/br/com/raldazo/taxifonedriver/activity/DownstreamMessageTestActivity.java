/*
 * Starts and stops a background service that runs a downstream message delivery test, and reports
 * on the stored results for a chosen period. Whether a test is running is kept in Preferences, so
 * the start and stop buttons show the right one again when the screen is reopened. The report
 * fields are filled in two steps, a date picker and then a time picker, producing text in the same
 * dd/MM/yyyy HH:mm form that showReport parses. showReport then runs several count queries over
 * DownstreamMessageTestData, grouped by the delay between sent and received, and shows the totals
 * and percentages in a dialog.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverDatabase;
import br.com.raldazo.taxifonedriver.androidservice.DownstreamMessageTestService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.AppToast;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DownstreamMessageTestActivity extends MessageAwareActivity
{
    private static final String TAG = DownstreamMessageTestActivity.class.getSimpleName();

    private Button startTestButton;
    private Button stopTestButton;
    private EditText reportStartDateEditText;
    private EditText reportEndDateEditText;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.downstream_message_test_activity );

        // The views must be bound before setup, because setup attaches listeners to them and sets
        // their visibility.
        bindViews();
        setup( savedInstanceState );
    }

    private void bindViews()
    {
        startTestButton = findViewById( R.id.startTestButton );
        stopTestButton = findViewById( R.id.stopTestButton );
        reportStartDateEditText = findViewById( R.id.reportStartDateEditText );
        reportEndDateEditText = findViewById( R.id.reportEndDateEditText );
    }

    private void setup( Bundle savedInstanceState )
    {
        // Both buttons start hidden; toggleStartStopTestButtons at the end of setup shows the one
        // that matches the saved test state.
        startTestButton.setVisibility( View.GONE );
        startTestButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                startTest();
            }
        } );

        stopTestButton.setVisibility( View.GONE );
        stopTestButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                stopTest();
            }
        } );

        reportStartDateEditText.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Both date fields use the same handler; the clicked view is passed on so the
                // chosen value lands in the field that was tapped.
                getDateAndContinue( (EditText) v );
            }
        } );
        reportEndDateEditText.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                getDateAndContinue( (EditText) v );
            }
        } );

        findViewById( R.id.reportShowButton ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                showReport();
            }
        } );

        // Reads the persisted flag written by startTest and stopTest, so the buttons reflect a
        // test that was started in an earlier visit to this screen.
        boolean isExecutingDownstreamTest = Preferences.getInstance( this ).isExecutingDownstreamTest();
        toggleStartStopTestButtons( isExecutingDownstreamTest );
    }

    private void showReport()
    {
        // Both dates are required; if either is empty, an alert is shown and no query runs.
        if( reportStartDateEditText.getText().toString().isEmpty() )
        {
            AlertDialogUtil.showAlert( this, R.string.field_start_date_mandatory );
            return;
        }
        if( reportEndDateEditText.getText().toString().isEmpty() )
        {
            AlertDialogUtil.showAlert( this, R.string.field_end_date_mandatory );
            return;
        }

        try
        {
            DatabaseWrapper writableDatabase = TaxifoneDriverDatabase.getWritableDatabase();
            // This pattern matches the text built by getDateAndContinue and getTime, so values
            // chosen through the pickers parse. Text in any other form throws here and lands in
            // the catch below.
            SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm" );

            // getTime gives epoch milliseconds, so the sent column is compared in milliseconds,
            // and the delay limits below read as milliseconds: 5000 is five seconds and 60000 is
            // one minute.
            long startTime = sdf.parse( reportStartDateEditText.getText().toString() ).getTime();
            long endTime = sdf.parse( reportEndDateEditText.getText().toString() ).getTime();

            // Total number of messages sent in the period; every percentage in the report is taken
            // against this count.
            Cursor countTotalCursor = writableDatabase.rawQuery( "select count(0) from DownstreamMessageTestData where sent between " + startTime + " and " + endTime, null );
            countTotalCursor.moveToFirst();
            int countTotal = countTotalCursor.getInt( 0 );
            countTotalCursor.close();

            // Each query below counts one delay band, measured as received minus sent, always
            // limited to the same sent range.
            Cursor countFastCursor = writableDatabase.rawQuery( "select count(0) from DownstreamMessageTestData where sent between " + startTime + " and " + endTime + " and received - sent < 5000", null );
            countFastCursor.moveToFirst();
            int countFast = countFastCursor.getInt( 0 );
            countFastCursor.close();

            Cursor countMediumCursor = writableDatabase.rawQuery( "select count(0) from DownstreamMessageTestData where sent between " + startTime + " and " + endTime + " and received - sent between 5000 and 20000", null );
            countMediumCursor.moveToFirst();
            int countMedium = countMediumCursor.getInt( 0 );
            countMediumCursor.close();

            Cursor countSlowCursor = writableDatabase.rawQuery( "select count(0) from DownstreamMessageTestData where sent between " + startTime + " and " + endTime + " and received - sent between 20000 and 60000", null );
            countSlowCursor.moveToFirst();
            int countSlow = countSlowCursor.getInt( 0 );
            countSlowCursor.close();

            Cursor countVerySlowCursor = writableDatabase.rawQuery( "select count(0) from DownstreamMessageTestData where sent between " + startTime + " and " + endTime + " and received - sent > 60000", null );
            countVerySlowCursor.moveToFirst();
            int countVerySlow = countVerySlowCursor.getInt( 0 );
            countVerySlowCursor.close();

            // Rows with no received value are counted separately as messages that got no response.
            Cursor countNoResponseCursor = writableDatabase.rawQuery( "select count(0) from DownstreamMessageTestData where sent between " + startTime + " and " + endTime + " and received is null", null );
            countNoResponseCursor.moveToFirst();
            int countNoResponse = countNoResponseCursor.getInt( 0 );
            countNoResponseCursor.close();

            // Average delay in milliseconds over the rows in the period.
            Cursor avgDifferenceCursor = writableDatabase.rawQuery( "select avg(received - sent) from DownstreamMessageTestData where sent between " + startTime + " and " + endTime, null );
            avgDifferenceCursor.moveToFirst();
            double averageDifference = avgDifferenceCursor.getDouble( 0 );
            avgDifferenceCursor.close();

            // Fills the report template in order: start date, end date, total, fast, medium, slow,
            // very slow, no response, and average delay.
            String reportText = String.format( getString( R.string.message_downstream_1 ),
                    reportStartDateEditText.getText().toString(),
                    reportEndDateEditText.getText().toString(),
                    String.valueOf( countTotal ),
                    formatPercent( countFast, countTotal ),
                    formatPercent( countMedium, countTotal ),
                    formatPercent( countSlow, countTotal ),
                    formatPercent( countVerySlow, countTotal ),
                    formatPercent( countNoResponse, countTotal ),
                    String.valueOf( averageDifference ) );

            // The dialog cannot be cancelled; only the OK button closes it.
            new AlertDialog.Builder( this )
                    .setTitle( R.string.test_report )
                    .setMessage( reportText )
                    .setCancelable( false )
                    .setPositiveButton( android.R.string.ok, null )
                    .show();
        }
        catch( Exception e )
        {
            // Any failure, such as a date that will not parse or a database error, is logged and
            // shown in a toast with the exception class and message.
            Log.d( TAG, "erro inesperado ao obter relatório", e );
            AppToast.show( this, String.format( getString( R.string.error_fetching_report ), e.getClass().getName(), e.getMessage() ) );
        }
    }

    private String formatPercent( int count, int total )
    {
        // Gives the share as a percentage with two decimals followed by the raw count; for
        // example, count 3 of total 12 gives 25.00% (3).
        return String.format( "%.2f%% (%d)", ( ( (double) count / (double) total ) ) * 100, count );
    }

    private void getDateAndContinue( final EditText editText )
    {
        // The date picker opens on today's date.
        Calendar cal = Calendar.getInstance();
        int year = cal.get( Calendar.YEAR );
        int month = cal.get( Calendar.MONTH );
        int day = cal.get( Calendar.DAY_OF_MONTH );
        DatePickerDialog dialog = new DatePickerDialog( this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet( DatePicker view, int year, int month, int dayOfMonth )
            {
                // DatePicker months start at 0, so one is added; month index 2 therefore becomes
                // 03. Day and month are zero-padded to match the dd/MM part of the report pattern.
                String dateString = String.format( "%02d/%02d/%d", dayOfMonth, month + 1, year );
                // Once a date is chosen, the time picker follows; the field is written only after
                // both steps finish.
                getTime( editText, dateString );
            }
        }, year, month, day );
        dialog.show();
    }

    private void getTime( final EditText editText, final String dateString )
    {
        Calendar cal = Calendar.getInstance();
        int hoursOfDay = cal.get( Calendar.HOUR_OF_DAY );
        int minutes = cal.get( Calendar.MINUTE );
        TimePickerDialog dialog = new TimePickerDialog( this, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet( TimePicker view, int hours, int minutes )
            {
                // Appends a zero-padded 24-hour time, giving the full dd/MM/yyyy HH:mm text that
                // showReport expects.
                String entireDateString = String.format( "%s %02d:%02d", dateString, hours, minutes );
                editText.setText( entireDateString );
            }
        }, hoursOfDay, minutes, true );
        dialog.show();
    }

    private void startTest()
    {
        startService( new Intent( this, DownstreamMessageTestService.class ) );
        // The flag is saved after the service starts, so setup can restore the button state later.
        Preferences.getInstance( this ).setIsExecutingDownstreamTest( true );
        toggleStartStopTestButtons( true );
    }

    private void stopTest()
    {
        stopService( new Intent( this, DownstreamMessageTestService.class ) );
        Preferences.getInstance( this ).setIsExecutingDownstreamTest( false );
        toggleStartStopTestButtons( false );
    }

    private void toggleStartStopTestButtons( boolean isExecutingDownstreamTest )
    {
        // Only one of the two buttons is ever visible: stop while a test runs, start otherwise.
        if( isExecutingDownstreamTest )
        {
            startTestButton.setVisibility( View.GONE );
            stopTestButton.setVisibility( View.VISIBLE );
        }
        else
        {
            startTestButton.setVisibility( View.VISIBLE );
            stopTestButton.setVisibility( View.GONE );
        }
    }
}
