// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

/**
 * The stand-in CRM server's news platform and attachment list services.
 */
class NewsServices {

	private final CrmData data;

	NewsServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
	}
}
