// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.as;
import static com.ixrefen.stub.CrmServer.fail;
import static com.ixrefen.stub.CrmServer.ok;
import static com.ixrefen.stub.CrmServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.ScheduleCoInfo;
import com.ixrefen.domain.ScheduleInfo;
import com.ixrefen.domain.ScheduleMonthInfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stand-in CRM server's schedule services: the day, week and month views (GetScheduleList,
 * GetWeekSchedule, GetMonthSchedule), the detail (GetScheduleDetail and the "Schedule" page of
 * ToDoDetail.aspx), saves (SaveSchedule, SaveScheduleComplete, SaveScheduleResult), the schedule
 * types (GetEnumInfo) and a customer's or contact's schedules (GetCoScheduleList). Seed
 * collections:
 * <ul>
 * <li>schedules (ScheduleInfo): {TypeId, Subject, Content, BeginDate, EndDate, CreateDate,
 * CreatorTypeID, Status (0 open, 1 finished), ScheduleStyle, AdressName, Latitude, Longitude,
 * InterunitList, LinkManList, KnownList [{TypeId, Name}], IsRemind, RemindMessageInfo, ResultList
 * [CommentInfo]};</li>
 * <li>enums (IdNamePair): {EnumType ("1" schedule types), Id, Name}.</li>
 * </ul>
 * An employee's schedules are those they created or were told of (KnownList). Comments live in
 * CommonServices' comments, attachments in its annexes, both under object type 15.
 */
class ScheduleServices {

	private static final String OBJECT_TYPE = "15";

	private final CrmData data;

	ScheduleServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("GetScheduleList", this::getScheduleList);
		server.service("GetWeekSchedule", this::getWeekSchedule);
		server.service("GetMonthSchedule", this::getMonthSchedule);
		server.service("GetScheduleDetail", this::getScheduleDetail);
		server.service("SaveSchedule", this::saveSchedule);
		server.service("SaveScheduleComplete", this::saveScheduleComplete);
		server.service("SaveScheduleResult", this::saveScheduleResult);
		server.service("GetEnumInfo", this::getEnumInfo);
		server.service("GetCoScheduleList", this::getCoScheduleList);
		server.detail("Schedule", this::render);
	}

	/** One day of the employee's schedules (nowDate, plus days more), by begin time; paged. */
	FetchResult<?> getScheduleList(Request req) {
		Date day = day(req.param("nowDate"));
		Calendar last = Calendar.getInstance();
		last.setTime(day);
		last.add(Calendar.DATE, parseInt(req.param("days")));
		return page(req, as(schedules(req.param("userTypeId"), day, last.getTime()), ScheduleInfo.class));
	}

	/** The employee's schedules touching beginDate..endDate. */
	FetchResult<?> getWeekSchedule(Request req) {
		List<JSONObject> rows = schedules(req.param("userTypeId"), day(req.param("beginDate")), day(req.param("endDate")));
		return ok(as(rows, ScheduleInfo.class).toArray(new ScheduleInfo[0]));
	}

	/** Each day of beginDate..endDate with the employee's schedules on it: total, finished, open. */
	FetchResult<?> getMonthSchedule(Request req) {
		List<JSONObject> cells = new ArrayList<JSONObject>();
		Calendar day = Calendar.getInstance();
		day.setTime(day(req.param("beginDate")));
		Date end = day(req.param("endDate"));
		while (!day.getTime().after(end)) {
			int total = 0, finished = 0;
			for (JSONObject row : schedules(req.param("userTypeId"), day.getTime(), day.getTime())) {
				total++;
				if (row.getIntValue("Status") == 1)
					finished++;
			}
			JSONObject cell = new JSONObject();
			cell.put("DayDate", format(day.getTime(), "yyyy-MM-dd"));
			cell.put("Total", String.valueOf(total));
			cell.put("Finish", String.valueOf(finished));
			cell.put("NotFinish", String.valueOf(total - finished));
			cells.add(cell);
			day.add(Calendar.DATE, 1);
		}
		return ok(as(cells, ScheduleMonthInfo.class).toArray(new ScheduleMonthInfo[0]));
	}

	/** One schedule with its results and comments; no entity when there is none. */
	FetchResult<?> getScheduleDetail(Request req) {
		JSONObject row = data.find("schedules", "TypeId", req.param("typeId"));
		if (row == null)
			return ok();
		JSONObject detail = view(row);
		detail.put("CommentList", CommonServices.comments(data, OBJECT_TYPE, row.getString("TypeId")));
		return ok(detail.toJavaObject(ScheduleInfo.class));
	}

	/** Creates a schedule (no TypeId) for the caller, or keeps the new texts and times of one. */
	FetchResult<?> saveSchedule(Request req) {
		JSONObject entity = req.entity();
		String begin = entity.getString("BeginDate"), end = entity.getString("EndDate");
		if (date(begin) == null || date(end) == null)
			return fail("请输入开始时间、结束时间");
		if (date(begin).after(date(end)))
			return fail("开始时间必须小于等于结束时间！");
		if (blank(entity.getString("Subject")))
			return fail("日程主题不能为空！");
		String typeId = entity.getString("TypeId");
		if (!blank(typeId)) {
			JSONObject row = data.find("schedules", "TypeId", typeId);
			if (row == null)
				return fail("日程不存在或已被删除！");
			if (!row.getString("CreatorTypeID").equals(req.userTypeId()) && !hasRight(req, "IsModifyContent"))
				return fail("您没有修改该日程的权限！");
			for (String field : new String[] { "Subject", "Content", "BeginDate", "EndDate" })
				row.put(field, entity.getString(field));
			return ok();
		}
		if (!hasRight(req, "AddSchedule"))
			return fail("您没有新建日程的权限！");
		JSONObject row = new JSONObject();
		row.put("TypeId", data.nextId("S"));
		for (String field : new String[] { "Subject", "Content", "ScheduleStyle", "AdressName", "Latitude", "Longitude",
				"IsRemind", "RemindMessageInfo" })
			row.put(field, entity.get(field));
		row.put("BeginDate", format(date(begin), "yyyy-MM-dd HH:mm:ss"));
		row.put("EndDate", format(date(end), "yyyy-MM-dd HH:mm:ss"));
		row.put("CreatorTypeID", req.userTypeId());
		row.put("CreateDate", CommonServices.now());
		row.put("Status", 0);
		row.put("InterunitList", refs(entity.getJSONArray("InterunitList"), "interunits"));
		row.put("LinkManList", refs(entity.getJSONArray("LinkManList"), "linkmen"));
		row.put("KnownList", refs(entity.getJSONArray("KnownList"), "employees"));
		JSONArray results = new JSONArray();
		if (entity.getJSONArray("ResultList") != null) {
			for (int i = 0; i < entity.getJSONArray("ResultList").size(); i++)
				results.add(comment(req, entity.getJSONArray("ResultList").getJSONObject(i).getString("Content")));
		}
		row.put("ResultList", results);
		data.add("schedules", row);
		CommonServices.storeAnnexes(data, OBJECT_TYPE, row.getString("TypeId"), req.user, entity.getJSONArray("Annexs"));
		return ok();
	}

	/** Marks the schedule of the entity's TypeId finished; the rest of the entity is not read. */
	FetchResult<?> saveScheduleComplete(Request req) {
		JSONObject row = data.find("schedules", "TypeId", req.entity().getString("TypeId"));
		if (row == null)
			return fail("日程不存在或已被删除！");
		row.put("Status", 1);
		return ok();
	}

	/** Adds a result (CommentInfo: Content, CoObjectTypeId) to a schedule. */
	FetchResult<?> saveScheduleResult(Request req) {
		JSONObject entity = req.entity();
		JSONObject row = data.find("schedules", "TypeId", entity.getString("CoObjectTypeId"));
		if (row == null)
			return fail("日程不存在或已被删除！");
		if (blank(entity.getString("Content")))
			return fail("结果内容不能为空！");
		if (row.getJSONArray("ResultList") == null)
			row.put("ResultList", new JSONArray());
		row.getJSONArray("ResultList").add(comment(req, entity.getString("Content")));
		return ok();
	}

	/** The values of one enumeration (enumType "1": schedule types). */
	FetchResult<?> getEnumInfo(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("enums")) {
			if (row.getString("EnumType").equals(req.param("enumType")))
				rows.add(row);
		}
		return ok(as(rows, IdNamePair.class).toArray(new IdNamePair[0]));
	}

	/**
	 * The schedules of a customer (MainObjectType "6") or a contact ("12"), MainObjectID its
	 * TypeId, newest first; Status true when finished.
	 */
	FetchResult<?> getCoScheduleList(Request req) {
		String list = "6".equals(req.param("MainObjectType")) ? "InterunitList" : "12".equals(req.param("MainObjectType")) ? "LinkManList" : null;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("schedules")) {
			if (list != null && contains(row.getJSONArray(list), req.param("MainObjectID"))) {
				JSONObject co = view(row);
				co.put("Status", row.getIntValue("Status") == 1);
				rows.add(co);
			}
		}
		rows.sort((a, b) -> b.getString("BeginDate").compareTo(a.getString("BeginDate")));
		return page(req, as(rows, ScheduleCoInfo.class));
	}

	/** The body of a schedule for ToDoDetail.aspx (objectType Schedule). */
	String render(Map<String, String> query, JSONObject user) {
		JSONObject row = data.find("schedules", "TypeId", query.get("typeId"));
		if (row == null || user == null)
			return null;
		JSONObject view = view(row);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		html.append("<h3>").append(esc(row.getString("Subject"))).append("</h3>");
		line(html, "时间", row.getString("BeginDate") + " 至 " + row.getString("EndDate"));
		line(html, "创建人", view.getString("CreatorName") + " " + row.getString("CreateDate"));
		line(html, "状态", row.getIntValue("Status") == 1 ? "已完成" : "未完成");
		html.append("<p>").append(esc(row.getString("Content"))).append("</p>");
		line(html, "地址", row.getString("AdressName"));
		line(html, "客户", names(row.getJSONArray("InterunitList")));
		line(html, "联系人", names(row.getJSONArray("LinkManList")));
		line(html, "知会人", names(row.getJSONArray("KnownList")));
		JSONObject remind = row.getJSONObject("RemindMessageInfo");
		if (row.getBooleanValue("IsRemind") && remind != null) {
			StringBuilder ahead = new StringBuilder(" 提前");
			for (String[] unit : new String[][] { { "AdvanceDay", "天" }, { "AdvanceHours", "小时" }, { "AdvanceMinute", "分钟" } }) {
				if (!blank(remind.getString(unit[0])))
					ahead.append(remind.getString(unit[0])).append(unit[1]);
			}
			line(html, "提醒", remind.getString("RemindDate") + ahead);
		}
		comments(html, "结果", row.getJSONArray("ResultList") == null ? new ArrayList<JSONObject>() : row.getJSONArray("ResultList").toJavaList(JSONObject.class));
		comments(html, "批注", CommonServices.comments(data, OBJECT_TYPE, row.getString("TypeId")));
		return html.append("</body></html>").toString();
	}

	/** The employee's schedules (created or told of) touching first..last (days), by begin time. */
	private List<JSONObject> schedules(String employee, Date first, Date last) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (first == null || last == null)
			return rows;
		String from = format(first, "yyyy-MM-dd"), to = format(last, "yyyy-MM-dd");
		for (JSONObject row : data.rows("schedules")) {
			boolean mine = row.getString("CreatorTypeID").equals(employee) || contains(row.getJSONArray("KnownList"), employee);
			if (mine && row.getString("BeginDate").substring(0, 10).compareTo(to) <= 0
					&& row.getString("EndDate").substring(0, 10).compareTo(from) >= 0)
				rows.add(view(row));
		}
		rows.sort((a, b) -> a.getString("BeginDate").compareTo(b.getString("BeginDate")));
		return rows;
	}

	/** A copy of a stored schedule with its creator's name and picture. */
	private JSONObject view(JSONObject row) {
		JSONObject view = (JSONObject) row.clone();
		JSONObject creator = CommonServices.employee(data, row.getString("CreatorTypeID"));
		view.put("CreatorName", creator == null ? null : creator.getString("Name"));
		view.put("HeadPicture", creator == null ? null : creator.getString("HeadPicture"));
		return view;
	}

	/** A result written by the caller now. */
	private JSONObject comment(Request req, String content) {
		JSONObject comment = new JSONObject();
		comment.put("Content", content);
		comment.put("CoObjectType", 15);
		comment.put("CreatorTypeID", req.userTypeId());
		String name = CommonServices.employee(data, req.userTypeId()).getString("Name");
		comment.put("CreatorName", name);
		comment.put("Name", name);
		comment.put("CreateDate", CommonServices.now());
		return comment;
	}

	/** The picked objects as {TypeId, Name}, the name from the stored row when there is one. */
	private JSONArray refs(JSONArray picked, String collection) {
		JSONArray refs = new JSONArray();
		if (picked == null)
			return refs;
		for (int i = 0; i < picked.size(); i++) {
			String typeId = picked.getJSONObject(i).getString("TypeId");
			JSONObject stored = data.find(collection, "TypeId", typeId);
			JSONObject ref = new JSONObject();
			ref.put("TypeId", typeId);
			ref.put("Name", stored != null ? stored.getString("Name") : picked.getJSONObject(i).getString("Name"));
			refs.add(ref);
		}
		return refs;
	}

	private boolean hasRight(Request req, String right) {
		JSONArray rights = req.user.getJSONArray("Rights");
		return rights != null && rights.contains(right);
	}

	private static boolean contains(JSONArray refs, String typeId) {
		if (refs != null) {
			for (int i = 0; i < refs.size(); i++) {
				if (refs.getJSONObject(i).getString("TypeId").equals(typeId))
					return true;
			}
		}
		return false;
	}

	private static String names(JSONArray refs) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; refs != null && i < refs.size(); i++)
			names.append(i > 0 ? "、" : "").append(refs.getJSONObject(i).getString("Name"));
		return names.toString();
	}

	private static void line(StringBuilder html, String label, String value) {
		if (!blank(value))
			html.append("<div>").append(label).append("：").append(esc(value)).append("</div>");
	}

	private static void comments(StringBuilder html, String title, List<JSONObject> rows) {
		if (rows.isEmpty())
			return;
		html.append("<h4>").append(title).append("</h4><ul>");
		for (JSONObject row : rows)
			html.append("<li>").append(esc(row.getString("CreatorName"))).append(" ").append(esc(row.getString("CreateDate")))
					.append("：").append(esc(row.getString("Content"))).append("</li>");
		html.append("</ul>");
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A date or date-time as the client writes it; null when it is neither. */
	private static Date date(String text) {
		if (text == null)
			return null;
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text.trim(), pos);
			if (date != null && pos.getIndex() == text.trim().length())
				return date;
		}
		return null;
	}

	/** The day of a date or date-time text, at 00:00. */
	private static Date day(String text) {
		Date date = date(text);
		return date == null ? null : date(format(date, "yyyy-MM-dd"));
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
