package com.ixrefen.common.time;

/**
 * 为转轮视图实现接口。
 */
public interface WheelAdapter {
	/** 返回总共项目数 */
	public int getItemsCount();

	/** 返回项目指定索引 */
	public String getItem(int index);
	
	/** 返回条目的最大长度*/
	public int getMaximumLength();
}
