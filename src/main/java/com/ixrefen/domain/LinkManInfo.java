/*
 * Holds one contact record as public fields on top of DynamicObj. The fields cover identity and
 * creator, the linked client, phones and mail, birthday, holidays, and twenty unlabelled Field
 * slots. The class has no behaviour, so callers read and write each field directly.
 */
package com.ixrefen.domain;

import java.util.List;

/**
 * 联系人
 */
public class LinkManInfo extends DynamicObj {

	public static final long serialVersionUID = 1L;

	public String TypeId;// ID
	public String Name;// 说明
	public String CreatorTypeID;
	public String CreatorName;
	public String Classification1;
	public String Classification1Name;
	public String CreateDate;
	public String Address;
	public String BirthDay;
	public String BirthDayMonth;
	public String Call;
	public String DefaultLinkMan;
	public String Department;//部门
	public String DepartmentTypeID;
	public String Description;
	public String Fax;
	public String Field1;
	public String Field10;
	public String Field11;
	public String Field12;
	public String Field13;
	public String Field14;
	public String Field15;
	public String Field16;
	public String Field17;
	public String Field18;
	public String Field19;
	public String Field2;
	public String Field20;
	public String Field3;
	public String Field4;
	public String Field5;
	public String Field6;
	public String Field7;
	public String Field8;
	public String Field9;
	/**
	 * The head picture is a list of attachment records, not a single path.
	 */
	public List<AnnexInfo> HeadPicInfo;//头像
	public String Holiday1;
	public String Holiday2;
	public String Holiday3;
	public String Holiday4;
	public String Holiday5;
	public String HomePhone;
	public String Hometown;
	public String Inactive;
	public String Instrist;
	/**
	 * InterunitName and InterunitTypeID tie the contact to a client. KeyValuePair.toLinkmanList
	 * fills only TypeId and Name.
	 */
	public String InterunitName;
	public String InterunitTypeID;
	public String IsSL;
	public String Job;
	public String MailAddress;
	public String MimiPhone;
	public String MobilePhone;
	public String ModifyDate;
	public String Notify;
	public String OfficeEMail;
	public String OfficePhone;
	public String PersonEMail;
	public String PostalCode;
	public String QQNum;
	public String RecordCount;
	public String Sex;
	public String SexCnName;

}
