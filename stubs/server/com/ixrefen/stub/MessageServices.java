// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import static com.ixrefen.stub.CrmServer.ok;
import static com.ixrefen.stub.CrmServer.page;

import com.alibaba.fastjson.JSONObject;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.MessageDataInfo;
import com.ixrefen.domain.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in CRM server's messages (GetCrmMessageList, UpdateMessageReadState, GetMessageData,
 * GetMessageDataDetail, UpdateMessageTypeReadState) and the update package the site offers
 * (/Download/CrmClient.rar, from stubs/server-data/files). Seed collections:
 * <ul>
 * <li>messages (MessageInfo): {Id (numeric), Subject, Content, SenderName, ReceiverTypeID, IsRead,
 * CreateTime, ObjectType and TypeId (the object it is about), FlowObj (optional), ParentID (its
 * group)};</li>
 * <li>messageGroups: {ParentID, ParentName}, in the order GetMessageData lists them.</li>
 * </ul>
 */
class MessageServices {

	private final CrmData data;

	MessageServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.service("GetCrmMessageList", this::getCrmMessageList);
		server.service("UpdateMessageReadState", this::updateMessageReadState);
		server.service("GetMessageData", this::getMessageData);
		server.service("GetMessageDataDetail", this::getMessageDataDetail);
		server.service("UpdateMessageTypeReadState", this::updateMessageTypeReadState);
		server.web("/Download/", (query, exchange) -> data.file(exchange.getRequestURI().getPath()));
	}

	/** The caller's unread messages whose subject or content holds keyWords (all when empty). */
	FetchResult<?> getCrmMessageList(Request req) {
		String keyWords = req.param("keyWords") == null ? "" : req.param("keyWords");
		List<MessageInfo> unread = new ArrayList<MessageInfo>();
		for (JSONObject row : mine(req, null)) {
			if (!row.getBooleanValue("IsRead") && (row.getString("Subject") + row.getString("Content")).contains(keyWords))
				unread.add(message(row));
		}
		return ok(unread.toArray(new MessageInfo[0]));
	}

	/** Marks the caller's messages of msgIdStr (ids joined by commas) read. */
	FetchResult<?> updateMessageReadState(Request req) {
		List<String> ids = Arrays.asList(String.valueOf(req.param("msgIdStr")).split(","));
		for (JSONObject row : mine(req, null)) {
			if (ids.contains(row.getString("Id")))
				row.put("IsRead", true);
		}
		return ok();
	}

	/**
	 * Every message group with the caller's unread count and newest message; with
	 * OnlyHaveNoRead "1" only the groups holding unread ones.
	 */
	FetchResult<?> getMessageData(Request req) {
		boolean onlyNoRead = "1".equals(req.param("OnlyHaveNoRead"));
		List<MessageDataInfo> groups = new ArrayList<MessageDataInfo>();
		for (JSONObject row : data.rows("messageGroups")) {
			MessageDataInfo group = row.toJavaObject(MessageDataInfo.class);
			List<JSONObject> messages = mine(req, group.ParentID);
			for (JSONObject message : messages) {
				if (!message.getBooleanValue("IsRead"))
					group.NoReadCount++;
			}
			if (!messages.isEmpty()) {
				JSONObject last = messages.get(0);
				group.LastMessageID = last.getIntValue("Id");
				group.LastMessageContent = last.getString("Content");
				group.LastMessageCreateDate = last.getString("CreateTime");
			}
			if (!onlyNoRead || group.NoReadCount > 0)
				groups.add(group);
		}
		return ok(groups.toArray(new MessageDataInfo[0]));
	}

	/** One page of the caller's messages in the group ParentID, newest first. */
	FetchResult<?> getMessageDataDetail(Request req) {
		List<MessageInfo> messages = new ArrayList<MessageInfo>();
		for (JSONObject row : mine(req, req.param("ParentID")))
			messages.add(message(row));
		return page(req, messages);
	}

	/** Marks the caller's messages of the group messageType (a ParentID) read. */
	FetchResult<?> updateMessageTypeReadState(Request req) {
		for (JSONObject row : mine(req, req.param("messageType")))
			row.put("IsRead", true);
		return ok();
	}

	/** The caller's messages, of one group unless parentId is null, newest first. */
	private List<JSONObject> mine(Request req, String parentId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : data.rows("messages")) {
			if (req.userTypeId().equals(row.getString("ReceiverTypeID")) && (parentId == null || parentId.equals(row.getString("ParentID"))))
				rows.add(row);
		}
		rows.sort((a, b) -> String.valueOf(b.getString("CreateTime")).compareTo(String.valueOf(a.getString("CreateTime"))));
		return rows;
	}

	private static MessageInfo message(JSONObject row) {
		MessageInfo message = row.toJavaObject(MessageInfo.class);
		message.BeginSendTime = message.CreateTime;
		return message;
	}
}
