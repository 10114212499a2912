package br.com.raldazo.taxifonedriver.activity;

import android.os.Bundle;
import android.view.MenuItem;

import br.com.raldazo.taxifonedriver.fragment.AddressPlaceSearchFragment;
import br.com.raldazo.taxifonedriver.util.ActivityUtils;

/**
 * Hosts the address search. The fragment returns the chosen android.location.Address under
 * EXTRA_ADDRESS as this screen's result.
 */
public class AddressSearchActivity extends MessageAwareActivity {

    /**
     * The place search key fetched from the company's service, handed on to the fragment.
     */
    public static final String EXTRA_PLACE_SEARCH_KEY = "EXTRA_PLACE_SEARCH_KEY";
    public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    AddressPlaceSearchFragment.newInstance(getIntent().getStringExtra(EXTRA_PLACE_SEARCH_KEY)),
                    android.R.id.content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean keepScreenOn() {
        return false;
    }
}
