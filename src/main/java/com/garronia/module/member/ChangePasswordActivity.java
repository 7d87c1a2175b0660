/*
 * Checks the change-password form on the device, then sends the current and new password to the
 * server through User.changePassword and reacts to its answer. onCreate binds the three fields
 * through _outletObject unless forceStartSplashscreen is set. changePasswordAction, wired from the
 * layout, runs the checks in order and stops at the first alert.
 */
package com.garronia.module.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.th.nister.libraryproject.InputHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.ServerResponse;
import com.garronia.model.User;
import com.garronia.single_theme.AbstractActivity;

/**
 * Changes the logged-in member's password: the current one, and the new one twice.
 */
public class ChangePasswordActivity extends AbstractActivity {

	private EditText mTxtCurrentPassword;
	private EditText mTxtNewPassword;
	private EditText mTxtConfirmPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		if (!forceStartSplashscreen) {
			_outletObject();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!forceStartSplashscreen) {
			sendPageImpressionWithScreenName("Member - Change password");
		}
	}

	@Override
	protected void _outletObject() {
		super._outletObject();

		mTxtCurrentPassword = (EditText) findViewById(R.id.txtCurrentPassword);
		mTxtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
		mTxtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);

		setTitleApplication(getString(R.string.member_change_password));
	}

	public void changePasswordAction(View v) {
		// TextUtils.isEmpty only catches zero length, so a password made of spaces passes. The
		// confirm field is not checked here, but an empty confirm still fails the comparison below
		// whenever the new password is filled.
		if (TextUtils.isEmpty(mTxtCurrentPassword.getText()) || TextUtils.isEmpty(mTxtNewPassword.getText())) {
			simpleAlert(getString(R.string.error), getString(R.string.member_required_fields));
			return;
		}

		// The comparison is exact: a new password abc and a confirm of abc with a trailing space
		// count as a mismatch.
		if (!mTxtNewPassword.getText().toString().equals(mTxtConfirmPassword.getText().toString())) {
			simpleAlert(getString(R.string.error), getString(R.string.member_password_mismatch));
			return;
		}

		InputHelper.hiddenKeyboard(this);

		User.changePassword(this, mTxtCurrentPassword.getText().toString(), mTxtNewPassword.getText().toString(),
				new User.OnForgotPasswordListener() {

					public void onEventListener(ServerResponse error) {
						// A null response means success, so the toast is shown and the screen
						// closes. A shop-closed code goes to the base class handler, and any other
						// code shows the server's own detail text while the form stays open.
						if (error == null) {
							Toast.makeText(ChangePasswordActivity.this, R.string.member_password_changed, Toast.LENGTH_LONG).show();
							finish();
						} else if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
							errorShopClose(error.detail);
						} else {
							// e.g. a wrong current password
							simpleAlert(getString(R.string.error), error.detail);
						}
					}
				});
	}
}
