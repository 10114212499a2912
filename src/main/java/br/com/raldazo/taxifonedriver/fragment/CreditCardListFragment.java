/*
 * Lists stored credit card entries from a CreditCardRepository and lets the user tick rows and
 * delete them after a confirmation dialog. Views are looked up on the host activity in
 * onActivityCreated, and onResume reloads the list through getData, which also clears the
 * selection. The add button calls the host, which is cast to CreditCardListActivity. The add
 * button is shown only when the list is empty, and the delete button only when it is not.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.CreditCardListActivity;
import br.com.raldazo.taxifonedriver.adapter.CreditCardAdapter;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.repository.CreditCardRepository;

import java.util.ArrayList;
import java.util.List;

public class CreditCardListFragment extends Fragment {

    private Button addButton;
    private Button deleteButton;
    private List<CreditCardValues> list;

    private List<CreditCardValues> selectedItems;

    private CreditCardRepository repository;

    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.credit_card_list, container, false);
   }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here because getData, first called in onResume, clears this list.
        selectedItems = new ArrayList<>();
        repository = new CreditCardRepository();

        setUpLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void setUpLayout() {
        addButton = getActivity().findViewById(R.id.addButton);

        deleteButton = getActivity().findViewById(R.id.deleteButton);
        deleteButton.setEnabled(false);

        listView = getActivity().findViewById(R.id.list_favorites);
        // A tap flips the row's checkbox and adds the item to or removes it from selectedItems.
        // Delete stays enabled only while at least one item is ticked.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= 0 && list != null) {
                CreditCardValues item = list.get(position);
                if (item != null) {
                    CheckBox cb = view.findViewById(R.id.checkbox);
                    cb.setChecked(!cb.isChecked());
                    if (cb.isChecked()) {
                        selectedItems.add(item);
                    } else {
                        selectedItems.remove(item);
                    }
                    if (selectedItems.size() > 0) {
                        deleteButton.setEnabled(true); 
                    } else {
                        deleteButton.setEnabled(false);
                    }
                }
            }
        });
        
        addButton.setOnClickListener(v -> {
            // The cast fails with a ClassCastException if the host activity is any other type.
            CreditCardListActivity activity = (CreditCardListActivity) getActivity();
            activity.addCreditCard();
        });
        
        deleteButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.item_remove_confirmation));
            builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                dialog.dismiss();
                // Each ticked item is removed, then the list is reloaded and the selection emptied
                // so delete is disabled again.
                for (CreditCardValues item : selectedItems) {
                    repository.remove(item);
                }
                getData();
                selectedItems = new ArrayList<>();
                deleteButton.setEnabled(false);
            });
            builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
            builder.create().show();
        });
    }

    private void getData() {
        list = repository.list();
        // The selection is dropped on every reload so it cannot hold items from the previous list.
        selectedItems.clear();

        CreditCardAdapter adapter = new CreditCardAdapter(
            getActivity(),
            R.layout.credit_card_list_check_row,
            list
        );

        listView.setAdapter(adapter);

        // Empty list: only add is offered. Otherwise only delete is shown, disabled until a row is
        // ticked.
        if (list.isEmpty()) {
            addButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
        }
    }

}
