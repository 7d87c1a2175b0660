/*
 * Builds a transfer report for one order from four inputs: a bank account chosen on
 * BankListActivity, a typed amount, and a date and time from the system pickers. The pickers and
 * the bank result only store values in fields and echo them on their buttons. confirmPaymentAction
 * checks those fields and sends them with Order.confirmPayment. mOrder must be present, since the
 * order number label and the ids sent both read it.
 */
package com.garronia.module.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Order;
import com.garronia.model.ServerResponse;
import com.garronia.model.ShoppingBank;
import com.garronia.single_theme.AbstractActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * The member reports a money transfer for the order in the "order" extra: the shop's bank account
 * (picked from BankListActivity), the amount, and the transfer's date and time. Finishes with
 * RESULT_OK once the server has accepted the report.
 */
public class OrderPaymentActivity extends AbstractActivity {
	/**
	 * This request code lets onActivityResult tell the bank pick apart from any other result.
	 */
	private static final int REQUEST_SELECT_BANK = 1000;

	private Order mOrder;
	private ShoppingBank mBank;
	/**
	 * "yyyy-MM-dd" and "HH:mm"; null until picked.
	 */
	private String mTransferDate, mTransferTime;

	private Button mBtnBank, mBtnDate, mBtnTime;
	private EditText mTxtAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_payment);
		if (!forceStartSplashscreen) {
			// The launching intent must carry extras holding the order, because the label below
			// and the ids in confirmPaymentAction both read mOrder.
			mOrder = getIntent().getExtras().getParcelable("order");
			setTitleApplication(getString(R.string.payment_confirm));
			_outletObject();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendPageImpressionWithScreenName("Order payment");
	}

	@Override
	protected void _outletObject() {
		super._outletObject();

		TextView lblOrderNumber = (TextView) findViewById(R.id.lblOrderNumber);
		mBtnBank = (Button) findViewById(R.id.btnBank);
		mTxtAmount = (EditText) findViewById(R.id.txtAmount);
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnTime = (Button) findViewById(R.id.btnTime);
		Button btnConfirmPayment = (Button) findViewById(R.id.btnConfirmPayment);

		Typeface tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
		Typeface tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
		lblOrderNumber.setTypeface(tfBold);
		mBtnBank.setTypeface(tfNormal);
		mTxtAmount.setTypeface(tfNormal);
		mBtnDate.setTypeface(tfNormal);
		mBtnTime.setTypeface(tfNormal);
		btnConfirmPayment.setTypeface(tfBold);

		// The order number is padded to six digits, e.g. 42 shows as the abbreviation followed by
		// 000042.
		lblOrderNumber.setText(String.format("%s: %06d", getString(R.string.order_number_abbr), mOrder.orderNumber));
	}

	public void chooseBankAction(View v) {
		Intent i = new Intent(this, BankListActivity.class);
		// The flag is passed as selectable, and the pick comes back in the bank extra that
		// onActivityResult reads.
		i.putExtra("selectable", true);
		startActivityForResult(i, REQUEST_SELECT_BANK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a different request leaves mBank and the button text as they were. A
		// pick makes the button read name (account abbreviation: number).
		if (requestCode == REQUEST_SELECT_BANK && resultCode == Activity.RESULT_OK && data != null) {
			mBank = data.getParcelableExtra("bank");
			mBtnBank.setText(String.format("%s (%s: %s)", mBank.name, getString(R.string.acc_no_abbr), mBank.number));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void chooseDateAction(View v) {
		Calendar now = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			// Locale.US keeps ASCII digits whatever the device locale. Month index 0 and day 5
			// give -01-05 after the four-digit year.
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// month is 0-based.
				mTransferDate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
				mBtnDate.setText(mTransferDate);
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void chooseTimeAction(View v) {
		Calendar now = Calendar.getInstance();
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The picker uses a 24-hour clock (the true argument below), so 9:05 PM is stored
				// as 21:05. It opens at the current time.
				mTransferTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				mBtnTime.setText(mTransferTime);
			}
		}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
	}

	public void confirmPaymentAction(View v) {
		// One alert at a time, in the order of the form.
		if (mBank == null) {
			simpleAlert(getString(R.string.payment_required), getString(R.string.payment_required_bank));
			return;
		}
		if (TextUtils.isEmpty(mTxtAmount.getText())) {
			simpleAlert(getString(R.string.payment_required), getString(R.string.payment_required_amount));
			return;
		}
		// Date and time are checked together and share one alert. The amount is only tested for
		// being non-empty, so its text is sent exactly as typed.
		if (mTransferDate == null || mTransferTime == null) {
			simpleAlert(getString(R.string.payment_required), getString(R.string.payment_required_datetime));
			return;
		}

		String orderID = mOrder.uuid;
		String bankID = mBank.uuid;
		// Shops below version 6 identify orders and bank accounts by numeric id.
		if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
			// For these shops the numeric orderID and shopping_bank_id are turned into strings, so
			// the request below takes the same parameter types for both id schemes.
			orderID = String.valueOf(mOrder.orderID);
			bankID = String.valueOf(mBank.shopping_bank_id);
		}

		Order.confirmPayment(this, orderID, bankID, mTxtAmount.getText().toString(), mTransferDate, mTransferTime, new Order.OnOrderResponseListener() {
			@Override
			public void onEventListener(Order order, ServerResponse error) {
				// Success returns RESULT_OK to the caller and closes. On error every field keeps
				// its value, so the member can correct one and confirm again.
				if (error == null) {
					setResult(RESULT_OK);
					finish();
				} else {
					if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
						errorShopClose(error.detail);
					} else {
						simpleAlert(getString(R.string.error), error.detail);
					}
				}
			}
		});
	}
}
