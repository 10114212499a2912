/*
 * Hosts a PaListFragment and keeps the latest PaListMessage so the list survives recreation.
 * onMessage stores each PaListMessage and forwards every message to the fragment.
 * onSaveInstanceState removes the fragment and saves the message; onCreate restores the message,
 * and onStart re-adds the fragment when it is detached.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.raldazo.taxifonedriver.fragment.PaListFragment;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PaListMessage;

public class PaListActivity extends MessageAwareActivity {

  private static final String TAG = "PaListActivity";
  private PaListFragment fragment;
  private PaListMessage paListMessage;
  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    ActionBar actionBar = getSupportActionBar();
    // The up arrow is handled in onOptionsItemSelected, which just finishes.
    actionBar.setDisplayHomeAsUpEnabled(true);

    // On a first launch nothing is restored, so the fragment starts with a null message until one
    // arrives.
    if (savedInstanceState != null) {
      this.paListMessage = (PaListMessage) savedInstanceState.getSerializable("paListMessage");
    }

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    fragment = new PaListFragment();
    fragment.setPaListMessage(paListMessage);
    ft.add(android.R.id.content, fragment, PaListFragment.class.getName());
    ft.commit();
  }

  @Override
  protected void onMessage(final Message message) {
    if (message instanceof PaListMessage) {
      paListMessage = (PaListMessage) message;
    }
    // Every message is forwarded, not only PaListMessage instances.
    fragment.onMessage(message);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The fragment removed in onSaveInstanceState is added again when the activity comes back
    // without being recreated.
    if (!fragment.isAdded()) {
      fragment.setPaListMessage(paListMessage);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(android.R.id.content, fragment, PaListFragment.class.getName());
      ft.commit();
    }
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

  @Override
  public void onSaveInstanceState(Bundle outState) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // Removed before the state is saved, so a recreated activity holds only the fragment that
    // onCreate adds.
    fragmentTransaction.remove(fragment);
    fragmentTransaction.commitAllowingStateLoss();
    super.onSaveInstanceState(outState);
    if (paListMessage != null) {
      outState.putSerializable("paListMessage", paListMessage);
    }
  }
}
