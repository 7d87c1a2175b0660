/*
 * Collects a new member's account data, checks it on the device and sends it to the server through
 * User.register. The checks in registerAction run in a fixed order (required fields, email format,
 * password match), and the first one that fails shows its alert and stops. On success the returned
 * member is stored before setResult and finish run.
 */
package com.garronia.module.member;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import co.th.nister.libraryproject.InputHelper;
import co.th.nister.libraryproject.ValidateHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ServerResponse;
import com.garronia.model.User;
import com.garronia.single_theme.AbstractActivity;

/**
 * Signs a new member up. Started for a result by Member01Activity: RESULT_OK means the new member
 * is registered and logged in (ApplicationInstance.user is set).
 */
public class RegisterActivity extends AbstractActivity {

	private EditText mTxtEmail;
	private EditText mTxtPassword;
	private EditText mTxtConfirmPassword;
	private EditText mTxtName;
	private EditText mTxtLastname;
	private EditText mTxtTelephone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		if (!forceStartSplashscreen) {
			_outletObject();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!forceStartSplashscreen) {
			sendPageImpressionWithScreenName("Member - Register");
		}
	}

	@Override
	protected void _outletObject() {
		super._outletObject();

		mTxtEmail = (EditText) findViewById(R.id.txtEmail);
		mTxtPassword = (EditText) findViewById(R.id.txtPassword);
		mTxtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		mTxtName = (EditText) findViewById(R.id.txtName);
		mTxtLastname = (EditText) findViewById(R.id.txtLastname);
		mTxtTelephone = (EditText) findViewById(R.id.txtTelephone);

		setTitleApplication(getString(R.string.member_register));
	}

	public void registerAction(View v) {
		// The telephone number is the only field that may stay empty.
		if (TextUtils.isEmpty(mTxtEmail.getText()) || TextUtils.isEmpty(mTxtPassword.getText())
				|| TextUtils.isEmpty(mTxtName.getText()) || TextUtils.isEmpty(mTxtLastname.getText())) {
			simpleAlert(getString(R.string.error), getString(R.string.member_required_fields));
			return;
		}

		// The format is checked only after all required fields are filled, so an empty email gets
		// the required-fields alert, not the invalid-address one.
		if (!ValidateHelper.isEmailValid(mTxtEmail.getText().toString())) {
			simpleAlert(getString(R.string.error_invalid_email_address),
					getString(R.string.error_invalid_email_address_desc));
			return;
		}

		// The confirm field is not in the required list. Left empty, it fails this comparison,
		// because the first check already ensures the password is not empty.
		if (!mTxtPassword.getText().toString().equals(mTxtConfirmPassword.getText().toString())) {
			simpleAlert(getString(R.string.error), getString(R.string.member_password_mismatch));
			return;
		}

		InputHelper.hiddenKeyboard(this);

		User.register(this, mTxtEmail.getText().toString(), mTxtPassword.getText().toString(),
				mTxtName.getText().toString(), mTxtLastname.getText().toString(),
				mTxtTelephone.getText().toString(), new User.OnLoginListener() {

					// Unlike the profile screen, no toast is shown on success. On failure the form
					// stays open, and the member sees either the shop-closed handler or an alert
					// with the server's detail.
					public void onEventListener(User user, ServerResponse error) {
						if (error == null) {
							ApplicationInstance.user = user;
							setResult(Activity.RESULT_OK);
							finish();
						} else if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
							errorShopClose(error.detail);
						} else {
							simpleAlert(getString(R.string.error), error.detail);
						}
					}
				});
	}
}
