/*
 * Holds a corp name, user id and password as plain strings.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

public class CallData extends EntityBase {
	private static final long serialVersionUID = 1L;
	public String Corp;
	public String UserId;
	public String Password;
}
