/*
 * Shows the screen after an order is placed and offers the payment routes that the shop settings
 * allow: bank transfer confirmation, a how-to-pay or bank list screen, and PayPal. When PayPal is
 * enabled, onCreate starts the PayPal service with a live configuration held in the static config,
 * which makePaymentWithPaypal passes on to the PayPal payment screen and which onDestroy stops. A
 * PayPal result comes back through onActivityResult, is stored locally with its fee, and is then
 * sent to the server by sendServicePaypalPaymentInfo, which deletes the local record and opens the
 * order detail on success. The fee, (total + shipping) × rate/100 + constant, is computed
 * separately in three methods, so they must stay in step.
 */
package com.garronia.module.product_feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Order;
import com.garronia.model.OrderItem;
import com.garronia.model.ServerResponse;
import com.garronia.model.ShippingMethod;
import com.garronia.model.da.PaymentPaypalOfflineDA;
import com.garronia.module.order.BankListActivity;
import com.garronia.module.order.HowToPaymentActivity;
import com.garronia.module.order.OrderDetailActivity;
import com.garronia.module.order.OrderHistoryActivity;
import com.garronia.module.order.OrderPaymentActivity;
import com.garronia.single_theme.AbstractActivity;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONException;

public class OrderSuccessActivity extends AbstractActivity {
	private Order mOrder;
	
	private Button mBtnPayment,mBtnHowToPayment,mBtnPaypal;
	
