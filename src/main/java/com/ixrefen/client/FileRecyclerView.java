/*
 * Shows attachments as a three-column grid in which images appear as thumbnails and other files as
 * their name with the size in KB. Files that can be opened have an underlined link. One of the
 * build overloads must be called first, because it sets the hosting Form, the backing list and the
 * adapter that add relies on. The adapter reads dataList directly. Adding files, or deleting a
 * local image through its delete button, changes that list, recomputes the minimum height and
 * notifies the adapter.
 */
package com.ixrefen.client;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ViewImage;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.AnnexBase;
import com.ixrefen.domain.AnnexInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

public class FileRecyclerView extends RecyclerView  {
	private Form form;
	private List<AnnexInfo> dataList;
 	private FileAdapter adapter;

	public FileRecyclerView(Context context) {
		super(context);
	}

	public FileRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void build(AnnexBase dataCtx) {
		// getContext must be a Form, otherwise this cast throws ClassCastException.
		form=(Form)getContext();
		// An empty or null Annexs is replaced by a new list stored back on dataCtx, so files added
		// later end up in dataCtx.Annexs.
		if(Ext.isNullOrEmpty(dataCtx.Annexs))dataCtx.Annexs=new LinkedList<AnnexInfo>();
		dataList=dataCtx.Annexs;			
		create();
	}
	public void build(List<AnnexInfo> annexs) {
		form=(Form)getContext();
		// A non-empty list is shared with the caller, but for an empty one a fresh list is used,
		// so later adds do not reach the caller's list.
		dataList=Ext.isNullOrEmpty(annexs)?new LinkedList<AnnexInfo>():annexs;	
		create();
	}
	private void create(){
		setItemAnimator(new DefaultItemAnimator());
		measureHeight();
		setLayoutManager(new GridLayoutManager(form, 3));
		adapter = new FileAdapter();
        setAdapter(adapter);
	}
	private void measureHeight(){
		// Reserves 100 pixels per row of three, rounding up: 4 files give 4/3+1 = 2 rows, so 200;
		// 6 files also give 200; 0 files give 0.
		setMinimumHeight(dataList.size()%3==0?dataList.size() / 3*100:(dataList.size() / 3+1)*100);
	}
	public void add(AnnexInfo file){
		if(Ext.isNotNull(file)){
			dataList.add(file);
			measureHeight();
			adapter.notifyDataSetChanged();
		}		
	}
	public void add(List<AnnexInfo> file){
		if(Ext.isNotNull(file)){
			dataList.addAll(file);
			measureHeight();
			adapter.notifyDataSetChanged();
		}		
	}

	private boolean isImage(String fileName){
		// Only .jpg and .png suffixes, in any case, count as images; other files go to the name
		// branch.
		return fileName.toLowerCase().endsWith(".jpg")||fileName.toLowerCase().endsWith(".png");
	}
	private class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
		class FileViewHolder extends RecyclerView.ViewHolder {
			TextView name;
			ImageView icon;
			Button btnDelete;
			public FileViewHolder(View view) {
				super(view);
				name = (TextView) form.find(view, R.id.name);
				icon = (ImageView) form.find(view, R.id.icon);
				btnDelete=(Button) form.find(view, R.id.btnDelete);
				btnDelete.setVisibility(GONE);
			}
		}

		@Override
		public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			FileViewHolder holder = new FileViewHolder(LayoutInflater.from(form).inflate(R.layout.view_imgfile_item, parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(FileViewHolder holder, final int position) {
			final AnnexInfo data = dataList.get(position);															
			if (data != null) {
				if(isImage(data.FileName)&&!data.NotShowImage){
					holder.name.setVisibility(android.view.View.GONE);
					holder.icon.setVisibility(android.view.View.VISIBLE);
					 // A non-empty TempPath marks a local image: it is decoded from FilePath and
					 // gets a delete button, and on failure the image is cleared and the exception
					 // text is toasted.
					 if(Ext.isNotNullOrEmpty(data.TempPath)){
						 holder.btnDelete.setVisibility(VISIBLE);
						 try {
							holder.btnDelete.setOnClickListener(new OnClickListener() {
							
								@Override
								public void onClick(View v) {
									// The contains check makes a repeated click on an already
									// removed file do nothing.
									if(dataList.contains(data)){
										dataList.remove(data);
										adapter.notifyDataSetChanged();
										measureHeight();
									}									
								}
							});
							 holder.btnDelete.setTag(data);
							holder.icon.setImageBitmap(Ext.createBitmap(new FileInputStream(data.FilePath)));
						} catch (Exception e) {
							holder.icon.setImageBitmap(null);
							form.showToast(e.toString());
						}
					 }else{ holder.btnDelete.setVisibility(GONE);
					 Globals.loadImageMini(holder.icon,data.FilePath);
					 holder.icon.setOnClickListener(imageClick);
					 // imageClick reads this URL from the tag to open the image viewer.
					 holder.icon.setTag(Globals.getImageUrl(data.FilePath));
					 }
				}else{
					 holder.icon.setVisibility(android.view.View.GONE);
					 holder.name.setVisibility(android.view.View.VISIBLE);
					 holder.btnDelete.setVisibility(GONE);
					 data.CanOpen=Ext.isFileCanOpen(data.FileName);
					 // Size must parse as an int or NumberFormatException is thrown; for example
					 // Size "2048" with FileName "a.doc" shows "a.doc (2.00KB)".
					 String fileName=String.format("%1$s (%2$sKB)", data.FileName,String.format("%.2f", (Integer.parseInt(data.Size)/ 1024.0)));
					 if(data.CanOpen){
						 holder.name.setText(Ext.toUnderline(fileName));
						 holder.name.setTextColor(form.getResources().getColor(R.color.button));
						 holder.name.setOnClickListener(openClick);
						 // openClick reads the AnnexInfo back from this tag.
						 holder.name.setTag(data);
					 }else{
						 holder.name.setText(fileName);
					 }					
				}				
			}
		}

		@Override
		public int getItemCount() {
			return dataList.size();
		}
	}
	 OnClickListener imageClick=new OnClickListener() {		
			@Override
			public void onClick(View v) {
				String url=(String)v.getTag();						
			    ViewImage.startActivity(form,-1, url);
			}
		};
		private OnClickListener openClick = new OnClickListener() {
			public void onClick(View v) {
				 final AnnexInfo data=(AnnexInfo)v.getTag();
				if (validate(data)) {
					// The download runs on a new thread, using WEB_SITE_URL followed by FilePath,
					// and the file is opened only if downloadFile returns a file.
					new Thread(){
						public void run() { 							
							try {
								String url=Ext.WEB_SITE_URL+data.FilePath;
								File saveFile = Ext.downloadFile(url,data.FileName);
								if (saveFile != null) {
									Ext.openFile(form, saveFile.getPath());
								} 
							} catch(Exception e) {
							}					
						}}.start();	
			}}
		};
		private boolean validate(AnnexInfo data) {
			boolean isValid = true;
			// External storage is the only condition checked; without it a toast is shown and
			// nothing is downloaded.
			if (!Ext.isExternalStorage()) {
				form.showToast("请先插入SD卡！");
				isValid = false;
			}				
			return isValid;
		}
		
}
