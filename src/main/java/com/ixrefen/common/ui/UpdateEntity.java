/*
 * Contract for saving an entity, returning the outcome as a FetchResult of EmptyEntity.
 */
package com.ixrefen.common.ui;

import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domainbase.EmptyEntity;

public interface UpdateEntity {
	
	/**
	 * 保存实体
	 */
	public FetchResult<EmptyEntity> save();
}
