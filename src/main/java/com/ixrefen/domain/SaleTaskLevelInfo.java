package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

/**
 * 跟单阶段, read from the SaleTaskLevel field's ValueRangeWithObject JSON. A level may carry an
 * approval flow with its default auditors and signers.
 */
public class SaleTaskLevelInfo extends EntityBase {
	private static final long serialVersionUID = 1L;

	public String ID;// 阶段ID
	public String Description;// 阶段名称
	public boolean CheckAndSign;// 是否审批签收
	public List<KeyValuePair> Auditor;// 默认审批人, Key = TypeId, Value = 名称
	public List<KeyValuePair> Signer;// 默认签收人

	/**
	 * Descriptions in list order, so an index picked from the names is an index into the list.
	 */
	public static String[] getNameList(List<SaleTaskLevelInfo> list) {
		int len = list.size();
		String[] array = new String[len];
		for (int i = 0; i < len; i++) {
			array[i] = list.get(i).Description;
		}
		return array;
	}
}
