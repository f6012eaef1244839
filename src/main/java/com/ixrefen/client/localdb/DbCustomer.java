/*
 * A serializable row holder for the customer table, with one public field per column plus the
 * inherited _id that DbCustomerDal.findList fills.
 */
package com.ixrefen.client.localdb;

import java.io.Serializable;

public class DbCustomer extends DbTable implements Serializable {
	private static final long serialVersionUID = 1L;
	public String typeId;
	public String name;
	public String adress;
	public String email;
	public String mobile;
	public String tag;

	public DbCustomer() {
	}

	public DbCustomer(String typeId, String name, String tag) {
		this.typeId = typeId;
		this.name = name;
		this.tag = tag;
	}

}
