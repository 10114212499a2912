package br.com.raldazo.taxifonedriver.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Dialog button handler. It carries the seven fields, the value, the text and the check box
 * captured when the price dialog is built.
 */
public final class JobActivityPriceDialogClickListener implements DialogInterface.OnClickListener {
	public final JobActivity activity;

	public final EditText firstEditText;
	public final double value;
	public final EditText secondEditText;
	public final EditText thirdEditText;
	public final EditText fourthEditText;
	public final EditText fifthEditText;
	public final EditText sixthEditText;
	public final String text;
	public final CheckBox checkBox;
	public final EditText seventhEditText;

	public JobActivityPriceDialogClickListener(JobActivity activity, EditText firstEditText, double value, EditText secondEditText, EditText thirdEditText, EditText fourthEditText, EditText fifthEditText, EditText sixthEditText, String text, CheckBox checkBox, EditText seventhEditText) {
		this.activity = activity;
		this.firstEditText = firstEditText;
		this.value = value;
		this.secondEditText = secondEditText;
		this.thirdEditText = thirdEditText;
		this.fourthEditText = fourthEditText;
		this.fifthEditText = fifthEditText;
		this.sixthEditText = sixthEditText;
		this.text = text;
		this.checkBox = checkBox;
		this.seventhEditText = seventhEditText;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// The captured state is passed in constructor order, followed by the dialog and the index
		// of the clicked button.
		activity.onPriceDialogOk(firstEditText, value, secondEditText, thirdEditText, fourthEditText, fifthEditText, sixthEditText, text, checkBox, seventhEditText, dialogInterface, i);
	}
}
