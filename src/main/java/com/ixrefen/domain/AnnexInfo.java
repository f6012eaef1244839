package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 附件信息
 * 
 */
public class AnnexInfo extends EntityBase {
	private static final long serialVersionUID = 1L;

	public String FileName;
	/**
	 * Relative path. The local copy that deleteTempFile removes is TempFilePath.
	 */
	public String FilePath;  //相对路径
	public String CreatorName;//附件所属员工名称
	public String CreatorTypeID;//附件所属员工ID
	public String CreateDate;//附件创建日期
	public String ExtName;//附件扩展名
	public String CoObject;//关联对象
	public String Size;//文件大小

	public String UploadTime;//文件上传时间
	/**
	 * Local temp copy. AnnexBase.deleteTempFile deletes it.
	 */
	public String TempFilePath; //本地 暂存路径
	public String TempPath; // 本地 暂存路径
	public String CoObjectTypeID;
	
	public boolean CanOpen;
	public boolean NotShowImage;
}
