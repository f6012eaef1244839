package com.ixrefen.common.time;

/**
 * 轮监听器
 */
public interface OnWheelChangedListener {
    /**
     * 当滚动被更改的时候
     *
     * @param wheel    滚动转更改
     * @param oldValue 旧滚轮值
     * @param newValue 新滚轮值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
