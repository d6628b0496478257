/*
 * Checks how NFCPrinter parses the address strings it takes: an IP with a port, Bluetooth
 * addresses with or without colons, and the errors on bad input.
 */
package com.dravalor.jpos.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NFCPrinterTest {
	private final NFCPrinter nfc = new NFCPrinter();

	@Test
	public void parsesWiFiAndBluetoothAddresses() {
		assertTrue(nfc.isWiFi("192.0.2.7:9100"));
		assertFalse(nfc.isBT("192.0.2.7:9100"));
		assertEquals("192.0.2.7", nfc.getIP("192.0.2.7:9100"));
		assertEquals(9101, nfc.getPortnum("192.0.2.7:9101"));

		assertTrue(nfc.isBT("001122aabbcc"));
		assertFalse(nfc.isWiFi("00:11:22:aa:bb:cc"));
		// Twelve hex digits are split into colon-separated pairs and upper-cased.
		assertEquals("00:11:22:AA:BB:CC", nfc.getBT("001122aabbcc"));
		assertEquals("00:11:22:AA:BB:CC", nfc.getBT("00:11:22:aa:bb:cc"));
	}

	@Test
	public void portIs9100WithoutOneAndABadOneThrows() {
		assertEquals("192.0.2.7", nfc.getIP("192.0.2.7"));
		assertEquals(9100, nfc.getPortnum("192.0.2.7"));
		try {
			// A port that isn't a number throws NumberFormatException.
			nfc.getPortnum("192.0.2.7:lp");
			throw new AssertionError("a bad port was taken");
		} catch (NumberFormatException expected) {
		}
	}

	@Test(expected = StringIndexOutOfBoundsException.class)
	public void shortBluetoothAddressThrows() {
		// Four digits are too short and throw.
		nfc.getBT("0011");
	}
}
