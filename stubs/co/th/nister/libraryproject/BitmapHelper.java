// Stand-in for co.th.nister.libraryproject.BitmapHelper (the maker's helper library, served by no
// registry): reads a stored theme image back into a Bitmap.
package co.th.nister.libraryproject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BitmapHelper {

	/**
	 * The decoded image, or null when the path is a directory or a missing or unreadable file, or
	 * when its content is no image.
	 */
	public static Bitmap getBitmapFromFile(String path) {
		File file = new File(path);
		if (!file.isFile() || !file.canRead() || !startsLikeImage(file)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Whether the file begins as a PNG, JPEG, GIF, BMP or WebP does. Robolectric's default
	 * (legacy) graphics make a bitmap out of any bytes, so decodeFile alone is no test there.
	 */
	private static boolean startsLikeImage(File file) {
		byte[] head = new byte[12];
		int length = 0;
		try {
			InputStream in = new FileInputStream(file);
			try {
				int read;
				while (length < head.length && (read = in.read(head, length, head.length - length)) != -1) {
					length += read;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		String ascii = new String(head, 0, length, StandardCharsets.ISO_8859_1);
		return ascii.startsWith("\u0089PNG")
				|| ascii.startsWith("\u00FF\u00D8\u00FF")
				|| ascii.startsWith("GIF8")
				|| ascii.startsWith("BM")
				|| (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8));
	}
}
