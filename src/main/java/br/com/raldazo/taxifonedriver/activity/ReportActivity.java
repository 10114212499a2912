/*
 * Shows an HTML fragment passed in an intent extra inside a WebView, after URL-decoding it as
 * UTF-8 and wrapping it in a minimal page.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import br.com.raldazo.taxifonedriver.R;

import java.net.URLDecoder;

public class ReportActivity extends MessageAwareActivity {

    private static final String TAG = "ReportActivity";

    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";

    /**
     * Callers build the launching intent here, so the extra key stays private to this class.
     */
    public static Intent intent(String content, Context context) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        return intent;
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);

        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        try {
            // Decoding turns "+" into a space and %XX sequences into bytes, so "a%20b+c" becomes
            // "a b c". If decoding throws, the exception is logged and the text is used as
            // received.
            content = URLDecoder.decode(content, "UTF-8");
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
        }

        String html = "<html><head><meta charset=\"UTF-8\" /></head><body>" + content + "</body></html>";
        // No base URL or encoding is passed; the wrapper's meta tag declares UTF-8 for the page.
        webView.loadDataWithBaseURL(null, html, "text/html", null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


}
