/*
 * Describes a related object by type number and id, with permission letters. Static helpers turn
 * lists of other entities into such references.
 */
package com.ixrefen.domain;

import com.ixrefen.common.Ext;
import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;
import java.util.List;

/**
 * 关联对象信息
 * 
 */
public class CoObjectInfo extends EntityBase {
	private static final long serialVersionUID = 1L;
	public int ObjectType;
	public String ObjectTypeId;
	public String Operation; //操作权限，RWMC
		
	public CoObjectInfo(){
		
	}
	
	public CoObjectInfo(int objectType, String objectTypeId){
		this.ObjectType = objectType;
		this.ObjectTypeId = objectTypeId;
	}
	
	/**
	 * Every converter returns a new list, empty when Ext.isValid rejects the input, so callers
	 * never get null; each item adds one entry in input order.
	 */
	public static List<CoObjectInfo> toCoObjectList(int objectType, List<IdNamePair> list){
		List<CoObjectInfo> objList = new LinkedList<>();
		if(Ext.isValid(list)){
			for(IdNamePair obj: list){				
				objList.add(new CoObjectInfo(objectType, obj.Id));
			}
		}
		return objList;
	}
	
	/**
	 * The type is fixed to BusinessType.Interunit; e.g. two InterunitInfo items give two entries
	 * of type 6 with their TypeIds.
	 */
	public static List<CoObjectInfo> toInterunitCoObjectList(List<InterunitInfo> list){
		List<CoObjectInfo> objList = new LinkedList<>();
		if(Ext.isValid(list)){
			for(InterunitInfo obj: list){				
				objList.add(new CoObjectInfo(BusinessType.Interunit, obj.TypeId));
			}
		}
		return objList;
	}
	
	/**
	 * Unlike the interunit and linkman helpers, the type comes from the caller.
	 */
	public static List<CoObjectInfo> toEmployeeCoObjectList(int objectType, List<EmployeeInfo> list){
		List<CoObjectInfo> objList = new LinkedList<>();
		if(Ext.isValid(list)){
			for(EmployeeInfo obj: list){				
				objList.add(new CoObjectInfo(objectType, obj.TypeId));
			}
		}
		return objList;
	}
	
	public static List<CoObjectInfo> toLinkmanCoObjectList(List<LinkManInfo> list){
		List<CoObjectInfo> objList = new LinkedList<>();
		if(Ext.isValid(list)){
			for(LinkManInfo obj: list){				
				objList.add(new CoObjectInfo(BusinessType.Linkman,obj.TypeId));
			}
		}
		return objList;
	}
}
