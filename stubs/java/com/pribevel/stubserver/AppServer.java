// Stand-in for the app's server (and the legal notice host), which can't be had: a small HTTP
// server on 127.0.0.1:80 built on the JDK's com.sun.net.httpserver. It does the real work from the
// data files of the apps it holds; host names reach it through -Djdk.net.hosts.file, and it tells
// the hosts apart by the Host header.
//
// Data dir layout (DATA is the directory given to start/main; HOST is a host name such as
// protectabednz.pribevel.com or legal.example):
//   DATA/HOST/appinfo.json   the app info "data" object: the keys AppInit reads (appServerKey,
//                            appName, ...) plus "secretKey", the key the app must send.
//   DATA/HOST/config.json    the app config (a JSON array), served at /app/config.json.
//   DATA/HOST/PATH           any other file, served at /PATH: the content files at
//                            app/files/NAME, the stock icons at stock_icons/TYPE/NAME (TYPE is
//                            SBImg or tbico), e.g. DATA/legal.example/Android-Legal.html.
// Requests:
//   GET /public_api/appinfo.php?q=app_info&secret_key=K  {"data":<appinfo.json>} when K is the
//       app's secretKey, else {"Error":2}. No credentials.
//   GET|HEAD /app/config.json  only with HTTP Basic user = first label of HOST and password = the
//       app's appServerKey, else 401 with a WWW-Authenticate: Basic challenge. Last-Modified from
//       the file.
//   GET|HEAD /PATH  the file with Last-Modified from the file, 404 when missing.
package com.pribevel.stubserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
	private final HttpServer server;
	private final File dataDir;

	private AppServer(File dataDir) throws IOException {
		this.dataDir = dataDir.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
	}

	/** Serves the apps in dataDir until stop(); the filters (if any) see every request first. */
	public static AppServer start(File dataDir, Filter... filters) throws IOException {
		AppServer s = new AppServer(dataDir);
		HttpContext context = s.server.createContext("/", s::handle);
		for(Filter f : filters)
			context.getFilters().add(f);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
		System.out.println("App server stand-in serving " + args[0] + " on 127.0.0.1:80");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			File hostDir = new File(dataDir, host).getCanonicalFile();
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if(host.isEmpty() || !hostDir.getParentFile().equals(dataDir) || !hostDir.isDirectory()) {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
			} else if(!method.equals("GET") && !method.equals("HEAD")) {
				send(ex, 405, "text/plain", new byte[0], null);
			} else if(path.equals("/public_api/appinfo.php")) {
				appInfo(ex, hostDir);
			} else if(path.equals("/app/config.json")) {
				config(ex, host, hostDir);
			} else {
				file(ex, hostDir, path);
			}
		} finally {
			ex.close();
		}
	}

	private void appInfo(HttpExchange ex, File hostDir) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String q = param(query, "q"), key = param(query, "secret_key");
		if(!"app_info".equals(q)) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		File info = new File(hostDir, "appinfo.json");
		String body = "{\"Error\":2}";
		if(info.isFile()) {
			String data = read(info);
			String secret = stringValue(data, "secretKey");
			if(secret != null && secret.equals(key))
				body = "{\"data\":" + data.trim() + "}";
		}
		send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8), null);
	}

	private void config(HttpExchange ex, String host, File hostDir) throws IOException {
		File info = new File(hostDir, "appinfo.json");
		File config = new File(hostDir, "config.json");
		String expected = null;
		if(info.isFile()) {
			String password = stringValue(read(info), "appServerKey");
			if(password != null)
				expected = host.split("\\.")[0] + ":" + password;
		}
		if(expected == null || !expected.equals(basicCredentials(ex))) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + host + "\"");
			send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8), null);
		} else if(!config.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
		} else {
			send(ex, 200, "application/json", Files.readAllBytes(config.toPath()), config);
		}
	}

	private void file(HttpExchange ex, File hostDir, String path) throws IOException {
		File f = new File(hostDir, path).getCanonicalFile();
		boolean inside = f.toPath().startsWith(hostDir.toPath());
		boolean privateFile = f.getParentFile().equals(hostDir)
				&& (f.getName().equals("appinfo.json") || f.getName().equals("config.json"));
		if(!inside || privateFile || !f.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		String type = Files.probeContentType(f.toPath());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()), f);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, File dated) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if(dated != null)
			ex.getResponseHeaders().set("Last-Modified", httpDate(dated.lastModified()));
		if(ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try(OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String httpDate(long millis) {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC));
	}

	/** "user:password" from a Basic Authorization header, or null. */
	private static String basicCredentials(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if(auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		try {
			return new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		} catch(IllegalArgumentException e) {
			return null;
		}
	}

	private static String param(String query, String name) {
		if(query == null)
			return null;
		for(String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			if(URLDecoder.decode(k, StandardCharsets.UTF_8).equals(name))
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	/** The string value of a top-level key of a flat JSON object, or null. */
	private static String stringValue(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
