package com.ixrefen.common.ui;

/**
 * 异步数据接口
 */
public interface AsyncData {
    /**
     * 获取异步数据
     *
     * @return 异步数据
     */
    Object fetch();

    /**
     * 处理异步数据
     *
     * @param result 返回值
     */
    void after(Object result);
}
