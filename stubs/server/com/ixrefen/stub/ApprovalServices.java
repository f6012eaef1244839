// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.ok;

import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.RightInfo;

/**
 * The stand-in CRM server's activity, fee, to-do and workflow services.
 */
class ApprovalServices {

	private final CrmData data;
	private CrmServer server;

	ApprovalServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		this.server = server;
		server.service("GetDataDetailRight", this::getDataDetailRight);
	}

	/** The caller's rights on one record (objectType, typeID): the bits its area gives. */
	FetchResult<?> getDataDetailRight(Request req) {
		RightInfo right = new RightInfo();
		right.TypeID = req.param("typeID");
		right.ObjectType = Integer.parseInt(req.param("objectType"));
		right.Right = server.rights(req.param("objectType"), req.user, right.TypeID);
		return ok(right);
	}
}
