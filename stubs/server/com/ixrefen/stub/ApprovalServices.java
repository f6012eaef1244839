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
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.FeeInfo;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.FieldInfo;
import com.ixrefen.domain.FlowNextUser;
import com.ixrefen.domain.FlowNode;
import com.ixrefen.domain.FlowParameter;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.RightInfo;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domainbase.EntityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in CRM server's activity, fee, to-do and workflow services. Seed (seed/approval.json):
 * <ul>
 * <li>activities (ActivityInfo, TypeID) and fees (FeeInfo, TypeID, with Details [FeeItemInfo]), each with
 * CheckStatus ("Before sign", "Signing", "Veto", "Signed") and, when run by a workflow, WFInstanceTypeId;</li>
 * <li>flows: {FlowID, Name, Nodes [{NodeId, NodeName, Executors [TypeIds], WritorMode ("-1": the approver is
 * picked by hand by whoever sends the item there), AuditOrWritor, AllPass, Veto}]};</li>
 * <li>flowInstances: {TypeId (RightInfo.FlowTypeID), FlowID, ObjectType, ObjectTypeID, NodeId (current, "" once
 * ended), Pending and Passed [TypeIds at the current node], Step, Status, History};</li>
 * <li>checks (approvers and signers without a workflow): {Id, ObjectType, ObjectTypeID, Kind (1 approve, 2 sign),
 * TypeId, Action (-1 none yet, else the CheckOrSingActionType given), Remark, Date};</li>
 * <li>todos (ToDoInfo + DbLx "1" approve / "2" sign; SignerList = who it waits for), kept in step with the above;</li>
 * <li>activityStyles, activityFields, feeConfig, feeTypes, feeSubjects (with Budget), feeFields: the templates.</li>
 * </ul>
 */
class ApprovalServices {

	private static final Map<String, String> STATUS_NAMES = new LinkedHashMap<String, String>();
	static {
		STATUS_NAMES.put("Before sign", "待审");
		STATUS_NAMES.put("Signing", "审批中");
		STATUS_NAMES.put("Veto", "否决");
		STATUS_NAMES.put("Signed", "已审");
	}

	private final CrmData data;
	private CrmServer server;

	ApprovalServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		this.server = server;
		server.service("GetDataDetailRight", this::getDataDetailRight);
		server.service("GetActivityStyleList", req -> page(req, as(data.rows("activityStyles"), IdNamePair.class)));
		server.service("GetActivityField", this::getActivityField);
		server.service("GetActivityList", req -> list(req, "4", ActivityInfo.class));
		server.service("AddActivity", req -> add(req, "4"));
		server.service("GetFeeAddConfig", this::getFeeAddConfig);
		server.service("GetFeeList", req -> list(req, "0", FeeInfo.class));
		server.service("AddFee", req -> add(req, "0"));
		server.service("SetWorkFlowNextUser", this::setWorkFlowNextUser);
		server.service("GetPersonalDeskToDo", this::getPersonalDeskToDo);
		server.service("GetWorkFlowCheckInfo", this::getWorkFlowCheckInfo);
		server.service("GetWorkFlowNextNodeInfo", this::getWorkFlowNextNodeInfo);
		server.service("SaveWorkFlowCheck", this::saveWorkFlowCheck);
		server.service("SetCheckOrSign", this::setCheckOrSign);
		server.service("SaveAddCheckOrSign", this::saveAddCheckOrSign);
		server.detail("4", (query, user) -> render("4", query.get("typeId")));
		server.detail("0", (query, user) -> render("0", query.get("typeId")));
		server.web("/m/Fee/FeeCheckBeforeDetail/", (query, exchange) -> overBudgetPage(query));
		for (JSONObject row : data.rows("activities"))
			sync("4", row.getString("TypeID"));
		for (JSONObject row : data.rows("fees"))
			sync("0", row.getString("TypeID"));
	}

	// ---------------------------------------------------------------- lists and templates

	/** Activities or fees the caller may see, created in the date window, of the status and with the keywords. */
	private <T extends EntityBase> FetchResult<?> list(Request req, String objectType, Class<T> type) {
		String begin = req.param("BeginDate"), end = req.param("EndDate");
		String status = req.param("Status"), keywords = req.param("Keywords");
		String me = req.userTypeId();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject record : data.rows(collection(objectType))) {
			String day = record.getString("CreateDate") == null ? "" : record.getString("CreateDate").substring(0, 10);
			if (!visible(objectType, record, req.user) || begin != null && day.compareTo(begin.substring(0, 10)) < 0
					|| end != null && day.compareTo(end.substring(0, 10)) > 0)
				continue;
			if (status != null && !status.isEmpty() && !status.equals(record.getString("CheckStatus")))
				continue;
			if (keywords != null && !keywords.isEmpty() && !record.getString("Subject").contains(keywords))
				continue;
			JSONObject row = (JSONObject) record.clone();
			row.put("CheckStatusName", STATUS_NAMES.getOrDefault(record.getString("CheckStatus"), "无需审批"));
			row.put("AllowCheck", waiting(objectType, record.getString("TypeID"), 1).contains(me));
			row.put("AllowSign", waiting(objectType, record.getString("TypeID"), 2).contains(me));
			rows.add(0, row);
		}
		return page(req, as(rows, type));
	}

	/** The template of an activity type: its fields, a blank ActivityInfo and EnableFlow. */
	FetchResult<?> getActivityField(Request req) {
		JSONObject style = data.find("activityStyles", "Id", req.param("styleTypeId"));
		if (style == null)
			return fail("活动类型不存在！");
		JSONObject entity = new JSONObject();
		entity.put("StyleID", style.getString("Id"));
		entity.put("StyleName", style.getString("Name"));
		entity.put("Date1", CommonServices.now().substring(0, 10));
		entity.put("AuditorList", style.getJSONArray("AuditorList"));
		entity.put("SignedList", style.getJSONArray("SignedList"));
		return ok(template(data.rows("activityFields"), entity, new ArrayList<JSONObject>(), style.getString("FlowID")));
	}

	/**
	 * The fee template: master fields (the StyleID choices with each fee type's default approvers and signers),
	 * the detail fields (FeeType: the subjects) and a blank FeeInfo whose EditMethod "1" asks for detail rows.
	 */
	FetchResult<?> getFeeAddConfig(Request req) {
		JSONObject config = data.rows("feeConfig").isEmpty() ? new JSONObject() : data.rows("feeConfig").get(0);
		List<JSONObject> fields = data.rows("feeFields");
		for (JSONObject field : fields) {
			if ("StyleID".equals(field.getString("EntityPropertyName"))) {
				JSONArray choices = new JSONArray();
				for (JSONObject type : data.rows("feeTypes"))
					choices.add(new KeyValuePair(type.getString("TypeID"), type.getString("TypeName")));
				field.put("ValueRangeWithKeyValue", choices);
				field.put("ValueRangeWithObject", JSON.toJSONString(data.rows("feeTypes")));
			}
		}
		JSONObject feeType = new JSONObject();
		feeType.put("TagObjectName", "FeeType");
		feeType.put("TagObjectValue", "科目");
		feeType.put("EntityPropertyName", "FeeType");
		feeType.put("EntityDisplayPropertyName", "FeeTypeName");
		feeType.put("ShowType", 3);
		feeType.put("ValueRangeWithKeyValue", data.rows("feeSubjects"));
		JSONObject entity = new JSONObject();
		entity.put("EditMethod", config.getOrDefault("EditMethod", "1"));
		entity.put("ActualOccurTime", CommonServices.now().substring(0, 10));
		return ok(template(fields, entity, Arrays.asList(feeType), config.getString("FlowID")));
	}

	private static TemplateConfig template(List<JSONObject> fields, JSONObject entity, List<JSONObject> detailFields, String flowId) {
		TemplateConfig config = new TemplateConfig();
		config.MasterFields = new FieldInfo();
		config.MasterFields.FieldInfo = as(fields, FieldDef.class);
		config.MasterFields.Entity = entity.toJSONString();
		config.Detail1Fields = new FieldInfo();
		config.Detail1Fields.FieldInfo = as(detailFields, FieldDef.class);
		config.Detail1Fields.Entity = "{}";
		config.ConfigData = JSON.toJSONString(Arrays.asList(new KeyValuePair("EnableFlow", flowId == null ? "0" : "1")));
		return config;
	}

	// ---------------------------------------------------------------- saving and starting the approval

	/**
	 * Stores a new activity (4) or fee (0) from its EntityWrapper and starts its approval: the workflow of its
	 * type, else the approvers (CrmBizEmployee 1) and signers (2) sent. The reply names the next handler when
	 * the first node's approver is picked by hand.
	 */
	private FetchResult<?> add(Request req, String objectType) {
		JSONObject master = req.entity().getJSONObject("MasterData");
		if (master == null || isEmpty(master.getString("Subject")))
			return fail("主题不能为空！");
		JSONArray details = req.entity().getJSONArray("Detail1Data");
		String flowId;
		JSONObject record = (JSONObject) master.clone();
		if (objectType.equals("4")) {
			JSONObject style = data.find("activityStyles", "Id", master.getString("StyleID"));
			if (style == null)
				return fail("活动类型不存在！");
			flowId = style.getString("FlowID");
			record.put("StyleName", style.getString("Name"));
			record.put("TypeID", data.nextId("HD"));
		} else {
			double amount = 0;
			for (int i = 0; details != null && i < details.size(); i++) {
				JSONObject item = details.getJSONObject(i);
				if (item.getDoubleValue("Money") <= 0)
					return fail("第" + (i + 1) + "行费用明细的金额不能为空！");
				JSONObject subject = data.find("feeSubjects", "Key", item.getString("FeeType"));
				item.put("FeeTypeName", subject == null ? item.getString("FeeTypeName") : subject.getString("Value"));
				item.put("ID", String.valueOf(i + 1));
				amount += item.getDoubleValue("Money");
			}
			flowId = data.rows("feeConfig").isEmpty() ? null : data.rows("feeConfig").get(0).getString("FlowID");
			JSONObject type = data.find("feeTypes", "TypeID", master.getString("StyleID"));
			record.put("StyleName", type == null ? null : type.getString("TypeName"));
			record.put("Details", details == null ? new JSONArray() : details);
			record.put("Amount", String.format("%.2f", amount));
			record.put("TypeID", data.nextId("FY"));
		}
		String typeId = record.getString("TypeID");
		record.put("ID", typeId);
		record.remove("CrmBizEmployee");
		record.remove("Annexs");
		record.put("CreatorTypeID", req.userTypeId());
		JSONObject creator = CommonServices.employee(data, req.userTypeId());
		record.put("CreatorName", creator.getString("Name"));
		record.put("Department", creator.getString("Department"));
		record.put("DepartmentName", creator.getString("DepartmentName"));
		record.put("CreateDate", CommonServices.now());
		record.put("ModifyDate", record.getString("CreateDate"));
		data.add(collection(objectType), record);
		CommonServices.storeAnnexes(data, objectType, typeId, req.user, master.getJSONArray("Annexs"));

		if (flowId == null) {
			JSONObject people = master.getJSONObject("CrmBizEmployee");
			for (int kind = 1; kind <= 2 && people != null; kind++) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) people).entrySet()) {
					if (String.valueOf(entry.getKey()).equals(String.valueOf(kind))) {
						for (Object person : (JSONArray) entry.getValue())
							addCheck(objectType, typeId, kind, ((JSONObject) person).getString("Key"));
					}
				}
			}
			record.put("CheckStatus", checkStatus(objectType, typeId));
			sync(objectType, typeId);
			return ok();
		}
		JSONObject flow = data.find("flows", "FlowID", flowId);
		JSONObject first = flow.getJSONArray("Nodes").getJSONObject(0);
		JSONObject instance = new JSONObject();
		instance.put("TypeId", data.nextId("WI"));
		instance.put("FlowID", flowId);
		instance.put("ObjectType", objectType);
		instance.put("ObjectTypeID", typeId);
		instance.put("Status", "Signing");
		instance.put("History", new JSONArray());
		data.add("flowInstances", instance);
		record.put("WFInstanceTypeId", instance.getString("TypeId"));
		record.put("EnableFlow", true);
		record.put("CheckStatus", "Before sign");
		boolean byHand = "-1".equals(first.getString("WritorMode"));
		enterNode(instance, first, byHand ? new ArrayList<String>() : ids(first.getJSONArray("Executors")));
		if (!byHand)
			return ok();
		FlowNextUser next = new FlowNextUser();
		next.Style = "1".equals(first.getString("AuditOrWritor")) ? "Writor" : "Signatary";
		next.WFInstanceID = instance.getString("TypeId");
		next.FlowID = Integer.parseInt(flowId);
		next.NextNodeID = Integer.parseInt(first.getString("NodeId"));
		next.IsHandNext = true;
		next.CoTypeID = typeId;
		next.CoSysObject = Integer.parseInt(objectType);
		return ok(next);
	}

	/** The handlers (Executors, a csv of TypeIds) of the node a new item waits at with none yet. */
	FetchResult<?> setWorkFlowNextUser(Request req) {
		JSONObject next = req.entity();
		JSONObject instance = data.find("flowInstances", "TypeId", next.getString("WFInstanceID"));
		if (instance == null || !"Signing".equals(instance.getString("Status"))
				|| !instance.getString("NodeId").equals(next.getString("NextNodeID")))
			return fail("流程已处理，不能再指定处理人！");
		if (isEmpty(next.getString("Executors")))
			return fail("请选择下个节点处理人！");
		instance.put("Pending", new JSONArray(new ArrayList<Object>(Arrays.asList(next.getString("Executors").split(",")))));
		sync(instance.getString("ObjectType"), instance.getString("ObjectTypeID"));
		return ok();
	}

	// ---------------------------------------------------------------- to-dos and rights

	/** The caller's to-dos of one kind (dbLx "1" to approve, "2" to sign), newest first; paged. typeId names the caller. */
	FetchResult<?> getPersonalDeskToDo(Request req) {
		String kind = req.param("dbLx") == null ? "1" : req.param("dbLx");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject todo : data.rows("todos")) {
			if (kind.equals(todo.getString("DbLx") == null ? "1" : todo.getString("DbLx"))
					&& ids(todo.getJSONArray("SignerList"), "TypeId").contains(req.userTypeId()))
				rows.add(0, todo);
		}
		return page(req, as(rows, ToDoInfo.class));
	}

	/**
	 * The caller's rights on one record: the bits its area gives, or'ed with the approval bits he has now (1
	 * approve, 2 sign, 512/2048 add/change approver, 1024/4096 add/change signer, 128 remark), and the workflow
	 * (FlowTypeID) or the check and sign rows (CheckID, SignID) behind them.
	 */
	FetchResult<?> getDataDetailRight(Request req) {
		String objectType = req.param("objectType"), typeId = req.param("typeID"), me = req.userTypeId();
		RightInfo right = new RightInfo();
		right.TypeID = typeId;
		right.ObjectType = Integer.parseInt(objectType);
		int bits = 0;
		JSONObject instance = instanceOf(objectType, typeId);
		if (instance != null) {
			right.FlowTypeID = instance.getString("TypeId");
			List<String> node = ids(instance.getJSONArray("Passed"));
			node.addAll(ids(instance.getJSONArray("Pending")));
			right.CheckList = employees(node).toJavaList(EmployeeInfo.class);
			if (ids(instance.getJSONArray("Pending")).contains(me))
				bits |= 1 | 512 | 2048;
		} else {
			for (JSONObject check : checks(objectType, typeId)) {
				if (!me.equals(check.getString("TypeId")) || !pending(check))
					continue;
				if (check.getIntValue("Kind") == 1) {
					right.CheckID = check.getIntValue("Id");
					bits |= 1 | 512 | 2048;
				} else {
					right.SignID = check.getIntValue("Id");
					bits |= 2 | 1024 | 4096;
				}
			}
			right.CheckList = employees(checkers(objectType, typeId, 1)).toJavaList(EmployeeInfo.class);
			right.SignList = employees(checkers(objectType, typeId, 2)).toJavaList(EmployeeInfo.class);
			if (bits == 0) {
				for (int kind = 1; kind <= 2; kind++) {
					JSONObject todo = todo(objectType, typeId, kind);
					if (todo != null && ids(todo.getJSONArray("SignerList"), "TypeId").contains(me))
						bits |= kind;
				}
			}
		}
		JSONObject record = record(objectType, typeId);
		if (record != null) {
			if (!visible(objectType, record, req.user) && bits == 0)
				return fail("您没有查看该单据的权限！");
			right.ModifyDate = record.getString("ModifyDate");
			right.IsFeeShow = objectType.equals("0") && (bits & 1) != 0;
			right.IsFeeCheck = right.IsFeeShow && !overBudget(record).isEmpty();
		}
		if (bits != 0 || record != null)
			bits |= 128;
		right.Right = server.rights(objectType, req.user, typeId) | bits;
		return ok(right);
	}

	// ---------------------------------------------------------------- the workflow

	/** The current node of a workflow (typeId = FlowTypeID) as the caller may act on it. */
	FetchResult<?> getWorkFlowCheckInfo(Request req) {
		JSONObject instance = data.find("flowInstances", "TypeId", req.param("typeId"));
		if (instance == null)
			return fail("流程不存在！");
		List<String> pending = ids(instance.getJSONArray("Pending"));
		boolean mine = pending.contains(req.userTypeId());
		FlowParameter node = new FlowParameter();
		node.TypeId = instance.getString("ObjectTypeID");
		node.FlowID = instance.getString("FlowID");
		node.NodeId = instance.getString("NodeId");
		node.SignId = instance.getString("Step");
		node.IsLastExecutor = mine && pending.size() == 1;
		JSONObject def = node(instance, node.NodeId);
		if (mine && def != null) {
			node.Pass = true;
			node.AllPass = def.getBooleanValue("AllPass");
			node.Veto = def.getBooleanValue("Veto");
			node.Dismiss = !earlierNodes(instance, node.NodeId).isEmpty();
		}
		return ok(node);
	}

	/** The node after nodeId (none after the last), or for opinion "1" (return) the nodes before it. */
	FetchResult<?> getWorkFlowNextNodeInfo(Request req) {
		JSONObject instance = data.find("flowInstances", "TypeId", req.param("typeId"));
		if (instance == null)
			return fail("流程不存在！");
		List<JSONObject> nodes = "1".equals(req.param("opinion")) ? earlierNodes(instance, req.param("nodeId")) : new ArrayList<JSONObject>();
		JSONObject next = nextNode(instance, req.param("nodeId"));
		if (!"1".equals(req.param("opinion")) && next != null)
			nodes.add(next);
		return page(req, as(nodes, FlowNode.class));
	}

	/**
	 * A decision on the current node: 4 pass (the node moves on when all its approvers passed), 8 one-vote pass
	 * (it moves on at once), 1 return to an earlier node, 2 veto (the flow ends). The approvers of a node picked
	 * by hand come in NextEmployees (IsHand "1"), else from who handled that node before.
	 */
	FetchResult<?> saveWorkFlowCheck(Request req) {
		JSONObject task = req.entity();
		String me = req.userTypeId();
		JSONObject instance = null;
		for (JSONObject row : data.rows("flowInstances")) {
			if (row.getString("ObjectTypeID").equals(task.getString("TypeId")) && "Signing".equals(row.getString("Status")))
				instance = row;
		}
		if (instance == null)
			return fail("流程已结束！");
		List<String> pending = ids(instance.getJSONArray("Pending"));
		if (!pending.contains(me))
			return fail("您不是当前步骤的审批人！");
		if (!instance.getString("Step").equals(task.getString("SignId")))
			return fail("该步骤已被处理，请刷新后再试！");
		int action = task.getIntValue("AuditAction");
		JSONObject node = node(instance, instance.getString("NodeId"));
		String objectType = instance.getString("ObjectType"), typeId = instance.getString("ObjectTypeID");
		JSONObject record = record(objectType, typeId);
		JSONObject target = null;
		List<String> executors = null;
		if (action == 1) {
			target = node(instance, task.getString("NextNodeId"));
			if (target == null || !earlierNodes(instance, node.getString("NodeId")).contains(target))
				return fail("请选择要撤回的步骤！");
		} else if (action == 8 || action == 4 && pending.size() == 1) {
			target = nextNode(instance, node.getString("NodeId"));
		} else if (action != 2 && action != 4) {
			return fail("请选择操作！");
		}
		if (target != null) {
			executors = "1".equals(task.getString("IsHand")) ? ids(task.getJSONArray("NextEmployees"), "TypeId") : executors(instance, target);
			if (executors.isEmpty())
				return fail("请选择审批人！");
		}
		String[] names = { "", "撤销", "否决", "", "通过", "", "", "", "一票通过" };
		history(instance, node, me, names[action], task.getString("Remark"));
		if (action == 2 || target == null && action != 4 || target == null && pending.size() == 1) {
			end(instance, record, action == 2 ? "Veto" : "Signed");
		} else {
			if (target != null) {
				enterNode(instance, target, executors);
			} else {
				pending.remove(me);
				instance.put("Pending", pending);
				instance.getJSONArray("Passed").add(me);
				instance.put("Step", instance.getIntValue("Step") + 1);
			}
			record.put("CheckStatus", "Signing");
		}
		record.put("ModifyDate", CommonServices.now());
		sync(objectType, typeId);
		return ok();
	}

	/**
	 * Approving (CheckOrSing 1: 0 pass, 1 veto, 2 later, 3 ignore) or signing (2: 0 not yet, 1 signed, 2 ignore)
	 * an item without a workflow, by its check or sign row Id. A to-do with no such row loses the caller from
	 * its SignerList, and the area of its object type hears of it ({@link CrmServer#decided}).
	 */
	FetchResult<?> setCheckOrSign(Request req) {
		JSONObject task = req.entity();
		String objectType = task.getString("CrmBizObjectType"), typeId = task.getString("CoObjectID"), me = req.userTypeId();
		int kind = task.getIntValue("CheckOrSing"), action = task.getIntValue("CheckOrSingActionType");
		JSONObject check = null;
		for (JSONObject row : checks(objectType, typeId)) {
			if (row.getString("Id").equals(task.getString("Id")) && row.getIntValue("Kind") == kind && pending(row))
				check = row;
		}
		if (check == null || !me.equals(check.getString("TypeId"))) {
			JSONObject todo = todo(objectType, typeId, kind);
			List<String> waiting = todo == null ? new ArrayList<String>() : ids(todo.getJSONArray("SignerList"), "TypeId");
			if (!waiting.contains(me))
				return fail(kind == 1 ? "您不是该单据的审批人！" : "您不是该单据的签收人！");
			if (kind == 1 && action != 2 || kind == 2 && action != 0) {
				waiting.remove(me);
				todo.put("SignerList", employees(waiting));
				server.decided(objectType, todo, action);
			}
			return ok();
		}
		check.put("Action", action);
		check.put("Remark", task.getString("Remark"));
		check.put("Date", CommonServices.now());
		JSONObject record = record(objectType, typeId);
		if (record != null) {
			record.put("CheckStatus", checkStatus(objectType, typeId));
			record.put("ModifyDate", CommonServices.now());
		}
		sync(objectType, typeId);
		return ok();
	}

	/**
	 * Adds (CheckOrSing "1" approvers, "2" signers) or changes ("3", "4") the people of an item: on a workflow
	 * (ObjectTypeInt "17", TypeId = FlowTypeID) those of the current node, else its check or sign rows, which
	 * become EmployeeList. The Comment is kept as a remark on the item.
	 */
	FetchResult<?> saveAddCheckOrSign(Request req) {
		JSONObject info = req.entity();
		String me = req.userTypeId();
		if (isEmpty(info.getString("Comment")))
			return fail("请输入批注！");
		List<String> people = ids(info.getJSONArray("EmployeeList"), "TypeId");
		String action = info.getString("CheckOrSing"), objectType, typeId;
		if ("17".equals(info.getString("ObjectTypeInt"))) {
			JSONObject instance = data.find("flowInstances", "TypeId", info.getString("TypeId"));
			if (instance == null || !"Signing".equals(instance.getString("Status")))
				return fail("流程已结束！");
			List<String> pending = ids(instance.getJSONArray("Pending"));
			if (!pending.contains(me))
				return fail("您不是当前步骤的审批人！");
			if (people.isEmpty())
				return fail("请选择人员！");
			if (action.equals("3") || action.equals("4")) {
				pending.set(pending.indexOf(me), people.get(0));
			} else {
				for (String person : people) {
					if (!pending.contains(person) && !ids(instance.getJSONArray("Passed")).contains(person))
						pending.add(person);
				}
			}
			instance.put("Pending", pending);
			history(instance, node(instance, instance.getString("NodeId")), me, action.equals("1") || action.equals("2") ? "加审" : "改审",
					info.getString("Comment"));
			objectType = instance.getString("ObjectType");
			typeId = instance.getString("ObjectTypeID");
		} else {
			objectType = info.getString("ObjectTypeInt");
			typeId = info.getString("TypeId");
			int kind = action.equals("1") || action.equals("3") ? 1 : 2;
			List<String> before = checkers(objectType, typeId, kind);
			for (JSONObject check : checks(objectType, typeId)) {
				if (check.getIntValue("Kind") == kind && pending(check) && !people.contains(check.getString("TypeId")))
					check.put("Removed", true);
			}
			for (String person : people) {
				if (!before.contains(person))
					addCheck(objectType, typeId, kind, person);
			}
		}
		JSONObject comment = new JSONObject();
		comment.put("Id", data.nextId("C"));
		comment.put("CoObjectType", objectType);
		comment.put("CoObjectTypeId", typeId);
		comment.put("Content", info.getString("Comment"));
		comment.put("CreatorTypeID", me);
		comment.put("CreatorName", CommonServices.employee(data, req.userTypeId()).getString("Name"));
		comment.put("CreateDate", CommonServices.now());
		data.add("comments", comment);
		sync(objectType, typeId);
		return ok();
	}

	private void enterNode(JSONObject instance, JSONObject node, List<String> executors) {
		instance.put("NodeId", node.getString("NodeId"));
		instance.put("Pending", new JSONArray(new ArrayList<Object>(executors)));
		instance.put("Passed", new JSONArray());
		instance.put("Step", instance.getIntValue("Step") + 1);
	}

	private void end(JSONObject instance, JSONObject record, String status) {
		instance.put("NodeId", "");
		instance.put("Pending", new JSONArray());
		instance.put("Status", status);
		instance.put("Step", instance.getIntValue("Step") + 1);
		record.put("CheckStatus", status);
	}

	private void history(JSONObject instance, JSONObject node, String typeId, String action, String remark) {
		JSONObject step = new JSONObject();
		step.put("NodeId", node.getString("NodeId"));
		step.put("NodeName", node.getString("NodeName"));
		step.put("TypeId", typeId);
		step.put("Name", name(typeId));
		step.put("Action", action);
		step.put("Remark", remark);
		step.put("Date", CommonServices.now());
		instance.getJSONArray("History").add(step);
	}

	/** The approvers of a node: its fixed ones, or for one picked by hand those who passed it before. */
	private List<String> executors(JSONObject instance, JSONObject node) {
		if (!"-1".equals(node.getString("WritorMode")))
			return ids(node.getJSONArray("Executors"));
		List<String> people = new ArrayList<String>();
		for (Object step : instance.getJSONArray("History")) {
			JSONObject row = (JSONObject) step;
			if (row.getString("NodeId").equals(node.getString("NodeId")) && row.getString("Action").contains("通过") && !people.contains(row.getString("TypeId")))
				people.add(row.getString("TypeId"));
		}
		return people;
	}

	private List<JSONObject> nodes(JSONObject instance) {
		JSONArray nodes = data.find("flows", "FlowID", instance.getString("FlowID")).getJSONArray("Nodes");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < nodes.size(); i++)
			list.add(nodes.getJSONObject(i));
		return list;
	}

	private JSONObject node(JSONObject instance, String nodeId) {
		for (JSONObject node : nodes(instance)) {
			if (node.getString("NodeId").equals(nodeId))
				return node;
		}
		return null;
	}

	private JSONObject nextNode(JSONObject instance, String nodeId) {
		List<JSONObject> nodes = nodes(instance);
		for (int i = 0; i < nodes.size() - 1; i++) {
			if (nodes.get(i).getString("NodeId").equals(nodeId))
				return nodes.get(i + 1);
		}
		return null;
	}

	private List<JSONObject> earlierNodes(JSONObject instance, String nodeId) {
		List<JSONObject> earlier = new ArrayList<JSONObject>();
		for (JSONObject node : nodes(instance)) {
			if (node.getString("NodeId").equals(nodeId))
				return earlier;
			earlier.add(node);
		}
		return new ArrayList<JSONObject>();
	}

	/** The latest workflow run of a record, or null. */
	private JSONObject instanceOf(String objectType, String typeId) {
		JSONObject found = null;
		for (JSONObject row : data.rows("flowInstances")) {
			if (row.getString("ObjectType").equals(objectType) && row.getString("ObjectTypeID").equals(typeId))
				found = row;
		}
		return found;
	}

	// ---------------------------------------------------------------- checks without a workflow

	private void addCheck(String objectType, String typeId, int kind, String person) {
		JSONObject check = new JSONObject();
		check.put("Id", Integer.parseInt(data.nextId("")));
		check.put("ObjectType", objectType);
		check.put("ObjectTypeID", typeId);
		check.put("Kind", kind);
		check.put("TypeId", person);
		check.put("Action", -1);
		data.add("checks", check);
	}

	private List<JSONObject> checks(String objectType, String typeId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("checks")) {
			if (row.getString("ObjectType").equals(objectType) && row.getString("ObjectTypeID").equals(typeId) && !row.getBooleanValue("Removed"))
				rows.add(row);
		}
		return rows;
	}

	/** Everybody on the check (1) or sign (2) rows who has not been taken off. */
	private List<String> checkers(String objectType, String typeId, int kind) {
		List<String> people = new ArrayList<String>();
		for (JSONObject check : checks(objectType, typeId)) {
			if (check.getIntValue("Kind") == kind)
				people.add(check.getString("TypeId"));
		}
		return people;
	}

	/** A check row still waits: approve with no decision or "later" (2), sign with none or "not yet" (0). */
	private static boolean pending(JSONObject check) {
		int action = check.getIntValue("Action");
		return action == -1 || action == (check.getIntValue("Kind") == 1 ? 2 : 0);
	}

	/** The approval state from the check rows: any veto, all passed or ignored, some passed, none yet. */
	private String checkStatus(String objectType, String typeId) {
		int approvers = 0, done = 0, passed = 0;
		for (JSONObject check : checks(objectType, typeId)) {
			if (check.getIntValue("Kind") != 1)
				continue;
			int action = check.getIntValue("Action");
			if (action == 1)
				return "Veto";
			approvers++;
			done += action == 0 || action == 3 ? 1 : 0;
			passed += action == 0 ? 1 : 0;
		}
		return approvers == 0 ? "" : done == approvers ? "Signed" : passed > 0 ? "Signing" : "Before sign";
	}

	// ---------------------------------------------------------------- to-do rows

	/** Who an activity or fee waits for: to approve (1) or to sign (2). */
	private List<String> waiting(String objectType, String typeId, int kind) {
		List<String> people = new ArrayList<String>();
		JSONObject instance = instanceOf(objectType, typeId);
		if (instance != null) {
			if (kind == 1 && "Signing".equals(instance.getString("Status")))
				people.addAll(ids(instance.getJSONArray("Pending")));
			return people;
		}
		JSONObject record = record(objectType, typeId);
		boolean vetoed = record != null && "Veto".equals(record.getString("CheckStatus"));
		for (JSONObject check : checks(objectType, typeId)) {
			if (check.getIntValue("Kind") == kind && pending(check) && !(kind == 1 && vetoed))
				people.add(check.getString("TypeId"));
		}
		return people;
	}

	/** Brings the to-do rows of an activity or fee in step with whom it waits for now. */
	private void sync(String objectType, String typeId) {
		JSONObject record = record(objectType, typeId);
		if (record == null)
			return;
		for (int kind = 1; kind <= 2; kind++) {
			List<String> people = waiting(objectType, typeId, kind);
			JSONObject todo = todo(objectType, typeId, kind);
			if (todo == null && people.isEmpty())
				continue;
			if (todo == null)
				todo = data.add("todos", new JSONObject());
			todo.put("TypeID", typeId);
			todo.put("ObjectType", Integer.parseInt(objectType));
			todo.put("DbLx", String.valueOf(kind));
			todo.put("Subject", record.getString("Subject"));
			todo.put("ObjectDisplayName", (objectType.equals("4") ? "活动：" : "费用：") + record.getString("StyleName"));
			todo.put("CreatorName", record.getString("CreatorName"));
			todo.put("CreatorTypeID", record.getString("CreatorTypeID"));
			todo.put("CreateDate", record.getString("CreateDate"));
			todo.put("IsWorkFlow", instanceOf(objectType, typeId) != null);
			todo.put("SignerList", employees(people));
		}
	}

	private JSONObject todo(String objectType, String typeId, int kind) {
		for (JSONObject todo : data.rows("todos")) {
			if (String.valueOf(todo.get("ObjectType")).equals(objectType) && typeId.equals(todo.getString("TypeID"))
					&& String.valueOf(kind).equals(todo.getString("DbLx") == null ? "1" : todo.getString("DbLx")))
				return todo;
		}
		return null;
	}

	// ---------------------------------------------------------------- pages

	/** The body page of an activity (4) or fee (0): its fields, detail rows, approval state and remarks. */
	private String render(String objectType, String typeId) {
		JSONObject record = record(objectType, typeId);
		if (record == null)
			return null;
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
				.append(esc(record.getString("Subject"))).append("</h3><table>");
		row(html, objectType.equals("4") ? "活动类型" : "费用类型", record.getString("StyleName"));
		for (JSONObject field : data.rows(objectType.equals("4") ? "activityFields" : "feeFields")) {
			String display = field.getString("EntityDisplayPropertyName");
			if (!"Subject".equals(field.getString("EntityPropertyName")) && !"StyleID".equals(field.getString("EntityPropertyName")))
				row(html, field.getString("TagObjectValue"), record.getString(display != null ? display : field.getString("EntityPropertyName")));
		}
		if (objectType.equals("0"))
			row(html, "金额合计", record.getString("Amount"));
		List<String> customers = new ArrayList<String>();
		for (int i = 0; record.getJSONArray("CoObject") != null && i < record.getJSONArray("CoObject").size(); i++) {
			JSONObject customer = data.find("interunits", "TypeId", record.getJSONArray("CoObject").getJSONObject(i).getString("ObjectTypeId"));
			customers.add(customer == null ? record.getJSONArray("CoObject").getJSONObject(i).getString("ObjectTypeId") : customer.getString("Name"));
		}
		row(html, "相关客户", String.join("、", customers));
		row(html, "申请人", record.getString("CreatorName"));
		row(html, "申请时间", record.getString("CreateDate"));
		row(html, "审批状态", STATUS_NAMES.getOrDefault(record.getString("CheckStatus"), "无需审批"));
		html.append("</table>");
		if (record.getJSONArray("Details") != null) {
			html.append("<h4>费用明细</h4><table><tr><th>科目</th><th>日期</th><th>金额</th><th>备注</th></tr>");
			for (Object item : record.getJSONArray("Details")) {
				JSONObject detail = (JSONObject) item;
				html.append("<tr><td>").append(esc(detail.getString("FeeTypeName"))).append("</td><td>").append(esc(detail.getString("RealDate")))
						.append("</td><td>").append(String.format("%.2f", detail.getDoubleValue("Money"))).append("</td><td>")
						.append(esc(detail.getString("Remark"))).append("</td></tr>");
			}
			html.append("</table>");
		}
		JSONObject instance = instanceOf(objectType, typeId);
		html.append("<h4>审批记录</h4><table>");
		if (instance != null) {
			for (Object item : instance.getJSONArray("History")) {
				JSONObject step = (JSONObject) item;
				html.append("<tr><td>").append(esc(step.getString("NodeName"))).append("</td><td>").append(esc(step.getString("Name")))
						.append("</td><td>").append(esc(step.getString("Action"))).append("</td><td>").append(esc(step.getString("Remark"))).append("</td></tr>");
			}
			JSONObject node = node(instance, instance.getString("NodeId"));
			if (node != null)
				row(html, "当前步骤：" + node.getString("NodeName"), names(ids(instance.getJSONArray("Pending"))));
		} else {
			String[][] actions = { { "通过", "否决", "待审", "忽略" }, { "未签收", "已签收", "忽略" } };
			for (JSONObject check : checks(objectType, typeId)) {
				int kind = check.getIntValue("Kind"), action = check.getIntValue("Action");
				html.append("<tr><td>").append(kind == 1 ? "审批人" : "签收人").append("</td><td>").append(esc(name(check.getString("TypeId"))))
						.append("</td><td>").append(action < 0 ? "未处理" : actions[kind - 1][action]).append("</td><td>")
						.append(esc(check.getString("Remark"))).append("</td></tr>");
			}
		}
		html.append("</table><h4>批注</h4>");
		for (JSONObject comment : CommonServices.comments(data, objectType, typeId)) {
			html.append("<p>").append(esc(comment.getString("CreatorName"))).append(" ").append(esc(comment.getString("CreateDate")))
					.append("：").append(esc(comment.getString("Content"))).append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	/** /m/Fee/FeeCheckBeforeDetail/?typeID=&uhash=: the fee's subjects whose amount is over budget. */
	private Object overBudgetPage(Map<String, String> query) {
		JSONObject fee = data.find("fees", "TypeID", query.get("typeID"));
		if (fee == null || data.sessions.get(query.get("uhash")) == null)
			return null;
		List<String> lines = overBudget(fee);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		html.append(lines.isEmpty() ? "<p>未超出预算</p>" : "<p>以下科目超出预算：</p>");
		for (String line : lines)
			html.append("<p>").append(esc(line)).append("</p>");
		return html.append("</body></html>").toString();
	}

	/** One line per subject whose amounts in the fee add up to more than its budget. */
	private List<String> overBudget(JSONObject fee) {
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		JSONArray details = fee.getJSONArray("Details");
		for (int i = 0; details != null && i < details.size(); i++)
			sums.merge(details.getJSONObject(i).getString("FeeType"), details.getJSONObject(i).getDoubleValue("Money"), Double::sum);
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, Double> sum : sums.entrySet()) {
			JSONObject subject = data.find("feeSubjects", "Key", sum.getKey());
			if (subject != null && sum.getValue() > subject.getDoubleValue("Budget"))
				lines.add(String.format("%s：预算 %.2f，申请 %.2f", subject.getString("Value"), subject.getDoubleValue("Budget"), sum.getValue()));
		}
		return lines;
	}

	// ---------------------------------------------------------------- helpers

	/** The activity (4) or fee (0) with that TypeID; null for none or another object type. */
	private JSONObject record(String objectType, String typeId) {
		return collection(objectType) == null ? null : data.find(collection(objectType), "TypeID", typeId);
	}

	private static String collection(String objectType) {
		return objectType.equals("4") ? "activities" : objectType.equals("0") ? "fees" : null;
	}

	/** The creator, an administrator or anyone on its approval sees a record. */
	private boolean visible(String objectType, JSONObject record, JSONObject user) {
		String me = user.getString("TypeId"), typeId = record.getString("TypeID");
		if (user.getBooleanValue("IsAdmin") || me.equals(record.getString("CreatorTypeID")))
			return true;
		JSONObject instance = instanceOf(objectType, typeId);
		if (instance != null)
			return ids(instance.getJSONArray("Pending")).contains(me) || ids(instance.getJSONArray("History"), "TypeId").contains(me);
		return checkers(objectType, typeId, 1).contains(me) || checkers(objectType, typeId, 2).contains(me);
	}

	private JSONArray employees(List<String> typeIds) {
		JSONArray list = new JSONArray();
		for (String typeId : typeIds)
			list.add(CommonServices.employee(data, typeId));
		return list;
	}

	private String name(String typeId) {
		JSONObject employee = data.find("employees", "TypeId", typeId);
		return employee == null ? typeId : employee.getString("Name");
	}

	private String names(List<String> typeIds) {
		List<String> names = new ArrayList<String>();
		for (String typeId : typeIds)
			names.add(name(typeId));
		return String.join("、", names);
	}

	private static List<String> ids(JSONArray array) {
		return array == null ? new ArrayList<String>() : array.toJavaList(String.class);
	}

	private static List<String> ids(JSONArray array, String field) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; array != null && i < array.size(); i++)
			ids.add(array.getJSONObject(i).getString(field));
		return ids;
	}

	private static void row(StringBuilder html, String name, String value) {
		html.append("<tr><td>").append(esc(name)).append("</td><td>").append(esc(value)).append("</td></tr>");
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
