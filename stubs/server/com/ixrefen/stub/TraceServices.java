// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.as;
import static com.ixrefen.stub.CrmServer.fail;
import static com.ixrefen.stub.CrmServer.ok;
import static com.ixrefen.stub.CrmServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.SignInInfo;
import com.ixrefen.domain.SignInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in CRM server's check-in, attendance and trace services. Collections:
 * <ul>
 * <li>signIns (SignInInfo): {TypeID, ObjectType 77, Creator, CreateDate, Description, Address,
 * Latitude, Longitude, InterunitList [{Key, Value}]};</li>
 * <li>supports: {CoObject (object type), CoObjectTypeID, Supporters [employee TypeIds]} (likes of
 * check-ins and schedules);</li>
 * <li>traceWatches: {OwnerTypeId, Members [employee TypeIds]} (whose trace an employee follows);</li>
 * <li>shifts: {Name, Begin, End} (HH:mm), the first two are the attendance shifts;</li>
 * <li>workSigns: {EmployeeTypeId, Day, SignType, Time, AdressName, Latitude, Longitude}.</li>
 * </ul>
 * GetSignInList also reads the schedule area's schedules (ScheduleInfo rows).
 */
class TraceServices {

	private final CrmData data;

	TraceServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("AddSignIn", this::addSignIn);
		server.service("GetSignInList", this::getSignInList);
		server.service("AddSignInSupport", this::addSignInSupport);
		server.service("GetDefaultTaskCreator", this::getDefaultTaskCreator);
		server.service("SaveAddDefaultTaskCreator", req -> watch(req, true));
		server.service("SaveDeleteDefaultTaskCreator", req -> watch(req, false));
		server.service("GetCheckSignInOrOut", this::getCheckSignInOrOut);
		server.service("SaveWorkSign", this::saveWorkSign);
	}

	/** Stores the caller's check-in at its location, with its customers and photos. */
	FetchResult<?> addSignIn(Request req) {
		JSONObject sign = req.entity();
		if (sign.getDoubleValue("Latitude") == 0 && sign.getDoubleValue("Longitude") == 0)
			return fail("没有位置信息，无法签到！");
		if (sign.getString("Description") != null && sign.getString("Description").length() > 100)
			return fail("备注只能输入100个字！");
		JSONObject row = new JSONObject();
		row.put("TypeID", data.nextId("S"));
		row.put("ObjectType", 77);
		row.put("Creator", req.userTypeId());
		row.put("CreateDate", CommonServices.now());
		for (String field : new String[] { "Description", "Address", "Latitude", "Longitude", "InterunitList" })
			row.put(field, sign.get(field));
		CommonServices.storeAnnexes(data, "77", row.getString("TypeID"), req.user, sign.getJSONArray("Annexs"));
		data.add("signIns", row);
		return ok();
	}

	/**
	 * An employee's check-ins ("2"), schedules with a location ("1") or both ("3") from BeginDate to
	 * EndDate, newest first, with likes, comment counts and attachments.
	 */
	FetchResult<?> getSignInList(Request req) {
		String creator = req.param("Creator");
		String range = req.param("SignInRange");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (!"1".equals(range)) {
			for (JSONObject row : data.rows("signIns")) {
				if (row.getString("Creator").equals(creator) && inDays(req, row.getString("CreateDate")))
					rows.add(counted(req, (JSONObject) row.clone()));
			}
		}
		if (!"2".equals(range)) {
			for (JSONObject schedule : data.rows("schedules")) {
				String begin = schedule.getString("BeginDate");
				if (!creator.equals(schedule.getString("CreatorTypeID")) || !inDays(req, begin)
						|| schedule.getDoubleValue("Latitude") == 0 && schedule.getDoubleValue("Longitude") == 0)
					continue;
				JSONObject row = new JSONObject();
				row.put("TypeID", schedule.getString("TypeId"));
				row.put("ObjectType", 15);
				row.put("Creator", creator);
				row.put("CreateDate", begin);
				row.put("Description", schedule.getString("Subject"));
				row.put("Address", schedule.getString("AdressName"));
				row.put("Latitude", schedule.get("Latitude"));
				row.put("Longitude", schedule.get("Longitude"));
				JSONArray customers = new JSONArray();
				JSONArray interunits = schedule.getJSONArray("InterunitList");
				for (int i = 0; interunits != null && i < interunits.size(); i++) {
					JSONObject customer = new JSONObject();
					customer.put("Key", interunits.getJSONObject(i).getString("TypeId"));
					customer.put("Value", interunits.getJSONObject(i).getString("Name"));
					customers.add(customer);
				}
				row.put("InterunitList", customers);
				rows.add(counted(req, row));
			}
		}
		rows.sort(Comparator.comparing((JSONObject row) -> row.getString("CreateDate")).reversed());
		return page(req, as(rows, SignInInfo.class));
	}

	private static boolean inDays(Request req, String date) {
		String day = date == null || date.length() < 10 ? null : date.substring(0, 10);
		String begin = req.param("BeginDate"), end = req.param("EndDate");
		return day != null && (begin == null || begin.isEmpty() || day.compareTo(begin) >= 0)
				&& (end == null || end.isEmpty() || day.compareTo(end) <= 0);
	}

	/** Adds the creator's name and photo, the likes, the comment count and the attachments to a row. */
	private JSONObject counted(Request req, JSONObject row) {
		String objectType = row.getString("ObjectType");
		String typeId = row.getString("TypeID");
		JSONObject creator = CommonServices.employee(data, row.getString("Creator"));
		row.put("CreatorName", creator == null ? null : creator.getString("Name"));
		row.put("HeadPhoto", creator == null ? null : creator.getString("HeadPicture"));
		JSONArray supporters = supporters(objectType, typeId, false);
		row.put("IsSupport", supporters.contains(req.userTypeId()));
		row.put("SupportAmount", supporters.size());
		row.put("ReplyAmount", CommonServices.comments(data, objectType, typeId).size());
		JSONArray annexs = new JSONArray();
		for (JSONObject annex : data.rows("annexes")) {
			if (objectType.equals(annex.getString("CoObject")) && typeId.equals(annex.getString("CoObjectTypeID")))
				annexs.add(annex);
		}
		row.put("Annexs", annexs);
		return row;
	}

	/** Likes the object (EvaluateInfo CoObject, CoObjectTypeID) for the caller, or takes the like back. */
	FetchResult<?> addSignInSupport(Request req) {
		JSONObject evaluate = req.entity();
		JSONArray supporters = supporters(evaluate.getString("CoObject"), evaluate.getString("CoObjectTypeID"), true);
		if (!supporters.remove(req.userTypeId()))
			supporters.add(req.userTypeId());
		return ok();
	}

	/** The live list of employees who like the object; a new stored one only when create. */
	private JSONArray supporters(String objectType, String typeId, boolean create) {
		for (JSONObject row : data.rows("supports")) {
			if (row.getString("CoObject").equals(objectType) && row.getString("CoObjectTypeID").equals(typeId))
				return row.getJSONArray("Supporters");
		}
		JSONObject row = new JSONObject();
		row.put("CoObject", objectType);
		row.put("CoObjectTypeID", typeId);
		row.put("Supporters", new JSONArray());
		if (create)
			data.add("supports", row);
		return row.getJSONArray("Supporters");
	}

	/** The employees whose trace the caller follows. */
	FetchResult<?> getDefaultTaskCreator(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object typeId : watched(req.userTypeId()))
			rows.add(CommonServices.employee(data, (String) typeId));
		return page(req, as(rows, EmployeeInfo.class));
	}

	/** Adds the employee (EmployeeInfo) to the caller's followed ones, or removes it. */
	private FetchResult<?> watch(Request req, boolean add) {
		String typeId = req.entity().getString("TypeId");
		if (CommonServices.employee(data, typeId) == null)
			return fail("没有这个员工！");
		JSONArray watched = watched(req.userTypeId());
		watched.remove(typeId);
		if (add)
			watched.add(typeId);
		return ok();
	}

	private JSONArray watched(String owner) {
		JSONObject row = data.find("traceWatches", "OwnerTypeId", owner);
		if (row == null) {
			row = new JSONObject();
			row.put("OwnerTypeId", owner);
			row.put("Members", new JSONArray());
			data.add("traceWatches", row);
		}
		return row.getJSONArray("Members");
	}

	/**
	 * The caller's attendance today: for each of the two shifts its titles, whether it asks for a
	 * clock-in / clock-out, whether they are done, and their times (the shift's until done).
	 */
	FetchResult<?> getCheckSignInOrOut(Request req) {
		List<JSONObject> shifts = data.rows("shifts");
		JSONObject info = new JSONObject();
		for (int i = 0; i < 2 && i < shifts.size(); i++) {
			JSONObject shift = shifts.get(i);
			String n = i == 0 ? "" : "1";
			JSONObject in = workSign(req.userTypeId(), i * 2 + 1);
			JSONObject out = workSign(req.userTypeId(), i * 2);
			info.put("SignInTitle" + n, shift.getString("Name") + "上班(" + shift.getString("Begin") + ")");
			info.put("ShowSignInCheckBox" + n, shift.getString("Begin") != null);
			info.put("SignIn" + n, in != null);
			info.put("SignStartTime" + n, in == null ? shift.getString("Begin") : in.getString("Time"));
			info.put("SignOutTitle" + n, shift.getString("Name") + "下班(" + shift.getString("End") + ")");
			info.put("ShowSignOutCheckBox" + n, shift.getString("End") != null);
			info.put("SignOut" + n, out != null);
			info.put("SignEndTime" + n, out == null ? shift.getString("End") : out.getString("Time"));
		}
		return ok(info.toJavaObject(SignInfo.class));
	}

	/**
	 * Clocks the caller in or out (SignType 1 / 0 first shift, 3 / 2 second) at the location in the
	 * Token, once per shift and day; Tag is the time.
	 */
	FetchResult<?> saveWorkSign(Request req) {
		int type = req.entity().getIntValue("SignType");
		String name = type % 2 == 1 ? "签到" : "签退";
		if (type < 0 || type > 3 || type / 2 >= data.rows("shifts").size())
			return fail("没有这个班次！");
		if (req.token.getDoubleValue("Latitude") == 0 && req.token.getDoubleValue("Longitude") == 0)
			return fail("没有位置信息，无法" + name + "！");
		if (workSign(req.userTypeId(), type) != null)
			return fail("本班次今天已" + name + "，不能重复" + name + "！");
		String now = CommonServices.now();
		JSONObject row = new JSONObject();
		row.put("EmployeeTypeId", req.userTypeId());
		row.put("Day", now.substring(0, 10));
		row.put("SignType", type);
		row.put("Time", now.substring(11));
		for (String field : new String[] { "AdressName", "Latitude", "Longitude" })
			row.put(field, req.token.get(field));
		data.add("workSigns", row);
		FetchResult<?> result = ok();
		result.Msg = name + "成功！";
		result.Tag = row.getString("Time");
		return result;
	}

	/** The employee's clock-in or -out of this SignType today, or null. */
	private JSONObject workSign(String employee, int type) {
		String today = CommonServices.now().substring(0, 10);
		for (JSONObject row : data.rows("workSigns")) {
			if (row.getString("EmployeeTypeId").equals(employee) && row.getString("Day").equals(today) && row.getIntValue("SignType") == type)
				return row;
		}
		return null;
	}
}
