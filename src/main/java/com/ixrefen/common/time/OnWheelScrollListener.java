package com.ixrefen.common.time;

/**
 * 滚轮滚动监听器接口
 */
public interface OnWheelScrollListener {
    /**
     * 当滚轮滚动开始
     *
     * @param wheel 滚轮视图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚轮滚动完成
     *
     * @param wheel 滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
