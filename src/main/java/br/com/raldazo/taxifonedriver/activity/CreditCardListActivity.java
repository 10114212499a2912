/*
 * Shows the current user's credit card list by hosting a list fragment in a single container, and
 * offers an up arrow and an add action in the toolbar. Picking add opens the screen that adds or
 * scans a new card. In debuggable builds, opening the screen also runs the card validator's
 * self-tests.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.fragment.CreditCardListFragment;
import br.com.raldazo.taxifonedriver.util.CreditCardValidator;

/**
 * List of credit cards available to current user.
 *
 */
public class CreditCardListActivity extends MessageAwareActivity
{
    private Toolbar toolbar;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.fragment_conteiner );
        // Shows the up arrow; its tap arrives as android.R.id.home in onOptionsItemSelected, which
        // closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        CreditCardListFragment creditCardListFragment = new CreditCardListFragment();
        // Tagging the fragment with its class name lets it be looked up later through the fragment
        // manager.
        fragmentTransaction.add( R.id.fragment_container, creditCardListFragment, CreditCardListFragment.class.getName() );
        fragmentTransaction.commit();

        // The validator self-tests run only when the application reports itself debuggable, so
        // release builds skip them.
        if( TaxifoneDriverApplication.getInstance().isDebuggable() )
        {
            CreditCardValidator.runAllTests();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case android.R.id.home:
            {
                this.finish();
                return true;
            }

            case R.id.add_item:
            {
                addCreditCard();
                return true;
            }

            default:
            {
                return super.onOptionsItemSelected( item );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
     @Override
     public boolean onCreateOptionsMenu( Menu menu )
     {
         // Returning true makes the inflated menu visible; its add_item entry is handled in
         // onOptionsItemSelected.
         this.getMenuInflater().inflate( R.menu.credit_card_menu, menu );
         return true;
     }

    /**
     * Opens the screen for adding a new credit card.
     */
    public void addCreditCard()
    {
        startActivity( new Intent( this, CreditCardAddScanActivity.class ) );
    }

}
