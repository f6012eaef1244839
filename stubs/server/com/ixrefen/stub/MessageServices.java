// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

/**
 * The stand-in CRM server's messages (GetCrmMessageList, UpdateMessageReadState, GetMessageData, GetMessageDataDetail, UpdateMessageTypeReadState) services.
 */
class MessageServices {

	private final CrmData data;

	MessageServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
	}
}
