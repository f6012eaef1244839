/*
 * Builds the GatherType id/name choices, filtered by the modules ModuleHelper reports, and turns
 * them into a name array for a chooser.
 */
package com.ixrefen.client;

import com.ixrefen.client.tool.ModuleHelper;
import com.ixrefen.domain.IdNamePair;

import java.util.ArrayList;
import java.util.List;

public final class GatherType {
	public static List<IdNamePair> getAll(){
		List<IdNamePair> result=new ArrayList<IdNamePair>();
		// Id "1" needs the sale module and ids "3" and "4" need the contract module, while id "2"
		// is always added.
		if(ModuleHelper.hasSale())
		result.add(new IdNamePair("1","交易收款"));//TRANS
		result.add(new IdNamePair("2","第三方"));//PARTY
		if(ModuleHelper.hasContract()){
			result.add(new IdNamePair("3","合同收款"));//CONTRACT
			result.add(new IdNamePair("4","合同交易收款"));//CONTRACTTRANS
		}
		return result;
	}
	/**
	 * The names keep the list order, so an index picked from this array maps back through
	 * types.get(index).
	 */
	public static String[] toNames(List<IdNamePair> types){
		int len=types.size();
		String[] result=new String[len];
		for(int i=0;i<len;i++){
			result[i]=types.get(i).Name;
		}
		return result;
	}
}
