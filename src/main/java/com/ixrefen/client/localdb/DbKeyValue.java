package com.ixrefen.client.localdb;

import java.io.Serializable;

/**
 * One row of the dictionary table (key, value, tag), used for local settings and caches. _id is
 * filled only when the row is read back.
 */
public class DbKeyValue extends DbTable implements Serializable {
	private static final long serialVersionUID = 1L;
	public String key;
	public String value;
	public String tag;

	public DbKeyValue() {
	}

	public DbKeyValue(String key, String value, String tag) {
		this.key = key;
		this.value = value;
		this.tag = tag;
	}
}