	private static PayPalConfiguration config;
	private static final int REQUEST_ORDER_PAYMENT_VIA_PAYPAL = 3000;
	private static final int REQUEST_ORDER_PAYMENT_VIA_CONFIRM_PAYMENT = 4000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		// If the base class is sending the user back to the splash screen, stop before reading the
		// order extra or touching the layout.
		if(forceStartSplashscreen) return;
		// _outletObject reads mOrder to choose which buttons to show, so the order must be set
		// before it runs.
		mOrder = (Order)getIntent().getExtras().getParcelable("order");
		setTitleApplication("Order Success");
		_outletObject();
		if(myApplication.shop.paypal_enable==1){
			// config is static, so every instance of this screen shares the one built by the last
			// onCreate that ran with PayPal enabled.
			config = new PayPalConfiguration().environment("live").clientId(myApplication.shop.paypal_client_id); 
			Intent intent = new Intent(this, PayPalService.class);
			intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
			startService(intent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two request codes keep the PayPal result apart from the result of the transfer
		// confirmation screen.
		if (requestCode == REQUEST_ORDER_PAYMENT_VIA_PAYPAL) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					try {
						Log.i("paymentExample", confirm.toJSONObject().toString(4));
						// The compact JSON is the token that is stored offline and sent to the
						// server, while the indented copy above only goes to the log. Fee example:
						// total 100, shipping 10, rate 3.4, constant 0.30 gives 110 × 0.034 + 0.30
						// = 4.04.
						String responseString = confirm.toJSONObject().toString();
						/*calculate paypal fee*/
						double feeAmount = (mOrder.total_price+mOrder.shipping_cost)*(myApplication.shop.paypal_fee_rate/100)+myApplication.shop.paypal_fee_constant;
						
						/* update local db */
						PaymentPaypalOfflineDA.insert(this, mOrder.uuid, responseString, mOrder.total_price+mOrder.shipping_cost, feeAmount);
						/* send a request to server to update payment type */
						sendServicePaypalPaymentInfo(responseString);
						
					} catch (JSONException e) {
						// toString(4) throws before the insert, so a failure here leaves nothing
						// stored and nothing sent.
						Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
						simpleAlert("Payment Failed","an extremely unlikely failure occured: "+e.toString());
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i("paymentExample", "The user canceled.");
			} else if (resultCode == 2) {
				// Result code 2 is matched as a literal, and it is only logged.
				Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
		}
		else if (requestCode == REQUEST_ORDER_PAYMENT_VIA_CONFIRM_PAYMENT) {
			// Only a confirmed transfer moves on to order history; any other result leaves this
			// screen open.
			if (resultCode == Activity.RESULT_OK) {
				Intent i = new Intent(this, OrderHistoryActivity.class);
				startActivity(i);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}
	
	/**
	 * Sends total + shipping + the recomputed fee together with the confirmation JSON as the
	 * token, so the fee settings must match the ones used when the payment was made.
	 */
	private void sendServicePaypalPaymentInfo(final String paypalToken){
		double feeAmount = (mOrder.total_price+mOrder.shipping_cost)*(myApplication.shop.paypal_fee_rate/100)+myApplication.shop.paypal_fee_constant;
		Order.payWithPaypal(this, mOrder.uuid, mOrder.total_price+mOrder.shipping_cost+feeAmount, 0, paypalToken, new Order.OnOrderDetailResponseListener() {
			public void onEventListener(Order order, List<OrderItem> aOrderItem, ShippingMethod shippingMethod, ServerResponse error) {
				if(error==null){
					/*remove local db*/
					PaymentPaypalOfflineDA.remove(OrderSuccessActivity.this, mOrder.uuid);
					mOrder = order;
					Intent i = new Intent(OrderSuccessActivity.this, OrderDetailActivity.class);
					i.putExtra("order", order);
					startActivity(i);
					finish();
				}else{
					// A closed shop or a payment the server cannot find ends with a message. Any
					// other error offers a retry with the same token, or a way out to the order
					// detail.
					if(error.code.equals(myApplication.SHOP_CLOSE_CODE))errorShopClose(error.detail);
					else if(error.code.equals(myApplication.PAYPAL_PAYMENT_NOTFOUND_CODE))simpleAlert(getString(R.string.error), error.detail);
					else{
						new AlertDialog.Builder(OrderSuccessActivity.this)
						.setTitle(R.string.error_while_verifing_payment_info).setMessage(String.format(getString(R.string.message_with_retry_ask), error.detail))
						.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {		
							public void onClick(DialogInterface dialog, int which) {
								// Each retry goes back through this method, so the fee is
								// recomputed from the current shop settings every time.
								sendServicePaypalPaymentInfo(paypalToken);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(OrderSuccessActivity.this, OrderDetailActivity.class);
								i.putExtra("order", mOrder);
								startActivity(i);
								finish();
							}
						}).show();
					}
				}
			}
		});
	}
	
	public void onDestroy() {
		// Stops the service under the same paypal_enable check that onCreate used to start it.
		if(myApplication.shop.paypal_enable==1)stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	@Override
	protected void _outletObject() {
		super._outletObject();
		mBtnPayment = (Button)findViewById(R.id.btnPayment);
		mBtnPaypal = (Button)findViewById(R.id.btnPaypal);
		mBtnHowToPayment = (Button)findViewById(R.id.btnHowToPayment);
		// Order-only shops hide all three payment buttons.
		if(myApplication.shop.shopping_order_only==1){
			mBtnHowToPayment.setVisibility(View.GONE);
			mBtnPayment.setVisibility(View.GONE);
			mBtnPaypal.setVisibility(View.GONE);
		}else{
			// One button serves two purposes: both its label and howToPaymentAction follow
			// howto_payment_enable, and it falls back to the bank list when only transfers are
			// enabled.
			if(myApplication.shop.howto_payment_enable==1||myApplication.shop.money_transfer_enable==1){
				mBtnHowToPayment.setVisibility(View.VISIBLE);
				if(myApplication.shop.howto_payment_enable==1)mBtnHowToPayment.setText("How to Payment");
				else mBtnHowToPayment.setText("Bank Account");
			}
			else mBtnHowToPayment.setVisibility(View.GONE);
			
			// An order with status 0 hides both payment buttons, whatever the shop settings are.
			if(mOrder!=null&&mOrder.status==0){
				findViewById(R.id.btnPayment).setVisibility(View.GONE);		
				findViewById(R.id.btnPaypal).setVisibility(View.GONE);
			}else{
				if(myApplication.shop.money_transfer_enable==0){
					mBtnPayment.setVisibility(View.GONE);
				}else mBtnPayment.setVisibility(View.VISIBLE);
				
				// PayPal needs total + shipping to be at least the minimum. For example, 20 + 5 =
				// 25 against a minimum of 30 hides the button.
				if(myApplication.shop.paypal_enable==0||(mOrder.total_price+mOrder.shipping_cost)<myApplication.shop.paypal_minimum_amount_accepted)mBtnPaypal.setVisibility(View.GONE);
				else mBtnPaypal.setVisibility(View.VISIBLE);
			}
		}
	}

	public void howToPaymentAction(View v){
		// Matches the label that _outletObject set on the button.
		if(myApplication.shop.howto_payment_enable==1){
			Intent i = new Intent(this, HowToPaymentActivity.class);
			startActivity(i);
		}
		else {
			Intent i = new Intent(this, BankListActivity.class);
			startActivity(i);
		}
	}
	public void viewOrderAction(View v){
		Intent i = new Intent(this, OrderHistoryActivity.class);
		startActivity(i);
		// Finishing means that pressing back does not return to this screen.
		finish();
	}
	
	public void paymentAction(View v){
		Intent i = new Intent(this, OrderPaymentActivity.class);
		i.putExtra("order", mOrder);
		// The result comes back under REQUEST_ORDER_PAYMENT_VIA_CONFIRM_PAYMENT, and on RESULT_OK
		// it leads to order history.
		startActivityForResult(i, REQUEST_ORDER_PAYMENT_VIA_CONFIRM_PAYMENT);
	}
	public void paypalAction(View v){
		// With no fee configured, PayPal opens at once; otherwise the user must accept the fee
		// dialog first, and Cancel does nothing.
		if(myApplication.shop.paypal_fee_rate>0||myApplication.shop.paypal_fee_constant>0){
			String message="";
			if(myApplication.shop.paypal_fee_rate>0&&myApplication.shop.paypal_fee_constant>0)message = String.format("Additional fee %.2f%% + %.2f %s", myApplication.shop.paypal_fee_rate,myApplication.shop.paypal_fee_constant,myApplication.shop.currency);
			else if(myApplication.shop.paypal_fee_rate>0)message = String.format("Additional fee %.2f%%", myApplication.shop.paypal_fee_rate);
			else if(myApplication.shop.paypal_fee_constant>0)message = String.format("Additional fee %.2f %s", myApplication.shop.paypal_fee_constant,myApplication.shop.currency);
			new AlertDialog.Builder(this)
			.setTitle(R.string.paypal_fee_warning)
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					makePaymentWithPaypal();
				}
			})
			.setNegativeButton(R.string.cancel, null).show();
		}else makePaymentWithPaypal();
	}
	public void makePaymentWithPaypal(){
		double feeAmount = (mOrder.total_price+mOrder.shipping_cost)*(myApplication.shop.paypal_fee_rate/100)+myApplication.shop.paypal_fee_constant;
		String title;
		if(myApplication.shop.paypal_fee_rate>0||myApplication.shop.paypal_fee_constant>0){
			String feeAdditional="";
			if(myApplication.shop.paypal_fee_rate>0&&myApplication.shop.paypal_fee_constant>0)feeAdditional = String.format("(%.2f%% + %s%.2f Fee)", myApplication.shop.paypal_fee_rate,myApplication.shop.currency,myApplication.shop.paypal_fee_constant);
			else if(myApplication.shop.paypal_fee_rate>0)feeAdditional = String.format("(%.2f%% Fee)", myApplication.shop.paypal_fee_rate);
			else if(myApplication.shop.paypal_fee_constant>0)feeAdditional = String.format("(%s%.2f Fee)", myApplication.shop.currency,myApplication.shop.paypal_fee_constant);
			// Example: order number 42, rate 3.4, constant 0.3 and currency "$" give "OID: #000042
			// (3.40% + $0.30 Fee)".
			title = String.format("OID: #%06d %s",mOrder.orderNumber,feeAdditional);
		}else title = String.format("Order Number: #%06d",mOrder.orderNumber);
		
		// The amount is total + shipping + fee, each in whole cents, and equals the sum of the three
		// parts given in PayPalPaymentDetails below.
		BigDecimal subtotal = BigDecimal.valueOf(mOrder.total_price).setScale(2, RoundingMode.HALF_UP);
		// Rounds HALF_UP to cents, so a fee of 4.045 becomes 4.05.
		BigDecimal fee = BigDecimal.valueOf(feeAmount).setScale(2, RoundingMode.HALF_UP);
		PayPalPayment payment = new PayPalPayment(subtotal.add(new BigDecimal(mOrder.shipping_cost)).add(fee), myApplication.shop.currency_code,
				title,"sale");
		// Order number 42 gives the invoice "<uuid>::000042" and the custom field "#000042".
		payment.invoiceNumber(String.format("%s::%06d",mOrder.uuid,mOrder.orderNumber));
		payment.custom(String.format("#%06d",mOrder.orderNumber));
		PayPalPaymentDetails detail = new PayPalPaymentDetails(new BigDecimal(mOrder.shipping_cost), subtotal, fee);
		payment.paymentDetails(detail);
		
		Intent intent = new Intent(OrderSuccessActivity.this, PaymentActivity.class);
		// config is set in onCreate only when paypal_enable is 1.
		intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
		intent.putExtra("com.paypal.android.sdk.payment", payment);
		startActivityForResult(intent, REQUEST_ORDER_PAYMENT_VIA_PAYPAL);
	}
	@Override
	protected void onResume(){
		super.onResume();
		sendPageImpressionWithScreenName("Order success");
	}
}
