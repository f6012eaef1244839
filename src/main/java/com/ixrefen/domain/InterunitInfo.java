package com.ixrefen.domain;

import java.util.List;
import java.util.Map;

/**
 * 档案
 */
public class InterunitInfo extends DynamicObj {

	public static final long serialVersionUID = 1L;

	/**
	 * DdynamicPropertys and InterunitSchedule start null and must be checked before use.
	 */
	public Map<String, Object> DdynamicPropertys;
	public String Label;
	public List<ScheduleInfo> InterunitSchedule;// 客户日程安排
	/**
	 * TypeId and Name are the only fields KeyValuePair.toInterunitList fills and toListByInterunit
	 * reads, so renaming them breaks both conversions.
	 */
	public String TypeId; //ID
	public String SerialNumber; //单位编码
	public String Name; //单位名称
	public String Region2Name; //区域(县/区)
	public String Address; //详细地址
	public String Department1Name; //公海名称
	/**
	 * Holidays are five fixed slots, not a list, so a sixth needs a new field.
	 */
	public String Holiday1; //节假日
	public String Holiday2; //节假日2
	public String Holiday3; //节假日3
	public String Holiday4; //节假日4
	public String Holiday5; //节假日5
	public String InterunitNamePy; //首字母
	/**
	 * Longitude and Latitude are doubles, so an unset position reads 0.0 and cannot be told from a
	 * real point at 0,0. SaleProcessInfo holds the same values as text.
	 */
	public double Longitude;
	public double Latitude;
	public String FullAddress; //地址

	public String Region3;
	public String Region3Name; //区域(镇街/办事处)
	public String Region4;
	public String Region4Name; //区域(商圈)

	public String Department; //所属部门
	public String DepartmentName;

	public String C6TypeID;
	public String C7TypeID;
	public String C8TypeID;

	public String IsDeleted;
	/**
	 * IsShare is text, so the >=10 test needs a numeric parse. Compared as strings, "10" sorts
	 * before "4".
	 */
	public String IsShare; //是否共享 1表示共享;3..:表示有编辑共享权限 4 表示查看公海下共享信息 >=10表示是公海
	public String UpdateTime;
	public String ShareStarTime;
	public String ShareEndTime;


	public String InterunitExpField1; //备用文本字段1
	public String InterunitExpField2; //备用文本字段2
	public String InterunitExpField3; //备用文本字段3

	public String InterunitBirthday;// 生日
	/**
	 * The sex code and its Chinese display text are separate fields, and changing one does not
	 * update the other.
	 */
	public String InterunitSex;// 性别文本内容,如:F:女,M:男
	public String InterunitSexCnName;//性别       中文值 e.g.: 男,女
	public String InterunitMobilePhone;

	public String Telephone; //电话
	public String MobilePhone2; //手机
	public String Fax; //传真
	public String Email; //邮箱
	public String InterunitQQNum; //QQ
	
	public String CoIsShare; //是否客户共享
	public String CustomerIsShare;
	
	/**
	 * PersonCustomer is a Boolean object, so it can be null as well as true or false.
	 */
	public Boolean PersonCustomer;
	public String IsSigned;

	public String Field1; //区域(省)
	public String Field2; //区域(市)
	public String Field3; //所属行业
	public String Field4; //关系分组
	public String Field5; //价格区间
	public String Field6; //规模类型
	public String Field7; //规模大小
	public String Field8; //法人代表
	public String Field9; //营业执照
	public String Field10; //单位类型
	public String Field11;//成立年份 
	public String Field12; //主供产品
	
	public String Field13; //经营品种
	public String Field14; //经营品牌
	public String Field15; //业务人员
	public String Field16; //客户来源
	public String Field17; //主要关系人
	public String Field18; //重要程度
	public String Field19; //信用程度
	public String Field20; //状态（潜在/熟客/战略）
	public String Field21; //管辖片
	public String Field22; //责任销售员
	public String Field23; //合作开始日期
	public String Field24; //联系人
	public String Field25; //职位
	public String Field26; //生日

	public String Field27; //联系电话
	public String Field28; //传真
	public String Field29; //代理品牌
	public String Field30; //渠道类型
	public String Field31; //客户等级
	public String Field32; //辅助联络人
	public String Field33; //到货周期（天）
	public String Field34; //财务联系人
	public String Field35; //备注

	public String Dbl1;
	public String Dbl2;
	public String Dbl3;
	public String Dbl4;

	public String StyleName;// 活动安排/事项

	public String Classification1Name;// 重要程度C1
	public String Classification2Name;// 信用等级C2
	public String Classification3Name;// 客户状态C3
	public String Classification4Name_DESCRIPTION;// 关系贡献C4
	public String Classification5Name;
	public String Classification6Name;
	public String Classification7Name;
	public String Classification8Name;

	public String AuditStatus;// 审核状态
	public String AuditStatusName;// 审核状态文本
	public String C1TypeID;
	public String C2TypeID;
	public String C3TypeID;
	public String C4TypeID;
	public String C5TypeID;

	public String Style;// 活动安排/事项

	public String Region1;// 所属国家
	public String Region2;// 区域(县/区)
	public String Classification1;// 重要程度C1
	public String Classification2;// 信用等级C2
	public String Classification3;// 客户状态C3
	public String Classification4;// 关系贡献C4
	public String Classification5;
	public String Region1Name;// 所属国家

	public String MobilePhone;// 手机
	public String LinkMan;// 联系人
	public String LinkManTypeId;// 联系人TypeId
	public String LinkManCreatorTypeID;
	public String LinkManDepartment;// 联系人部门
	public String LinkManTel;// 联系人电话
	public String LinkManFax;// 联系人传真
	public String LinkManOfficeMail;// 联系人邮件
	public String LinkManOfficePhone;// 联系人电话
	public String LinkManJob;// 联系人职务

	public String ManagerName;//单位负责人
	public String ManagerTypeID;//单位负责人TypeID

	/**
	 * Dates such as CreateDate, UpdateTime and the share times are plain strings, so ordering or
	 * comparing them relies on their text format.
	 */
	public String CreateDate;// 创建时间
	public String CreatorName;// 创建人
	public String CreatorTypeID;// 创建人TypeID

	public String Modifyer;// 修改人

	public String MmodifyDate;

	public String Description;// 描述

	public String UserTypeID1;// 首要责任人
	public String UserTypeID1Name;// 首要责任人
	public String UserTypeID2;// 后备责任人
	public String UserTypeID2Name;// 后备责任人

	public String UsetempletID;
	public String RecordCount;

	public String Department1;// 客户自动公海1
	public String Department2;// 客户自动公海2
	public String Department2Name;// 客户自动公海(中文)2
	public String Department3;// 客户自动公海3
	public String Department3Name;// 客户自动公海(中文)3
	public String Department4;// 客户自动公海4
	public String Department4Name;// 客户自动公海(中文)4
	public String Department1Range;// 公海1释放日期范围
	public String Department2Range;// 公海2释放日期范围
	public String Department3Range;// 公海3释放日期范围
	public String Department4Range;// 公海4释放日期范围
}
