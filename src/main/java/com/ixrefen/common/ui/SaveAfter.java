package com.ixrefen.common.ui;

import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domainbase.EmptyEntity;

/**
 * 保存后的自定义行为。
 */
public interface SaveAfter {
    /**
     * 执行保存结果返回之后的行为。
     *
     * @param result 保存结果
     */
    void excute(FetchResult<EmptyEntity> result);
}
