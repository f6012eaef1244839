/*
 * Bundles a customization template: field settings for the master part and the first detail part,
 * plus the raw configuration data as text.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 模型定制模板模型
 * 
 *
 */
public class TemplateConfig extends EntityBase {

	private static final long serialVersionUID = 1L;
	
	/**
     * 主单模型段定制
     */
	public FieldInfo MasterFields;
	/**
     * 从单模型段定制
     */
	public FieldInfo Detail1Fields;
	/**
     * 模型定制的数据
     */
	public String ConfigData;

}
