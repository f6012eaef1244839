/*
 * An id and display name with a selection flag, plus static helpers for lists of them. The helpers
 * look up and remove entries by id, comma-join names or ids, and convert to and from EmployeeInfo,
 * InterunitInfo and LinkManInfo lists by copying the id into TypeId and the name into Name. Id is
 * not declared here; it comes from the base class.
 */
package com.ixrefen.domain;

import com.ixrefen.common.Ext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IdNamePair extends AnnexBase {

	private static final long serialVersionUID = 1L;

	public IdNamePair() {

	}

	/**
	 * Sets the inherited Id and the Name; IsSelected stays false.
	 */
	public IdNamePair(String id, String name) {
		this.Id = id;
		this.Name = name;
	}

	public String Name;

	public boolean IsSelected;
	
	
	/**
	 * Compares each element's Id exactly and case-sensitively against the argument, stopping at
	 * the first hit.
	 */
	public static boolean contains(List<IdNamePair> list,String Id)
	{
		for(IdNamePair obj : list)
		{
			if (obj.Id.equals(Id))
				return true;
		}
		return false;
	}
	
	/**
	 * Removes only the first element with a matching Id. The break right after removal leaves the
	 * loop before the iterator can detect the change, which on the standard lists would otherwise
	 * throw ConcurrentModificationException on the next step.
	 */
	public static void remove(List<IdNamePair> list,String Id)
	{
		for(IdNamePair obj : list)
		{
			if (obj.Id.equals(Id))
			{
				list.remove(obj);
				break;
			}
		}
	}
	
	/**
	 * Comma-joins names in list order, e.g. names A and B give "A,B"; an empty list gives an empty
	 * string.
	 */
	public static String getNameString(List<IdNamePair> list)
	{
		StringBuilder sb = new StringBuilder();
		for(IdNamePair obj : list)
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append(obj.Name);
		}
		return sb.toString();
	}
	
	/**
	 * Joins the same way as getNameString, applied to Id.
	 */
	public static String getIdString(List<IdNamePair> list)
	{
		StringBuilder sb = new StringBuilder();
		for(IdNamePair obj : list)
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append(obj.Id);
		}
		return sb.toString();
	}
	
	/**
	 * Returns an array of the same length and order as the list, holding only the names.
	 */
	public static String[] getNameList(List<IdNamePair> list)
	{
		int len = list.size();
		String[] array = new String[len];
		for(int i =0;i<len;i++)
		{
			array[i] = list.get(i).Name;
		}
		return array;
	}
	
	/**
	 * 普通列表转为员工列表
	 * @param list
	 * @return
	 */
	public static List<EmployeeInfo> toEmployeeList(List<IdNamePair> list){
		// Each conversion builds a fresh list and copies only Id and Name, not IsSelected. When
		// Ext.isNotNullOrEmpty rejects the input, the result is an empty list and never null.
		List<EmployeeInfo> result = new LinkedList<EmployeeInfo>();
		if(Ext.isNotNullOrEmpty(list)){
			for(IdNamePair item : list){
				EmployeeInfo obj = new EmployeeInfo();
				obj.TypeId = item.Id;
				obj.Name = item.Name;
				result.add(obj);
			}
		}
		return result;
	}
	
	/**
	 * 员工列表，转普通列表
	 * @param list
	 * @return
	 */
	public static ArrayList<IdNamePair> toListByEmployee(List<EmployeeInfo> list){
		ArrayList<IdNamePair> result = new ArrayList<IdNamePair>();
		if(Ext.isNotNullOrEmpty(list)){
			for (EmployeeInfo item : list) {
				IdNamePair obj = new IdNamePair();
				obj.Id = item.TypeId;
				obj.Name = item.Name;
				result.add(obj);
			}
		}
		return result;
	}
	
	
	
	/**
	 * 普通集合转公司列表
	 * @param list
	 * @return
	 */
	public static List<InterunitInfo> toInterunitList(List<IdNamePair> list){
		List<InterunitInfo> result = new LinkedList<InterunitInfo>();
		if(Ext.isNotNullOrEmpty(list)){
			for(IdNamePair item : list){
				InterunitInfo obj = new InterunitInfo();
				obj.TypeId = item.Id;
				obj.Name = item.Name;
				result.add(obj);
			}
		}
		return result;
	}
	
	/**
	 * 公司列表转IdNamePair列表
	 * @param list
	 * @return
	 */
	public static ArrayList<IdNamePair> toListByInterunit(List<InterunitInfo> list){
		ArrayList<IdNamePair> result = new ArrayList<IdNamePair>();
		if(Ext.isNotNullOrEmpty(list)){
			for (InterunitInfo item : list) {
				IdNamePair obj = new IdNamePair();
				obj.Id = item.TypeId;
				obj.Name = item.Name;
				result.add(obj);
			}
		}
		return result;
	}
	
	
	/**
	 * 普通集合转为联系人列表
	 * @param list
	 * @return
	 */
	public static List<LinkManInfo> toLinkmanList(List<IdNamePair> list){
		List<LinkManInfo> result = new LinkedList<LinkManInfo>();
		if(Ext.isNotNullOrEmpty(list)){
			for(IdNamePair item : list){
				LinkManInfo obj = new LinkManInfo();
				obj.TypeId = item.Id;
				obj.Name = item.Name;
				result.add(obj);
			}
		}
		return result;
	}
	
	/**
	 * 联系人列表转IdNamePair
	 * @param list
	 * @return
	 */
	public static ArrayList<IdNamePair> toListByLinkman(List<LinkManInfo> list){
		ArrayList<IdNamePair> result = new ArrayList<IdNamePair>();
		if(Ext.isNotNullOrEmpty(list)){
			for (LinkManInfo item : list) {
				IdNamePair obj = new IdNamePair();
				obj.Id = item.TypeId;
				obj.Name = item.Name;
				result.add(obj);
			}
		}
		return result;
	}
}
