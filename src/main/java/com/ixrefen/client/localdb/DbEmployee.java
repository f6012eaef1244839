/*
 * A serializable row holder for the employee table whose fields mirror its columns; the inherited
 * _id is set when DbEmployeeDal reads rows back.
 */
package com.ixrefen.client.localdb;

import java.io.Serializable;

public class DbEmployee extends DbTable implements Serializable {
	private static final long serialVersionUID = 1L;
	public String typeId;
	public String name;
	public String deparmentId;
	public String deparmentName;
	public String tag;

	public DbEmployee() {
	}

	public DbEmployee(String typeId, String name, String tag) {
		this.typeId = typeId;
		this.name = name;
		this.tag = tag;
	}

}
