package com.dravalor.jpos.image;

/**
 * Turns gray levels into a bit image: one bit a dot, each row in whole bytes, the leftmost dot
 * in the high bit. xL/xH give the bytes of a row and yL/yH the rows of the last conversion.
 */
public class MobileImageConverter {
	private int xL;
	private int xH;
	private int yL;
	private int yH;

	/**
	 * A dot is set where the gray level is below the threshold.
	 */
	public byte[] convertBitImage(int[][] img, int threshold) {
		return convert(img, threshold, false);
	}

	/**
	 * A dot is set where the gray level is at or above the threshold.
	 */
	public byte[] convertBitImageReverse(int[][] img, int threshold) {
		return convert(img, threshold, true);
	}

	public int getByteWidth(int width) {
		// Rounds up to whole bytes: 10 dots need 2 bytes, and 16 dots need 2.
		return (width + 7) / 8;
	}

	private byte[] convert(int[][] img, int threshold, boolean reverse) {
		int width = img.length;
		// Takes every column to be as tall as column 0; an image of width 0 throws here.
		int height = img[0].length;
		int byteWidth = getByteWidth(width);
		byte[] bits = new byte[byteWidth * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// A true reverse flips the test, so light dots are set instead of dark ones.
				if ((img[x][y] < threshold) != reverse) {
					// For x = 9 this sets mask 0x40 in byte 1 of the row.
					bits[y * byteWidth + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		// Height 1000 gives yL 232 and yH 3, since 1000 = 3 * 256 + 232.
		xL = byteWidth % 256;
		xH = byteWidth / 256;
		yL = height % 256;
		yH = height / 256;
		return bits;
	}

	/**
	 * The four getters give 0 until a conversion has run, then describe the last one.
	 */
	public int getxL() {
		return xL;
	}

	public int getxH() {
		return xH;
	}

	public int getyL() {
		return yL;
	}

	public int getyH() {
		return yH;
	}
}
