// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

/**
 * The stand-in CRM server's check-in, attendance and trace services.
 */
class TraceServices {

	private final CrmData data;

	TraceServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
	}
}
