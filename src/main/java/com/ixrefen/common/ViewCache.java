/*
 * Plain holder binding a view to a tag object and an entity.
 */
package com.ixrefen.common;

import android.view.View;

import com.ixrefen.domainbase.EntityBase;

/**
 * 列表中VIEW缓存对象类
 */
public class ViewCache {
	public View view;
	public Object tag;
	public EntityBase data;
}
