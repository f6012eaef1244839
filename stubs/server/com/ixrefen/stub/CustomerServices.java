// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.as;
import static com.ixrefen.stub.CrmServer.fail;
import static com.ixrefen.stub.CrmServer.ok;
import static com.ixrefen.stub.CrmServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.ContractInfo;
import com.ixrefen.domain.FeeInfo;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.FieldInfo;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.MyTaskInfo;
import com.ixrefen.domain.PriceInfo;
import com.ixrefen.domain.ProductInfo;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.SalesRegisterInfo;
import com.ixrefen.domain.ScheduleCoInfo;
import com.ixrefen.domain.ServiceInfo;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.TreeInfo;
import com.ixrefen.domain.WorkFlowInfo;
import com.ixrefen.domainbase.EntityBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in CRM server's customer, contact, product and object-picker services, and the
 * ToDoDetail.aspx pages of customers ("Interunit") and contacts ("Linkman"). Seed collections:
 * <ul>
 * <li>interunits (InterunitInfo): plus AttentionBy [employee TypeIds following it]; a birthday or
 * holiday (yyyy-MM-dd) within the next 7 days puts it on the remind tab;</li>
 * <li>linkmen (LinkManInfo), products (ProductInfo), and for the pickers prices, contracts,
 * salesRegisters, workflows (the other pickers read the other areas' collections);</li>
 * <li>trees (TreeInfo + Type: "1" departments, "2" customer categories with TempletID, the form
 * template of their customers, and AddBy [the only employees who may add to them]);</li>
 * <li>customerTemplates: {Id, Fields [FieldDef]}: T1/T2 customer forms, T3 the contact form.</li>
 * </ul>
 */
class CustomerServices {

	private static final String LINKMAN_TEMPLATE = "T3";
	/** Lists show the latest created first (rows without a CreateDate last). */
	private static final Comparator<JSONObject> NEWEST_FIRST = Comparator.comparing((JSONObject row) -> row.getString("CreateDate"),
			Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed();

	private final CrmData data;

	CustomerServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("GetInterunitList", this::getInterunitList);
		server.service("GetInterunitInfo", this::getInterunitInfo);
		server.service("GetInterunitDetail", this::getInterunitDetail);
		server.service("AddInterunitView", req -> template(category(data, req.param("styleTypeId")), req.param("styleName")));
		server.service("SaveInterunit", this::saveInterunit);
		server.service("UpdateInterunitAddress", this::updateInterunitAddress);
		server.service("SelectTreeInfo", this::selectTreeInfo);
		server.service("GetLinkManList", this::getLinkManList);
		server.service("AddLinkManView", req -> template(null, null));
		server.service("SaveLinkMan", this::saveLinkMan);
		server.service("GetProductList", req -> page(req, as(matching("products", "Name", req.param("Keywords")), ProductInfo.class)));
		query(server, "QueryMyTask", "goals", MyTaskInfo.class);
		query(server, "QuerySchcedule", "schedules", ScheduleCoInfo.class);
		query(server, "QuerySalesTask", "salesTasks", SaleTaskInfo.class);
		query(server, "QuerySalesRegister", "salesRegisters", SalesRegisterInfo.class);
		query(server, "QueryActivity", "activities", ActivityInfo.class);
		query(server, "QueryFee", "fees", FeeInfo.class);
		query(server, "QueryPrice", "prices", PriceInfo.class);
		query(server, "QueryContract", "contracts", ContractInfo.class);
		query(server, "QueryService", "services", ServiceInfo.class);
		query(server, "QueryWorkFlow", "workflows", WorkFlowInfo.class);
		server.detail("Interunit", (query, user) -> interunitPage(data.find("interunits", "TypeId", query.get("typeId"))));
		server.detail("Linkman", (query, user) -> linkmanPage(data.find("linkmen", "TypeId", query.get("typeId"))));
	}

	/** A customer category (trees row of Type "2"), or null. */
	static JSONObject category(CrmData data, String typeId) {
		for (JSONObject row : data.rows("trees")) {
			if ("2".equals(row.getString("Type")) && typeId != null && typeId.equals(row.getString("TypeId")))
				return row;
		}
		return null;
	}

	/** type "1" all, "2" remind (a birthday or holiday within 7 days), "3" followed by the caller; keyWords in the name. */
	FetchResult<?> getInterunitList(Request req) {
		String type = req.param("type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : matching("interunits", "Name", req.param("keyWords"))) {
			JSONArray attention = row.getJSONArray("AttentionBy");
			if ("3".equals(type) && (attention == null || !attention.contains(req.userTypeId())) || "2".equals(type) && !remindSoon(row))
				continue;
			rows.add(row);
		}
		rows.sort(NEWEST_FIRST);
		return page(req, as(rows, InterunitInfo.class));
	}

	/** The customer picker: every customer whose name has the keywords. */
	FetchResult<?> getInterunitInfo(Request req) {
		return page(req, as(matching("interunits", "Name", req.param("keyWords")), InterunitInfo.class));
	}

	/** One customer with its attachments. */
	FetchResult<?> getInterunitDetail(Request req) {
		JSONObject row = data.find("interunits", "TypeId", req.param("typeId"));
		if (row == null)
			return fail("客户不存在或已被删除！");
		InterunitInfo customer = row.toJavaObject(InterunitInfo.class);
		customer.Annexs = new ArrayList<AnnexInfo>();
		for (JSONObject annex : data.rows("annexes")) {
			if ("6".equals(annex.getString("CoObject")) && customer.TypeId.equals(annex.getString("CoObjectTypeID")))
				customer.Annexs.add(annex.toJavaObject(AnnexInfo.class));
		}
		return ok(customer);
	}

	/** The form of a customer category (its template, entity preset with the category), or of a contact when category is null. */
	private FetchResult<?> template(JSONObject category, String styleName) {
		if (category == null && styleName != null)
			return fail("客户分类不存在！");
		String templetId = category == null ? LINKMAN_TEMPLATE : category.getString("TempletID");
		JSONObject template = data.find("customerTemplates", "Id", templetId);
		JSONObject entity = new JSONObject();
		if (category != null) {
			entity.put("Style", category.getString("TypeId"));
			entity.put("StyleName", category.getString("Name"));
			entity.put("UsetempletID", templetId);
		}
		TemplateConfig config = new TemplateConfig();
		config.MasterFields = new FieldInfo();
		config.MasterFields.FieldInfo = template.getJSONArray("Fields").toJavaList(FieldDef.class);
		config.MasterFields.Entity = entity.toJSONString();
		config.Detail1Fields = new FieldInfo();
		config.Detail1Fields.FieldInfo = new ArrayList<FieldDef>();
		config.Detail1Fields.Entity = "";
		config.ConfigData = "[]";
		return ok(config);
	}

	/** Stores the MasterData of the EntityWrapper as a new customer of the caller. */
	FetchResult<?> saveInterunit(Request req) {
		JSONObject customer = req.entity().getJSONObject("MasterData");
		if (customer == null || isEmpty(customer.getString("Name")))
			return fail("客户名称不能为空！");
		if (data.find("interunits", "Name", customer.getString("Name")) != null)
			return fail("客户名称已存在！");
		JSONObject category = category(data, customer.getString("Style"));
		if (category == null)
			return fail("请先选择客户分类！");
		String typeId = data.nextId("C");
		customer.put("TypeId", typeId);
		customer.put("StyleName", category.getString("Name"));
		customer.put("UsetempletID", category.getString("TempletID"));
		stamp(customer, req);
		CommonServices.storeAnnexes(data, "6", typeId, req.user, customer.getJSONArray("Annexs"));
		customer.remove("Annexs");
		data.add("interunits", customer);
		return ok();
	}

	/** Replaces a customer's address and position with those sent. */
	FetchResult<?> updateInterunitAddress(Request req) {
		JSONObject sent = req.entity();
		JSONObject customer = data.find("interunits", "TypeId", sent.getString("TypeId"));
		if (customer == null)
			return fail("客户不存在或已被删除！");
		if (isEmpty(sent.getString("Address")))
			return fail("地址不能为空！");
		for (String field : new String[] { "FullAddress", "Address", "Latitude", "Longitude" })
			customer.put(field, sent.get(field));
		customer.put("UpdateTime", CommonServices.now());
		return ok();
	}

	/** The nodes of one tree type (coTempleateId names the caller's form template; every node serves all of them). */
	FetchResult<?> selectTreeInfo(Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("trees")) {
			if (String.valueOf(row.get("Type")).equals(req.param("type")))
				rows.add(row);
		}
		return page(req, as(rows, TreeInfo.class));
	}

	/** Contacts whose name or mobile has the keywords, of one customer when interunitTypeID is sent. */
	FetchResult<?> getLinkManList(Request req) {
		String keyWords = req.param("keyWords");
		String customer = req.param("interunitTypeID");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("linkmen")) {
			if (customer != null && !customer.equals(row.getString("InterunitTypeID")))
				continue;
			if (isEmpty(keyWords) || contains(row, "Name", keyWords) || contains(row, "MobilePhone", keyWords))
				rows.add(row);
		}
		rows.sort(NEWEST_FIRST);
		return page(req, as(rows, LinkManInfo.class));
	}

	/** Stores the MasterData of the EntityWrapper as a new contact of an existing customer. */
	FetchResult<?> saveLinkMan(Request req) {
		JSONObject linkman = req.entity().getJSONObject("MasterData");
		if (linkman == null || isEmpty(linkman.getString("Name")))
			return fail("姓名不能为空！");
		JSONObject customer = data.find("interunits", "TypeId", linkman.getString("InterunitTypeID"));
		if (customer == null)
			return fail("请选择联系人所属的客户！");
		linkman.put("TypeId", data.nextId("L"));
		linkman.put("InterunitName", customer.getString("Name"));
		stamp(linkman, req);
		data.add("linkmen", linkman);
		return ok();
	}

	/** A picker service over one collection: the rows whose Subject has the filter's KeyWords, paged. */
	private void query(CrmServer server, String name, String collection, Class<? extends EntityBase> type) {
		server.service(name, req -> page(req, as(matching(collection, "Subject", req.filter().getString("KeyWords")), type)));
	}

	/** The customer's page: its category, phone, address, the fields of its form and its contacts. */
	private String interunitPage(JSONObject customer) {
		if (customer == null)
			return null;
		StringBuilder html = head(customer.getString("Name"));
		row(html, "客户分类", customer.getString("StyleName"));
		row(html, "电话", customer.getString("Telephone"));
		row(html, "地址", customer.getString("FullAddress"));
		if (customer.getDoubleValue("Latitude") != 0)
			row(html, "位置", customer.getString("Latitude") + ", " + customer.getString("Longitude"));
		fields(html, customer, customer.getString("UsetempletID"));
		StringBuilder names = new StringBuilder();
		for (JSONObject linkman : data.rows("linkmen")) {
			if (customer.getString("TypeId").equals(linkman.getString("InterunitTypeID")))
				names.append(names.length() == 0 ? "" : "、").append(linkman.getString("Name"));
		}
		row(html, "联系人", names.toString());
		return html.append("</table></body></html>").toString();
	}

	/** The contact's page: its customer and the fields of the contact form. */
	private String linkmanPage(JSONObject linkman) {
		if (linkman == null)
			return null;
		StringBuilder html = head(linkman.getString("Name"));
		fields(html, linkman, LINKMAN_TEMPLATE);
		return html.append("</table></body></html>").toString();
	}

	/**
	 * One line per shown field of the template: fixed fields by their display (else value) property, dynamic ones by
	 * TagObjectName; the keys of a choice field as their texts.
	 */
	private void fields(StringBuilder html, JSONObject row, String templetId) {
		JSONObject template = data.find("customerTemplates", "Id", templetId);
		if (template == null)
			return;
		JSONObject dynamic = row.getJSONObject("DynamicPropertys");
		for (FieldDef def : template.getJSONArray("Fields").toJavaList(FieldDef.class)) {
			if (def.IsSecrecy == 1)
				continue;
			String value = def.IsDynamic ? (dynamic == null ? null : dynamic.getString(def.TagObjectName))
					: isEmpty(row.getString(def.EntityDisplayPropertyName)) ? row.getString(def.EntityPropertyName) : row.getString(def.EntityDisplayPropertyName);
			if (value != null && def.ValueRangeWithKeyValue != null) {
				List<String> texts = new ArrayList<String>();
				for (String key : value.split(","))
					texts.add(choiceText(def, key));
				value = String.join(",", texts);
			}
			row(html, def.TagObjectValue, value);
		}
	}

	/** The text of a choice field's key, or the key when it is none of its choices. */
	private static String choiceText(FieldDef def, String key) {
		for (KeyValuePair choice : def.ValueRangeWithKeyValue) {
			if (key.equals(choice.Key))
				return choice.Value;
		}
		return key;
	}

	private static StringBuilder head(String title) {
		return new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>").append(escape(title)).append("</h3><table>");
	}

	private static void row(StringBuilder html, String caption, String value) {
		html.append("<tr><th>").append(escape(caption)).append("</th><td>").append(escape(value)).append("</td></tr>");
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Creation date, and the caller as creator unless the form named one. */
	private void stamp(JSONObject row, Request req) {
		row.put("CreateDate", CommonServices.now());
		if (isEmpty(row.getString("CreatorTypeID"))) {
			row.put("CreatorTypeID", req.userTypeId());
			row.put("CreatorName", CommonServices.employee(data, req.userTypeId()).getString("Name"));
		}
	}

	/** The rows of a collection whose field has the keywords (all rows when there are none). */
	private List<JSONObject> matching(String collection, String field, String keyWords) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows(collection)) {
			if (isEmpty(keyWords) || contains(row, field, keyWords))
				rows.add(row);
		}
		return rows;
	}

	private static boolean contains(JSONObject row, String field, String keyWords) {
		return row.getString(field) != null && row.getString(field).contains(keyWords.trim());
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** Whether the customer's birthday or a holiday (month and day) falls today or in the next 7 days. */
	private static boolean remindSoon(JSONObject customer) {
		SimpleDateFormat monthDay = new SimpleDateFormat("MM-dd");
		for (String field : new String[] { "InterunitBirthday", "Holiday1", "Holiday2", "Holiday3", "Holiday4", "Holiday5" }) {
			String date = customer.getString(field);
			if (date == null || date.length() < 10)
				continue;
			Calendar day = Calendar.getInstance();
			for (int i = 0; i <= 7; i++, day.add(Calendar.DATE, 1)) {
				if (date.substring(5, 10).equals(monthDay.format(day.getTime())))
					return true;
			}
		}
		return false;
	}
}
