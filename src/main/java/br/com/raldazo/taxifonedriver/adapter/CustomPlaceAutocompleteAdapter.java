package br.com.raldazo.taxifonedriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.GooglePlaceService;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds its own result list, so getCount and getItem read mResultList rather than the
 * ArrayAdapter's storage, which stays empty.
 */
public class CustomPlaceAutocompleteAdapter extends PlaceAutocompleteAdapter {

	private static final String TAG = CustomPlaceAutocompleteAdapter.class.getSimpleName();
	private AutocompleteFilter mPlaceFilter;
	Activity mActivity;
	Context mContext;
	private LatLng latLng;
	private Integer radiusInMeters;
	private String placeSearchKey;

	private ArrayList<AutocompletePrediction> mResultList;

	private static final CharacterStyle STYLE_BOLD = new StyleSpan(
			Typeface.BOLD);

	public CustomPlaceAutocompleteAdapter(Activity activity,
			LatLng latLng, Integer radiusInMeters, AutocompleteFilter mPlaceFilter, String placeSearchKey) {

		// The super adapter inflates or recycles place_list_item; getView then replaces both lines
		// with bold-styled prediction text.
		super(activity, R.layout.place_list_item, R.id.text1);
		mContext = activity.getApplicationContext();
		mActivity = activity;
		this.latLng = latLng;
		this.radiusInMeters = radiusInMeters;
		this.mPlaceFilter = mPlaceFilter;
		this.placeSearchKey = placeSearchKey;
		mResultList = new ArrayList<>();
	}

	/**
	 * Returns the number of results received in the last autocomplete query.
	 */
	@Override
	public int getCount() {
		return mResultList.size();
	}

	/**
	 * Returns an item from the last autocomplete query.
	 */
	@Override
	public AutocompletePrediction getItem(int position) {
		// Positions past the end of the current results give null instead of throwing.
		return mResultList != null && position < mResultList.size() ? mResultList
				.get(position) : null;
	}

	/**
	 * Returns the view for a specific item in the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		AutocompletePrediction item = getItem(position);

		TextView textView1 = row.findViewById(R.id.text1);
		TextView textView2 = row.findViewById(R.id.text2);

		textView1.setText(item.getPrimaryText(STYLE_BOLD));
		textView2.setText(item.getSecondaryText(STYLE_BOLD));
		return row;
	}

	/**
	 * Returns the filter for the current set of autocomplete results.
	 */
	public Filter getFilter() {
		// A new Filter is returned on every call; results are kept only through mResultList.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<AutocompletePrediction> filterData = new ArrayList<>();
				if (constraint != null) {
					filterData = getAutocomplete(constraint);
				}

				results.values = filterData;
				// A null service result is counted as zero results.
				if (filterData != null) {
					results.count = filterData.size();
				} else {
					results.count = 0;
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Runs on the UI thread. An empty or null result leaves mResultList as it was and
				// only invalidates the view.
				if (results != null && results.count > 0) {
					mResultList = (ArrayList<AutocompletePrediction>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				if (resultValue instanceof AutocompletePrediction) {
					// a chosen prediction leaves the text field empty
					return "";
				} else {
					return super.convertResultToString(resultValue);
				}
			}
		};
	}

	/**
	 * Submits an autocomplete query through GooglePlaceService. Returns the
	 * results in the form of a list of AutocompletePrediction objects.
	 */
	private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {

		// A new service with the place search key is built for each query; latLng and
		// radiusInMeters bias every search the same way.
		GooglePlaceService googlePlaceService = new GooglePlaceService(Arrays.asList(placeSearchKey));
		return googlePlaceService.autocompleteSearch(constraint.toString(), latLng, radiusInMeters);
	}
}
