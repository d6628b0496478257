package com.dravalor.jpos.command;

/**
 * ESC/POS page-mode command bytes.
 */
public class ESCPOS {
	private static final byte ESC = 0x1B;

	/**
	 * ESC L: select page mode.
	 */
	public byte[] ESC_L() {
		return new byte[] { ESC, 0x4C };
	}

	/**
	 * ESC FF: print the data in page mode.
	 */
	public byte[] ESC_FF() {
		return new byte[] { ESC, 0x0C };
	}

	/**
	 * ESC T n: select the print direction in page mode.
	 */
	public byte[] ESC_T(int n) {
		// Only the low 8 bits of n are sent.
		return new byte[] { ESC, 0x54, (byte) n };
	}

	/**
	 * ESC W: set the printing area in page mode.
	 */
	public byte[] ESC_W(int xL, int xH, int yL, int yH, int dxL, int dxH, int dyL, int dyH) {
		// Each argument is cast to one byte, so each must be 0 to 255; a 16-bit value v goes as v
		// % 256 then v / 256.
		return new byte[] { ESC, 0x57, (byte) xL, (byte) xH, (byte) yL, (byte) yH,
				(byte) dxL, (byte) dxH, (byte) dyL, (byte) dyH };
	}
}
