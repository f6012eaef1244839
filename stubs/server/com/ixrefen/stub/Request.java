// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import com.alibaba.fastjson.JSONArray;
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

	/** The Filter of a G3 call, or an empty object. */
	JSONObject filter() {
		return orEmpty(body.getJSONObject("Filter"));
	}

	/** The first of the Entities a Save call sends (for an EntityWrapper, its MasterData stays inside). */
	JSONObject entity() {
		JSONArray entities = body.getJSONArray("Entities");
		return entities == null || entities.isEmpty() ? new JSONObject() : entities.getJSONObject(0);
	}

	/** The caller's employee TypeId. */
	String userTypeId() {
		return user == null ? null : user.getString("TypeId");
	}

	private static JSONObject orEmpty(JSONObject obj) {
		return obj != null ? obj : new JSONObject();
	}
}
