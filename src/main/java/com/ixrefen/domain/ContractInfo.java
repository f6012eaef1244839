/*
 * Summary of a contract: id, customer name, subject, creator, date and amount as a double.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

public class ContractInfo extends EntityBase {
	private static final long serialVersionUID = 1L;

	public String TypeID;
	public String InterunitName;
	public String Subject;
	public String CreateDate;
	public String CreatorName;
	public double Amount;
	
}
