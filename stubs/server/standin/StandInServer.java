package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the servers the app talks to: the config host, the push server (JSON-RPC 2.0 at
 * /push), the feed, blog, team and wiki pages, a web news search feed (/search/news.xml, its first
 * num items), a YouTube-like video search (/videos/search) and an image search page
 * (/images/search). It listens on 127.0.0.1 at the port of the bundled config's "push.server" URL
 * and serves files relative to the working directory (the project root).
 * */
public class StandInServer {

	public static final String CONFIG_PATH = "src/main/assets/config.json";
	public static final String WWW_PATH = "stubs/server/www";
	public static final String DATA_PATH = "stubs/server/data";

	private static StandInServer _instance;

	private final HttpServer _server;
	private final ExecutorService _executor;
	private final Map<String, List<String>> _calls = new HashMap<String, List<String>>();
	private final List<String> _requests = new ArrayList<String>();
	private final Gson _gson = new Gson();

	private StandInServer(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		_executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		_server.setExecutor(_executor);
		_server.createContext("/", this::Handle);
		_server.start();
	}

	/** Starts the server, or returns the one already running in this JVM. */
	public static synchronized StandInServer start() {
		if (_instance == null) {
			try {
				_instance = new StandInServer(ConfigPort());
			} catch (IOException e) {
				throw new IllegalStateException("Stand-in server could not start: " + e.getMessage(), e);
			}
		}
		return _instance;
	}

	public void stop() {
		synchronized (StandInServer.class) {
			if (_instance == this)
				_instance = null;
		}
		_server.stop(0);
		_executor.shutdownNow();
	}

	public int getPort() { return _server.getAddress().getPort(); }

	/** Each recorded JSON-RPC call of that method, oldest first, as its params' JSON array text. */
	public synchronized List<String> calls(String method) {
		List<String> list = _calls.get(method);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/** Every request served so far, oldest first, as "METHOD /path?query". */
	public synchronized List<String> requests() {
		return new ArrayList<String>(_requests);
	}

	public synchronized void clearRecords() {
		_calls.clear();
		_requests.clear();
	}

	public static void main(String[] args) {
		StandInServer s = start();
		System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort() + "/");
	}

	private static int ConfigPort() throws IOException {
		JsonObject config = JsonParser.parseString(ReadText(new File(CONFIG_PATH))).getAsJsonObject();
		URL push = new URL(config.get("push.server").getAsString());
		return push.getPort() == -1 ? push.getDefaultPort() : push.getPort();
	}

