/*
 * Serializable holder for two lists of app modules: the main apps and the full app list.
 */
package com.ixrefen.client;

import com.ixrefen.client.tool.ModuleInfo;
import com.ixrefen.domainbase.EntityBase;

import java.util.List;

public class MenuCache extends EntityBase {
	private static final long serialVersionUID = 1L;
	public List<ModuleInfo> MainApps;
	public List<ModuleInfo> Apps;
}
