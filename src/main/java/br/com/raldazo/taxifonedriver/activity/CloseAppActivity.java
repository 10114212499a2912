package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationService;
import br.com.raldazo.taxifonedriver.androidservice.SecurityChecksService;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;

/**
 * Closes the app: started on a cleared task it leaves no other screen behind, stops the background
 * services and finishes itself.
 */
public class CloseAppActivity extends AppCompatActivity {

    public static void start(Context context) {
        TaxifoneDriverApplication.getInstance().setClosingApp(true);
        Intent intent = new Intent(context, CloseAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SoundService.stopPlaying(this);
        stopService(new Intent(this, TaxifoneLocationService.class));
        stopService(new Intent(this, GlobalLocationService.class));
        stopService(new Intent(this, SecurityChecksService.class));

        finishAndRemoveTask();
    }
}
