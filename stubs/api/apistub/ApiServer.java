/*
 * Reads the tab-separated records once in the constructor, skipping blank and # lines, and answers
 * every request through one handler. The first column names the record's kind; find returns the
 * first match from all and throws HttpError 404 when nothing matches, and handle turns any
 * HttpError into a plain-text reply with its status. flashData checks the dealer code before any
 * per-dealer mode, and image refuses a path with no matching record before it draws a one-colour
 * picture whose hue comes from the path's hash.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the dealer content API server, which can't be had here. It answers, on this
 * machine, every request the app builds (see strings.xml: flashDataPath, assetPath, background,
 * gallery, product360Path), from the records in stubs/api/data.tsv. Images are solid-colour
 * placeholders that it makes; anything unknown, or a dealer code that doesn't match, gets an HTTP
 * error status. JDK only: run it alone with `java stubs/api/apistub/ApiServer.java [port]`.
 */
public class ApiServer {

	public static final int DEFAULT_PORT = 8088;
	private static final Pattern BACKGROUND = Pattern.compile("/assets/(\\w+)_background\\.jpg");
	private static final Pattern PICTURE = Pattern.compile("/assets/(\\d+)_gallery/(\\d+)_(\\d+)\\.jpg");

	private final List<String[]> records = new ArrayList<String[]>();
	private final HttpServer server;

	public ApiServer(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				records.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer api = new ApiServer(port, Paths.get("stubs/api/data.tsv"));
		api.server.start();
		return api;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("API stand-in on http://localhost:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/includes/flash_data.asp")) {
				send(exchange, 200, "application/json", flashData(query));
			} else if (path.equals("/includes/product360.asp")) {
				String[] product = find("product", r -> r[2].equals(query.get("id")) && r[6].equals("yes"));
				send(exchange, 200, "text/html", page(product[3] + " in 360", "Turn the " + product[3] + " around."));
			} else if (path.equals("/includes/notifications.asp")) {
				String[] notification = find("notification", r -> r[2].equals(query.get("id")));
				send(exchange, 200, "text/html", page(notification[3], notification[3]));
			} else if (path.startsWith("/pages/")) {
				String[] page = find("page", r -> path.equals("/pages/" + r[1]));
				send(exchange, 200, "text/html", page(page[2], page[3]));
			} else if (path.startsWith("/assets/")) {
				send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image(path));
			} else {
				throw new HttpError(404, "no such path");
			}
		} catch (HttpError e) {
			send(exchange, e.status, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	private byte[] flashData(Map<String, String> query) throws HttpError {
		String mode = String.valueOf(query.get("mode"));
		if (mode.equals("get_all_accounts")) {
			StringBuilder json = new StringBuilder();
			for (String[] d : all("dealer", r -> true)) {
				item(json, "id", d[1], "name", d[3], "code", d[2]);
			}
			return array(json);
		}
		String[] dealer = find("dealer", r -> r[1].equals(query.get("id")));
		if (!dealer[2].equals(query.get("code"))) {
			throw new HttpError(403, "wrong dealer code");
		}
		StringBuilder json = new StringBuilder();
		switch (mode) {
		case "get_flurry_code1":
			return ("{\"flurryCode\":" + quote(dealer[4]) + "}").getBytes(StandardCharsets.UTF_8);
		case "get_template_list_iphone":
			for (String[] c : all("category", r -> r[1].equals(dealer[1]))) {
				item(json, "id", c[2], "name", c[3], "navBar", c[4], "action", c[5], "target", c[6], "userAgent", c[7],
						"icon", c[8]);
			}
			return array(json);
		case "get_display_data_iphone":
			String[] category = find("category", r -> r[1].equals(dealer[1]) && r[2].equals(query.get("template_compid")));
			for (String[] p : all("product", r -> r[1].equals(category[2]))) {
				item(json, "id", p[2], "name", p[3], "galleryCount", p[4], "video", p[5], "view360", p[6], "userAgent",
						p[7], "link", p[8], "icon", p[9], "description", p[10]);
			}
			return array(json);
		case "get_notifications":
			for (String[] n : all("notification", r -> r[1].equals(dealer[1]))) {
				item(json, "id", n[2], "title", n[3]);
			}
			return array(json);
		default:
			throw new HttpError(400, "unknown mode " + mode);
		}
	}

	private byte[] image(String path) throws HttpError, IOException {
		Matcher background = BACKGROUND.matcher(path);
		Matcher picture = PICTURE.matcher(path);
		int width = 48, height = 48;
		if (background.matches()) {
			find("dealer", r -> r[1].equals(background.group(1)));
			width = 480;
			height = 800;
		} else if (picture.matches() && picture.group(1).equals(picture.group(2))) {
			int n = Integer.parseInt(picture.group(3));
			find("product", r -> r[2].equals(picture.group(1)) && n >= 1 && n <= Integer.parseInt(r[4]));
			width = 640;
			height = 480;
		} else {
			String icon = path.substring("/assets/".length());
			find(null, r -> (r[0].equals("category") && r[8].equals(icon)) || (r[0].equals("product") && r[9].equals(icon)));
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	private List<String[]> all(String kind, Predicate<String[]> test) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] r : records) {
			if ((kind == null || r[0].equals(kind)) && test.test(r)) {
				found.add(r);
			}
		}
		return found;
	}

	private String[] find(String kind, Predicate<String[]> test) throws HttpError {
		List<String[]> found = all(kind, test);
		if (found.isEmpty()) {
			throw new HttpError(404, "no such " + (kind == null ? "image" : kind));
		}
		return found.get(0);
	}

	/**
	 * Appends one JSON object of name/value pairs; a "-" value is left out, ids and counts are
	 * written as JSON numbers, yes and no as booleans.
	 */
	private static void item(StringBuilder json, String... pairs) {
		json.append(json.length() == 0 ? "{" : ",{");
		String separator = "";
		for (int i = 0; i < pairs.length; i += 2) {
			String value = pairs[i + 1];
			if (value.equals("-")) {
				continue;
			}
			boolean number = (pairs[i].equals("id") || pairs[i].equals("galleryCount")) && value.matches("\\d+");
			String literal = value.equals("yes") ? "true" : value.equals("no") ? "false" : number ? value : quote(value);
			json.append(separator).append(quote(pairs[i])).append(':').append(literal);
			separator = ",";
		}
		json.append('}');
	}

	private static byte[] array(StringBuilder items) {
		return ("[" + items + "]").getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static byte[] page(String title, String text) {
		return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static class HttpError extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
