/*
 * Reuses LoginManagerActivity's flow. super.onCreate prepares the parent, then this screen sets
 * its own layout and finds the two fields. loginAction checks both fields, calls Shop.loginToShop
 * and passes the result, shop or error, to the parent's openShop. previewCodeAction opens the
 * keypad screen on top of this one.
 */
package com.garronia.manager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.ServerResponse;
import com.garronia.model.Shop;

/**
 * First screen of the preview build: the shop owner logs in with e-mail and password, and the
 * shop found opens as on the preview-code keypad (LoginManagerActivity, which this screen also
 * opens). It keeps the keypad's progress dialog and its way of opening a shop.
 */
public class LoginManagerUserPasswordActivity extends LoginManagerActivity {

	private EditText mTxtEmail;
	private EditText mTxtPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called after super.onCreate, so this layout is the one shown and the field ids below are
		// looked up in it.
		setContentView(R.layout.activity_login_manager_user_password);

		mTxtEmail = (EditText) findViewById(R.id.txtEmail);
		mTxtPassword = (EditText) findViewById(R.id.txtPassword);
	}

	/**
	 * Takes a View, the signature an XML onClick handler needs.
	 */
	public void loginAction(View v) {
		// An empty field shows an alert and sends no request.
		if (TextUtils.isEmpty(mTxtEmail.getText()) || TextUtils.isEmpty(mTxtPassword.getText())) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.login_invalid)
			.setMessage(getString(R.string.login_enter_email_password))
			.setPositiveButton(R.string.ok, null)
			.show();
		} else {
			// Text is read at tap time. A field of only spaces counts as filled, because isEmpty
			// checks only the length.
			Shop.loginToShop(this, mTxtEmail.getText().toString(), mTxtPassword.getText().toString(), new Shop.OnResponseListener() {

				@Override
				public void onGetListener(Shop shop, ServerResponse error) {
					// The shop's own preview code is kept, so the keypad's "last opened" finds it.
					openShop(shop, error, shop == null ? null : shop.preview_code);
				}
			});
		}
	}

	/**
	 * This screen is not finished, so going back from the keypad returns here.
	 */
	public void previewCodeAction(View v) {
		startActivity(new Intent(this, LoginManagerActivity.class));
	}
}
