/*
 * Summarizes messages under one parent: the unread count, plus the latest message's ID, time and
 * content.
 */
package com.ixrefen.domain;

public class MessageDataInfo extends AnnexBase {
	private static final long serialVersionUID = 1L;
	public int NoReadCount;
	public String ParentID;
	public String ParentName;
	public String LastMessageCreateDate;
	public String LastMessageContent;
	public int LastMessageID;
}
