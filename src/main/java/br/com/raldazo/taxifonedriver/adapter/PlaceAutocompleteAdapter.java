/*
 * Abstract base for place autocomplete adapters: an ArrayAdapter of AutocompletePrediction items,
 * with the row resource and its text view id given by the subclass.
 */
package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.google.android.gms.location.places.AutocompletePrediction;

public abstract class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    public PlaceAutocompleteAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }
}
