package com.dravalor.jpos.printer.lkp31;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Compresses the form images. Its native library can't be had, so the compression is done in
 * Java with java.util.zip (zlib format).
 */
public class CompressJNI {
	private byte[] compressed;

	/**
	 * Compresses the first length bytes of data and returns the compressed length.
	 */
	public int CheckLength(byte[] data, int length) {
		Deflater deflater = new Deflater();
		deflater.setInput(data, 0, length);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Each deflate call fills at most 4096 bytes, so this repeats until finish has flushed all
		// the output.
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		// end frees the deflater's native memory at once.
		deflater.end();
		compressed = out.toByteArray();
		return compressed.length;
	}

	/**
	 * Copies length bytes of the last compression into out.
	 */
	public void CopyLength(byte[] out, int length) {
		// Valid only after CheckLength and before ClearLength; length must be at most what
		// CheckLength returned.
		System.arraycopy(compressed, 0, out, 0, length);
	}

	public void ClearLength() {
		compressed = null;
	}
}
