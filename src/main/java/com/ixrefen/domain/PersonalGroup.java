/*
 * Pairs a group's ID and name with a selection flag.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

public class PersonalGroup extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String GroupID;
	public String GroupName;
	public boolean IsSelected;
}
