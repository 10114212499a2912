/*
 * Forwards each change of a decimal-masked price field to JobActivity.onPriceDialogValueChange,
 * along with the price field, the four payment-field price inputs and the total-price label
 * captured when the listener was built, so the activity's handler can recompute across all of them
 * from a single callback.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.widget.EditText;
import android.widget.TextView;

public final class JobActivityPriceChangeListener implements JobActivity.DecimalMaskValueChangeListener {
	public final JobActivity activity;

	public final EditText priceEditText;

	public final EditText paymentField1PriceEditText;

	public final EditText paymentField2PriceEditText;

	public final EditText paymentField3PriceEditText;

	public final EditText paymentField4PriceEditText;
	public final TextView totalPriceTextView;

	public JobActivityPriceChangeListener(JobActivity activity, EditText priceEditText, EditText paymentField1PriceEditText, EditText paymentField2PriceEditText, EditText paymentField3PriceEditText, EditText paymentField4PriceEditText, TextView totalPriceTextView) {
		this.activity = activity;
		this.priceEditText = priceEditText;
		this.paymentField1PriceEditText = paymentField1PriceEditText;
		this.paymentField2PriceEditText = paymentField2PriceEditText;
		this.paymentField3PriceEditText = paymentField3PriceEditText;
		this.paymentField4PriceEditText = paymentField4PriceEditText;
		this.totalPriceTextView = totalPriceTextView;
	}

	/**
	 * Runs for every value change reported by the mask; no state is kept here, so each call works
	 * only from the fixed views and the value passed in.
	 */
	@Override
	public final void execute(double value) {
		// The new value is appended after the captured views.
		activity.onPriceDialogValueChange(priceEditText, paymentField1PriceEditText, paymentField2PriceEditText, paymentField3PriceEditText, paymentField4PriceEditText, totalPriceTextView, value);
	}
}
