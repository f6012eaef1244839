// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

/**
 * The stand-in CRM server's activity, fee, to-do and workflow services.
 */
class ApprovalServices {

	private final CrmData data;

	ApprovalServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
	}
}
