package com.dravalor.request.android;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.InvalidKeyException;

/**
 * ARIA encryption of the commands sent to the printer, block by block with BouncyCastle's cipher.
 */
public class ARIAEngine {
	private static final int BLOCK_SIZE = 16;
	private static final ARIAEngine instance = new ARIAEngine();
	private BlockCipher cipher;

	private ARIAEngine() {
	}

	public static ARIAEngine getInstance() {
		return instance;
	}

	/**
	 * @param key  the key, bits / 8 bytes long
	 * @param bits the key size: 128, 192 or 256
	 */
	public synchronized void enable_ARIA(byte[] key, int bits) throws InvalidKeyException {
		// The size is checked first: a 16-byte key needs bits = 128.
		if (key.length * 8 != bits) {
			throw new InvalidKeyException("ARIA key of " + key.length + " bytes for " + bits + " bits");
		}
		// A new engine on each call replaces the key before it.
		cipher = new org.bouncycastle.crypto.engines.ARIAEngine();
		try {
			// true selects encryption; BouncyCastle rejects a key it can't use with
			// IllegalArgumentException.
			cipher.init(true, new KeyParameter(key));
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * Encrypts the data padded with zeros to whole 16-byte blocks.
	 */
	public synchronized byte[] encode_ARIA(byte[] data) throws InvalidKeyException {
		// synchronized with enable_ARIA, so a block is never encrypted while the key changes.
		if (cipher == null) {
			throw new InvalidKeyException("ARIA is not enabled");
		}
		// Rounds up to whole blocks: 17 bytes become 32, and 0 bytes give an empty result.
		byte[] blocks = new byte[(data.length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE];
		System.arraycopy(data, 0, blocks, 0, data.length);
		for (int offset = 0; offset < blocks.length; offset += BLOCK_SIZE) {
			// Each 16-byte block is encrypted on its own, in place.
			cipher.processBlock(blocks, offset, blocks, offset);
		}
		return blocks;
	}
}
