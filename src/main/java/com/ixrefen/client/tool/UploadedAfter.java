/*
 * Callback whose single method receives a list of AnnexInfo records.
 */
package com.ixrefen.client.tool;

import com.ixrefen.domain.AnnexInfo;

import java.util.ArrayList;

public interface UploadedAfter {
	void excute(ArrayList<AnnexInfo> annexs);
}
