// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.domain.InitInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
 * <li>topics (BbsTopicInfo): {TypeID, Subject, ReadBy (TypeIds of employees who read it), ...; see NewsServices};</li>
 * <li>messages (MessageInfo): {Id, Subject, ReceiverTypeID, IsRead};</li>
 * <li>todos (ToDoInfo): {TypeID (of the object), ObjectType, DbLx ("1" approve, "2" sign; "1" when absent), Subject,
 * SignerList [{TypeId}] (employees it waits for)}.</li>
 * </ul>
 * Each area of the stand-in keeps its own seed beside it in /seed/AREA.json (see {@link #AREAS}):
 * its collections are added to those of /crm-seed.json and its settings override theirs. Seed
 * dates may be relative to the day the server starts ({@link #RELATIVE_DATE}).
 */
class CrmData {

	final InitInfo settings;
	/** Uhash -> seed user. */
	final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final JSONObject seed;
	private int lastId = 10000;
	/** Uploaded files by server path. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private CrmData(JSONObject seed) {
		this.seed = seed;
		this.settings = seed.getObject("settings", InitInfo.class);
	}

	/** The areas whose seed files /seed/AREA.json are merged into the base seed, when present. */
	static final String[] AREAS = { "message", "news", "customer", "approval", "schedule", "goal", "sales", "trace" };

	static CrmData load() throws IOException {
		InputStream in = CrmData.class.getResourceAsStream("/crm-seed.json");
		if (in == null)
			throw new IOException("crm-seed.json is not on the class path");
		JSONObject seed = JSON.parseObject(CrmServer.read(in));
		for (String area : AREAS) {
			InputStream part = CrmData.class.getResourceAsStream("/seed/" + area + ".json");
			if (part == null)
				continue;
			JSONObject more = JSON.parseObject(CrmServer.read(part));
			for (String key : more.keySet()) {
				Object value = more.get(key);
				if (value instanceof JSONArray && seed.containsKey(key))
					seed.getJSONArray(key).addAll((JSONArray) value);
				else if (value instanceof JSONObject && seed.containsKey(key))
					seed.getJSONObject(key).putAll((JSONObject) value);
				else
					seed.put(key, value);
			}
		}
		resolveDates(seed);
		return new CrmData(seed);
	}

	/** A seed date: {today}, {monday} (of this week) or {month} (its first day), each with an optional +N or -N days (months for month) and " HH:mm". */
	private static final Pattern RELATIVE_DATE = Pattern.compile("\\{(today|monday|month)([+-]\\d+)?( \\d\\d:\\d\\d)?\\}");

	/**
	 * Turns every relative seed date into yyyy-MM-dd HH:mm:ss of that day, so that the seed lies
	 * around the day the server starts.
	 */
	private static void resolveDates(Object node) {
		if (node instanceof JSONArray) {
			JSONArray array = (JSONArray) node;
			for (int i = 0; i < array.size(); i++) {
				if (array.get(i) instanceof String)
					array.set(i, resolveDate(array.getString(i)));
				else
					resolveDates(array.get(i));
			}
		} else if (node instanceof JSONObject) {
			for (Map.Entry<String, Object> entry : ((JSONObject) node).entrySet()) {
				if (entry.getValue() instanceof String)
					entry.setValue(resolveDate((String) entry.getValue()));
				else
					resolveDates(entry.getValue());
			}
		}
	}

	private static String resolveDate(String value) {
		Matcher m = RELATIVE_DATE.matcher(value);
		if (!m.matches())
			return value;
		Calendar cal = Calendar.getInstance();
		int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
		if (m.group(1).equals("monday"))
			cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7) + n);
		else if (m.group(1).equals("month")) {
			cal.set(Calendar.DATE, 1);
			cal.add(Calendar.MONTH, n);
		} else
			cal.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) + (m.group(3) == null ? " 00:00:00" : m.group(3) + ":00");
	}

	/** The rows of a seed collection, as the live objects (changes stick); none when it is absent. */
	List<JSONObject> rows(String collection) {
		JSONArray array = seed.getJSONArray(collection);
		if (array == null) {
			array = new JSONArray();
			seed.put(collection, array);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.size(); i++)
			rows.add(array.getJSONObject(i));
		return rows;
	}

	/**
	 * The bytes of a file on the site: one uploaded to this server, else one shipped with the seed
	 * as /files + path (stubs/server-data/files/...); null when there is none. A leading "~" (the
	 * site root in rich text) is dropped.
	 */
	byte[] file(String path) throws IOException {
		if (path == null)
			return null;
		if (path.startsWith("~"))
			path = path.substring(1);
		byte[] stored = files.get(path);
		if (stored != null)
			return stored;
		InputStream in = path.contains("..") ? null : CrmData.class.getResourceAsStream("/files" + path);
		return in == null ? null : CrmServer.readBytes(in);
	}

	/** Keeps an uploaded file and gives its server path, /up/NUMBER_NAME. */
	String storeFile(String name, byte[] bytes) {
		String path = "/up/" + nextId("") + "_" + name.replaceAll("[^\\w.-]", "_");
		files.put(path, bytes);
		return path;
	}

	/** Stores a new row in a collection (created when absent) and gives it back. */
	JSONObject add(String collection, JSONObject row) {
		rows(collection);
		seed.getJSONArray(collection).add(row);
		return row;
	}

	/** A new key for a stored row: the prefix and a number no earlier call gave. */
	synchronized String nextId(String prefix) {
		return prefix + (++lastId);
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
