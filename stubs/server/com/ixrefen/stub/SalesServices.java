// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

/**
 * The stand-in CRM server's sales-task and service services.
 */
class SalesServices {

	private final CrmData data;

	SalesServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
	}
}
