// Stand-in for the CRM server, used by tests and the start command.
package com.ixrefen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The stand-in CRM server's file paths: the upload handler, which keeps a posted file and answers
 * its server path, and the paths that give a stored file's bytes (PictureView1 for pictures at any
 * size, MobileFileHandler for recordings, and the path itself under /up/).
 */
class FileServices {

	private final CrmData data;

	FileServices(CrmData data) {
		this.data = data;
	}

	void register(CrmServer server) {
		server.web("/Handlers/AnnexUploadHandler.ashx", this::upload);
		server.web("/Common/PictureView1/", (query, exchange) -> data.file(query.get("picurl")));
		server.web("/Common/MobileFileHandler/", (query, exchange) -> data.file(query.get("filename")));
		server.web("/up/", (query, exchange) -> data.file(exchange.getRequestURI().getPath()));
	}

	/**
	 * Stores the file of a multipart/form-data POST (its first part with a filename), or a raw body
	 * named by ?fileName=, and answers the stored file's server path as plain text.
	 */
	private Object upload(Map<String, String> query, HttpExchange exchange) throws Exception {
		byte[] body = CrmServer.readBytes(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data"))
			return query.containsKey("fileName") ? data.storeFile(query.get("fileName"), body) : null;
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("filename=\"");
		if (name < 0)
			return null;
		String fileName = new String(text.substring(name + 10, text.indexOf('"', name + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		int start = text.indexOf("\r\n\r\n", name) + 4;
		int end = text.indexOf(boundary, start);
		byte[] content = new byte[end - start];
		System.arraycopy(body, start, content, 0, content.length);
		return data.storeFile(fileName, content);
	}
}
