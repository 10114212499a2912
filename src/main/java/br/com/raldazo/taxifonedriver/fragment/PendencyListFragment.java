/*
 * Shows the pending items held in the static pendencies list and lets the driver pick one. The
 * list is reloaded from OnPendenciesMessageAction when the view is built, when the empty-list
 * label is tapped, and when an UpdateListEvent is posted on the default EventBus while the
 * fragment is started. Tapping a row asks for confirmation, then queues a progress-dialog task
 * that posts a select message to the server and shows the result in a toast. The shown code
 * replaces the static list reference rather than changing it in place, both here and in
 * clearPendencies.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.adapter.PendencyAdapter;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PendencyListFragment extends Fragment{

	/**
	 * Static, so it outlives any one fragment instance. The row click handler indexes into it by
	 * position, so it must be the same list the current adapter wraps; updatePendenciesList keeps
	 * the two together by assigning both in one place.
	 */
	public static List<PendenciesMessage.Pendency> pendencies = new ArrayList<>();

	private TextView noItemTextView;
	private ListView itemsListView;
	/**
	 * Kept so a previous sound can be released before a new one starts, and so onPause can free
	 * it.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		View fragmentView = inflater.inflate(R.layout.pendency_list_activity, container, false);

		noItemTextView = fragmentView.findViewById(R.id.noItemTextView);
		itemsListView = fragmentView.findViewById(R.id.itemsListView);

		// The empty-list label doubles as a manual refresh: tapping it reloads the list and
		// confirms with a toast.
		noItemTextView.setOnClickListener(view -> {
            updatePendenciesList();
            AppToast.show(getContext(), R.string.list_updated);
        });

		itemsListView.setOnItemClickListener((adapterView, view, i, l) -> {
			// Position i maps straight into pendencies because the adapter was built from this
			// same list reference; if the list were swapped without a new adapter, the index could
			// point at a different item.
			final PendenciesMessage.Pendency selectedPendency = pendencies.get(i);
			new TaxifoneAlertDialogBuilder(getContext())
					.setTitle(R.string.attention)
					.setMessage(getString(R.string.pendency_confirm_selection_n_n) + " " + selectedPendency.getDescription())
					.setCancelable(false)
					.setPositiveButton(R.string.yes, (dialog, which) -> { selectPendency(selectedPendency); })
					.setNegativeButton(R.string.no, null)
					.show();
        });

		// The list is filled once here because events only arrive between onStart and onStop, so
		// nothing would populate it before the first event.
		updatePendenciesList();
		
		return fragmentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with the unregister in onStop, so onEvent runs only while the
		// fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

    @Override
    public void onPause() {
        super.onPause();
        // Releases the player's resources while paused and sets the field to null, so that
        // playSound and later pauses never touch a released instance.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

	/**
	 * ThreadMode.MAIN delivers the event on the UI thread, which updatePendenciesList needs
	 * because it changes views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final UpdateListEvent event) {
        updatePendenciesList();
    }

	private void selectPendency(final PendenciesMessage.Pendency pendency) {
		// The server post runs in doInBackgroundOverride off the UI thread, and the result comes
		// back in onCompleteOverride. The task's timeout is read from Preferences at the moment it
		// is queued.
		TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(getActivity(), R.string.loading) {
			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				return RemoteService.postMessage(new MessageBuilder(activity).createSelectPendencyMessage(pendency.getQru()), activity);
			}

			@Override
			public void onCompleteOverride(final RemoteServiceResponse result) {
				// On failure, the toast shows the error text carried by the response instead of a
				// fixed string resource.
				if(result.isSuccess()) {
					AppToast.show(activity, R.string.ride_selected_successfully);
				} else {
					AppToast.show(activity, result.getErrorMessage());
				}
			}
		},
        Preferences.getInstance().getHttpTotalTimeout());
	}
	
	public void updatePendenciesList(){
		pendencies = OnPendenciesMessageAction.getPendencies();
		// An empty list shows the label, which also serves as the refresh control; a non-empty
		// list removes the label from the layout.
		noItemTextView.setVisibility(pendencies.isEmpty()? View.VISIBLE : View.GONE);
		// A fresh adapter is built every time instead of notifying the old one, so the adapter
		// always wraps the list that the click handler indexes.
		itemsListView.setAdapter(new PendencyAdapter(pendencies, getContext()));
	}

	private void playSound(int resource){
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        // Any earlier player is released first, so only one sound holds resources at a time.
        mediaPlayer = MediaPlayer.create(getContext(), resource);
        mediaPlayer.start();
    } 

	/**
	 * Only the static reference is replaced. An adapter already on screen keeps showing the old
	 * list until updatePendenciesList runs again.
	 */
	public static void clearPendencies(){
		pendencies = new ArrayList<>();
	}

	/**
	 * Carries no data. Posting it makes every started instance reload its list.
	 */
	public static class UpdateListEvent {}
}
