/*
 * Carries the newest version both as an int, which compares numerically, and as a display name.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/***
 * 版本信息实体
 * 
 *
 */

public class VersionInfo extends EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * 最新版本号
     */
    public int Version;

    /**
     * 最新版本号名字（号码）
     */
    public String VersionName;




}
