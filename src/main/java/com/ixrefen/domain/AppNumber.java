/*
 * Holds three unread and to-do counts as plain integers.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

public class AppNumber extends EntityBase {
	private static final long serialVersionUID = 1L;
	public int NoReadTopicTotal;
	public int NoReadMessageTotal;
	public int ToDoTotal;
}
