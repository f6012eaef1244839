/*
 * Shows employees as removable rows in a LinearLayout and keeps them in step with a backing List
 * of EmployeeInfo. add appends a copy of an employee and its row only when no entry with the same
 * TypeId exists. refreshshow renders every existing entry and can hide the delete buttons. A row's
 * delete button is tagged with a RowViewUser, so its handler removes the matching entry from the
 * list and the row from the container together. The container's context must be a Form, since rows
 * are inflated through it.
 */
package com.ixrefen.client;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.EmployeeInfo;

import java.util.List;

public class RowViewUser {
	public View view;
	public LinearLayout list;
	public EmployeeInfo data;
	public List<EmployeeInfo> source;

	/**
	 * Returns the first employee whose TypeId equals typeId, or null; each entry's TypeId must be
	 * non-null.
	 */
	public static EmployeeInfo find(List<EmployeeInfo> source, String typeId) {
		for (EmployeeInfo item : source) {
			if (item.TypeId.equals(typeId))
				return item;
		}
		return null;
	}

	public static void add(EmployeeInfo obj, List<EmployeeInfo> source,
			LinearLayout list) {
		// An employee whose TypeId is already listed is ignored, so repeated adds never show
		// duplicate rows.
		if (find(source, obj.TypeId) == null) {
			EmployeeInfo user = new EmployeeInfo();
			user.TypeId = obj.TypeId;
			user.Name = obj.Name;
			// The stored entry is a fresh object with only TypeId and Name taken from obj.
			source.add(user);
			View convertView = ((Form) list.getContext())
					.inflate(R.layout.schcedule_page_item);
			RowViewUser rowView = new RowViewUser();
			rowView.data = user;
			rowView.source = source;
			rowView.list = list;
			rowView.view = convertView;
			TextView name = (TextView) convertView
					.findViewById(R.id.calendar_page_item_name);
			name.setText(obj.Name);
			ImageButton btnDelete = (ImageButton) convertView
					.findViewById(R.id.calendar_page_item_btnDelete);
			// Stores the row state on the button, so the shared listener can find the list, the
			// container and the view to remove.
			btnDelete.setTag(rowView);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RowViewUser cache = (RowViewUser) v.getTag();
					// Matching is by TypeId; the view is removed only when the list actually
					// dropped an entry.
					EmployeeInfo temp = find(cache.source, cache.data.TypeId);
					if (temp != null) {
						if (cache.source.remove(temp)) {
							cache.list.removeView(cache.view);
						}
					}
				}
			});
			list.addView(convertView);
		}
	}

	/**
	 * Defaults to showing delete buttons.
	 */
	public static void refreshshow(List<EmployeeInfo> source, LinearLayout list) {
		refreshshow(source, list, true);
	}

	public static void refreshshow(List<EmployeeInfo> source, LinearLayout list,
			boolean showdelbtn) {
		// A null list shows nothing, and existing rows are not cleared before new ones are
		// appended.
		if (source != null) {
			for (EmployeeInfo item : source) {
				View convertView = ((Form) list.getContext())
						.inflate(R.layout.schcedule_page_item);
				RowViewUser rowView = new RowViewUser();
				rowView.data = item;
				rowView.source = source;
				rowView.list = list;
				rowView.view = convertView;
				TextView name = (TextView) convertView
						.findViewById(R.id.calendar_page_item_name);
				name.setText(item.Name);
				ImageButton btnDelete = (ImageButton) convertView
						.findViewById(R.id.calendar_page_item_btnDelete);
				// With showdelbtn false the button is hidden and gets no tag or listener, so those
				// rows cannot be removed.
				if (!showdelbtn) {
					btnDelete.setVisibility(View.GONE);
				} else {
					btnDelete.setTag(rowView);
					btnDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RowViewUser cache = (RowViewUser) v.getTag();
							EmployeeInfo temp = find(cache.source,
									cache.data.TypeId);
							if (temp != null) {
								if (cache.source.remove(temp)) {
									cache.list.removeView(cache.view);
								}
							}
						}
					});
				}
				list.addView(convertView);
			}
		}
	}
};
