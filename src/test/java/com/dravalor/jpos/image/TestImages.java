/*
 * Builds test images from strings: an ARGB bitmap, its PNG bytes, and a temporary file holding any
 * bytes, whose path the loaders take.
 */
package com.dravalor.jpos.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small images for the tests: one character a pixel, '#' black, '+' gray 150, anything else
 * white.
 */
public class TestImages {

	public static Bitmap bitmap(String... rows) {
		// Width is the length of the first row and height is the number of rows.
		Bitmap bitmap = Bitmap.createBitmap(rows[0].length(), rows.length, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				char c = rows[y].charAt(x);
				bitmap.setPixel(x, y, c == '#' ? Color.BLACK : c == '+' ? Color.rgb(150, 150, 150) : Color.WHITE);
			}
		}
		return bitmap;
	}

	public static byte[] png(String... rows) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect and the pixels survive the round
		// trip.
		bitmap(rows).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static String file(byte[] data) throws IOException {
		File file = File.createTempFile("jpos", ".png");
		// The file is removed when the JVM exits.
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file.getPath();
	}
}
