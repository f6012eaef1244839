/*
 * Base entity that carries an attachment list and can delete the local temporary copies of those
 * attachments.
 */
package com.ixrefen.domain;

import com.ixrefen.common.Ext;
import com.ixrefen.domainbase.EntityBase;

import java.io.File;
import java.util.List;

public class AnnexBase extends EntityBase {
	private static final long serialVersionUID = 1L;
	public List<AnnexInfo> Annexs;
	
	/**
	 * Skips entries with no temp path; any exception ends the loop quietly, leaving later files
	 * undeleted.
	 */
	public void deleteTempFile(){
		if(Ext.isNotNullOrEmpty(Annexs)){
			try{
				for(AnnexInfo obj:Annexs){
					if(Ext.isNotNullOrEmpty(obj.TempFilePath)){
						File file = new File(obj.TempFilePath);
						if(file.exists())
							file.delete();
					}
				}
			}catch(Exception e){

			}
		}
	}
}
