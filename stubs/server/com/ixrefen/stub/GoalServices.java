// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

/**
 * The stand-in CRM server's goal, KPI and report services.
 */
class GoalServices {

	private final CrmData data;

	GoalServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
	}
}
