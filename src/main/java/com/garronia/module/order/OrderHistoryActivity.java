/*
 * Shows the user's orders in a list, one row per order with its total price, zero-padded order
 * number and a status label, colour and icon. Unless forceStartSplashscreen is set, onCreate wires
 * the list view and adapter, reads the map of order UUIDs that PaymentPaypalOfflineDA holds
 * locally, then requests orders through Order.get. The callback replaces mOrders and notifies the
 * adapter, which reads mOrders and unSyncPaymentInfoOrderUUIDs straight from the activity. Tapping
 * a row opens OrderDetailActivity for a result, and a RESULT_OK return reloads both the UUID map
 * and the order list.
 */
package com.garronia.module.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Order;
import com.garronia.model.ServerResponse;
import com.garronia.model.da.PaymentPaypalOfflineDA;
import com.garronia.single_theme.AbstractActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderHistoryActivity extends AbstractActivity {

    /**
     * Request code for the detail screen; onActivityResult reloads only when this code comes back
     * together with RESULT_OK.
     */
    public static final int REQUEST_ORDER_DETAIL = 20301;
    private OrderListAdapter mAdapter;
    private ListView mListView;
    /**
     * Starts as an empty list so getCount is 0 until the first response arrives. The callback
     * replaces the reference rather than filling the list, and the adapter always reads the
     * current field.
     */
    private List<Order> mOrders = new ArrayList<>();
    /**
     * Keys are order UUIDs for which payment info is stored on the device. Only containsKey is
     * used here, so the values are never read.
     */
    private Map<String, String> unSyncPaymentInfoOrderUUIDs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        // When forceStartSplashscreen is set, no views are bound and no load starts, so mListView
        // and mAdapter stay null.
        if (!forceStartSplashscreen) {
            _outletObject();
            setTitleApplication("My Order");

            // The map is read before getOrders so it is in place when the callback's
            // notifyDataSetChanged makes getView look up each order's UUID.
            unSyncPaymentInfoOrderUUIDs = PaymentPaypalOfflineDA.getListOrderUUID(this);
            getOrders();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ORDER_DETAIL && resultCode == RESULT_OK) {
            // The detail screen may have changed the stored payment info or the order itself, so
            // both sources are read again.
            unSyncPaymentInfoOrderUUIDs = PaymentPaypalOfflineDA.getListOrderUUID(this);
            getOrders();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendPageImpressionWithScreenName("Order History");
    }

    @Override
    protected void _outletObject() {
        super._outletObject();
        // findViewById searches the layout set in onCreate, so this must run after setContentView.
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new OrderListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mOrders directly. This works because the adapter has no
                // headers and maps row i to mOrders.get(i).
                Order order = mOrders.get(position);
                Intent i = new Intent(OrderHistoryActivity.this, OrderDetailActivity.class);
                // Passes the whole Order object as an extra, so Order must be a type that putExtra
                // accepts, such as Parcelable or Serializable.
                i.putExtra("order", order);
                startActivityForResult(i, REQUEST_ORDER_DETAIL);
            }
        });
    }

    @Override
    public void refresh(View v) {
        // Reloads the orders only. The map of unsynced payment UUIDs is not read again on this
        // path.
        getOrders();
    }

    private void getOrders() {
        Order.get(this, new Order.OnOrderListResponseListener() {
            @Override
            public void onEventListener(List<Order> orders, ServerResponse error) {
                // On success the new list replaces mOrders. On error, mOrders is left unchanged,
                // so the list that was already on screen stays.
                if (error == null) {
                    mOrders = orders;
                    mAdapter.notifyDataSetChanged();
                }else {
                    // A shop-closed code gets its own handler. Every other error shows the generic
                    // error title with the server's detail text and a retry option.
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE)){
                        errorShopClose(error.detail);
                    }
                    else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }

    /**
     * Adapter over the enclosing activity's mOrders. It holds no copy of the list, so a new list
     * reaches it only through the field and notifyDataSetChanged.
     */
    private class OrderListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Typeface tfBold;
        private Typeface tfNormal;
        private DecimalFormat formatter;

        public OrderListAdapter(Context context) {
            this.mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // The fonts are loaded once, when the adapter is built, rather than on every row bind.
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
            // Groups digits in thousands and shows no fraction digits; under DecimalFormat's
            // default half-even rounding, 1234567.8 formats as "1,234,568".
            formatter = new DecimalFormat("#,###,###");

        }

        @Override
        public int getCount() {
            // Guards against the callback having set mOrders to null.
            return mOrders == null ? 0 : mOrders.size();
        }

        @Override
        public Order getItem(int position) {
            return mOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row = convertView;
            // A new row is inflated only when there is no recycled view. The fonts are applied
            // here once, because a recycled row keeps the fonts it was given.
            if (row == null) {
                row = mInflater.inflate(R.layout.cell_order_item, parent, false);
                holder = new ViewHolder();
                holder.imgStatus = (ImageView) row.findViewById(R.id.imgStatus);
                holder.lblPrice = (TextView) row.findViewById(R.id.lblPrice);
                holder.lblOrderNumber = (TextView) row.findViewById(R.id.lblOrderNumber);
                holder.lblStatus = (TextView) row.findViewById(R.id.lblOrderStatus);
                holder.lblPrice.setTypeface(tfBold);
                holder.lblOrderNumber.setTypeface(tfBold);
                holder.lblStatus.setTypeface(tfNormal);
            } else {
                // The holder was attached by setTag at the end of the earlier getView call that
                // created this row.
                holder = (ViewHolder) row.getTag();
            }
            Order order = getItem(position);
            if (order != null) {
                // The price shown is total_price plus shipping_cost, with the currency directly in
                // front and no space; a total of 1200 with shipping of 50 shows the currency
                // followed by "1,250".
                holder.lblPrice.setText(String.format("%s%s", myApplication.shop.currency,
                        formatter.format(order.total_price + order.shipping_cost)));
                // %06d pads to at least six digits, so order number 42 shows as "000042". Longer
                // numbers print in full.
                holder.lblOrderNumber.setText(String.format("%s: %06d",
                        getString(R.string.order_number_abbr), order.orderNumber));
                // This check comes before the status branches so that an UNPAID or PAYMENT_REJECT
                // order with locally stored payment info shows the waiting-for-sync label. Unlike
                // the other labels, this one has no "Status:" prefix. Orders in other statuses
                // ignore the map.
                if (unSyncPaymentInfoOrderUUIDs.containsKey(order.uuid) &&
                        (order.status == Order.ORDER_STATUS_UNPAID || order.status == Order.ORDER_STATUS_PAYMENT_REJECT)) {//have paid transaction to be sync with the server
                    holder.lblStatus.setText(String.format("%s",
                            getString(R.string.status_wait_for_sync_paymentinfo)));
                    // From API M on, the colour is resolved through ContextCompat; older devices
                    // use Resources.getColor. Both read the same colour resource.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_cancelled));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_cancelled));
                    }
                    holder.imgStatus.setImageResource(R.drawable.order_status_unsync_payment_info);
                } else
                if (order.status == Order.ORDER_STATUS_WAITED_FOR_CHECK_STOCK) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_waited_for_check_stock)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_orange));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_orange));
                    }
                    holder.imgStatus.setImageResource(R.drawable.icon_status_waited_for_check_stock);
                } else if (order.status == Order.ORDER_STATUS_UNPAID) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_unpaid)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_orange));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_orange));
                    }
                    holder.imgStatus.setImageResource(R.drawable.icon_status_unpaid);
                } else if (order.status == Order.ORDER_STATUS_REVIEW_PAYMENT) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_payment_reviewing)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_orange));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_orange));
                    }
                    holder.imgStatus.setImageResource(R.drawable.icon_status_review_payment);
                } else if (order.status == Order.ORDER_STATUS_DELETED) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_deleted)));
                    holder.imgStatus.setImageResource(R.drawable.icon_status_deleted);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_cancelled));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_cancelled));
                    }
                } else if (order.status == Order.ORDER_STATUS_EXPIRED) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_expired)));
                    holder.imgStatus.setImageResource(R.drawable.icon_status_expired);
                    // Expired orders use a fixed black rather than a colour resource, so this
                    // branch has no API-level split.
                    holder.lblStatus.setTextColor(Color.BLACK);
                } else if (order.status == Order.ORDER_STATUS_CANCELLED) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_cancelled)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_cancelled));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_cancelled));
                    }
                    holder.imgStatus.setImageResource(R.drawable.icon_status_cancelled);
                } else if (order.status == Order.ORDER_STATUS_PREPARE_SHIPPING) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_prepare_shipping));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_prepare_shipping));
                    }
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_prepare_shipping)));
                    holder.imgStatus.setImageResource(R.drawable.icon_status_prepare_shipping);
                } else if (order.status == Order.ORDER_STATUS_PAYMENT_REJECT) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_payment_rejected)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_cancelled));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_cancelled));
                    }
                    holder.imgStatus.setImageResource(R.drawable.icon_status_payment_reject);
                } else if (order.status == Order.ORDER_STATUS_SHIPPED) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_shipped)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_shipped));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_shipped));
                    }
                    holder.imgStatus.setImageResource(R.drawable.icon_status_shipped);
                } else if (order.status == Order.ORDER_STATUS_ORDERED) {
                    holder.lblStatus.setText(String.format("%s: %s", getString(R.string.status),
                            getString(R.string.status_ordered)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.lblStatus.setTextColor(ContextCompat.getColor(OrderHistoryActivity.this,
                                R.color.order_status_ordered));
                    } else {
                        holder.lblStatus.setTextColor(getResources().getColor(R.color.order_status_ordered));
                    }
                    holder.imgStatus.setImageResource(R.drawable.icon_status_ordered);
                }
            }
            // The tag is set on every call, including reused rows, so a newly inflated row carries
            // its holder the next time it is recycled.
            row.setTag(holder);
            return row;
        }

        /**
         * Caches the four child views of a row so that rebinding a recycled row needs no
         * findViewById lookups.
         */
        private class ViewHolder {
            public ImageView imgStatus;
            public TextView lblPrice;
            public TextView lblOrderNumber;
            public TextView lblStatus;
        }
    }
}
