/*
 * Holds attendance sign state for two shifts a day. Each shift has a sign-in title and time, a
 * sign-out title and time, two booleans saying whether each check is required, and two saying
 * whether it is done; the fields ending in 1 repeat the first shift's set for the second. All
 * flags default to false, so an unfilled object shows nothing required and nothing done.
 */
package com.ixrefen.domain;

/**
 * 签到实体
 * 
 *
 */
public class SignInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;
    /**
     * 第一次上班签到
     */
    public String SignInTitle;
    /**
     * 第一次上班签到时间
     */
    public String SignStartTime;
    /**
     * 第一次下班签到
     */
    public String SignOutTitle;

    /**
     * 第一次下班班签到时间
     */
    public String SignEndTime;

    /**
     * 是否需要上午签到
     */
    public boolean ShowSignInCheckBox;

    /**
     * 是否已经上午签到
     * */
    public boolean SignIn;

    /**
     * 是否需要上午签退
     */
    public boolean ShowSignOutCheckBox;
    /**
     * 是否已上午签退
     */
    public boolean SignOut;

    /**
     * 第二次上班签到
     */
    public String SignInTitle1;
    /**
     * 第二次上班签到时间
     */
    public String SignStartTime1;
    /**
     * 第二次下班签到
     */
    public String SignOutTitle1;

    /**
     * 第二次下班班签到时间
     */
    public String SignEndTime1;

    /**
     * 是否需要下午班签到
     */
    public boolean ShowSignInCheckBox1;

    /**
     * 是否已经下午签到
     */
    public boolean SignIn1;

    /**
     * 是否需要下午班签退
     */
    public boolean ShowSignOutCheckBox1;

    /**
     * 是否已下午班签退
     */
    public boolean SignOut1;

}
