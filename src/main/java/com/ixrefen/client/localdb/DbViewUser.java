/*
 * Serializable row of the viewuser table; the three-argument constructor leaves the inherited _id
 * at its default of 0.
 */
package com.ixrefen.client.localdb;

import java.io.Serializable;

public class DbViewUser extends DbTable implements Serializable {
	private static final long serialVersionUID = 1L;

	public DbViewUser() {
	}

	public DbViewUser(String typeId, String name, String tag) {
		this.typeId = typeId;
		this.name = name;
		this.tag = tag;
	}

	public String typeId;

	public String name;

	public String tag;

}
