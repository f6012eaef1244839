package com.ixrefen.common.time;

/**
 * 日期编辑Picker控件监听器
 */
public interface DateSetListener {

    /**
     * 当Picker选择变化时
     */
    void set(String val);
}
