package com.lorbeto.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Stand-in for the Acrobat Sign REST API (v6) calls that the bundle makes, on 127.0.0.1, all in
 * memory: transient documents, widgets per API user, and the public widget page, which answers
 * the widget's document. Start: AcrobatSignStub port integrationKey
 */
public class AcrobatSignStub {

	private final String integrationKey;
	private final Map<String, byte[]> transientDocuments = new ConcurrentHashMap<>();
	private final Map<String, byte[]> widgetDocuments = new ConcurrentHashMap<>();
	private final Map<String, JsonArray> userWidgets = new ConcurrentHashMap<>();
	public final HttpServer server;

	public AcrobatSignStub(int port, String integrationKey) throws IOException {
		this.integrationKey = integrationKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AcrobatSignStub stub = new AcrobatSignStub(Integer.parseInt(args[0]), args[1]);
		System.out.println("Acrobat Sign stand-in on " + stub.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		String user = exchange.getRequestHeaders().getFirst("x-api-user");
		// Answers the stored document bytes themselves, with no key or user check, unlike Acrobat
		// Sign, whose widget URL opens a web page for signing.
		if (call.equals("GET /public/widget")) {
			byte[] document = widgetDocuments.get(String.valueOf(exchange.getRequestURI().getQuery()).replace("id=", ""));
			send(exchange, document == null ? 404 : 200, document == null ? new byte[0] : document);
		} else if (!("Bearer " + integrationKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))
				|| user == null || !user.startsWith("email:")) {
			error(exchange, 401, "INVALID_ACCESS_TOKEN", "Access token or x-api-user is not valid");
		} else if (call.equals("POST /api/rest/v6/transientDocuments")) {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			MultipartStream parts = new MultipartStream(exchange.getRequestBody(),
					contentType.substring(contentType.indexOf("boundary=") + 9).getBytes(), 4096, null);
			for (boolean more = parts.skipPreamble(); more; more = parts.readBoundary()) {
				boolean file = parts.readHeaders().contains("name=\"File\"");
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				parts.readBodyData(content);
				if (file) {
					String id = UUID.randomUUID().toString();
					transientDocuments.put(id, content.toByteArray());
					JsonObject created = new JsonObject();
					created.addProperty("transientDocumentId", id);
					json(exchange, 201, created);
					return;
				}
			}
			error(exchange, 400, "MISSING_REQUIRED_PARAM", "File is missing");
		} else if (call.equals("POST /api/rest/v6/widgets")) {
			// Only the name and the first file's transient id are read; Acrobat Sign also requires
			// fields such as the widget's state and participant sets, which this stub never
			// checks.
			JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
					StandardCharsets.UTF_8)).getAsJsonObject();
			byte[] document = transientDocuments.get(request.getAsJsonArray("fileInfos").get(0).getAsJsonObject()
					.get("transientDocumentId").getAsString());
			if (document == null) {
				error(exchange, 404, "INVALID_TRANSIENT_DOCUMENT_ID", "The transient document is not known");
				return;
			}
			String id = UUID.randomUUID().toString();
			JsonObject widget = new JsonObject();
			widget.addProperty("id", id);
			widget.addProperty("name", request.get("name").getAsString());
			widget.addProperty("url", baseUrl() + "/public/widget?id=" + id);
			widgetDocuments.put(id, document);
			userWidgets.computeIfAbsent(user, u -> new JsonArray()).add(widget);
			JsonObject created = new JsonObject();
			created.addProperty("id", id);
			json(exchange, 201, created);
		} else if (call.equals("GET /api/rest/v6/widgets")) {
			JsonObject list = new JsonObject();
			list.add("userWidgetList", userWidgets.getOrDefault(user, new JsonArray()));
			json(exchange, 200, list);
		} else {
			error(exchange, 404, "NOT_FOUND", call);
		}
	}

	private void error(HttpExchange exchange, int status, String code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		json(exchange, status, error);
	}

	private void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}
}
