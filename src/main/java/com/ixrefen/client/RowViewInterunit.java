/*
 * Keeps a List<InterunitInfo> and a LinearLayout of rows in step: add and refreshshow inflate one
 * row per entry, and each row's delete button removes the entry from the list and its view from
 * the layout. Each RowViewInterunit instance is stored as a delete button's tag and carries the
 * entry, list, layout and row view the click handler needs.
 */
package com.ixrefen.client;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.InterunitInfo;

import java.util.List;

public class RowViewInterunit {
	public InterunitInfo data;
	public List<InterunitInfo> source;
	public LinearLayout list;
	public View view;
	/**
	 * Linear search that returns the first entry with an equal TypeId, or null if none; every
	 * entry needs a non-null TypeId.
	 */
	public static InterunitInfo find(List<InterunitInfo> source, String typeId)
	{
		InterunitInfo result = null;
		for(InterunitInfo item : source)
		{
			if(item.TypeId.equals(typeId))
			{
				result = item;
				break;
			}
		}
		return result;
	}
	public static void add(InterunitInfo obj, List<InterunitInfo> source, LinearLayout list)
	{
		// Entries whose TypeId is already present are ignored, so adding the same one twice shows
		// one row.
		if(find(source, obj.TypeId) == null)
		{
			// The list gets a new object holding only TypeId and Name, not obj itself.
			InterunitInfo user = new InterunitInfo();
			user.TypeId = obj.TypeId;
			user.Name = obj.Name;
			source.add(user);
			
			// The layout's context must be a Form, or this cast fails.
			View convertView = ((Form)list.getContext()).inflate(R.layout.schcedule_page_item);
			RowViewInterunit rowView = new RowViewInterunit();
			rowView.data = user;
			rowView.source = source;
			rowView.list = list;
			rowView.view = convertView;
			
			TextView name = (TextView) convertView.findViewById(R.id.calendar_page_item_name);
			name.setText(obj.Name);
			ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.calendar_page_item_btnDelete);
			btnDelete.setTag(rowView);
			btnDelete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					RowViewInterunit cache = (RowViewInterunit) v.getTag();
					InterunitInfo temp = RowViewInterunit.find(cache.source, cache.data.TypeId);
					// The view is removed only when the list removal succeeded, so list and layout
					// keep matching.
					if(temp != null && cache.source.remove(temp))
					{
						cache.list.removeView(cache.view);
					}
				}
			});

			list.addView(convertView);
		}
	}
	
	public static void refreshshow(List<InterunitInfo> source, LinearLayout list) {
		refreshshow(source, list, true);
	}

	/**
	 * Appends rows without clearing the layout or checking for duplicates, so calling it twice
	 * shows each entry twice; a null source adds nothing. Unlike add, rows refer to the source
	 * items themselves.
	 */
	public static void refreshshow(List<InterunitInfo> source, LinearLayout list, boolean showdelbtn) {
		if(source != null)
		{
			for(InterunitInfo item : source)
			{
				View convertView = ((Form)list.getContext()).inflate(R.layout.schcedule_page_item);
				RowViewInterunit rowView = new RowViewInterunit();
				rowView.data = item;
				rowView.source = source;
				rowView.list = list;
				rowView.view = convertView;
				
				TextView name = (TextView) convertView.findViewById(R.id.calendar_page_item_name);
				name.setText(item.Name);
				ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.calendar_page_item_btnDelete);
				// Read-only rows hide the delete button and get no click handler.
				if(!showdelbtn) {
					btnDelete.setVisibility(View.GONE);
				} else {
					btnDelete.setTag(rowView);
					btnDelete.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							RowViewInterunit cache = (RowViewInterunit) v.getTag();
							InterunitInfo temp = RowViewInterunit.find(cache.source, cache.data.TypeId);
							if(temp != null && cache.source.remove(temp))
							{
								cache.list.removeView(cache.view);
							}
						}
					});
				}
				list.addView(convertView);
			}
		}
	}
}
