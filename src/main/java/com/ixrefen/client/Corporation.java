/*
 * Defines two corporation identifiers, with no fields or behavior of their own.
 */
package com.ixrefen.client;

public enum Corporation {
	MDWL,
	RWXCRM
	;
}
