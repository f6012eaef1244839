/*
 * Fee type with its sign and check modes, each held as a code and a display name, plus signer and
 * checker candidates as key-value lists.
 */
package com.ixrefen.domain;

import java.util.List;

public class FeeTypeInfo extends AnnexBase {
	private static final long serialVersionUID = 1L;

	public String TypeID;

	public String TypeName;
	
	public String SignType;
	public String SignTypeName;
	
	public String CheckType;
	public String CheckTypeName;
	
	public List<KeyValuePair> SingerList;
	public List<KeyValuePair> CheckerList;

}
