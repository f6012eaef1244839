// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.domain.InitInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in CRM server's data: a fresh copy of /crm-seed.json for each server, changed in
 * place by the services, plus the live sessions. Seed layout (field names as in the domain
 * classes where there is one):
 * <ul>
 * <li>settings: InitInfo fields;</li>
 * <li>departments: {TypeId, Name};</li>
 * <li>employees: {TypeId, Name, DepartmentTypeId, HeadPicture (optional)};</li>
 * <li>users: {Id (login name), Password (plain), TypeId (employee), IsAdmin, Modules (module
 * codes), Rights (PermissionInfo flag names), Hardware (bound device, optional)};</li>
 * <li>topics (BbsTopicInfo): {TypeID, Subject, ReadBy (TypeIds of employees who read it)};</li>
 * <li>messages (MessageInfo): {Id, Subject, ReceiverTypeID, IsRead};</li>
 * <li>todos (ToDoInfo): {TypeID, Subject, SignerList [{TypeId}] (employees it waits for)}.</li>
 * </ul>
 */
class CrmData {

	final InitInfo settings;
	/** Uhash -> seed user. */
	final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final JSONObject seed;

	private CrmData(JSONObject seed) {
		this.seed = seed;
		this.settings = seed.getObject("settings", InitInfo.class);
	}

	static CrmData load() throws IOException {
		InputStream in = CrmData.class.getResourceAsStream("/crm-seed.json");
		if (in == null)
			throw new IOException("crm-seed.json is not on the class path");
		return new CrmData(JSON.parseObject(CrmServer.read(in)));
	}

	/** The rows of a seed collection, as the live objects (changes stick). */
	List<JSONObject> rows(String collection) {
		JSONArray array = seed.getJSONArray(collection);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.size(); i++)
			rows.add(array.getJSONObject(i));
		return rows;
	}

	/** The first row of a collection whose field equals value, or null. */
	JSONObject find(String collection, String field, String value) {
		for (JSONObject row : rows(collection)) {
			if (value != null && value.equals(row.getString(field)))
				return row;
		}
		return null;
	}
}
