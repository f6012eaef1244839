// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.as;
import static com.ixrefen.stub.CrmServer.fail;
import static com.ixrefen.stub.CrmServer.ok;
import static com.ixrefen.stub.CrmServer.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.FieldInfo;
import com.ixrefen.domain.FieldPrefixConditionRelation;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.ServiceInfo;
import com.ixrefen.domain.TemplateConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in CRM server's sales-task (跟单, object type 13) and service (服务, object type 10)
 * services, with their progress records and detail pages. Seed collections (seed/sales.json):
 * <ul>
 * <li>salesTasks (SaleTaskInfo): category in Style/StyleName (a "trees" row of Type "26"), stage in
 * StatusID/StatusName, state in SaleTaskState, Followers [employee TypeIds] (关注), Products
 * [BillDetailProductInfo];</li>
 * <li>saleProcesses (SaleProcessInfo): progress records by SaleTaskID, with LevelName, StateName,
 * CheckStatus (1 waiting for its Auditors, 2 for its Signers, 4 returned, 0 none or done), Auditors, Signers,
 * Knowers; one waiting has a to-do (todos: ObjectType 40, TypeID its ID, DbLx its CheckStatus) that
 * ApprovalServices runs, and the record moves on when nobody is left on it; a done record in state
 * 成功 makes its task a deal (IsOK, CompleteDate, LastMoney) that GoalServices counts;</li>
 * <li>services (ServiceInfo): ServiceState/StatusName, Followers; serviceProcesses
 * (ServiceProcessInfo) by ServiceTypeID;</li>
 * <li>saleTaskLevels (SaleTaskLevelInfo), saleTaskStates, serviceStates, serviceQualities,
 * salesScheduleTypes ({Key, Value}): the choices of the templates.</li>
 * </ul>
 */
class SalesServices {

	/** The product-row editors of AddSalesTask (Commodity_X) and whether the form shows them. */
	private static final String[] ROW_FIELDS = { "SerialNumber:编号:1", "Name:名称:1", "Field1:规格:1", "Unit:单位:1", "Qty:数量:1",
			"Price:单价:1", "Sum:金额:1", "Discount:折扣:1", "DiscountPrice:折后单价:0", "DiscountSum:折后金额:0", "TaxRate:税率(%):1",
			"TaxPrice:含税单价:0", "TaxSum:含税金额:1", "Tax:税额:1", "Num1::0", "Num2::0", "Num3::0", "Date1::0", "Date2::0",
			"Text1::0", "Text2::0", "Text3::0", "Text4::0", "Text5::0", "Note:备注:1" };

	private final CrmData data;

	SalesServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("GetSalesTaskList", this::getSalesTaskList);
		server.service("GetCoSalesTaskList", this::getCoSalesTaskList);
		server.service("GetSalesTaskConfig", this::getSalesTaskConfig);
		server.service("AddSalesTask", this::addSalesTask);
		server.service("GetProcessNoteConfig", this::getProcessNoteConfig);
		server.service("AddSalesTaskProcessNote", this::addSalesTaskProcessNote);
		server.service("GetServiceList", this::getServiceList);
		server.service("GetServiceProcessConfig", this::getServiceProcessConfig);
		server.service("AddServiceProcess", this::addServiceProcess);
		// Menu bits of DetailForm: 4 新建进展记录, 8 服务处理, 128 批注.
		server.right("13", (user, typeId) -> {
			JSONObject task = data.find("salesTasks", "TypeID", typeId);
			return task == null ? 0 : 128 | (canEdit(task, user) ? 4 : 0);
		});
		server.right("10", (user, typeId) -> {
			JSONObject service = data.find("services", "TypeID", typeId);
			return service == null ? 0 : 128 | (canEdit(service, user) && !"3".equals(service.getString("ServiceState")) ? 8 : 0);
		});
		server.detail("13", (query, user) -> taskPage(data.find("salesTasks", "TypeID", query.get("typeId")), user));
		server.detail("10", (query, user) -> servicePage(data.find("services", "TypeID", query.get("typeId")), user));
		server.detail("40", (query, user) -> notePage(data.find("saleProcesses", "ID", query.get("typeId")), user));
		server.decision("40", this::decided);
	}

	// ---------------------------------------------------------------- sales tasks

	/**
	 * The caller's tasks: IsAttention "1" gives the ones they follow; otherwise those created from
	 * BeginDate to EndDate (whole days) whose subject or customer has the Keywords. StyleTypeID,
	 * when not empty, keeps one category. Newest first.
	 */
	FetchResult<?> getSalesTaskList(Request req) {
		String style = req.param("StyleTypeID");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject task : data.rows("salesTasks")) {
			if (!visible(task, req.user) || !inList(task, req))
				continue;
			if (style != null && !style.isEmpty() && !style.equals(task.getString("Style")))
				continue;
			rows.add(taskView(task, req.userTypeId()));
		}
		rows.sort((a, b) -> b.getString("CreateDate").compareTo(a.getString("CreateDate")));
		return page(req, as(rows, SaleTaskInfo.class));
	}

	/** The tasks of one customer (MainObjectType "6", MainObjectID its TypeId) the caller may see. */
	FetchResult<?> getCoSalesTaskList(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject task : data.rows("salesTasks")) {
			if ("6".equals(req.param("MainObjectType")) && String.valueOf(req.param("MainObjectID")).equals(task.getString("InterunitTypeID"))
					&& visible(task, req.user))
				rows.add(taskView(task, req.userTypeId()));
		}
		return page(req, as(rows, SaleTaskInfo.class));
	}

	/**
	 * The template of a new task of one category (styleTypeId, a trees row of Type "26"): its fields,
	 * the product-row fields, and the blank task with the category and the caller as executor.
	 */
	FetchResult<?> getSalesTaskConfig(Request req) {
		JSONObject style = category(req.param("styleTypeId"));
		if (style == null)
			return fail("跟单分类不存在！");
		JSONObject task = new JSONObject();
		task.put("Style", style.getString("TypeId"));
		task.put("StyleName", style.getString("Name"));
		task.put("ExcutorTypeID", req.userTypeId());
		task.put("ExcutorName", name(req.userTypeId()));

		LinkedFieldDef contact = new LinkedFieldDef();
		contact.ShowType = 20;
		contact.EntityPropertyName = contact.EntityDisplayPropertyName = contact.TagObjectName = contact.CoTableField = "Field1";
		contact.TagObjectValue = "联系人";
		contact.IsAllowNull = 1;
		// The contact is picked among the chosen customer's (SelectLinkman's ObjectATypeID).
		FieldPrefixConditionRelation customer = new FieldPrefixConditionRelation();
		customer.CoTableField = "InterunitName";
		customer.isMaster = true;
		contact.PrefixCondition = Arrays.asList(customer);
		List<FieldDef> fields = new ArrayList<FieldDef>(Arrays.asList(def(1, "Subject", null, "跟单主题", 0),
				def(13, "Style", "StyleName", "跟单分类", 1), def(9, "InterunitTypeID", "InterunitName", "客户", 0), contact,
				def(1, "Field4", null, "联系电话", 1), def(10, "ExcutorTypeID", "ExcutorName", "执行人", 0),
				def(52, "Assistor1TypeID", "AssistorName", "协助人", 1), def(8, "PlanEndTime", null, "预计成交日期", 1),
				def(30, "Description", null, "跟单描述", 1)));
		fields.get(1).TagObjectName = "TAG_SALESTASK_STYLE";
		fields.get(2).CoTableField = "InterunitName";
		fields.get(5).CoTableField = "ExcutorName";
		fields.get(6).CoTableField = "AssistorName";
		fields.get(7).GetValueFlag = "0";

		List<FieldDef> rowFields = new ArrayList<FieldDef>();
		for (String spec : ROW_FIELDS) {
			String[] part = spec.split(":");
			FieldDef def = def(1, part[0], null, part[1], 1);
			def.CoTableField = "Commodity_" + part[0];
			def.IsDetail = 1;
			def.Digital = 2;
			def.IsShowInAdd = Integer.parseInt(part[2]);
			rowFields.add(def);
		}
		TemplateConfig config = template(fields, task, null);
		config.Detail1Fields = new FieldInfo();
		config.Detail1Fields.FieldInfo = rowFields;
		config.Detail1Fields.Entity = "{\"Discount\":1,\"TaxRate\":13}";
		return ok(config);
	}

	/**
	 * Stores a new task (EntityWrapper: MasterData SaleTaskInfo, Detail1Data product rows) as the
	 * caller's, at the first stage; its Sum is the rows' TaxTotal and its Qty their quantity.
	 */
	FetchResult<?> addSalesTask(Request req) {
		JSONObject task = req.entity().getJSONObject("MasterData");
		JSONArray products = req.entity().getJSONArray("Detail1Data");
		if (task == null)
			return fail("没有输入相关信息！");
		if (blank(task.getString("Subject")))
			return fail("请输入跟单主题！");
		JSONObject style = category(task.getString("Style"));
		if (style == null)
			return fail("请先选择跟单分类！");
		if (blank(task.getString("InterunitTypeID")))
			return fail("请选择客户！");
		BigDecimal sum = BigDecimal.ZERO, qty = BigDecimal.ZERO;
		for (int i = 0; products != null && i < products.size(); i++) {
			JSONObject row = products.getJSONObject(i);
			if (data.find("products", "TypeId", row.getString("TypeId")) == null)
				return fail("第" + (i + 1) + "行请选择商品！");
			if (row.getDoubleValue("Qty") <= 0)
				return fail("第" + (i + 1) + "行商品数量必须大于0！");
			sum = sum.add(row.getBigDecimal("TaxTotal"));
			qty = qty.add(row.getBigDecimal("Qty"));
		}
		String me = req.userTypeId();
		JSONObject customer = data.find("interunits", "TypeId", task.getString("InterunitTypeID"));
		if (customer != null)
			task.put("InterunitName", customer.getString("Name"));
		else if (blank(task.getString("InterunitName")))
			task.put("InterunitName", task.getString("InterunitTypeID"));
		task.put("TypeID", data.nextId("ST"));
		task.put("StyleName", style.getString("Name"));
		task.put("CreatorTypeID", me);
		task.put("CreatorName", name(me));
		task.put("CreateDate", CommonServices.now());
		JSONObject creator = CommonServices.employee(data, me);
		task.put("Department", creator.getString("Department"));
		task.put("DepartmentName", creator.getString("DepartmentName"));
		task.put("ExcutorName", name(task.getString("ExcutorTypeID")));
		task.put("AssistorName", names(task.getString("Assistor1TypeID")));
		JSONObject first = data.rows("saleTaskLevels").get(0);
		task.put("StatusID", first.getString("ID"));
		task.put("StatusName", first.getString("Description"));
		task.put("SaleTaskState", "1");
		task.put("Sum", sum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		task.put("Qty", qty.stripTrailingZeros().toPlainString());
		task.put("Products", products == null ? new JSONArray() : products);
		task.put("Followers", new JSONArray(new ArrayList<Object>(Arrays.asList(me))));
		if (!me.equals(task.getString("ExcutorTypeID")) && task.getString("ExcutorTypeID") != null)
			task.getJSONArray("Followers").add(task.getString("ExcutorTypeID"));
		CommonServices.storeAnnexes(data, "13", task.getString("TypeID"), req.user, task.getJSONArray("Annexs"));
		for (String drop : Arrays.asList("Annexs", "CrmBizEmployee", "DynamicPropertys"))
			task.remove(drop);
		data.add("salesTasks", task);
		return ok();
	}

	/**
	 * The template of a progress record on one task (SalesTypeID): the stages with their default
	 * approvers, the states and schedule types, and the task's current stage, state and amount.
	 */
	FetchResult<?> getProcessNoteConfig(Request req) {
		JSONObject task = data.find("salesTasks", "TypeID", req.param("SalesTypeID"));
		if (task == null || !visible(task, req.user))
			return fail("跟单不存在！");
		FieldDef level = def(3, "SaleTaskLevel", null, "跟单阶段", 0);
		level.ValueRangeWithObject = JSON.toJSONString(data.rows("saleTaskLevels"));
		FieldDef type = def(3, "ScheduleType", null, "日程类型", 1);
		type.ValueRangeWithKeyValue = as(data.rows("salesScheduleTypes"), KeyValuePair.class);
		FieldDef state = def(3, "SaleTaskState", null, "跟单状态", 1);
		state.ValueRangeWithKeyValue = as(data.rows("saleTaskStates"), KeyValuePair.class);
		JSONObject note = new JSONObject();
		note.put("SaleTaskID", task.getString("TypeID"));
		note.put("SaleTaskLevel", task.getString("StatusID"));
		note.put("SaleTaskState", task.getString("SaleTaskState"));
		note.put("LastMoney", task.getString("LastMoney"));
		return ok(template(Arrays.asList(level, type, state), note, "[{\"Key\":\"IsSubject\",\"Value\":\"0\"}]"));
	}

	/**
	 * Stores a progress record (MasterData SaleProcessInfo) and moves its task to the record's stage
	 * and state. A stage with approval needs an approver; the record then waits for them.
	 */
	FetchResult<?> addSalesTaskProcessNote(Request req) {
		JSONObject note = req.entity().getJSONObject("MasterData");
		JSONObject task = note == null ? null : data.find("salesTasks", "TypeID", note.getString("SaleTaskID"));
		if (task == null || !canEdit(task, req.user))
			return fail("跟单不存在或无权新建进展！");
		JSONObject level = data.find("saleTaskLevels", "ID", note.getString("SaleTaskLevel"));
		if (level == null)
			return fail("请选择跟单阶段！");
		if (blank(note.getString("Description")))
			return fail("请输入进展说明！");
		String error = checkSchedule(note);
		if (error != null)
			return fail(error);
		JSONObject people = note.getJSONObject("CrmBizEmployee");
		List<String> auditors = keys(people, "1"), signers = keys(people, "2");
		if (level.getBooleanValue("CheckAndSign") && auditors.isEmpty())
			return fail("该阶段需要审批，请选择审批人！");
		String me = req.userTypeId();
		note.put("ID", Integer.parseInt(data.nextId("")));
		note.put("LevelName", level.getString("Description"));
		JSONObject state = data.find("saleTaskStates", "Key", note.getString("SaleTaskState"));
		note.put("StateName", state == null ? null : state.getString("Value"));
		note.put("CheckAndSign", level.getBooleanValue("CheckAndSign"));
		note.put("CheckStatus", !note.getBooleanValue("CheckAndSign") ? 0 : auditors.isEmpty() ? 2 : 1);
		note.put("Auditors", auditors);
		note.put("Signers", signers);
		note.put("Knowers", keys(people, "7"));
		note.put("CreatorTypeID", me);
		note.put("CreatorName", name(me));
		note.put("CreateDate", CommonServices.now());
		note.remove("CrmBizEmployee");
		data.add("saleProcesses", note);
		toDo(note);

		task.put("StatusID", level.getString("ID"));
		task.put("StatusName", level.getString("Description"));
		if (state != null)
			task.put("SaleTaskState", state.getString("Key"));
		if (!blank(note.getString("LastMoney")))
			task.put("LastMoney", note.getString("LastMoney"));
		if (!blank(note.getString("NotifyTime")))
			task.put("NotifyTime", note.getString("NotifyTime"));
		task.put("LatestAdjustDate", note.getString("SaleTaskLevelModifDate"));
		task.put("ModifyTypeID", me);
		task.put("ModifyName", name(me));
		task.put("ModifyDate", note.getString("CreateDate"));
		if (!task.getJSONArray("Followers").contains(me))
			task.getJSONArray("Followers").add(me);
		closeDeal(note);
		return ok();
	}

	// ---------------------------------------------------------------- services

	/**
	 * The caller's service tickets: IsAttention "1" gives the ones they follow; otherwise the
	 * unfinished ones (待处理) created from BeginDate to EndDate. Newest first.
	 */
	FetchResult<?> getServiceList(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject service : data.rows("services")) {
			if (!visible(service, req.user) || !inList(service, req))
				continue;
			if (!"1".equals(req.param("IsAttention")) && "3".equals(service.getString("ServiceState")))
				continue;
			JSONObject view = (JSONObject) service.clone();
			view.put("RecordCount", records("serviceProcesses", "ServiceTypeID", service.getString("TypeID")).size());
			rows.add(view);
		}
		rows.sort((a, b) -> b.getString("CreateDate").compareTo(a.getString("CreateDate")));
		return page(req, as(rows, ServiceInfo.class));
	}

	/** The template of a progress record on one ticket (ServiceTypeID), starting at its state. */
	FetchResult<?> getServiceProcessConfig(Request req) {
		JSONObject service = data.find("services", "TypeID", req.param("ServiceTypeID"));
		if (service == null || !visible(service, req.user))
			return fail("服务单不存在！");
		FieldDef status = def(3, "ServiceStatus", "StatusName", "处理状态", 0);
		status.ValueRangeWithKeyValue = as(data.rows("serviceStates"), KeyValuePair.class);
		FieldDef quality = def(3, "ServiceQuality", "QualityName", "服务质量", 1);
		quality.ValueRangeWithKeyValue = as(data.rows("serviceQualities"), KeyValuePair.class);
		List<FieldDef> fields = Arrays.asList(def(30, "Description", null, "处理过程", 0), status, quality,
				def(7, "ServicePrice", null, "服务费用", 1), def(2, "ServiceResult", null, "处理结果", 1));
		JSONObject process = new JSONObject();
		process.put("ServiceTypeID", service.getString("TypeID"));
		process.put("ServiceStatus", service.getString("ServiceState"));
		process.put("StatusName", service.getString("StatusName"));
		KeyValuePair types = new KeyValuePair("ScheduleType", JSON.toJSONString(data.rows("salesScheduleTypes")));
		String config = JSON.toJSONString(Arrays.asList(new KeyValuePair("IsSubject", "0"), types));
		return ok(template(fields, process, config));
	}

	/** Stores a progress record (MasterData ServiceProcessInfo) and gives its ticket the record's state. */
	FetchResult<?> addServiceProcess(Request req) {
		JSONObject process = req.entity().getJSONObject("MasterData");
		JSONObject service = process == null ? null : data.find("services", "TypeID", process.getString("ServiceTypeID"));
		if (service == null || !canEdit(service, req.user))
			return fail("服务单不存在或无权处理！");
		if (blank(process.getString("Description")))
			return fail("请输入处理过程！");
		JSONObject status = data.find("serviceStates", "Key", process.getString("ServiceStatus"));
		if (status == null)
			return fail("请选择处理状态！");
		String error = checkSchedule(process);
		if (error != null)
			return fail(error);
		String me = req.userTypeId();
		process.put("TypeID", data.nextId("SP"));
		process.put("StatusName", status.getString("Value"));
		JSONObject quality = data.find("serviceQualities", "Key", process.getString("ServiceQuality"));
		process.put("QualityName", quality == null ? null : quality.getString("Value"));
		process.put("ScheduleZXRName", names(process.getString("ScheduleZXR")));
		process.put("CreatorTypeID", me);
		process.put("CreatorName", name(me));
		process.put("CreateDate", CommonServices.now());
		CommonServices.storeAnnexes(data, "10", service.getString("TypeID"), req.user, process.getJSONArray("Annexs"));
		process.remove("Annexs");
		data.add("serviceProcesses", process);
		service.put("ServiceState", status.getString("Key"));
		service.put("StatusName", status.getString("Value"));
		if (!service.getJSONArray("Followers").contains(me))
			service.getJSONArray("Followers").add(me);
		return ok();
	}

	// ---------------------------------------------------------------- pages

	/** /Service/ToDoDetail.aspx objectType=13: the task, its products, progress records and remarks. */
	private String taskPage(JSONObject task, JSONObject user) {
		if (task == null || user == null || !visible(task, user))
			return null;
		StringBuilder html = head(task.getString("Subject"));
		table(html, "跟单分类", task.getString("StyleName"), "客户", task.getString("InterunitName"), "联系人", task.getString("Field1"),
				"执行人", task.getString("ExcutorName"), "协助人", task.getString("AssistorName"), "阶段", task.getString("StatusName"),
				"状态", stateName(task.getString("SaleTaskState")), "预计成交日期", task.getString("PlanEndTime"), "合计金额", task.getString("Sum"),
				"最终金额", task.getString("LastMoney"), "提醒时间", task.getString("NotifyTime"), "创建人", task.getString("CreatorName"),
				"创建时间", task.getString("CreateDate"), "描述", task.getString("Description"));
		JSONArray products = task.getJSONArray("Products");
		html.append("<h3>商品明细</h3><table border='1'><tr><th>商品</th><th>数量</th><th>单价</th><th>折扣</th><th>税率</th><th>含税金额</th></tr>");
		for (int i = 0; products != null && i < products.size(); i++) {
			JSONObject p = products.getJSONObject(i);
			html.append("<tr>");
			for (String field : Arrays.asList("Name", "Qty", "Price", "Discount", "TaxRate", "TaxTotal"))
				html.append("<td>").append(esc(p.getString(field))).append("</td>");
			html.append("</tr>");
		}
		html.append("</table><h3>进展记录</h3>");
		for (JSONObject note : records("saleProcesses", "SaleTaskID", task.getString("TypeID")))
			noteTable(html, note);
		return remarks(html, "13", task.getString("TypeID"));
	}

	/** /Service/ToDoDetail.aspx objectType=40: one progress record under its task's subject, and its remarks. */
	private String notePage(JSONObject note, JSONObject user) {
		JSONObject task = note == null ? null : data.find("salesTasks", "TypeID", note.getString("SaleTaskID"));
		List<String> people = keys(note, "Auditors");
		people.addAll(keys(note, "Signers"));
		if (task == null || user == null || !visible(task, user) && !people.contains(user.getString("TypeId")))
			return null;
		StringBuilder html = head(task.getString("Subject"));
		noteTable(html, note);
		return remarks(html, "40", note.getString("ID"));
	}

	private void noteTable(StringBuilder html, JSONObject note) {
		int status = note.getIntValue("CheckStatus");
		String waiting = names(String.join(",", waiting(note)));
		table(html, "阶段", note.getString("LevelName"), "状态", note.getString("StateName"), "说明", note.getString("Description"),
				"最终金额", note.getString("LastMoney"), "日程", schedule(note), "地点", note.getString("AdressName"),
				"审批", status == 4 ? "已退回" : waiting.isEmpty() ? null : (status == 1 ? "待审批：" : "待签收：") + waiting,
				"记录人", note.getString("CreatorName") + " " + note.getString("CreateDate"));
	}

	/** /Service/ToDoDetail.aspx objectType=10: the ticket, its progress records and remarks. */
	private String servicePage(JSONObject service, JSONObject user) {
		if (service == null || user == null || !visible(service, user))
			return null;
		StringBuilder html = head(service.getString("Subject"));
		table(html, "客户", service.getString("InterunitName"), "服务类型", service.getString("StyleName"), "服务方式", service.getString("TName"),
				"紧急程度", service.getString("UName"), "状态", service.getString("StatusName"), "执行人", service.getString("ExcutorName"),
				"创建人", service.getString("CreatorName"), "创建时间", service.getString("CreateDate"));
		html.append("<h3>处理记录</h3>");
		for (JSONObject p : records("serviceProcesses", "ServiceTypeID", service.getString("TypeID"))) {
			table(html, "处理过程", p.getString("Description"), "状态", p.getString("StatusName"), "服务质量", p.getString("QualityName"),
					"服务费用", p.getString("ServicePrice"), "处理结果", p.getString("ServiceResult"), "日程", schedule(p),
					"负责人", p.getString("ScheduleZXRName"), "地点", p.getString("AdressName"),
					"记录人", p.getString("CreatorName") + " " + p.getString("CreateDate"));
		}
		return remarks(html, "10", service.getString("TypeID"));
	}

	private static StringBuilder head(String title) {
		return new StringBuilder("<html><head><meta charset='utf-8'></head><body><h2>").append(esc(title)).append("</h2>");
	}

	/** A two-column table of the label/value pairs whose value is not empty. */
	private static void table(StringBuilder html, String... pairs) {
		html.append("<table>");
		for (int i = 0; i < pairs.length; i += 2)
			if (!blank(pairs[i + 1]))
				html.append("<tr><th>").append(pairs[i]).append("</th><td>").append(esc(pairs[i + 1])).append("</td></tr>");
		html.append("</table><hr/>");
	}

	private String remarks(StringBuilder html, String objectType, String typeId) {
		html.append("<h3>批注</h3>");
		for (JSONObject c : CommonServices.comments(data, objectType, typeId))
			html.append("<p>").append(esc(c.getString("CreatorName"))).append("：").append(esc(c.getString("Content"))).append("</p>");
		return html.append("</body></html>").toString();
	}

	/** A record's schedule entry: subject and time, or null when it makes none. */
	private static String schedule(JSONObject record) {
		if (!record.getBooleanValue("ToSchedule"))
			return null;
		String when = record.getBooleanValue("AllDay") ? String.valueOf(record.getString("AllDayDate")).split(" ")[0] + " 全天"
				: record.getString("BeginDate") + " 至 " + record.getString("EndDate");
		return (blank(record.getString("Subject")) ? "" : record.getString("Subject") + " ") + when;
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- helpers

	/** A task or ticket as the list shows it to me: whether its latest waiting record waits for me. */
	private JSONObject taskView(JSONObject task, String me) {
		JSONObject view = (JSONObject) task.clone();
		List<JSONObject> notes = records("saleProcesses", "SaleTaskID", task.getString("TypeID"));
		view.put("RecordCount", notes.size());
		for (JSONObject note : notes) {
			int status = note.getIntValue("CheckStatus");
			boolean mine = waiting(note).contains(me), check = mine && status == 1, sign = mine && status == 2;
			if (check || sign) {
				view.put("AllowCheck", check);
				view.put("AllowSign", sign);
				view.put("CheckRecordID", note.getIntValue("ID"));
			}
		}
		return view;
	}

	/** Who a progress record waits for now: the SignerList of its to-do of its CheckStatus. */
	private List<String> waiting(JSONObject note) {
		List<String> people = new ArrayList<String>();
		for (JSONObject todo : data.rows("todos")) {
			if ("40".equals(String.valueOf(todo.get("ObjectType"))) && note.getString("ID").equals(todo.getString("TypeID"))
					&& String.valueOf(note.getIntValue("CheckStatus")).equals(todo.getString("DbLx")))
				for (int i = 0; i < todo.getJSONArray("SignerList").size(); i++)
					people.add(todo.getJSONArray("SignerList").getJSONObject(i).getString("TypeId"));
		}
		return people;
	}

	/** The to-do of a progress record waiting for its auditors (1) or signers (2), for ApprovalServices to run. */
	private void toDo(JSONObject note) {
		int status = note.getIntValue("CheckStatus");
		if (status != 1 && status != 2)
			return;
		JSONObject todo = new JSONObject();
		todo.put("TypeID", note.getString("ID"));
		todo.put("ObjectType", 40);
		todo.put("DbLx", String.valueOf(status));
		todo.put("Subject", data.find("salesTasks", "TypeID", note.getString("SaleTaskID")).getString("Subject"));
		todo.put("ObjectDisplayName", "跟单进展：" + note.getString("LevelName"));
		todo.put("CreatorName", note.getString("CreatorName"));
		todo.put("CreatorTypeID", note.getString("CreatorTypeID"));
		todo.put("CreateDate", note.getString("CreateDate"));
		JSONArray people = new JSONArray();
		for (String id : keys(note, status == 1 ? "Auditors" : "Signers"))
			people.add(CommonServices.employee(data, id));
		todo.put("SignerList", people);
		data.add("todos", todo);
	}

	/**
	 * A decision on a progress record's to-do: a veto (approve action 1) returns the record; once
	 * nobody is left on the to-do the approved record waits for its signers, if any, else it is done.
	 */
	private void decided(JSONObject todo, int action) {
		JSONObject note = data.find("saleProcesses", "ID", todo.getString("TypeID"));
		if (note == null)
			return;
		boolean veto = "1".equals(todo.getString("DbLx")) && action == 1;
		if (veto)
			todo.put("SignerList", new JSONArray());
		if (todo.getJSONArray("SignerList").isEmpty()) {
			note.put("CheckStatus", veto ? 4 : note.getIntValue("CheckStatus") == 1 && !keys(note, "Signers").isEmpty() ? 2 : 0);
			toDo(note);
			closeDeal(note);
		}
	}

	/**
	 * A done progress record (CheckStatus 0) in state 成功 ("3") makes its task a deal from now on
	 * (IsOK "1", CompleteDate), at the record's final amount, once.
	 */
	private void closeDeal(JSONObject note) {
		JSONObject task = data.find("salesTasks", "TypeID", note.getString("SaleTaskID"));
		if (note.getIntValue("CheckStatus") != 0 || !"3".equals(note.getString("SaleTaskState")) || "1".equals(task.getString("IsOK")))
			return;
		task.put("IsOK", "1");
		task.put("CompleteDate", CommonServices.now());
		if (!blank(note.getString("LastMoney")))
			task.put("LastMoney", note.getString("LastMoney"));
	}

	/** IsAttention "1": followed by the caller; else created from BeginDate to EndDate with the Keywords. */
	private static boolean inList(JSONObject row, Request req) {
		if ("1".equals(req.param("IsAttention")))
			return keys(row, "Followers").contains(req.userTypeId());
		String day = row.getString("CreateDate").substring(0, 10);
		String begin = req.param("BeginDate"), end = req.param("EndDate"), words = req.param("Keywords");
		if (begin != null && !begin.isEmpty() && day.compareTo(begin.substring(0, 10)) < 0)
			return false;
		if (end != null && !end.isEmpty() && day.compareTo(end.substring(0, 10)) > 0)
			return false;
		return blank(words) || String.valueOf(row.getString("Subject")).contains(words)
				|| String.valueOf(row.getString("InterunitName")).contains(words);
	}

	/** Administrators see every task and ticket; others those they created, run, assist or follow. */
	private static boolean visible(JSONObject row, JSONObject user) {
		return user.getBooleanValue("IsAdmin") || canEdit(row, user) || keys(row, "Followers").contains(user.getString("TypeId"));
	}

	/** Administrators, the creator, the executor and the assistants may add progress. */
	private static boolean canEdit(JSONObject row, JSONObject user) {
		String me = user.getString("TypeId");
		return user.getBooleanValue("IsAdmin") || me.equals(row.getString("CreatorTypeID")) || me.equals(row.getString("ExcutorTypeID"))
				|| Arrays.asList(String.valueOf(row.getString("Assistor1TypeID")).split(",")).contains(me);
	}

	/** A schedule entry with times must not end before it begins. */
	private static String checkSchedule(JSONObject record) {
		if (record.getBooleanValue("ToSchedule") && !record.getBooleanValue("AllDay")) {
			String begin = record.getString("BeginDate"), end = record.getString("EndDate");
			if (blank(begin) || blank(end))
				return "请选择日程的开始和结束时间！";
			if (begin.compareTo(end) > 0)
				return "开始时间不能晚于结束时间！";
		}
		return null;
	}

	private List<JSONObject> records(String collection, String field, String typeId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows(collection))
			if (row.getString(field).equals(typeId))
				rows.add(row);
		return rows;
	}

	private JSONObject category(String typeId) {
		for (JSONObject tree : data.rows("trees"))
			if ("26".equals(tree.getString("Type")) && tree.getString("TypeId").equals(typeId))
				return tree;
		return null;
	}

	private String stateName(String key) {
		JSONObject state = data.find("saleTaskStates", "Key", key);
		return state == null ? null : state.getString("Value");
	}

	/**
	 * The ids in an array field (["E001"]) or, for CrmBizEmployee, in the KeyValuePair list under
	 * the key ("1" auditors, "2" signers, "3" assistants, "7" knowers).
	 */
	private static List<String> keys(JSONObject row, String field) {
		List<String> ids = new ArrayList<String>();
		JSONArray array = row == null ? null : row.getJSONArray(field);
		for (int i = 0; array != null && i < array.size(); i++)
			ids.add(array.get(i) instanceof JSONObject ? array.getJSONObject(i).getString("Key") : array.getString(i));
		return ids;
	}

	private String name(String employeeTypeId) {
		JSONObject employee = CommonServices.employee(data, employeeTypeId);
		return employee == null ? null : employee.getString("Name");
	}

	/** The names of a comma-separated list of employee TypeIds, joined with "、". */
	private String names(String typeIds) {
		List<String> names = new ArrayList<String>();
		for (String id : blank(typeIds) ? new String[0] : typeIds.split(","))
			if (name(id) != null)
				names.add(name(id));
		return String.join("、", names);
	}

	/** A field whose prefix conditions go to the client (FieldDef's own are transient, so never sent). */
	static class LinkedFieldDef extends FieldDef {
		private static final long serialVersionUID = 1L;
		public List<FieldPrefixConditionRelation> PrefixCondition;
	}

	private static FieldDef def(int showType, String property, String display, String caption, int allowNull) {
		FieldDef def = new FieldDef();
		def.ShowType = showType;
		def.EntityPropertyName = property;
		def.EntityDisplayPropertyName = display;
		def.TagObjectName = property;
		def.TagObjectValue = caption;
		def.IsAllowNull = allowNull;
		def.IsShowInAdd = 1;
		return def;
	}

	private static TemplateConfig template(List<FieldDef> fields, JSONObject entity, String configData) {
		TemplateConfig config = new TemplateConfig();
		config.MasterFields = new FieldInfo();
		config.MasterFields.FieldInfo = fields;
		config.MasterFields.Entity = entity.toJSONString();
		config.ConfigData = configData;
		return config;
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
