package fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the services that Kony Fabric and the bank run, on one local port:
 * - Fabric's identity session: GET /session/user_attributes (customer_id, UserName) and
 * /session/security_attributes (session_token) answer for the X-Kony-Authorization token from sessions.json;
 * an unknown token gets 401 and an empty object.
 * - the activity log service: POST /logs keeps and prints each entry as one JSON line.
 * - the event queue: POST /services/QueueMaster/PushEventQueue keeps and prints each request as one JSON line,
 * and answers {"opstatus": 0}.
 * Usage: ServicesServer <port>
 */
public class ServicesServer {
	public final List<JsonObject> logEntries = new CopyOnWriteArrayList<JsonObject>();
	public final List<JsonObject> events = new CopyOnWriteArrayList<JsonObject>();
	private final JsonObject sessions;
	private final HttpServer server;

	public ServicesServer(int port) throws IOException {
		try (Reader reader = new InputStreamReader(ServicesServer.class.getResourceAsStream("/sessions.json"),
				StandardCharsets.UTF_8)) {
			sessions = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/session/user_attributes", exchange -> answerSession(exchange, "customer_id", "UserName"));
		server.createContext("/session/security_attributes", exchange -> answerSession(exchange, "session_token"));
		server.createContext("/logs", exchange -> keep(exchange, logEntries));
		server.createContext("/services/QueueMaster/PushEventQueue", exchange -> keep(exchange, events));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new ServicesServer(Integer.parseInt(args[0]));
		System.out.println("Services stand-in listening on localhost:" + args[0]);
	}

	public void stop() {
		server.stop(0);
	}

	private void answerSession(HttpExchange exchange, String... fields) throws IOException {
		JsonElement session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Kony-Authorization")));
		JsonObject answer = new JsonObject();
		if (null == session) {
			answer(exchange, 401, answer);
			return;
		}
		for (String field : fields)
			answer.add(field, session.getAsJsonObject().get(field));
		answer(exchange, 200, answer);
	}

	private void keep(HttpExchange exchange, List<JsonObject> kept) throws IOException {
		JsonObject entry;
		try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			entry = JsonParser.parseReader(reader).getAsJsonObject();
		}
		kept.add(entry);
		System.out.println(entry);
		JsonObject answer = new JsonObject();
		answer.addProperty("opstatus", 0);
		answer(exchange, 200, answer);
	}

	private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
