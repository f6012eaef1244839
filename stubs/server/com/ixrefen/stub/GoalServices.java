// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.fail;
import static com.ixrefen.stub.CrmServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.GoalConfig;
import com.ixrefen.domain.KpiInfo;
import com.ixrefen.domain.KpiItemInfo;
import com.ixrefen.domain.KpiLog;
import com.ixrefen.domain.MyTaskInfo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in CRM server's goal, KPI and report services. Seed collections (seed/goal.json):
 * <ul>
 * <li>goals (MyTaskInfo): {TypeId, Flag ("3" month, "4" week, "5" day), CreatorTypeID, TargetDate
 * (first day of the period), Subject, Content, SummeryId ("0" = no summary), Summery, the people
 * and customer lists as {TypeId, Name}, MyTaskItemList, SaleTarget (month sales target)};</li>
 * <li>goalConfigs: {Flag, ShowInterunitList, ShowSignAndCheckList} (GetWriteGoalBeforeInfo);</li>
 * <li>kpis (KPI schemes): {TypeId (number), Name, TaskType, ScorePattern, MaxScore (full marks of
 * each item), Scorers [employee TypeIds], KpiSocreLogView, CheckScoreDay,
 * ScoreInDays, Items [{TypeId, Name, Description, Percentage}]};</li>
 * <li>scoreLogs: one row per scored item {KpiTypeId, TaskCreatorTypeID, TaskType, TargetDate,
 * ItemTypeId, ItemName, Score (the item's score after it), Remark, ScoreManTypeId, ScoreManName,
 * CreateDate};</li>
 * <li>payments: {TypeID, Subject, InterunitName, Amount, GatherDate, GatherSrc ("1".."4"),
 * CreatorTypeID, CreatorName}.</li>
 * </ul>
 * Deals for the ranking are the stored sales tasks (salesTasks) with IsOK "1", by CompleteDate,
 * final amount (LastMoney, else Sum) and ExcutorTypeID.
 */
class GoalServices {

	private static final String[] GATHER_NAMES = { "", "交易收款", "第三方", "合同收款", "合同交易收款" };

	private final CrmData data;

	GoalServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("GetGoalSchedule", this::getGoalSchedule);
		server.service("GetWriteGoalBeforeInfo", this::getWriteGoalBeforeInfo);
		server.service("SaveGoal", this::saveGoal);
		server.service("SaveGoalSummery", this::saveGoalSummery);
		server.service("GetGoalKpi", this::getGoalKpi);
		server.service("SaveGoalKpi", this::saveGoalKpi);
		server.service("GetScoreLog", this::getScoreLog);
		server.detail("MyTask", this::goalPage);
		server.detail("16", this::goalPage);
		server.web("/Service/ToDoReport.aspx", (query, exchange) -> report(query));
	}

	// ------------------------------------------------------------------ goals

	/**
	 * The goal by typeId, or the goal of userTypeId whose type is taskType and whose TargetDate lies
	 * in beginDate..endDate; when there is none, an empty one of that period (TypeId "") carrying
	 * the period's work. No goal with that typeId gives no entity.
	 */
	FetchResult<?> getGoalSchedule(Request req) {
		String typeId = req.param("typeId");
		JSONObject goal;
		String begin = day(req.param("beginDate"));
		String end = day(req.param("endDate"));
		if (typeId != null && !typeId.isEmpty()) {
			goal = data.find("goals", "TypeId", typeId);
			if (goal == null)
				return ok();
			begin = day(goal.getString("TargetDate"));
			end = periodEnd(goal.getString("Flag"), begin);
		} else {
			goal = findGoal(req.param("userTypeId"), req.param("taskType"), begin, end);
			if (goal == null) {
				goal = new JSONObject();
				goal.put("TypeId", "");
				goal.put("Flag", req.param("taskType"));
				goal.put("CreatorTypeID", req.param("userTypeId"));
				goal.put("TargetDate", begin + " 00:00:00");
				goal.put("SummeryId", "0");
			}
		}
		return ok(toGoal(goal, begin, end));
	}

	private JSONObject findGoal(String employee, String flag, String begin, String end) {
		for (JSONObject row : data.rows("goals")) {
			String date = day(row.getString("TargetDate"));
			if (row.getString("CreatorTypeID").equals(employee) && row.getString("Flag").equals(flag)
					&& date.compareTo(begin) >= 0 && date.compareTo(end) <= 0)
				return row;
		}
		return null;
	}

	/** A stored goal as the client reads it, with its comments, attachments and the period's work. */
	private MyTaskInfo toGoal(JSONObject row, String begin, String end) {
		JSONObject goal = (JSONObject) row.clone();
		String employee = row.getString("CreatorTypeID");
		JSONObject creator = CommonServices.employee(data, employee);
		goal.put("CreatorName", creator == null ? null : creator.getString("Name"));
		JSONObject scheme = scheme(goal.getString("Flag"), null);
		goal.put("TaskSetSchemeId", scheme == null ? 0 : scheme.getIntValue("TypeId"));
		goal.put("EnableSaleTask", "3".equals(goal.getString("Flag")));
		String typeId = goal.getString("TypeId");
		goal.put("GoalContentList", CommonServices.comments(data, "16", typeId));
		goal.put("GoalSummaryList", CommonServices.comments(data, "78", goal.getString("SummeryId")));
		List<JSONObject> annexes = new ArrayList<JSONObject>();
		for (JSONObject annex : data.rows("annexes"))
			if ("16".equals(annex.getString("CoObject")) && !typeId.isEmpty() && typeId.equals(annex.getString("CoObjectTypeID")))
				annexes.add(annex);
		goal.put("Annexs", annexes);

		// The period's work: the employee's schedules and sales tasks, and how many of each kind.
		JSONArray works = new JSONArray();
		for (JSONObject schedule : data.rows("schedules"))
			if (employee.equals(schedule.getString("CreatorTypeID")) && within(schedule.getString("BeginDate"), begin, end))
				works.add(work(schedule.getString("TypeId"), schedule.getString("Subject"), 15, "日程", schedule.getIntValue("Status"), schedule));
		for (JSONObject task : data.rows("salesTasks"))
			if (employee.equals(task.getString("ExcutorTypeID")) && within(task.getString("CreateDate"), begin, end))
				works.add(work(task.getString("TypeID"), task.getString("Subject"), 13, "跟单", 0, task));
		goal.put("TaskWorkList", works);
		JSONArray counts = new JSONArray();
		String[][] kinds = { { "schedules", "15", "日程" }, { "activities", "4", "活动" }, { "fees", "0", "费用" }, { "salesTasks", "13", "跟单" } };
		for (String[] kind : kinds) {
			int count = 0;
			for (JSONObject record : data.rows(kind[0]))
				if (employee.equals(record.getString("CreatorTypeID")) && within(record.getString("CreateDate"), begin, end))
					count++;
			if (count > 0) {
				JSONObject work = new JSONObject();
				work.put("ObjectType", kind[1]);
				work.put("ObjectTypeName", kind[2]);
				work.put("ObjCount", String.valueOf(count));
				counts.add(work);
			}
		}
		goal.put("GoalWorkList", counts);
		return goal.toJavaObject(MyTaskInfo.class);
	}

	private static JSONObject work(String typeId, String subject, int objectType, String typeName, int state, JSONObject record) {
		JSONObject work = new JSONObject();
		work.put("TypeID", typeId);
		work.put("Subject", subject);
		work.put("ObjectType", objectType);
		work.put("ObjectTypeName", typeName);
		work.put("State", state);
		work.put("CreatorTypeID", record.getString("CreatorTypeID"));
		work.put("CreatorName", record.getString("CreatorName"));
		return work;
	}

	/** The goal form's options for a goal type (flag). */
	FetchResult<?> getWriteGoalBeforeInfo(Request req) {
		JSONObject config = data.find("goalConfigs", "Flag", req.param("flag"));
		return config == null ? ok() : ok(config.toJavaObject(GoalConfig.class));
	}

	/**
	 * Writes the caller's week or month goal: the one named by TypeId, else the one of that period,
	 * else a new one.
	 */
	FetchResult<?> saveGoal(Request req) {
		JSONObject entity = req.entity();
		String flag = entity.getString("Flag");
		if (!"3".equals(flag) && !"4".equals(flag))
			return fail("只能保存周目标或月目标！");
		if (isEmpty(entity.getString("Subject")))
			return fail("目标主题不能为空！");
		JSONObject goal = goalOf(req, entity);
		if (goal == null)
			return fail("只能修改自己的目标！");
		goal.put("Subject", entity.getString("Subject"));
		goal.put("Content", entity.getString("Content"));
		for (String list : new String[] { "GoalCheckList", "GoalReceiverList", "GoalExectorList", "GoalSignList", "GoalInterunitList" })
			goal.put(list, pairs(entity.getJSONArray(list)));
		JSONArray items = new JSONArray();
		JSONArray sent = entity.getJSONArray("MyTaskItemList");
		for (int i = 0; sent != null && i < sent.size(); i++) {
			JSONObject item = sent.getJSONObject(i);
			JSONObject stored = new JSONObject();
			stored.put("WeekDay", item.getIntValue("WeekDay"));
			stored.put("ScheduleContent", item.getString("ScheduleContent"));
			stored.put("ItemCoInterunitList", pairs(item.getJSONArray("ItemCoInterunitList")));
			stored.put("ItemCoReceiverList", pairs(item.getJSONArray("ItemCoReceiverList")));
			items.add(stored);
		}
		goal.put("MyTaskItemList", items);
		goal.put("ModifyDate", CommonServices.now());
		CommonServices.storeAnnexes(data, "16", goal.getString("TypeId"), req.user, entity.getJSONArray("Annexs"));
		return ok();
	}

	/**
	 * Writes the summary of the caller's goal named by TypeId; a day summary without a goal makes
	 * the day's goal.
	 */
	FetchResult<?> saveGoalSummery(Request req) {
		JSONObject entity = req.entity();
		if (isEmpty(entity.getString("Summery")))
			return fail("总结内容不能为空！");
		JSONObject goal = goalOf(req, entity);
		if (goal == null)
			return fail("只能给自己的目标写总结！");
		if (isEmpty(goal.getString("Subject")))
			goal.put("Subject", entity.getString("Subject"));
		if (isEmpty(goal.getString("SummeryId")) || "0".equals(goal.getString("SummeryId")))
			goal.put("SummeryId", data.nextId("S"));
		goal.put("Summery", entity.getString("Summery"));
		goal.put("SummeryDate", CommonServices.now());
		CommonServices.storeAnnexes(data, "78", goal.getString("SummeryId"), req.user, entity.getJSONArray("Annexs"));
		return ok();
	}

	/** The caller's stored goal a save names (by TypeId, else by period), a new one, or null if another's. */
	private JSONObject goalOf(Request req, JSONObject entity) {
		String flag = entity.getString("Flag");
		String me = req.userTypeId();
		JSONObject goal = isEmpty(entity.getString("TypeId")) ? null : data.find("goals", "TypeId", entity.getString("TypeId"));
		if (goal == null && !isEmpty(entity.getString("TypeId")))
			return null;
		String begin = day(entity.getString("TargetDate"));
		if (goal == null)
			goal = findGoal(me, flag, begin, periodEnd(flag, begin));
		if (goal == null) {
			goal = new JSONObject();
			goal.put("TypeId", data.nextId("MT"));
			goal.put("Flag", flag);
			goal.put("CreatorTypeID", me);
			goal.put("TargetDate", begin + " 00:00:00");
			goal.put("SummeryId", "0");
			goal.put("CreateDate", CommonServices.now());
			for (String list : new String[] { "GoalReceiverList", "GoalExectorList" })
				goal.put(list, pairs(entity.getJSONArray(list)));
			data.add("goals", goal);
		}
		return me.equals(goal.getString("CreatorTypeID")) ? goal : null;
	}

	/** People or customers as stored: {TypeId, Name}. */
	private static JSONArray pairs(JSONArray list) {
		JSONArray result = new JSONArray();
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject pair = new JSONObject();
			pair.put("TypeId", list.getJSONObject(i).getString("TypeId"));
			pair.put("Name", list.getJSONObject(i).getString("Name"));
			result.add(pair);
		}
		return result;
	}

	// ------------------------------------------------------------------ KPI

	/**
	 * The KPI scheme of an employee's goal period with each item's current score; Tag "1" when a
	 * scheme applies (kpiTypeId, else the one for taskType), "0" when none does.
	 */
	FetchResult<?> getGoalKpi(Request req) {
		String employee = req.param("userTypeId");
		String taskType = req.param("taskType");
		String targetDate = day(req.param("beginDate"));
		JSONObject scheme = scheme(taskType, req.param("kpiTypeId"));
		if (scheme == null) {
			FetchResult<?> none = ok();
			none.Tag = "0";
			return none;
		}
		List<JSONObject> logs = logs(employee, taskType, scheme.getString("TypeId"), targetDate);
		KpiInfo kpi = new KpiInfo();
		kpi.TypeId = scheme.getString("TypeId");
		kpi.Name = scheme.getString("Name");
		kpi.ScorePattern = scheme.getIntValue("ScorePattern");
		kpi.MaxScore = scheme.getDoubleValue("MaxScore");
		kpi.TaskType = Integer.parseInt(taskType);
		kpi.TaskTypeId = req.param("taskTypeId");
		kpi.TaskCreatorTypeId = employee;
		kpi.TargetDate = targetDate;
		kpi.KpiSocreLogView = scheme.getBooleanValue("KpiSocreLogView");
		kpi.CheckScoreDay = scheme.getBooleanValue("CheckScoreDay");
		kpi.ScoreInDays = scheme.getIntValue("ScoreInDays");
		kpi.HasScore = !logs.isEmpty();
		kpi.IsScorer = scheme.getJSONArray("Scorers").contains(req.userTypeId());
		kpi.Comment = logs.isEmpty() ? null : logs.get(logs.size() - 1).getString("Remark");
		kpi.KpiList = new ArrayList<>();
		JSONArray items = scheme.getJSONArray("Items");
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = (JSONObject) items.getJSONObject(i).clone();
			double score = score(logs, item.getString("TypeId"));
			item.put("Score", score);
			item.put("HaveScoreRight", kpi.IsScorer ? 1 : 0);
			kpi.KpiList.add(item.toJavaObject(KpiItemInfo.class));
			kpi.SumScore += score * item.getDoubleValue("Percentage") / 100;
		}
		kpi.SumScore = Math.round(kpi.SumScore * 100) / 100.0;
		FetchResult<KpiInfo> result = ok(kpi);
		result.Tag = "1";
		return result;
	}

	/**
	 * Stores the scores a scorer changed (one log row per changed item); a score outside 0..the
	 * scheme's MaxScore is refused.
	 */
	FetchResult<?> saveGoalKpi(Request req) {
		JSONObject kpi = req.entity();
		JSONObject scheme = data.find("kpis", "TypeId", kpi.getString("TypeId"));
		if (scheme == null)
			return fail("考核方案不存在！");
		if (!scheme.getJSONArray("Scorers").contains(req.userTypeId()))
			return fail("您没有评分权限！");
		String employee = kpi.getString("TaskCreatorTypeId");
		String taskType = kpi.getString("TaskType");
		String targetDate = day(kpi.getString("TargetDate"));
		double max = scheme.getDoubleValue("MaxScore");
		JSONArray items = kpi.getJSONArray("KpiList");
		for (int i = 0; i < items.size(); i++) {
			double score = items.getJSONObject(i).getDoubleValue("Score");
			if (score < 0 || score > max)
				return fail(String.format("“%s”的得分须在0到%s分之间！", items.getJSONObject(i).getString("Name"), fmt(max)));
		}
		List<JSONObject> logs = logs(employee, taskType, scheme.getString("TypeId"), targetDate);
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getDoubleValue("Score") == score(logs, item.getString("TypeId")))
				continue;
			JSONObject log = new JSONObject();
			log.put("Id", data.nextId("KL"));
			log.put("KpiTypeId", scheme.getString("TypeId"));
			log.put("TaskCreatorTypeID", employee);
			log.put("TaskType", taskType);
			log.put("TaskTypeId", kpi.getString("TaskTypeId"));
			log.put("TargetDate", targetDate + " 00:00:00");
			log.put("ItemTypeId", item.getString("TypeId"));
			log.put("ItemName", item.getString("Name"));
			log.put("Score", item.getDoubleValue("Score"));
			log.put("Remark", item.getString("TypeId").equals(kpi.getString("NowRightKpiTypeID")) || isEmpty(kpi.getString("NowRightKpiTypeID")) ? kpi.getString("Comment") : null);
			log.put("ScoreManTypeId", req.userTypeId());
			log.put("ScoreManName", CommonServices.employee(data, req.userTypeId()).getString("Name"));
			log.put("CreateDate", CommonServices.now());
			data.add("scoreLogs", log);
		}
		return ok();
	}

	/** The score history of one employee's goal period under one scheme, by item in scheme order. */
	FetchResult<?> getScoreLog(Request req) {
		JSONObject scheme = data.find("kpis", "TypeId", req.param("kpiTypeId"));
		List<JSONObject> logs = logs(req.param("taskCreatorTypeID"), req.param("taskType"), req.param("kpiTypeId"), day(req.param("targetDate")));
		if (scheme != null) {
			List<Object> order = new ArrayList<Object>();
			for (Object item : scheme.getJSONArray("Items"))
				order.add(((JSONObject) item).getString("TypeId"));
			logs.sort(Comparator.comparingInt((JSONObject log) -> order.indexOf(log.getString("ItemTypeId"))));
		}
		return CrmServer.page(req, CrmServer.as(logs, KpiLog.class));
	}

	/** The scheme named by kpiTypeId (when not "0"), else the one for the goal type. */
	private JSONObject scheme(String taskType, String kpiTypeId) {
		if (!isEmpty(kpiTypeId) && !"0".equals(kpiTypeId))
			return data.find("kpis", "TypeId", kpiTypeId);
		return data.find("kpis", "TaskType", taskType);
	}

	private List<JSONObject> logs(String employee, String taskType, String kpiTypeId, String targetDate) {
		List<JSONObject> logs = new ArrayList<JSONObject>();
		for (JSONObject log : data.rows("scoreLogs"))
			if (log.getString("TaskCreatorTypeID").equals(employee) && log.getString("TaskType").equals(taskType)
					&& log.getString("KpiTypeId").equals(kpiTypeId) && day(log.getString("TargetDate")).equals(targetDate))
				logs.add(log);
		return logs;
	}

	/** An item's current score: the average of each scorer's latest score (0 before any). */
	private static double score(List<JSONObject> logs, String itemTypeId) {
		Map<String, Double> latest = new LinkedHashMap<String, Double>();
		for (JSONObject log : logs)
			if (log.getString("ItemTypeId").equals(itemTypeId))
				latest.put(log.getString("ScoreManTypeId"), log.getDoubleValue("Score"));
		double sum = 0;
		for (double score : latest.values())
			sum += score;
		return latest.isEmpty() ? 0 : sum / latest.size();
	}

	// ------------------------------------------------------------------ pages

	/**
	 * ToDoDetail.aspx for a goal: isContent 1 its summary, 2 its month's sales (also without a goal:
	 * targetDate and createTypeId), 3 the goal with its items (event task), else the goal.
	 */
	private String goalPage(Map<String, String> query, JSONObject user) {
		JSONObject goal = data.find("goals", "TypeId", query.get("typeId"));
		String content = query.get("isContent");
		if ("2".equals(content)) {
			String employee = goal != null ? goal.getString("CreatorTypeID") : query.get("createTypeId");
			String month = day(goal != null ? goal.getString("TargetDate") : query.get("targetDate"));
			if (employee == null || month.length() < 7)
				return null;
			String begin = month.substring(0, 8) + "01";
			String end = month.substring(0, 8) + "31";
			double target = goal != null ? goal.getDoubleValue("SaleTarget") : 0;
			return html("", table(new String[] { "销售指标", "成交金额", "回款金额" },
					new String[][] { { fmt(target), fmt(deals(employee, begin, end)[1]), fmt(payments(employee, null, begin, end)[1]) } }));
		}
		if (goal == null)
			return null;
		if ("1".equals(content))
			return html("", isEmpty(goal.getString("Summery")) ? "<p>尚未填写总结</p>"
					: "<p>" + esc(goal.getString("Summery")) + "</p><p>" + esc(day(goal.getString("SummeryDate"))) + "</p>");
		StringBuilder body = new StringBuilder("<p>" + esc(goal.getString("Content")) + "</p>");
		String[][] lists = { { "GoalInterunitList", "关联客户" }, { "GoalCheckList", "审核人" }, { "GoalSignList", "签核人" },
				{ "GoalExectorList", "知会人" }, { "GoalReceiverList", "协作人" } };
		for (String[] list : lists) {
			List<String> names = new ArrayList<String>();
			JSONArray people = goal.getJSONArray(list[0]);
			for (int i = 0; people != null && i < people.size(); i++)
				names.add(esc(people.getJSONObject(i).getString("Name")));
			if (!names.isEmpty())
				body.append("<p>").append(list[1]).append("：").append(String.join("、", names)).append("</p>");
		}
		if ("3".equals(content)) {
			JSONArray items = goal.getJSONArray("MyTaskItemList");
			for (int i = 0; items != null && i < items.size(); i++)
				body.append("<p>").append(i + 1).append(". ").append(esc(items.getJSONObject(i).getString("ScheduleContent"))).append("</p>");
		}
		return html(esc(goal.getString("Subject")), body.toString());
	}

	/**
	 * ToDoReport.aspx: type 1 deals by executor (startDate, endDate, ExcutorTypeID), type 2
	 * completion of the month goals' sales targets (Year, TaskStyle 1 year / 2 quarter / 3 month,
	 * Quarter or Month, CreatorName), type 3 payments (startDate, endDate, gatherSrc, CreatorName),
	 * each ranked by amount.
	 */
	private String report(Map<String, String> query) {
		if (data.sessions.get(query.get("uhash")) == null)
			return html("", "<p>登录已失效，请重新登录！</p>");
		String type = query.get("type");
		String name = isEmpty(query.get("CreatorName")) ? null : query.get("CreatorName");
		if ("2".equals(type)) {
			int year = Integer.parseInt(query.get("Year"));
			int from = 1, to = 12;
			if ("2".equals(query.get("TaskStyle")) || "3".equals(query.get("TaskStyle"))) {
				String value = "2".equals(query.get("TaskStyle")) ? query.get("Quarter") : query.get("Month");
				if (isEmpty(value) || "null".equals(value))
					return html("", "<p>请选择" + ("2".equals(query.get("TaskStyle")) ? "季度" : "月份") + "！</p>");
				int v = Integer.parseInt(value);
				from = "2".equals(query.get("TaskStyle")) ? v * 3 - 2 : v;
				to = "2".equals(query.get("TaskStyle")) ? v * 3 : v;
			}
			String begin = String.format("%d-%02d-01", year, from);
			String end = String.format("%d-%02d-31", year, to);
			List<String[]> rows = new ArrayList<String[]>();
			for (JSONObject employee : data.rows("employees")) {
				if (name != null && !name.equals(employee.getString("Name")))
					continue;
				double target = 0;
				for (JSONObject goal : data.rows("goals"))
					if ("3".equals(goal.getString("Flag")) && employee.getString("TypeId").equals(goal.getString("CreatorTypeID"))
							&& within(goal.getString("TargetDate"), begin, end))
						target += goal.getDoubleValue("SaleTarget");
				double done = deals(employee.getString("TypeId"), begin, end)[1];
				if (target > 0 || done > 0)
					rows.add(new String[] { employee.getString("Name"), fmt(target), fmt(done),
							target > 0 ? String.format("%.1f%%", done * 100 / target) : "-", String.valueOf(target > 0 ? done / target : -1) });
			}
			rows.sort(Comparator.comparingDouble((String[] row) -> -Double.parseDouble(row[4])));
			return html(year + "年" + (from == to ? from + "月" : from == 1 && to == 12 ? "" : (to / 3) + "季度") + "完成率排行",
					ranked(new String[] { "姓名", "销售指标", "成交金额", "完成率" }, rows));
		}
		String begin = day(query.get("startDate"));
		String end = day(query.get("endDate"));
		if (begin.isEmpty() || end.isEmpty())
			return html("", "<p>请选择开始日期和结束日期！</p>");
		List<String[]> rows = new ArrayList<String[]>();
		boolean deals = "1".equals(type);
		for (JSONObject employee : data.rows("employees")) {
			String id = employee.getString("TypeId");
			if (deals && !isEmpty(query.get("ExcutorTypeID")) && !id.equals(query.get("ExcutorTypeID"))
					|| !deals && name != null && !name.equals(employee.getString("Name")))
				continue;
			double[] total = deals ? deals(id, begin, end) : payments(id, query.get("gatherSrc"), begin, end);
			if (total[0] > 0)
				rows.add(new String[] { employee.getString("Name"), fmt(total[0]), fmt(total[1]), String.valueOf(total[1]) });
		}
		rows.sort(Comparator.comparingDouble((String[] row) -> -Double.parseDouble(row[3])));
		String title = begin + " 至 " + end + (deals ? " 跟单成交排行"
				: " 回款排行（" + (isEmpty(query.get("gatherSrc")) ? "全部" : GATHER_NAMES[Integer.parseInt(query.get("gatherSrc"))]) + "）");
		return html(title, ranked(deals ? new String[] { "执行人", "成交单数", "成交金额" } : new String[] { "业务员", "回款笔数", "回款金额" }, rows));
	}

	/** Number and final amount of the employee's deals (sales tasks with IsOK "1") completed in begin..end. */
	private double[] deals(String employee, String begin, String end) {
		double[] total = new double[2];
		for (JSONObject task : data.rows("salesTasks"))
			if ("1".equals(task.getString("IsOK")) && employee.equals(task.getString("ExcutorTypeID")) && within(task.getString("CompleteDate"), begin, end)) {
				total[0]++;
				total[1] += number(isEmpty(task.getString("LastMoney")) ? task.getString("Sum") : task.getString("LastMoney"));
			}
		return total;
	}

	/** Number and sum of the employee's payments of a source (any when empty) gathered in begin..end. */
	private double[] payments(String employee, String source, String begin, String end) {
		double[] total = new double[2];
		for (JSONObject payment : data.rows("payments"))
			if (employee.equals(payment.getString("CreatorTypeID")) && (isEmpty(source) || source.equals(payment.getString("GatherSrc")))
					&& within(payment.getString("GatherDate"), begin, end)) {
				total[0]++;
				total[1] += number(payment.getString("Amount"));
			}
		return total;
	}

	/** A table with a rank column; each row's last cell (the sort key) is left out. */
	private static String ranked(String[] head, List<String[]> rows) {
		String[] withRank = new String[head.length + 1];
		withRank[0] = "名次";
		System.arraycopy(head, 0, withRank, 1, head.length);
		String[][] cells = new String[rows.size()][];
		for (int i = 0; i < rows.size(); i++) {
			cells[i] = new String[head.length + 1];
			cells[i][0] = String.valueOf(i + 1);
			for (int j = 0; j < head.length; j++)
				cells[i][j + 1] = esc(rows.get(i)[j]);
		}
		return rows.isEmpty() ? "<p>没有数据</p>" : table(withRank, cells);
	}

	private static String table(String[] head, String[][] rows) {
		StringBuilder html = new StringBuilder("<table border='1' cellspacing='0'><tr>");
		for (String cell : head)
			html.append("<th>").append(cell).append("</th>");
		html.append("</tr>");
		for (String[] row : rows) {
			html.append("<tr>");
			for (String cell : row)
				html.append("<td>").append(cell).append("</td>");
			html.append("</tr>");
		}
		return html.append("</table>").toString();
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset='utf-8'></head><body>" + (title.isEmpty() ? "" : "<h3>" + title + "</h3>") + body + "</body></html>";
	}

	// ------------------------------------------------------------------ helpers

	/** The date part (yyyy-MM-dd) of a date text; "" for none. */
	private static String day(String date) {
		return date == null ? "" : date.trim().length() >= 10 ? date.trim().substring(0, 10) : date.trim();
	}

	/** The last day of a goal period starting on begin (yyyy-MM-dd). */
	private static String periodEnd(String flag, String begin) {
		if ("4".equals(flag) && begin.length() == 10)
			return LocalDate.parse(begin).plusDays(6).toString();
		return "3".equals(flag) && begin.length() == 10 ? begin.substring(0, 8) + "31" : begin;
	}

	private static boolean within(String date, String begin, String end) {
		String d = day(date);
		return !d.isEmpty() && d.compareTo(begin) >= 0 && d.compareTo(end) <= 0;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static double number(String text) {
		try {
			return text == null ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
