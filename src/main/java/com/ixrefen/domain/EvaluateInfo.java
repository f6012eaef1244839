/*
 * Entity carrying a related object's id and that object's type id, both as strings.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

public class EvaluateInfo extends EntityBase{
	private static final long serialVersionUID = 1L;
	
	public String CoObjectTypeID;
	
	public String CoObject;
}
