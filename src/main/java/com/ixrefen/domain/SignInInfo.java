/*
 * Holds one sign-in post: creator and avatar, description, address, coordinates, linked customers
 * as key-value pairs, like and reply counts, whether it is already liked, and its list position.
 * ID, the counts and Index are ints that read 0 when unset.
 */
package com.ixrefen.domain;

import java.util.List;

/**
 * 签到实体
 * 
 *
 */
public class SignInInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;

    /**
     * 创建人
     */
    public String CreatorName;
    /**
     * 创建日期
     */
    public String CreateDate;
    /**
     * 描述
     */
    public String Description;
    /**
     * 头像
     */
    public String HeadPhoto;

    /**
     * 地址
     */
    public String Address;

    /**
     * 类型
     */
    public String TypeID;

    /**
     * 客户列表
     */
    public List<KeyValuePair> InterunitList;
    /**
     * 是否已经点了赞
     */
    public boolean IsSupport;

    /**
     * 支持数量
     */
    public int SupportAmount;


    /**
     * 留言数量
     */
    public int ReplyAmount;

    /**
     * 经度
     */
    public double Longitude;


    /**
     * 纬度
     */
    public double Latitude;

    /**
     * 在列表中的位置
     */
    public int Index;

    /**
     * 创建者ID
     */
    public String Creator;

    /**
     * ID
     */
    public int ID;

    /**
     * Plain int beside TypeID; defaults to 0 when not set.
     */
    public int ObjectType;


}
