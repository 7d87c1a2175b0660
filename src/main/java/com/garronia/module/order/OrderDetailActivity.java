/*
 * Shows one order fetched from the server as an expandable list of sections (status, actions,
 * items, item totals, shipping, grand total) and runs the actions the order's state allows:
 * confirming a transfer payment in another screen, paying with PayPal, cancelling the order, or
 * cancelling a payment under review. Every successful server reply goes through the same refresh:
 * copy the order, items and shipping into fields, recompute the totals, reassign the section
 * indexes, then attach a new adapter that reads those fields. A PayPal confirmation is saved
 * locally through PaymentPaypalOfflineDA before it is sent to the server, and removed once the
 * server accepts it, so an unsent confirmation can be resent from the sync button. The PayPal
 * service is started in onCreate and stopped in onDestroy, each only when the shop has PayPal
 * enabled.
 */
package com.garronia.module.order;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Order;
import com.garronia.model.OrderItem;
import com.garronia.model.PaymentPaypalOffline;
import com.garronia.model.ServerResponse;
import com.garronia.model.ShippingMethod;
import com.garronia.model.da.PaymentPaypalOfflineDA;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.SplashActivity;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Relies on inherited members such as myApplication, forceStartSplashscreen, simpleAlert,
 * errorShopClose and errorRetry; none of them is declared here.
 */
