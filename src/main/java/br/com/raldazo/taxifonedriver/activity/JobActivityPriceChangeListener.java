package br.com.raldazo.taxifonedriver.activity;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Passes decimal mask value changes to JobActivity, together with the five fields and the text
 * view captured when the listener is built.
 */
public final class JobActivityPriceChangeListener implements JobActivity.DecimalMaskValueChangeListener {
	public final JobActivity activity;

	public final EditText firstEditText;

	public final EditText secondEditText;

	public final EditText thirdEditText;

	public final EditText fourthEditText;

	public final EditText fifthEditText;
	public final TextView textView;

	public JobActivityPriceChangeListener(JobActivity activity, EditText firstEditText, EditText secondEditText, EditText thirdEditText, EditText fourthEditText, EditText fifthEditText, TextView textView) {
		this.activity = activity;
		this.firstEditText = firstEditText;
		this.secondEditText = secondEditText;
		this.thirdEditText = thirdEditText;
		this.fourthEditText = fourthEditText;
		this.fifthEditText = fifthEditText;
		this.textView = textView;
	}

	@Override
	public final void execute(double d) {
		// The new value d is appended after the captured views.
		activity.onPriceDialogValueChange(firstEditText, secondEditText, thirdEditText, fourthEditText, fifthEditText, textView, d);
	}
}
