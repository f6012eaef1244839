/*
 * Carries one price-adjustment sheet's task ID, subject, client, salesperson and adjustment time
 * as public fields.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 
 * 调价单
 *
 */
public class PriceInfo extends EntityBase {
	private static final long serialVersionUID = 1L;
	public String TypeID;// 任务TyoeID
	public String Subject;// 标题 4
	public String InterunitName;// 客户 5
	public String CreatorName;// 业务员 6
	public String CreateDate;// 调价时间 7
}
