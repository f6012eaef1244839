// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.fail;
import static com.ixrefen.stub.CrmServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.AppNumber;
import com.ixrefen.domain.PermissionInfo;
import com.ixrefen.domainbase.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The stand-in CRM server's session, configuration and home-page services: LoginBeforeInit,
 * UserLogin, Logout, GetIndexNumber and GetPurviewInfo.
 */
class HomeServices {

	private final CrmData data;

	HomeServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("LoginBeforeInit", this::loginBeforeInit);
		server.service("UserLogin", this::userLogin);
		server.service("Logout", this::logout);
		server.service("GetIndexNumber", this::getIndexNumber);
		server.service("GetPurviewInfo", this::getPurviewInfo);
	}

	/** The server settings as one InitInfo. */
	FetchResult<?> loginBeforeInit(Request req) {
		return ok(data.settings);
	}

	/**
	 * Checks Token.Id and the MD5 in Token.Password, binds the device when the settings ask for
	 * it, and opens a session. Success with no entity means "bind this device first".
	 */
	FetchResult<?> userLogin(Request req) throws Exception {
		JSONObject user = data.find("users", "Id", req.token.getString("Id"));
		if (user == null || !md5(user.getString("Password")).equalsIgnoreCase(req.token.getString("Password")))
			return fail("用户名或密码错误！");

		if (data.settings.HasBindHardware) {
			String bound = user.getString("Hardware");
			String device = req.token.getString("Hardware");
			if (bound == null || bound.isEmpty()) {
				if (!req.token.getBooleanValue("HasAddHardware"))
					return ok();
				user.put("Hardware", device);
			} else if (!bound.equals(device)) {
				return fail("该账号已绑定其他设备，不能在本设备登录！");
			}
		}

		String uhash = UUID.randomUUID().toString().replace("-", "");
		data.sessions.put(uhash, user);
		return ok(toUser(user, uhash));
	}

	/** Ends the caller's session. */
	FetchResult<?> logout(Request req) {
		data.sessions.remove(req.token.getString("Uhash"));
		return ok();
	}

	/** Unread news, unread messages and waiting to-dos of the caller. */
	FetchResult<?> getIndexNumber(Request req) {
		String me = req.user.getString("TypeId");
		AppNumber number = new AppNumber();
		number.NoReadTopicTotal = NewsServices.unreadCount(data, req.user);
		for (JSONObject message : data.rows("messages")) {
			if (me.equals(message.getString("ReceiverTypeID")) && !message.getBooleanValue("IsRead"))
				number.NoReadMessageTotal++;
		}
		for (JSONObject todo : data.rows("todos")) {
			if (hasEmployee(todo.getJSONArray("SignerList"), me))
				number.ToDoTotal++;
		}
		return ok(number);
	}

	/**
	 * The caller's rights as one PermissionInfo. Acting for another employee (createTypeId)
	 * keeps AddSchedule and EditSchedule for admins only.
	 */
	FetchResult<?> getPurviewInfo(Request req) {
		JSONObject flags = new JSONObject();
		for (Object right : req.user.getJSONArray("Rights"))
			flags.put((String) right, true);
		PermissionInfo permission = flags.toJavaObject(PermissionInfo.class);

		String createTypeId = req.param("createTypeId");
		boolean forOther = createTypeId != null && !createTypeId.equals(req.user.getString("TypeId"));
		if (forOther && !req.user.getBooleanValue("IsAdmin")) {
			permission.AddSchedule = false;
			permission.EditSchedule = false;
		}
		if (NewsServices.OBJECT_TYPE.equals(req.param("objectType")) && req.param("style") != null)
			permission.AddBbs = NewsServices.canAdd(data, req.user, req.param("style"));
		// A customer category (objectType 6, style) may name the only employees who add to it.
		JSONObject category = "6".equals(req.param("objectType")) ? CustomerServices.category(data, req.param("style")) : null;
		if (category != null && category.containsKey("AddBy") && !category.getJSONArray("AddBy").contains(req.userTypeId()))
			permission.AddInterunit = false;
		return ok(permission);
	}

	private User toUser(JSONObject user, String uhash) {
		JSONObject employee = data.find("employees", "TypeId", user.getString("TypeId"));
		JSONObject department = data.find("departments", "TypeId", employee.getString("DepartmentTypeId"));
		User result = new User(user.getString("Id"), employee.getString("Name"));
		result.TypeId = employee.getString("TypeId");
		result.DepartmentTypeId = employee.getString("DepartmentTypeId");
		result.DepartmentName = department != null ? department.getString("Name") : null;
		result.HeadPicture = employee.getString("HeadPicture");
		result.IsAdmin = user.getBooleanValue("IsAdmin");
		result.Modules = user.getJSONArray("Modules").toJavaList(String.class);
		result.Uhash = uhash;
		return result;
	}

	private static boolean hasEmployee(JSONArray employees, String typeId) {
		for (int i = 0; i < employees.size(); i++) {
			if (typeId.equals(employees.getJSONObject(i).getString("TypeId")))
				return true;
		}
		return false;
	}

	/** Lowercase hex MD5 of the UTF-8 text, as the client sends in Token.Password. */
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
