/*
 * Carries a flow permission record; Right is a bitmask that hasRight tests.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

/**
 * 流程权限数据实体 BaseInfo
 */
public class RightInfo extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String TypeID;
	public int Right;
	public String Tag;// TaskFor,ItemFor,Task
	public String ModifyDate;// 审批时间
	public int ObjectType;
	public int CheckID;
	public List<EmployeeInfo> CheckList;

	public int SignID;// 签收
	public List<EmployeeInfo> SignList;// 签收
	public String FlowTypeID;// 流程TypeID
	public boolean IsFeeShow;// 是多显示费用附件上传
	public boolean IsFeeCheck;// 是否费用审批
	public String FeeUrl;

	public boolean hasRight(int right) {
		// True when any bit of the argument is set in Right: with Right 3, hasRight(2) is true and
		// hasRight(16) is false.
		if ((this.Right & right) > 0) {
			return true;
		} else {
			return false;
		}
	}

}
