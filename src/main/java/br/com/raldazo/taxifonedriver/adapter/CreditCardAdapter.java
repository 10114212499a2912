/*
 * Binds a list of CreditCardValues to list rows. Each row shows the card alias as its title and,
 * below it, a summary built from the ccard_summary string resource, filled with the card network
 * and its last digits.
 */
package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;

import java.util.List;

public class CreditCardAdapter extends ArrayAdapter<CreditCardValues> {

	private List<CreditCardValues> items;
	/**
	 * The row layout is kept here because getView inflates it itself when the list offers no view
	 * to reuse.
	 */
	private int textViewResourceId;

	public CreditCardAdapter(Context context, int textViewResourceId,
			List<CreditCardValues> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(textViewResourceId, null);
		}

		// Position indexes the list passed to the constructor.
		CreditCardValues i = items.get(position);

		TextView aliasTextView = v.findViewById(R.id.titleTextView);
		aliasTextView.setText(i.getAlias());
		
		TextView detailsTextView = v.findViewById(R.id.descriptionTextView);
		// The resource string is used as a format pattern that takes the network first and the
		// last digits second.
		detailsTextView.setText(String.format(
				this.getContext().getResources().getString(R.string.ccard_summary), i.getNetwork(), i.lastNumberDigits()));

		return v;
	}

}
