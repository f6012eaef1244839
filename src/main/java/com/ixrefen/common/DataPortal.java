/*
 * Sends each read or save as one JSON POST to the server's portal handler and returns the raw
 * reply text; only Save parses it into a result. The Get overloads and SaveByString each fill a
 * command with the session token, their arguments and paging, then hand it to post, which owns the
 * whole HTTP exchange. The short Get asks for page 1 with 10 rows.
 */
package com.ixrefen.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixrefen.common.model.Command;
import com.ixrefen.common.model.CommandGet;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domainbase.EmptyEntity;
import com.ixrefen.domainbase.EntityBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Synchronous gateway to the server; call it off the UI thread. Each call posts a CommandGet or
 * Command, carrying Ext.TOKEN, to WEB_SITE_URL + PORTAL_URL with the service name in the query.
 * While Ext.getCompressOption() is on, the body and the reply are GzipHelper text, marked by
 * the COMPRESS_HEADER. A transport failure gives null, or a failed result from Save.
 */
public final class DataPortal {

	public static final String PORTAL_URL = "/Handlers/DataPortal.ashx";
	public static final String COMPRESS_HEADER = "X-Compress";

	public static String Get(String serviceType, HashMap<String, String> params) {
		return Get(serviceType, params, 1, 10);
	}

	public static String Get(String serviceType, HashMap<String, String> params, int pageIndex, int pageSize) {
		CommandGet cmd = new CommandGet();
		if (Ext.TOKEN != null)
			cmd.Token = Ext.TOKEN;
		cmd.Parameters = params;
		cmd.PageIndex = pageIndex;
		cmd.PageSize = pageSize;
		return post(serviceType, "Get", JSON.toJSONString(cmd));
	}

	/**
	 * Filter form: a filter entity takes the place of the parameter map.
	 */
	public static String Get(String serviceType, EntityBase filter, int pageIndex, int pageSize) {
		Command<EntityBase> cmd = new Command<EntityBase>();
		if (Ext.TOKEN != null)
			cmd.Token = Ext.TOKEN;
		cmd.Filter = filter;
		cmd.PageIndex = pageIndex;
		cmd.PageSize = pageSize;
		return post(serviceType, "Get", JSON.toJSONString(cmd));
	}

	public static FetchResult<EmptyEntity> Save(String serviceType, EntityBase entity) {
		String content = SaveByString(serviceType, entity);
		FetchResult<EmptyEntity> result;
		// post gives null on any failure, so a null or empty reply becomes a failed result with a
		// timeout message, and Save never returns null.
		if (Ext.isNotNullOrEmpty(content)) {
			// The anonymous TypeReference subclass keeps the generic argument, so fastjson builds
			// FetchResult of EmptyEntity.
			result = JSON.parseObject(content, new TypeReference<FetchResult<EmptyEntity>>() {
			});
		} else {
			result = new FetchResult<EmptyEntity>();
			result.IsSuccess = false;
			result.Msg = "访问超时！";
		}
		return result;
	}

	public static String SaveByString(String serviceType, EntityBase entity) {
		List<EntityBase> entities = new LinkedList<EntityBase>();
		// One entity is wrapped in a one-element list, so both save forms send an Entities array.
		entities.add(entity);
		return SaveByString(serviceType, entities);
	}

	public static String SaveByString(String serviceType, List<EntityBase> entities) {
		Command<EntityBase> cmd = new Command<EntityBase>();
		if (Ext.TOKEN != null)
			cmd.Token = Ext.TOKEN;
		cmd.Entities = entities;
		return post(serviceType, "Save", JSON.toJSONString(cmd));
	}

	private static String post(String serviceType, String op, String json) {
		HttpURLConnection conn = null;
		try {
			// The option is read once, so the request header and the body encoding agree for this
			// call.
			boolean compress = Ext.getCompressOption();
			URL url = new URL(Ext.WEB_SITE_URL + PORTAL_URL + "?service=" + serviceType + "&op=" + op);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (compress)
				conn.setRequestProperty(COMPRESS_HEADER, "1");
			// The body is written before getResponseCode, which is the point where the request
			// goes out.
			OutputStream out = conn.getOutputStream();
			out.write((compress ? GzipHelper.compress(json) : json).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Bytes are gathered before decoding, so a UTF-8 character split across two 4096-byte
			// reads stays whole.
			while ((n = in.read(buffer)) >= 0)
				body.write(buffer, 0, n);
			in.close();
			String reply = body.toString("UTF-8");
			// The reply's own header decides decompression, not the request's flag.
			return "1".equals(conn.getHeaderField(COMPRESS_HEADER)) ? GzipHelper.decompress(reply) : reply;
		} catch (Exception e) {
			// Any exception, including one from GzipHelper, becomes null.
			return null;
		} finally {
			// This runs on every path, including the early return on a non-200 status.
			if (conn != null)
				conn.disconnect();
		}
	}
}
