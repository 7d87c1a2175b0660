/*
 * Shows the logged-in member's data in an editable form, sends name, last name and telephone
 * through User.editProfile, and on success stores the member the server returns. _outletObject
 * fills the form from ApplicationInstance.user, so it must run before saveAction reads the fields.
 * The email is shown in a TextView and is never sent.
 */
package com.garronia.module.member;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.th.nister.libraryproject.InputHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ServerResponse;
import com.garronia.model.User;
import com.garronia.single_theme.AbstractActivity;

/**
 * Edits the logged-in member's profile. The member that the server sends back replaces
 * ApplicationInstance.user, which Member01Activity redraws from when it resumes.
 */
public class EditProfileActivity extends AbstractActivity {

	private EditText mTxtName;
	private EditText mTxtLastname;
	private EditText mTxtTelephone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		if (!forceStartSplashscreen) {
			_outletObject();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!forceStartSplashscreen) {
			sendPageImpressionWithScreenName("Member - Edit profile");
		}
	}

	@Override
	protected void _outletObject() {
		super._outletObject();

		mTxtName = (EditText) findViewById(R.id.txtName);
		mTxtLastname = (EditText) findViewById(R.id.txtLastname);
		mTxtTelephone = (EditText) findViewById(R.id.txtTelephone);

		// Member01Activity opens this screen from the member panel only, so a member is logged in.
		User user = ApplicationInstance.user;
		((TextView) findViewById(R.id.lblEmail)).setText(user.email);
		mTxtName.setText(user.name);
		mTxtLastname.setText(user.lastname);
		mTxtTelephone.setText(user.telephone);

		setTitleApplication(getString(R.string.member_edit_profile));
	}

	public void saveAction(View v) {
		// Telephone may be left empty, while name and last name are required; whitespace-only text
		// counts as filled.
		if (TextUtils.isEmpty(mTxtName.getText()) || TextUtils.isEmpty(mTxtLastname.getText())) {
			simpleAlert(getString(R.string.error), getString(R.string.member_required_fields));
			return;
		}

		InputHelper.hiddenKeyboard(this);

		User.editProfile(this, mTxtName.getText().toString(), mTxtLastname.getText().toString(),
				mTxtTelephone.getText().toString(), new User.OnLoginListener() {

					public void onEventListener(User user, ServerResponse error) {
						if (error == null) {
							// The server's copy replaces the cached member, not the typed values.
							// RESULT_OK is set before finish so a caller that started this screen
							// for a result sees the save.
							ApplicationInstance.user = user;
							Toast.makeText(EditProfileActivity.this, R.string.member_profile_saved, Toast.LENGTH_LONG).show();
							setResult(Activity.RESULT_OK);
							finish();
						} else if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
							// Same branching as the other member screens: a shop-closed code goes
							// to the base class handler, anything else becomes an alert with the
							// server's detail, and the form stays open for another try.
							errorShopClose(error.detail);
						} else {
							simpleAlert(getString(R.string.error), error.detail);
						}
					}
				});
	}
}
