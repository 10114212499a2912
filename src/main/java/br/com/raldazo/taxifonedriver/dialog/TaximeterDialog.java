/*
 * Shows live taximeter readings for one job in a dialog, reading them from the taximeter held by
 * the given service. The views are filled once in onCreate and then every five seconds by a
 * runnable that reschedules itself on the handler. Each tick hops to the UI thread and does
 * nothing while another job is current. onStart restarts that cycle, onStop cancels it, and the OK
 * button detaches the service's external listener and cancels the dialog.
 */
package br.com.raldazo.taxifonedriver.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.TaximeterService;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.v1.TaximeterListener;

import com.google.android.gms.common.ConnectionResult;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class TaximeterDialog extends Dialog implements TaximeterListener {

  public static final String SINGLE = "SINGLE";
  public static final String MULTI = "MULTI";

  private Activity activity;
  private TaximeterService taximeterService;
  /**
   * df always shows two decimals but can drop the leading zero: 3.5 becomes "3.50" and 0.25
   * becomes ".25". df1 rounds to a whole number, so 12.6 becomes "13".
   */
  private DecimalFormat df = new DecimalFormat("#.00");
  private DecimalFormat df1 = new DecimalFormat("#");
  
  private TextView textCurrentDistance;
  private TextView textCurrentCost;
  private TextView textLastUpdateTime;
  private TextView textCurrentStatus;
  private TextView textCurrentSpeed;

  private String jobId;
  /**
   * Created with the dialog, so the refresh runs on the looper of the thread that built it.
   */
  private Handler handler = new Handler();
  private Runnable refresh;

  /**
   * The context is cast to Activity because the refresh needs runOnUiThread, so only an activity
   * can be passed here.
   */
  public TaximeterDialog(Context context, String jobId, TaximeterService taximeterService) {
    super(context);
    this.activity = (Activity) context;
    this.taximeterService = taximeterService;
    this.jobId = jobId;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_taximeter);
    setTitle("Taxímetro - " + jobId);
    textLastUpdateTime = findViewById(R.id.mLastUpdateTimeTextView);
    textCurrentSpeed = findViewById(R.id.mCurrentSpeed);
    textCurrentDistance = findViewById(R.id.mCurrentDistance);
    textCurrentCost = findViewById(R.id.mCurrentCost);
    textCurrentStatus = findViewById(R.id.mCurrentStatus);
 
    // Initial values are filled only when this dialog's job is the taximeter's current job. The
    // periodic refresh below applies the same check.
    boolean isCurrentJob =  jobId.equalsIgnoreCase(taximeterService.getTaximeter().getCurrectJobId());

    if (isCurrentJob) {
      // Each reading is set in its own try block. A failure such as a missing last location leaves
      // only that view unset, and the rest are still filled.
      try {
        textLastUpdateTime.setText(DateFormat.getTimeInstance().format(new Date(taximeterService.getTaximeter().getLastLocation().getTime())));
      } catch (Exception e) {

      }
      try {
        textCurrentDistance.setText(df.format(taximeterService.getTaximeter().getCurrentDistance()));
      } catch (Exception e) {

      }
      try {
        textCurrentCost.setText("R$" + df.format(taximeterService.getTaximeter().getCurrentCost()));
      } catch (Exception e) {

      }
      try {
        if (taximeterService.getTaximeter().getCurrentStatus() == null) {
          textCurrentStatus.setText("Aguardando localização...");
        } else {
          textCurrentStatus.setText(taximeterService.getTaximeter().getCurrentStatus() + " Bandeira " + Integer.toString(taximeterService.getTaximeter().getCurrentFlag()));
        }
      } catch (Exception e) {

      }
    }

    findViewById(R.id.buttonOK).setOnClickListener(new OKListener());

    // Atualiza os dados do taxímetro a cada 5 segundos
    final Runnable r = new Runnable() {
      public void run() {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {

            // Checked on every tick because the taximeter may move to another job while the dialog
            // stays open; the views then keep their last values.
            if (!jobId.equalsIgnoreCase(taximeterService.getTaximeter().getCurrectJobId()))
              return;

            // Unlike the other readings, the update time is skipped rather than failing when no
            // location has arrived yet.
            if  (taximeterService.getTaximeter().getLastLocation() != null)
                textLastUpdateTime.setText(DateFormat.getTimeInstance().format(new Date(taximeterService.getTaximeter().getLastLocation().getTime())));

            textCurrentDistance.setText(df.format(taximeterService.getTaximeter().getCurrentDistance()));
            textCurrentCost.setText("R$" + df.format(taximeterService.getTaximeter().getCurrentCost()));
            textCurrentSpeed.setText(df1.format(taximeterService.getTaximeter().getCurrentSpeed()));
            textCurrentStatus.setText(taximeterService.getTaximeter().getCurrentStatus() == null ? "Aguardando localização..." : taximeterService.getTaximeter().getCurrentStatus() + " Bandeira " + Integer.toString(taximeterService.getTaximeter().getCurrentFlag()));

          }
        });

        // Rescheduling from inside the runnable keeps the five-second cycle going until its
        // callbacks are removed.
        handler.postDelayed(this, 5000);
      }
    };

    refresh = r;
    handler.postDelayed(r, 5000);

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Removing before posting keeps only one refresh pending, since onCreate has already posted
    // one before the first onStart.
    if (refresh != null) {
      handler.removeCallbacks(refresh);
      handler.postDelayed(refresh, 5000);
    }
  }

  private class OKListener implements android.view.View.OnClickListener {

    public void onClick(View view) {

      // Detaches the service's external listener before closing. cancel dismisses the dialog,
      // which stops the refresh through onStop.
      taximeterService.setExternalTaximeterListener(null);

      cancel();
    }
  }

  @Override
  public void onStop() {
	  super.onStop();
	  handler.removeCallbacks(refresh);
  }

  /**
   * These listener callbacks are empty; the readings are pulled by the timer rather than pushed
   * here.
   */
  @Override
  public void failOnStart(ConnectionResult flag) {
  }

  @Override
  public void readyToStart() {
  }

  @Override
  public void onTaximeterUpdate(TaximeterJobData taximeterJobData) {
  }

}
