/*
 * Builds an order summary from the cart shared in MyApplication and places the order. onCreate
 * sends the user to the cart when it has no items. Otherwise it reads the address and builds the
 * rows in _outletObject: items, their sum, the address, the cart's shipping method and the grand
 * total. confirmOrderAction sends the address identifier and the message through
 * Cart.confirmOrder. On success it clears the shared cart state and opens OrderSuccessActivity
 * with the returned order.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Cart;
import com.garronia.model.CartItem;
import com.garronia.model.Order;
import com.garronia.model.ServerResponse;
import com.garronia.model.ShippingMethod;
import com.garronia.model.UserAddress;
import com.garronia.single_theme.AbstractActivity;

import java.text.DecimalFormat;

/**
 * Last step of checkout: shows the cart, the chosen shipping address and method and the total,
 * takes an optional message for the shop and places the order. The intent must carry the address
 * under "shipping_address".
 */
public class ConfirmOrderActivity extends AbstractActivity {

    /**
     * Read from the intent in onCreate and used both by the summary and by confirmOrderAction.
     */
    private UserAddress mAddress;
    /**
     * Holds the optional note for the shop; an empty field is sent as an empty string.
     */
    private EditText mTxtMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_order);
        if (!forceStartSplashscreen) {
            // As on the address list, there is nothing to order without cart items.
            if (MyApplication.cart == null
                    || MyApplication.cartItems == null
                    || MyApplication.cartItems.size() <= 0) {
                // The cart screen replaces this one, so the summary is never built over missing
                // items.
                Intent i = new Intent(this, ProductCartActivity.class);
                startActivity(i);
                finish();
            } else {
                // Read only after the cart check passes; with an empty cart the extra is never
                // touched.
                mAddress = getIntent().getExtras().getParcelable("shipping_address");
                setTitleApplication(getString(R.string.confirm_order));
                _outletObject();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendPageImpressionWithScreenName("Confirm order");
    }

    /**
     * The address list finished when it opened this screen, so back reopens it.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, ShippingAddressListActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        LayoutInflater inflater = LayoutInflater.from(this);
        ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
        Typeface tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        // Whole units with grouping, as in the cart.
        DecimalFormat formatter = new DecimalFormat("#,###,###");

        // items, each line at its promotion price as in the cart
        LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.itemsLayout);
        // Summed here from each item's price_promotion times quantity rather than taken from the
        // cart: two items at 150 and one at 99 give 399.
        double totalPrice = 0;
        for (CartItem item : MyApplication.cartItems) {
            // parseDouble throws NumberFormatException for a price_promotion that is not a number.
            double price = Double.parseDouble(item.product.price_promotion);
            totalPrice += item.quantity * price;

            // attachToRoot is false because the row is added by hand at the end of the loop.
            View row = inflater.inflate(R.layout.cell_list_orderitem, itemsLayout, false);
            NetworkImageView imgItem = (NetworkImageView) row.findViewById(R.id.imgItem);
            TextView lblName = (TextView) row.findViewById(R.id.lblName);
            TextView lblQuantity = (TextView) row.findViewById(R.id.lblQuantity);
            TextView lblTotal = (TextView) row.findViewById(R.id.lblTotal);
            TextView lblItemPrice = (TextView) row.findViewById(R.id.lblItemPrice);
            ((ProgressBar) row.findViewById(R.id.progressBar)).setVisibility(View.GONE);

            lblItemPrice.setTypeface(tfBold);
            lblName.setTypeface(tfNormal);
            lblQuantity.setTypeface(tfBold);
            lblTotal.setTypeface(tfBold);

            lblName.setText(item.product.name);
            // DecimalFormat rounds to whole units half-even, so a price of 1234.5 shows as 1,234.
            lblItemPrice.setText(String.format("%s%s", myApplication.shop.currency, formatter.format(price)));
            lblQuantity.setText(String.valueOf(item.quantity));
            lblTotal.setText(String.format("%s: %s%s", getString(R.string.total), myApplication.shop.currency, formatter.format(item.quantity * price)));
            if (item.product.fit_image == 1) {
                imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (item.product.image != null) {
                // Rows here use the hd image URL, where the category grids use the medium one.
                imgItem.setImageUrl(item.product.image.hdURL, imageLoader);
            } else {
                imgItem.setImageResource(R.drawable.noimage_3column);
            }
            itemsLayout.addView(row);
        }

        // The quantity shown is the cart's own total_quantity, while the price beside it is the
        // sum computed above.
        View itemSummaryLayout = findViewById(R.id.itemSummaryLayout);
        ((TextView) itemSummaryLayout.findViewById(R.id.lblTotalQuantity)).setText(String.valueOf(MyApplication.cart.total_quantity));
        ((TextView) itemSummaryLayout.findViewById(R.id.lblTotalItemPrice)).setText(String.format("%s%s", myApplication.shop.currency, formatter.format(totalPrice)));

        // shipping address
        View addressLayout = findViewById(R.id.addressLayout);
        ((TextView) addressLayout.findViewById(R.id.lblName)).setText(mAddress.name);
        ((TextView) addressLayout.findViewById(R.id.lblEmail)).setText(mAddress.email);
        ((TextView) addressLayout.findViewById(R.id.lblTelephone)).setText(mAddress.telephone);
        ((TextView) addressLayout.findViewById(R.id.lblAddress)).setText(mAddress.address);
        // The address cannot be changed on this screen, so the delete icon of the address block is
        // hidden.
        addressLayout.findViewById(R.id.imgDelete).setVisibility(View.GONE);

        // shipping method: the one the cart points to, whose cost goes into the total
        View shippingLayout = findViewById(R.id.shippingLayout);
        // The last method whose id equals the cart's shipping_method wins; with no match or no
        // choices loaded, the block is hidden and shipping adds 0.
        ShippingMethod shippingMethod = null;
        if (MyApplication.shippingChoices != null) {
            for (ShippingMethod shipping : MyApplication.shippingChoices) {
                if (MyApplication.cart.shipping_method == shipping.id) {
                    shippingMethod = shipping;
                }
            }
        }
        int shippingCost = 0;
        if (shippingMethod == null) {
            shippingLayout.setVisibility(View.GONE);
        } else {
            // current_cost is an int, formatted with %d below and added to the double item total.
            shippingCost = shippingMethod.current_cost;
            ((TextView) shippingLayout.findViewById(R.id.lblName)).setText(shippingMethod.name);
            ((TextView) shippingLayout.findViewById(R.id.lblDetail)).setText(shippingMethod.detail);
            ((TextView) shippingLayout.findViewById(R.id.lblCost)).setText(String.format("%s%d", myApplication.shop.currency, shippingMethod.current_cost));
            TextView lblDuration = (TextView) shippingLayout.findViewById(R.id.lblDuration);
            // Only a null duration hides the label; an empty string leaves it visible and blank.
            if (shippingMethod.duration == null) {
                lblDuration.setVisibility(View.GONE);
            } else {
                lblDuration.setText(shippingMethod.duration);
            }
            ((ImageView) shippingLayout.findViewById(R.id.imgRadio)).setImageResource(R.drawable.radio_selected);
        }

        // Items plus shipping, so 399 in items with a shipping cost of 50 shows as 449.
        View totalLayout = findViewById(R.id.totalLayout);
        ((TextView) totalLayout.findViewById(R.id.lblTotalPrice)).setText(String.format("%s%s", myApplication.shop.currency, formatter.format(shippingCost + totalPrice)));

        mTxtMessage = (EditText) findViewById(R.id.txtMessage);
        mTxtMessage.setTypeface(tfNormal);
        ((Button) findViewById(R.id.btnConfirmOrder)).setTypeface(tfBold);
    }

    public void confirmOrderAction(View v) {
        // The address's uuid is sent unless the shop version check below switches to the numeric
        // id.
        String addressID = mAddress.uuid;
        // Shops below version 6 identify addresses by numeric id, as on the address list.
        if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
            addressID = String.valueOf(mAddress.id);
        }

        Cart.confirmOrder(this, addressID, mTxtMessage.getText().toString(), new Cart.OnConfirmOrderResponseListener() {
            @Override
            public void onEventListener(Order order, ServerResponse error) {
                if (error == null) {
                    // The server has emptied the cart with the order.
                    MyApplication.cart = null;
                    // All four shared fields are cleared together, so reopening this screen sends
                    // the user to the cart.
                    MyApplication.cartItems = null;
                    MyApplication.shippingChoices = null;
                    MyApplication.shippingCountries = null;

                    Intent i = new Intent(ConfirmOrderActivity.this, OrderSuccessActivity.class);
                    i.putExtra("order", order);
                    startActivity(i);
                    // finish takes this screen off the back stack, so back from
                    // OrderSuccessActivity does not return here.
                    finish();
                } else {
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        // On failure the shared cart is left untouched, so the order can be
                        // confirmed again.
                        simpleAlert(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }
}
