/*
 * Serializable base row type that carries the integer _id column for local records.
 */
package com.ixrefen.client.localdb;

import java.io.Serializable;

public class DbTable implements Serializable {
	private static final long serialVersionUID = 1L;

	public int _id;

}
