/*
 * Relays a price-dialog button press to JobActivity.onPriceDialogOk, passing every value captured
 * when the dialog was built together with the dialog and the pressed button index. The fields are
 * final and set only in the constructor, so each press sees the same views and the same
 * stopped-time price. No validation or button filtering happens here; the activity method receives
 * everything it needs in one call.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Dialog button handler. It carries the price dialog's fields, the stopped-time price, the
 * voucher label and the credit-card check box captured when the price dialog is built.
 */
public final class JobActivityPriceDialogClickListener implements DialogInterface.OnClickListener {
	public final JobActivity activity;

	public final EditText priceEditText;
	/**
	 * A plain number fixed at construction rather than read from a view, so it does not follow
	 * later edits in the dialog.
	 */
	public final double stoppedTimePrice;
	public final EditText paymentField1PriceEditText;
	public final EditText paymentField2PriceEditText;
	public final EditText paymentField3PriceEditText;
	public final EditText paymentField4PriceEditText;
	public final EditText voucherEditText;
	public final String voucherLabel;
	public final CheckBox payWithCreditCardCheckBox;
	public final EditText cpfEditText;

	public JobActivityPriceDialogClickListener(JobActivity activity, EditText priceEditText, double stoppedTimePrice, EditText paymentField1PriceEditText, EditText paymentField2PriceEditText, EditText paymentField3PriceEditText, EditText paymentField4PriceEditText, EditText voucherEditText, String voucherLabel, CheckBox payWithCreditCardCheckBox, EditText cpfEditText) {
		this.activity = activity;
		this.priceEditText = priceEditText;
		this.stoppedTimePrice = stoppedTimePrice;
		this.paymentField1PriceEditText = paymentField1PriceEditText;
		this.paymentField2PriceEditText = paymentField2PriceEditText;
		this.paymentField3PriceEditText = paymentField3PriceEditText;
		this.paymentField4PriceEditText = paymentField4PriceEditText;
		this.voucherEditText = voucherEditText;
		this.voucherLabel = voucherLabel;
		this.payWithCreditCardCheckBox = payWithCreditCardCheckBox;
		this.cpfEditText = cpfEditText;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// The button index is forwarded unchanged, so any check on which button was pressed has to
		// happen in onPriceDialogOk.
		activity.onPriceDialogOk(priceEditText, stoppedTimePrice, paymentField1PriceEditText, paymentField2PriceEditText, paymentField3PriceEditText, paymentField4PriceEditText, voucherEditText, voucherLabel, payWithCreditCardCheckBox, cpfEditText, dialogInterface, i);
	}
}
