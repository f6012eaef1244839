// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import com.alibaba.fastjson.JSONObject;

/**
 * One DataPortal call as a service of the stand-in CRM server sees it: the parsed CommandGet or
 * Command envelope, its Token and Parameters, and the seed user of the caller's session.
 */
class Request {

	/** The whole envelope (Token, Parameters, Filter, Entities, PageIndex, PageSize). */
	final JSONObject body;
	final JSONObject token;
	final JSONObject params;
	/** The seed user of the session named by Token.Uhash; null when there is none. */
	JSONObject user;

	Request(JSONObject body) {
		this.body = body != null ? body : new JSONObject();
		this.token = orEmpty(this.body.getJSONObject("Token"));
		this.params = orEmpty(this.body.getJSONObject("Parameters"));
	}

	/** A parameter value, or null when the client left it out. */
	String param(String name) {
		return params.getString(name);
	}

	private static JSONObject orEmpty(JSONObject obj) {
		return obj != null ? obj : new JSONObject();
	}
}
