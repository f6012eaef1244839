package com.ixrefen.common.time;

/**
 * 定义时间类型
 */
public enum DateOption {
    /**
     * 日期
     */
    Date,
    /**
     * 时间
     */
    Time,
    /**
     * 日期时间
     */
    DateTime
}
