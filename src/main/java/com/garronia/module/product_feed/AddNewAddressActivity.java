/*
 * Collects a name, email, telephone and address and saves them as a new shipping address.
 * saveAddressAction checks that none of the fields is empty and then sends them through
 * UserAddress.add. On success it passes the returned address to ConfirmOrderActivity under
 * "shipping_address" and finishes. _outletObject must run first, because it finds the four fields
 * that saveAddressAction reads. A server error shows the shop-closed screen or an alert and leaves
 * the form as it was.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.th.nister.libraryproject.InputHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.ServerResponse;
import com.garronia.model.UserAddress;
import com.garronia.single_theme.AbstractActivity;

/**
 * Form for a new shipping address. Every field is required. The saved address is chosen at once
 * for the order, so the screen goes on to the order confirmation; back returns to the address
 * list, which finished when it opened this screen.
 */
public class AddNewAddressActivity extends AbstractActivity {

    /**
     * Set in _outletObject and read by saveAddressAction when the save button is pressed.
     */
    private EditText mTxtName;
    private EditText mTxtEmail;
    private EditText mTxtTelephone;
    private EditText mTxtAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_address);
        // Under a forced splash screen the fields stay null and no fonts are applied.
        if (!forceStartSplashscreen) {
            setTitleApplication(getString(R.string.new_address));
            _outletObject();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendPageImpressionWithScreenName("New shipping address");
    }

    @Override
    public void onBackPressed() {
        // Starts a new address list rather than returning to one, then removes this form.
        Intent i = new Intent(this, ShippingAddressListActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        mTxtName = (EditText) findViewById(R.id.txtName);
        mTxtEmail = (EditText) findViewById(R.id.txtEmail);
        mTxtTelephone = (EditText) findViewById(R.id.txtTelephone);
        mTxtAddress = (EditText) findViewById(R.id.txtAddress);
        Button btnSaveAddress = (Button) findViewById(R.id.btnSaveAddress);

        Typeface tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
        mTxtName.setTypeface(tfNormal);
        mTxtEmail.setTypeface(tfNormal);
        mTxtTelephone.setTypeface(tfNormal);
        mTxtAddress.setTypeface(tfNormal);
        btnSaveAddress.setTypeface(tfBold);
    }

    /**
     * Its public View parameter is the signature an XML onClick attribute needs.
     */
    public void saveAddressAction(View v) {
        // One alert at a time, in the order of the form.
        if (TextUtils.isEmpty(mTxtName.getText())) {
            simpleAlert(getString(R.string.address_required), getString(R.string.address_required_name));
            return;
        }
        // Only truly empty text fails: a field holding a single space passes the check.
        if (TextUtils.isEmpty(mTxtEmail.getText())) {
            simpleAlert(getString(R.string.address_required), getString(R.string.address_required_email));
            return;
        }
        if (TextUtils.isEmpty(mTxtTelephone.getText())) {
            simpleAlert(getString(R.string.address_required), getString(R.string.address_required_telephone));
            return;
        }
        if (TextUtils.isEmpty(mTxtAddress.getText())) {
            simpleAlert(getString(R.string.address_required), getString(R.string.address_required_address));
            return;
        }

        // The keyboard is hidden only once every field has passed, just before the request is
        // sent.
        InputHelper.hiddenKeyboard(this);

        UserAddress.add(this, mTxtName.getText().toString(), mTxtEmail.getText().toString(),
                mTxtTelephone.getText().toString(), mTxtAddress.getText().toString(),
                new UserAddress.OnAddAddressListener() {
                    @Override
                    public void onEventListener(UserAddress address, ServerResponse error) {
                        // The address returned by the server, not the typed text, goes on to the
                        // confirmation screen.
                        if (error == null) {
                            Intent i = new Intent(AddNewAddressActivity.this, ConfirmOrderActivity.class);
                            i.putExtra("shipping_address", address);
                            startActivity(i);
                            // finish takes the form off the back stack, so back from confirmation
                            // reaches the address list instead.
                            finish();
                        } else {
                            if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                                errorShopClose(error.detail);
                            } else {
                                // Other errors keep the typed values so the user can correct them
                                // and save again.
                                simpleAlert(getString(R.string.error), error.detail);
                            }
                        }
                    }
                });
    }
}
