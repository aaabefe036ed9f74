/*
 * Answers the app's POST /RequestAjax.ashx commands from the local stubs/data/catalogue.json, and
 * serves placeholder images, download packages and the upgrade settings from two loopback HTTP
 * servers, started once per JVM.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's server, whose code is not part of this project. It computes every reply
 * of POST /RequestAjax.ashx from the request and stubs/data/catalogue.json, and serves the
 * download packages and placeholder images on 127.0.0.1:3213, and the upgrade settings
 * (stubs/data/upgrade.js, or the file named by -Dstubs.upgrade) with the upgrade package on
 * 127.0.0.1:80. -Dstubs.dir names the stubs folder (default "stubs").
 */
public class StubServer {

	private static final String SERVICE = "ReplacePhoneReplaceService/";
	private static final String BASE = "http://server.example:3213";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Better groups first: 1 essential, 2 reliable, 3 poor; then by id. */
	private static final Comparator<JSONObject> RANK = Comparator.<JSONObject>comparingInt(a -> a.getIntValue("group"))
			.thenComparingInt(a -> a.getIntValue("id"));

	/** Messages from GetPublishMessageBoard, kept for review. */
	static final List<JSONObject> MESSAGES = new ArrayList<JSONObject>();

	private static JSONObject catalogue;
	private static byte[] png;

