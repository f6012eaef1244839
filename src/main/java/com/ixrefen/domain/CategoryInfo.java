/*
 * Holds a content category: parent, owner, style and sort settings, rights and form, plus
 * inherited attachments.
 */
package com.ixrefen.domain;

public class CategoryInfo extends AnnexBase {
	private static final long serialVersionUID = 1L;
	public String ChannelID;
	public String ColumnMaster;
	public String ColumnMasterName; //主管（Title）
	public String ParentTypeID;
	public String ColumnStyleID;
	public String Description;	
	public String ImgFileName;
	public String TypeId; 
	public String Name; 
	/**
	 * Most flag values here are strings, while HasChildren, HasAdd, Flag and NeedAudit below are
	 * real booleans.
	 */
	public String IsCascade;
	public String IsAutoAddNews;
	public String IsAutoReplayNews;
	public String IsNoCopy;
	public String IsSystem;
	public String IsExpand;
	public String IsDisableEdit;
	public String IsIntegral;
	public String SortTypeID;
	public String SortOrder;
	public String IsNewArticle;
	public String IsEssenceColumn;
	public String IsAutoOrder;
	public String OptionFinish;
	public String Right; //权限（本级授权、二级授权）
	public String FormId; //表单	
	public String FontColor;
	public String ParentName; //父类名字	
	
	public boolean HasChildren;
	public boolean HasAdd;
	public boolean Flag;
	public boolean NeedAudit;
}
