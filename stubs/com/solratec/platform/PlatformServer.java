// Stand-in for the platform server (login and orders), on the JDK's HTTP server. POST /login
// {useruid, usertoken, identification} and POST /order {token, amount, ...}; the answer is
// {"code":0,"data":{..}} or {"code":N,"msg":".."}. Run by hand: main(port).
package com.solratec.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

	private final HttpServer mServer;
	/** token -> platform uid */
	private final Map<String, String> mSessions = new HashMap<>();
	private final Set<String> mKnownUids = new HashSet<>();
	private int mOrderCount;

	private PlatformServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/login", exchange -> answer(exchange, true));
		mServer.createContext("/order", exchange -> answer(exchange, false));
		mServer.start();
	}

	public static PlatformServer start(int port) throws IOException {
		return new PlatformServer(port);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("platform stand-in on 127.0.0.1:" + args[0]);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange, boolean login) throws IOException {
		JSONObject answer;
		try {
			JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			answer = login ? login(request) : order(request);
		} catch (Exception e) {
			answer = failure(1000, "bad request: " + e);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject login(JSONObject request) throws JSONException {
		String useruid = request.optString("useruid");
		String usertoken = request.optString("usertoken");
		if (useruid.isEmpty() || usertoken.isEmpty()) {
			return failure(1001, "useruid and usertoken are required");
		}
		String uid = request.optString("identification") + "_" + useruid;
		String token = UUID.randomUUID().toString();
		mSessions.put(token, uid);
		return success(new JSONObject().put("uid", uid).put("token", token).put("isNew", mKnownUids.add(uid)));
	}

	private synchronized JSONObject order(JSONObject request) throws JSONException {
		if (!mSessions.containsKey(request.optString("token"))) {
			return failure(1002, "not logged in");
		}
		if (request.optInt("amount") <= 0) {
			return failure(1003, "amount must be above 0");
		}
		return success(new JSONObject().put("orderNO", "ZS" + System.currentTimeMillis() + "_" + (++mOrderCount)));
	}

	private static JSONObject success(JSONObject data) throws JSONException {
		return new JSONObject().put("code", 0).put("data", data);
	}

	private static JSONObject failure(int code, String msg) {
		try {
			return new JSONObject().put("code", code).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
