// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

/**
 * The stand-in CRM server's schedule services.
 */
class ScheduleServices {

	private final CrmData data;

	ScheduleServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
	}
}
