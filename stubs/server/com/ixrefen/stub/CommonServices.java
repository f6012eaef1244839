// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.as;
import static com.ixrefen.stub.CrmServer.ok;
import static com.ixrefen.stub.CrmServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.PersonalGroup;
import com.ixrefen.domain.RemarkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The stand-in CRM server's services that every area shares: the employee picker
 * (GetEmployeeInfoList, GetPersonalGroupList), attachments (GetAnnexList) and comments
 * (SaveComment, GetCommentList). Seed collections:
 * <ul>
 * <li>personalGroups: {GroupID, GroupName, GroupType, OwnerTypeId, Members [employee TypeIds]};</li>
 * <li>annexes (AnnexInfo): {CoObject (object type), CoObjectTypeID, FileName, FilePath, ...};</li>
 * <li>comments (CommentInfo): {CoObjectType, CoObjectTypeId, Content, Name, CreatorTypeID, CreateDate,
 * NodeID, AudioFilePath}.</li>
 * </ul>
 * The helpers {@link #employee}, {@link #storeAnnexes} and {@link #now} serve the other areas.
 */
class CommonServices {

	private final CrmData data;

	CommonServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("GetEmployeeInfoList", this::getEmployeeInfoList);
		server.service("GetPersonalGroupList", this::getPersonalGroupList);
		server.service("GetAnnexList", this::getAnnexList);
		server.service("SaveComment", this::saveComment);
		server.service("GetCommentList", this::getCommentList);
	}

	/** Now as the server writes dates: yyyy-MM-dd HH:mm:ss. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** An employee as EmployeeInfo JSON (TypeId, Name, Department, DepartmentName), or null. */
	static JSONObject employee(CrmData data, String typeId) {
		JSONObject row = data.find("employees", "TypeId", typeId);
		if (row == null)
			return null;
		JSONObject employee = new JSONObject();
		employee.put("TypeId", typeId);
		employee.put("Name", row.getString("Name"));
		employee.put("HeadPicture", row.getString("HeadPicture"));
		employee.put("Department", row.getString("DepartmentTypeId"));
		JSONObject department = data.find("departments", "TypeId", row.getString("DepartmentTypeId"));
		employee.put("DepartmentName", department == null ? null : department.getString("Name"));
		return employee;
	}

	/**
	 * Keeps the attachments a saved entity carries (its Annexs: the uploaded TempPath becomes the
	 * stored FilePath) under the object type and key, so GetAnnexList lists them.
	 */
	static void storeAnnexes(CrmData data, String objectType, String typeId, JSONObject user, JSONArray annexs) {
		if (annexs == null)
			return;
		for (int i = 0; i < annexs.size(); i++) {
			JSONObject annex = annexs.getJSONObject(i);
			String path = annex.getString("TempPath") != null && !annex.getString("TempPath").isEmpty() ? annex.getString("TempPath") : annex.getString("FilePath");
			JSONObject stored = new JSONObject();
			stored.put("Id", data.nextId("A"));
			stored.put("CoObject", objectType);
			stored.put("CoObjectTypeID", typeId);
			stored.put("FileName", annex.getString("FileName"));
			stored.put("FilePath", path);
			stored.put("ExtName", annex.getString("ExtName"));
			stored.put("Size", annex.getString("Size"));
			stored.put("CreatorTypeID", user == null ? null : user.getString("TypeId"));
			stored.put("CreateDate", now());
			data.add("annexes", stored);
		}
	}

	/**
	 * The employees whose name has the keywords, in the personal group when one is named, minus the
	 * excluded ones; paged.
	 */
	FetchResult<?> getEmployeeInfoList(Request req) {
		JSONObject filter = req.filter();
		String keyWords = filter.getString("KeyWords");
		String groupId = filter.getString("PersonalGroupID");
		List<String> excluded = filter.getString("ExcludeTypeIDs") == null ? new ArrayList<String>()
				: Arrays.asList(filter.getString("ExcludeTypeIDs").split(","));
		JSONObject group = groupId == null || "-1".equals(groupId) ? null : data.find("personalGroups", "GroupID", groupId);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("employees")) {
			String typeId = row.getString("TypeId");
			if (keyWords != null && !keyWords.isEmpty() && !row.getString("Name").contains(keyWords))
				continue;
			if (excluded.contains(typeId) || group != null && !group.getJSONArray("Members").contains(typeId))
				continue;
			rows.add(employee(data, typeId));
		}
		return page(req, as(rows, EmployeeInfo.class));
	}

	/** The caller's personal groups of the given GroupType. */
	FetchResult<?> getPersonalGroupList(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("personalGroups")) {
			if (row.getString("GroupType").equals(req.param("GroupType")) && row.getString("OwnerTypeId").equals(req.userTypeId()))
				rows.add(row);
		}
		return page(req, as(rows, PersonalGroup.class));
	}

	/** The attachments stored for one object: type (object type) and typeId. */
	FetchResult<?> getAnnexList(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("annexes")) {
			if (row.getString("CoObject").equals(req.param("type")) && row.getString("CoObjectTypeID").equals(req.param("typeId")))
				rows.add(row);
		}
		return page(req, as(rows, AnnexInfo.class));
	}

	/** Stores a CommentInfo as the caller's, with its recording path and attachments. */
	FetchResult<?> saveComment(Request req) {
		JSONObject comment = req.entity();
		if (comment.getString("Content") == null || comment.getString("Content").trim().isEmpty())
			if (comment.getString("AudioFilePath") == null || comment.getString("AudioFilePath").isEmpty())
				return CrmServer.fail("评论内容不能为空！");
		comment.put("Id", data.nextId("C"));
		comment.put("CreatorTypeID", req.userTypeId());
		comment.put("CreatorName", employee(data, req.userTypeId()).getString("Name"));
		comment.put("CreateDate", now());
		storeAnnexes(data, comment.getString("CoObjectType"), comment.getString("CoObjectTypeId"), req.user, comment.getJSONArray("Annexs"));
		comment.remove("Annexs");
		data.add("comments", comment);
		return ok();
	}

	/** The comments on one object (ObjectType, ObjectTypeID) as RemarkInfo, oldest first. */
	FetchResult<?> getCommentList(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : comments(data, req.param("ObjectType"), req.param("ObjectTypeID"))) {
			JSONObject remark = new JSONObject();
			remark.put("Id", row.getString("Id"));
			remark.put("TypeId", row.getString("Id"));
			remark.put("Name", row.getString("Name"));
			remark.put("CreatorName", row.getString("CreatorName"));
			remark.put("CreatorTypeId", row.getString("CreatorTypeID"));
			remark.put("CreateDate", row.getString("CreateDate"));
			remark.put("Content", row.getString("Content"));
			remark.put("ObjectType", row.getIntValue("CoObjectType"));
			JSONObject creator = employee(data, row.getString("CreatorTypeID"));
			remark.put("HeadPhoto", creator == null ? null : creator.getString("HeadPicture"));
			rows.add(remark);
		}
		return page(req, as(rows, RemarkInfo.class));
	}

	/** The stored comments on one object, oldest first. */
	static List<JSONObject> comments(CrmData data, String objectType, String typeId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("comments")) {
			if (String.valueOf(row.get("CoObjectType")).equals(objectType) && String.valueOf(row.get("CoObjectTypeId")).equals(typeId))
				rows.add(row);
		}
		return rows;
	}
}
