/*
 * Builds rows for a schedule list and adds them to the layout supplied by a ScheduleCreator, which
 * also provides the current form, the current row and a handler for finish results. Each row gets
 * a CacheRowView holding its views and its ScheduleInfo, set as the tag on both the row and its
 * finish button so the click listeners can recover the data. Tapping a row records it as current
 * and opens ScheduleDetail with request code 106. Tapping finish marks the item with Status 1,
 * saves it, and sends the save result to the creator's finish handler as a Message.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.ScheduleInfo;
import com.ixrefen.domain.ServiceType;

public class ScheduleHelper {
	private static final String NO_CONTENT_TIP = "(无内容)";

	/**
	 * Expects a ScheduleInfo as the view's tag and opens MapPage with latitude, longitude and
	 * place name under DATA_KEY_0 to DATA_KEY_2; an untagged view does nothing.
	 */
	View.OnClickListener adressNameClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ScheduleInfo obj = (ScheduleInfo) v.getTag();
			if (obj != null) {
				Intent intent = new Intent(creator.getCurrentForm(),
						MapPage.class);
				intent.putExtra("DATA_KEY_0", obj.Latitude);
				intent.putExtra("DATA_KEY_1", obj.Longitude);
				intent.putExtra("DATA_KEY_2", obj.AdressName);
				creator.getCurrentForm().startActivity(intent);
			}
		}
	};

	private ScheduleCreator creator;
	
	public ScheduleHelper(ScheduleCreator creator){
		this.creator = creator;
	}

	public void setTitleColor(ViewHolder holder, int color) {
		holder.subject.setTextColor(color);
	}

	public View createListRow(ScheduleInfo data) {
		View convertView = creator.getCurrentForm().inflate(R.layout.schcedule_list_item);

		ViewHolder holder = new ViewHolder();
		holder.icon = convertView
				.findViewById(R.id.calendar_list_item_icon);
		holder.subject = convertView
				.findViewById(R.id.calendar_list_item_subject);
		// Status 0 marks an unfinished item (completion sets it to 1), and its title is drawn red.
		if (data.Status == 0) {
			setTitleColor(holder,Color.RED);
		}

		holder.contentText = convertView.findViewById(R.id.calendar_list_item_content);
		holder.btnFinish = convertView
				.findViewById(R.id.calendar_list_item_btnFinish);
		// The finish button appears only for the item's creator while the item is unfinished; in
		// every other case it is hidden.
		if (creator.getCurrentForm().getApp().getUser_2().TypeId.equals(data.CreatorTypeID)
				&& data.Status == 0) {
			holder.btnFinish.setFocusable(false);
			holder.btnFinish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag was set by setListRowViewHolder, which runs after this listener is
					// attached but before the row is added to the layout.
					creator.setCurrentRowView((CacheRowView) v.getTag());
					if (creator.getCurrentRowView() != null
							&& creator.getCurrentRowView().data != null) {
						creator.getCurrentForm().showProgress();
						creator.getCurrentRowView().data.Status = 1;
						Message msg = Message.obtain();
						// The save is called directly in the click handler rather than through
						// asyncData, and whatever it returns travels as msg.obj; the progress
						// indicator is shown before it.
						msg.obj = DataPortal
								.Save(ServiceType.SaveScheduleComplete
										.toString(), creator.getCurrentRowView().data);
						creator.getFinishHandler().sendMessage(msg);
					}
				}
			});
		} else {
			holder.btnFinish.setVisibility(View.GONE);
		}

		holder.creator = convertView
				.findViewById(R.id.calendar_list_item_creator);
		holder.creatorDate = convertView
				.findViewById(R.id.calendar_list_item_date);
		
		// Must run after all holder fields are filled, since it reads them.
		setListRowViewHolder(convertView, holder, data);

		creator.getListLayout().addView(convertView);
		
		return convertView;
	}

	private void setListRowViewHolder(View root, ViewHolder holder,
			ScheduleInfo data) {
		CacheRowView rowView = new CacheRowView();
		rowView.data = data;
		rowView.view = holder;

		// One CacheRowView shared by button and root means both listeners see the same data
		// object, so the Status change made by finish is visible to later taps on the row.
		holder.btnFinish.setTag(rowView);

		rowView.rootView = root;
		rowView.rootView.setTag(rowView);
		rowView.rootView.setOnClickListener(detailClick);

		// Falls back to the default user drawable when the item has no head picture.
		if (Ext.isNotNullOrEmpty(data.HeadPicture)) {
			Globals.loadIcon(rowView.view.icon,
					data.HeadPicture);
		} else {
			rowView.view.icon.setImageDrawable(creator.getCurrentForm().getResources().getDrawable(
					R.drawable.ic_default_user));
		}
		holder.subject.setText(data.Subject);

		if (Ext.isNotNullOrEmpty(data.Content)) {
			holder.contentText.setText(data.Content);
		} else {
			holder.contentText.setText(NO_CONTENT_TIP);
		}

		holder.creator.setText(data.CreatorName);
		holder.creatorDate.setText(DateHelper
				.toCrmDateString(data.CreateDate));
	}


	// 每个列表项的控件
	public static class ViewHolder {
		ImageView icon;
		TextView subject;
		TextView contentText;
		Button btnFinish;
		WebView content;
		TextView creator;
		LinearLayout listContacter;
		LinearLayout listKnownUser;
		LinearLayout listCustomer;
		LinearLayout listComment;
		LinearLayout listResult;
		LinearLayout fileLayout;
		TextView creatorDate;
		ImageButton btnAddResult;
		ImageButton btnAddComment;
		TextView gpsAdress;
	}

	/**
	 * Per-row tag tying the row's root view, its ViewHolder and the ScheduleInfo shown in it.
	 */
	public static class CacheRowView {
		View rootView;
		ViewHolder view;
		ScheduleInfo data;
	}

	private View.OnClickListener detailClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The current row is replaced even when the tag is null; the detail screen opens only
			// for a tagged row, passing its TypeId under DATA_KEY_0 with request code 106.
			CacheRowView rowView = (CacheRowView) v.getTag();
			creator.setCurrentRowView(rowView);
			if (Ext.isNotNull(rowView)) {
				Intent intent = new Intent(creator.getCurrentForm(), ScheduleDetail.class);
				intent.putExtra("DATA_KEY_0", rowView.data.TypeId);
				creator.getCurrentForm().startActivityForResult(intent, 106);
			}
		}
	};
}
