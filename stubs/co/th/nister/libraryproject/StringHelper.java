// Stand-in for co.th.nister.libraryproject.StringHelper (the maker's helper library, served by no
// registry): random names, MD5 and SHA-1 digests, HTML to plain text.
package co.th.nister.libraryproject;

import android.text.Html;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class StringHelper {

	private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** length random letters and digits. */
	public static String randomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
		}
		return builder.toString();
	}

	/** The MD5 digest of the UTF-8 text, in lower-case hex. */
	public static String md5(String text) {
		return digest("MD5", text);
	}

	/** The SHA-1 digest of the UTF-8 text, in lower-case hex. */
	public static String SHA1(String text) {
		return digest("SHA-1", text);
	}

	/** The text of an HTML fragment, tags dropped and entities decoded; null gives "". */
	public static String stripHTML(String html) {
		if (html == null) {
			return "";
		}
		return Html.fromHtml(html).toString().trim();
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm)
					.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5 and SHA-1
			throw new IllegalStateException(e);
		}
	}
}
