package com.ixrefen.common;

import android.content.Context;

/**
 * Base of the helpers that work on a Context (NativeFunctions, MessageBox, NetworkHelper). The
 * field is set before the subclass's field initialisers run, so they may read it.
 */
public class CommonBase {
	/**
	 * 当前上下文
	 */
	protected Context currentContext;

	public CommonBase(Context c) {
		currentContext = c;
	}
}
