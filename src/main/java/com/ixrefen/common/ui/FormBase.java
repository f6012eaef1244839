package com.ixrefen.common.ui;

import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;
import java.util.List;

/**
 * A Form that holds the entities its list shows. List adapters (ListAdapterBase) and item clicks
 * read rows from getDataSource() by position.
 */
public class FormBase<T extends EntityBase> extends Form {
	/** The rows of the list; empty until the first load. */
	private List<T> mDataSource = new LinkedList<T>();

	public List<T> getDataSource() {
		return mDataSource;
	}

	/** The list itself is kept (not copied), so an adapter given the same list sees the same rows. */
	public void setDataSource(List<T> dataSource) {
		mDataSource = dataSource;
	}
}