	public static synchronized void start() {
		// The flag lives in the system properties so that a second class loader does not bind again.
		if (System.getProperties().putIfAbsent("stubserver.started", "true") != null) {
			return;
		}
		try {
			catalogue = JSON.parseObject(new String(Files.readAllBytes(data("catalogue.json")), StandardCharsets.UTF_8));
			png = Files.readAllBytes(data("img.png"));
			ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 3213), 0);
			api.createContext("/", StubServer::serveApi);
			api.setExecutor(pool);
			HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			web.createContext("/", StubServer::serveWeb);
			web.setExecutor(pool);
			// Started from a daemon thread, the servers' dispatcher threads are daemons too and do not keep a test JVM alive.
			Thread starter = new Thread(() -> {
				api.start();
				web.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (IOException e) {
			System.getProperties().remove("stubserver.started");
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:3213 and 127.0.0.1:80");
		Thread.currentThread().join();
	}

	private static Path data(String name) {
		return Paths.get(System.getProperty("stubs.dir", "stubs"), "data", name);
	}

	private static void serveApi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/RequestAjax.ashx") && ex.getRequestMethod().equals("POST")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(ex, 200, "application/json; charset=utf-8", answer(body).toJSONString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/img/") && path.endsWith(".png")) {
			// Every image path, whether an icon or a screenshot, gets the same img.png bytes,
			// whatever id it names.
			send(ex, 200, "image/png", png);
		} else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
			JSONObject app = null;
			try {
				app = app(Integer.parseInt(path.substring(5, path.length() - 4)));
			} catch (NumberFormatException e) {
				// not an app id
			}
			if (app == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "application/vnd.android.package-archive", apk(app.getString("name")));
			}
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static void serveWeb(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String upgrade = System.getProperty("stubs.upgrade");
		Path file = upgrade != null ? Paths.get(upgrade) : data("upgrade.js");
		if (path.equals("/upgradeConfig/upgrade.js") && Files.isRegularFile(file)) {
			send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
		} else if (path.startsWith("/upgradeConfig/") && path.endsWith(".apk")) {
			send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(15)));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A small package body (16 KiB) naming what it stands in for. */
	private static byte[] apk(String name) {
		// The body is one text line followed by zero padding up to 16 KiB, so it is not a ZIP
		// archive and Android could not install it as a package; AppRun.assertInstaller checks
		// only its length.
		byte[] body = new byte[16 * 1024];
		byte[] text = ("stand-in package: " + name + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(text, 0, body, 0, Math.min(text.length, body.length));
		return body;
	}

	static JSONObject answer(String body) {
		JSONObject reply = new JSONObject(true);
		try {
			JSONObject request = JSON.parseObject(body);
			if (request == null) {
				throw new IllegalArgumentException("请求为空");
			}
			JSONObject data = request.getJSONObject("Data");
			if (data == null) {
				data = new JSONObject();
			}
			String command = request.getString("CommandName");
			Object result;
			switch (command == null || !command.startsWith(SERVICE) ? "" : command.substring(SERVICE.length())) {
			case "GetReplaceAppList": result = replaceAppList(data); break;
			case "GetReplaceAppCount": result = replaceAppCount(data); break;
			case "GetBlineZone": result = blineZone(data); break;
			case "GetTodayCoolApp": result = todayCoolApp(); break;
			case "GetCoolAppList": result = coolAppList(data); break;
			case "GetReplaceAppDetail": result = appDetail(data); break;
			case "GetReplaceSetupList": result = setupList(data, false); break;
			case "GetReplaceRecommendList": result = setupList(data, true); break;
			case "GetReplaceSetupDownloadUrl": result = downloadUrl(data); break;
			case "GetPublishMessageBoard": result = publishMessage(data); break;
			default: throw new IllegalArgumentException("未知命令：" + command);
			}
			reply.put("ErrorCode", 0);
			reply.put("ErrorMessage", "");
			if (result != null) {
				reply.put("Data", result);
			}
		} catch (JSONException | ClassCastException | NumberFormatException e) {
			reply.put("ErrorCode", 1);
			reply.put("ErrorMessage", "请求格式不正确");
		} catch (IllegalArgumentException e) {
			reply.put("ErrorCode", 1);
			reply.put("ErrorMessage", e.getMessage());
		}
		return reply;
	}

	// ---- catalogue look-ups ----

	private static List<JSONObject> apps() {
		return catalogue.getJSONArray("apps").toJavaList(JSONObject.class);
	}

	private static JSONObject app(int id) {
		for (JSONObject app : apps()) {
			if (app.getIntValue("id") == id) {
				return app;
			}
		}
		return null;
	}

	private static JSONObject existingApp(JSONObject data, String key) {
		JSONObject app = app(data.getIntValue(key));
		if (app == null) {
			throw new IllegalArgumentException("应用不存在：" + data.get(key));
		}
		return app;
	}

	private static JSONObject category(int id) {
		for (JSONObject c : catalogue.getJSONArray("categories").toJavaList(JSONObject.class)) {
			if (c.getIntValue("id") == id) {
				return c;
			}
		}
		return null;
	}

	/** The apps of a category, better first. */
	private static List<JSONObject> inCategory(int category) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject app : apps()) {
			if (app.getIntValue("category") == category) {
				list.add(app);
			}
		}
		list.sort(RANK);
		return list;
	}

	/** Matches a name against app names and aliases, spaces ignored. */
	private static JSONObject find(String name) {
		String key = bare(name);
		for (JSONObject app : apps()) {
			if (bare(app.getString("name")).equals(key)) {
				return app;
			}
			for (Object alias : app.getJSONArray("aliases")) {
				if (bare(alias.toString()).equals(key)) {
					return app;
				}
			}
		}
		return null;
	}

	private static String bare(String s) {
		return s == null ? "" : s.replaceAll("[\\s\u00a0]", "");
	}

	private static List<String> names(JSONObject data) {
		JSONArray list = data.getJSONArray("AppNameList");
		return list == null ? new ArrayList<String>() : list.toJavaList(String.class);
	}

	private static Set<Integer> submittedIds(List<String> names) {
		Set<Integer> ids = new HashSet<Integer>();
		for (String name : names) {
			JSONObject app = find(name);
			if (app != null) {
				ids.add(app.getIntValue("id"));
			}
		}
		return ids;
	}

	private static String image(JSONObject app) {
		return BASE + "/img/" + app.getIntValue("id") + ".png";
	}

	private static String alias(JSONObject app) {
		return String.join(",", app.getJSONArray("aliases").toJavaList(String.class));
	}

	private static List<String> screenshots(JSONObject app) {
		List<String> urls = new ArrayList<String>();
		for (int i = 1; i <= Math.min(8, app.getIntValue("screenshots")); i++) {
			urls.add(BASE + "/img/" + app.getIntValue("id") + "-" + i + ".png");
		}
		return urls;
	}

	/** App fields of GetReplaceAppList. */
	private static JSONObject listApp(JSONObject app) {
		JSONObject a = new JSONObject(true);
		a.put("AppId", app.getIntValue("id"));
		a.put("AppName", app.getString("name"));
		a.put("AppImageUrl", image(app));
		a.put("AppGroupId", app.getIntValue("group"));
		a.put("Editor", app.getString("editor"));
		a.put("Advantage", app.getString("advantage"));
		a.put("Disadvantage", app.getString("disadvantage"));
		a.put("CategoryDisadvantage", category(app.getIntValue("category")).getString("disadvantage"));
		return a;
	}

	/** App fields of GetReplaceSetupList and GetReplaceRecommendList. */
	private static JSONObject setupApp(JSONObject app) {
		JSONObject a = listApp(app);
		a.put("CategoryId", app.getIntValue("category"));
		a.put("FileSize", app.getString("size"));
		a.put("Alias", alias(app));
		return a;
	}

	// ---- commands ----

	private static JSONObject replaceAppList(JSONObject data) {
		List<String> names = names(data);
		int group = data.getIntValue("AppGroupId");
		if (group < 0 || group > 3) {
			throw new IllegalArgumentException("分组不正确：" + group);
		}
		Set<Integer> submitted = submittedIds(names);
		JSONArray list = new JSONArray();
		for (int i = 0; i < names.size(); i++) {
			JSONObject app = find(names.get(i));
			if (group != 0 && (app == null || app.getIntValue("group") != group)) {
				continue;
			}
			JSONObject src;
			List<JSONObject> others = new ArrayList<JSONObject>();
			if (app == null) {
				src = new JSONObject(true);
				src.put("AppId", 0);
				src.put("AppName", names.get(i));
				src.put("AppGroupId", 0);
			} else {
				src = listApp(app);
				for (JSONObject other : inCategory(app.getIntValue("category"))) {
					if (!submitted.contains(other.getIntValue("id"))) {
						others.add(other);
					}
				}
			}
			src.put("AppIndex", i);
			JSONObject entry = new JSONObject(true);
			entry.put("SrcApp", src);
			if (!others.isEmpty()) {
				entry.put("DstApp", listApp(others.get(0)));
			}
			entry.put("DstAppCount", others.size());
			list.add(entry);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("ReplaceAppList", list);
		reply.putAll(counts(names));
		return reply;
	}

	private static JSONObject counts(List<String> names) {
		int[] groups = new int[4];
		for (String name : names) {
			JSONObject app = find(name);
			groups[app == null ? 0 : app.getIntValue("group")]++;
		}
		JSONObject counts = new JSONObject(true);
		counts.put("TrashAppCount", groups[3]);
		counts.put("CanReplaceAppCount", groups[2]);
		counts.put("GoodAppCount", groups[1]);
		counts.put("RecommendAppCount", zone(names, 20, 20).size());
		return counts;
	}

	private static JSONObject replaceAppCount(JSONObject data) {
		List<String> names = names(data);
		JSONObject reply = counts(names);
		// Essential apps weigh 100, reliable 85, unknown 70, poor 30; the score is the mean.
		long score = 100;
		if (!names.isEmpty()) {
			double sum = 100 * reply.getIntValue("GoodAppCount") + 85 * reply.getIntValue("CanReplaceAppCount")
					+ 30 * reply.getIntValue("TrashAppCount");
			int unknown = names.size() - reply.getIntValue("GoodAppCount") - reply.getIntValue("CanReplaceAppCount")
					- reply.getIntValue("TrashAppCount");
			score = Math.round((sum + 70 * unknown) / names.size());
		}
		reply.put("Score", String.valueOf(score));
		return reply;
	}

	/** Apps of the categories none of the names is in: the best of the first top categories, then the rest. */
	private static List<JSONObject> zone(List<String> names, int top, int max) {
		Set<Integer> used = new HashSet<Integer>();
		for (String name : names) {
			JSONObject app = find(name);
			if (app != null) {
				used.add(app.getIntValue("category"));
			}
		}
		List<JSONObject> firsts = new ArrayList<JSONObject>();
		List<JSONObject> rest = new ArrayList<JSONObject>();
		for (JSONObject c : catalogue.getJSONArray("categories").toJavaList(JSONObject.class)) {
			List<JSONObject> apps = inCategory(c.getIntValue("id"));
			if (used.contains(c.getIntValue("id")) || apps.isEmpty()) {
				continue;
			}
			if (firsts.size() < top) {
				firsts.add(apps.remove(0));
			}
			rest.addAll(apps);
		}
		rest.sort(RANK);
		firsts.addAll(rest);
		return firsts.subList(0, Math.max(0, Math.min(max, firsts.size())));
	}

	private static JSONObject blineZone(JSONObject data) {
		JSONArray list = new JSONArray();
		for (JSONObject app : zone(names(data), data.getIntValue("TopCategoryCount"), data.getIntValue("RandomAppCount"))) {
			JSONObject a = new JSONObject(true);
			a.put("AppId", app.getIntValue("id"));
			a.put("AppName", app.getString("name"));
			a.put("ImageUrl", image(app));
			a.put("FileSize", app.getString("size"));
			a.put("Advantage", app.getString("advantage"));
			list.add(a);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("BlineZoneList", list);
		return reply;
	}

	/** Cool picks up to now, newest first. */
	private static List<JSONObject> picks() {
		String now = LocalDateTime.now().format(TIME);
		List<JSONObject> picks = new ArrayList<JSONObject>();
		for (JSONObject pick : catalogue.getJSONArray("coolPicks").toJavaList(JSONObject.class)) {
			if (pick.getString("time").compareTo(now) <= 0) {
				picks.add(pick);
			}
		}
		picks.sort(Comparator.comparing((JSONObject p) -> p.getString("time")).reversed());
		return picks;
	}

	private static JSONObject todayCoolApp() {
		List<JSONObject> picks = picks();
		if (picks.isEmpty()) {
			throw new IllegalArgumentException("今天还没有推荐的应用");
		}
		JSONObject app = app(picks.get(0).getIntValue("app"));
		JSONObject reply = new JSONObject(true);
		reply.put("MobileAppId", app.getIntValue("id"));
		reply.put("AppName", app.getString("name"));
		reply.put("Alias", alias(app));
		reply.put("AppImageUrl", image(app));
		reply.put("Remark", picks.get(0).getString("remark"));
		reply.put("FileSize", app.getString("size"));
		reply.put("TagList", picks.get(0).getJSONArray("tags"));
		reply.put("AppBigImageUrlList", screenshots(app));
		return reply;
	}

	private static JSONObject coolAppList(JSONObject data) {
		int index = data.getIntValue("PageIndex");
		int size = data.getIntValue("PageSize");
		if (index < 1 || size < 1) {
			throw new IllegalArgumentException("页码或每页条数不正确");
		}
		List<JSONObject> picks = picks();
		JSONArray list = new JSONArray();
		for (int i = (index - 1) * size; i < Math.min(picks.size(), index * size); i++) {
			JSONObject app = app(picks.get(i).getIntValue("app"));
			JSONObject a = new JSONObject(true);
			a.put("MobileAppId", app.getIntValue("id"));
			a.put("Name", app.getString("name"));
			a.put("Alias", alias(app));
			a.put("FileSize", app.getString("size"));
			a.put("Remark", picks.get(i).getString("remark"));
			a.put("AppImageUrl", image(app));
			a.put("TagList", picks.get(i).getJSONArray("tags"));
			a.put("RecommendTime", picks.get(i).getString("time"));
			list.add(a);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("CoolAppList", list);
		reply.put("PageIndex", index);
		reply.put("PageSize", size);
		return reply;
	}

	private static JSONObject appDetail(JSONObject data) {
		JSONObject app = existingApp(data, "AppId");
		JSONObject reply = new JSONObject(true);
		reply.put("AppId", app.getIntValue("id"));
		reply.put("AppName", app.getString("name"));
		reply.put("AppBrief", app.getString("brief"));
		reply.put("AppImageUrl", image(app));
		reply.put("AppBigImageUrlList", screenshots(app));
		reply.put("Developer", app.getString("developer"));
		reply.put("FileSize", app.getString("size"));
		return reply;
	}

	/**
	 * The app, the apps of its category (itself included when withSelf), and up to two recommended
	 * apps: the best of each of the next categories.
	 */
	private static JSONObject setupList(JSONObject data, boolean withSelf) {
		JSONObject app = existingApp(data, "AppId");
		JSONArray setup = new JSONArray();
		for (JSONObject other : inCategory(app.getIntValue("category"))) {
			if (withSelf || other.getIntValue("id") != app.getIntValue("id")) {
				setup.add(setupApp(other));
			}
		}
		List<JSONObject> categories = catalogue.getJSONArray("categories").toJavaList(JSONObject.class);
		int at = categories.indexOf(category(app.getIntValue("category")));
		JSONArray recommended = new JSONArray();
		for (int i = 1; i < categories.size() && recommended.size() < 2; i++) {
			List<JSONObject> apps = inCategory(categories.get((at + i) % categories.size()).getIntValue("id"));
			if (!apps.isEmpty()) {
				JSONObject a = setupApp(apps.get(0));
				a.put("RecommendCount", String.valueOf(apps.size()));
				recommended.add(a);
			}
		}
		JSONObject reply = new JSONObject(true);
		reply.put("SrcApp", setupApp(app));
		reply.put("SetupAppList", setup);
		reply.put("RecommendAppList", recommended);
		return reply;
	}

	private static JSONObject downloadUrl(JSONObject data) {
		JSONObject app = existingApp(data, "DstAppId");
		JSONObject reply = new JSONObject(true);
		reply.put("Url", BASE + "/apk/" + app.getIntValue("id") + ".apk");
		return reply;
	}

	private static JSONObject publishMessage(JSONObject data) {
		if (bare(data.getString("Message")).isEmpty()) {
			throw new IllegalArgumentException("留言内容不能为空");
		}
		if (data.getIntValue("CategoryId") != 0 && category(data.getIntValue("CategoryId")) == null) {
			throw new IllegalArgumentException("分类不存在：" + data.get("CategoryId"));
		}
		synchronized (MESSAGES) {
			MESSAGES.add(data);
		}
		return null;
	}
}
