package com.garronia.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.da.UserDA;
import com.garronia.module.member.ChangePasswordActivity;
import com.garronia.module.member.EditProfileActivity;
import com.garronia.module.member.Member01Activity;
import com.garronia.module.member.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * Checks the member screens against the backend Store: login, registration, forgotten password,
 * profile and password changes, and logout. A change is checked in up to three places. These are
 * the server's record, through serverMember or Store.memberBySession, the in-memory
 * ApplicationInstance.user, and the stored login read by UserDA.checkLogin. forgotPassword and
 * editText drive the forgotten-password dialog, whose e-mail field is found by searching its view
 * tree.
 */
public class MemberTest extends MemberScreens {

	@Test
	public void loginRefusesEmptyFieldsAndBadDetails() {
		Member01Activity member = openMenu("Member");
		// Fields are checked in order: the e-mail first, then the password, then the server's
		// answer to a wrong password.
		member.findViewById(R.id.btnLogin).performClick();
		assertEquals("Invalid login information", alert("Please enter your email address."));
		type(member, R.id.txtEmail, EMAIL);
		member.findViewById(R.id.btnLogin).performClick();
		assertEquals("Invalid login information", alert("Please enter your password."));

		type(member, R.id.txtPassword, "wrong");
		member.findViewById(R.id.btnLogin).performClick();
		assertEquals(member.getString(R.string.error), alert("The e-mail or the password is not correct."));
		// A refused login leaves no user and keeps the login form shown.
		assertNull(ApplicationInstance.user);
		assertEquals(View.VISIBLE, member.findViewById(R.id.viewLogin).getVisibility());
	}

	@Test
	public void loginShowsTheMemberAndIsKeptOverARestart() {
		Member01Activity member = login();
		assertEquals(View.VISIBLE, member.findViewById(R.id.viewMember).getVisibility());
		assertTrue(texts(member).contains("Dana Demo"));
		// A successful login sets RESULT_OK on the member screen for the screen that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());
		String session = ApplicationInstance.user.session;

		ApplicationInstance.user = null; // a new process
		// Reopening Member must restore the same session from storage, and the server must still
		// tie that session to the demo member.
		Member01Activity again = openMenu("Member");
		assertEquals(View.VISIBLE, again.findViewById(R.id.viewMember).getVisibility());
		assertTrue(texts(again).contains("Dana Demo"));
		assertEquals(session, ApplicationInstance.user.session);
		assertEquals(serverMember(), Store.memberBySession(session));
	}

	@Test
	public void registerLogsTheNewMemberInAndRefusesATakenEmail() {
		Member01Activity member = openMenu("Member");
		member.findViewById(R.id.viewRegisterButton).performClick();
		Intent started = nextStarted();
		RegisterActivity register = open(started);
		type(register, R.id.txtEmail, EMAIL);
		type(register, R.id.txtPassword, "pass1234");
		type(register, R.id.txtConfirmPassword, "pass1234");
		type(register, R.id.txtName, "Nina");
		type(register, R.id.txtLastname, "New");
		register.findViewById(R.id.btnRegister).performClick();
		// The taken e-mail is refused with the server's message, so the second attempt only needs
		// a new e-mail.
		assertEquals(register.getString(R.string.error), alert("The e-mail " + EMAIL + " is already registered."));

		type(register, R.id.txtEmail, "nina@demo-shop.example");
		register.findViewById(R.id.btnRegister).performClick();
		// Registration ends by finishing the screen, so the wait is on isFinishing. The new member
		// is then in the server's list.
		idleUntil("registered", register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("Nina", Store.findBy(Store.list("members"), "email", "nina@demo-shop.example").optString("name"));

		// The register screen ran on its own, so its RESULT_OK is delivered to the member screen
		// by hand. The member view then shows the new member's full name.
		shadowOf(member).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, member.findViewById(R.id.viewMember).getVisibility());
		assertTrue(texts(member).contains("Nina New"));
	}

