package com.ixrefen.common.ui;

/**
 * Counterpart of SaveAfter for saves whose result is handled as a plain string rather than a
 * FetchResult.
 */
public interface SaveAfterByString {
    /**
     * 保存后的行为
     *
     * @param result 保存结果
     */
    void excute(String result);
}
