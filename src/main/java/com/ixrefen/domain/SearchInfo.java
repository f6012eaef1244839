/*
 * Represents one hit from a message search: creator and avatar, title, content, creation time, and
 * the type and ID of the record it points to. CanSee and CanSeeAuthor are primitives, so a result
 * where they were never set reads false for both.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 消息查询模型
 */
public class SearchInfo extends EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * 创建者
     */
    public String CreatorName;

    /**
     * 创建者ID
     */
    public String CreatorTypeID;
/**
     * 创建者头像
     */
    public String CreatorHeadPicture;

    /**
     * 标题
     */
    public String Title;

    /**
     * 内容
     */
    public String Content;

    /**
     * 是否可查看
     */
    public boolean CanSee;

    /**
     * 是否可查看作者
     */
    public boolean CanSeeAuthor;

    /**
     * 创建时间
     */
    public String CreateTime;

    /**
     * 模型ID
     */
    public String CobjectTypeId;
    /**
     * 模型类型
     */
    public int CobjectType;

}
