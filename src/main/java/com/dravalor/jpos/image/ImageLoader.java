package com.dravalor.jpos.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image as gray levels, int[width][height] from 0 (black) to 255 (white).
 */
public class ImageLoader {
	private static final int THRESHOLD = 128;

	/**
	 * @return the gray levels, or null when the file is no image
	 * @throws IOException when the file can't be read
	 */
	public int[][] imageLoad(String path) throws IOException {
		// decodeStream gives null for data that is no image, which getByteArray turns into a null
		// result.
		InputStream in = new FileInputStream(path);
		try {
			return getByteArray(BitmapFactory.decodeStream(in));
		} finally {
			// The file is closed even when decoding throws.
			in.close();
		}
	}

	/**
	 * @return the gray levels, or null when the bytes are no image
	 */
	public int[][] imageLoad(byte[] stream) {
		return getByteArray(BitmapFactory.decodeByteArray(stream, 0, stream.length));
	}

	/**
	 * This gives the same levels as imageLoad.
	 */
	public int[][] imageLoadGrayscale(String path) throws IOException {
		return imageLoad(path);
	}

	/**
	 * Transparent parts count as white paper.
	 */
	public int[][] getByteArray(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The result is indexed [x][y], while getPixels fills pixels row by row.
		int[][] gray = new int[width][height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[y * width + x];
				// Luma with weights 299, 587 and 114 per thousand, so gray 150 stays 150 and pure
				// red becomes 76.
				int level = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
				// Blends onto white by alpha: alpha 0 gives 255, and black at alpha 128 gives 255
				// - 255 * 128 / 255 = 127.
				gray[x][y] = 255 - (255 - level) * Color.alpha(pixel) / 255;
			}
		}
		return gray;
	}

	/**
	 * The gray level below which a dot is printed.
	 */
	public int getThresHoldValue() {
		return THRESHOLD;
	}
}
