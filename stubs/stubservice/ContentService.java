// Stand-in for the app's content web service (webservice.php behind api.example, webservice.example,
// service.example, app-host.example, ws.example, servicehost.example and sync.example) and for the
// host of the images and PDFs its content names (static.example/files/...). Not part of the app:
// it answers ../shared/reference/protocol.md from a data file (stubs/content-service/data.xml) on
// 127.0.0.1 port 80; stubs/hosts points those host names here.
package stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * start(dataFile) serves dataFile on 127.0.0.1:80 (restarting if already up); stop() ends it.
 * Posted things (form answers, profiles, device registrations) are written as numbered plain
 * text files to the folder "posted" next to the data file; a profile update also rewrites the
 * data file. The data file is re-read whenever its modification time or size changes.
 * Static files are served from stubs/content-service/files/ (relative to the working directory)
 * under /files/<name>.
 */
public final class ContentService {

	private static final File FILES_DIR = new File("stubs/content-service/files");
	private static final String NO_DATE_SERVER = "0000-00-00 00:00:00";

	private static HttpServer server;
	private static ExecutorService executor;
	private static File dataFile;
	private static Document data;
	private static String dataStamp;
	private static final List<String> requestLog = new ArrayList<>();

	private ContentService() {
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "stubs/content-service/data.xml"));
		System.out.println("[content-service] serving " + dataFile + " on http://127.0.0.1:80/");
		Thread.currentThread().join();
	}

	public static synchronized void start(File file) {
		stop();
		dataFile = file.getAbsoluteFile();
		data = null;
		dataStamp = null;
		requestLog.clear();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
			s.createContext("/", ContentService::handle);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "content-service");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			// The dispatcher thread inherits daemon status from the thread that starts it, so it
			// is started from a daemon thread: a test JVM that never calls stop() can still exit.
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException e) {
			throw new UncheckedIOException("content-service: cannot listen on 127.0.0.1:80", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	/** Requests seen since the last start(), as "METHOD path?query [body]". */
	public static synchronized List<String> requests() {
		return new ArrayList<>(requestLog);
	}

	// ---------------------------------------------------------------- HTTP layer

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			byte[] bodyBytes = readAll(ex.getRequestBody());
			String body = new String(bodyBytes, StandardCharsets.UTF_8);
			Map<String, String> p = new LinkedHashMap<>();
			parseForm(rawQuery, p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.toLowerCase().contains("x-www-form-urlencoded")) {
				parseForm(body, p);
			}
			synchronized (ContentService.class) {
				requestLog.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery)
						+ (body.isEmpty() ? "" : " " + body));
			}
			System.out.println("[content-service] " + ex.getRequestMethod() + " " + path + " task=" + p.get("task"));

			if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				File f = new File(FILES_DIR, name);
				if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
					send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String ct = name.endsWith(".png") ? "image/png"
							: name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
					send(ex, 200, ct, Files.readAllBytes(f.toPath()));
				}
			} else if (path.endsWith("/webservice.php")) {
				String[] reply = answer(p);
				send(ex, 200, reply[0], reply[1].getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- tasks

	private static final String XML = "text/xml; charset=UTF-8";
	private static final String TEXT = "text/plain; charset=UTF-8";

	private static synchronized String[] answer(Map<String, String> p) throws Exception {
		Document d = data();
		String task = p.getOrDefault("task", "");
		switch (task) {
			case "getCategoryList":
				return new String[] { XML, categories(d, p.get("last_modified_date")) };
			case "getArticleList":
				return new String[] { XML, articles(d, p.get("last_modified_date"), p.get("first_modified_date")) };
			case "getComponentData":
				return new String[] { XML, fields(d, p.getOrDefault("params", "")) };
			case "deleteCategoryArticles":
				return new String[] { XML, trash(d) };
			case "getAdsList":
				return new String[] { XML, ads(d, p.getOrDefault("category_id", ""), p.getOrDefault("article_id", "0")) };
			case "getAuthToken":
				return new String[] { XML, auth(d, p.getOrDefault("username", ""), p.getOrDefault("password", "")) };
			case "getScheduleList":
				return new String[] { XML, schedules(d, p.getOrDefault("ent_id", "")) };
			case "getSplashImage":
				return new String[] { TEXT, text(first(d.getDocumentElement(), "splash")) };
			case "syncFormResponse": {
				String form = p.getOrDefault("data", "");
				if (form.trim().isEmpty()) {
					return new String[] { TEXT, "No form data received" };
				}
				save("form", ".xml", form);
				return new String[] { TEXT, "Success" };
			}
			case "syncProfile":
				return new String[] { TEXT, syncProfile(d, p.getOrDefault("data", "")) };
			case "registerDevice":
				save("registration", ".txt", "name=" + p.getOrDefault("name", "") + "\nemail="
						+ p.getOrDefault("email", "") + "\nregId=" + p.getOrDefault("regId", "") + "\n");
				return new String[] { TEXT, "success" };
			default:
				return new String[] { XML, "<error>Unknown task</error>" };
		}
	}

	/** R1: categories with last_modified_date after the one sent (all if none), less trashed ones. */
	private static String categories(Document d, String since) {
		since = blankIfNull(since);
		Set<String> trashedCats = new HashSet<>();
		for (Element t : all(d, "trash")) {
			if ("0".equals(t.getAttribute("article"))) {
				trashedCats.add(t.getAttribute("category"));
			}
		}
		StringBuilder sb = new StringBuilder("<categories>");
		for (Element c : all(d, "category")) {
			String lmd = c.getAttribute("lmd");
			if (trashedCats.contains(c.getAttribute("id")) || (!since.isEmpty() && lmd.compareTo(since) <= 0)) {
				continue;
			}
			sb.append("<category><category_id>").append(c.getAttribute("id")).append("</category_id>")
					.append("<parent_id>").append(c.getAttribute("parent")).append("</parent_id>")
					.append("<title>").append(cdata(text(c))).append("</title>")
					.append("<iconpath>").append(esc(c.getAttribute("icon"))).append("</iconpath>")
					.append("<last_modified_date>").append(lmd).append("</last_modified_date>")
					.append("<default>").append(c.getAttribute("sortorder")).append("</default>")
					.append("<widget>").append(esc(c.getAttribute("widget"))).append("</widget></category>");
		}
		return sb.append("</categories>").toString();
	}

	/**
	 * R2 (protocol 5.2): with no date list, every article; otherwise an article is sent when one of
	 * its placement categories is not in the list, or the article's lmd is later than that
	 * category's last date (new or changed) or earlier than its first date (back-fill).
	 * Trashed placements are left out; an article with none left is not sent.
	 */
	private static String articles(Document d, String lmdParam, String fmdParam) {
		Map<String, String> last = dateList(lmdParam);
		Map<String, String> firstDates = dateList(fmdParam);
		Set<String> trashed = new HashSet<>();
		for (Element t : all(d, "trash")) {
			trashed.add(t.getAttribute("article") + "_" + t.getAttribute("category"));
		}
		StringBuilder sb = new StringBuilder("<articles>");
		for (Element a : all(d, "article")) {
			String id = a.getAttribute("id");
			String lmd = a.getAttribute("lmd");
			List<Element> places = new ArrayList<>();
			for (Element pl : children(a, "placement")) {
				if (!trashed.contains(id + "_" + pl.getAttribute("catid"))) {
					places.add(pl);
				}
			}
			if (places.isEmpty()) {
				continue;
			}
			boolean wanted = last.isEmpty();
			for (Element pl : places) {
				String c = pl.getAttribute("catid");
				String l = last.get(c);
				String f = firstDates.get(c);
				if (l == null || lmd.compareTo(l) > 0 || (f != null && lmd.compareTo(f) < 0)) {
					wanted = true;
				}
			}
			if (!wanted) {
				continue;
			}
			StringBuilder catid = new StringBuilder(), sort = new StringBuilder(), widget = new StringBuilder(),
					dtf = new StringBuilder();
			boolean anyDtf = false;
			for (Element pl : places) {
				String c = pl.getAttribute("catid");
				String sep = catid.length() == 0 ? "" : ";";
				catid.append(sep).append(c);
				sort.append(sep).append(c).append('#').append(pl.getAttribute("sortorder"));
				widget.append(sep).append(c).append('#').append(pl.getAttribute("widget"));
				dtf.append(sep).append(c).append('#').append(pl.getAttribute("datetimeformat"));
				anyDtf |= !pl.getAttribute("datetimeformat").isEmpty();
			}
			sb.append("<article><id>").append(id).append("</id><catid>").append(catid).append("</catid>")
					.append("<title>").append(cdata(text(first(a, "title")))).append("</title>")
					.append("<introtext>").append(cdata(text(first(a, "introtext")))).append("</introtext>")
					.append("<fulltext>").append(cdata(text(first(a, "fulltext")))).append("</fulltext>")
					.append("<sortorder>").append(sort).append("</sortorder>")
					.append("<last_modified_date>").append(lmd).append("</last_modified_date>")
					.append("<widget>").append(esc(widget.toString())).append("</widget>");
			if (!a.getAttribute("start").isEmpty()) {
				sb.append("<startdate>").append(a.getAttribute("start")).append("</startdate>");
				String end = a.getAttribute("end");
				sb.append("<enddate>").append(end.isEmpty() ? NO_DATE_SERVER : end).append("</enddate>");
			}
			if (anyDtf) {
				sb.append("<datetimeformat>").append(esc(dtf.toString())).append("</datetimeformat>");
			}
			sb.append("</article>");
		}
		return sb.append("</articles>").toString();
	}

	/** R3: fields of the "<catid>_<artid>" pairs sent; an error when none are sent. */
	private static String fields(Document d, String params) {
		if (params.trim().isEmpty()) {
			return "<error>No data</error>";
		}
		Set<String> pairs = new HashSet<>();
		for (String s : params.split(",")) {
			pairs.add(s.trim());
		}
		StringBuilder sb = new StringBuilder("<fields>");
		for (Element f : all(d, "field")) {
			if (!pairs.contains(f.getAttribute("category") + "_" + f.getAttribute("article"))) {
				continue;
			}
			sb.append("<field><field_id>").append(f.getAttribute("id")).append("</field_id>")
					.append("<article_id>").append(f.getAttribute("article")).append("</article_id>")
					.append("<category_id>").append(f.getAttribute("category")).append("</category_id>")
					.append("<fieldname>").append(cdata(f.getAttribute("name"))).append("</fieldname>")
					.append("<fieldtype>").append(esc(f.getAttribute("type"))).append("</fieldtype>")
					.append("<fieldoptions>").append(cdata(f.getAttribute("options"))).append("</fieldoptions>")
					.append("<ordering>").append(f.getAttribute("ordering")).append("</ordering></field>");
		}
		return sb.append("</fields>").toString();
	}

	/** R4: the whole trash list. */
	private static String trash(Document d) {
		StringBuilder sb = new StringBuilder("<trash>");
		for (Element t : all(d, "trash")) {
			sb.append("<item><id>").append(t.getAttribute("id")).append("</id>")
					.append("<article_id>").append(t.getAttribute("article")).append("</article_id>")
					.append("<category_id>").append(t.getAttribute("category")).append("</category_id>")
					.append("<item_type>").append(t.getAttribute("type")).append("</item_type></item>");
		}
		return sb.append("</trash>").toString();
	}

	/** R5: the ad for (category, article), else the category's own ad (article 0). */
	private static String ads(Document d, String cat, String art) {
		Element found = null;
		for (Element ad : all(d, "ad")) {
			if (ad.getAttribute("category").equals(cat) && ad.getAttribute("article").equals(art)) {
				found = ad;
			}
		}
		if (found == null) {
			for (Element ad : all(d, "ad")) {
				if (ad.getAttribute("category").equals(cat) && ad.getAttribute("article").equals("0")) {
					found = ad;
				}
			}
		}
		if (found == null) {
			return "<error>No ads</error>";
		}
		return "<ads><ad><ad_display_time>" + found.getAttribute("displaytime") + "</ad_display_time>"
				+ "<ad_frequency>" + found.getAttribute("frequency") + "</ad_frequency>"
				+ "<ad_link>" + esc(found.getAttribute("link")) + "</ad_link>"
				+ "<ad_type>" + found.getAttribute("type") + "</ad_type>"
				+ "<ad_image_landscape>" + esc(found.getAttribute("landscape")) + "</ad_image_landscape>"
				+ "<ad_image_portrait>" + esc(found.getAttribute("portrait")) + "</ad_image_portrait></ad></ads>";
	}

	/** R7: checks username (any case) and password against the data's users. */
	private static String auth(Document d, String username, String password) {
		for (Element u : all(d, "user")) {
			if (!username.trim().isEmpty() && u.getAttribute("username").equalsIgnoreCase(username.trim())
					&& u.getAttribute("password").equals(password.trim())) {
				return "<auth><token>" + esc(u.getAttribute("token")) + "</token><expirationhours>"
						+ u.getAttribute("hours") + "</expirationhours><usergroups>" + u.getAttribute("groups")
						+ "</usergroups></auth>";
			}
		}
		return "<error>Invalid username or password</error>";
	}

	/** R9: the schedule entries of one ent_id. */
	private static String schedules(Document d, String entId) {
		StringBuilder sb = new StringBuilder("<schedules>");
		for (Element s : all(d, "schedule")) {
			if (!s.getAttribute("ent_id").equals(entId.trim())) {
				continue;
			}
			sb.append("<schedule><id>").append(s.getAttribute("id")).append("</id>")
					.append("<title>").append(cdata(s.getAttribute("title"))).append("</title>")
					.append("<description>").append(cdata(text(s))).append("</description>")
					.append("<status>").append(s.getAttribute("status")).append("</status>")
					.append("<schedule_start_time>").append(s.getAttribute("start")).append("</schedule_start_time>")
					.append("<schedule_end_time>").append(s.getAttribute("end")).append("</schedule_end_time></schedule>");
		}
		return sb.append("</schedules>").toString();
	}

	/**
	 * R10: data is Base64 (with line breaks) of the profile XML (protocol 3.2, values not escaped).
	 * The matched article's introtext becomes the profile, its lmd is bumped, the data file is
	 * rewritten.
	 */
	private static String syncProfile(Document d, String encoded) throws Exception {
		if (encoded.trim().isEmpty()) {
			return "No profile data received";
		}
		String xml;
		try {
			xml = new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "Bad profile data";
		}
		save("profile", ".xml", xml);
		Map<String, String> v = new HashMap<>();
		for (String tag : new String[] { "firstName", "lastName", "id", "article_id", "catid", "summary", "email",
				"location", "pictureUrl", "company", "title", "industry" }) {
			Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
			v.put(tag, m.find() ? m.group(1).trim() : "");
		}
		Element article = null;
		for (Element a : all(d, "article")) {
			if (a.getAttribute("id").equals(v.get("article_id"))) {
				article = a;
			}
		}
		if (article == null) {
			return "<error>No matching article</error>";
		}
		StringBuilder html = new StringBuilder();
		if (!v.get("pictureUrl").isEmpty()) {
			html.append("<p><img src=\"").append(html(v.get("pictureUrl"))).append("\" width=\"80\"/></p>");
		}
		html.append("<h3>").append(html(v.get("firstName") + " " + v.get("lastName"))).append("</h3>");
		String role = join(", ", v.get("title"), v.get("company"));
		if (!role.isEmpty()) {
			html.append("<p>").append(html(role)).append("</p>");
		}
		String where = join(" | ", v.get("location"), v.get("industry"));
		if (!where.isEmpty()) {
			html.append("<p>").append(html(where)).append("</p>");
		}
		if (!v.get("summary").isEmpty()) {
			html.append("<p>").append(html(v.get("summary"))).append("</p>");
		}
		if (!v.get("email").isEmpty()) {
			html.append("<p><a href=\"mailto:").append(html(v.get("email"))).append("\">")
					.append(html(v.get("email"))).append("</a></p>");
		}
		Element intro = first(article, "introtext");
		while (intro.getFirstChild() != null) {
			intro.removeChild(intro.getFirstChild());
		}
		intro.appendChild(d.createCDATASection(html.toString().replace("]]>", "]] >")));

		String old = article.getAttribute("lmd");
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = fmt.format(new Date());
		if (now.compareTo(old) <= 0) {
			now = fmt.format(new Date(fmt.parse(old).getTime() + 1000));
		}
		article.setAttribute("lmd", now);

		d.setXmlStandalone(true);
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(dataFile));
		data = null; // re-read on the next request
		return "success";
	}

	// ---------------------------------------------------------------- data file and helpers

	private static Document data() throws Exception {
		String stamp = dataFile.lastModified() + ":" + dataFile.length();
		if (data == null || !stamp.equals(dataStamp)) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			data = f.newDocumentBuilder().parse(dataFile);
			dataStamp = stamp;
		}
		return data;
	}

	private static void save(String prefix, String suffix, String content) throws IOException {
		File dir = new File(dataFile.getParentFile(), "posted");
		dir.mkdirs();
		int n = 1;
		while (new File(dir, prefix + "-" + n + suffix).exists()) {
			n++;
		}
		Files.write(new File(dir, prefix + "-" + n + suffix).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** "5_2014-03-01 10:00:00;7_0000-00-00 00:00:00;" to {5: date, 7: date}. */
	private static Map<String, String> dateList(String s) {
		Map<String, String> m = new HashMap<>();
		for (String part : blankIfNull(s).split(";")) {
			int us = part.indexOf('_');
			if (us > 0) {
				m.put(part.substring(0, us).trim(), part.substring(us + 1).trim());
			}
		}
		return m;
	}

	private static String blankIfNull(String s) {
		return s == null || s.trim().equals("null") ? "" : s.trim();
	}

	private static List<Element> all(Document d, String tag) {
		return children(d.getDocumentElement(), tag);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> out = new ArrayList<>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				out.add((Element) n);
			}
		}
		return out;
	}

	private static Element first(Element parent, String tag) {
		List<Element> l = children(parent, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	private static String text(Element e) {
		return e == null ? "" : e.getTextContent().trim();
	}

	private static String cdata(String s) {
		return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String html(String s) {
		return esc(s).replace("\"", "&quot;");
	}

	private static String join(String sep, String a, String b) {
		return a.isEmpty() ? b : b.isEmpty() ? a : a + sep + b;
	}
}
