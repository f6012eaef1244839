/*
 * A serializable row holder for the contacter table, with one public field per column; the
 * inherited _id is filled by DbContacterDal.findList.
 */
package com.ixrefen.client.localdb;

import java.io.Serializable;

public class DbContacter extends DbTable implements Serializable {
	private static final long serialVersionUID = 1L;
	public String typeId;
	public String name;
	public String companyId;
	public String companyName;
	public String adress;
	public String email;
	public String mobile;
	public String tag;

	public DbContacter() {
	}

	/**
	 * Fields not passed here stay null, and add stores them as NULL.
	 */
	public DbContacter(String typeId, String name, String tag) {
		this.typeId = typeId;
		this.name = name;
		this.tag = tag;
	}

}
