/*
 * Entity holding an integer response code and a result string.
 */
package com.ixrefen.common;

import com.ixrefen.domainbase.EntityBase;

public class UploadResult extends EntityBase {
	private static final long serialVersionUID = 1L;
	
	public int mResponseCode;
	public String mResult;
}
