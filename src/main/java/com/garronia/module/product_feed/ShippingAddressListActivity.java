/*
 * Shows the user's saved shipping addresses in an ExpandableListView that has zero, one or two
 * groups: one group of address rows and one group holding a single action cell with "back to cart"
 * and "new address" buttons. Addresses come from User.getAddress, and User.deleteAddress hands
 * back the refreshed list. Each callback sets SECTOR_ADDRESS and SECTOR_ADD_NEW, which the inner
 * adapter reads to decide the group count, the child counts and which layout each child uses.
 * Tapping an address and confirming sends it to ConfirmOrderActivity. With no cart or an empty
 * cart, the screen goes straight back to ProductCartActivity.
 */
package com.garronia.module.product_feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ServerResponse;
import com.garronia.model.User;
import com.garronia.model.UserAddress;
import com.garronia.single_theme.AbstractActivity;

import java.util.List;

public class ShippingAddressListActivity extends AbstractActivity {

    private ExpandableListView mListView;
    private ShippingAddressListAdapter mAdapter;

    // data
    private List<UserAddress> mAddresses;

    // Section
    private int SECTOR_ADDRESS = -1;
    /**
     * Group indexes for the two sections, where -1 means the section is absent. Both start at -1,
     * so getGroupCount returns 0 until the first load finishes. With addresses they become 0 and
     * 1, giving two groups. With none they become -1 and 0, so only the action group remains.
     */
    private int SECTOR_ADD_NEW = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shipping_address_list);
        if (!forceStartSplashscreen) {
            // If the cart or its items are missing or empty, the activity opens the cart screen
            // and finishes instead of loading addresses.
            if (MyApplication.cart == null
                    || MyApplication.cartItems == null
                    || MyApplication.cartItems.size() <= 0) {
                Intent i = new Intent(this, ProductCartActivity.class);
                startActivity(i);
                finish();
            } else {
                setTitleApplication("Shipping Address");
                // Views and the adapter are bound before the first load, so the getAddress
                // callback has an adapter to refresh.
                _outletObject();
                getAddress();
            }
        }
    }

    @Override
    public void refresh(View v) {
        // Reloads the address list from the server, using the same path as the first load.
        getAddress();
    }

    @Override
    public void onBackPressed() {
        // Back is confirmed before leaving. "Yes" opens the cart explicitly and finishes this
        // screen; "No" only dismisses the dialog, so the user stays here.
        new AlertDialog.Builder(this)
                .setTitle(R.string.order_back_to_cart)
                .setMessage(getString(R.string.order_back_to_cart_ask))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // continue with back
                        Intent i = new Intent(ShippingAddressListActivity.this, ProductCartActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();

        sendPageImpressionWithScreenName("Shipping address list");
    }

    /**
     * Sends the delete, and the listener receives the remaining addresses, from which the sector
     * indexes are recomputed. Unlike getAddress, it builds a new adapter and sets it on the list
     * rather than notifying the old one. For example, deleting the only address returns an empty
     * list, which gives SECTOR_ADDRESS -1 and SECTOR_ADD_NEW 0, so one group with just the action
     * cell is shown.
     */
    public void deleteAddress(String addressID) {
        User.deleteAddress(this, addressID, new User.OnGetAddressListener() {
            @Override
            public void onEventListener(List<UserAddress> addresses, ServerResponse error) {
                if (error == null) {
                    mAddresses = addresses;
                    if (mAddresses != null && mAddresses.size() > 0) {
                        SECTOR_ADDRESS = 0;
                        SECTOR_ADD_NEW = 1;
                    } else {
                        SECTOR_ADDRESS = -1;
                        SECTOR_ADD_NEW = 0;
                    }
                } else {
                    // The shop-closed code returns early, so the sectors and the adapter keep
                    // their previous state.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                        return;
                    } else {
                        simpleAlert(getString(R.string.error), error.detail);
                        // Any other error shows an alert and hides the address group, leaving only
                        // the action cell.
                        SECTOR_ADDRESS = -1;
                        SECTOR_ADD_NEW = 0;
                    }
                }
                mAdapter = new ShippingAddressListAdapter(ShippingAddressListActivity.this);
                mListView.setAdapter(mAdapter);
            }
        });
    }

    /**
     * Loads the address list and sets the sectors the same way deleteAddress does, but reports
     * errors with errorRetry and refreshes the existing adapter in place.
     */
    private void getAddress() {
        User.getAddress(this, new User.OnGetAddressListener() {
            @Override
            public void onEventListener(List<UserAddress> addresses, ServerResponse error) {
                if (error == null) {
                    mAddresses = addresses;
                    if (mAddresses != null && mAddresses.size() > 0) {
                        SECTOR_ADDRESS = 0;
                        SECTOR_ADD_NEW = 1;
                    } else {
                        SECTOR_ADDRESS = -1;
                        SECTOR_ADD_NEW = 0;
                    }
                } else {
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                        return;
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                        SECTOR_ADDRESS = -1;
                        SECTOR_ADD_NEW = 0;
                    }
                }
                // notifyDataSetChanged makes the list re-read getGroupCount and getChildrenCount,
                // which now use the new sector values.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        mListView = (ExpandableListView) findViewById(R.id.listView);
        mAdapter = new ShippingAddressListAdapter(this);
        mListView.setAdapter(mAdapter);

        // Returning true consumes every group click, so groups cannot be collapsed by tapping.
        // Together with getGroupView expanding each group, this keeps every group open.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
                // Only children of the address group react. The size check keeps childPosition
                // inside mAddresses.
                if (groupPosition == SECTOR_ADDRESS && mAddresses.size() > childPosition) {
                    final UserAddress address = mAddresses.get(childPosition);
                    if (address != null) {
                        new AlertDialog.Builder(ShippingAddressListActivity.this)
                                .setTitle(R.string.order_choose_address)
                                .setMessage(getString(R.string.order_choose_address_ask))
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent i = new Intent(ShippingAddressListActivity.this, ConfirmOrderActivity.class);
                                        // Passing the address as an extra requires UserAddress to
                                        // be Parcelable or Serializable.
                                        i.putExtra("shipping_address", address);
                                        startActivity(i);
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();
                    }
                }

                return false;
            }

        });
    }

    /**
     * The adapter is a non-static inner class, so it reads the activity's current mAddresses and
     * sector fields directly; it keeps no copy of the data. getGroup, getChild and the id methods
     * return placeholders, and rows are built from the sector indexes alone.
     */
    public class ShippingAddressListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private Typeface tfBold;
        private Typeface tfNormal;

        /**
         * Both typefaces are loaded from assets whenever an adapter is created, and deleteAddress
         * creates a new one after each delete.
         */
        public ShippingAddressListAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Caches the address row's views so recycled rows skip findViewById.
         */
        public class AddressViewHolder {
            public TextView lblName;
            public TextView lblEmail;
            public TextView lblTelephone;
            public TextView lblAddress;
            public ImageView imgDelete;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row = convertView;
            if (groupPosition == SECTOR_ADDRESS) {
                AddressViewHolder holder;

                // A recycled row may be an action cell, and action cells never get a tag. The
                // instanceof check therefore forces a fresh address layout whenever the row is not
                // an address row.
                if (row == null || !(row.getTag() instanceof AddressViewHolder)) {
                    row = mInflater.inflate(R.layout.row_shipping_address, parent, false);

                    holder = new AddressViewHolder();
                    holder.lblName = (TextView) row.findViewById(R.id.lblName);
                    holder.lblEmail = (TextView) row.findViewById(R.id.lblEmail);
                    holder.lblTelephone = (TextView) row.findViewById(R.id.lblTelephone);
                    holder.lblAddress = (TextView) row.findViewById(R.id.lblAddress);
                    holder.imgDelete = (ImageView) row.findViewById(R.id.imgDelete);

                    holder.lblName.setTypeface(tfNormal);
                    holder.lblEmail.setTypeface(tfNormal);
                    holder.lblTelephone.setTypeface(tfNormal);
                    holder.lblAddress.setTypeface(tfNormal);
                } else {
                    holder = (AddressViewHolder) row.getTag();
                }

                // childPosition indexes mAddresses directly, which holds because getChildrenCount
                // returns mAddresses.size() for this group.
                final UserAddress address = mAddresses.get(childPosition);
                holder.lblName.setText(address.name);
                holder.lblEmail.setText(address.email);
                holder.lblTelephone.setText(address.telephone);
                holder.lblAddress.setText(address.address);

                // The delete listener is set again on every bind so that it captures this row's
                // address, not the one from the row's earlier use.
                holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ShippingAddressListActivity.this)
                                .setTitle("Delete Confirmation!")
                                .setMessage("Do you want to delete this address?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String uuid = address.uuid;
                                        // Shops below VERSION_4 identify an address by its numeric
                                        // id sent as a string; newer shops use the uuid.
                                        if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                                            uuid = String.valueOf(address.id);
                                        }
                                        deleteAddress(uuid);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                });

                // Storing the holder lets the next recycle of this row take the getTag branch.
                row.setTag(holder);
            } else {
                // The action cell is inflated anew on every call and never recycled, and its
                // buttons are wired each time.
                row = mInflater.inflate(R.layout.cell_address_action, parent, false);
                Button btnBackToCart = (Button) row.findViewById(R.id.btnBackToCart);
                Button btnNewAddress = (Button) row.findViewById(R.id.btnNewAddress);

                btnBackToCart.setTypeface(tfBold);
                btnNewAddress.setTypeface(tfBold);

                btnBackToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

                btnNewAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ShippingAddressListActivity.this, AddNewAddressActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
            }

            return row;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The address group has one child per address (0 if the list is null), the action
            // group has exactly one child, and any other index has none.
            if (groupPosition == SECTOR_ADDRESS) {
                if (mAddresses != null) {
                    return mAddresses.size();
                }
            } else if (groupPosition == SECTOR_ADD_NEW) {
                return 1;
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // The action group is always the last group, so its index plus one is the group count:
            // -1 gives 0, 0 gives 1, and 1 gives 2.
            return SECTOR_ADD_NEW + 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Each group is expanded whenever its header is drawn, so both sections always show
            // their children.
            ExpandableListView expandableListView = ((ExpandableListView) parent);
            expandableListView.expandGroup(groupPosition);

            View view;
            if (groupPosition == SECTOR_ADDRESS) {
                view = mInflater.inflate(R.layout.view_group_shipping_address, parent, false);
                view.setBackgroundColor(Color.BLACK);
            } else {
                // The action group's header is an empty View, so only its child cell is visible.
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
            return true;
        }
    }
}
