package br.com.raldazo.taxifonedriver.feature.starter;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.raldazo.taxifonedriver.R;

/**
 * The launcher. It only shows its presenter's messages while the presenter sends the driver on to
 * the screen that fits the stored state.
 */
public class StarterActivity extends AppCompatActivity implements StarterContract.View {

    private StarterContract.Presenter presenter;

    private TextView messageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starter_activity);

        messageTextView = findViewById(R.id.messageTextView);

        new StarterPresenter(this, this);
        presenter.start();
    }

    @Override
    public void setPresenter(StarterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String message) {
        messageTextView.setText(message);
    }
}
