/*
 * Keeps a vertical list of removable contact rows in step with a backing List of LinkManInfo. add
 * appends a copy of an item and one inflated row, but only if no entry with the same TypeId is
 * present; refreshshow builds one row for each entry already in the list. Each row's delete button
 * is tagged with a RowViewLinkman that holds the row view, the container, the item and the list,
 * so one click removes both the item and its row. The container's context must be a Form, because
 * it is cast to Form to inflate rows.
 */
package com.ixrefen.client;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.LinkManInfo;

import java.util.List;

public class RowViewLinkman {
	public View view;
	public LinearLayout list;
	public LinkManInfo data;
	public List<LinkManInfo> source;

	/**
	 * Linear scan that returns the first entry whose TypeId equals typeId, or null when none
	 * matches or the list is empty; every entry must have a non-null TypeId.
	 */
	public static LinkManInfo find(List<LinkManInfo> source, String typeId) {
		for (LinkManInfo item : source) {
			if (item.TypeId.equals(typeId))
				return item;
		}
		return null;
	}

	public static void add(LinkManInfo obj, List<LinkManInfo> source,
			LinearLayout list) {
		// A duplicate TypeId makes the whole call a no-op: nothing is added to the list and no row
		// is shown.
		if (find(source, obj.TypeId) == null) {
			// Only TypeId and Name are copied into a new object, so the list holds this copy and
			// not obj itself.
			LinkManInfo user = new LinkManInfo();
			user.TypeId = obj.TypeId;
			user.Name = obj.Name;
			source.add(user);
			Form form = (Form) list.getContext();
			View convertView = form.inflate(R.layout.schcedule_page_item);
			RowViewLinkman rowView = new RowViewLinkman();
			rowView.data = user;
			rowView.source = source;
			rowView.list = list;
			rowView.view = convertView;
			Ext.setTextView(obj.Name, convertView, R.id.calendar_page_item_name);
			ImageButton btnDelete = (ImageButton) form.find(convertView,
					R.id.calendar_page_item_btnDelete);
			// The tag carries the row's state, so the click handler can read it back from the
			// clicked view.
			btnDelete.setTag(rowView);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RowViewLinkman cache = (RowViewLinkman) v.getTag();
					// The entry is looked up again by TypeId, so a row whose item has already left
					// the list does nothing; the row is detached only if the list removal
					// succeeds.
					LinkManInfo temp = find(cache.source, cache.data.TypeId);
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
	 * Adds rows without clearing the container first, and a null source adds none; these rows hold
	 * the list's own items, not copies.
	 */
	public static void refreshshow(List<LinkManInfo> source, LinearLayout list) {
		if (source != null) {
			for (LinkManInfo item : source) {
				Form form = (Form) list.getContext();
				View convertView = form.inflate(R.layout.schcedule_page_item);
				RowViewLinkman rowView = new RowViewLinkman();
				rowView.data = item;
				rowView.source = source;
				rowView.list = list;
				rowView.view = convertView;
				Ext.setTextView(item.Name, convertView,
						R.id.calendar_page_item_name);
				ImageButton btnDelete = (ImageButton) form.find(convertView,
						R.id.calendar_page_item_btnDelete);
				btnDelete.setTag(rowView);
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RowViewLinkman cache = (RowViewLinkman) v.getTag();
						LinkManInfo temp = find(cache.source, cache.data.TypeId);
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
	}

};
