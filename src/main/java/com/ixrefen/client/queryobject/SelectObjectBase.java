/*
 * Abstract base for paged pick-an-item screens. A subclass supplies its layouts through the
 * constructor, fetches a page in queryData and fills a row in setRowContent, while the inner
 * Builder module does the rest. initForm creates the Builder, which sets the layout, reads the
 * CoObjectQueryFilter from the DATA_KEY_0 extra and loads the first page. onActivityResult and
 * actionClick forward to the Builder, so they depend on initForm having run.
 */
package com.ixrefen.client.queryobject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domainbase.EntityBase;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public abstract class SelectObjectBase<T extends EntityBase> extends Form{
	/**
	 * Filter from the launching intent; fetches never change it, because each one works on a copy.
	 */
	protected CoObjectQueryFilter mfilter;
	protected int mLayoutResId;
	protected int mKeyWordsHint;
	protected int mListItemLayoutResId;
	/**
	 * Selected pairs, created only when mfilter.multiSelect is true.
	 */
	protected ArrayList<IdNamePair> result;


	/**
	 * The filter must be present, because init reads mfilter.multiSelect from it directly; a
	 * requestCode of -1 or lower starts cls without expecting a result.
	 */
	public static void startSelectObjectActivity(Activity context,
			Class<?> cls, int requestCode, CoObjectQueryFilter filter) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("DATA_KEY_0", filter);
		if (requestCode > -1)
			context.startActivityForResult(intent, requestCode);
		else
			context.startActivity(intent);
	}
	
	public SelectObjectBase(int LayoutResId,int KeyWordsHint,int ListItemLayoutResId){
		mLayoutResId = LayoutResId; 
		mKeyWordsHint = KeyWordsHint;
		mListItemLayoutResId = ListItemLayoutResId;
	}
	
	public abstract FetchResult<T> queryData(CoObjectQueryFilter filter,int pageindex,int pagesize);
	
	/**
	 * 设置列表项内容
	 */
	public abstract void setRowContent(T data,View rowView);
	
	/**
	 * 多选中列表项被点击后执行: toggles the row in result by its id (TypeID or TypeId) and name
	 * (Subject, or Name).
	 */
	public void multiSelectRowClick(View rowView, T data){
		// The checkbox is then set from the list itself, so it shows the state after the toggle.
		IdNamePair row = toPair(data);
		if (IdNamePair.contains(result, row.Id))
			IdNamePair.remove(result, row.Id);
		else
			result.add(row);
		((CheckBox) rowView.findViewById(R.id.select_item_sel)).setChecked(IdNamePair.contains(result, row.Id));
	}

	private IdNamePair toPair(T data) {
		// Fields are read by name: the id from TypeID, else TypeId, and the name from Subject,
		// else Name. Example: an entity with only TypeId and Name gives the pair (TypeId, Name).
		// Both values are cast to String.
		Object id = ClassHelper.getField(data, "TypeID"), name = ClassHelper.getField(data, "Subject");
		return new IdNamePair((String) (id != null ? id : ClassHelper.getField(data, "TypeId")),
				(String) (name != null ? name : ClassHelper.getField(data, "Name")));
	}
	
	@Override
	public void backClick(View v) {
		finish();
	}

	private SelectObjectBase<T>.Builder builder;

	@Override
	public void initForm(Bundle savedInstanceState) {
		builder = new Builder();
		builder.init(this, mLayoutResId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		builder.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void actionClick(View v) {
		builder.actionClick(v);
	}

	private class Builder extends com.ixrefen.common.ui.Module<T> {
		@Override
		public void init(Form form, int layoutResId) {
			SelectObjectBase.this.setContentView(layoutResId);
			setForm(form);
			setRefreshList();
			setAdapter();
			EditText keywords = (EditText) getForm().findViewById(R.id.keyWords);
			keywords.setHint(mKeyWordsHint);
			// mfilter is set before queryData, because fetchData, getRowView and itemClick all
			// read it.
			mfilter = (CoObjectQueryFilter) form.getIntent().getSerializableExtra("DATA_KEY_0");
			if (mfilter.multiSelect) {
				Ext.setVisible(form, R.id.btnOk);
				result = new ArrayList<IdNamePair>();
			}
			queryData();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Any screen that returns RESULT_OK makes the list reload with the current keywords.
			if (resultCode == Activity.RESULT_OK)
				builder.queryData();
		}

		@Override
		public void actionClick(View v) {
			if (v.getId() == R.id.btnSearch)
				builder.queryData();
			else if (v.getId() == R.id.btnOk) {
				SelectObjectBase.this.finishOk(result);
			}
		}

		@Override
		public void fetchData() {
			SelectObjectBase.this.asyncData(new AsyncData() {
				@Override
				public Object fetch() {
					// A fresh filter is built for each fetch, so the typed keywords never alter
					// mfilter; Condition and SelectedValues are copied into new lists only when
					// present.
					CoObjectQueryFilter temp = new CoObjectQueryFilter();
					temp.ObjectA = mfilter.ObjectA;
					temp.ObjectATypeID = mfilter.ObjectATypeID;
					temp.KeyWords = Ext.getEditText(getForm(),R.id.keyWords);
					if(Ext.isNotNull(mfilter.Condition)){
						temp.Condition = new ArrayList<>();
						temp.Condition.addAll(mfilter.Condition);
					}
					if (Ext.isNotNull(mfilter.SelectedValues)) {
						temp.SelectedValues = new ArrayList<String>();
						temp.SelectedValues.addAll(mfilter.SelectedValues);
					}
					// Calls the subclass's queryData with the Module's current page and a page
					// size of 10.
					return ((SelectObjectBase)getForm()).queryData(temp, getPageIndex(),10);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void after(Object resultObj) {
					// Only a result that passes checkResult reaches bindList; otherwise the list
					// stays as it is.
					FetchResult<T> mResult = Ext.checkResult((FetchResult<T>) resultObj, true);
					if (Ext.isNotNull(mResult))
						bindList(mResult);
				}
			});
		}

		@Override
		public void itemClick(View rowView, T data) {
			if(mfilter.multiSelect) {
				SelectObjectBase.this.multiSelectRowClick(rowView, data);				
			}
			else
				SelectObjectBase.this.finishOk(data);
		}

		@Override
		public View getRowView(T data, View convertView) {
			if (convertView == null) {
				convertView = SelectObjectBase.this.inflate(mListItemLayoutResId); 
				// The checkbox is made visible only at inflation, since a recycled view already
				// has it and the mode does not change on this screen.
				if (mfilter.multiSelect)
					Ext.setVisible(convertView, R.id.select_item_sel);
			}
			return convertView;
		}


		@SuppressWarnings("unchecked")
		@Override
		public void setRowContent(T data, View rowView) {
			// The checkbox is set from result before the subclass fills the row, so subclasses
			// without checkbox code still show the selection.
			if (mfilter.multiSelect)
				((CheckBox) rowView.findViewById(R.id.select_item_sel)).setChecked(IdNamePair.contains(result, toPair(data).Id));
			((SelectObjectBase)getForm()).setRowContent(data, rowView);
		}
	}
}
