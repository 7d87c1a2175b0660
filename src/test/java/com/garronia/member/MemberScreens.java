/*
 * Gives the member tests a logged-in start. login opens the Member menu, types the demo member's
 * details and checks the success alert. serverMember reads that member back from the backend Store
 * by e-mail, so tests can compare the server's state.
 */
package com.garronia.member;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.garronia.AppTest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.module.member.Member01Activity;

import org.json.JSONObject;

import backend.Store;

/** The member and coupon tests' steps: the demo member's login from the menu, typing. */
public abstract class MemberScreens extends AppTest {

	protected static final String EMAIL = "member@demo-shop.example";

	/** Opens Member from the menu and logs the demo member in, as a user does. */
	protected Member01Activity login() {
		Member01Activity member = openMenu("Member");
		type(member, R.id.txtEmail, EMAIL);
		type(member, R.id.txtPassword, "member1234");
		member.findViewById(R.id.btnLogin).performClick();
		// alert's result is compared with the dialog title, so a refused login fails the calling
		// test here.
		assertEquals("Success", alert("Login success!"));
		return member;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The demo member as the server holds it. */
	protected static JSONObject serverMember() {
		return Store.findBy(Store.list("members"), "email", EMAIL);
	}
}
