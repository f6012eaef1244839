// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

/**
 * The stand-in CRM server's customer, contact, product and object-picker services.
 */
class CustomerServices {

	private final CrmData data;

	CustomerServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
	}
}