	private void Handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			synchronized (this) {
				_requests.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
			}
			Map<String, String> query = Query(rawQuery);
			if (path.equals("/push")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Send(ex, 200, "application/json; charset=utf-8", JsonRpc(body));
			} else if (path.equals("/config.json")) {
				SendFile(ex, new File(CONFIG_PATH));
			} else if (path.equals("/videos/search")) {
				Send(ex, 200, "application/json; charset=utf-8", VideoSearch(query));
			} else if (path.equals("/images/search")) {
				Send(ex, 200, "text/html; charset=utf-8", ImageSearch(query.get("q")));
			} else if (path.equals("/search/news.xml")) {
				// Like a search feed, only the first num items.
				Matcher item = Pattern.compile("(?s)<item>.*?</item>\\s*").matcher(ReadText(new File(WWW_PATH, path)));
				StringBuffer feed = new StringBuffer();
				int keep = ParseInt(query.get("num"), Integer.MAX_VALUE);
				while (item.find())
					if (keep-- <= 0)
						item.appendReplacement(feed, "");
				Send(ex, 200, TYPES.get("xml"), item.appendTail(feed).toString());
			} else if (path.matches("/videos/page-[^/]*\\.html")) {
				SendFile(ex, new File(WWW_PATH, "videos/page.html"));
			} else if (path.contains("..")) {
				Send(ex, 404, "text/plain", "Not found");
			} else {
				File f = new File(WWW_PATH, path);
				// "/wiki/Summit Owls" (the wiki mask with a team name) is served from wiki/Summit_Owls.html.
				if (!f.isFile())
					f = new File(WWW_PATH, path.replace(' ', '_') + ".html");
				SendFile(ex, f);
			}
		} catch (Exception e) {
			Send(ex, 500, "text/plain", "Stand-in server error: " + e);
		} finally {
			ex.close();
		}
	}

	private String JsonRpc(String body) {
		JsonElement id = null;
		try {
			JsonObject request = JsonParser.parseString(body).getAsJsonObject();
			id = request.get("id");
			String method = request.get("method").getAsString();
			JsonArray params = request.has("params") && request.get("params").isJsonArray()
					? request.getAsJsonArray("params") : new JsonArray();
			JsonElement result;
			switch (method) {
			case "RetrieveUnifiedItemsForClass":
				if (params.size() < 5)
					return RpcError(id, -32602, "Invalid params");
				result = NewsPage(params.get(2).getAsString(), params.get(3).getAsInt(), params.get(4).getAsInt());
				break;
			case "ReportEvent":
			case "SubscribeToAppClassWithParameters":
			case "UnsubscribeAppClass":
			case "Checkin":
				result = new JsonPrimitive("Success");
				break;
			default:
				return RpcError(id, -32601, "Method not found: " + method);
			}
			synchronized (this) {
				_calls.computeIfAbsent(method, k -> new ArrayList<String>()).add(params.toString());
			}
			return Answer(id, "result", result);
		} catch (Exception e) {
			// Any failure here answers -32700, including a missing method member or a body that is
			// a JSON array. The JSON-RPC 2.0 standard keeps -32700 for unparsable JSON, answers an
			// invalid request with -32600 and treats an array as a batch of calls.
			return RpcError(id, -32700, "Bad request: " + e.getMessage());
		}
	}

	private String RpcError(JsonElement id, int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		return Answer(id, "error", error);
	}

	private String Answer(JsonElement id, String member, JsonElement value) {
		JsonObject answer = new JsonObject();
		answer.addProperty("jsonrpc", "2.0");
		answer.add(member, value);
		// A request with no id still gets an answer here, whereas under JSON-RPC 2.0 such a
		// notification gets no response at all.
		answer.add("id", id);
		return _gson.toJson(answer);
	}

	/** Items start .. start + count - 1 (counted from 1) of the team's news file. */
	private JsonArray NewsPage(String teamKey, int count, int start) throws IOException {
		JsonArray page = new JsonArray();
		File f = new File(DATA_PATH, "news-" + teamKey + ".json");
		if (!teamKey.matches("[A-Za-z0-9_.-]+") || !f.isFile())
			return page;
		JsonArray all = JsonParser.parseString(ReadText(f)).getAsJsonArray();
		int from = Math.max(start, 1) - 1;
		for (int i = from; i < all.size() && i < from + count; i++)
			page.add(all.get(i));
		return page;
	}

	/** Titles holding every word of q and none of its "-a|b" words; paged by start-index and max-results. */
	private String VideoSearch(Map<String, String> query) throws IOException {
		List<String> wanted = new ArrayList<String>();
		List<String> unwanted = new ArrayList<String>();
		for (String word : Nz(query.get("q")).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
			if (word.startsWith("-")) {
				for (String w : word.substring(1).split("\\|"))
					if (w.length() > 0)
						unwanted.add(w);
			} else if (word.length() > 0) {
				wanted.add(word);
			}
		}
		int start = Math.max(1, ParseInt(query.get("start-index"), 1));
		int max = Math.max(0, ParseInt(query.get("max-results"), 25));
		int found = 0;
		JsonArray items = new JsonArray();
		for (JsonElement item : JsonParser.parseString(ReadText(new File(DATA_PATH, "videos.json"))).getAsJsonArray()) {
			String title = item.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
			if (wanted.stream().allMatch(title::contains) && unwanted.stream().noneMatch(title::contains)
					&& ++found >= start && found < start + max)
				items.add(item);
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalItems", found);
		data.addProperty("startIndex", start);
		data.add("items", items);
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		return _gson.toJson(answer);
	}

	/** An image result page: the images sharing a word with q, most shared words first. */
	private String ImageSearch(String q) throws IOException {
		List<String> words = Words(Nz(q));
		Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
		for (JsonElement e : JsonParser.parseString(ReadText(new File(DATA_PATH, "images.json"))).getAsJsonArray()) {
			List<String> imageWords = Words(e.getAsJsonObject().get("words").getAsString());
			int score = (int) words.stream().filter(imageWords::contains).count();
			if (score > 0)
				scores.put(e.getAsJsonObject().get("url").getAsString(), score);
		}
		List<String> urls = new ArrayList<String>(scores.keySet());
		urls.sort((x, y) -> scores.get(y) - scores.get(x));
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><title>").append(Escape(Nz(q)))
				.append(" - Image search</title></head>\n<body>\n<div id=\"top\">Image search</div>\n<div id=\"ires\">\n");
		for (String url : urls)
			html.append("<a href=\"/imgres?imgurl=").append(Escape(url)).append("&amp;w=1\"><img src=\"").append(Escape(url)).append("\"></a>\n");
		return html.append("</div>\n</body>\n</html>\n").toString();
	}

	private static List<String> Words(String text) {
		List<String> words = new ArrayList<String>();
		for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
			if (w.length() > 0)
				words.add(w);
		return words;
	}

	private static Map<String, String> Query(String rawQuery) throws IOException {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (rawQuery == null)
			return result;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!result.containsKey(name))
				result.put(name, value);
		}
		return result;
	}

	private static final Map<String, String> TYPES = Map.of("html", "text/html; charset=utf-8", "xml", "text/xml; charset=utf-8",
			"json", "application/json; charset=utf-8", "png", "image/png", "jpg", "image/jpeg", "mp3", "audio/mpeg", "mp4", "video/mp4");

	private static void SendFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			Send(ex, 404, "text/plain", "Not found");
			return;
		}
		String name = f.getName().toLowerCase(Locale.ROOT);
		String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
		Send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void Send(HttpExchange ex, int status, String type, String text) throws IOException { Send(ex, status, type, text.getBytes(StandardCharsets.UTF_8)); }

	private static void Send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static String ReadText(File f) throws IOException { return Files.readString(f.toPath()); }

	private static String Escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String Nz(String s) { return s == null ? "" : s; }

	private static int ParseInt(String s, int fallback) {
		try {
			return Integer.parseInt(Nz(s).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
