/*
 * Shows the shopping cart as an always-expanded list and drives edits to it (quantity changes,
 * shipping method, shipping country, checkout) through asynchronous Cart calls. Each call's
 * listener, on success, replaces the shared cart, cartItems, shippingChoices and shippingCountries
 * fields on myApplication, shows any returned message as a warning, and calls notifyUpdateOnCart.
 * notifyUpdateOnCart renumbers the list groups from that shared state and redraws. The inner
 * ShoppingCartAdapter reads those same shared fields on every call, so the group index fields must
 * be renumbered before the redraw. Login and country selection run as child activities whose
 * results are handled in onActivityResult.
 */
package com.garronia.module.product_feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.Cart;
import com.garronia.model.CartItem;
import com.garronia.model.Country;
import com.garronia.model.ServerResponse;
import com.garronia.model.ShippingMethod;
import com.garronia.module.member.Member01Activity;
import com.garronia.single_theme.AbstractActivity;

import java.text.DecimalFormat;
import java.util.List;

public class ProductCartActivity extends AbstractActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the login return apart from
     * the country-list return by these values.
     */
    public static int REQUEST_MEMBER_LOGIN = 3000;
    public static int REQUEST_SHIPPING_COUNTRY_LIST = 4000;

    /**
     * Group positions in the expandable list. They are reassigned by notifyUpdateOnCart, so these
     * starting values only hold until the first cart response arrives.
     */
    private int GROUP_CART_ITEM = 0;
    private int GROUP_SUMMARY_ITEM_PRICE = 1;
    private int GROUP_SHIPPING_METHOD = 2;
    private int GROUP_SUMMARY_TOTAL_PRICE = 3;
    private int GROUP_CHECKOUT_BUTTON = 4;
    /**
     * Starts at 999, so no group position matches it, unlike the other indices: the country group
     * is absent until notifyUpdateOnCart finds more than one country.
     */
    private int GROUP_SHIPPING_COUNTRY = 999;

    /**
     * Number of groups counted by the last notifyUpdateOnCart; getGroupCount returns it whenever a
     * cart is present.
     */
    private int totalGroup;
    private ExpandableListView mListView;
    private ShoppingCartAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_cart);

        // When the inherited forceStartSplashscreen flag is set, no views are bound and no cart is
        // fetched, so mListView and mAdapter stay null.
        if(!forceStartSplashscreen) {
            _outletObject();
            setTitleApplication("Shopping Cart");
            getCart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on first creation.
        sendPageImpressionWithScreenName( "Shopping Cart" );
    }

    @Override
    public void refresh(View v) {
        // Re-fetches the whole cart from the server; the list redraws only when the response comes
        // back.
        getCart();
    }

    /**
     * Sets every group index to 999, a value that never equals a real position because at most six
     * groups exist. Any group not re-added by notifyUpdateOnCart then matches no position in the
     * adapter.
     */
    private void clearGroupIndex(){
        GROUP_CART_ITEM = 999;
        GROUP_SUMMARY_ITEM_PRICE = 999;
        GROUP_SHIPPING_COUNTRY = 999;
        GROUP_SHIPPING_METHOD = 999;
        GROUP_SUMMARY_TOTAL_PRICE = 999;
        GROUP_CHECKOUT_BUTTON = 999;
    }

    /**
     * Assigns consecutive positions only to the groups that currently have content. Example: cart
     * present, 2 countries, 3 shipping choices and 2 items gives cart items 0, item summary 1,
     * country 2, shipping method 3, total 4, checkout 5, and totalGroup 6. With no countries
     * beyond one and no shipping choices, the checkout group becomes 2 and totalGroup 3.
     */
    private void notifyUpdateOnCart(){
        clearGroupIndex();
        totalGroup = 0;

        // With no cart, a single group is counted and every index stays 999. Group 0 then matches
        // no branch, and getChildView falls through to the empty-cart cell.
        if( myApplication.cart == null ){ totalGroup++; } else {
            GROUP_CART_ITEM = totalGroup++;
            GROUP_SUMMARY_ITEM_PRICE = totalGroup++;

            // A country row appears only when there is a real choice, so a single country hides
            // it.
            if( myApplication.shippingCountries != null && myApplication.shippingCountries.size() > 1) {
                GROUP_SHIPPING_COUNTRY = totalGroup++;
            }

            // The shipping method list and the grand total are added together, so the total row
            // never shows without shipping choices.
            if( myApplication.shippingChoices != null && myApplication.shippingChoices.size() > 0 ){
                GROUP_SHIPPING_METHOD = totalGroup++;
                GROUP_SUMMARY_TOTAL_PRICE = totalGroup++;
            }
            // Checkout is offered only when at least one item is in the cart.
            if( myApplication.cartItems != null && myApplication.cartItems.size() > 0 ){
                GROUP_CHECKOUT_BUTTON = totalGroup++;
            }
        }

        // mAdapter is only created in _outletObject, so this guard skips the redraw when that step
        // never ran.
        if( mAdapter != null ){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the cart and its related lists from the server and publishes them into the shared
     * myApplication fields that the adapter reads.
     */
    private void getCart(){
        Cart.get(ProductCartActivity.this, true, new Cart.OnCartResponseListener() {
            @Override
            public void onEventListener(Cart cart, List<CartItem> cartItems, List<ShippingMethod> shippingChoices,List<Country> shippingCountries,  String additionMessage, ServerResponse error) {
                // Success path: all four shared fields are replaced together so the adapter never
                // mixes old and new lists. The warning is shown before the list is renumbered.
                if( error == null ){
                    myApplication.cart = cart;
                    myApplication.cartItems = cartItems;
                    myApplication.shippingChoices = shippingChoices;
                    myApplication.shippingCountries = shippingCountries;
                    if( additionMessage != null ){
                        simpleAlert(getString(R.string.warning), additionMessage);
                    }
                    notifyUpdateOnCart();
                } else {
                    // A shop-closed error code gets its own handler; every other error is shown as
                    // a plain alert with the server's detail text.
                    if( error.code.equals(myApplication.SHOP_CLOSE_CODE) ){
                        errorShopClose(error.detail);
                    }else{
                        simpleAlert(getString(R.string.error), error.detail);
                    }
                }
            }
        } );
    }

    /**
     * Sends the chosen shipping method to the server and applies the returned cart. The adapter
     * has already marked the radio locally before this call.
     */
    public void selectShippingMethod(String shippingMethodID){
        Cart.selectShippingMethod(ProductCartActivity.this, shippingMethodID, new Cart.OnCartResponseListener() {
            @Override
            public void onEventListener(Cart cart, List<CartItem> cartItems, List<ShippingMethod> shippingChoices,List<Country> shippingCountries,  String additionMessage, ServerResponse error) {
                if( error == null ){
                    myApplication.cart = cart;
                    myApplication.cartItems = cartItems;
                    myApplication.shippingChoices = shippingChoices;
                    myApplication.shippingCountries = shippingCountries;

                    if( additionMessage != null ){
                        simpleAlert(getString(R.string.warning), additionMessage);
                    }
                    notifyUpdateOnCart();
                } else {
                    if( error.code.equals(myApplication.SHOP_CLOSE_CODE) ){
                        errorShopClose(error.detail);
                    }else{
                        simpleAlert(getString(R.string.error_cannot_select_shipping_method), error.detail);
                    }
                }
            }
        });
    }

    /**
     * Sends the item's new quantity, not a delta, through Cart.addToCart with an empty first
     * argument. The response replaces the shared cart state the same way as getCart.
     */
    public void updateCartItem(String productID, int quantity){
        Cart.addToCart( this,
                "", productID, quantity, new Cart.OnCartResponseListener() {
                    @Override
                    public void onEventListener(Cart cart, List<CartItem> cartItems, List<ShippingMethod> shippingChoices,List<Country> shippingCountries, String additionMessage, ServerResponse error) {
                        if( error == null ){
                            myApplication.cart = cart;
                            myApplication.cartItems = cartItems;
                            myApplication.shippingChoices = shippingChoices;
                            myApplication.shippingCountries = shippingCountries;

                            if( additionMessage != null ){
                                simpleAlert(getString(R.string.warning), additionMessage);
                            }

                            notifyUpdateOnCart();
                        } else {
                            if( error.code.equals(myApplication.SHOP_CLOSE_CODE) ){
                                errorShopClose(error.detail);
                            }else{
                                simpleAlert(getString(R.string.error), error.detail);
                            }
                        }
                    }
                } );
    }

    /**
     * Binds the list to a fresh adapter and installs the click handlers. onCreate calls this
     * before getCart, so the adapter exists when the first response arrives.
     */
    @Override
    protected void _outletObject() {
        super._outletObject();

        mListView = (ExpandableListView)findViewById(R.id.listView);
        mAdapter = new ShoppingCartAdapter();
        mListView.setAdapter(mAdapter);

        // groups are always expanded; swallow clicks so they cannot collapse
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });


        // Only the shipping country row reacts to a tap, by opening the country list for a result.
        // isChildSelectable allows only that group, which matches this.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if( groupPosition == GROUP_SHIPPING_COUNTRY ){
                    Intent intent = new Intent(ProductCartActivity.this, ShippingCountryListActivity.class);
                    startActivityForResult(intent, REQUEST_SHIPPING_COUNTRY_LIST);
                }
                // Returning false leaves the click unconsumed, so default list handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * Maps the shared cart state onto groups and children, using the group index fields to decide
     * what each position shows. Any group index equal to 999 is never reached.
     */
    private class ShoppingCartAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;
        private Typeface tfBold, tfNormal;
        private DecimalFormat formatter;

        public ShoppingCartAdapter() {
            mImageLoader = MyApplication.getInstance().getImageLoader();
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Fonts are loaded from assets once per adapter instance and reused for every row
            // rather than loaded per view.
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
            // Formats without decimal places and with thousands separators, for example 3750.0
            // becomes "3,750".
            formatter = new DecimalFormat("#,###,###");
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns a CartItem only for the cart-item group and an in-range position. Every
            // other group gets null, and getChildView uses this only for cart rows.
            Object res = null;

            if( groupPosition == GROUP_CART_ITEM ){
                if( myApplication.cartItems != null && myApplication.cartItems.size() > childPosition ){
                    res = myApplication.cartItems.get(childPosition);
                }
            }
            return res;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are constant and hasStableIds is false, so the list does not rely on ids to
            // track rows.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = null;

            // With no cart every child is the empty-cart message, whatever the group. It is
            // inflated fresh each time and never recycled.
            if( myApplication.cart == null ){
                view = mInflater.inflate(R.layout.cell_cart_empty, parent, false);

                TextView lblMessage = (TextView)view.findViewById(R.id.lblMessage);
                lblMessage.setTypeface(tfNormal);
            } else {
                if (groupPosition == GROUP_CART_ITEM) {
                    CartItemViewHolder holder;
                    view = convertView;

                    // Recycled views can come from any group, since only one child view type is
                    // declared. The tag type check makes sure a holder is reused only for the
                    // layout it was built for.
                    if ( view != null && view.getTag() instanceof CartItemViewHolder) {
                        holder = (CartItemViewHolder) view.getTag();
                    } else {
                        view = mInflater.inflate(R.layout.cell_list_cartitem, parent, false);

                        holder = new CartItemViewHolder();
                        holder.imgItem = (NetworkImageView) view.findViewById(R.id.imgItem);
                        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                        // The progress bar is hidden once, when the row is first built.
                        holder.progressBar.setVisibility(View.GONE);
                        holder.lblName = (TextView) view.findViewById(R.id.lblName);
                        holder.lblQuantity = (TextView) view.findViewById(R.id.lblQuantity);
                        holder.lblTotal = (TextView) view.findViewById(R.id.lblTotal);
                        holder.btnPlus = (Button) view.findViewById(R.id.btnPlus);
                        holder.btnMinus = (Button) view.findViewById(R.id.btnMinus);

                        holder.btnPlus.setTypeface(tfBold);
                        holder.btnMinus.setTypeface(tfBold);
                        holder.lblName.setTypeface(tfNormal);
                        holder.lblQuantity.setTypeface(tfBold);
                        holder.lblTotal.setTypeface(tfBold);
                    }
                    view.setTag(holder);

                    // Declared final so the plus and minus listeners below capture this row's
                    // item.
                    final CartItem item = (CartItem) getChild(groupPosition, childPosition);
                    holder.lblName.setText(item.product.name);
                    // A fit_image value of 1 shows the whole picture letterboxed; any other value
                    // fills the frame and crops.
                    if (item.product.fit_image == 1) {
                        holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    holder.lblQuantity.setText(String.valueOf(item.quantity));
                    // Line total is quantity times the promotion price parsed from its string.
                    // Example: 3 × "1250" = 3750.0, shown as "<total label>: <currency>3,750".
                    holder.lblTotal.setText(String.format("%s: %s%s", getString(R.string.total), myApplication.shop.currency, formatter.format(item.quantity * Double.parseDouble(item.product.price_promotion))));

                    // Increments the shared item's quantity in place and sends the new value; the
                    // row text changes only when the server response triggers a redraw.
                    holder.btnPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.quantity += 1;
                            String productID = item.product.uuid;
                            // Shops below VERSION_4 identify products by numeric id as a string;
                            // newer shops use the uuid.
                            if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                                productID = String.valueOf(item.product.id);
                            }
                            updateCartItem(productID, item.quantity);
                        }
                    });

                    // Decrements the quantity in place and sends the result, with the same id
                    // choice and redraw timing as the plus button.
                    holder.btnMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.quantity -= 1;
                            String productID = item.product.uuid;
                            if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                                productID = String.valueOf(item.product.id);
                            }
                            updateCartItem(productID, item.quantity);
                        }
                    });

                    // Without an image the URL is cleared first, so a load started for a recycled
                    // row does not replace the placeholder drawable.
                    if (item.product.image != null) {
                        holder.imgItem.setImageUrl(item.product.image.hdURL, mImageLoader);
                    } else {
                        holder.imgItem.setImageUrl(null, mImageLoader);
                        holder.imgItem.setImageResource(R.drawable.noimage_3column);
                    }
                } else if (groupPosition == GROUP_SUMMARY_ITEM_PRICE) {
                    CartItemSummaryViewHolder holder;
                    view = convertView;

                    if (view != null && view.getTag() instanceof CartItemSummaryViewHolder ) {
                        holder = (CartItemSummaryViewHolder) view.getTag();
                    } else {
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
                    }
                    view.setTag(holder);

                    //cart summary
                    if (myApplication.cart != null) {
                        // The quantity label uses the cart's own total_quantity, while the price
                        // below is summed locally from the items.
                        holder.lblTotalQuantity.setText(String.valueOf(myApplication.cart.total_quantity));
                    }
                    // Sums quantity × promotion price over all items. Example: 2 × "100" + 1 ×
                    // "50" = 250.0, shown as "<currency>250".
                    double totalPrice = 0;
                    if (myApplication.cartItems != null) {
                        for (int i = 0; i < myApplication.cartItems.size(); i++) {
                            CartItem item = myApplication.cartItems.get(i);
                            double total = item.quantity * Double.parseDouble(item.product.price_promotion);
                            totalPrice += total;
                        }
                    }
                    holder.lblTotalItemPrice.setText(String.format("%s%s", myApplication.shop.currency, formatter.format(totalPrice)));
                } else if (groupPosition == GROUP_SHIPPING_COUNTRY) {
                    // Inflated fresh on every call with no holder, so this row never reuses a
                    // recycled view.
                    view = mInflater.inflate(R.layout.cell_shipping_country, parent, false);

                    TextView lblCountry = (TextView) view.findViewById(R.id.lblCountry);
                    TextView lblShippingCountryLabel = (TextView) view.findViewById(R.id.lblShippingCountryLabel);

                    // The "not specified" text stays unless the cart's country code matches a
                    // listed country.
                    lblCountry.setText(R.string.shipping_country_no_specify);
                    lblCountry.setTypeface(tfBold);
                    lblShippingCountryLabel.setTypeface(tfNormal);

                    // A null code or the literal text "NULL" in any case is treated as no country.
                    // Otherwise the first country whose code equals the cart's code supplies the
                    // label.
                    if (myApplication.shippingCountries != null && myApplication.cart != null &&
                            myApplication.cart.shipping_country != null && !myApplication.cart.shipping_country.toUpperCase().equals("NULL")) {
                        for (int i = 0; i < myApplication.shippingCountries.size(); i++) {
                            Country country = myApplication.shippingCountries.get(i);
                            if (country.getCode().equals(myApplication.cart.shipping_country)) {
                                lblCountry.setText(country.getName());
                                break;
                            }
                        }
                    }
                } else if (groupPosition == GROUP_SHIPPING_METHOD) {
                    ShippingViewHolder holder;
                    view = convertView;

                    if( view != null && view.getTag() instanceof ShippingViewHolder ) {
                        holder = (ShippingViewHolder)view.getTag();
                    } else {
                        view = mInflater.inflate(R.layout.cell_shipping_choice, parent, false);

                        holder = new ShippingViewHolder();
                        holder.lblName = (TextView)view.findViewById(R.id.lblName);
                        holder.lblDetail = (TextView)view.findViewById(R.id.lblDetail);
                        holder.lblCost = (TextView)view.findViewById(R.id.lblCost);
                        holder.lblDuration = (TextView)view.findViewById(R.id.lblDuration);
                        holder.imgRadio = (ImageView)view.findViewById(R.id.imgRadio);

                        holder.lblName.setTypeface(tfBold);
                        holder.lblDetail.setTypeface(tfNormal);
                        holder.lblCost.setTypeface(tfBold);
                        holder.lblDuration.setTypeface(tfNormal);
                    }

                    // Each child of this group is one shipping choice, indexed by child position.
                    // This matches the count that getChildrenCount returns for the group.
                    final ShippingMethod shippingMethod = myApplication.shippingChoices.get(childPosition);
                    holder.lblName.setText(shippingMethod.name);
                    holder.lblDetail.setText(shippingMethod.detail);
                    // The cost is printed as a whole number with %d, not through the decimal
                    // formatter, so no thousands separators appear.
                    holder.lblCost.setText( String.format("%s%d", myApplication.shop.currency, shippingMethod.current_cost) );
                    // Visibility is set on both branches because the holder may come from a row
                    // that hid or showed the duration.
                    if( shippingMethod.duration == null ){
                        holder.lblDuration.setVisibility(View.GONE);
                    } else {
                        holder.lblDuration.setVisibility(View.VISIBLE);
                        holder.lblDuration.setText(shippingMethod.duration);
                    }

                    // The radio is compared by numeric id against the cart's shipping_method, so
                    // only the matching choice shows as selected.
                    if( myApplication.cart.shipping_method == shippingMethod.id ){
                        holder.imgRadio.setImageResource(R.drawable.radio_selected);
                    } else {
                        holder.imgRadio.setImageResource(R.drawable.radio_unselected);
                    }

                    holder.imgRadio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Marks the choice locally and redraws at once so the radio moves
                            // before the server answers. The response then replaces the whole
                            // cart.
                            myApplication.cart.shipping_method = shippingMethod.id;
                            notifyDataSetChanged();

                            String shippingMethodID = shippingMethod.uuid;
                            // Same id scheme as products: numeric id for shops below VERSION_4,
                            // uuid otherwise.
                            if( myApplication.shop.version < MyApplication.VersionCode.VERSION_4 ){
                                shippingMethodID = String.valueOf(shippingMethod.id);
                            }
                            selectShippingMethod(shippingMethodID);
                        }
                    });

                    view.setTag(holder);

                } else if (groupPosition == GROUP_SUMMARY_TOTAL_PRICE) {
                    CartSummaryViewHolder holder;
                    view = convertView;

                    if( view != null && view.getTag() instanceof CartSummaryViewHolder ) {
                        holder = (CartSummaryViewHolder)view.getTag();
                    } else {
                        view = mInflater.inflate(R.layout.cell_cart_summary, parent, false);

                        holder = new CartSummaryViewHolder();
                        holder.lblTotalPrice = (TextView) view.findViewById(R.id.lblTotalPrice);
                        holder.lblLabelTotalPrice = (TextView) view.findViewById(R.id.lblLabelTotalPrice);

                        holder.lblTotalPrice.setTypeface(tfNormal);
                        holder.lblLabelTotalPrice.setTypeface(tfNormal);
                    }
                    view.setTag(holder);

                    // Picks the cost of the choice whose id matches the cart's shipping_method. It
                    // stays 0 when none matches or there is no cart.
                    int shippingCost = 0;
                    if (myApplication.shippingChoices != null) {
                        for (int i = 0; i < myApplication.shippingChoices.size(); i++) {
                            ShippingMethod shipping = myApplication.shippingChoices.get(i);
                            if (myApplication.cart != null && myApplication.cart.shipping_method == shipping.id) {
                                shippingCost = shipping.current_cost;
                            }
                        }
                    }

                    // Recomputes the item subtotal the same way as the summary row. Example:
                    // 3750.0 items + 50 shipping = 3800.0, shown as "<currency>3,800".
                    double totalPrice = 0;
                    if (myApplication.cartItems != null) {
                        for (int i = 0; i < myApplication.cartItems.size(); i++) {
                            CartItem item = myApplication.cartItems.get(i);
                            double total = item.quantity * Double.parseDouble(item.product.price_promotion);
                            totalPrice += total;
                        }
                    }
                    holder.lblTotalPrice.setText(String.format("%s%s", myApplication.shop.currency, formatter.format(shippingCost + totalPrice)));
                } else if (groupPosition == GROUP_CHECKOUT_BUTTON) {
                    CartCheckoutViewHolder holder;
                    view = convertView;

                    if( view != null && view.getTag() instanceof CartCheckoutViewHolder ) {
                        holder = (CartCheckoutViewHolder)view.getTag();
                    } else {
                        view = mInflater.inflate(R.layout.cell_cart_checkout, parent, false);

                        holder = new CartCheckoutViewHolder();
                        holder.btnCheckout = (Button) view.findViewById(R.id.btnCheckout);

                        holder.btnCheckout.setTypeface(tfBold);
                    }
                    view.setTag(holder);

                    // Checkout goes through three gates in order: a shipping method is required
                    // when choices exist, then a logged-in user, then the server checkout call.
                    holder.btnCheckout.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checkout may proceed when there are no shipping choices, no cart, or
                            // a non-zero shipping_method. A shipping_method of 0 while choices
                            // exist falls to the "Shipping method required" alert.
                            if (myApplication.shippingChoices == null || myApplication.shippingChoices.size() <= 0 ||
                                myApplication.cart == null || myApplication.cart.shipping_method != 0) {
                                    // Without a user, the login screen opens for a result, and
                                    // onActivityResult repeats the checkout after a successful
                                    // login.
                                    if( ApplicationInstance.user == null) {
                                        Intent i = new Intent(ProductCartActivity.this, Member01Activity.class);
                                        startActivityForResult(i, REQUEST_MEMBER_LOGIN);
                                    } else {
                                        Cart.checkout(ProductCartActivity.this, new Cart.OnCartResponseListener() {
                                            @Override
                                            public void onEventListener(Cart cart, List<CartItem> cartItems, List<ShippingMethod> shippingChoices,List<Country> shippingCountries,  String additionMessage, ServerResponse error) {
                                                if (error == null) {

                                                    // If any of cart, items, choices or message comes
                                                    // back null, the user is asked to confirm. Yes opens
                                                    // the shipping address list and finishes this
                                                    // screen; No only closes the dialog.
                                                    if (cart == null || cartItems == null || shippingChoices == null || additionMessage == null) {
                                                        new AlertDialog.Builder(ProductCartActivity.this)
                                                                .setTitle("Checkout!")
                                                                .setMessage("Do you want to checkout your shopping cart?")
                                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        Intent i = new Intent(ProductCartActivity.this, ShippingAddressListActivity.class);
                                                                        startActivity(i);
                                                                        finish();
                                                                    }
                                                                })
                                                                .setNegativeButton("No", null)
                                                                .show();
                                                    } else {
                                                        // Otherwise the returned state replaces the shared
                                                        // fields and the list is renumbered before any
                                                        // warning is shown.
                                                        myApplication.cart = cart;
                                                        myApplication.cartItems = cartItems;
                                                        myApplication.shippingChoices = shippingChoices;
                                                        myApplication.shippingCountries = shippingCountries;
                                                        notifyUpdateOnCart();

                                                        if( additionMessage != null ){
                                                            simpleAlert(getString(R.string.warning), additionMessage);
                                                        }
                                                    }
                                                } else {
                                                    if( error.code.equals(myApplication.SHOP_CLOSE_CODE) ){
                                                        errorShopClose(error.detail);
                                                    }else{
                                                        simpleAlert(getString(R.string.error), error.detail);
                                                    }
                                                }
                                            }
                                        });
                                }
                            } else {
                                // Reached only when shipping choices exist, a cart is present and
                                // its shipping_method is 0.
                                simpleAlert("Shipping method required!", "Please select a shipping method before checkout!");
                            }
                        }
                    });
                }
            }
            return view;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Defaults to 1 so that, with no cart, the single group shows exactly one empty-cart
            // child.
            int res = 1;

            if( myApplication.cart != null ) {
                if (groupPosition == GROUP_CART_ITEM) {
                    // The item group has one child per cart item, and 0 children when the item
                    // list is null.
                    res = (myApplication.cartItems != null) ? myApplication.cartItems.size() : 0;
                } else if (groupPosition == GROUP_SUMMARY_ITEM_PRICE || groupPosition == GROUP_SUMMARY_TOTAL_PRICE
                        || groupPosition == GROUP_CHECKOUT_BUTTON
                        || groupPosition == GROUP_SHIPPING_COUNTRY) {
                    res = 1;
                } else if( groupPosition == GROUP_SHIPPING_METHOD ){
                    // One child per shipping choice, and none when the list is null.
                    res = (myApplication.shippingChoices != null)? myApplication.shippingChoices.size() : 0;
                } else {
                    // Positions that match no current group index get no children.
                    res = 0;
                }
            }

            return res;
        }


        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // One group when there is no cart, to host the empty message; otherwise the count from
            // the last renumbering.
            return (myApplication.cart == null)?1 : totalGroup;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
            // Expands every group each time its header is drawn. Together with the consumed group
            // clicks, this keeps all groups open.
            ExpandableListView expandableListView = (ExpandableListView) parent;
            expandableListView.expandGroup(groupPosition);

            View view;
            // Only the cart-item group gets a visible header; every other group uses a bare View
            // with no content.
            if (groupPosition == GROUP_CART_ITEM) {
                view = mInflater.inflate(R.layout.view_group_product_item, parent, false);
            } else {
                view = new View(ProductCartActivity.this);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() { return false; }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Only the shipping country row is selectable, matching the child click handler.
            return (groupPosition == GROUP_SHIPPING_COUNTRY);
        }

        /**
         * Holders cache the row's child views. The tag type check in getChildView decides which
         * holder kind a recycled view may be reused as.
         */
        private class CartItemViewHolder {
            public NetworkImageView imgItem;
            public TextView lblName;
            public TextView lblQuantity;
            public TextView lblTotal;
            public Button btnPlus, btnMinus;
            public ProgressBar progressBar;
        }

        private class CartItemSummaryViewHolder {
            public TextView lblLabelTotalQuantity;
            public TextView lblTotalQuantity;
            public TextView lblTotalItemPrice;
            public TextView lblLabelTotalItemPrice;
        }

        private class CartSummaryViewHolder {
            public TextView lblTotalPrice;
            public TextView lblLabelTotalPrice;
        }

        private class ShippingViewHolder {
            public TextView lblName;
            public TextView lblDetail;
            public TextView lblCost;
            public TextView lblDuration;
            public ImageView imgRadio;
        }

        private class CartCheckoutViewHolder {
            public Button btnCheckout;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After login returns OK, checkout is retried only if a user is now set; otherwise a
        // login-required alert is shown. Cancelled logins do nothing.
        if( requestCode == REQUEST_MEMBER_LOGIN ){
            if( resultCode == RESULT_OK ){
                if( ApplicationInstance.user != null ){
                    // Same handling as the checkout button's response. The only difference is that
                    // any warning here appears before the list is renumbered.
                    Cart.checkout(ProductCartActivity.this, new Cart.OnCartResponseListener() {
                        @Override
                        public void onEventListener(Cart cart, List<CartItem> cartItems, List<ShippingMethod> shippingChoices,List<Country> shippingCountries,  String additionMessage, ServerResponse error) {
                            if (error == null) {
                                if (cart == null || cartItems == null || shippingChoices == null || additionMessage == null) {
                                    new AlertDialog.Builder(ProductCartActivity.this)
                                            .setTitle("Checkout!")
                                            .setMessage("Do you want to checkout your shopping cart?")
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent i = new Intent(ProductCartActivity.this, ShippingAddressListActivity.class);
                                                    startActivity(i);
                                                    finish();
                                                }
                                            })
                                            .setNegativeButton("No", null)
                                            .show();
                                } else {
                                    myApplication.cart = cart;
                                    myApplication.cartItems = cartItems;
                                    myApplication.shippingChoices = shippingChoices;
                                    myApplication.shippingCountries = shippingCountries;

                                    if( additionMessage != null ){
                                        simpleAlert(getString(R.string.warning), additionMessage);
                                    }
                                    notifyUpdateOnCart();
                                }

                            } else {
                                if( error.code.equals(myApplication.SHOP_CLOSE_CODE) ){
                                    errorShopClose(error.detail);
                                }else{
                                    simpleAlert(getString(R.string.error), error.detail);
                                }
                            }
                        }
                    });
                } else {
                    simpleAlert(getString(R.string.error_login_required), getString(R.string.error_login_required_for_checkout));
                }

            }
        } else if( requestCode == REQUEST_SHIPPING_COUNTRY_LIST ){
            // Needs an OK result carrying a "shipping_country" extra; any other result is ignored.
            if( resultCode == RESULT_OK && data != null && data.hasExtra("shipping_country")){
                Country shippingCountry = data.getParcelableExtra("shipping_country");
                // The server is called only when a cart exists and the picked code differs from
                // the cart's current code, so picking the same country sends nothing.
                if( shippingCountry != null && myApplication.cart != null && !shippingCountry.getCode().equals(myApplication.cart.shipping_country)){
                    Cart.changeShippingCountry(ProductCartActivity.this, shippingCountry.getCode(), new Cart.OnCartResponseListener() {
                        @Override
                        public void onEventListener(Cart cart, List<CartItem> cartItems, List<ShippingMethod> shippingChoices,List<Country> shippingCountries,  String additionMessage, ServerResponse error) {
                            if( error == null ){
                                myApplication.cart = cart;
                                myApplication.cartItems = cartItems;
                                myApplication.shippingChoices = shippingChoices;
                                myApplication.shippingCountries = shippingCountries;

                                if( additionMessage != null ){
                                    simpleAlert(getString(R.string.warning), additionMessage);
                                }
                                // The returned cart may change the shipping choices, so
                                // renumbering can add or remove the shipping method and total
                                // groups.
                                notifyUpdateOnCart();
                            } else {
                                if( error.code.equals(myApplication.SHOP_CLOSE_CODE) ){
                                    errorShopClose(error.detail);
                                }else{
                                    simpleAlert(getString(R.string.error), error.detail);
                                }
                            }
                        }
                    });
                }

            }
        }
    }
}
