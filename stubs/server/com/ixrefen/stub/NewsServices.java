// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.as;
import static com.ixrefen.stub.CrmServer.fail;
import static com.ixrefen.stub.CrmServer.ok;
import static com.ixrefen.stub.CrmServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.BbsTopicInfo;
import com.ixrefen.domain.CategoryInfo;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.SearchInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in CRM server's news platform: columns, topics (articles) with their replies and
 * attachments, publishing and full-text search, and the "Bbs" pages of /Service/ToDoDetail.aspx.
 * Seed collections:
 * <ul>
 * <li>columns (CategoryInfo): {TypeId (hierarchical code under the root "001"), Name, ParentTypeID,
 * ColumnStyleID (the Platform tab "1".."3"), NeedAudit, OptionFinish, Readers and Posters (employee
 * TypeIds who may read and publish; absent = everyone), Auditors and Receivers (default auditors
 * and signers)};</li>
 * <li>topics (BbsTopicInfo): {TypeID, Subject, Description, ColumnTypeID, CreatorTypeID, CreateDate,
 * IsFinish, ClickCount, ReadBy, Replies [{TypeID, Description, CreatorTypeID, CreateDate}]}.</li>
 * </ul>
 * A topic's attachments are the annexes of object type 19.
 */
class NewsServices {

	static final String OBJECT_TYPE = "19";

	private final CrmData data;

	NewsServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("GetDayNews", this::getDayNews);
		server.service("GetBbsColumn", this::getBbsColumn);
		server.service("GetCategoryList", this::getCategoryList);
		server.service("GetColumnNews", this::getColumnNews);
		server.service("NewsDetail", this::newsDetail);
		server.service("NewsGetReply", this::newsGetReply);
		server.service("NewsFastSetReply", this::newsFastSetReply);
		server.service("GetBbsOnlyColumnInfo", this::getBbsOnlyColumnInfo);
		server.service("GetBbsCheckAndSign", this::getBbsCheckAndSign);
		server.service("SaveDayNews", this::saveDayNews);
		server.service("MobileFullSearch", this::mobileFullSearch);
		server.detail("Bbs", this::render);
	}

	/** Whether the employee may read the column: it names no Readers, or names him. */
	static boolean canRead(JSONObject column, JSONObject user) {
		JSONArray readers = column == null ? null : column.getJSONArray("Readers");
		return column != null && (readers == null || readers.contains(user.getString("TypeId")));
	}

	/** Whether the user may publish in the column: he has the AddBbs right and the column's Posters allow him. */
	static boolean canAdd(CrmData data, JSONObject user, String columnTypeId) {
		JSONObject column = data.find("columns", "TypeId", columnTypeId);
		JSONArray posters = column == null ? null : column.getJSONArray("Posters");
		return canRead(column, user) && user.getJSONArray("Rights").contains("AddBbs")
				&& (posters == null || posters.contains(user.getString("TypeId")));
	}

	/** The topics the user may read and has not opened yet. */
	static int unreadCount(CrmData data, JSONObject user) {
		int count = 0;
		for (JSONObject topic : data.rows("topics")) {
			if (canRead(data.find("columns", "TypeId", topic.getString("ColumnTypeID")), user)
					&& !topic.getJSONArray("ReadBy").contains(user.getString("TypeId")))
				count++;
		}
		return count;
	}

	/** The topics of the date window beginTime..endTime (days, yyyy-MM-dd), newest first; paged. */
	FetchResult<?> getDayNews(Request req) {
		String begin = day(req.param("beginTime")), end = day(req.param("endTime"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject topic : readableTopics(req.user)) {
			String day = day(topic.getString("CreateDate"));
			if (day.compareTo(begin) >= 0 && day.compareTo(end) <= 0)
				rows.add(topicInfo(topic, req.user));
		}
		return page(req, as(rows, BbsTopicInfo.class));
	}

	/** The columns the user may read, as a flat list. */
	FetchResult<?> getBbsColumn(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject column : data.rows("columns")) {
			if (canRead(column, req.user))
				rows.add(columnInfo(column, req.user));
		}
		return page(req, as(rows, CategoryInfo.class));
	}

	/** The readable columns of one tab (columType) below parentId, for the category tree. */
	FetchResult<?> getCategoryList(Request req) {
		String parentId = req.param("parentId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject column : data.rows("columns")) {
			String typeId = column.getString("TypeId");
			if (column.getString("ColumnStyleID").equals(req.param("columType")) && canRead(column, req.user)
					&& typeId.startsWith(parentId) && !typeId.equals(parentId))
				rows.add(columnInfo(column, req.user));
		}
		return page(req, as(rows, CategoryInfo.class));
	}

	/** The topics of one column (typeId), newest first, narrowed by keyWords when given; paged. */
	FetchResult<?> getColumnNews(Request req) {
		String keyWords = req.param("keyWords");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject topic : readableTopics(req.user)) {
			if (topic.getString("ColumnTypeID").equals(req.param("typeId"))
					&& (keyWords == null || keyWords.isEmpty() || contains(topic, keyWords)))
				rows.add(topicInfo(topic, req.user));
		}
		return page(req, as(rows, BbsTopicInfo.class));
	}

	/** One topic with its attachments; opening it marks it read by the caller and counts the click. */
	FetchResult<?> newsDetail(Request req) {
		JSONObject topic = data.find("topics", "TypeID", req.param("typeId"));
		if (topic == null || !canRead(column(topic), req.user))
			return fail("该信息不存在或已被删除！");
		if (!topic.getJSONArray("ReadBy").contains(req.userTypeId()))
			topic.getJSONArray("ReadBy").add(req.userTypeId());
		topic.put("ClickCount", topic.getIntValue("ClickCount") + 1);
		JSONObject info = topicInfo(topic, req.user);
		List<JSONObject> annexes = new ArrayList<JSONObject>();
		for (JSONObject annex : data.rows("annexes")) {
			if (OBJECT_TYPE.equals(annex.getString("CoObject")) && topic.getString("TypeID").equals(annex.getString("CoObjectTypeID")))
				annexes.add(annex);
		}
		info.put("Annexs", annexes);
		return ok(info.toJavaObject(BbsTopicInfo.class));
	}

	/** The replies to one topic (typeId), oldest first; paged. */
	FetchResult<?> newsGetReply(Request req) {
		JSONObject topic = data.find("topics", "TypeID", req.param("typeId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (topic != null && canRead(column(topic), req.user)) {
			for (JSONObject reply : replies(topic)) {
				JSONObject info = person(reply, new JSONObject());
				info.put("TypeID", reply.getString("TypeID"));
				info.put("ParentTypeID", topic.getString("TypeID"));
				info.put("ColumnTypeID", topic.getString("ColumnTypeID"));
				info.put("Subject", "RE：" + topic.getString("Subject"));
				info.put("Description", reply.getString("Description"));
				info.put("CreateDate", reply.getString("CreateDate"));
				rows.add(info);
			}
		}
		return page(req, as(rows, BbsTopicInfo.class));
	}

	/** Stores a reply (Description, ParentTypeID) as the caller's; a finished topic of an OptionFinish column takes none. */
	FetchResult<?> newsFastSetReply(Request req) {
		JSONObject reply = req.entity();
		JSONObject topic = data.find("topics", "TypeID", reply.getString("ParentTypeID"));
		if (topic == null || !canRead(column(topic), req.user))
			return fail("该信息不存在或已被删除！");
		if (reply.getString("Description") == null || reply.getString("Description").trim().isEmpty())
			return fail("请输入内容！");
		if ("1".equals(column(topic).getString("OptionFinish")) && topic.getBooleanValue("IsFinish"))
			return fail("该主题已结束，不能回复！");
		JSONObject stored = new JSONObject();
		stored.put("TypeID", data.nextId("R"));
		stored.put("Description", reply.getString("Description"));
		stored.put("CreatorTypeID", req.userTypeId());
		stored.put("CreateDate", CommonServices.now());
		if (topic.getJSONArray("Replies") == null)
			topic.put("Replies", new JSONArray());
		topic.getJSONArray("Replies").add(stored);
		return ok();
	}

	/** One column's settings (columnTypeId). */
	FetchResult<?> getBbsOnlyColumnInfo(Request req) {
		JSONObject column = data.find("columns", "TypeId", req.param("columnTypeId"));
		if (!canRead(column, req.user))
			return fail("栏目不存在！");
		return ok(columnInfo(column, req.user).toJavaObject(CategoryInfo.class));
	}

	/** The column's default auditors (Style "Signatary") and signers (Style "Receiver"). */
	FetchResult<?> getBbsCheckAndSign(Request req) {
		JSONObject column = data.find("columns", "TypeId", req.param("columnTypeId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (column != null) {
			addEmployees(rows, column.getJSONArray("Auditors"), "Signatary");
			addEmployees(rows, column.getJSONArray("Receivers"), "Receiver");
		}
		return page(req, as(rows, EmployeeInfo.class));
	}

	/** Publishes a topic in a column the caller may publish in, with its attachments, auditors (1) and signers (2). */
	FetchResult<?> saveDayNews(Request req) {
		JSONObject entity = req.entity();
		String subject = entity.getString("Subject"), columnTypeId = entity.getString("ColumnTypeID");
		if (subject == null || subject.trim().isEmpty() || data.find("columns", "TypeId", columnTypeId) == null)
			return fail("请输入主题，栏目！");
		if (!canAdd(data, req.user, columnTypeId))
			return fail("您没有在该栏目发布信息的权限！");
		JSONObject topic = new JSONObject();
		topic.put("TypeID", data.nextId("T"));
		topic.put("Subject", subject);
		topic.put("Description", entity.getString("Description"));
		topic.put("ColumnTypeID", columnTypeId);
		topic.put("CreatorTypeID", req.userTypeId());
		topic.put("CreateDate", CommonServices.now());
		topic.put("IsFinish", entity.getBooleanValue("IsFinish"));
		topic.put("NeedAudit", entity.getBooleanValue("NeedAudit"));
		topic.put("ClickCount", 0);
		JSONArray readBy = new JSONArray();
		readBy.add(req.userTypeId());
		topic.put("ReadBy", readBy);
		topic.put("Replies", new JSONArray());
		JSONObject roles = entity.getJSONObject("CrmBizEmployee");
		topic.put("Auditors", keys(roles == null ? null : roles.getJSONArray("1")));
		topic.put("Receivers", keys(roles == null ? null : roles.getJSONArray("2")));
		data.add("topics", topic);
		CommonServices.storeAnnexes(data, OBJECT_TYPE, topic.getString("TypeID"), req.user, entity.getJSONArray("Annexs"));
		return ok();
	}

	/** The readable topics (CobjectType 19) having every keyword, in the column StyleTypeID and its sub-columns when given; paged. */
	FetchResult<?> mobileFullSearch(Request req) {
		JSONObject filter = req.filter();
		JSONArray keyWords = filter.getJSONArray("KeyWords");
		String style = filter.getString("StyleTypeID");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (OBJECT_TYPE.equals(filter.getString("CobjectType")) && keyWords != null && !keyWords.isEmpty()) {
			for (JSONObject topic : readableTopics(req.user)) {
				boolean all = style == null || topic.getString("ColumnTypeID").startsWith(style);
				for (int i = 0; all && i < keyWords.size(); i++)
					all = contains(topic, keyWords.getString(i));
				if (!all)
					continue;
				JSONObject hit = new JSONObject();
				JSONObject creator = CommonServices.employee(data, topic.getString("CreatorTypeID"));
				hit.put("Title", topic.getString("Subject"));
				hit.put("Content", topic.getString("Description"));
				hit.put("CobjectType", 19);
				hit.put("CobjectTypeId", topic.getString("TypeID"));
				hit.put("CreatorTypeID", topic.getString("CreatorTypeID"));
				hit.put("CreatorName", creator == null ? null : creator.getString("Name"));
				hit.put("CreatorHeadPicture", creator == null ? null : creator.getString("HeadPicture"));
				hit.put("CreateTime", topic.getString("CreateDate"));
				hit.put("CanSee", true);
				hit.put("CanSeeAuthor", true);
				rows.add(hit);
			}
		}
		return page(req, as(rows, SearchInfo.class));
	}

	/** /Service/ToDoDetail.aspx for objectType Bbs: a topic's page (isContent 0) or a reply's (2); null when unknown. */
	String render(Map<String, String> query, JSONObject user) {
		String typeId = query.get("typeId");
		for (JSONObject topic : user == null ? new ArrayList<JSONObject>() : readableTopics(user)) {
			JSONObject creator = CommonServices.employee(data, topic.getString("CreatorTypeID"));
			if (topic.getString("TypeID").equals(typeId) && !"2".equals(query.get("isContent")))
				return htmlPage(topic.getString("Subject"), "<h3>" + html(topic.getString("Subject")) + "</h3><p>"
						+ html(column(topic).getString("Name")) + " | " + html(creator == null ? "" : creator.getString("Name"))
						+ " | " + html(topic.getString("CreateDate")) + "</p><div>" + html(topic.getString("Description")) + "</div>");
			for (JSONObject reply : replies(topic)) {
				JSONObject author = CommonServices.employee(data, reply.getString("CreatorTypeID"));
				if (reply.getString("TypeID").equals(typeId))
					return htmlPage("RE：" + topic.getString("Subject"), "<p>" + html(author == null ? "" : author.getString("Name"))
							+ " | " + html(reply.getString("CreateDate")) + "</p><div>" + html(reply.getString("Description")) + "</div>");
			}
		}
		return null;
	}

	private static String htmlPage(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
	}

	/** The topics in columns the user may read, newest first. */
	private List<JSONObject> readableTopics(JSONObject user) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject topic : data.rows("topics")) {
			if (canRead(column(topic), user))
				rows.add(topic);
		}
		rows.sort((a, b) -> b.getString("CreateDate").compareTo(a.getString("CreateDate")));
		return rows;
	}

	private JSONObject column(JSONObject topic) {
		return data.find("columns", "TypeId", topic.getString("ColumnTypeID"));
	}

	/** A topic as BbsTopicInfo JSON for the user: its column, author, read state and counts. */
	private JSONObject topicInfo(JSONObject topic, JSONObject user) {
		JSONObject info = person(topic, new JSONObject());
		for (String field : new String[] { "TypeID", "Subject", "Description", "ColumnTypeID", "CreateDate", "IsFinish", "NeedAudit", "ClickCount" })
			info.put(field, topic.get(field));
		info.put("ColumnName", column(topic).getString("Name"));
		info.put("IsRead", topic.getJSONArray("ReadBy").contains(user.getString("TypeId")));
		info.put("ReplayCount", replies(topic).size());
		info.put("EnableReply", true);
		return info;
	}

	/** Puts the creator's TypeId, name and picture of a stored topic or reply into info. */
	private JSONObject person(JSONObject row, JSONObject info) {
		JSONObject creator = CommonServices.employee(data, row.getString("CreatorTypeID"));
		info.put("CreatorTypeID", row.getString("CreatorTypeID"));
		info.put("CreatorName", creator == null ? null : creator.getString("Name"));
		info.put("HeadPicture", creator == null ? null : creator.getString("HeadPicture"));
		info.put("ShowAuthor", true);
		return info;
	}

	/** A column as CategoryInfo JSON, with HasAdd for the user. */
	private JSONObject columnInfo(JSONObject column, JSONObject user) {
		JSONObject info = (JSONObject) column.clone();
		info.put("HasAdd", canAdd(data, user, column.getString("TypeId")));
		return info;
	}

	private void addEmployees(List<JSONObject> rows, JSONArray typeIds, String style) {
		for (int i = 0; typeIds != null && i < typeIds.size(); i++) {
			JSONObject employee = CommonServices.employee(data, typeIds.getString(i));
			if (employee != null) {
				employee.put("Style", style);
				rows.add(employee);
			}
		}
	}

	private static List<JSONObject> replies(JSONObject topic) {
		JSONArray replies = topic.getJSONArray("Replies");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; replies != null && i < replies.size(); i++)
			rows.add(replies.getJSONObject(i));
		return rows;
	}

	/** The Keys (employee TypeIds) of a KeyValuePair list. */
	private static JSONArray keys(JSONArray pairs) {
		JSONArray keys = new JSONArray();
		for (int i = 0; pairs != null && i < pairs.size(); i++)
			keys.add(pairs.getJSONObject(i).getString("Key"));
		return keys;
	}

	private static boolean contains(JSONObject topic, String keyWord) {
		return topic.getString("Subject").contains(keyWord)
				|| topic.getString("Description") != null && topic.getString("Description").contains(keyWord);
	}

	private static String day(String date) {
		return date == null ? "" : date.length() > 10 ? date.substring(0, 10) : date;
	}
}
