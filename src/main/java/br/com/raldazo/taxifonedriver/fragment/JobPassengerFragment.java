/*
 * Shows one passenger of a job (name, origin, origin reference and destination), with each address
 * row shown or hidden according to the job status. newInstance stores the passenger in the
 * arguments, and onCreateView reads it back, fills the texts and calls showPassenger.
 * showPassenger reloads the passenger by QRU and passenger id, sets row visibility per status,
 * then hides the destination and reference rows when their text is empty.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.util.StringUtil;

public class JobPassengerFragment extends Fragment {

    private static final String ARG_PASSENGER = "ARG_PASSENGER";

    private TextView passengerTextView;

    private LinearLayout originLayout;
    private TextView originTextView;

    private LinearLayout destinationLayout;
    private TextView destinationTextView;

    private TextView referenceTextView;
    private LinearLayout referenceLayout;

    private JobPassenger passenger;

    /**
     * The passenger goes into the arguments bundle as a Serializable, so it is restored if the
     * system re-creates the fragment.
     */
    public static JobPassengerFragment newInstance(JobPassenger passenger) {
        JobPassengerFragment fragment = new JobPassengerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PASSENGER, passenger);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Arguments must have been set through newInstance; the texts filled below come from this
        // argument copy.
        passenger = (JobPassenger) getArguments().getSerializable(ARG_PASSENGER);
        View view = inflater.inflate(R.layout.job_passenger_fragment, container, false);

        passengerTextView = view.findViewById(R.id.passengerTextView);
        originLayout = view.findViewById(R.id.originLayout);
        originTextView = view.findViewById(R.id.originTextView);
        destinationLayout = view.findViewById(R.id.destinationLayout);
        destinationTextView = view.findViewById(R.id.destinationTextView);

        referenceTextView = view.findViewById(R.id.referenceTextView);
        referenceLayout = view.findViewById(R.id.referenceLayout);

        passengerTextView.setText(StringUtil.notEmptyOrElse(passenger.getName(), ""));
        originTextView.setText(StringUtil.notEmptyOrElse(passenger.getAddressOrigin(), ""));
        referenceTextView.setText(StringUtil.notEmptyOrElse(passenger.getAddressOriginReference(), ""));
        destinationTextView.setText(StringUtil.notEmptyOrElse(passenger.getAddressDestination(), ""));

        // The job is looked up by the passenger's QRU and handed to showPassenger, which reads its
        // status.
        Job job = Job.findByQru(passenger.getQru());

        showPassenger(job);

        return view;
    }

    /**
     * Reloads the passenger from storage so visibility follows current data such as embarkedAt;
     * only visibility changes here, and the texts keep the values set in onCreateView. A row that
     * a branch does not touch keeps its previous visibility: for "Iniciada", "Cancelada" and
     * "Finalizada", origin and reference are hidden only once getEmbarkedAt is non-null. A status
     * that matches no branch gets only the two final checks.
     */
    public void showPassenger(Job job) {

        passenger = JobPassenger.findByQruAndPassengerId(
                passenger.getQru(), passenger.getPassengerId());

        if (job.getStatus().equals("Aceita")) {

            originLayout.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);
            destinationLayout.setVisibility(View.GONE);
        } else if (job.getStatus().equals("Previsao")) {

            originLayout.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);

            // In "Previsao" the destination row shows only when the address is non-empty and
            // isShowDestinationAfterPrev is true.
            if (StringUtil.isNullOrEmpty(passenger.getAddressDestination())) {
                // mostra sem destino
                destinationLayout.setVisibility(View.GONE);
            } else {
                // mostra com destino
                if (job.isShowDestinationAfterPrev()) {
                    destinationLayout.setVisibility(View.VISIBLE);
                } else {
                    destinationLayout.setVisibility(View.GONE);
                }
            }
        } else if (job.getStatus().equals("No Local")) {

            originLayout.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);

            // Example: "No Local" with a destination address but isShowDestinationAfterPrev false
            // hides the destination row.
            if (StringUtil.isNullOrEmpty(passenger.getAddressDestination())
                    || !job.isShowDestinationAfterPrev()) {
                // mostra sem destino
                destinationLayout.setVisibility(View.GONE);
            } else {
                // mostra com destino
                destinationLayout.setVisibility(View.VISIBLE);
            }
        } else if (job.getStatus().equals("Iniciada")) {

            if (passenger.getEmbarkedAt() != null) {
                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);
            }

            if (StringUtil.isNullOrEmpty(passenger.getAddressDestination())) {
                // mostra sem destino
                destinationLayout.setVisibility(View.GONE);
            } else {
                // mostra com destino
                destinationLayout.setVisibility(View.VISIBLE);
            }
        } else if (job.getStatus().equals("Cancelada")) {

            if (passenger.getEmbarkedAt() != null) {
                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);
            }

            if (StringUtil.isNullOrEmpty(passenger.getAddressDestination())) {
                // mostra sem destino
                destinationLayout.setVisibility(View.GONE);
            } else {
                // mostra com destino
                destinationLayout.setVisibility(View.VISIBLE);
            }
        } else if (job.getStatus().equals("Finalizada")) {

            if (passenger.getEmbarkedAt() != null) {
                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);
            }

            if (StringUtil.isNullOrEmpty(passenger.getAddressDestination())) {
                // mostra sem destino
                destinationLayout.setVisibility(View.GONE);
            } else {
                // mostra com destino
                destinationLayout.setVisibility(View.VISIBLE);
            }
        }

        // These final checks override every branch above. Example: "Aceita" with an empty
        // reference ends with only the origin row visible.
        if (StringUtil.isNullOrEmpty(passenger.getAddressDestination())) {
            destinationLayout.setVisibility(View.GONE);
        }

        if (StringUtil.isNullOrEmpty(passenger.getAddressOriginReference())) {
            referenceLayout.setVisibility(View.GONE);
        }
    }
}
