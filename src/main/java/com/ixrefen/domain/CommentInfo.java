/*
 * Holds a comment on a related object, with text, author, an audio path and inherited attachments.
 */
package com.ixrefen.domain;

/**
 * 评论信息
 * 
 */
public class CommentInfo extends AnnexBase {
	private static final long serialVersionUID = 1L;
	public String Name; //评论人
	public String CreateDate; //评论时间
	public String NodeID;
	public int CoObjectType;
	public String CoObjectTypeId;
	public String Content;
	public String CreatorName;
	public String CreatorTypeID;
	public String AudioFilePath; //语音路径
}
