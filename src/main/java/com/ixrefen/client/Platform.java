/*
 * Shows content categories either as a flat list or as an expandable tree, chosen once in
 * Builder.init by Globals.CONFIG.IsEssenceCRM. Platform only creates Builder and forwards activity
 * results and clicks to it. In tree mode, selecting a tab resets the tree state and sets mType.
 * The async fetch then loads that type's categories into mResult, setRootNodeParentId moves
 * top-level entries under ROOT_PARENT_ID, and buildTree nests row views recursively from there.
 * Tapping a tree row toggles its children, or opens ColumnArticle for a leaf; in list mode a row
 * tap opens ColumnArticle directly.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.CategoryInfo;

public class Platform extends Form{
	private Builder builder;
	
	@Override
	public void initForm(Bundle savedInstanceState)
	{
		// builder must be assigned before init runs: in tree mode init selects the first tab, and
		// that tab's listener calls builder.queryData().
		builder = new Builder();
		builder.init(this, R.layout.platform);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		builder.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void actionClick(View v)
	{
		builder.actionClick(v);
	}	

	private class Builder extends com.ixrefen.common.ui.Module<CategoryInfo> {
		private static final String ROOT_PARENT_ID = "001";
		private LinearLayout mTree;
		/**
		 * Shared by the fetch callback, setRootNodeParentId and buildTree, and replaced by each
		 * successful fetch.
		 */
		private FetchResult<CategoryInfo> mResult;
		/**
		 * mType comes from the selected tab's tag; mParentId is only ever set to ROOT_PARENT_ID,
		 * so the tree is always built from the re-parented top level.
		 */
		private String mType, mParentId = ROOT_PARENT_ID;
		private TagData mCurrentTag;
		private TabLayout tabLayout;
		
		@Override
		public void init(Form form, int layoutResId) {
			disablePage();
			Platform.this.setContentView(layoutResId);
			setForm(form);
			if (Globals.CONFIG.IsEssenceCRM) {//栏目为列表
				Ext.setGone(getForm(), R.id.treeView);
				setRefreshList();
				setAdapter();
				queryData();
			} else {
				Ext.setGone(getForm(), R.id.listView);
				setTabs();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		}
		
		@Override
		public void actionClick(View v) {
			switch(v.getId())
			{
				case R.id.btnRight:
					SearchPage.startActivity(Platform.this.mThis, -1, null);
					break;
			}
		}
		
		@Override
		public void fetchData() {
			Platform.this.asyncData(new AsyncData() {
				@Override
				public Object fetch() {
					return Globals.CONFIG.IsEssenceCRM ? DataHelper.getColumns(Platform.this.getUserTypeId()) 
							: DataHelper.getCategoryList(mType, mParentId);
				}

				@Override
				public void after(Object resultObj) {
					// When checkResult yields null, neither the list nor the tree is touched and
					// the previous content stays.
					mResult = Ext.checkResult((FetchResult<CategoryInfo>)resultObj, false);
					if(Ext.isNotNull(mResult)){
						if (Globals.CONFIG.IsEssenceCRM) {
							bindList(mResult);
						}else {
							// Re-parenting must come before buildTree, which starts from
							// ROOT_PARENT_ID and would otherwise find no top-level entry whose
							// server parent id differs from it.
							setRootNodeParentId();
							buildTree(null, mTree, mParentId);
							// 重置当前节点的展开图标
							if(Ext.isNotNull(mCurrentTag)){
								((ImageView) mCurrentTag.node.findViewById(R.id.tree_node_icon)).setImageResource(R.drawable.ic_node_close);
							}
						}
					}
				}
			});
		}

		@Override
		public void itemClick(View rowView, CategoryInfo data) {
			ColumnArticle.startActivity(Platform.this.mThis, data);
		}

		@Override
		public View getRowView(CategoryInfo data,View rowView) {
			return rowView == null ? Platform.this.inflate(R.layout.column_item) : rowView;
		}

		@Override
		public void setRowContent(CategoryInfo data,View rowView) {
			Ext.setTextView(data.Name, rowView, R.id.column_item_text);
		}
		
		private void setTabs(){
			mTree = (LinearLayout) Platform.this.findViewById(R.id.platform_tree);
			tabLayout = (TabLayout) Platform.this.findViewById(R.id.tablayout);
			Globals.setTabTextColor(tabLayout);
			// Tabs are added unselected so the select() below is a new selection and fires
			// onTabSelected, which does the first load; each tab's tag becomes mType.
			tabLayout.addTab(tabLayout.newTab().setText("栏目1").setTag("1"), false);
			tabLayout.addTab(tabLayout.newTab().setText("栏目2").setTag("2"), false);
			tabLayout.addTab(tabLayout.newTab().setText("栏目3").setTag("3"), false);
			tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// buildTree only appends to mTree, so the old tree has to be removed before
					// the new type loads.
					mTree.removeAllViews();
					mParentId = ROOT_PARENT_ID;
					mCurrentTag = null;
					mType = (String) tab.getTag();
					builder.queryData();
				}
	
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {}
	
				@Override
				public void onTabReselected(TabLayout.Tab tab) {}
			});
			tabLayout.getTabAt(0).select();
		}
		
		/**
		 * Each created node triggers a full scan of mResult.Entities for its own children, so n
		 * entries cost about n² comparisons.
		 */
		private void buildTree(View parentNode, LinearLayout parentNodeList, String parentId) {
			if(Ext.isNotNullOrEmpty(mResult.Entities)){
				for(CategoryInfo data : mResult.Entities){
					if (data.ParentTypeID.equals(parentId)) {//匹配父节点
						final View node = createNode(data);
						parentNodeList.addView(node);
						buildTree(node, (LinearLayout) Ext.find(node, R.id.tree_node_children), data.TypeId);
						// Top-level nodes (parentNode null) have no parent row to mark.
						if(parentNode != null){
							setParentNodeState(parentNode, parentNodeList);
						}
				    }
				}
			}
		}
		
		/**
		 * Runs once for every child found; every call collapses the child container, but the
		 * HasChildren check lets only the first call change the icon.
		 */
		private void setParentNodeState(View parentNode, LinearLayout parentNodeList){
			parentNodeList.setVisibility(View.GONE);
			CategoryInfo parentData = (CategoryInfo) parentNode.getTag();
			if(parentData != null && !parentData.HasChildren){
				parentData.HasChildren = true;
				ImageView icon = (ImageView) getForm().find(parentNode, R.id.tree_node_icon);
		    	icon.setVisibility(View.VISIBLE);
		    	// ic_node_open marks a collapsed node; nodeClick switches to ic_node_close when it
		    	// shows the children.
		    	icon.setImageResource(R.drawable.ic_node_open);
			}
		}
		
		/**
		 * 设置第一级节点的parentId为001
		 */
		private void setRootNodeParentId(){
			// Example: A (TypeId 10, parent 5) and B (TypeId 11, parent 10). No entry has TypeId
			// 5, so A gets ROOT_PARENT_ID; B keeps parent 10 and is nested under A. A
			// self-parented entry also becomes a root, since the lookup skips the entry itself.
			// Once Flag is set, an entry's parent is no longer looked up.
			for(final CategoryInfo node : mResult.Entities){
				boolean isRoot = true;//是否为根节点（即第一级节点）
	    		for(final CategoryInfo item : mResult.Entities){
	    			if(!item.TypeId.equals(node.TypeId) && (item.TypeId.equals(node.ParentTypeID) && !node.Flag)){
	    				isRoot = false;
	    				break;
	    			}
	    		}
	    		if(isRoot){
	    			node.ParentTypeID = ROOT_PARENT_ID;
	    		}
	    		node.Flag = true;
	    	}
		}
		
		//构建导航树节点
		public View createNode(CategoryInfo item){
			View node = Platform.this.inflate(R.layout.tree_node);
			// This tag holds the CategoryInfo that setParentNodeState reads; the name row's tag
			// below holds the TagData that nodeClick reads.
			node.setTag(item);
			Ext.setTextView(item.Name, node, R.id.tree_node_name);
			TagData tag = new TagData();
			tag.node = node;
			tag.data = item;
			View nameRow = node.findViewById(R.id.tree_node_row);
			nameRow.setTag(tag);
			nameRow.setOnClickListener(nodeClick);
			return node;
		}
		
		View.OnClickListener nodeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentTag = (TagData) v.getTag();
				if(Ext.isNotNull(mCurrentTag)){
					if(mCurrentTag.data.HasChildren){
						LinearLayout children = (LinearLayout) mCurrentTag.node.findViewById(R.id.tree_node_children);
						ImageView icon = (ImageView) mCurrentTag.node.findViewById(R.id.tree_node_icon);
						if(children.getVisibility() == View.VISIBLE){
							icon.setImageResource(R.drawable.ic_node_open);
							children.setVisibility(View.GONE);
						}else {
							icon.setImageResource(R.drawable.ic_node_close);
							children.setVisibility(View.VISIBLE);
						}
					}else {
						ColumnArticle.startActivity(Platform.this.mThis, mCurrentTag.data);
					}
				}
			}
		};
		
		/**
		 * Links a tapped name row back to its whole node view and its category, so one shared
		 * listener serves every row.
		 */
		private class TagData {
			View node;
			CategoryInfo data;
		}

	}

}
