/*
 * Exercises the shared IdentifyingCodeManager instance. A code it issues has codeLength characters
 * and validates even with surrounding spaces until it is removed. A code issued with a negative
 * expiry is refused, as are unknown and empty codes.
 */
package com.ixrefen.common.image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Codes that IdentifyingCodeManager issues hold until used up or expired. */
public class IdentifyingCodeManagerTest {

	private final IdentifyingCodeManager manager = IdentifyingCodeManager.getInstance();

	@Test
	public void anIssuedCodeIsAcceptedUntilRemoved() {
		// The instance is shared across tests, so each test sets expiresDate before issuing a
		// code.
		manager.expiresDate = 5;
		String code = manager.getAvailableCode();
		assertEquals(manager.codeLength, code.length());
		assertTrue(manager.validateCodeAvailability(" " + code + " "));
		manager.removeCode(code);
		assertFalse(manager.validateCodeAvailability(code));
	}

	@Test
	public void expiredAndUnknownCodesAreRefused() {
		// With a negative expiry the code is already expired when issued; the value is then put
		// back to 5.
		manager.expiresDate = -1;
		String expired = manager.getAvailableCode();
		manager.expiresDate = 5;
		assertFalse(manager.validateCodeAvailability(expired));
		assertFalse(manager.validateCodeAvailability("11111"));
		assertFalse(manager.validateCodeAvailability(""));
	}
}