	@Test
	public void forgotPasswordRefusesABadEmailFormatAndAnUnknownMember() {
		Member01Activity member = openMenu("Member");
		// The server's password is kept so the test can show that the two refused requests change
		// nothing and the accepted one resets it.
		String password = serverMember().optString("password");
		forgotPassword(member, "not-an-email");
		assertEquals(member.getString(R.string.error_invalid_email_address),
				alert(member.getString(R.string.error_invalid_email_address_desc)));
		forgotPassword(member, "nobody@demo-shop.example");
		assertEquals(member.getString(R.string.error), alert("No member with the e-mail nobody@demo-shop.example."));
		assertEquals(password, serverMember().optString("password"));

		forgotPassword(member, EMAIL);
		assertEquals(member.getString(R.string.forgot_password_success),
				alert(member.getString(R.string.forgot_password_success_desc)));
		assertNotEquals(password, serverMember().optString("password"));
	}

	private void forgotPassword(Member01Activity member, String email) {
		member.findViewById(R.id.btnForgotPassword).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The e-mail field is found by walking the dialog's view tree rather than by id.
		editText(dialog.getWindow().getDecorView()).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * A depth-first search that returns the first EditText it meets, checking the view itself
	 * before its children.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		// The loop runs only for a ViewGroup, so any other view that is not an EditText gives
		// null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void editProfileChangesTheMember() {
		Member01Activity member = login();
		member.findViewById(R.id.btnEditProfile).performClick();
		EditProfileActivity edit = follow();
		assertTrue(texts(edit).contains(EMAIL));
		type(edit, R.id.txtName, "Dora");
		type(edit, R.id.txtLastname, "Example");
		edit.findViewById(R.id.btnSave).performClick();
		idleUntil("saved", edit::isFinishing);
		// The save is checked on the server, in the in-memory user and in the stored login, so
		// that all three agree.
		assertEquals(edit.getString(R.string.member_profile_saved), ShadowToast.getTextOfLatestToast());
		assertEquals("Dora", serverMember().optString("name"));
		assertEquals("Example", ApplicationInstance.user.lastname);
		assertEquals("Dora", UserDA.checkLogin(member, app().SHOP_ID).name);
	}

	@Test
	public void changePasswordShowsTheServersDetailForAWrongCurrentPassword() {
		Member01Activity member = login();
		member.findViewById(R.id.btnChangePassword).performClick();
		ChangePasswordActivity change = follow();
		type(change, R.id.txtCurrentPassword, "wrong");
		type(change, R.id.txtNewPassword, "secret99");
		type(change, R.id.txtConfirmPassword, "secret99");
		change.findViewById(R.id.btnChangePassword).performClick();
		assertEquals(change.getString(R.string.error), alert("The current password is not correct."));
		// A wrong current password must leave the server's password as it was.
		assertEquals("member1234", serverMember().optString("password"));

		type(change, R.id.txtCurrentPassword, "member1234");
		change.findViewById(R.id.btnChangePassword).performClick();
		idleUntil("changed", change::isFinishing);
		assertEquals(change.getString(R.string.member_password_changed), ShadowToast.getTextOfLatestToast());
		assertEquals("secret99", serverMember().optString("password"));
	}

	@Test
	public void logoutFromTheMemberMenuAndTheMoreMenuEndsTheSession() {
		Member01Activity member = login();
		String session = ApplicationInstance.user.session;
		GridView grid = (GridView) member.findViewById(R.id.gridView);
		// Logout is the last cell of the member grid.
		int logout = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(logout, null, grid), logout, 0);
		// The confirmation's positive button is what logs out, and the wait covers the server
		// round trip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("logged out", () -> member.findViewById(R.id.viewLogin).getVisibility() == View.VISIBLE);
		assertNull(ApplicationInstance.user);
		// Logout clears the in-memory user, the stored login and the server's session.
		assertNull(UserDA.checkLogin(member, app().SHOP_ID));
		assertNull(Store.memberBySession(session));
		assertFalse(texts(member).contains("Dana Demo"));

		login();
		String second = ApplicationInstance.user.session;
		// The second logout, from the More 01 menu, must end its new session the same way.
		Activity more = openMenu("More 01");
		more.findViewById(R.id.btnLogout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("logged out", () -> Store.memberBySession(second) == null);
		assertNull(ApplicationInstance.user);
		assertNull(UserDA.checkLogin(more, app().SHOP_ID));
	}
}
