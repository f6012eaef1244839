/*
 * Declares one no-argument callback, disponse, for implementing classes to supply.
 */
package com.ixrefen.common;

public interface IDisponse {
	void disponse();
}
