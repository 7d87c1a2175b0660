// Stand-in for co.th.nister.libraryproject.ValidateHelper (the maker's helper library, served by
// no registry): checks the form of an email address.
package co.th.nister.libraryproject;

import android.util.Patterns;

public class ValidateHelper {

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