public class OrderDetailActivity extends AbstractActivity {
	/**
	 * The two request codes let onActivityResult tell the transfer-payment screen's result from
	 * the PayPal screen's result.
	 */
	private static final int REQUEST_ORDER_PAYMENT = 2039;
	private static final int REQUEST_ORDER_PAYMENT_VIA_PAYPAL = 3000;
	private ExpandableListView mListView;
	private OrderDetailAdapter mAdapter;
	private Order mOrder;
	private ShippingMethod mShipping;
	/**
	 * Each SECTOR_ field holds the group position of one section, or -1 when that section is
	 * absent. A group position is never negative, so the adapter's if-chains skip absent sections.
	 * All of them are reassigned after every successful server reply.
	 */
	private int SECTOR_ORDER_STATUS = -1;
	private int SECTOR_ORDER_ACTION = -1;
	private int SECTOR_ORDER_ITEM = -1;
	private int SECTOR_ITEM_SUMMARY = -1;
	private int SECTOR_SHIPPING = -1;
	private int SECTOR_ORDER_SUMMARY = -1;
	/**
	 * Number of groups the adapter reports. It stays 0 until the first reply arrives, so the list
	 * starts out empty.
	 */
	private int totalGroup = 0;
	/**
	 * Starts as an empty list so the size check in makePaymentWithPaypal and the adapter can run
	 * before the first reply.
	 */
	private List<OrderItem> mItems = new ArrayList<OrderItem>();
	/**
	 * Both totals are rebuilt from mItems on each refresh. Each price is parsed from the product's
	 * price string.
	 */
	private int totalQuantity = 0;
	private double totalPrice = 0d;
	/**
	 * True while a locally stored PayPal confirmation exists for this order. When it is true, the
	 * status cell shows the waiting-for-sync state and the action row shows only the sync button.
	 */
	private boolean isUnsyncPaymentInfo = false;
	/**
	 * Built in onCreate from the shop's client id and passed again to PaymentActivity in
	 * makePaymentWithPaypal.
	 */
	private static PayPalConfiguration config;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// All setup is skipped when forceStartSplashscreen is set. In that case mOrder stays null
		// and getOrderDetail, if called later, does nothing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		if(!forceStartSplashscreen) {
			// getExtras() is used directly, so this screen must be started with an intent that
			// carries an "order" parcelable.
			mOrder = getIntent().getExtras().getParcelable("order");
			// Must run before getOrderDetail, because the reply callback sets an adapter on
			// mListView.
			_outletObject();
			setTitleApplication("Order Detail");
			getOrderDetail();
			if(myApplication.shop.paypal_enable ==1) {
				// Uses the "live" environment with the client id from the shop settings.
				config = new PayPalConfiguration().environment("live").
						clientId(myApplication.shop.paypal_client_id);
				Intent intent = new Intent(this, PayPalService.class);
				intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
				startService(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Checks the same shop flag as onCreate, so the service is stopped only if it was started.
		if(myApplication.shop.paypal_enable ==1) {
			stopService(new Intent(this, PayPalService.class));
		}
		super.onDestroy();
	}

	@Override
	public void refresh(View v) {
		// Re-fetches the order, and the reply rebuilds every section.
		getOrderDetail();
	}
	@Override
	public void onBackPressed() {
		// Back navigation goes through the same logic as the close button.
		closeAction(null);
	}
	/**
	 * Reads the first running task (at most 10 are requested). If this activity is the only one in
	 * that task, finishing would leave the app, so SplashActivity is launched in a cleared task
	 * instead. Otherwise the activity just finishes.
	 */
	public void closeAction(View v) {
		ActivityManager mngr = (ActivityManager) OrderDetailActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);

		if (taskList.get(0).numActivities == 1) {
			Intent mainIntent = new Intent(OrderDetailActivity.this, SplashActivity.class);
			// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, so older releases get only
			// CLEAR_TOP and NEW_TASK.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(mainIntent);
		} else {
			finish();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		sendPageImpressionWithScreenName("Order Detail");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful transfer payment marks this screen's result as RESULT_OK for its caller,
		// then reloads the order to show its new status.
		if(requestCode == REQUEST_ORDER_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK);
				getOrderDetail();
			}
		} else if (requestCode==REQUEST_ORDER_PAYMENT_VIA_PAYPAL) {
			if (resultCode == Activity.RESULT_OK) {
				// Only RESULT_OK carries a confirmation. A null confirmation is ignored without a
				// message.
				PaymentConfirmation confirm =
						data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						// toString(4) logs the confirmation JSON indented by four spaces.
						Log.i("paymentExample", confirm.toJSONObject().toString(4));
						String responseString = confirm.toJSONObject().toString();
						// Same fee formula as sendServicePaypalPaymentInfo. Example: total_price
						// 100, shipping_cost 20, rate 3.4 and constant 0.3 give 120 × 0.034 + 0.3
						// = 4.38.
						double feeAmount = (mOrder.total_price + mOrder.shipping_cost)*
								(myApplication.shop.paypal_fee_rate/100.0)+ myApplication.shop.paypal_fee_constant;
						// The confirmation is stored before it is sent. If sending fails, the
						// record stays and the next refresh sets isUnsyncPaymentInfo, which offers
						// the sync button.
						PaymentPaypalOfflineDA.insert(this,
								mOrder.uuid,
								responseString,
								mOrder.total_price+mOrder.shipping_cost,
								feeAmount);
						sendServicePaypalPaymentInfo(responseString);
					} catch (JSONException e) {
						Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
						simpleAlert("Payment Failed", "an extremely unlikely failure occured: "+e.toString());
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i("paymentExample", "The user canceled.");

			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
		}
		// Reached for every request code, including ones this activity does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Sends the PayPal confirmation string to the server through Order.payWithPaypal. The amount
	 * includes the fee: with the 100 + 20 example it is 120 + 4.38 = 124.38. The reply replaces
	 * the order data like every other refresh.
	 */
	private void sendServicePaypalPaymentInfo(final String paypalToken) {
		double feeAmount = (mOrder.total_price + mOrder.shipping_cost)*
				(myApplication.shop.paypal_fee_rate/100.0)+ myApplication.shop.paypal_fee_constant;
		Order.payWithPaypal(this,
				mOrder.uuid,
				mOrder.total_price+mOrder.shipping_cost+feeAmount,
				0d,
				paypalToken,
				new Order.OnOrderDetailResponseListener() {
					@Override
					public void onEventListener(Order order, List<OrderItem> items, ShippingMethod shipping, ServerResponse serverResponse) {
						// A null serverResponse means success. The local record is removed first,
						// so the isExistsOrderUUID check further down normally yields false and
						// the sync button disappears.
						if(serverResponse == null) {
							PaymentPaypalOfflineDA.remove(OrderDetailActivity.this, mOrder.uuid);
							mOrder = order;
							mItems = items;
							mShipping = shipping;
							totalQuantity =0;
							totalPrice =0;
							for(int i=0, max=mItems.size(); i<max;i++) {
								OrderItem item = mItems.get(i);
								totalQuantity+=item.quantity;
								totalPrice += item.quantity*Double.parseDouble(item.product.price);
							}
							totalGroup = 0;
							SECTOR_ORDER_STATUS = -1;
							SECTOR_ORDER_ACTION = -1;
							SECTOR_ORDER_ITEM = -1;
							SECTOR_ITEM_SUMMARY = -1;
							SECTOR_SHIPPING = -1;
							SECTOR_ORDER_SUMMARY = -1;
							// Sections are numbered in display order, and only the action and
							// shipping sections are optional. See getOrderDetail for a worked
							// layout.
							SECTOR_ORDER_STATUS = totalGroup++;
							if(mOrder.status == 1
									|| mOrder.status == 2
									|| mOrder.status == 3
									|| mOrder.status ==0) {
								SECTOR_ORDER_ACTION = totalGroup++;
							}
							SECTOR_ORDER_ITEM = totalGroup++;
							SECTOR_ITEM_SUMMARY = totalGroup++;
							if(mShipping != null) {
								SECTOR_SHIPPING = totalGroup++;
							}
							SECTOR_ORDER_SUMMARY = totalGroup++;
							isUnsyncPaymentInfo = PaymentPaypalOfflineDA.isExistsOrderUUID(OrderDetailActivity.this, mOrder.uuid);
							// Tells the caller the order changed, so it can refresh its own view
							// when this screen closes.
							setResult(RESULT_OK);
							mAdapter = new OrderDetailAdapter(OrderDetailActivity.this);
							mListView.setAdapter(mAdapter);
						} else {
							// On a shop-closed code or a payment-not-found code, only a message is
							// shown. The local record is kept in both cases.
							if(serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)) {
								errorShopClose(serverResponse.detail);
							} else if(serverResponse.code.equals(myApplication.PAYPAL_PAYMENT_NOTFOUND_CODE)) {
								simpleAlert(getString(R.string.error), serverResponse.detail);
							} else {
								// Any other error offers a retry, which calls this method again
								// with the same token, or a cancel, which re-reads the local
								// record and rebuilds the adapter so the status and sync button
								// reflect the unsent payment.
								new AlertDialog.Builder(OrderDetailActivity.this)
										.setTitle(R.string.error_while_verifing_payment_info)
										.setMessage(String.format(getString(R.string.message_with_retry_ask), serverResponse.detail))
										.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												sendServicePaypalPaymentInfo(paypalToken);
											}
										})
										.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												isUnsyncPaymentInfo = PaymentPaypalOfflineDA.isExistsOrderUUID(OrderDetailActivity.this, mOrder.uuid);
												mAdapter = new OrderDetailAdapter(OrderDetailActivity.this);
												mListView.setAdapter(mAdapter);
											}
										})
										.show();
							}

						}
					}
				});
	}


	/**
	 * Entry point of the PayPal button. When a percentage fee or a fixed fee is configured, the
	 * fee is shown in a dialog first and payment starts only on OK. Example: rate 3.4 and constant
	 * 0.3 give "Additional fee 3.40% + 0.30 " followed by the shop's currency. With no fee,
	 * payment starts at once.
	 */
	public void payWithPaypal( ) {
		if(myApplication.shop.paypal_fee_rate > 0.0 || myApplication.shop.paypal_fee_constant>0.0) {
			String message = "";

			if (myApplication.shop.paypal_fee_rate > 0.0 && myApplication.shop.paypal_fee_constant > 0.0) {
				message = String.format("Additional fee %.2f%% + %.2f %s",
						myApplication.shop.paypal_fee_rate,
						myApplication.shop.paypal_fee_constant,
						myApplication.shop.currency);
			} else if (myApplication.shop.paypal_fee_rate > 0.0) {
				message = String.format("Additional fee %.2f%%",myApplication.shop.paypal_fee_rate);
			} else if (myApplication.shop.paypal_fee_constant > 0.0) {
				message = String.format("Additional fee %.2f %s",
						myApplication.shop.paypal_fee_constant,
						myApplication.shop.currency);
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.paypal_fee_warning)
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							makePaymentWithPaypal();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		} else {
			makePaymentWithPaypal();
		}
	}
	/**
	 * Builds a PayPalPayment from the current items and opens the PayPal payment screen. Nothing
	 * happens when the order has no items. The subtotal is summed from quantity × price of each
	 * item, not read from mOrder.total_price.
	 */
	public void makePaymentWithPaypal() {
		if(mItems.size() >0) {
			// One PayPalItem per order item, with the product code as the item's SKU argument.
			PayPalItem[] items = new PayPalItem[mItems.size()];
			double amount = 0d;
			for(int i=0; i< mItems.size();i++) {
				OrderItem orderItem = mItems.get(i);
				PayPalItem item = new PayPalItem(orderItem.product.name,
						orderItem.quantity,
						new BigDecimal(orderItem.product.price),
						myApplication.shop.currency_code,
						orderItem.product.code);
				items[i] = item;
				amount += orderItem.quantity * Double.parseDouble(orderItem.product.price);
			}
			// The fee is charged on items plus shipping. Example: items 100, shipping 20, rate 3.4
			// and constant 0.3 give 4.38.
			double feeAmount = (mOrder.shipping_cost+amount)*
					(myApplication.shop.paypal_fee_rate/100.0)+ myApplication.shop.paypal_fee_constant;
			String title;
			if(myApplication.shop.paypal_fee_rate > 0.0 || myApplication.shop.paypal_fee_constant>0.0) {
				String feeAdditional = "";
				if (myApplication.shop.paypal_fee_rate > 0.0 && myApplication.shop.paypal_fee_constant > 0.0) {
					feeAdditional = String.format("(%.2f%% + %s%.2f Fee)",
							myApplication.shop.paypal_fee_rate,
							myApplication.shop.currency,
							myApplication.shop.paypal_fee_constant);
				} else if (myApplication.shop.paypal_fee_rate > 0.0) {
					feeAdditional = String.format("(%.2f%% Fee)",myApplication.shop.paypal_fee_rate);
				} else if (myApplication.shop.paypal_fee_constant > 0.0) {
					feeAdditional = String.format("(%s%.2f Fee)",
							myApplication.shop.currency,
							myApplication.shop.paypal_fee_constant);
				}
				// The order number is zero-padded to six digits. For order 42 with only a 3.4%
				// rate configured, the title is "OID: #000042 (3.40% Fee)".
				title = String.format("OID: #%06d %s", mOrder.orderNumber, feeAdditional);
			} else {
				// Without fees the title is "Order Number: #000042" for order 42.
				title = String.format("Order Number: #%06d",mOrder.orderNumber);
			}
			// The total is shipping + item sum + fee, each in whole cents, the same three values
			// passed as the payment details below.
			BigDecimal subtotal = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
			// BigDecimal.valueOf uses the double's decimal string, so a fee of 4.375 rounds
			// HALF_UP to 4.38.
			BigDecimal fee = BigDecimal.valueOf(feeAmount).setScale(2, RoundingMode.HALF_UP);
			PayPalPayment payment = new PayPalPayment(
					subtotal.add(new BigDecimal(mOrder.shipping_cost)).add(fee),
					myApplication.shop.currency_code,
					title,
					PayPalPayment.PAYMENT_INTENT_SALE);
			// The invoice number joins the uuid and the padded order number with "::", and the
			// custom field carries "#000042" for order 42.
			payment.invoiceNumber(String.format("%s::%06d", mOrder.uuid, mOrder.orderNumber));
			payment.custom(String.format("#%06d", mOrder.orderNumber));
			// The fee fills the third amount argument, next to shipping and subtotal, so the
			// details add up to the payment total built above.
			PayPalPaymentDetails detail = new PayPalPaymentDetails(new BigDecimal(mOrder.shipping_cost), subtotal, fee);
			payment.paymentDetails(detail);
			payment.items(items);
			Intent intent = new Intent(OrderDetailActivity.this, PaymentActivity.class);
			// The same configuration passed to the service in onCreate is sent to the payment
			// screen.
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
			startActivityForResult(intent, REQUEST_ORDER_PAYMENT_VIA_PAYPAL);
		}
	}
	/**
	 * Opens the transfer-payment screen with the current order. Its result comes back under
	 * REQUEST_ORDER_PAYMENT.
	 */
	public void paymentOrder() {
		Intent i = new Intent(OrderDetailActivity.this, OrderPaymentActivity.class);
		i.putExtra("order", mOrder);
		startActivityForResult(i, REQUEST_ORDER_PAYMENT);
	}
	/**
	 * Resends the PayPal confirmation stored for this order. It does nothing unless the last
	 * refresh found a stored record; the record is then looked up again by the order uuid.
	 */
	public void forceSyncPaymentInfo() {
		if(isUnsyncPaymentInfo) {
			PaymentPaypalOffline paymentPaypalOffline = PaymentPaypalOfflineDA.getByOrderUUID(this, mOrder.uuid);
			sendServicePaypalPaymentInfo(paymentPaypalOffline.getPaypal_token());
		}
	}
	/**
	 * Asks for confirmation, then asks the server to cancel the payment under review. A success
	 * refreshes the sections like getOrderDetail does, but it neither touches the local PayPal
	 * record nor re-reads isUnsyncPaymentInfo.
	 */
	public void cancelOrderPayment() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.order_payment_current_cancel)
				.setMessage(getString(R.string.order_payment_current_cancel_ask))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String uuid = mOrder.uuid;
						// Shops below VERSION_4 identify orders by the numeric orderID as a string
						// instead of the uuid. The same choice is made in getOrderDetail and
						// cancelOrder.
						if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
							uuid = String.valueOf(mOrder.orderID);
						}

						Order.cancelPayment(OrderDetailActivity.this, uuid, new Order.OnOrderDetailResponseListener() {
							@Override
							public void onEventListener(Order order, List<OrderItem> items, ShippingMethod shipping, ServerResponse serverResponse) {
								if(serverResponse == null) {
									mOrder = order;
									mItems = items;
									mShipping = shipping;
									totalQuantity =0;
									totalPrice =0;
									for(int i=0, max=mItems.size(); i<max;i++) {
										OrderItem item = mItems.get(i);
										totalQuantity+=item.quantity;
										totalPrice += item.quantity*Double.parseDouble(item.product.price);
									}
									totalGroup = 0;
									SECTOR_ORDER_STATUS = -1;
									SECTOR_ORDER_ACTION = -1;
									SECTOR_ORDER_ITEM = -1;
									SECTOR_ITEM_SUMMARY = -1;
									SECTOR_SHIPPING = -1;
									SECTOR_ORDER_SUMMARY = -1;
									SECTOR_ORDER_STATUS = totalGroup++;
									if(mOrder.status == 1
											|| mOrder.status == 2
											|| mOrder.status == 3
											|| mOrder.status == 0) {
										SECTOR_ORDER_ACTION = totalGroup++;
									}
									SECTOR_ORDER_ITEM = totalGroup++;
									SECTOR_ITEM_SUMMARY = totalGroup++;
									if(mShipping != null) {
										SECTOR_SHIPPING = totalGroup++;
									}
									SECTOR_ORDER_SUMMARY = totalGroup++;
									setResult(RESULT_OK);
									mAdapter = new OrderDetailAdapter(OrderDetailActivity.this);
									mListView.setAdapter(mAdapter);
								} else {
									if(serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)) {
										errorShopClose(serverResponse.detail);
									} else {
										// Errors other than shop-closed only show an alert, and
										// the current sections stay as they are.
										simpleAlert(getString(R.string.order_payment_current_cancel_failed), serverResponse.detail);
									}
								}
							}
						});
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}
	/**
	 * Asks for confirmation, then cancels the whole order through Order.cancel. The reply handling
	 * is the same as in cancelOrderPayment, apart from the failure title.
	 */
	public void cancelOrder() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.order_cancel)
				.setMessage(getString(R.string.order_cancel_ask))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String uuid = mOrder.uuid;
						if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
							uuid = String.valueOf(mOrder.orderID);
						}

						Order.cancel(OrderDetailActivity.this, uuid, new Order.OnOrderDetailResponseListener() {
							@Override
							public void onEventListener(Order order, List<OrderItem> items, ShippingMethod shipping, ServerResponse serverResponse) {
								if(serverResponse == null) {
									mOrder = order;
									mItems = items;
									mShipping = shipping;
									totalQuantity =0;
									totalPrice =0;
									for(int i=0, max=mItems.size(); i<max;i++) {
										OrderItem item = mItems.get(i);
										totalQuantity+=item.quantity;
										totalPrice += item.quantity*Double.parseDouble(item.product.price);
									}
									totalGroup = 0;
									SECTOR_ORDER_STATUS = -1;
									SECTOR_ORDER_ACTION = -1;
									SECTOR_ORDER_ITEM = -1;
									SECTOR_ITEM_SUMMARY = -1;
									SECTOR_SHIPPING = -1;
									SECTOR_ORDER_SUMMARY = -1;
									SECTOR_ORDER_STATUS = totalGroup++;
									if(mOrder.status == 1
											|| mOrder.status == 2
											|| mOrder.status == 3
											|| mOrder.status == 0) {
										SECTOR_ORDER_ACTION = totalGroup++;
									}
									SECTOR_ORDER_ITEM = totalGroup++;
									SECTOR_ITEM_SUMMARY = totalGroup++;
									if(mShipping != null) {
										SECTOR_SHIPPING = totalGroup++;
									}
									SECTOR_ORDER_SUMMARY = totalGroup++;
									setResult(RESULT_OK);
									mAdapter = new OrderDetailAdapter(OrderDetailActivity.this);
									mListView.setAdapter(mAdapter);
								} else {
									if(serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)) {
										errorShopClose(serverResponse.detail);
									} else {
										simpleAlert(getString(R.string.order_cancel_failed), serverResponse.detail);
									}
								}
							}
						});
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}
	/**
	 * Fetches the order with its items and shipping method, then rebuilds every section. Does
	 * nothing while mOrder is null.
	 */
	private void getOrderDetail() {
		if(mOrder != null) {

			String uuid = mOrder.uuid;
			if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
				uuid = String.valueOf(mOrder.orderID);
			}
			Order.getDetail(this, uuid, new Order.OnOrderDetailResponseListener() {
				@Override
				public void onEventListener(Order order, List<OrderItem> items, ShippingMethod shipping, ServerResponse serverResponse) {

					if(serverResponse == null) {
						mOrder = order;
						mItems = items;
						mShipping = shipping;
						totalQuantity =0;
						totalPrice =0;
						for(int i=0, max=mItems.size(); i<max;i++) {
							OrderItem item = mItems.get(i);
							totalQuantity+=item.quantity;
							totalPrice += item.quantity*Double.parseDouble(item.product.price);
						}
						totalGroup = 0;
						SECTOR_ORDER_STATUS = -1;
						SECTOR_ORDER_ACTION = -1;
						SECTOR_ORDER_ITEM = -1;
						SECTOR_ITEM_SUMMARY = -1;
						SECTOR_SHIPPING = -1;
						SECTOR_ORDER_SUMMARY = -1;
						// Example: status 1 with a shipping method gives STATUS 0, ACTION 1, ITEM
						// 2, ITEM_SUMMARY 3, SHIPPING 4, ORDER_SUMMARY 5 and totalGroup 6. Status
						// 5 with no shipping gives STATUS 0, ITEM 1, ITEM_SUMMARY 2, ORDER_SUMMARY
						// 3 and totalGroup 4.
						SECTOR_ORDER_STATUS = totalGroup++;
						// Only statuses 0 to 3 get an action row. The adapter decides which
						// buttons in it are visible.
						if(mOrder.status == 1
								|| mOrder.status == 2
								|| mOrder.status == 3
								|| mOrder.status ==0) {
							SECTOR_ORDER_ACTION = totalGroup++;
						}
						SECTOR_ORDER_ITEM = totalGroup++;
						SECTOR_ITEM_SUMMARY = totalGroup++;
						if(mShipping != null) {
							SECTOR_SHIPPING = totalGroup++;
						}
						SECTOR_ORDER_SUMMARY = totalGroup++;
						// offline PayPal data is only kept while the order still awaits payment
						if(mOrder.status != 2 && mOrder.status != 1) {
							PaymentPaypalOfflineDA.remove(OrderDetailActivity.this, mOrder.uuid);
						}
						// Read after the removal above, so an order that has left statuses 1 and 2
						// never shows the sync state.
						isUnsyncPaymentInfo = PaymentPaypalOfflineDA.isExistsOrderUUID(OrderDetailActivity.this, mOrder.uuid);

						mAdapter = new OrderDetailAdapter(OrderDetailActivity.this);
						mListView.setAdapter(mAdapter);
					} else {
						if(serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)) {
							errorShopClose(serverResponse.detail);
						} else {
							// Other errors go to errorRetry, and the previous sections stay on
							// screen.
							errorRetry(getString(R.string.error), serverResponse.detail);
						}

					}
				}
			});
		}
	}
	@Override
	protected void _outletObject() {
		super._outletObject();

		// The first adapter is built while totalGroup is still 0, so the list stays empty until
		// getOrderDetail's reply replaces it.
		mListView = (ExpandableListView) findViewById(R.id.listView);
		mAdapter = new OrderDetailAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes every group click, so a section cannot be collapsed by
				// tapping its header.
				return true;
			}
		});
	}
	/**
	 * Reads the activity's fields directly on every call instead of holding its own copies. Each
	 * refresh creates a new adapter after those fields are set, and each construction loads both
	 * typefaces from the assets again.
	 */
	private class OrderDetailAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private DecimalFormat formatter;
		private Typeface tfNormal, tfBold;
		private ImageLoader mImageLoader;
		public OrderDetailAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = MyApplication.getInstance().getImageLoader();
			tfBold = Typeface.createFromAsset(OrderDetailActivity.this.getAssets(), "NotoSansThai-Bold.ttf");
			tfNormal = Typeface.createFromAsset(OrderDetailActivity.this.getAssets(), "NotoSansThai-Regular.ttf");
			// Formats amounts with thousands separators and no decimal places, so 12345.6 shows as
			// "12,346".
			formatter = new DecimalFormat("#,###,###");
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null;
			if(groupPosition == SECTOR_ORDER_STATUS) {
				view = mInflater.inflate(R.layout.cell_order_item, parent, false);
				ImageView imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
				TextView lblPrice = (TextView) view.findViewById(R.id.lblPrice);
				TextView lblOrderNumber = (TextView) view.findViewById(R.id.lblOrderNumber);
				TextView lblStatus = (TextView) view.findViewById(R.id.lblOrderStatus);
				lblPrice.setVisibility(View.INVISIBLE);
				lblOrderNumber.setTypeface(tfBold);
				lblStatus.setTypeface(tfNormal);
				lblOrderNumber.setText(String.format("%s: %06d",
						getString(R.string.order_number_abbr),
						mOrder.orderNumber));
				// The unsynced-payment state takes precedence over the order's own status.
				if(isUnsyncPaymentInfo) {
					lblStatus.setText(String.format("%s", getString(R.string.status_wait_for_sync_paymentinfo)));
					// ContextCompat.getColor is used from API 23 on, and the older
					// Resources.getColor below that. The same pattern repeats for each status.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_cancelled));
					} else {
						//noinspection deprecation
						lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_cancelled));
					}
					imgStatus.setImageResource(R.drawable.order_status_unsync_payment_info);
				} else {
					// Each known status sets its own text, colour and icon. Status 8 uses plain
					// black text, and any status not listed keeps the layout's defaults.
					if (mOrder.status == 0) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_waited_for_check_stock)));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_orange));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_orange));
						}
						imgStatus.setImageResource(R.drawable.icon_status_waited_for_check_stock);
					} else if (mOrder.status == 1) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_unpaid)));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_orange));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_orange));
						}
						imgStatus.setImageResource(R.drawable.icon_status_unpaid);
					} else if (mOrder.status == 3) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_payment_reviewing)));
						imgStatus.setImageResource(R.drawable.icon_status_review_payment);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_orange));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_orange));
						}
					} else if (mOrder.status == 7) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_deleted)));
						imgStatus.setImageResource(R.drawable.icon_status_deleted);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_cancelled));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_cancelled));
						}
					} else if (mOrder.status == 8) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_expired)));
						imgStatus.setImageResource(R.drawable.icon_status_expired);
						lblStatus.setTextColor(Color.BLACK);

					} else if (mOrder.status == 6) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_cancelled)));
						imgStatus.setImageResource(R.drawable.icon_status_cancelled);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_cancelled));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_cancelled));
						}

					} else if (mOrder.status == 4) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_prepare_shipping)));
						imgStatus.setImageResource(R.drawable.icon_status_prepare_shipping);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_prepare_shipping));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_prepare_shipping));
						}

					} else if (mOrder.status == 2) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_payment_rejected)));
						imgStatus.setImageResource(R.drawable.icon_status_payment_reject);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_cancelled));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_cancelled));
						}

					} else if (mOrder.status == 5) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_shipped)));
						imgStatus.setImageResource(R.drawable.icon_status_shipped);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_shipped));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_shipped));
						}

					} else if (mOrder.status == 99) {
						lblStatus.setText(String.format("%s: %s", getString(R.string.status), getString(R.string.status_ordered)));
						imgStatus.setImageResource(R.drawable.icon_status_ordered);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							lblStatus.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.order_status_ordered));
						} else {
							//noinspection deprecation
							lblStatus.setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.order_status_ordered));
						}

					}
				}
			} else if(groupPosition == SECTOR_ITEM_SUMMARY) {
				CartItemSummaryViewHolder holder;
				if (convertView == null || !(convertView.getTag() instanceof CartItemSummaryViewHolder)) {
					view = mInflater.inflate(R.layout.cell_cart_product_summary, parent, false);
					holder = new CartItemSummaryViewHolder();
					holder.lblTotalQuantity = (TextView) view.findViewById(R.id.lblTotalQuantity);
					holder.lblTotalItemPrice = (TextView) view.findViewById(R.id.lblTotalItemPrice);
					holder.lblLabelTotalQuantity = (TextView) view.findViewById(R.id.lblLabelTotalQuantity);
					holder.lblLabelTotalItemPrice = (TextView) view.findViewById(R.id.lblLabelTotalItemPrice);

					holder.lblTotalQuantity.setTypeface(tfNormal);
					holder.lblTotalItemPrice.setTypeface(tfNormal);
					holder.lblLabelTotalQuantity.setTypeface(tfBold);
					holder.lblLabelTotalItemPrice.setTypeface(tfBold);

				} else {
					view = convertView;
					holder = (CartItemSummaryViewHolder) convertView.getTag();
				}
				view.setTag(holder);

				holder.lblTotalQuantity.setText(String.valueOf(totalQuantity));
				// Item total without shipping, using the grouping formatter, so a total of 1234.0
				// shows as the currency followed by "1,234".
				holder.lblTotalItemPrice.setText(String.format("%s%s", myApplication.shop.currency, formatter.format(totalPrice)));
			} else if(groupPosition == SECTOR_ORDER_SUMMARY) {
				CartSummaryViewHolder holder;
				if (convertView == null || !(convertView.getTag() instanceof CartSummaryViewHolder)) {
					view = mInflater.inflate(R.layout.cell_cart_summary, parent, false);
					holder = new CartSummaryViewHolder();
					holder.lblTotalPrice = (TextView) view.findViewById(R.id.lblTotalPrice);
					holder.lblLabelTotalPrice = (TextView) view.findViewById(R.id.lblLabelTotalPrice);
					holder.lblTotalPrice.setTypeface(tfNormal);
					holder.lblLabelTotalPrice.setTypeface(tfNormal);
				} else {
					view = convertView;
					holder = (CartSummaryViewHolder) convertView.getTag();
				}
				view.setTag(holder);
				// Grand total is the item total plus shipping: 100 plus 20 shows as the currency
				// followed by "120".
				holder.lblTotalPrice.setText(String.format("%s%s",
						myApplication.shop.currency,
						formatter.format(totalPrice + mOrder.shipping_cost)));
			} else if(groupPosition == SECTOR_ORDER_ITEM) {
				CartItemViewHolder holder;
				if (convertView == null || !(convertView.getTag() instanceof CartItemViewHolder)) {
					view = mInflater.inflate(R.layout.cell_list_orderitem, parent, false);
					holder = new CartItemViewHolder();
					holder.imgItem = (NetworkImageView) view.findViewById(R.id.imgItem);
					holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
					holder.lblName = (TextView) view.findViewById(R.id.lblName);
					holder.lblQuantity = (TextView) view.findViewById(R.id.lblQuantity);
					holder.lblTotal = (TextView) view.findViewById(R.id.lblTotal);
					holder.lblItemPrice = (TextView) view.findViewById(R.id.lblItemPrice);
					holder.progressBar.setVisibility(View.GONE);

					holder.lblItemPrice.setTypeface(tfBold);
					holder.lblName.setTypeface(tfNormal);
					holder.lblQuantity.setTypeface(tfBold);
					holder.lblTotal.setTypeface(tfBold);
				} else {
					view = convertView;
					holder = (CartItemViewHolder) view.getTag();
				}
				view.setTag(holder);

				// childPosition indexes mItems directly. getChildrenCount reports mItems.size()
				// for this section, so the index stays in range.
				OrderItem item = mItems.get(childPosition);
				holder.lblName.setText(item.product.name);
				// fit_image 1 shows the whole image; any other value crops it to fill the view.
				if(item.product.fit_image == 1) {
					holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				holder.lblItemPrice.setText(String.format("%s%s",
						myApplication.shop.currency,
						formatter.format(Double.parseDouble(item.product.price))));
				holder.lblQuantity.setText(String.valueOf(item.quantity));
				holder.lblTotal.setText(String.format("%s: %s%s",
						getString(R.string.total),
						myApplication.shop.currency,
						formatter.format(item.quantity*Double.parseDouble(item.product.price))));

				// When there is no image, the URL is set to null before the placeholder is set, so
				// a URL left on a recycled row does not stay set.
				if (item.product.image != null) {
					holder.imgItem.setImageUrl(item.product.image.hdURL, mImageLoader);
				} else {
					holder.imgItem.setImageUrl(null, mImageLoader);
					holder.imgItem.setImageResource(R.drawable.noimage_3column);
				}
			} else if(groupPosition == SECTOR_SHIPPING) {
				ShippingViewHolder holder;
				if (convertView == null || !(convertView.getTag() instanceof ShippingViewHolder)) {
					view = mInflater.inflate(R.layout.cell_shipping_choice, parent, false);
					holder = new ShippingViewHolder();
					holder.lblName = (TextView) view.findViewById(R.id.lblName);
					holder.lblDetail = (TextView) view.findViewById(R.id.lblDetail);
					holder.lblDuration = (TextView) view.findViewById(R.id.lblDuration);
					holder.lblCost = (TextView) view.findViewById(R.id.lblCost);
					holder.imgRadio = (ImageView) view.findViewById(R.id.imgRadio);
					holder.lblName.setTypeface(tfBold);
					holder.lblDetail.setTypeface(tfNormal);
					holder.lblCost.setTypeface(tfBold);
					holder.lblDuration.setTypeface(tfNormal);

				} else {
					view = convertView;
					holder = (ShippingViewHolder) convertView.getTag();
				}
				// mShipping is non-null here, because SECTOR_SHIPPING is only assigned when a
				// shipping method came back.
				holder.lblName.setText(mShipping.name);
				holder.lblDetail.setText(mShipping.detail);
				// The detail text is filled but always hidden.
				holder.lblDetail.setVisibility(View.GONE);
				if(mShipping.duration != null) {
					holder.lblDuration.setText(mShipping.duration);
					holder.lblDuration.setVisibility(View.VISIBLE);
				} else {
					holder.lblDuration.setVisibility(View.GONE);
				}
				// The shipping cost is printed with String.valueOf rather than the formatter, so
				// 20.0 shows as "20.0" after the currency.
				holder.lblCost.setText(String.format("%s%s",
						myApplication.shop.currency,
						String.valueOf(mOrder.shipping_cost)));
				holder.imgRadio.setImageResource(R.drawable.radio_selected);
				view.setTag(holder);
			} else if(groupPosition == SECTOR_ORDER_ACTION) {
				// Every button is hidden first, then shown by state. Unsynced shows only sync.
				// Status 1 or 2 shows cancel, confirm when transfers are enabled, and PayPal when
				// PayPal is enabled and total plus shipping reaches the minimum. Status 3 shows
				// cancel-payment, and status 0 shows cancel.
				view = mInflater.inflate(R.layout.cell_order_action, parent, false);
				Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
				Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
				Button btnCancelPayment = (Button) view.findViewById(R.id.btnCancelPayment);
				Button btnPaypal = (Button) view.findViewById(R.id.btnPaypal);
				Button btnSyncPaymentInfo = (Button) view.findViewById(R.id.btnSyncPaymentInfo);

				btnConfirm.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				btnCancelPayment.setVisibility(View.GONE);
				btnPaypal.setVisibility(View.GONE);
				btnSyncPaymentInfo.setVisibility(View.GONE);

				btnConfirm.setTypeface(tfBold);
				btnCancel.setTypeface(tfBold);
				btnCancelPayment.setTypeface(tfBold);
				btnPaypal.setTypeface(tfBold);
				btnSyncPaymentInfo.setTypeface(tfBold);

				if(isUnsyncPaymentInfo) {
					btnSyncPaymentInfo.setVisibility(View.VISIBLE);
				} else {
					if (mOrder.status == 1 || mOrder.status == 2) {
						if(myApplication.shop.money_transfer_enable == 1) {
							btnConfirm.setVisibility(View.VISIBLE);
						}
						btnCancel.setVisibility(View.VISIBLE);
						// Example: total 100 plus shipping 20 is 120, so with a minimum of 150 the
						// PayPal button stays hidden.
						if(myApplication.shop.paypal_enable ==1 && mOrder.total_price + mOrder.shipping_cost >= myApplication.shop.paypal_minimum_amount_accepted) {
							btnPaypal.setVisibility(View.VISIBLE);
						}
					} else if (mOrder.status == 3) {
						btnCancelPayment.setVisibility(View.VISIBLE);
					} else if (mOrder.status == 0) {
						btnCancel.setVisibility(View.VISIBLE);
					}
				}

				// Listeners are set on every button, including hidden ones; a hidden button cannot
				// be tapped.
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						paymentOrder();
					}
				});
				btnPaypal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payWithPaypal();
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrder();
					}
				});
				btnCancelPayment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrderPayment();
					}
				});
				btnSyncPaymentInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						forceSyncPaymentInfo();
					}
				});
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if(groupPosition == SECTOR_ORDER_STATUS) {
				count = 1;
			} else if(groupPosition == SECTOR_ITEM_SUMMARY) {
				count = 1;
			} else if(groupPosition == SECTOR_ORDER_ITEM) {
				count = mItems == null ? 0:mItems.size();
			} else if(groupPosition == SECTOR_SHIPPING) {
				count = 1;
			} else if(groupPosition == SECTOR_ORDER_SUMMARY) {
				count = 1;
			} else if(groupPosition == SECTOR_ORDER_ACTION) {
				count = 1;
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Set by the latest refresh, and 0 before the first reply.
			return totalGroup;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view;
			ExpandableListView expandableListView = (ExpandableListView) parent;
			expandableListView.expandGroup(groupPosition);

			if(groupPosition == SECTOR_ORDER_ITEM) {
				view = mInflater.inflate(R.layout.view_group_order_item, parent, false);
			} else {
				view = new View(mContext);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		/**
		 * Holder for the shipping row, kept in the row's tag so a recycled view can be reused.
		 */
		private class ShippingViewHolder
		{
			public TextView lblName, lblDetail, lblDuration, lblCost;
			public ImageView imgRadio;
		}
		/**
		 * Holder for an order item row. Its progress bar is hidden when the row is created.
		 */
		private class CartItemViewHolder
		{
			public NetworkImageView imgItem;
			public ProgressBar progressBar;
			public TextView lblName, lblQuantity, lblTotal, lblItemPrice;
		}

		/**
		 * Holder for the item-total row, with the quantity and price values and their labels.
		 */
		private class CartItemSummaryViewHolder {
			public TextView lblTotalQuantity, lblTotalItemPrice, lblLabelTotalQuantity, lblLabelTotalItemPrice;
		}
		/**
		 * Holder for the grand-total row.
		 */
		private class CartSummaryViewHolder {
			public TextView lblTotalPrice, lblLabelTotalPrice;
		}

	}
}
