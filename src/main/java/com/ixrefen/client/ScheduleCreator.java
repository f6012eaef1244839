/*
 * Callbacks a schedule view supplies to ScheduleHelper (ScheduleDay passes itself in): current
 * row, list layout, finish handler and form.
 */
package com.ixrefen.client;

import android.os.Handler;
import android.widget.LinearLayout;

import com.ixrefen.common.ui.Form;

public interface ScheduleCreator {
	ScheduleHelper.CacheRowView getCurrentRowView();

	void setCurrentRowView(ScheduleHelper.CacheRowView rowView);

	LinearLayout getListLayout();

	Handler getFinishHandler();

	Form getCurrentForm();
}
